/*
 * Reads news lists, article bodies and comments from the JSON interfaces of a mobile news service.
 * The menu index from the first parameter picks the list endpoint and, through the index table,
 * the channel id that is also the JSON key of the returned array. Index 4 is a "duanzi" channel
 * with its own endpoint and parser. getFirstListURL must run before firstListParser because it
 * sets menuIndex and channelId, which the parsers read. listPage advances after each parse, so the
 * next "more" request fetches the following 20 items. Article parsing finds its JSON by the docid
 * kept in each record's params. Comments are fetched on background threads: first the hot posts,
 * then pages of new posts counted by commentPage.
 */
package com.xm.gorilla.site;

import android.database.Cursor;

import com.umeng.analytics.MobclickAgent;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.base.ListController;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.callback.LoaderListener;
import com.xm.gorilla.util.DeviceUtil;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.TimeUtil;
import me.gorilla.model.BookRecord;
import me.gorilla.model.ResultItem;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single lazily created instance; list paging, comment paging and the current menu index live in
 * its fields and are shared by all callers.
 */
public class Mob163Site extends ListController {

    private static Mob163Site instance;
    /**
     * Zero-based list page; multiplied by 20 to give the item offset in list URLs.
     */
    private int listPage;
    /**
     * Number of non-empty pages of new comments read so far; times 20 gives the offset of the next
     * page.
     */
    private int commentPage;
    private int menuIndex;
    /**
     * Channel id read from the index table; used in the list URL and as the key of the news array
     * in the list response.
     */
    private String channelId;
    /**
     * Read once in the constructor and sent only in the duanzi list request.
     */
    private String deviceId;

    public static Mob163Site getInstance() {
        if (instance == null) {
            instance = new Mob163Site();
        }
        return instance;
    }

    private Mob163Site(){
        Logger.debug("Mob163 in");
        deviceId = new DeviceUtil(Gorilla.getInstance()).getDeviceID16();
        Logger.debug("mDeviceID " + deviceId);
    }

    /**
     * Reads the "params" column from the cursor that getCursor returns for type 100 and the
     * current menu index, then closes the cursor; the value is the channel id.
     */
    private String initHandlers(){
        Cursor cursor = Gorilla.getInstance().getIndexAdapter().getCursor(
                "type", String.valueOf(100), "menu_index", String.valueOf(menuIndex));
        String param = cursor.getString(cursor.getColumnIndex("params"));
        cursor.close();
        Logger.debug("getParam: " + param);
        return param;
    }

    @Override
    public void firstListInit() {
        super.firstListInit();
        listPage = 0;
    }

    @Override
    public String getFirstListURL() {
        Logger.debug("getFirstListURL in");
        // Each call also reports an analytics event through MobclickAgent for the known menu
        // indexes; other indexes report nothing.
        menuIndex = (Integer) getFirstParam();
        String url;
        Logger.debug("mMenuIndex " + menuIndex);
        switch (menuIndex) {
            case 0:
                MobclickAgent.onEvent(Gorilla.getInstance(), "netease_header");
                break;
            case 1:
                MobclickAgent.onEvent(Gorilla.getInstance(), "netease_yule");
                break;
            case 2:
                MobclickAgent.onEvent(Gorilla.getInstance(), "netease_tiyu");
                break;
            case 3:
                MobclickAgent.onEvent(Gorilla.getInstance(), "netease_caijing");
                break;
            case 4:
                MobclickAgent.onEvent(Gorilla.getInstance(), "netease_duanzi");
                break;
            case 5:
                MobclickAgent.onEvent(Gorilla.getInstance(), "netease_keji");
                break;
            case 16:
                MobclickAgent.onEvent(Gorilla.getInstance(), "netease_qinggan");
                break;
            case 17:
                MobclickAgent.onEvent(Gorilla.getInstance(), "netease_bbs");
                break;
            case 13:
                MobclickAgent.onEvent(Gorilla.getInstance(), "netease_phone");
                break;
        }
        if (menuIndex == 4) {
            // The duanzi request carries no page number and always asks for 20 items, so loading
            // more calls the same endpoint again.
            url = "http://c.m.163.com/recommend/" +
                    "getChanRecomNews?" +
                    "passport=&" +
                    "devId=" + deviceId + "&" +
                    "size=20&" +
                    "channel=duanzi";
        } else {
            if (menuIndex != 0) {
                /* 新闻列表URL */
                channelId = initHandlers();
                // For example, listPage 2 gives ".../<channelId>/40-20.html", meaning 20 items
                // starting at offset 40.
                url = "http://c.3g.163.com/nc/article/list/"+ channelId +"/"+ listPage *20 +"-20.html";
            } else {
                /* 头条 */
                channelId = initHandlers();
                // Headlines use a different path but the same offset and size scheme.
                url = "http://c.m.163.com/nc/article/headline/" + channelId + "/" + listPage * 20 + "-20.html";
            }
        }
        return url;
    }
    @Override
    public void firstListParser(Callbacks.SimpleCallback callback) {
        Logger.debug("firstListParser in");
        // The parser is chosen by the menuIndex that getFirstListURL stored, so the two must be
        // called in that order.
        if (menuIndex == 4) {
            /*段子列表*/
            parseDuanziList();
        } else {
            parseMainList();
        }
        // The page advances whether or not parsing succeeded, since the parsers' return values are
        // ignored.
        listPage++;
    }

