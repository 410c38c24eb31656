/*
 * Adapts a remote JSON news API to the app's ListController flow through one shared instance.
 * getFirstListURL and getFirstListMoreURL build paged channel requests, and the parsers store each
 * entry as a BookRecord in firstListManager. Clicks open either the article screen or an album
 * list, whose entries go into albumListManager as ContentItem rows. Article text is unwrapped and
 * saved, and comments come from a JSONP endpoint that is parsed with fastjson into
 * commentListManager. channelId is set only by getFirstListURL and is read by every later URL
 * builder, so that call must come first; cursorId carries comment paging between calls.
 */
package com.xm.gorilla.site;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.base.ListController;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.ui.AlbumListActivity;
import com.xm.gorilla.ui.NewsContentActivity;
import com.xm.gorilla.util.DeviceUtil;
import com.xm.gorilla.util.HttpUtil;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.RegexUtil;
import com.xm.gorilla.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.gorilla.dao.FirstListDao;
import me.gorilla.model.BookRecord;
import me.gorilla.model.ContentItem;
import me.gorilla.model.ResultItem;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentNews extends ListController {
    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static TencentNews instance;
    /**
     * lastId and lastTime form the paging cursor: each successful first-list parse replaces them
     * with the last "ids" entry and the response "timestamp".
     */
    private String lastId;
    private String lastTime;
    /**
     * Page counter sent as both "page" and "newsTopPage"; getFirstListURL resets it to 1 and each
     * more-URL build sends the current value and then increments it.
     */
    private int firstListPage;
    /**
     * Type of the last clicked first-list item, used to choose which screen to open.
     */
    private int articleType;
    /**
     * Maps the article types 0 and 100 to localized labels; lookups use autoboxed Integer keys, so
     * any other type gives null.
     */
    private HashMap categories;
    /**
     * Number of top-level entries in the last first-page "newslist"; firstListInit resets it to 0.
     */
    private int idsCount;
    /**
     * Both device ids are read once in the constructor and sent on every list request as "uid" and
     * "devid".
     */
    private String deviceId;
    private String phoneDeviceId;
    String channelId;
    private int newsPage;
    /**
     * Comment paging cursor: "0" marks the first page, and parseComments replaces it with the
     * server's "last" value.
     */
    private String cursorId;
    /**
     * Page number for the album comment URL; commentInit sets it to 1.
     */
    int replyPage;
    /**
     * Mirrors the "hasnext" flag of the last newest-comments response.
     */
    private boolean moreComments;
    private int albumListType2;


    public static TencentNews getInstance(){
        if(instance == null){
            instance = new TencentNews();
        }
        return instance;
    }

    /**
     * Reads string resources and device ids from the Gorilla application, so that application must
     * already exist when getInstance is first called.
     */
    private TencentNews(){
        Logger.debug("TencentMobile in");
        categories = new HashMap();
        categories.put(0, Gorilla.getInstance().getString(R.string.tencent_comment_common));
        categories.put(100, Gorilla.getInstance().getString(R.string.tencent_comment_album));
        idsCount = 0;
        deviceId = DeviceUtil.get16DeviceID(Gorilla.getInstance().getApplicationContext());
        phoneDeviceId = DeviceUtil.getDeviceIDbyPhone(Gorilla.getInstance().getApplicationContext());
    }

    /**
     * Clears idsCount along with the base-class list state whenever the first list starts over.
     */
    @Override
    public void firstListInit() {
        super.firstListInit();
        idsCount = 0;
    }

    /**
     * This source has no root list: the URL is null and rootListParser does nothing.
     */
    @Override
    public String getRootListURL() {
        return null;
    }

    @Override
    public void rootListParser(Callbacks.SimpleCallback cb) {

    }


    /**
     * Starts a fresh channel listing: it reads the channel, records an analytics event, resets the
     * time cursor and page counter, and builds the first unread-list URL.
     */
    @Override
    public String getFirstListURL() {
        // The first parameter must be a non-null String; a null here throws at the equals call
        // below.
        channelId = (String)getFirstParam();
        Logger.debug("params " + channelId);

        // Only these five channel ids record an analytics event; any other channel is fetched
        // without one.
        if(channelId.equals("news_news_top")){
            MobclickAgent.onEvent(Gorilla.getInstance(),"qq_top");
        }else if(channelId.equals("news_news_ent")){
            MobclickAgent.onEvent(Gorilla.getInstance(), "qq_ent");
        }else if(channelId.equals("news_news_sports")){
            MobclickAgent.onEvent(Gorilla.getInstance(), "qq_sport");
        }else if(channelId.equals("news_news_finance")){
            MobclickAgent.onEvent(Gorilla.getInstance(),"qq_finance");
        }else if(channelId.equals("news_news_tech")){
            MobclickAgent.onEvent(Gorilla.getInstance(), "qq_tech");
        }

        // Seconds since the epoch, taken by integer division; for example 5,000,500 ms becomes
        // "5000".
        lastTime = String.valueOf(TimeUtil.getCurrentlyDate().getTime() / 1000);
        firstListPage = 1;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The opening request has no last item yet, so last_id is sent empty.
        params.add(new BasicNameValuePair("last_id", ""));
        params.add(new BasicNameValuePair("last_time", lastTime));
        params.add(new BasicNameValuePair("qqnetwork", "wifi"));
        params.add(new BasicNameValuePair("store", "1914"));
        params.add(new BasicNameValuePair("apptype", "android"));
        params.add(new BasicNameValuePair("hw", "unknown_sdk"));
        params.add(new BasicNameValuePair("appver", "24_android_5.5.5"));
        params.add(new BasicNameValuePair("chlid", channelId));
        params.add(new BasicNameValuePair("uid", deviceId));
        params.add(new BasicNameValuePair("devid", phoneDeviceId));
        // Joins the pairs with "&" and percent-encodes names and values as UTF-8, keeping the list
        // order.
        String paramString = URLEncodedUtils.format(params, "UTF-8");
       String url = "http://r.inews.qq.com/getQQNewsUnreadList?" +  paramString;

        Logger.debug("url: " + url);

        return url;
    }

    /**
     * Parses the opening page and advances the paging cursor; the callback is not invoked on any
     * path.
     */
    @Override
    public void firstListParser(Callbacks.SimpleCallback cb) {

        String pageSource = getFirstListSource();
        if (pageSource == null || pageSource.length() == 0) {
            Logger.error("pageSource is null!");
            return;
        }

        try {
            JSONObject jObj = new JSONObject(pageSource);

            // getInt throws when "ret" is absent; a non-zero ret leaves the cursor and list
            // untouched.
            int ret = jObj.getInt("ret");
            if (ret == 0) {
                JSONArray idArr = jObj.getJSONArray("ids");
                // An empty ids array makes length - 1 equal -1, and getJSONObject throws a
                // JSONException, which the catch below handles.
                JSONObject lastObj = idArr.getJSONObject(idArr.length() - 1);
                lastId = lastObj.optString("id");

                // optString yields "" when "timestamp" is missing, and that empty value would be
                // sent as last_time on the next page.
                lastTime = jObj.optString("timestamp");

                JSONArray newsList = jObj.getJSONArray("newslist");
                Logger.debug("newsList length: " + newsList.length());
                parseNewsList(newsList);
                // Counts only top-level entries, including unsupported types and module
                // containers; entries nested inside modules are not counted.
                idsCount = newsList.length();
                Logger.debug("mIdsCount: " + idsCount);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports more pages unconditionally; this class never signals the end of the channel list.
     */
    @Override
    public Boolean hasMoreFirstList() {
        return true;
    }

    /**
     * Builds the next-page URL from the cursor left by the last parse. The page counter is
     * incremented after use, so right after getFirstListURL the first call sends page=1 and leaves
     * 2 for the next call.
     */
    @Override
    public String getFirstListMoreURL() {
        Logger.error("_______lastID_____ " + lastId);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("last_id", lastId));
        params.add(new BasicNameValuePair("forward", "1"));
        params.add(new BasicNameValuePair("last_time", lastTime));
        params.add(new BasicNameValuePair("qqnetwork", "wifi"));
        params.add(new BasicNameValuePair("store", "1914"));
        params.add(new BasicNameValuePair("apptype", "android"));
        params.add(new BasicNameValuePair("hw", "unknown_sdk"));
        params.add(new BasicNameValuePair("appver", "24_android_5.5.5"));
        params.add(new BasicNameValuePair("chlid", channelId));
        params.add(new BasicNameValuePair("page", String.valueOf(firstListPage)));
        params.add(new BasicNameValuePair("newsTopPage", String.valueOf(firstListPage)));
        params.add(new BasicNameValuePair("uid", deviceId));
        params.add(new BasicNameValuePair("devid", phoneDeviceId));
        String paramString = URLEncodedUtils.format(params, "UTF-8");
        String url = "http://r.inews.qq.com/getQQNewsUnreadList?"  +  paramString;
        Logger.debug("url: " + url);

        firstListPage++;

        return url;
    }

    // 解析评论数，无法解析时返回 null
    private static Integer parseCount(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Walks one "newslist" array and inserts types 0 and 100 as rows. It recurses into the inner
     * list of type 528 modules and only logs other types. A missing id, title, commentid or
     * articletype throws out of the whole walk; rows inserted before that point stay in the
     * manager.
     */
    private void parseNewsList(JSONArray newsList) throws JSONException {
        for (int i = 0; i < newsList.length(); i++) {
            JSONObject jObj = newsList.getJSONObject(i);
            // This local variable shadows the articleType field, so parsing never changes the
            // click-routing state.
            int articleType = jObj.getInt("articletype");
            if (articleType == 0 || articleType == 100) {
                String id = jObj.getString("id");
                String title = jObj.getString("title");

                Logger.debug("id " + id);
                Logger.debug("title " + title);

                String summary = jObj.optString("abstract");
                String commentid = jObj.getString("commentid");
                String comments =  jObj.optString("comments"); // 评论数
                String category = (String)categories.get(articleType); //类型

                String time = jObj.optString("time"); // 时间

                // The time comes first, then the format resource filled with the comment text and
                // the category label, in that order.
                String moreText = time + " " + String.format( Gorilla.getInstance().getString(R.string.tencent_comment), comments, category);
                BookRecord book = new BookRecord();
                book.setSelectID(Gorilla.getInstance().getSelectedSite());
                book.setTitle(title);
                book.setSummary(summary);
                book.setMore(moreText);
                // The row stores the article id in url, the comment id in params and the type in
                // paramInt1. The news URL, comment URL, click routing and album URL builders read
                // them back from there.
                book.setUrl(id);
                book.setParams(commentid);
                book.setParamInt1(articleType);
                // The numeric count is null when the text is not a plain integer, while the reply
                // label still shows the raw text.
                book.setReply(parseCount(comments));
                book.setReplyInfo(String.format(Gorilla.getInstance().getString(R.string.reply_count), comments));

                firstListManager.insert(book);
            } else if (articleType == 528) {
                JSONObject newsModule = jObj.getJSONObject("newsModule");
                JSONArray newslist2 = newsModule.getJSONArray("newslist");
                parseNewsList(newslist2);
            } else {
                Logger.error("not support type: " + articleType);
            }
        }
    }

    /**
     * Same parse as firstListParser for later pages, except idsCount keeps the opening page's
     * value; an empty "ids" array throws at index -1 and is caught below.
     */
    @Override
    public void firstListMoreParser(Callbacks.SimpleCallback cb) {

        String pageSource = getFirstListSource();
        if (pageSource == null || pageSource.length() == 0) {
            Logger.error("no page source.");
            return;
        }

        try {
            JSONObject jObj = new JSONObject(pageSource);
            int ret = jObj.getInt("ret");
            if (ret == 0) {
                JSONArray idArr = jObj.getJSONArray("ids");
                JSONObject lastObj = idArr.getJSONObject(idArr.length() - 1);
                lastId = lastObj.optString("id");
                lastTime = jObj.optString("timestamp");

                JSONArray newslist = jObj.getJSONArray("newslist");
                parseNewsList(newslist);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }





    /*
     * 列表中的条目被点击
     */
    @Override
    public void onFirstListItemClick(Long position, Context context) {
        Logger.debug("onFirstListItemClick ");

        // The selection is stored before the lookup so that getFirstListNewsURL, initHandlers and
        // getAlbumListURL later resolve this same row.
        setFirstListSelectID(position);

        BookRecord book = firstListManager.queryByID(position);

        if (book != null) {
            // Type 0 opens the article screen and type 100 opens the album list; rows of any other
            // type only log an error.
            articleType  = book.getParamInt1();

            Intent it = new Intent();
            switch (articleType) {
                case 0:
                    it.setClass(context, NewsContentActivity.class);
                    context.startActivity(it);
                    break;
                case 100:
                    it.setClass(context, AlbumListActivity.class);
                    it.putExtra("title", book.getTitle());
                    // The album screen receives the first-list row id, not the article id.
                    it.putExtra("params", position);

                    context.startActivity(it);
                    break;
                default:
                    Logger.error("wrong article type.");
            }
        } else {
            Logger.error("error, no item found.");
        }

    }


    /**
     * The URL is resolved when getNewsURL runs, not when the provider is created, so it follows
     * the selection at that moment.
     */
    @Override
    public NewsUrlProvider getFirstListNewsURL() {
        return new NewsUrlProvider() {
            @Override
            public String getNewsURL() {
                BookRecord book = firstListManager.queryByID(getFirstListSelectID());
                if(book != null){
                    String url = "http://r.inews.qq.com/getSimpleNews/24_android_5.5.5" + "/" + channelId + "/" + book.getUrl();
                    return url;
                }else
                    Logger.error("no url found.");
                    // Although indented as if always reached, this return runs only when no row
                    // was found, because the if branch has already returned.
                    return null;

            }
        };
    }

    /**
     * Same URL shape as the first-list provider, taking the article id from the selected album row
     * instead.
     */
    @Override
    public NewsUrlProvider getAlbumListNewsURL() {
        return new NewsUrlProvider() {
            @Override
            public String getNewsURL() {
                ContentItem book = albumListManager.queryByID(getAlbumListSelectID());
                if(book != null){
                    String url = "http://r.inews.qq.com/getSimpleNews/24_android_5.5.5" + "/" + channelId + "/" + book.getUrl();
                    return url;
                }else
                    Logger.error("no url found.");
                return null;

            }
        };

    }

    /**
     * Reads the article response, prefixes any intro with a tip string and CRLF, then saves the
     * text and initialises the content view. A missing url, intro or content.text throws and
     * leaves the content unsaved.
     */
    @Override
    public void newsContentParser() {

        String pageSource = getNewsContentSource();
        if (pageSource == null || pageSource.length() == 0) {
            Logger.error("pageSource is null!");
            return;
        }

        try {
            JSONObject jObj = new JSONObject(pageSource);

            int ret = jObj.getInt("ret");
            if (ret == 0) {
                String url = jObj.getString("url");

                String intro = jObj.getString("intro");

                JSONObject content = jObj.getJSONObject("content");
                String text = content.getString("text");

                if(intro != null && intro.length() > 0){
                    text =  Gorilla.getInstance().getString(R.string.tencent_import_tips)  + intro + "\r\n" + text; // 非正文

                }
                Logger.debug("url: " + url);
                Logger.debug("intro: " + intro);
                Logger.debug("text: " + text);

                // The text is saved together with its source URL before contentInit displays it.
                saveContent(text, url);
                contentInit(text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void newsContentInit() {
        Logger.debug("newsContentInit");
    }



    /**
     * Resetting cursorId to "0" makes the next commentListParser also fetch hot comments and
     * insert both section headers.
     */
    @Override
    public void commentInit() {
        super.commentInit();
        replyPage = 1;
        newsPage = 1;
        cursorId = "0";
        moreComments = false;


    }



    // 获取最新评论的地址（返回 JSONP 回调格式）
    final String initHandlers() {
        // The row's params hold the comment id stored by parseNewsList; it fills both the path and
        // the callback name, and cursorId selects the page. The result is null when no row is
        // selected.
        BookRecord book = firstListManager.queryByID(getFirstListSelectID());
        String url = null;
        if(book != null){
            String params = book.getParams();
            // The order is "t" (by time) here and "o" for the hot URL; the parser only matches
            // on "commentv2(", so both are unwrapped the same way. The trailing timestamp makes
            // each URL unique.
            url = String.format("https://coral.qq.com/article/%s/comment/v2?callback=_article%scommentv2&orinum=10&oriorder=%s&pageflag=1&cursor=%s&scorecursor=0&orirepnum=2&reporder=o&reppageflag=1&source=1&_=%d",
                    params, params, "t", cursorId, System.currentTimeMillis());
            Logger.debug("url: " + url);
        }

        return url;
    }

    /**
     * Always asks for the first page of hot comments, since the cursor is fixed at "0"; the result
     * is null when no row is selected.
     */
    private  String buildHotCommentURL(){

        BookRecord book = firstListManager.queryByID(getFirstListSelectID());
        String url = null;
        if(book != null){
            String params = book.getParams();

            url = String.format("https://coral.qq.com/article/%s/comment/v2?callback=_article%scommentv2&orinum=10&oriorder=%s&pageflag=1&cursor=%s&scorecursor=0&orirepnum=2&reporder=o&reppageflag=1&source=1&_=%d",
                    params, params, "o", "0", System.currentTimeMillis());
            Logger.debug("url: " + url);
        }
        return url;
    }

    /**
     * Comments for first-list items use the JSONP endpoint built by initHandlers.
     */
    @Override
    public ReplyUrlProvider getFirstListReplyURL() {
        return new ReplyUrlProvider() {
            @Override
            public String getReplyListURL() {
                return initHandlers();
            }
        };
    }

    /**
     * Album items use a separate comment endpoint keyed by the album row's comment id, article id
     * and reply URL, paged by replyPage.
     */
    @Override
    public ReplyUrlProvider getAlbumListReplyURL() {
        return new ReplyUrlProvider() {
            @Override
            public String getReplyListURL() {
                ContentItem book = albumListManager.queryByID(getAlbumListSelectID());
                if(book != null){
                    String params = book.getParams();
                    String url = book.getUrl();
                    String url3 = book.getReplyURL();
                    List<NameValuePair> params2 = new ArrayList<NameValuePair>();
                    params2.add(new BasicNameValuePair("comment_id", params));
                    params2.add(new BasicNameValuePair("article_id", url));
                    params2.add(new BasicNameValuePair("url", url3));
                    params2.add(new BasicNameValuePair("qqnetwork", "wifi"));
                    params2.add(new BasicNameValuePair("store", "1914"));
                    params2.add(new BasicNameValuePair("apptype", "android"));
                    params2.add(new BasicNameValuePair("hw", "unknown_sdk"));
                    params2.add(new BasicNameValuePair("page", Integer.toString(replyPage)));
                    params2.add(new BasicNameValuePair("appver", "24_android_5.5.5"));
                    params2.add(new BasicNameValuePair("chlid", channelId));
                    String paramString = URLEncodedUtils.format(params2, "UTF-8");
                    String url2 = "http://r.inews.qq.com/getQQNewsComment?" + paramString;
                    Logger.debug("url: " + url2);
                    return url2;
                }
              return null;
            }
        };
    }

    /**
     * Formats "nick [region ]", so nick "a" with region "b" gives "a [b ]". Returns null when the
     * user map is null or has no entry for the id.
     */
    private String formatUserInfo(com.alibaba.fastjson.JSONObject jsonUserList, String userId){
        String userInfo = null;
        if(jsonUserList == null)
            return null;
        com.alibaba.fastjson.JSONObject userData = jsonUserList.getJSONObject(userId);
        if(userData != null){
            String nick   = userData.getString("nick");
            String region = userData.getString("region");
            userInfo      = nick + " [" + region + " ]";
        }

        return userInfo;
    }

    /**
     * Appends one section of comments. "new" adds its header on the first page and advances
     * cursorId and moreComments, while "hot" only adds its header. Any other value inserts nothing
     * and leaves moreComments false.
     */
    private void parseComments(int type, String by, com.alibaba.fastjson.JSONObject json){
        com.alibaba.fastjson.JSONArray jsonArray = null;
        moreComments = false;
        if("new".equals(by)){
            jsonArray = json.getJSONObject("data").getJSONArray("oriCommList");

            // This check must read the cursor before it is overwritten a few lines below, or the
            // first-page header would never be inserted.
            if ("0".equals(cursorId)) {             // first page
                if (jsonArray != null) {
                    String title = Gorilla.getInstance().getString(R.string.normal_reply);

                    ResultItem reply = new ResultItem();
                    reply.setSelectID(getFirstListSelectID());
                    reply.setTitle(title);

                    commentListManager.insert(reply);
                }
            }
            cursorId = json.getJSONObject("data").getString("last");
            Logger.debug("cursorId " + cursorId);
            moreComments = json.getJSONObject("data").getBoolean("hasnext");
            Logger.debug("hasMoreComment " + moreComments);

        }else if("hot".equals(by)){
            jsonArray = json.getJSONObject("data").getJSONArray("oriCommList");

            if ("0".equals(cursorId)) {             // first page
                if (jsonArray != null) {
                    String title = Gorilla.getInstance().getString(R.string.hot_reply);

                    ResultItem reply = new ResultItem();
                    reply.setSelectID(getFirstListSelectID());
                    reply.setTitle(title);
                    commentListManager.insert(reply);
                }
            }

        }

        if(jsonArray != null){
            // Comment authors are looked up by user id in this map from the same response.
            com.alibaba.fastjson.JSONObject userInfoList =  json.getJSONObject("data").getJSONObject("userList");   //获取里面的用户列表

            for(int i=0; i<jsonArray.size(); ++i){
                com.alibaba.fastjson.JSONObject jObj = jsonArray.getJSONObject(i);
                String userInfo  = formatUserInfo(userInfoList, jObj.getString("userid"));  //获取用户信息
                // The server time is in seconds; for example 1,000 becomes 1,000,000 ms.
                long time = jObj.getLong("time") * 1000;
                String userPublishTime = TimeUtil.datetoStr(new Date(time), "yyyy年MM月dd日 HH:mm:ss");
                String title = userInfo + "  " + userPublishTime;
                String summary = jObj.getString("content");
                String moreText = "赞：" + jObj.getString("up") ;


                ResultItem item = new ResultItem();
                item.setSelectID(getFirstListSelectID());
                item.setTitle(title);
                item.setSummary(summary);
                item.setMore(moreText);
                commentListManager.insert(item);
            }
        }
    }


    // 去掉 JSONP 回调包装，取出其中的 JSON
    private String setNewsContentSource(String source){
        // The lazy pattern keeps the text from "commentv2(" up to the first "})" and drops the
        // closing brace, so one "}" is added back; a failed load or a payload with no match
        // gives "".
        String realContent = source == null ? "" : RegexUtil.getSubUtilSimple(source,"commentv2\\((.*?)\\}\\)");
        // For the input commentv2({"a":{"b":1}}) the group is {"a":{"b":1}, and appending "}"
        // restores {"a":{"b":1}}. The result is also stored in pageSource.
        pageSource = realContent.length() == 0 ? realContent : realContent + "}";
        return  pageSource;
    }


    /**
     * Parses one page of newest comments. On the first page it first downloads and parses hot
     * comments synchronously, so hot items land ahead of the newest ones.
     */
    @Override
    public void commentListParser() {
        Logger.debug("commentListParser ");

        String source = getCommentListSource();

        String content  = setNewsContentSource(source);

        if (content == null || content.length() == 0) {
            Logger.error(" no page source.");
            return;
        }
        //解析出热门并格式化输出, 只在第一页
        if ("0".equals(cursorId)) {
            // This call overwrites pageSource with the hot payload, but the newest payload
            // survives in the local content variable. fastjson returns null for an empty string,
            // so a failed hot load is skipped rather than parsed.
            com.alibaba.fastjson.JSONObject jsonHot = JSON.parseObject(setNewsContentSource(HttpUtil.load(buildHotCommentURL())));
            if (jsonHot != null) {
                parseComments(replyPage, "hot", jsonHot);
            }
        }

        //解析出最新并格式化输出
        com.alibaba.fastjson.JSONObject jsonNew = JSON.parseObject(content);
        parseComments(replyPage, "new", jsonNew);
    }

    /**
     * Holds the hasnext value from the last newest-comments parse; it is false after commentInit.
     */
    @Override
    public Boolean hasMoreComment(){
        return moreComments;
    }




    /**
     * Builds the same article URL as the news providers, straight from a row of the first-list
     * table; it needs channelId to be set already.
     */
    @Override
    public String getContentURL(Cursor cursor) {

        String url = null;
        // The column index comes from the ordinal of the Url property, so the cursor must list its
        // columns in FirstListDao property order.
        String urlStr = cursor.getString(FirstListDao.Properties.Url.ordinal);
        if(urlStr != null){
            url =  "http://r.inews.qq.com/getSimpleNews/24_android_5.5.5" + "/" + channelId + "/" + urlStr;
        }else{
            Logger.error("error, no url found.");
        }
        return url;
    }

    /**
     * Requests the album entries for the selected first-list row, using its stored article id; the
     * result is null when no row is selected.
     */
    @Override
    public String getAlbumListURL(){
        BookRecord book = firstListManager.queryByID(getFirstListSelectID());
        if(book != null){
            String id2 = book.getUrl();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("qqnetwork", "wifi"));
            params.add(new BasicNameValuePair("id", id2));
            params.add(new BasicNameValuePair("chlid",channelId));
            params.add(new BasicNameValuePair("store", "1914"));
            params.add(new BasicNameValuePair("apptype", "android"));
            params.add(new BasicNameValuePair("hw", "unknown_sdk"));
            params.add(new BasicNameValuePair("appver","24_android_5.5.5"));
            String paramString = URLEncodedUtils.format(params, "UTF-8");
            String url = "http://r.inews.qq.com/getQQNewsSpecialListItems?" + paramString;

            Logger.debug("url: " + url);
            return url;
        }
        return null;
    }

    /**
     * Fills the album list from each "idlist" group, whose "ids" and "newslist" arrays are read in
     * parallel by index. Only type 0 entries are stored, and a JSON error stops the remaining
     * groups.
     */
    @Override
    protected void albumListParser(){
        super.albumListParser();

        String pageSource = getAlbumListSource();
        if (StringUtils.isEmpty(pageSource)) {
            Logger.error("error, no page source.");
            return;
        }

        try {
            JSONObject jObj = new JSONObject(pageSource);

            int ret = jObj.getInt("ret");
            if (ret == 0) {

                String introTitle = jObj.getString("intro_name");
                String intro = jObj.getString("intro");
                // The intro is only logged; it is not stored.
                String textForIntor = introTitle + "  " + intro ;
                Logger.debug("intro: " + textForIntor);

                JSONArray idlist = jObj.getJSONArray("idlist");
                Logger.debug("idlist: " + idlist.length());

                for (int i=0; i < idlist.length(); i++) {
                    JSONObject subList = idlist.getJSONObject(i);
                    JSONArray ids = subList.getJSONArray("ids");
                    Logger.debug("ids: " + ids.length());
                    JSONArray newslist = subList.getJSONArray("newslist");
                    for(int j = 0; j < newslist.length(); j++){
                        Logger.debug("ids: " + newslist.length());
                        JSONObject id = newslist.getJSONObject(j);

                        int articletype = id.getInt("articletype");
                        Logger.debug("articletype: " + articletype);
                        if(articletype == 0){
                            String id2 = id.getString("id");
                            String title = id.getString("title");
                            String summary = id.getString("abstract");
                            String commentid = id.getString("commentid");

                            // The comment count comes from the "ids" entry at the same index j, so
                            // the two arrays must line up; a shorter "ids" throws and ends
                            // parsing.
                            String comments = ids.getJSONObject(j).getString("comments");
                            String category = (String)categories.get(articletype); //类型

                            String moreText  = String.format( Gorilla.getInstance().getString(R.string.tencent_comment), comments, category);

                            Logger.debug("id: " + id2);
                            Logger.debug("title: " + title);
                            Logger.debug("comments: " + comments);
                            Logger.debug("category: " + category);
                            Logger.debug("summary: " + summary);
                            Logger.debug("moreText: " + moreText);
                            Logger.debug("commentid: " + commentid);

                            ContentItem book = new ContentItem();
                            book.setTitle(title);
                            book.setUrl(id2);
                            book.setParams(commentid);
                            book.setSummary(summary);
                            book.setMore(moreText);
                            // Each album row carries the selected first-list row id, linking it to
                            // its album.
                            book.setSelectID(getFirstListSelectID());
                            book.setParamInt1(articletype);
                            book.setReply(parseCount(comments));
                            book.setReplyInfo(String.format(Gorilla.getInstance().getString(R.string.reply_count), comments));

                            albumListManager.insert(book);

                        }
                    }

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Stores the selection for getAlbumListNewsURL and opens the article screen for type 0 rows;
     * any other type only logs an error.
     */
    @Override
    public void onAlbumListItemClick(Long id, Context context){
        Logger.debug("onAlbumListItemClick ");

        setAlbumListSelectID(id);

        ContentItem book = albumListManager.queryByID(id);
        if (book != null) {

            Intent it = new Intent();
            albumListType2 = book.getParamInt1();
            Logger.debug("onAlbumListItemClick albumListType " + albumListType2);
            switch (albumListType2) {
                case 0:
                    it.setClass(context, NewsContentActivity.class);
                    context.startActivity(it);
                    break;
                default:
                    Logger.error("error,wrong article type.");
            }
        } else {
            Logger.error("error, no item found.");
        }

    }


}
