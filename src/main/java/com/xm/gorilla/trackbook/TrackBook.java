/*
 * Implements BookApi on top of a remote JSON book API, a cache table and per-book files. List and
 * search requests run on new threads. Each response is stored in the shared jsonText field and a
 * parse method turns it into CacheAdapter rows, which the cursor getters then query by a tag
 * column. Reading a book goes loadSource, then a chapter-index loader posted through the Handler,
 * then loadChapter, which fills the paging fields read by getChapterContentByPage. Per-book file
 * paths are built from bookID, so setBookID must run first; the inner LocalBookStore handles shelf
 * books, downloads and source refreshes.
 */
package com.xm.gorilla.trackbook;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.xm.gorilla.CacheAdapter;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.callback.BookApi;
import com.xm.gorilla.callback.Callbacks.ChapterLoaderCallback;
import com.xm.gorilla.callback.Callbacks.EmptyCallback;
import com.xm.gorilla.callback.Callbacks.ProgressCallback;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.callback.Callbacks.TaskCallback;
import com.xm.gorilla.callback.LoaderListener.HeaderLoaderCallback;
import com.xm.gorilla.database.BookShelfStore;
import com.xm.gorilla.database.ChapterIndexStore;
import com.xm.gorilla.database.ManagerRegistry;
import com.xm.gorilla.util.FileUtil;
import com.xm.gorilla.util.HttpUtil;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.ResourceLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.gorilla.dao.ZsBookShelfDao;
import me.gorilla.dao.ZsChapterIndexDao;
import me.gorilla.model.BookInfo;
import me.gorilla.model.ChapterInfo;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackBook implements BookApi {

    /**
     * Set by the constructor before the ChapterDownloaders and LocalBookStore are built, so they
     * receive this object; getInstance returns the most recently constructed TrackBook, or null
     * after clear().
     */
    private static TrackBook instance;

    /**
     * Static, so it is shared by every TrackBook; getInstance, setType and the constructor path
     * set it, and getTable, getFirstListURL and loadDetailActivity branch on it.
     */
    private static int type;
    private static final String trackBookPath = Gorilla.getInstance().getBookPath() + "/trackbook";
    /**
     * Parent folder of every per-book path; resolveCachePath refuses names that would resolve
     * outside it.
     */
    private static final String cacheDir = Gorilla.getInstance().getBookPath() + "/trackbook/cache";
    private static final String userAgent = "ZhuiShuShenQi/3.40(Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.DEVICE + " / " + Build.BRAND + " " + Build.MODEL + "; )[preload=false;locale=zh_CN;clientidbase=android-google]";

    private CacheAdapter cacheAdapter;
    /**
     * Holds every downloaded list, search and detail row; init, searchAuto and searchFuzzy wipe
     * it. The menu_tag or params column separates the lists so each cursor getter reads only its
     * own rows.
     */
    private String cacheTable = "CacheTable";
    /**
     * getTable selects this table when type is 107; updateFavorite and chapterMoreTextUpdate read
     * and write it directly.
     */
    private String localTable = "TrackBookLocalTable";

    private ResourceLoader httpClient;
    /**
     * Shared hand-off buffer: every HTTP success handler writes the decoded body here and then
     * calls a parser that reads it back, so a parse sees whichever response last assigned the
     * field.
     */
    private String jsonText;


    private String categoryParam;
    private String categoryListParam;
    /**
     * Start index for the next by-tag page; loadCategoryList sends it and then adds 50, and
     * categoryListHasMore stops at 1000.
     */
    private int categoryListOffset;
    private String topicId;
    private String topicListId;
    private String rankingTag;
    /**
     * Paging offset for topic lists; getFirstListURL appends it and adds 20 per call, and init
     * resets it to 0.
     */
    private int firstListOffset;
    /**
     * Title of the book last opened through onItemClick or onLocalItemClick; importStory uses it
     * as the export file name.
     */
    private String currentTitle;

    private ChapterDownloader chapterDownloader;
    private LocalBookStore localBookStore;


    /**
     * The three chapter fields are filled together by applyChapterContent, and
     * getChapterContentByPage slices chapterContent using the other two.
     */
    private String chapterContent;
    private int chapterPageNum;
    private int chapterContentLength;

    private String bookID;
    /**
     * Per-book folder that holds chapter text files named "<chapterID>.txt"; the next three paths
     * are sibling files in cacheDir, not inside this folder.
     */
    private String cacheBookPath;
    private String chapterIndexFile;
    private String tkCacheFile;
    private String sourceFile;

    /**
     * Updated by readChapter and by a successful loadChapter; loadNextChapter and loadPrevChapter
     * step from it.
     */
    private int currentChapterID;

    private BookShelfStore bookShelfManager;
    private ChapterIndexStore chapterIndexManager;


    private Context context;

    /**
     * Uses the no-argument Handler constructor, so it is bound to the Looper of the thread that
     * constructs TrackBook. Callbacks post here to run the next loader: what 0 runs the loader
     * that first clears old index rows, 3 runs the loader that keeps them, and 1 fetches the
     * token.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.d("receive message!");
            switch (msg.what) {
                case 0:
                    loadChapterIndexFromSourceChecked((SimpleCallback) msg.obj);
                    break;
                case 1:
                    loadLeiDianToken((EmptyCallback) msg.obj);
                    break;
                case 3:
                    loadChapterIndexFromSource((SimpleCallback) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    public TrackBook(Context context) {
        Logger.d("AfterBook");
        instance = this;
        this.context = context;
        cacheAdapter = Gorilla.getInstance().getCacheAdapter();
        httpClient = new ResourceLoader();
        chapterDownloader = new ChapterDownloader(context, this);
        bookShelfManager = ManagerRegistry.getZsBookShelfManager();
        chapterIndexManager = ManagerRegistry.getZsChapterIndexManager();
        localBookStore = new LocalBookStore();

    }


    public static TrackBook getInstance(int type) {
        // Writes the static type before returning the shared object, so the caller's type then
        // governs table choice and URLs for every user of the instance.
        TrackBook.type = type;
        return instance;
    }


    @Override
    public void init() {
        // Restarts topic paging and empties the cache table, so lists loaded afterwards do not mix
        // with earlier rows.
        firstListOffset = 0;
        cacheAdapter.resetTable(cacheTable);

    }

    @Override
    public Boolean isHtmlType() {
        // True only when the active ChapterDownloader reports type 1.
        return chapterDownloader.getType() == 1;
    }

    public String getCacheFileName(String chapterID) {
        // For bookID "abc" and chapter 12 this gives cacheDir + "/abc/12.txt"; cacheBookPath is
        // null until setBookID has run.
        return cacheBookPath + "/" + chapterID + ".txt";
    }

    public String getTable() {
        Logger.d("mType " + type);
        String tableName;
        // Only type 107 maps to the local table; every other value, including the initial 0, uses
        // the cache table.
        if (type != 107) {
            tableName = cacheTable;
        } else {
            tableName = localTable;
        }
        Logger.d("getTable " + tableName);
        return tableName;
    }

    public void clear() {
        Logger.d("clear");
        // Only drops the static reference; this object's threads, Handler and downloaders remain
        // usable by anyone still holding it.
        instance = null;
    }


    private void deleteCacheBook(String bookID) {
        Logger.e("deleteCacheBook " + bookID);
        // Removes the book's chapter-index rows from the database; files on disk are left alone.
        chapterIndexManager.deleteByUid(bookID);
    }

    @Override
    public void setBookID(String bookID) {
        this.bookID = bookID;
        // Paths are recomputed right away, so an ID that resolves outside cacheDir throws
        // IllegalArgumentException here and leaves the new bookID stored with the old paths.
        initPaths();
    }

    @Override
    public String getBookID() {
        return this.bookID;
    }


    public void setType(int type) {
        TrackBook.type = type;
    }

    public String getFirstListURL() {
        String url;
        switch (type) {
            case 109:
                // Type 109 appends the running offset straight after topicId and then advances it
                // by 20, so offsets 0, 20, 40 are sent on successive calls; topicHasMore stops
                // this at 480.
                url = "http://api.zhuishushenqi.com/" + topicId + firstListOffset;
                firstListOffset = firstListOffset + 20;
                break;
            case 106:
                // Ranking URLs carry no offset, so firstListOffset stays unchanged for type 106;
                // any other type returns null.
                url = "http://api.zhuishushenqi.com/ranking/" + rankingTag;
                break;
            default:
                Logger.e("Wrong type");
                url = null;
                break;
        }

        return url;
    }


    @Override
    public void categoryListInit() {
        categoryListOffset = 0;
    }

    @Override
    public void setCategoryListParam(String parms) {
        categoryListParam = parms;
    }

    @Override
    public Cursor getCategoryListCursor() {
        return cacheAdapter.getCursor(cacheTable, "menu_tag", categoryListParam);
    }


    @Override
    public Boolean categoryListHasMore() {
        // With the step of 50 in loadCategoryList, this allows at most 20 pages (offsets 0 to 950)
        // per category.
        return categoryListOffset < 1000;
    }

    @Override
    public void loadCategoryList(final String category, final SimpleCallback callback) {
        Logger.d("loadCategoryList category: " + category);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String encodedParams;


                // Parameters go through URLEncodedUtils so a tag with spaces or non-ASCII text is
                // encoded as UTF-8 form data.
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("tag", category));
                params.add(new BasicNameValuePair("start", Integer.toString(categoryListOffset)));
                params.add(new BasicNameValuePair("limit", Integer.toString(50)));

                encodedParams = URLEncodedUtils.format(params, "UTF-8");

                String url = "http://api.zhuishushenqi.com/book/by-tag?" + encodedParams;
                // The offset advances before the response arrives, so a failed request still moves
                // paging on by 50.
                categoryListOffset = categoryListOffset + 50;
                Logger.d("url " + url);
                httpClient.get(url, new HeaderLoaderCallback() {
                    @Override
                    public void onSuccess(Header[] headers, byte[] responseBody) {
                        try {
                            jsonText = new String(responseBody, "UTF8");
                            // Parse errors and failed requests both end in callback.onFailed, so
                            // the caller gets exactly one result per call.
                            if (parseCategoryList()) callback.onSucceed();
                            else callback.onFailed();
                        } catch (UnsupportedEncodingException uee) {
                            Logger.e(uee.getMessage());
                            callback.onFailed();
                        } catch (JSONException je) {
                            Logger.e(je.getMessage());
                            callback.onFailed();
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

    private Boolean parseCategoryList() throws JSONException {

        Logger.d("categoryListParser in");
        String title, url, summary, follower, retent;


        // A null or empty body skips parsing and falls through to return true with no rows
        // inserted; false comes only from an "ok" value other than "true".
        if (jsonText != null && jsonText.length() != 0) {

            JSONObject jsonObject = new JSONObject(jsonText);
            ContentValues contentValues = new ContentValues();
            if (jsonObject.getString("ok").equals("true")) {
                JSONArray jsonArray = jsonObject.getJSONArray("books");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject categoryList = (JSONObject) jsonArray.opt(i);
                    url = categoryList.getString("_id");
                    title = categoryList.getString("title");
                    follower = categoryList.getString("latelyFollower");
                    summary = categoryList.getString("shortIntro");
                    retent = categoryList.getString("retentionRatio");
                    // A JSON null reaches getString as the text "null", so it is replaced with
                    // "0.0" before it goes into the summary format.
                    if (retent.equals("null")) retent = "0.0";
                    // Summary is the short intro, a CRLF, then a line built from
                    // R.string.tracker_trackbook with follower count and retention ratio.
                    summary = summary + "\r\n" + String.format(context.getString(R.string.tracker_trackbook), follower, retent);

                    Logger.d("url: " + url);
                    Logger.d("title: " + title);
                    Logger.d("tracker: " + follower);
                    Logger.d("summary: " + summary);
                    Logger.d("retent: " + retent);
                    // Rows are tagged with categoryListParam rather than the category argument, so
                    // getCategoryListCursor finds them only if setCategoryListParam was called
                    // with the same tag.
                    contentValues.put("menu_tag", categoryListParam);
                    contentValues.put("url", url);
                    contentValues.put("title", title);
                    contentValues.put("summary", summary);
                    Gorilla.getInstance().getCacheAdapter().insert(cacheTable, contentValues);
                    // The same ContentValues object is reused for every book, so clearing it keeps
                    // one row's values out of the next.
                    contentValues.clear();
                }

            } else return false;

        }

        return true;
    }


    @Override
    public void loadCategory(final SimpleCallback callback) {
        Logger.d("loadCategory ");

        new Thread(new Runnable() {
            @Override
            public void run() {
                httpClient.get("http://api.zhuishushenqi.com/cats", new HeaderLoaderCallback() {
                    @Override
                    public void onSuccess(Header[] headers, byte[] responseBody) {
                        try {
                            jsonText = new String(responseBody, "UTF8");
                            if (parseCategories()) callback.onSucceed();
                            else callback.onFailed();
                        } catch (UnsupportedEncodingException uee) {
                            Logger.e(uee.getMessage());
                            callback.onFailed();
                        } catch (JSONException je) {
                            Logger.e(je.getMessage());
                            callback.onFailed();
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


    private Boolean parseCategories() throws JSONException {


        Logger.d("categoryParser");
        String name, count;
        String male = "male";

        if (jsonText != null && jsonText.length() != 0) {
            JSONObject jsonObject = new JSONObject(jsonText);
            if (jsonObject.getString("ok").equals("true")) {
                ContentValues values = new ContentValues();
                // Two passes read the "male" array and then the "female" array, tagging each row
                // with that key; getCategoryCursor then selects one gender through categoryParam.
                for (int j = 0; j < 2; j++) {
                    switch (j) {
                        case 0:
                            male = "male";
                            break;
                        case 1:
                            male = "female";
                            break;
                        default:
                            break;
                    }

                    JSONArray jsonArray = jsonObject.getJSONArray(male);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject category = jsonArray.optJSONObject(i);

                        name = category.getString("name");
                        count = category.getString("bookCount");
                        Logger.d("name: " + name);
                        Logger.d("bookCount: " + count);
                        values.put("menu_tag", male);
                        values.put("title", name);
                        // The summary column holds the raw bookCount string. The values object is
                        // not cleared because the same three keys are overwritten on every row.
                        values.put("summary", count);
                        cacheAdapter.insert(cacheTable, values);
                    }
                }

            } else return false;

        }

        return true;
    }


    @Override
    public void setCategorigyParam(String parms) {
        categoryParam = parms;
    }

    @Override
    public Cursor getCategoryCursor() {
        return cacheAdapter.getCursor(cacheTable, "menu_tag", categoryParam);
    }


    @Override
    public void loadTopic(final String topic, final SimpleCallback callback) {
        Logger.d("loadTopic topic: " + topic);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // topicId must be set before getFirstListURL, which builds the URL from it; the
                // URL is null unless the static type is 109.
                topicId = topic;
                String url = getFirstListURL();
                Logger.d("url " + url);
                httpClient.get(url, new HeaderLoaderCallback() {
                    @Override
                    public void onSuccess(Header[] headers, byte[] responseBody) {
                        try {
                            jsonText = new String(responseBody, "UTF8");
                            if (parseTopicListBooks()) callback.onSucceed();
                            else callback.onFailed();
                        } catch (UnsupportedEncodingException uee) {
                            Logger.e(uee.getMessage());
                            callback.onFailed();
                        } catch (JSONException je) {
                            Logger.e(je.getMessage());
                            callback.onFailed();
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

    @Override
    public Cursor getTopicCursor() {
        return cacheAdapter.getCursor(cacheTable, "menu_tag", topicId);
    }

    @Override
    public Boolean topicHasMore() {

        // The offset steps by 20, so this allows 24 pages, at offsets 0 through 460.
        return firstListOffset < 480;
    }


    private Boolean parseTopicListBooks() throws JSONException {
        Logger.d("topicParser in");

        if (jsonText != null && jsonText.length() != 0) {

            JSONObject jsonObject = new JSONObject(jsonText);
            String title, url, summary, count;
            if (jsonObject.getString("ok").equals("true")) {
                // Rows are tagged with topicId, the same value getTopicCursor filters on, so each
                // topic's rows stay apart in the shared table.
                JSONArray jsonArray = jsonObject.getJSONArray("bookLists");
                ContentValues contentValues = new ContentValues();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject topicDetail = jsonArray.optJSONObject(i);
                    url = topicDetail.getString("_id");
                    title = topicDetail.getString("title");
                    count = topicDetail.getString("collectorCount");
                    // Summary is the collector count followed by the openbooks_favorite text.
                    summary = count + context.getString(R.string.openbooks_favorite);
                    Logger.d("url: " + url);
                    Logger.d("title: " + title);
                    Logger.d("collectorCount: " + count);
                    contentValues.put("menu_tag", topicId);
                    contentValues.put("url", url);
                    contentValues.put("title", title);
                    contentValues.put("summary", summary);
                    Gorilla.getInstance().getCacheAdapter().insert(cacheTable, contentValues);
                    contentValues.clear();
                }
            } else {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }


    @Override
    public void loadTopicList(final String url, final SimpleCallback callback) {
        Logger.d("loadTopicList url: " + url);


        new Thread(new Runnable() {
            @Override
            public void run() {


                // Recorded so that parseTopicListDetails tags rows with this list ID and
                // getTopicListCursor can find them.
                topicListId = url;
                String topicListURL = "http://api.zhuishushenqi.com/book-list/" + topicListId;

                httpClient.get(topicListURL, new HeaderLoaderCallback() {
                    @Override
                    public void onSuccess(Header[] headers, byte[] responseBody) {
                        Logger.d("loadTopic onSuccess");
                        try {
                            jsonText = new String(responseBody, "UTF8");
                            if (parseTopicListDetails()) callback.onSucceed();
                            else callback.onFailed();
                        } catch (UnsupportedEncodingException uee) {
                            Logger.d(uee.getMessage());
                            callback.onFailed();
                        } catch (JSONException je) {
                            Logger.d(je.getMessage());
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void onFailed(Header[] headers, byte[] responseBody) {
                        Logger.d("loadTopic onFailed");
                        callback.onFailed();
                    }
                });
            }
        }).start();
    }

    @Override
    public Cursor getTopicListCursor() {
        return cacheAdapter.getCursor(cacheTable, "menu_tag", topicListId);
    }


    private Boolean parseTopicListDetails() throws JSONException {
        Logger.d("topicListParser in");

        if (jsonText != null && jsonText.length() != 0) {
            JSONObject jsonObject = new JSONObject(jsonText);
            String url, title, summary, nummber, name, optional;
            if (jsonObject.getString("ok").equals("true")) {

                // Each element of bookList.books wraps the book object under "book" and carries
                // the curator's "comment" beside it; the comment goes to the moretext column.
                JSONObject bookList = jsonObject.getJSONObject("bookList");
                JSONArray jsonArray = bookList.getJSONArray("books");

                ContentValues contentValues = new ContentValues();

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject bookInfo = jsonArray.optJSONObject(i);

                    JSONObject bookDetail = bookInfo.getJSONObject("book");

                    url = bookDetail.getString("_id");
                    title = bookDetail.getString("title");
                    name = bookDetail.getString("author");
                    nummber = bookDetail.getString("latelyFollower");
                    optional = bookInfo.getString("comment");
                    // Summary comes from R.string.tracker_follow_author_trackbook filled with
                    // follower count and author.
                    summary = String.format(context.getString(R.string.tracker_follow_author_trackbook), nummber, name);

                    Logger.d("url: " + url);
                    Logger.d("title: " + title);
                    Logger.d("tracker: " + nummber);
                    Logger.d("summary: " + summary);
                    Logger.d("moreText: " + optional);
                    Logger.d("author: " + name);

                    contentValues.put("menu_tag", topicListId);
                    contentValues.put("url", url);
                    contentValues.put("title", title);
                    contentValues.put("summary", summary);
                    // The ContentValues object is reused without clearing; this is harmless only
                    // because the same five keys are rewritten on every pass.
                    contentValues.put("moretext", optional);
                    Gorilla.getInstance().getCacheAdapter().insert(cacheTable, contentValues);
                }

            } else return false;
        } else return false;

        return true;

    }

    @Override
    public void setTopicListParam(String parms) {
        topicListId = parms;
    }

    @Override
    public Cursor getFirstListCursor() {
        // Ranking rows are tagged in the params column, not menu_tag, so this getter uses a
        // different column from the other list cursors.
        return cacheAdapter.getCursor(cacheTable, "params", rankingTag);
    }

    @Override
    public void loadFirstList(final Object params, final SimpleCallback callback) {
        Logger.d("loadFirstList");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // rankingTag must be set before getFirstListURL, whose type-106 branch appends it
                // to the URL.
                rankingTag = (String) params;
                String url = getFirstListURL();
                httpClient.get(url, new HeaderLoaderCallback() {
                    @Override
                    public void onSuccess(Header[] headers, byte[] responseBody) {
                        try {
                            jsonText = new String(responseBody, "UTF8");
                            if (parseRankingBooks()) callback.onSucceed();
                            else callback.onFailed();
                        } catch (UnsupportedEncodingException uee) {
                            uee.printStackTrace();
                            callback.onFailed();
                        } catch (JSONException je) {
                            je.printStackTrace();
                            callback.onFailed();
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


    private Boolean parseRankingBooks() throws JSONException {
        Logger.d("firstListParser");

        if (jsonText != null && jsonText.length() != 0) {
            JSONObject jsonObject = new JSONObject(jsonText);
            String title, url, summary, tracker, retent, temp;
            // Books are read from ranking.books; a missing key throws JSONException, which
            // loadFirstList reports as onFailed.
            JSONArray firstList = jsonObject.getJSONObject("ranking").getJSONArray("books");
            ContentValues contentValues = new ContentValues();

            for (int i = 0; i < firstList.length(); i++) {
                JSONObject book = (JSONObject) firstList.opt(i);
                url = book.getString("_id");
                title = book.getString("title");
                tracker = book.getString("latelyFollower");
                temp = book.getString("shortIntro");
                retent = book.getString("retentionRatio");
                summary = temp + "\r\n" + String.format(context.getString(R.string.tracker_trackbook), tracker, retent);
                Logger.d("url: " + url);
                Logger.d("title: " + title);
                Logger.d("tracker: " + tracker);
                Logger.d("summary: " + summary);
                Logger.d("retent: " + retent);
                contentValues.put("url", url);
                contentValues.put("title", title);
                // Storing rankingTag in params is what ties these rows to getFirstListCursor.
                contentValues.put("params", rankingTag);
                contentValues.put("summary", summary);
                cacheAdapter.insert(cacheTable, contentValues);
            }

        } else return false;

        return true;
    }


    @Override
    public void close() {
        Logger.d("close");
        // The downloader is stopped first. Cache files and index rows are then removed only for
        // books not on the shelf, so shelf books keep their offline data across sessions.
        chapterDownloader.close();
        if (!localHasBook(bookID)) {
            cleanCacheFiles();
            chapterIndexClean();
        }
    }

    /**
     * Removes the index, source and token files and the per-book chapter folder for the current
     * bookID; the database index rows are removed separately by chapterIndexClean.
     */
    private void cleanCacheFiles() {
        Logger.d("cacheFileClean " + bookID);

        Logger.d("mCacheBookPath: " + cacheBookPath);
        Logger.d("mChapterIndexFile: " + chapterIndexFile);
        Logger.d("mCacheBookPath: " + sourceFile);
        Logger.d("mTKCacheFile: " + tkCacheFile);


        if (FileUtil.isFileExist(chapterIndexFile))
            FileUtil.deleteFile(chapterIndexFile);

        if (FileUtil.isFileExist(sourceFile))
            FileUtil.deleteFile(sourceFile);

        if (FileUtil.isFileExist(tkCacheFile))
            FileUtil.deleteFile(tkCacheFile);

        File delDir = new File(cacheBookPath);
        FileUtil.deleteFile(delDir);

    }


    private void writeChapterIndex(String body) {
        FileUtil.createFile(chapterIndexFile, body);
    }

    private void writeFile(String fileName, String body) {
        FileUtil.createFile(fileName, body);
    }

    private void writeFileAt(String fileName, String body) {

        FileUtil.createFile(fileName, body);
    }

    private void writeTokenFile(String body) {
        FileUtil.createFile(tkCacheFile, body);
    }

    private void writeTextFile(String fileName, String body) {
        FileUtil.createFile(fileName, body);
    }

    private void writeSourceFile(String body) {
        Logger.d("cache source file: " + sourceFile);
        FileUtil.createFile(sourceFile, body);
    }

    private Boolean hasSourceFile() {
        return FileUtil.isFileExist(sourceFile);
    }

    private Boolean hasChapterIndexFile() {
        return FileUtil.isFileExist(chapterIndexFile);
    }

    private String readChapterIndexFile() {
        return FileUtil.readFile(chapterIndexFile);
    }

    @Override
    public Cursor getChapterIndex() {
        Logger.d("getChapterIndex mType " + type);
        // Rows come from the downloader, which fills them through chapterIndexParser after a
        // chapter-index loader has run.
        return chapterDownloader.getChapterIndexCursor();
    }


    public int getChapterCount(String bookID) {

        // Counts rows whose menu_tag equals the given bookID in the table chosen by the current
        // static type.
        return cacheAdapter.getCount(getTable(), "menu_tag", bookID);

    }

    @Override
    public void chapterIndexParserStop() {
        Logger.d("chapterIndexStop");
        chapterDownloader.chapterIndexParserStop();
    }

    @Override
    public void chapterIndexClean() {
        Logger.d("chapterIndexClean");
        chapterIndexManager.deleteByUid(bookID);
    }

    private static final String iFileName = ".cache";
    private static final String tkName = ".tk";
    private static final String sourceName = ".source";

    /**
     * Gives, for book "abc", the folder cacheDir/abc and the files abc.cache (chapter index),
     * abc.tk (token) and abc.source (source list), then makes sure both folders exist.
     */
    private void initPaths() {

        cacheBookPath = resolveCachePath(bookID);
        chapterIndexFile = resolveCachePath(bookID + iFileName);
        tkCacheFile = resolveCachePath(bookID + tkName);
        sourceFile = resolveCachePath(bookID + sourceName);

        FileUtil.createSDDir(cacheDir);
        FileUtil.createSDDir(cacheBookPath);
    }

    /**
     * Resolves the name against cacheDir in canonical form and requires the result to lie strictly
     * below it. "abc.source" passes, while "../x" or "." throw IllegalArgumentException because
     * their canonical paths do not start with cacheDir plus a separator. The returned string is
     * the plain cacheDir + "/" + name, not the canonical form.
     */
    private static String resolveCachePath(String name) {
        File base = new File(cacheDir);
        File target = new File(base, name);
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            if (!target.getCanonicalPath().startsWith(basePath)) {
                throw new IllegalArgumentException("Invalid book id: " + name);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid book id: " + name, e);
        }
        return cacheDir + "/" + name;
    }

    private String getSourceFilePath(String bookID) {
        return resolveCachePath(bookID + sourceName);
    }


    private String getTokenFilePath(String bookID) {
        return resolveCachePath(bookID + tkName);
    }

    private String getChapterCachePath(String bookID) {

        return resolveCachePath(bookID + iFileName);
    }


    @Override
    public int getReadPos(int chapterID) {
        // Returns 0 when the book has no index row for this chapter, so reading starts at the
        // beginning instead of failing.
        int pos;
        Logger.d("getReadPos in");
        ChapterInfo chapterIndex = chapterIndexManager.queryByChapterID(bookID, chapterID);
        if (chapterIndex != null) {
            pos = chapterIndex.getReadPos();
        } else {
            Logger.e("error, not found chapter.");
            pos = 0;
        }
        Logger.d("read from " + pos);
        return pos;
    }


    @Override
    public void saveReadPos(int chapterID, int readPos) {
        Logger.d("saveReadPos in");
        Logger.d("saveReadPos mBookID : " + bookID);
        Logger.d("saveReadPos chapterID: " + chapterID);
        Logger.d("saveReadPos pos: " + readPos);

        // Does nothing beyond logging if the chapter row is missing, for example when the index
        // has not been parsed yet.
        ChapterInfo chapterIndex = chapterIndexManager.queryByChapterID(bookID, chapterID);
        if (chapterIndex != null) {
            chapterIndex.setReadPos(readPos);
            chapterIndexManager.update(chapterIndex);
        } else {
            Logger.e("error, not found chapter.");
        }
    }


    @Override
    public Cursor getBookCursor() {
        // Reads the detail row that parseBookDetail stored under params = bookID.
        return cacheAdapter.getCursor(cacheTable, "params", bookID);
    }


    @Override
    public void changeSource(long id, final SimpleCallback callback) {
        Logger.d("new source id: " + id);
        // The downloader switches first, so both the shelf update and the reload below use the new
        // source's IDs and URL.
        chapterDownloader.changeSource(id);

        // Only shelf books have a BookInfo row to record the chosen source in.
        if (bookShelfManager.hasBook(bookID)) {
            addSourceToBookShelf(chapterDownloader);
        }
        // The checked loader clears the old index rows once the new index arrives, so chapters
        // from the previous source do not linger.
        loadChapterIndexFromSourceChecked(callback);

    }


    @Override
    public void readBook(final SimpleCallback callback) {
        Logger.d("readBook");
        // The downloader needs the book ID before loadSource parses the source list into it.
        chapterDownloader.setBookID(bookID);
        loadSource(bookID, new EmptyCallback() {
            @Override
            public void onSucceed() {
                Logger.d("getSource onSucceed");
                // Continuing through the Handler runs loadChapterIndexFromSourceChecked from the
                // Handler's thread; that method then starts its own worker thread for the request.
                handler.obtainMessage(0, callback).sendToTarget();
            }

            @Override
            public void onFailed() {
                Logger.d("getSource onFailed");
                callback.onFailed();
            }

            @Override
            public void onEmpty() {
                Logger.d("getSource onEmpty");
                // The empty case uses message 3, the loader that does not clear existing index
                // rows first.
                handler.obtainMessage(3, callback).sendToTarget();
            }
        });
    }


    public void cacheMixSource(int mixSourceID) {

        Logger.d("chapterCount " + mixSourceID);
        // Builds a one-entry source list that uses the book ID for both of the first two fields
        // and the given number as the third.
        SourceJson sourceJson = new SourceJson(bookID, bookID, mixSourceID);
        List<SourceJson> sourceJsonList = new ArrayList<>();
        sourceJsonList.add(sourceJson);
        MixSourceJson emptySourceJson = new MixSourceJson();
        emptySourceJson.setSources(sourceJsonList);

        Gson gson = new Gson();
        // Written as the bare array, the form sourceParserV2 reads the ".source" file back in.
        String json = gson.toJson(emptySourceJson.getSources());

        Logger.d("cache empty source file: " + json);

        writeSourceFile(json);

    }

    @Override
    public void readBookByDefault(final SimpleCallback callback) {
        Logger.d("readBookByDefault");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The running parser is stopped and old index rows are deleted before the default
                // source is written, so the unchecked loader below starts from an empty index.
                chapterIndexParserStop();
                deleteCacheBook(bookID);

                // Writes the single-entry source file with 0 as its third field, so a later
                // LocalBookStore.readBook finds a source file on disk.
                cacheMixSource(0);
                chapterDownloader.setmSourceID(bookID);
                chapterDownloader.setBookID(bookID);
                handler.obtainMessage(3, callback).sendToTarget();
            }
        }).start();
    }


    @Override
    public int getCurrentChapterID() {
        return currentChapterID;
    }

    @Override
    public int getBookChapterNum() {
        return chapterDownloader.getChapterCount();
    }


    @Override
    public void importStory(final ProgressCallback callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                callback.onStart();

                // The export file is FileUtil.dir plus the current title and ".txt"; an existing
                // file of that name is overwritten.
                String savePath = FileUtil.dir + getTitle() + ".txt";
                File file = new File(savePath);
                FileOutputStream outputStream;
                int progress;
                try {
                    outputStream = new FileOutputStream(file);
                    Cursor cursor = chapterIndexManager.queryByUid(bookID);

                    String content, cacheFile, indexTile;
                    int total = cursor.getCount();
                    Logger.d("total: " + total);
                    // Chapter files are 0-based like the cursor rows, which start before the first row.
                    int index = 0;
                    cursor.moveToFirst();
                    do {
                        String chapterID = String.valueOf(index);
                        cacheFile = getCacheFileName(chapterID);
                        Logger.d("cacheFile: " + cacheFile);
                        // Chapters with no cached text file are skipped, so the export holds only
                        // chapters already downloaded, each written as its title and then its text
                        // plus CRLF.
                        if (FileUtil.isFileExist(cacheFile)) {
                            indexTile = cursor.getString(ZsChapterIndexDao.Properties.Title.ordinal);
                            Logger.d("title: " + indexTile);
                            content = FileUtil.readFile(cacheFile) + "\r\n";
                            outputStream.write(indexTile.getBytes());
                            outputStream.write(content.getBytes());
                            // Progress is the share of rows passed, in percent: with 200 rows,
                            // reaching index 50 reports 25.
                            progress = index * 100 / total;
                            callback.onProgress(progress);
                        }
                        index++;
                    } while (cursor.moveToNext());
                    cursor.close();
                    outputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // onFinish is reached after both normal completion and a caught IOException, so
                // the caller's progress UI is closed in either case.
                callback.onFinish();

            }
        }).start();
    }


    @Override
    public String getTitle() {
        Logger.d("mCurrentTitle " + currentTitle);
        return currentTitle;
    }


    @Override
    public String getCurrentChapterTitle() {
        String title;

        // The database title is used first; the downloader's own title is the fallback when no row
        // matches or the stored title is null.
        ChapterInfo chapterIndex = chapterIndexManager.queryByChapterID(bookID, currentChapterID);
        if (chapterIndex != null) {
            title = chapterIndex.getTitle();
        } else {
            title = null;
        }

        if (title == null)
            title = chapterDownloader.getTitle();

        Logger.d("title " + title);
        return title;
    }


    @Override
    public int getChapterPageNum() {
        return chapterPageNum;
    }


    @Override
    public String getChapterContent() {
        return chapterContent;
    }


    // Each page is a slice of Gorilla.bufferSize characters; the last page takes the rest.
    @Override
    public String getChapterContentByPage(int pageID) {

        String content;
        Logger.d("getChapterContentByPage: page " + pageID);
        // pageID must be below chapterPageNum; with no content loaded chapterPageNum is 0, so
        // every request returns null.
        if (chapterContent != null && pageID < chapterPageNum) {
            int len, tempLen;
            int start = Gorilla.bufferSize * pageID;
            // Worked example with a buffer size of 1000 and 2500 characters: there are 3 pages,
            // page 1 covers 1000 to 2000, and page 2 takes the remaining 500. When the length is
            // an exact multiple, say 2000, the last page has length 0 and yields an empty string.
            len = pageID < chapterPageNum - 1 ? Gorilla.bufferSize : chapterContentLength - start;
            tempLen = start + len;

            Logger.d("start: " + start);
            Logger.d("len: " + len);
            Logger.d("end: " + tempLen);

            content = chapterContent.substring(start, tempLen);
            Logger.d("tmp len:" + content.length());
        } else {
            Logger.e("getChapterContentByPage: error!");
            content = null;
        }

        return content;
    }


    private String readChapter(int chapterID) {

        String contentName;
        Logger.d("readChapter in");
        Logger.d("chapterID: " + chapterID);
        // Sets the current chapter even before knowing whether the file could be read.
        currentChapterID = chapterID;
        String cacheFile = getCacheFileName(Integer.toString(chapterID));
        Logger.d("file: " + cacheFile);
        // Reads the cached chapter file; whatever FileUtil.readFile returns is handed to
        // applyChapterContent, where null clears the content.
        contentName = FileUtil.readFile(cacheFile);

        Logger.d("content: " + contentName);

        return contentName;
    }


    @Override
    public void chapterContentInit(int chapterID) {
        // Reads from the chapter cache file only; it never starts a download, so an uncached
        // chapter ends up with no content.
        applyChapterContent(readChapter(chapterID));
    }

    private void applyChapterContent(String content) {
        Logger.d("chapterContentInit in");
        if (content != null) {
            chapterContent = content;
            chapterContentLength = chapterContent.length();
            // Integer division plus one gives the page count: 2500 characters with a buffer of
            // 1000 gives 3 pages.
            chapterPageNum = chapterContentLength / Gorilla.bufferSize + 1;
            Logger.d("chapterContentInit: mCurrentChapterContentLength " + chapterContentLength);
            Logger.d("chapterContentInit: mCurrentChapterPageNum " + chapterPageNum);
        } else {
            // Resetting all three fields makes getChapterContentByPage return null instead of
            // slicing stale text.
            chapterContent = null;
            chapterPageNum = 0;
            chapterContentLength = 0;
        }

    }

    public Boolean isVip(int chapterID) {
        ChapterInfo chapterIndex = chapterIndexManager.queryByChapterID(bookID, chapterID);
        if (chapterIndex != null) {
            // A chapter with no index row counts as not VIP, so loadChapter will try to fetch it.
            return chapterIndex.getIsVip();
        } else {
            return false;
        }
    }


    public String getChapterURL(int chapterID) {
        Logger.d("getChapterURL in chapterID " + chapterID);
        String url = null;

        // The cursor holds all index rows of the current book, in the order the DAO returns them.
        Cursor chapterIndexByUid = chapterIndexManager.queryByUid(bookID);
        Logger.d("getChapterURL: " + chapterIndexByUid.getCount());

        // chapterID is used as a zero-based row position, so it must be non-negative and below the
        // row count to read from the database.
        if (chapterID >= 0 && chapterID < chapterIndexByUid.getCount()) {
            Logger.d("get url from database");
            chapterIndexByUid.moveToPosition(chapterID);

            url = chapterIndexByUid.getString(chapterIndexByUid.getColumnIndex(ZsChapterIndexDao.Properties.Link.columnName));
        }

        // Closed on both paths before any fallback, so the cursor never leaks.
        chapterIndexByUid.close();

        if (url == null) {
            Logger.e("get url from source");
            // When the database has no link, for example before the index has been parsed or for
            // an out-of-range ID, the downloader derives the URL from the raw index file on disk.
            url = chapterDownloader.getChapterURL(chapterID, readChapterIndexFile());
        }

        return url;
    }

    @Override
    public void loadNextChapter(ChapterLoaderCallback callback) {
        loadChapter(currentChapterID + 1, callback);
    }

    @Override
    public void loadPrevChapter(ChapterLoaderCallback callback) {
        // From chapter 0 this asks for chapter -1, which has no cache file and no database row, so
        // the result depends on the downloader's URL fallback.
        loadChapter(currentChapterID - 1, callback);
    }

    private Boolean hasCachedChapter(int chapterID) {
        Logger.d("chapterID " + chapterID);
        String cacheFile = getCacheFileName(Integer.toString(chapterID));
        Logger.d("file: " + cacheFile);
        return FileUtil.isFileExist(cacheFile);
    }

    @Override
    public void loadChapter(final int chapterID, final ChapterLoaderCallback callback) {
        Logger.d("loadChapter in: " + chapterID);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cached chapters are served from disk with no network access; only shelf books
                // get their read position stored on the shelf.
                if (hasCachedChapter(chapterID)) {
                    if (localHasBook(bookID)) {
                        localBookStore.updateReadIndex(bookID, chapterID);
                    }
                    Logger.d("loadChapter has chapter: " + chapterID);
                    String content = readChapter(chapterID);
                    currentChapterID = chapterID;
                    applyChapterContent(content);
                    callback.onChapterLoaderSuccess(content);
                } else {
                    Logger.d("isVip " + isVip(chapterID));
                    // VIP chapters are reported as unreadable without any request being made.
                    if (isVip(chapterID))
                        callback.onChapterLoaderUnReadable();
                    else {
                        String url = getChapterURL(chapterID);
                        Logger.d("url: " + url);
                        if (url != null) {
                            httpClient.get(url, new HeaderLoaderCallback() {
                                @Override
                                public void onSuccess(Header[] headers, byte[] responseBody) {
                                    try {
                                        jsonText = new String(responseBody, "UTF8");
                                        Logger.d(jsonText);
                                        // currentChapterID and the paging fields change only when
                                        // chapterParser succeeds, so a failed fetch leaves the
                                        // previously displayed chapter intact.
                                        if (chapterDownloader.chapterParser(jsonText, chapterID)) {
                                            currentChapterID = chapterID;
                                            if (localHasBook(bookID)) {
                                                localBookStore.updateReadIndex(bookID, chapterID);
                                            }
                                            applyChapterContent(chapterDownloader.getChapter());

                                            callback.onChapterLoaderSuccess(chapterDownloader.getChapter());
                                        } else {
                                            Logger.e("parser error");
                                            callback.onChapterLoaderFailed();
                                        }
                                    } catch (UnsupportedEncodingException uee) {
                                        Logger.e(uee.getMessage());
                                        callback.onChapterLoaderFailed();
                                    }
                                }

                                @Override
                                public void onFailed(Header[] headers, byte[] responseBody) {
                                    callback.onChapterLoaderFailed();
                                }
                            });
                        } else {
                            Logger.e("url is null!");
                            callback.onChapterLoaderFailed();
                        }
                    }
                }
            }
        }).start();
    }


    private void loadChapterIndexFromSource(final SimpleCallback callback) {
        Logger.d("loadChapterIndexBySource");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The downloader builds the chapter-index URL from whichever source was parsed
                // into it last.
                String url = chapterDownloader.getURL();
                Logger.d("chapterIndexURL " + url);
                // no parser for the source: the loader would make no callback, leaving the dialog up
                if (url == null) {
                    callback.onFailed();
                    return;
                }
                httpClient.get(url, new HeaderLoaderCallback() {
                    @Override
                    public void onSuccess(Header[] headers, byte[] responseBody) {
                        try {
                            jsonText = new String(responseBody, "UTF8");
                            Logger.d(jsonText);
                            // The raw index body is saved before parsing, so
                            // LocalBookStore.readBook can reparse it offline later.
                            writeChapterIndex(jsonText);
                            parseChapterIndex();
                            // onSucceed fires as soon as the parse thread is started, before the
                            // index rows exist, so a caller that queries getChapterIndex at once
                            // may see only part of it.
                            callback.onSucceed();
                        } catch (UnsupportedEncodingException uee) {
                            Logger.d(uee.getMessage());
                            callback.onFailed();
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


    private void addSourceToBookShelf(ChapterDownloader chapterDownloader) {
        Logger.d("addSource2BookShelf");
        if (chapterDownloader == null) {
            Logger.e("wrong source");
            return;
        }
        try {
            BookInfo bookInfo = bookShelfManager.queryByBookID(bookID);
            // Records the active source's ID, host and selected ID on the book's shelf row; any
            // exception is logged and the source change carries on.
            bookInfo.setSourceID(chapterDownloader.getSourceID());
            bookInfo.setSourceSite(chapterDownloader.getSourceHost());
            bookInfo.setSourceSelectedID(chapterDownloader.getCurrentID());
            bookShelfManager.updateObject(bookInfo);
        } catch (Exception e) {
            Logger.e("wrong " + e.getMessage());
        }
    }


    private void loadChapterIndexFromSourceChecked(final SimpleCallback callback) {
        Logger.d("loadChapterIndexBySource");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = chapterDownloader.getURL();
                Logger.d("chapterIndexURL " + url);
                if (url != null) {
                    httpClient.get(url, new HeaderLoaderCallback() {
                        @Override
                        public void onSuccess(Header[] headers, byte[] responseBody) {
                            try {
                                // Unlike loadChapterIndexFromSource, this stops the running parser
                                // and deletes the book's old index rows, but only after the new
                                // index has arrived; a failed request keeps the old index.
                                chapterIndexParserStop();
                                deleteCacheBook(bookID);
                                jsonText = new String(responseBody, "UTF8");
                                writeChapterIndex(jsonText);
                                parseChapterIndex();
                                callback.onSucceed();
                            } catch (UnsupportedEncodingException uee) {
                                Logger.d(uee.getMessage());
                                callback.onFailed();
                            }
                        }

                        @Override
                        public void onFailed(Header[] headers, byte[] responseBody) {
                            Logger.d("on loader failed!");
                            callback.onFailed();
                        }
                    });
                } else {
                    callback.onFailed();
                }
            }
        }).start();
    }


    private void loadLeiDianToken(final EmptyCallback callback) {
        Logger.d("loadLeiDianTK");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The URL comes from the R.string.tracker_leidian_tk_url format filled with the
                // downloader's source ID; only message 1 on the Handler calls this method.
                String url = String.format(context.getString(R.string.tracker_leidian_tk_url), chapterDownloader.getmSourceID());

                httpClient.get(url, new HeaderLoaderCallback() {
                    @Override
                    public void onSuccess(Header[] headers, byte[] responseBody) {
                        try {
                            jsonText = new String(responseBody, "UTF8");
                            Logger.d(jsonText);
                            // The token is handed to the downloader and also written to the book's
                            // token file, which LocalBookStore.cacheFileCheck later checks for.
                            chapterDownloader.findTK(jsonText);
                            writeTokenFile(jsonText);
                            callback.onSucceed();
                        } catch (UnsupportedEncodingException uee) {
                            Logger.d(uee.getMessage());
                            callback.onFailed();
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


    // Parses the chapter index on a background thread; always reports success.
    private Boolean parseChapterIndex() {
        Logger.d("chapterIndexParser");

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the jsonText field when the thread runs, not when it is started, so it
                // parses whatever body was last stored there.
                chapterDownloader.chapterIndexParser(jsonText);
            }
        }).start();
        return true;
    }


    private void loadSource(final String sourceID, final EmptyCallback callback) {
        Logger.d("getSource sourceID: " + sourceID);


        new Thread(new Runnable() {
            @Override
            public void run() {
                // The summary URL comes from R.string.tracker_view_summary filled with the given
                // ID.
                String url = String.format(context.getString(R.string.tracker_view_summary), sourceID);

                httpClient.get(url, new HeaderLoaderCallback() {
                    @Override
                    public void onSuccess(Header[] headers, byte[] responseBody) {
                        try {
                            jsonText = new String(responseBody, "UTF8");
                            // The body is written to the source file before it is parsed, so a
                            // body that fails to parse still remains on disk for later reads.
                            writeSourceFile(jsonText);
                            // The downloader's current ID is reset to its default before the new
                            // source list is parsed into it.
                            chapterDownloader.setDefaultCurrentID();
                            chapterDownloader.sourceParserV2(jsonText);
                            callback.onSucceed();
                        } catch (UnsupportedEncodingException uee) {
                            Logger.d(uee.getMessage());
                            callback.onFailed();
                        } catch (JSONException je) {
                            Logger.d(je.getMessage());
                            callback.onFailed();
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


    @Override
    public void loadDetailActivity(Context context, Cursor ItemCursor) {
        Logger.d("loadDetailActivity");
        String url = ItemCursor.getString(ItemCursor.getColumnIndex("url"));
        Intent intent = new Intent(context, DetailActivity.class);
        // DetailActivity receives the row's url and the current static type as extras.
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }


    @Override
    public Boolean hasSearchResult(Cursor data) {
        // Rows from parseAutoComplete get no url value, so keyword suggestions are treated as not
        // being search results while fuzzy-search books are.
        return data.getString(data.getColumnIndex("url")) != null;
    }

    @Override
    public void onItemClick(final Cursor cursor, final SimpleCallback callback) {
        Logger.d("onItemClick");

        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = cursor.getString(cursor.getColumnIndex("url"));
                // The title is captured here so that importStory and getTitle can use it after the
                // detail is loaded.
                currentTitle = cursor.getString(cursor.getColumnIndex("title"));
                Logger.d("url " + url);
                Logger.d("mCurrentTitle " + currentTitle);
                // The row's url column holds the book ID; R.string.item_url_trackbook turns it
                // into the detail request URL.
                url = String.format(context.getString(R.string.item_url_trackbook), url);
                httpClient.get(url, new HeaderLoaderCallback() {
                    @Override
                    public void onSuccess(Header[] headers, byte[] responseBody) {
                        try {
                            jsonText = new String(responseBody, "UTF8");
                            Logger.d(jsonText);
                            if (parseBookDetail()) callback.onSucceed();
                            else callback.onFailed();
                        } catch (UnsupportedEncodingException uee) {
                            uee.printStackTrace();
                            callback.onFailed();
                        } catch (JSONException je) {
                            je.printStackTrace();
                            callback.onFailed();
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

    @Override
    public void searchAuto(final String key, final SimpleCallback callback) {
        Logger.d("searchAuto: " + key);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url;
                // The table is wiped before each search, so results replace earlier ones, and
                // every list loaded before this point is gone too.
                cacheAdapter.resetTable(cacheTable);
                try {
                    url = "http://api.zhuishushenqi.com/book/auto-complete?query=" + URLEncoder.encode(key, "UTF-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                    url = null;
                }
                httpClient.get(url, new HeaderLoaderCallback() {
                    @Override
                    public void onSuccess(Header[] headers, byte[] responseBody) {
                        try {
                            jsonText = new String(responseBody, "UTF8");

                            if (parseAutoComplete()) callback.onSucceed();
                            else callback.onFailed();

                        } catch (UnsupportedEncodingException uee) {
                            uee.printStackTrace();
                            callback.onFailed();
                        } catch (JSONException je) {
                            je.printStackTrace();
                            callback.onFailed();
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

    @Override
    public Cursor getSearchResult() {
        // Auto-complete and fuzzy search both tag rows "searchAuto", so this cursor returns
        // whichever search ran last.
        return cacheAdapter.getCursor(cacheTable, "menu_tag", "searchAuto");
    }


    @Override
    public Cursor getSourceList() {
        return ManagerRegistry.getZsSourceListManager().queryList();
    }

    @Override
    public String getCurrentSourceHost() {
        return chapterDownloader.getSourceHost();
    }

    @Override
    public String getCurrentSourceName() {
        return chapterDownloader.getSourceName();
    }

    @Override
    public long getSourceID() {
        return chapterDownloader.getCurrentID();
    }

    @Override
    public void searchFuzzy(final String key, final SimpleCallback callback) {
        Logger.d("searchFuzzy: " + key);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String url;
                cacheAdapter.resetTable(cacheTable);
                try {
                    url = "http://api.zhuishushenqi.com/book/fuzzy-search?query=" + URLEncoder.encode(key, "UTF-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                    url = null;
                }
                Logger.d("searchAuto url: " + url);
                httpClient.get(url, new HeaderLoaderCallback() {
                    @Override
                    public void onSuccess(Header[] headers, byte[] responseBody) {
                        try {
                            jsonText = new String(responseBody, "UTF8");
                            if (parseFuzzySearch()) callback.onSucceed();
                            else callback.onFailed();
                        } catch (UnsupportedEncodingException uee) {
                            uee.printStackTrace();
                            callback.onFailed();
                        } catch (JSONException je) {
                            je.printStackTrace();
                            callback.onFailed();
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


    private Boolean parseAutoComplete() throws JSONException {
        String key;
        Logger.d("autoParser: ");

        if (jsonText != null && jsonText.length() != 0) {

            JSONObject jsonObject = new JSONObject(jsonText);

            String resultCode = jsonObject.getString("ok");

            Logger.d("result: " + resultCode);

            if (resultCode.equals("true")) {
                JSONArray jsonArray = jsonObject.getJSONArray("keywords");

                ContentValues contentValues = new ContentValues();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each keyword must be a JSON string; it becomes the row title, with a blank
                    // summary and no url.
                    key = (String) jsonArray.get(i);
                    Logger.d("keyword: " + key);
                    contentValues.put("menu_tag", "searchAuto");
                    contentValues.put("title", key);
                    contentValues.put("summary", "    ");
                    cacheAdapter.insert(cacheTable, contentValues);

                }

            } else return false;

        } else {
            Logger.d("no content");
            return false;
        }
        return true;
    }


    private Boolean parseFuzzySearch() throws JSONException {

        Logger.d("fuzzyParser: ");

        if (jsonText != null && jsonText.length() != 0) {
            JSONObject jsonObject = new JSONObject(jsonText);
            String url, summary, title, more, tracker, retent, author;


            String resultCode = jsonObject.getString("ok");
            Logger.d("result: " + resultCode);
            if (resultCode.equals("true")) {
                JSONArray jsonArray = jsonObject.getJSONArray("books");
                ContentValues contentValues = new ContentValues();
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject searchBook = jsonArray.optJSONObject(i);

                    url = searchBook.getString("_id");
                    title = searchBook.getString("title");
                    author = searchBook.getString("author");
                    tracker = searchBook.getString("latelyFollower");
                    more = searchBook.getString("shortIntro");
                    retent = searchBook.getString("retentionRatio");
                    if (retent.equals("null")) retent = "0.0";
                    // Summary is built from R.string.tracker_author_trackbook with follower count,
                    // retention ratio ("0.0" when null) and author; the short intro goes to
                    // moretext.
                    summary = String.format(context.getString(R.string.tracker_author_trackbook), tracker, retent, author);


                    Logger.d("url: " + url);
                    Logger.d("title: " + title);
                    Logger.d("tracker: " + tracker);
                    Logger.d("summary: " + summary);
                    Logger.d("retent: " + retent);
                    Logger.d("author: " + author);


                    contentValues.put("menu_tag", "searchAuto");
                    contentValues.put("url", url);
                    contentValues.put("title", title);
                    contentValues.put("summary", summary);
                    contentValues.put("moretext", more);

                    Gorilla.getInstance().getCacheAdapter().insert(cacheTable, contentValues);
                }
            } else return false;
        } else {
            Logger.d("no content");
            return false;
        }

        return true;
    }


    private Boolean parseBookDetail() throws JSONException {
        Logger.d("detailParser");

        if (jsonText != null && jsonText.length() != 0) {
            JSONObject jsonObject = new JSONObject(jsonText);
            String title, summary;
            String id, updated, isSerial, author, longIntro, wordCount, cat, latelyFollower, retentionRatio, serializeWordCount;
            int wordCountInt;
            double wordCountDB;
            DecimalFormat df;
            id = jsonObject.getString("_id");
            author = jsonObject.getString("author");
            longIntro = jsonObject.getString("longIntro");
            title = jsonObject.getString("title");
            updated = jsonObject.getString("updated");
            // The word count is optional: without it the formatted summary gets an empty string in
            // that slot.
            if (jsonObject.has("wordCount")) {
                wordCount = jsonObject.getString("wordCount");
                Logger.d("wordCount: " + wordCount);
                wordCountInt = Integer.valueOf(wordCount);
                // Counts above 10000 are shown in units of ten thousand with two decimals: 123456
                // becomes "12.35" plus the R.string.k75_size text, while 8000 becomes "8000" plus
                // the R.string.content_word text.
                if (wordCountInt > 10000) {
                    wordCountDB = Integer.valueOf(wordCount);
                    df = new DecimalFormat("#0.00");
                    wordCount = df.format((float) (wordCountDB * 1.0 / 10000.0)) + Gorilla.getInstance().getString(R.string.k75_size);
                } else {
                    wordCount = wordCount + Gorilla.getInstance().getString(R.string.content_word);
                }
            } else wordCount = "";


            cat = jsonObject.getString("cat");
            latelyFollower = jsonObject.getString("latelyFollower");
            retentionRatio = jsonObject.getString("retentionRatio");
            serializeWordCount = jsonObject.getString("serializeWordCount");
            isSerial = jsonObject.getString("isSerial");
            Logger.d("id: " + id);
            Logger.d("author: " + author);
            Logger.d("longIntro: " + longIntro);
            Logger.d("title: " + title);
            Logger.d("wordCount: " + wordCount);
            Logger.d("cat: " + cat);
            Logger.d("latelyFollower: " + latelyFollower);
            Logger.d("retentionRatio: " + retentionRatio);
            Logger.d("serializeWordCount: " + serializeWordCount);
            Logger.d("isSerial: " + isSerial);
            Logger.d("updated: " + updated);

            int isSerialInt;

            summary = String.format(context.getString(R.string.moretxt_trackbook), author, cat, wordCount);

            // isSerial "false" adds the openbooks_end line and stores 1 in hashcode, "true" adds
            // the openbooks_contiune line and stores 0, and any other value adds no line and
            // stores 0.
            if (isSerial.equals("false")) {
                summary += "\r\n" + context.getString(R.string.openbooks_end);
                isSerialInt = 1;
            } else {
                if (isSerial.equals("true")) {
                    summary += "\r\n" + context.getString(R.string.openbooks_contiune);
                }
                isSerialInt = 0;
            }
            // This row, keyed by params = book ID, is what getBookCursor and
            // LocalBookStore.favorite later read; its columns are reused as title, moretext
            // (author line), summary (long intro), hashcode (serial flag) and content (update
            // time).
            ContentValues contentValues = new ContentValues();
            contentValues.put("title", title);
            contentValues.put("params", id);
            contentValues.put("level", 0);
            contentValues.put("moretext", summary);
            contentValues.put("summary", longIntro);
            contentValues.put("hashcode", isSerialInt);
            contentValues.put("content", updated);
            cacheAdapter.insert(cacheTable, contentValues);
        } else {
            return false;
        }

        return true;
    }


    @Override
    public void onLocalItemClick(Cursor cursor, SimpleCallback callback) {
        // Columns are read by the DAO property ordinals, so the cursor must come from the shelf
        // DAO query, such as getLocalBookByDate.
        bookID = cursor.getString(ZsBookShelfDao.Properties.BookId.ordinal);
        currentTitle = cursor.getString(ZsBookShelfDao.Properties.Title.ordinal);
        long selectedID = cursor.getLong(ZsBookShelfDao.Properties.SourceSelectedId.ordinal);
        Logger.d("mBookID " + bookID);
        Logger.d("mCurrentTitle " + currentTitle);
        Logger.d("selectedID " + selectedID);
        // setBookID recomputes the file paths, which the local readBook depends on; the selected
        // source ID from the shelf row is restored on the downloader before reading.
        setBookID(bookID);
        chapterDownloader.setBookID(bookID);
        chapterDownloader.setCurrentID(selectedID);
        localBookStore.readBook(callback);
    }


    @Override
    public Cursor getLocalBookByDate() {
        return localBookStore.getBookCursorByDate();
    }

    @Override
    public Boolean localHasBook(String bookID) {
        return localBookStore.hasBook(bookID);
    }

    @Override
    public void favorite(String bookID) {
        localBookStore.favorite(bookID);
    }

    @Override
    public void deleteFavorite(String bookID) {
        // Setting the ID first points cleanCacheFiles and chapterIndexClean at the book being
        // removed rather than the one open before.
        setBookID(bookID);
        localBookStore.deleteFavorite(bookID);
    }

    @Override
    public int getCurrentChapterID(String bookID) {
        return localBookStore.getCurrentChapterID(bookID);
    }

    @Override
    public void download(TaskCallback callback) {
        Logger.d("downloadAlbum ");
        localBookStore.download(callback);
    }

    @Override
    public void updateFavorite() {
        localBookStore.updateFavorite();
    }


    /**
     * Operates on shelf books for the outer instance: it reads and writes the shelf database, the
     * per-book files and the outer chapterDownloader. trackSource carries out downloads, and
     * newSource and oldSource are scratch parsers for comparing chapter counts in updateFavorite.
     */
    private class LocalBookStore {


        private ChapterDownloader trackSource;
        private ChapterDownloader newSource;
        private ChapterDownloader oldSource;


        public LocalBookStore() {

            trackSource = new ChapterDownloader(context, TrackBook.instance);
            newSource = new ChapterDownloader(context, TrackBook.instance);
            oldSource = new ChapterDownloader(context, TrackBook.instance);
        }


        public int getCurrentChapterID(String bookID) {
            int chapterID;
            BookInfo bookInfo = bookShelfManager.queryByBookID(bookID);
            if (bookInfo != null) {
                Logger.d("zsBookShelf.getCurrentChapter() " + bookInfo.getCurrentChapter());
                chapterID = bookInfo.getCurrentChapter();
            } else {
                // -1 means the book is not on the shelf; 0 is a valid first chapter.
                chapterID = -1;
            }
            return chapterID;
        }


        public Cursor getBookCursorByDate() {
            String orderBy = ZsBookShelfDao.Properties.UpdateTime.columnName + " DESC";
            // Newest update time first.
            return bookShelfManager.queryByOrder(orderBy);
        }


        private boolean hasBook(String bookID) {
            Logger.d("bookID " + bookID);
            Logger.d("has book  " + bookShelfManager.hasBook(bookID));
            return bookShelfManager.hasBook(bookID);

        }

        public void readBook(final SimpleCallback callback) {


            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Stays true unless both the source file and the chapter index file were found
                    // (or the source file failed to parse), in which case the network reload below
                    // is skipped.
                    boolean updateSource = true;

                    if (hasSourceFile()) {
                        Logger.d("has source file: " + sourceFile);
                        try {
                            chapterDownloader.sourceParserV2(FileUtil.readFile(sourceFile));
                            chapterDownloader.setmSourceID(bookID);
                            chapterDownloader.setBookID(bookID);
                            if (hasChapterIndexFile()) {
                                Logger.d("isChapterIndexExist");
                                updateSource = false;
                                jsonText = readChapterIndexFile();
                                // With both files on disk the book opens offline: the stored index
                                // is reparsed and no request is made.
                                if (parseChapterIndex())
                                    callback.onSucceed();
                                else
                                    callback.onFailed();
                            }

                        } catch (JSONException je) {
                            Logger.e(je.getMessage());
                            // A corrupt source file ends with onFailed and no reload attempt.
                            updateSource = false;
                            callback.onFailed();
                        }
                    } else {
                        Logger.d("has no source file: " + sourceFile);
                    }

                    if (updateSource) {
                        Logger.d("need to update source file!");
                        loadSource(bookID, new EmptyCallback() {
                            @Override
                            public void onSucceed() {
                                Logger.d("getSource onSucceed");
                                // After a fresh source download, message 0 runs the loader that
                                // replaces the old index rows.
                                handler.obtainMessage(0, callback).sendToTarget();
                            }

                            @Override
                            public void onFailed() {
                                Logger.d("getSource onFailed");
                                callback.onFailed();
                            }

                            @Override
                            public void onEmpty() {
                                Logger.d("onEmpty");
                            }
                        });
                    }
                }

            }).start();

        }


        public void favorite(String bookID) {
            Logger.d("favorite bookName: " + bookID);
            // Adds only books not already on the shelf, built from the detail row that
            // parseBookDetail stored under this ID in the cache table.
            if (!hasBook(bookID)) {
                Cursor cursor = cacheAdapter.getCursor(cacheTable, "params", bookID);
                Logger.d("favorite count: " + cursor.getCount());
                if (cursor.getCount() > 0) {

                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String id = cursor.getString(cursor.getColumnIndex("params"));
                    String more = cursor.getString(cursor.getColumnIndex("moretext"));
                    String summary = cursor.getString(cursor.getColumnIndex("summary"));
                    String updated = cursor.getString(cursor.getColumnIndex("content"));
                    int type = cursor.getInt(cursor.getColumnIndex("hashcode"));
                    Long time = System.currentTimeMillis();
                    Logger.d("title " + title);
                    Logger.d("id " + id);
                    Logger.d("moreText " + more);
                    Logger.d("longIntro " + summary);
                    Logger.d("content " + updated);
                    Logger.d("type " + type);
                    Logger.d("time " + time);
                    BookInfo bookInfo = new BookInfo();
                    bookInfo.setTitle(title);
                    bookInfo.setBookID(id);

                    bookInfo.setChapterCount(0);
                    bookInfo.setCurrentChapter(0);
                    bookInfo.setMore(more);
                    // The stored summary is cut to its first 50 characters: an 80-character intro
                    // keeps characters 0 to 49.
                    summary = summary != null && summary.length() > 50 ? summary.substring(0, 50) : summary;
                    bookInfo.setSummary(summary);
                    bookInfo.setUpdateTime(time);

                    // A hashcode of 1 sets the shelf serial flag to true; any other value sets it
                    // false.
                    if (type == 1) {
                        bookInfo.setIsSerial(true);
                    } else {
                        bookInfo.setIsSerial(false);
                    }
                    bookInfo.setLastUpdateTime(updated);
                    // The source currently selected in the outer downloader is saved so that
                    // onLocalItemClick can restore it.
                    bookInfo.setSourceSelectedID(chapterDownloader.getCurrentID());
                    bookShelfManager.insert(bookInfo);

                } else {
                    Logger.e("cursor.getCount() is 0");
                }
                cursor.close();
            }
        }

        private void updateReadIndex(String bookID, int chapter) {
            Logger.d("updateReadIndex: " + bookID);
            Logger.d("updateReadIndex: " + chapter);
            // Assumes a shelf row exists; loadChapter calls this only after localHasBook confirms
            // it.
            BookInfo bookInfo = bookShelfManager.queryByBookID(bookID);
            bookInfo.setCurrentChapter(chapter);
            bookShelfManager.updateObject(bookInfo);
        }


        public void deleteFavorite(String bookID) {
            Logger.d("deleteFavorite book: " + bookID);
            // Any running download is stopped before its book's row and files are removed, so it
            // does not keep writing into deleted paths.
            downloadStop();
            bookShelfManager.deleteByBookID(bookID);
            cleanCacheFiles();
            chapterDownloader.close();
            chapterIndexClean();

        }

        public void downloadStop() {
            trackSource.downloadStop();
        }


        public void download(final TaskCallback callback) {
            Logger.d("downloadAlbum in");

            new Thread(new Runnable() {
                @Override
                public void run() {

                    callback.OnStart();
                    // Downloading a book not yet on the shelf adds it first, which needs its
                    // detail row in the cache table.
                    if (!hasBook(bookID)) {
                        Logger.d("no chapter index!");
                        String msg = context.getString(R.string.content_cache_chapter_index);
                        callback.onProgress(msg);
                        favorite(bookID);
                    }
                    if (hasSourceFile()) {
                        Logger.d("has source file");
                        try {
                            Logger.d("mSourceFile: " + sourceFile);
                            // Downloads use the separate trackSource, built from the saved source
                            // file and the outer downloader's selected ID, so the reader's
                            // downloader state stays untouched.
                            trackSource.sourceParserV2(FileUtil.readFile(sourceFile));
                            trackSource.setmSourceID(bookID);
                            trackSource.setBookID(bookID);
                            trackSource.setCurrentID(chapterDownloader.getCurrentID());
                            trackSource.download(readChapterIndexFile(), callback);
                        } catch (JSONException je) {
                            Logger.e(je.getMessage());
                            // A corrupt source file ends the task with onFinish; when no source
                            // file exists, the callback gets nothing after OnStart.
                            callback.onFinish();
                        }
                    } else {
                        Logger.e("has no source file");
                    }
                }
            }).start();

        }


        public void updateFavorite() {
            Logger.d("updateFavorite in");

            new Thread(new Runnable() {
                @Override
                public void run() {

                    boolean updateSource;
                    String id;
                    // Goes through every local-table row tagged with the table's own name, newest
                    // first by the "upadtetime" column; all network calls in this loop are
                    // blocking HttpUtil loads on this thread.
                    Cursor cursor = cacheAdapter.getCursor(localTable, "menu_tag", localTable, "upadtetime DESC");
                    Logger.d("total count: " + cursor.getCount());
                    String body = null;
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        id = cursor.getString(cursor.getColumnIndex("params"));
                        Logger.d("bookID " + id);
                        // Makes sure the source, token and index files exist before the
                        // comparison, so books with missing files get them fetched here.
                        cacheFileCheck(id);
                        String url = String.format(context.getString(R.string.tracker_aggregation_source), id);
                        Logger.d("url: " + url);
                        boolean parsed = false;
                        try {
                            body = HttpUtil.load(url, "UTF8");
                            if (body != null && body.length() > 0) {
                                newSource.sourceParser(body);
                                parsed = true;
                            }

                        } catch (JSONException je) {
                            Logger.e(je.getMessage());
                        }
                        // Books whose fresh source list is empty or does not parse are skipped
                        // without changes.
                        if (!parsed) continue;
                        updateSource = true;

                        String mSource = getSourceFilePath(id);
                        Logger.d(mSource);
                        Logger.d("new source has flag: " + newSource.getHasDataFlag());
                        Logger.d("old source file is exist: " + FileUtil.isFileExist(mSource));
                        if (FileUtil.isFileExist(mSource) && newSource.getHasDataFlag()) {
                            try {
                                oldSource.sourceParserV2(FileUtil.readFile(mSource));
                                Logger.d("old count: " + oldSource.getChapterCount());
                                Logger.d("new count: " + newSource.getChapterCount());
                                // Refreshes only when the new source has more chapters. With 100
                                // old and 112 new, the source file is overwritten and 12 is passed
                                // through R.string.update_more to the book's row; 112 old against
                                // 100 new leaves everything as is.
                                if (oldSource.getChapterCount() >= newSource.getChapterCount()) {
                                    updateSource = false;
                                } else {
                                    writeTextFile(mSource, body);
                                    int count = newSource.getChapterCount() - oldSource.getChapterCount();
                                    String more = String.format(context.getString(R.string.update_more), count);
                                    chapterMoreTextUpdate(id, more);
                                }
                            } catch (JSONException je) {
                                Logger.e(je.getMessage());
                            }
                        } else {
                            // Without an old source file, or with no data flag on the new source,
                            // updateSource stays true and the token and index are fetched again.
                            Logger.e(mSource + " not exist!");
                        }


                        if (updateSource) {
                            Logger.d(id + "  need to update.");


                            // The token is fetched only for sources that need extra parameters,
                            // and it goes to the token file before the index request is made.
                            if (newSource.isNeedMoreParams()) {
                                url = String.format(context.getString(R.string.tracker_leidian_tk_url), newSource.getmSourceID());
                                body = HttpUtil.load(url, "UTF8");
                                Logger.d(body);
                                writeFileAt(getTokenFilePath(id), body);
                            }

                            url = newSource.getURL();
                            Logger.d("chapterIndexURL " + url);
                            if (url != null) {
                                body = HttpUtil.load(url, "UTF8");
                                Logger.d(body);
                                // The new index body goes to the book's index file, where readBook
                                // or download will parse it next.
                                writeFile(getChapterCachePath(id), body);
                            }
                        } else {
                            Logger.d(id + " do not need to update.");
                        }

                    }
                }
            }).start();
        }


        public void chapterMoreTextUpdate(String bookID, String more) {
            Logger.d("chapter tips: " + more);
            ContentValues contentValues = new ContentValues();
            // A non-null text sets absurl to that text and parent_index to 1; null clears absurl
            // and sets parent_index to 0 on the local-table rows for that book.
            if (more != null) {
                contentValues.put("absurl", more);
                contentValues.put("parent_index", 1);
            } else {
                contentValues.put("absurl", "");
                contentValues.put("parent_index", 0);
            }
            cacheAdapter.update(localTable, "params", bookID, contentValues);
        }


        public void cacheFileCheck(String bookID) {
            Logger.d("cacheFileCheck in");
            Logger.d("bookID " + bookID);
            String sourceFile = getSourceFilePath(bookID);

            Logger.d("sourceFile " + sourceFile);
            // A missing source file is downloaded once from the aggregation-source URL and written
            // only when the body is non-empty.
            if (!FileUtil.isFileExist(sourceFile)) {
                String url = String.format(context.getString(R.string.tracker_aggregation_source), bookID);
                String body = HttpUtil.load(url, "UTF8");
                Logger.d(body);
                if (body != null && body.length() > 0)
                    writeTextFile(sourceFile, body);
            }

            if (FileUtil.isFileExist(sourceFile)) {
                try {
                    oldSource.sourceParserV2(FileUtil.readFile(sourceFile));
                    oldSource.setmSourceID(bookID);
                    String tkFile = getTokenFilePath(bookID);
                    // The token file is refreshed only if it already exists and the source needs
                    // extra parameters; a missing token file is not created here.
                    if (FileUtil.isFileExist(tkFile) && oldSource.isNeedMoreParams()) {
                        String url = String.format(context.getString(R.string.tracker_leidian_tk_url), oldSource.getmSourceID());
                        String body = HttpUtil.load(url, "UTF8");
                        Logger.d(body);
                        if (body != null && body.length() > 0)
                            writeFileAt(tkFile, body);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                String cacheFile = getChapterCachePath(bookID);
                // The index is fetched from oldSource's URL, so it reflects the source file just
                // parsed, and it is written only when the body is non-empty.
                if (!FileUtil.isFileExist(cacheFile)) {
                    String url = oldSource.getURL();
                    Logger.d("chapterIndexURL " + url);
                    String body = HttpUtil.load(url, "UTF8");
                    Logger.d(body);
                    if (body != null && body.length() > 0)
                        writeFile(cacheFile, body);
                }
            }
        }


    }

}