    @Override
    public Boolean hasMoreFirstList() { return true; }

    @Override
    public String getFirstListMoreURL() {
        // Reuses the first-list URL, which now carries the advanced listPage.
        return getFirstListURL();
    }

    @Override
    public void firstListMoreParser(Callbacks.SimpleCallback callback) { firstListParser(callback); }

    @Override
    public String getRootListURL() { return null; }

    @Override
    public void rootListParser(Callbacks.SimpleCallback callback) { }

    /**
     * Reads the array under the key held in the mob163_duanzi string resource. The loop starts at
     * index 1, so the first element is always skipped. The digest becomes the title, the source is
     * shown with a localized prefix, and the docid goes into params for the later body lookup. A
     * JSONException ends the loop but keeps records already inserted, and the method still returns
     * true.
     */
    private boolean parseDuanziList() {
        Logger.debug("duanZiParser ...");
        String pageSource = getFirstListSource();
        if(pageSource == null || pageSource.length() == 0) {
            Logger.error("pageSource is null!");
            return false;
        }
        String source, digest, more, url, docId;
        String params =  Gorilla.getInstance().getString(R.string.mob163_duanzi);
        Logger.debug("params: " + params);
        try {
            JSONObject jsonObject = new JSONObject(pageSource);
            JSONArray jsonArray = jsonObject.getJSONArray(params);
            JSONObject news;
            for (int m = 1; m < jsonArray.length(); m++) {
                news = (JSONObject) jsonArray.opt(m);
                source = news.getString("source");
                digest = news.getString("digest");
                docId = news.getString("docid");
                more = Gorilla.getInstance().getString(R.string.source) + source;
                url = "http://c.m.163.com/nc/article/" + docId + "/full.html";
                Logger.debug("digest: " + digest);
                BookRecord mainList = new BookRecord();
                mainList.setSelectID(Gorilla.getInstance().getSelectedSite());
                mainList.setTitle(digest);
                mainList.setUrl(url);
                mainList.setParams(docId);
                mainList.setMore(more);
                firstListManager.insert(mainList);
            }
        } catch (JSONException e) {
            Logger.error("duanZiParser err in--->" + e.getMessage());
        }
        return true;
    }

    private boolean parseMainList(){
        Logger.debug("mainListParser ...");
        String title, url, digest, docId, replyCount, ptime;
        String pageSource = getFirstListSource();
        if(pageSource == null || pageSource.length() == 0) {
            Logger.error("pageSource is null!");
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(pageSource);
            JSONArray jsonArray = jsonObject.getJSONArray(channelId);
            JSONObject news;
            // Index 0 is skipped here as well, and entries without a "url" key are not stored.
            for (int m = 1; m < jsonArray.length(); m++) {
                news = (JSONObject) jsonArray.opt(m);
                if (news.has("url")) {
                    title = news.getString("title");
                    digest = news.getString("digest");
                    docId = news.getString("docid");
                    replyCount = news.getString("replyCount");
                    ptime = news.getString("ptime");
                    // The extra line combines the publish time with the formatted reply count.
                    ptime = ptime + " " + String.format(Gorilla.getInstance().getString(R.string.reply_count), replyCount);
                    url = "http://c.m.163.com/nc/article/" + docId + "/full.html";
                    Logger.debug("title: " + title);
                    Logger.debug("url: " + url);
                    Logger.debug("digest: " + digest);
                    Logger.debug("docid: " + docId);
                    Logger.debug("replyCount: " + replyCount);
                    BookRecord mainList = new BookRecord();
                    mainList.setSelectID(Gorilla.getInstance().getSelectedSite());
                    mainList.setTitle(title);
                    mainList.setUrl(url);
                    mainList.setParams(docId);
                    mainList.setSummary(digest);
                    mainList.setMore(ptime);
                    firstListManager.insert(mainList);
                }
            }
        } catch (JSONException e) {
            Logger.error("mainListParser err" + e.getMessage());
        }
        return true;
    }

