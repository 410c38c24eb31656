/*
 * Serves forum thread lists and thread pages to the list, reader and history screens by
 * downloading JSON over HTTP and caching rows through the CacheAdapter. A list load builds a URL
 * from categoryId and the last seen reply time, stores the body in pageSource, and mainListParser
 * inserts one row per thread into tableName. A click on a list row first copies it into
 * TianYaLocalTable as a history row; list and history clicks both load the thread's saved page and
 * position into fields and open the content screen. Each content load fetches the current page,
 * strips image markup, and splits the body into brace spans with BraceSpanParser: the first span
 * gives the page count and author, and the remaining spans are stored as posts keyed by noteId.
 * Loads run on new threads whose callbacks write the shared fields pageSource, page, nextTime and
 * currFloor, so each parse must follow the setPageSource of the body it reads.
 */
package com.xm.gorilla.tianya;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;

import com.xm.gorilla.CacheAdapter;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.callback.AlbumListView;
import com.xm.gorilla.callback.AutoReadControl;
import com.xm.gorilla.callback.AutoReader2;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.callback.Callbacks.ResultCallback;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.callback.CommentView;
import com.xm.gorilla.callback.ContentSource;
import com.xm.gorilla.callback.ForumApi;
import com.xm.gorilla.callback.HtmlParserListener;
import com.xm.gorilla.callback.LoaderListener;
import com.xm.gorilla.callback.PagedText;
import com.xm.gorilla.util.DeviceUtil;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.ResourceLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TianYaForumCache extends AutoReader2 implements AutoReadControl, ForumApi, ContentSource {
    /**
     * Set only by the Context constructor, so getInstance returns null until an instance has been
     * built that way.
     */
    private static TianYaForumCache instance;

    /**
     * Chooses the table in getTable: 1040 maps to TianYaLocalTable and 104 to tableName, and any
     * other value gives null.
     */
    private int type;
    /**
     * Paging cursor for the thread list: the replyTime of the last item mainListParser stored,
     * which buildListUrl appends so the next request continues after it; init sets it back to null
     * so the list restarts from the top.
     */
    private String nextTime;
    private String deviceId;
    /**
     * Taken from data.pageCount in the header span of a content page; hasMoreSecondList compares
     * page against it.
     */
    private int pageCount;
    /**
     * Content page that getSecondListURL requests next: loaded from the history row's level on a
     * click, incremented after each successful load, and written back as level by updateHistory.
     */
    private int page;
    private int position;
    /**
     * Base added to every post's floorNum in parseContent; secondListParser recomputes it from the
     * cached post count before each page, so it does not advance within one page.
     */
    private int currFloor;

    /**
     * Raw body of the latest download; each load overwrites it and every parser reads it, so a
     * parse sees only the most recent response.
     */
    private String pageSource;
    private String categoryId;

    /**
     * Table that holds the thread list rows; the default "CacheTable" is also the table that
     * updateHistory and getPos use.
     */
    private String tableName;

    private String title;
    private String noteId;
    private String author;

    private HtmlParserListener listener;
    private ResourceLoader httpClient;
    private CacheAdapter cacheAdapter;
    /**
     * Filled from the preference by secondListInit or by setCheckAuthor; getSecondListCursor
     * unboxes it, so one of those two must run first.
     */
    private Boolean checkAuthor;
    private Context context;

    /**
     * Leaves context and the static instance unset; mainListParser and the click handlers need the
     * context that only the Context constructor stores.
     */
    public TianYaForumCache() {
        tableName = "CacheTable";
        deviceId = new DeviceUtil(Gorilla.getInstance()).getDeviceID33();
        httpClient = new ResourceLoader();
        cacheAdapter = Gorilla.getInstance().getCacheAdapter();
        currFloor = 0;
    }

    /**
     * The only constructor that stores a context and registers the static instance;
     * mainListParser's string lookup and the Intents built by the click handlers use this context.
     */
    public TianYaForumCache(Context context) {
        tableName = "CacheTable";
        deviceId = new DeviceUtil(Gorilla.getInstance()).getDeviceID33();
        httpClient = new ResourceLoader();
        cacheAdapter = Gorilla.getInstance().getCacheAdapter();
        currFloor = 0;
        this.context = context;
        instance = this;
    }

    /**
     * Uses the given table for list rows in place of "CacheTable"; context stays null here too.
     */
    public TianYaForumCache(String tableName) {
        deviceId = new DeviceUtil(Gorilla.getInstance()).getDeviceID33();
        httpClient = new ResourceLoader();
        cacheAdapter = Gorilla.getInstance().getCacheAdapter();
        this.tableName = tableName;
        currFloor = 0;
    }

    public static TianYaForumCache getInstance() {
        return instance;
    }

    public String getTable() {
        switch (type) {
            case 1040:
                return "TianYaLocalTable";
            case 104:
                return tableName;
        }
        return null;
    }

    public void setPageSource(String pageSource) {
        this.pageSource = pageSource;
    }

    public String getPageSource() {
        return pageSource;
    }

    public void setListener(HtmlParserListener listener) {
        this.listener = listener;
    }

    public void setNoteID(String noteId) {
        this.noteId = noteId;
    }

    public void setCategoryID(String cateGoryId) {
        categoryId = cateGoryId;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Reads the author from the cache, not from the author field: the content column of the first
     * TianYaLocalTable row whose params equal noteId, which is a post row written by parseContent.
     */
    @Override
    public String getAuthor() {
        Logger.debug("mTable: " + tableName);
        Logger.debug("mNoteID: " + noteId);
        Cursor crs = cacheAdapter.getCursor("TianYaLocalTable", "params", noteId);
        // The cursor is positioned on its first row before the column is read.
        crs.moveToPosition(0);
        String author = crs.getString(crs.getColumnIndex("content"));
        crs.close();
        Logger.debug("author: " + author);
        return author;
    }

    public int getCurrFloor() {
        return currFloor;
    }

    public void setCurrFloor(int currFloor) {
        this.currFloor = currFloor;
    }

    /**
     * Stores list rows with menu_tag set to tableName rather than the category id, and without the
     * author column. It returns false only for a null pageSource; after a JSON error it keeps the
     * rows already inserted and still returns true. The listener receives the last replyTime, or
     * null when no item was stored.
     */
    public boolean parseMainList() {
        Logger.debug("parseMainList ...");
        if (pageSource == null) {
            Logger.error("pageSource is null!");
            return false;
        }

        String subMenu = tableName;
        Logger.debug("subMenu--->" + subMenu);
        String nextTime = null;

        try {
            // One ContentValues is reused, but every key is put again on each pass, so each insert
            // carries only the current item's values.
            ContentValues values = new ContentValues();
            JSONObject json = new JSONObject(pageSource);
            JSONArray array = json.getJSONObject("data").getJSONArray("list");
            // Starts at 1, so element 0 of data.list is never stored; a one-element list inserts
            // nothing and reports a null nextTime.
            for (int i = 1; i < array.length(); i++) {

                JSONObject obj = (JSONObject) array.opt(i);
                String title = obj.getString("title");
                String author = obj.getString("author");
                String clickCount = obj.getString("clickCount");
                String replyCount = obj.getString("replyCount");
                String summary = obj.getString("summary");
                nextTime = obj.getString("replyTime");
                String url = obj.getString("noteId");
                String params = obj.getString("categoryId");
                // The row's extra line is tianya_infor filled with author, click count and reply
                // count, in that order.
                String moreText =String.format(Gorilla.getInstance().getString(R.string.tianya_infor),author,clickCount,replyCount);
                values.put("menu_tag", subMenu);
                values.put("title", title);
                values.put("url", url);
                values.put("params", params);
                values.put("summary", summary);
                values.put("moretext", moreText);
                Gorilla.getInstance().getCacheAdapter().insert(subMenu, values);
            }
        } catch (JSONException e) {
            Logger.error("parseMainList err in--->" + e.getMessage());
        }
        if (listener != null) {
            listener.onHtmlParserStop(nextTime);
        }
        return true;
    }

    /**
     * Reads the thread header: data.pageCount and data.author, stored in pageCount and author. It
     * returns false only for null input; on a JSON error it still returns true and leaves the
     * previous pageCount and author in place.
     */
    public boolean parseFirstContent(String content) {
        Logger.debug("parseFirstContent ...");
        Logger.debug("mNoteID ..." + noteId);
        if (content == null) {
            Logger.error("content is null!");
            return false;
        }
        try {
            JSONObject json = new JSONObject(content);
            JSONObject data = json.getJSONObject("data");
            int pageCount = data.getInt("pageCount");
            setPageCount(pageCount);
            author = data.getString("author");
            Logger.debug("pageCount: " + pageCount);
            Logger.debug("author: " + author);
        } catch (JSONException e) {
            Logger.error("parseFirstContent err in--->" + e.getMessage());
        }
        return true;
    }

    /**
     * Turns one post object into one TianYaLocalTable row, with params set to noteId so counts and
     * cursors can find the thread's posts, and content set to the author for the author-only
     * filter. If author, replyTime or con is missing, the JSONException is caught and nothing is
     * inserted; the return is true except for null input.
     */
    public boolean parseContent(String content) {
        Logger.debug("parseContent ...");
        Logger.debug("mNoteID ..." + noteId);
        if (content == null) {
            Logger.error("content is null!");
            return false;
        }
        final String subMenu = "TianYaLocalTable";
        Logger.debug("subMenu--->" + subMenu);

        ContentValues values;
        String title;
        String author;
        String time;
        String con;
        Integer floor;
        int nowFloor;
        int newFloor;

        try {
            values = new ContentValues();
            JSONObject json = new JSONObject(content);
            author = json.getString("author");
            time = json.getString("replyTime");
            con = json.getString("con");
            // After JSON unescaping, line breaks are real newlines, so this drops everything from
            // "[imgstart" to the end of that line; a tag on the last line with no newline after it
            // remains.
            con = con.replaceAll("\\[imgstart.*\n", "");
            // optInt yields 0 when floorNum is absent or not a number.
            floor = Integer.valueOf(json.optInt("floorNum"));
            nowFloor = getCurrFloor();
            // Example: with currFloor 20 and floorNum 5, newFloor is 25 and the label is
            // tianya_authorinfor filled with 25; with both at 0, newFloor is 0 and the plain
            // tianya_author label is used.
            newFloor = nowFloor + floor.intValue();
            Logger.debug("newFloor: " + newFloor);

            if (newFloor != 0) {
                title = String.format(Gorilla.getInstance().getString(R.string.tianya_authorinfor),newFloor);
            } else {
                title = Gorilla.getInstance().getString(R.string.tianya_author);
            }

            // The row title joins author, reply time and the floor label through
            // tianya_contentlist.
            values.put("title", String.format(Gorilla.getInstance().getString(R.string.tianya_contentlist),author,time,title));
            values.put("params", noteId);
            values.put("moretext", con);
            values.put("content", author);
            cacheAdapter.insert(subMenu, values);
        } catch (JSONException e) {
            Logger.error("parseContent err in--->" + e.getMessage());
        }
        return true;
    }

    /**
     * Copies a selected list row into TianYaLocalTable as a history row, with menu_tag set to the
     * table name so getHistoryCursor and clearHistory find it. A thread whose url is already
     * present is skipped, so a revisit keeps its saved level and menu_index.
     */
    public void save2History(Cursor cursor) {
        Logger.debug("save2History in");
        if (cursor == null) {
            Logger.error("cursor is null!");
            return;
        }
        String subMenu = "TianYaLocalTable";

        String noteId = cursor.getString(cursor.getColumnIndex("url"));
        Logger.info("noteId: " + noteId);
        Boolean isOld = cacheAdapter.isInDB(subMenu, "url", noteId);
        if (isOld) {
            Logger.debug("already in database");
            return;
        }

        String title = cursor.getString(cursor.getColumnIndex("title"));
        Logger.info("title: " + title);
        String categoryId = cursor.getString(cursor.getColumnIndex("params"));
        Logger.info("categoryId: " + categoryId);
        String summary = cursor.getString(cursor.getColumnIndex("summary"));
        Logger.info("summary: " + summary);
        String intro = cursor.getString(cursor.getColumnIndex("moretext"));
        Logger.info("intro: " + intro);
        String author = cursor.getString(cursor.getColumnIndex("content"));
        Logger.info("author: " + author);

        ContentValues values = new ContentValues();
        values.put("menu_tag", subMenu);
        // A new history row starts at level 1, the first content page that getPage will return,
        // with menu_index 1.
        values.put("level", 1);
        values.put("menu_index", 1);
        values.put("title", title);
        values.put("url", noteId);
        values.put("params", categoryId);
        values.put("summary", summary);
        values.put("moretext", intro);
        values.put("content", author);
        cacheAdapter.insert(subMenu, values);
    }

    /**
     * Returns the level column of the history row for the thread; updateHistory keeps that value
     * at the next page to request.
     */
    public int getPage(String noteId) {
        Cursor cursor = Gorilla.getInstance().getCacheAdapter().getCursor(
                "TianYaLocalTable", "url", noteId);
        int page = cursor.getInt(cursor.getColumnIndex("level"));
        Logger.debug("page number: " + page);
        cursor.close();
        return page;
    }

    /**
     * Writes the reading position, the current time and the page field to the rows with url equal
     * to noteId in both tables. A list click reads the position back through getPos, a history
     * click reads it from menu_index, and upadtetime orders the history. By this point page has
     * already been advanced past the last loaded page.
     */
    @Override
    public void updateHistory(int pos) {
        Logger.info("mNoteID: " + noteId);
        Logger.info("position: " + pos);
        ContentValues values = new ContentValues();
        values.put("menu_index", pos);

        long upadteTime = System.currentTimeMillis();
        Logger.info("time: " + upadteTime);
        Logger.info("page: " + page);

        values.put("upadtetime", upadteTime);
        values.put("level", page);

        cacheAdapter.update("TianYaLocalTable", "url", noteId, values);
        cacheAdapter.update("CacheTable", "url", noteId, values);
    }

    /**
     * Works on raw JSON text, where a line break still appears as a backslash followed by n. It
     * removes that pair, the whitespace after it and the nearest following [imgstart]...[imgend]
     * block. Example: text\n  [imgstart]a.jpg[imgend]more becomes textmore. The dot does not cross
     * real line breaks.
     */
    private String removeImageTags(String src) {
        return src.replaceAll("\\\\n\\s+\\[imgstart\\].*?\\[imgend\\]", "");
    }

    /**
     * Refreshes pageCount and author from page 1 of the current thread on a new thread, using a
     * fresh loader rather than the shared httpClient, so the list headers are not sent.
     */
    @Override
    public void update(final SimpleCallback callback) {
        Logger.debug("upate: ", "noteID: " + noteId);
        Logger.debug("upate: ", "cateGoryID: " + categoryId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = buildPageUrl(1);
                Logger.debug("update: ", "url: " + url);
                ResourceLoader loader = new ResourceLoader();
                loader.setOnLoaderListener(new LoaderListener.HeaderLoaderCallback() {
                    @Override
                    public void onSuccess(Header[] headers, byte[] responseBody) {
                        String err;
                        try {
                            String pageSource = new String(responseBody, "UTF8");
                            setPageSource(pageSource);
                            // Image blocks are cut from the stored body before it is split into
                            // spans, so neither the header nor the posts carry them.
                            setPageSource(removeImageTags(getPageSource()));
                            Logger.debug("pageSource:  " + getPageSource());
                            // parse
                            if (parseFirstPageSource()) {
                                // Success follows parseFirstContent, which is false only when the
                                // body contains no complete {...} span.
                                callback.onSucceed();
                            } else {
                                callback.onFailed();
                            }
                            return;
                        } catch (UnsupportedEncodingException e) {
                            err = "error parseHxylLevel0 UTF8";
                        }
                        Logger.error(err);
                    }

                    @Override
                    public void onFailed(Header[] headers, byte[] responseBody) {
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                });
                loader.get(url);
            }
        }).start();
    }

    /**
     * Spans are ordered by their opening brace, so span 0 is the outermost object, the one that
     * holds the "data" key parseFirstContent reads.
     */
    private Boolean parseFirstPageSource() {
        return parseFirstContent(new BraceSpanParser(getPageSource()).getContent(0));
    }

    /**
     * Same URL shape as getSecondListURL, but takes an explicit page number instead of the page
     * field.
     */
    private String buildPageUrl(int pageNo) {
        return "http://wireless.tianya.cn/v/forumStand/contentAndroid?categoryId="
                + categoryId
                + "&noteId="
                + noteId
                + "&pageNo="
                + pageNo
                + "&sourceAddress=forumStand/list/" + categoryId;
    }

    /**
     * Reads menu_index from the CacheTable row with this url, the value updateHistory writes
     * there; it is static and uses the application-wide adapter.
     */
    public static int getPos(String url) {
        Logger.debug("getPost in");
        Logger.info("mNoteID: " + url);
        Cursor cursor = Gorilla.getInstance().getCacheAdapter().getCursor(
                "CacheTable", "url", url);
        Logger.debug("cursor size: " + cursor.getCount());
        int pos = cursor.getInt(cursor.getColumnIndex("menu_index"));
        Logger.debug("cursor pos: " + pos);
        cursor.close();
        return pos;
    }

    /**
     * Sorts history rows oldest first by upadtetime; parseContent sets no menu_tag on post rows,
     * so only history rows are counted. Above 60 rows, the 20 oldest threads lose both their post
     * rows (params equal to the url) and their history row. Example: 61 rows leave 41, while
     * exactly 60 delete nothing.
     */
    public void clearHistory() {
        Logger.info("clearHistory in ...!");
        String subMenu = "TianYaLocalTable";

        Cursor cursor = Gorilla.getInstance().getCacheAdapter().getCursor(
                subMenu, "menu_tag", subMenu, "upadtetime ASC");
        int size = cursor.getCount();
        Logger.debug("clearHistory count: " + size);

        String url;
        if (size > 60) {
            for (int i = 0; i < 20; i++) {
                cursor.moveToPosition(i);
                url = cursor.getString(cursor.getColumnIndex("url"));
                Logger.debug("noteID: " + url);
                cacheAdapter.delete(subMenu, "params", url);
                cacheAdapter.delete(subMenu, "url", url);
            }
        }
        cursor.close();
    }

    /**
     * Saves the flag under pre_check_author with apply, which writes asynchronously, and also
     * updates the field so getSecondListCursor uses it at once.
     */
    @Override
    public void setCheckAuthor(Boolean check) {
        SharedPreferences sp = Gorilla.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("pre_check_author", check);
        editor.apply();
        checkAuthor = check;
    }

    /**
     * Reads the stored preference, not the field, and gives false when it has never been set.
     */
    @Override
    public Boolean getCheckAuthor() {
        SharedPreferences sp = Gorilla.getInstance().getSharedPreferences();
        return sp.getBoolean("pre_check_author", false);
    }

    /**
     * Requests 50 items with orderBy=2. nextTime is form-encoded, so a space becomes + and a colon
     * becomes %3A. With a null nextTime, or after an encoding failure that is only printed, the
     * URL has no cursor and asks for the first page.
     */
    private String buildListUrl() {
        String listUrl = "http://wireless.tianya.cn/v/forumStand/list?categoryId="
                + categoryId
                + "&pageSize=50&orderBy=2";
        if (nextTime != null) {
            try {
                listUrl += "&nextTime=" + URLEncoder.encode(nextTime, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return listUrl;
    }

    /**
     * categoryId serves both as a URL parameter and as the menu_tag that mainListParser writes and
     * getMainListCursor filters on. The fetch runs on a new thread with the shared httpClient.
     */
    public void loadNextPage(String categoryId, final SimpleCallback callback) {
        Logger.debug("loadFirstList: " + categoryId);
        this.categoryId = categoryId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String listUrl = buildListUrl();
                // Headers are added to the shared client before each list request; uuid is the
                // device id captured in the constructor and mobile is the device model.
                httpClient.addHeader("product", "qing");
                httpClient.addHeader("os", "android");
                httpClient.addHeader("headCstr", "HEAD_CSTR_PLACEHOLDER");
                httpClient.addHeader("uuid", deviceId);
                httpClient.addHeader("vname", "3.01");
                httpClient.addHeader("channel", "wdj");
                httpClient.addHeader("vcode", "23");
                httpClient.addHeader("mobile", Build.MODEL);
                httpClient.get(listUrl, new LoaderListener.HeaderLoaderCallback() {

                    @Override
                    public void onSuccess(Header[] headers, byte[] responseBody) {
                        String pageSource;
                        try {
                            pageSource = new String(responseBody, "UTF8");
                            setPageSource(pageSource);
                            Logger.debug("pageSource:  " + getPageSource());
                            // Parsing comes before onSucceed, so the new rows and the updated
                            // nextTime exist before the caller requeries or asks for the next
                            // page.
                            mainListParser();
                            callback.onSucceed();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(Header[] headers, byte[] responseBody) {
                        callback.onFailed();
                    }
                });
            }
        }).start();
    }

    /**
     * Differs from parseMainList in three ways: menu_tag is categoryId, the author is kept in
     * content (read later by save2History and the click handlers), and the last replyTime goes
     * into this.nextTime rather than to a listener. If parsing fails before any item, nextTime
     * becomes null and the next request starts again from the first page.
     */
    public void mainListParser() {
        Logger.debug("mainListParser ...");
        String nextTime = null;

        try {
            ContentValues values = new ContentValues();
            JSONObject json = new JSONObject(pageSource);
            JSONArray array = json.getJSONObject("data").getJSONArray("list");
            for (int i = 1; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.opt(i);
                String title = obj.getString("title");
                String author = obj.getString("author");
                String clickCount = obj.getString("clickCount");
                String replyCount = obj.getString("replyCount");
                String summary = obj.getString("summary");
                nextTime = obj.getString("replyTime");
                String url = obj.getString("noteId");
                String params = obj.getString("categoryId");
                // Uses the stored context, so the instance must come from the Context constructor.
                String moreText = String.format(context.getString(R.string.tianya_infor), author, clickCount, replyCount);
                values.put("menu_tag", categoryId);
                values.put("title", title);
                values.put("url", url);
                values.put("params", params);
                values.put("summary", summary);
                values.put("moretext", moreText);
                values.put("content", author);
                cacheAdapter.insert(tableName, values);
            }
        } catch (JSONException e) {
            Logger.error("parseMainList err in--->" + e.getMessage());
        }
        this.nextTime = nextTime;
    }

    /**
     * Returns the rows for the current categoryId, matching the menu_tag that mainListParser
     * writes.
     */
    public Cursor getMainListCursor() {
        return cacheAdapter.getCursor(tableName,
                "menu_tag", categoryId);
    }

    /**
     * Resets the floor base, empties tableName and clears the paging cursor, so the next list load
     * starts at the first page; it then resets the auto-read state.
     */
    @Override
    public void init() {
        Logger.debug("novelListInit");
        currFloor = 0;
        cacheAdapter.resetTable(tableName);
        nextTime = null;
        autoReadInit();
    }

    @Override
    public void clear() {
        Logger.debug("clear");
        autoReadClear();
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void loadFirstList(final Object param, SimpleCallback callback) {
        loadNextPage((String) param, callback);
    }

    @Override
    public Cursor getFirstListCursor() {
        return getMainListCursor();
    }

    @Override
    public void onFirstListClick(Long id, Context context) {

    }

    /**
     * save2History runs first so the history row exists before getPage reads its level. The row
     * supplies title, author, noteId and categoryId; position comes from CacheTable through
     * getPos. The Intent is built with the stored context but started with the one passed in.
     */
    @Override
    public void onFirstListItemClick(Cursor cursor, Context context) {
        save2History(cursor);
        title = cursor.getString(cursor.getColumnIndex("title"));
        author = cursor.getString(cursor.getColumnIndex("content"));
        noteId = cursor.getString(cursor.getColumnIndex("url"));
        categoryId = cursor.getString(cursor.getColumnIndex("params"));
        position = getPos(noteId);
        page = getPage(noteId);

        Logger.debug("onListItemClick mTitle---> " + title);
        Logger.debug("onListItemClick mAuthor---> " + author);
        Logger.debug("onListItemClick url---> " + noteId);
        Logger.debug("onListItemClick params---> " + categoryId);
        Logger.debug("onListItemClick page---> " + page);
        Logger.debug("onListItemClick pos---> " + position);

        Intent in = new Intent(this.context, TianYaContentList.class);
        in.putExtra("type", getType());
        context.startActivity(in);
    }

    @Override
    public void secondListInit() {
        checkAuthor = getCheckAuthor();
    }

    /**
     * Clears to empty strings rather than null, so getSecondListTitle can still take the title's
     * length.
     */
    @Override
    public void secondListClear() {
        author = "";
        title = "";
    }

    /**
     * Uses the page field; loadSecondList increments it after each successful page.
     */
    @Override
    public String getSecondListURL() {
        return "http://wireless.tianya.cn/v/forumStand/contentAndroid?categoryId="
                + categoryId
                + "&noteId="
                + noteId
                + "&pageNo="
                + page
                + "&sourceAddress=forumStand/list/" + categoryId;
    }

    /**
     * On a new thread it fetches the current page, stores the body, strips images and parses it
     * into the cache. It then increments page so the next call fetches the following page, and
     * calls onSucceed.
     */
    @Override
    public void loadSecondList(final SimpleCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = getSecondListURL();
                Logger.debug("url: " + url);
                httpClient.get(url, new LoaderListener.HeaderLoaderCallback() {
                    @Override
                    public void onSuccess(Header[] headers, byte[] responseBody) {
                        Logger.debug("on onSuccess");
                        String pageSource;
                        try {
                            pageSource = new String(responseBody, "UTF8");
                            setPageSource(pageSource);
                            setPageSource(removeImageTags(getPageSource()));
                            Logger.debug("pageSource:  " + getPageSource());
                            secondListParser();
                            // Incremented only on success; on an HTTP failure page stays put, so a
                            // retry requests the same page.
                            page++;
                            callback.onSucceed();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void onFailed(Header[] headers, byte[] responseBody) {
                        Logger.debug("on onFailed");
                        callback.onFailed();
                    }
                });
            }
        }).start();
    }

    /**
     * Counts the thread's post rows by params equal to noteId; history rows store the category id
     * in params.
     */
    @Override
    public int getSecondListCount() {
        return cacheAdapter.getCount("TianYaLocalTable", "params", noteId);
    }

    @Override
    public void secondListParser() {
        Logger.debug("in ...");
        int nowFloor = cacheAdapter.getCount("TianYaLocalTable", "params", noteId);
        Logger.debug("floor: " + nowFloor);
        // Example: 21 cached posts give a base of 20; with none cached the base is 0.
        setCurrFloor(nowFloor > 0 ? nowFloor - 1 : nowFloor);
        BraceSpanParser parser = new BraceSpanParser(pageSource);
        int size = parser.getSize();
        // Span 0 is the header; every nested object follows it, and parseContent drops any span
        // lacking author, replyTime or con through its caught JSONException.
        parseFirstContent(parser.getContent(0));
        for (int i = 1; i < size; i++) {
            parseContent(parser.getContent(i));
        }
    }

    @Override
    public Boolean hasMoreSecondList() {
        // page is advanced past each loaded page, so loading stops once it passes the pageCount
        // taken from the thread header (the last page is loaded too).
        return page <= getPageCount();
    }

    @Override
    public Cursor getSecondListCursor() {
        // When the filter is on, only posts whose content column equals the thread author's name
        // are returned.
        if (checkAuthor) {
            Logger.debug("check author only mAuthor: " + author);
            return cacheAdapter.getCursor("TianYaLocalTable",
                    "params", noteId, "content", author);
        } else {
            Logger.debug("check all");
            return cacheAdapter.getCursor("TianYaLocalTable",
                    "params", noteId);
        }
    }

    @Override
    public String getSecondListTitle() {
        // Truncates to the first 14 characters: a 20-character title returns characters 0 to 13,
        // and a title of 14 or fewer comes back unchanged.
        int s = title.length();
        if (s > 14) {
            return title.substring(0, 14);
        } else {
            return title;
        }
    }

    @Override
    public String getSecondListAuthor() {
        return author;
    }

    @Override
    public Cursor getSearchCursor() {
        return null;
    }

    @Override
    public int getPos() {
        return position;
    }

    @Override
    public void savePostSubject2Draft(String subject) {

    }

    @Override
    public void savePostMessage2Draft(String message) {

    }

    @Override
    public void saveReply2Draft(String reply) {

    }

    @Override
    public Cursor getHistoryCursor() {
        return cacheAdapter.getCursor("TianYaLocalTable", "menu_tag",
                "TianYaLocalTable", "upadtetime DESC");
    }

    @Override
    public void onSearchItemClick(Cursor cursor, Context context) {

    }

    /**
     * Unlike a list click, this calls no save2History, since the history row already exists, and
     * it takes the position from the row's own menu_index; page still comes from the row's level
     * through getPage.
     */
    @Override
    public void onHistoryListItemClick(Cursor cursor, Context context) {
        Logger.debug("in ...");
        title = cursor.getString(cursor.getColumnIndex("title"));
        author = cursor.getString(cursor.getColumnIndex("content"));
        noteId = cursor.getString(cursor.getColumnIndex("url"));
        categoryId = cursor.getString(cursor.getColumnIndex("params"));
        position = cursor.getInt(cursor.getColumnIndex("menu_index"));
        page = getPage(noteId);

        Logger.debug("onListItemClick url---> " + noteId);
        Logger.debug("onListItemClick params---> " + categoryId);
        Logger.debug("onListItemClick page---> " + page);
        Logger.debug("onListItemClick pos---> " + position);
        Intent in = new Intent(this.context, TianYaContentList.class);
        in.putExtra("type", getType());
        context.startActivity(in);
    }

    @Override
    public void onSecondListItemClick(Cursor cursor, Context context) {

    }

    @Override
    public AutoReadControl getAutoReadAPI() {
        return this;
    }

    @Override
    public void onSecondListItemLongClick(Cursor cursor, Context context) {

    }

    @Override
    public ForumApi getBBS() {
        return this;
    }

    @Override
    public PagedText getContentPageObject() {
        return null;
    }

    @Override
    public AlbumListView getAlbum() {
        return null;
    }

    @Override
    public CommentView getCommentAPI() {
        return null;
    }

    @Override
    public Cursor getReadCursor() {
        return getSecondListCursor();
    }

    @Override
    protected Boolean isReadable() {
        return false;
    }

    @Override
    public void downloadContent() {
        super.downloadContent();
    }

    @Override
    public Boolean hasMoreReadList() {
        // The auto reader continues only while the second list has more pages.
        return hasMoreSecondList();
    }

    @Override
    public void loadMoreReadList() {
        // Bridges page loading into the auto reader: code 4 goes to autoReadSendMessage after a
        // page is stored, and code 9 after a failure.
        loadSecondList(new SimpleCallback() {

            @Override
            public void onSucceed() {
                Logger.debug("onSucceed");
                autoReadSendMessage(4);
            }

            @Override
            public void onFailed() {
                Logger.debug("onFailed");
                autoReadSendMessage(9);
            }
        });
    }

    @Override
    public void postReply(String subject, String message, ResultCallback callback) {

    }

    @Override
    public void reLoadFirstList(Context context, String forumID) {

    }

    @Override
    public void reLoadSecondList(SimpleCallback callback) {

    }

    @Override
    public String getPostDraftSubject() {
        return null;
    }

    @Override
    public String getPostDraftMessage() {
        return null;
    }

    @Override
    public String getReplyDraft() {
        return null;
    }

    @Override
    public void clearPostDraftSubject() {

    }

    @Override
    public void clearPostDraftMessage() {

    }

    @Override
    public void clearReplyDraft() {

    }

    @Override
    public void postNew(String subject, String message, ResultCallback callback){

    }

    @Override
    public void updateIsLogin(Boolean isLogin) {

    }

    @Override
    public void updateToken(String token) {

    }

    @Override
    public void updateUserID(String userID) {

    }

    @Override
    public void updateUserName(String userName) {

    }

    @Override
    public void updatePassWord(String passWord) {

    }

    @Override
    public void updateAuthor(String author) {

    }

    @Override
    public Boolean isLogin() {
        return null;
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public String getUserID() {
        return null;
    }

    @Override
    public String getUserName() {
        return null;
    }

    @Override
    public String getPassWord() {
        return null;
    }

    @Override
    public void login(String userName, String passWord, Callbacks.RetryLoadCallback callback) {

    }

    @Override
    public void logout(SimpleCallback callback) {

    }

    @Override
    public Boolean isValidateColumn(String bbs) {
        return null;
    }

    @Override
    public void verifyCode(String code, SimpleCallback callback) {

    }

    @Override
    public void register(Bundle params, Callbacks.LoadCallback callback) {

    }

    @Override
    public void search(String specification, SimpleCallback callback) {

    }

    @Override
    public Boolean hasSearchListMore() {
        return null;
    }

    @Override
    public void searchInit() {

    }

    @Override
    public void searchMore(SimpleCallback callback) {

    }

    @Override
    public void searchParser() {

    }

    @Override
    public void loadNewsContentList(Object categoryId, SimpleCallback callback) {

    }

    @Override
    public void newsContentInit() {

    }

    @Override
    public void newsContentParser() {

    }

    @Override
    public void firstListParser() {

    }

    @Override
    public String getReplyQuote() {
        return null;
    }

    @Override
    public void loadSecondListMore(SimpleCallback callback) {

    }

    @Override
    public String getFirstListURL() {
        return null;
    }

    @Override
    public void loadFirstListMore(Object opt, SimpleCallback callback) {

    }

    @Override
    public Boolean hasMoreFirstList() {
        return null;
    }

    @Override
    public void loadNewsContent(String path, SimpleCallback callback) {

    }

    @Override
    public Boolean hasNewsContent(String path) {
        return null;
    }

    /**
     * Splits a text into its balanced {...} spans, in the order their opening braces appear, so a
     * span nested in another comes after it. Braces inside quoted strings do not count.
     */
    static class BraceSpanParser {
        /**
         * Span texts in order of their opening brace; getSize and getContent index into this list.
         */
        private List<String> spans = new ArrayList<String>();

        BraceSpanParser(String text) {
            // Keyed by opening index in a TreeMap, so iteration yields spans by opening position
            // even though inner spans close first.
            Map<Integer, Integer> ends = new TreeMap<Integer, Integer>();
            // Stack of open brace positions; each '}' closes the most recent one still open.
            ArrayDeque<Integer> opens = new ArrayDeque<Integer>();
            boolean inString = false;
            for (int i = 0; text != null && i < text.length(); i++) {
                char c = text.charAt(i);
                if (inString) {
                    if (c == '\\') {
                        // Skips the character after a backslash, so an escaped quote does not end
                        // the string.
                        i++;
                    } else if (c == '"') {
                        inString = false;
                    }
                } else if (c == '"') {
                    inString = true;
                } else if (c == '{') {
                    opens.push(i);
                } else if (c == '}' && !opens.isEmpty()) {
                    // A '}' with nothing open is ignored, and a '{' that never closes gets no
                    // entry, so it yields no span.
                    ends.put(opens.pop(), i);
                }
            }
            // Example: for {"a":{"b":1}} the spans are the whole text, then {"b":1}, which opens
            // at index 5.
            for (Map.Entry<Integer, Integer> e : ends.entrySet()) {
                spans.add(text.substring(e.getKey(), e.getValue() + 1));
            }
        }

        int getSize() {
            return spans.size();
        }

        String getContent(int index) {
            // Gives null past the end; parseFirstContent and parseContent then return false
            // without parsing.
            return index < spans.size() ? spans.get(index) : null;
        }
    }
}