    /**
     * Returns the docid saved by the list parsers for the selected record, or an empty string when
     * the record is missing.
     */
    private String getItemParams() {
        String param = "";
        BookRecord register = firstListManager.queryByID(getFirstListSelectID());
        if(register != null){
            param = register.getParams();
        }
        Logger.debug("getItemParam: " + param);
        return param;
    }

    @Override
    protected Boolean needReadContent() {
        Logger.error("mMenuIndex " + menuIndex);
        if(menuIndex == 4) {
            Logger.debug("index_duanzi, do not need to read.");
            return false;
        }else {
            return super.needReadContent();
        }
    }

    @Override
    public void newsContentInit() { Logger.debug("newsContentInit "); }

    @Override
    public void newsContentParser() {
        Logger.debug("parseMob163Content ...");
        String pageSource = getNewsContentSource();
        if(pageSource == null || pageSource.length() == 0) {
            Logger.error("pageSource is null!");
            return;
        }
        String content, title, docId, replyBoard, replyCount, replyUrl;
        String params = getItemParams();
        try {
            JSONObject jsonObject = new JSONObject(pageSource);
            // The body object is keyed by the docid, so it depends on params having been set when
            // the list was parsed.
            JSONObject news = jsonObject.getJSONObject(params);
            replyCount = news.getString("replyCount");
            content = news.getString("body");
            docId = news.getString("docid");
            replyBoard = news.getString("replyBoard");
            // The reply address, replyBoard followed by "/" and the docid, is saved on the record
            // as its reply URL.
            replyUrl = replyBoard + "/" + docId;
            String reply = String.format(Gorilla.getInstance().getString(R.string.reply_count), replyCount);
            /* Update MainList */
            BookRecord mainList = firstListManager.queryByID(getFirstListSelectID());
            if(mainList != null){
                // Reply info is set only when the count string is not "0".
                if(!replyCount.equals("0")) {
                    mainList.setReplyInfo(reply);
                }
                mainList.setContent(content);
                mainList.setReplyURL(replyUrl);
                firstListManager.updateObject(mainList);
                contentInit(content);
            }else {
                Logger.error("error main list not found ");
            }
        } catch (JSONException e) {
            Logger.error("parseMob163Content err in--->" + e.getMessage());
        }
    }

    @Override
    public void commentListParser() { }

    /**
     * Resets comment paging so the first request for new comments uses offset 0.
     */
    @Override
    public void commentInit() { commentPage = 0; }

    /**
     * On a new thread, fills the hot_reply_url format with getReplyListURL(), decodes the reply as
     * UTF-8, stores it as the comment source, parses it and then reports to the callback.
     */
    private void loadHotComments(final Callbacks.SimpleCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                /* get Hot Reply */
                String fmt = Gorilla.getInstance().getString(R.string.hot_reply_url);
                String url = String.format(fmt, getReplyListURL());
                Logger.info("hot replay url: " + url);
                Mob163Site.this.getLoader().get(url, new LoaderListener.HeaderLoaderCallback() {
                    @Override
                    public void onSuccess(Header[] headers, byte[] bytes) {
                        Logger.debug("loadHotComment onSuccess");
                        String pageSource = null;
                        try {
                            pageSource = new String(bytes, "UTF-8");
                            Logger.debug("pageSource: " + pageSource);
                            /* Parser page */
                            Mob163Site.this.setCommentListSource(pageSource);
                            Mob163Site.this.parseHotComments();
                            callback.onSucceed();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void onFailed(Header[] headers, byte[] bytes) {
                        Logger.debug("loadHotComment onFailed");
                        callback.onFailed();
                    }
                });
            }
        }).start();
    }

    /**
     * Inserts a header row with the hot-reply label, one row per hot post, then a header row with
     * the normal-reply label, so that rows for new comments follow below it.
     */
    private void parseHotComments() {
        Logger.debug("hotCommentParser ...");
        String pageSource = getCommentListSource();
        if(pageSource == null || pageSource.length() == 0) {
            Logger.error("pageSource is null!");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(pageSource);
            JSONArray jsonArray = jsonObject.getJSONArray("hotPosts");
            String title = Gorilla.getInstance().getString(R.string.hot_reply);
            ResultItem content = new ResultItem();
            content.setSelectID(getFirstListSelectID());
            content.setSummary(title);
            commentListManager.insert(content);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = (JSONObject) jsonArray.opt(i);
                String from = null, summary = null,
                        time = null, digest = null;
                int m = 1;
                // Each post is an object with keys "1", "2", … forming a quoted reply chain; the
                // loop stops at the first missing number.
                while (jsonObject1.has(String.valueOf(m))) {
                    /* Parser JSONObject */
                    JSONObject jsonObject2 = jsonObject1.getJSONObject(String.valueOf(m));
                    // "n" is the name; when it is absent the mars string resource is shown
                    // instead.
                    String name = jsonObject2.has("n") ? jsonObject2.getString("n") :
                            Gorilla.getInstance().getString(R.string.mars);
                    Logger.debug("name: " + name);

                    if (jsonObject2.has("f")) {
                        from = jsonObject2.getString("f");
                        /* remove longer tail */
                        if (from.contains("&nbsp;")) {
                            // The "f" text is cut at the first "&nbsp;", so "abc&nbsp;xyz" becomes
                            // "abc".
                            from = from.substring(0, from.indexOf("&nbsp;"));
                        }
                        Logger.debug("from: " + from);
                    }

                    if (jsonObject2.has("t")) {
                        String stamp = jsonObject2.getString("t");
                        // The "t" value is turned into a relative time by
                        // TimeUtil.getTimeDifference.
                        time = TimeUtil.getTimeDifference(stamp);
                        Logger.debug("time: " + time);
                    }

                    /* 回复内容 */
                    if (jsonObject2.has("b")) {
                        digest = jsonObject2.getString("b");
                        Logger.debug("title: " + digest);
                    }

                    // Entry 1 starts the summary: name, "from" and body, then the time; for
                    // example name "A", from "B" and body "hi" give "    A    B<br>    hi<br>".
                    // Later entries append an underlined line with name, "from" and their number,
                    // then their body. from, time and digest are kept across entries of one post,
                    // so an entry missing a key repeats the previous value.
                    if (m == 1) {
                        if (from != null) {
                            summary = "    " + name + "    " + from +
                                    "<br>    " + digest + "<br>";
                        }
                        if (time != null) {
                            summary += "    " + time;
                        }
                    } else {
                        summary += "<br>        <u>" + name + "    " + from + "    " + m + "</u>";
                        if (digest != null) {
                            summary += "<br>        " + digest;
                        }
                    }

                    Logger.debug("number: " + m);
                    Logger.debug("summary: " + summary);
                    m++;
                }
                // One row is stored per post, holding the whole chain.
                ResultItem comment = new ResultItem();
                comment.setSelectID(getFirstListSelectID());
                comment.setSummary(summary);
                commentListManager.insert(comment);
            }

            /* title of normal */
            title = Gorilla.getInstance().getString(R.string.normal_reply);
            ResultItem normalTitle = new ResultItem();
            normalTitle.setSelectID(getFirstListSelectID());
            normalTitle.setSummary(title);
            commentListManager.insert(normalTitle);
        }catch (JSONException e) {
            Logger.error("hotCommentParser err in--->" + e.getMessage());
        }
    }

    /**
     * Builds rows from "newPosts" in the same format as the hot posts. A non-empty array marks
     * that more comments may exist and advances commentPage, and an empty one ends comment paging.
     */
    private void parseNormalComments() {
        Logger.debug("normalCommentParser ...");
        String pageSource = getCommentListSource();
        if(pageSource == null || pageSource.length() == 0) {
            Logger.error("error, no page source");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(pageSource);
            JSONArray jsonArray = jsonObject.getJSONArray("newPosts");
            int m;
            Logger.debug("newPosts length" + jsonArray.length());
            /* 增加评论页 */
            if(jsonArray.length() > 0){
                setHasMoreComment(true);
                commentPage++;
            }else {
                setHasMoreComment(false);
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = (JSONObject)jsonArray.opt(i);
                String summary = null, from = null,
                        time = null, digest = null;
                m = 1;
                while (jsonObject1.has(String.valueOf(m))) {
                    JSONObject jsonObject2 = jsonObject1.getJSONObject(String.valueOf(m));
                    String name = jsonObject2.has("n") ? jsonObject2.getString("n") :
                            Gorilla.getInstance().getString(R.string.mars);
                    Logger.debug("name: " + name);
                    if (jsonObject2.has("f")) {
                        from = jsonObject2.getString("f");
                        /* remove longer tail */
                        if (from.contains("&nbsp;")) {
                            from = from.substring(0, from.indexOf("&nbsp;"));
                        }
                        Logger.debug("from: " + from);
                    }

                    if (jsonObject2.has("t")) {
                        String stamp = jsonObject2.getString("t");
                        time = TimeUtil.getTimeDifference(stamp);
                        Logger.debug("time: " + time);
                    }

                    /* 回复内容 */
                    if (jsonObject2.has("b")) {
                        digest = jsonObject2.getString("b");
                        Logger.debug("title: " + digest);
                    }

                    if (m == 1) {
                        if (from != null) {
                            summary = "    " + name + "    " + from +
                                    "<br>    " + digest + "<br>";
                        }
                        if (time != null) {
                            summary += "    " + time;
                        }
                    } else {
                        summary += "<br>        <u>" + name + "    " + from + "    " + m + "</u>";
                        if (digest != null) {
                            summary += "<br>        " + digest;
                        }
                    }

                    Logger.debug("summary: " + summary);
                    m++;
                }
                ResultItem comment = new ResultItem();
                comment.setSelectID(getFirstListSelectID());
                comment.setSummary(summary);
                commentListManager.insert(comment);
                m++;
                Logger.debug("number: " + m);
            }
        }catch (JSONException e) {
            Logger.error("parseNormalComment err in--->" + e.getMessage());
        }
    }

    @Override
    public String getCommentListMoreURL() {
        // For example, commentPage 2 gives offset 40, which is filled into the normal_reply_url
        // format together with the reply list URL.
        int num = commentPage * 20;
        String fmt = Gorilla.getInstance().getString(R.string.normal_reply_url);
        String url = String.format(fmt, getReplyListURL(), num);
        Logger.debug("getCommentListMoreURL " + url);
        return url;
    }

    /**
     * Same flow as loadHotComments, but the address comes from getCommentListMoreURL and
     * parseNormalComments reads the reply.
     */
    private void loadNormalComments(final Callbacks.SimpleCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = getCommentListMoreURL();
                Mob163Site.this.getLoader().get(url, new LoaderListener.HeaderLoaderCallback() {
                    @Override
                    public void onSuccess(Header[] headers, byte[] bytes) {
                        Logger.debug("loadHotComment onSuccess");
                        String pageSource = null;
                        try {
                            pageSource = new String(bytes, "UTF-8");
                            Logger.debug("pageSource: " + pageSource);
                            /* Parser page */
                            Mob163Site.this.setCommentListSource(pageSource);
                            Mob163Site.this.parseNormalComments();
                            callback.onSucceed();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void onFailed(Header[] headers, byte[] bytes) {
                        Logger.debug("loadHotComment onFailed");
                        callback.onFailed();
                    }
                });
            }
        }).start();
    }

    @Override
    public void loadComment(final Callbacks.SimpleCallback callback) {
        Logger.info("loadComment");
        loadHotComments(new Callbacks.SimpleCallback() {
            @Override
            public void onSucceed() {
                Logger.info("loadComment onSucceed");
                loadNormalComments(new Callbacks.SimpleCallback() {
                    @Override
                    public void onSucceed() { callback.onSucceed(); }
                    @Override
                    public void onFailed() { callback.onFailed(); }
                });
            }
            @Override
            public void onFailed() {
                Logger.info("loadComment onFailed");
                callback.onFailed();
            }
        });
    }

    @Override
    public void loadCommentMore(final Callbacks.SimpleCallback callback) {
        loadNormalComments(new Callbacks.SimpleCallback() {
            @Override
            public void onSucceed() { callback.onSucceed(); }
            @Override
            public void onFailed() { callback.onFailed(); }
        });
    }

}
