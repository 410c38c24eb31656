/*
 * Adapts one news site to the ListController flow: column lists, article content, an album list
 * and comment lists. Column paging and parsing go to a ColumnListFetcher created with the
 * instance. This class removes the JSONP and script wrappers from the text held by the base
 * class's source getters. Item clicks store the selected id and open NewsContentActivity, and the
 * comment methods later read that id to build request addresses. Comment paging keeps commentPage
 * and hasMoreComments here, and commentInit must run before comments are parsed.
 */
package com.xm.gorilla.ifeng;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.base.ListController;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.callback.LoaderListener;
import com.xm.gorilla.ifeng.response.CommentList;
import com.xm.gorilla.ui.NewsContentActivity;
import com.xm.gorilla.util.HttpUtil;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.RegexUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import me.gorilla.model.BookRecord;
import me.gorilla.model.ContentItem;
import me.gorilla.model.ResultItem;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class IFengSource extends ListController {
    /**
     * Created on the first getInstance call and reused afterwards, so the column and comment
     * paging state carries over between screens.
     */
    private static IFengSource instance = null;
    private ColumnListFetcher columnList;
    private int firstListPage;
    private int replyPage;
    /**
     * Null until commentInit runs; after that, each parseComments call sets it.
     */
    private Boolean hasMoreComments;
    /**
     * Kind of the last clicked album row: 0 for a document link, 2 for a slide link or 101 for a
     * header, as stored by albumListParser.
     */
    private int listType2;
    /**
     * Page index for the newer-comments request: set to 1 by commentInit, incremented by
     * loadCommentMore and decremented again when that load fails.
     */
    int commentPage;

    private IFengSource() {
        Logger.debug("IFeng in");
        columnList = new ColumnListFetcher(this);
    }

    public static IFengSource getInstance() {
        if (instance == null) {
            instance = new IFengSource();
        }
        return instance;
    }

    /**
     * Resets the page counters and takes the channel from the current menu index, which must be a
     * key of the fetcher's templates for address building to work.
     */
    @Override
    public void firstListInit() {
        super.firstListInit();
        Logger.debug("firstListInit");
        firstListPage = 1;
        replyPage = 1;
        columnList.setChannelId(Gorilla.getInstance().getMenuIndex());
    }

    /**
     * This source has no root list; rootListParser likewise does nothing.
     */
    @Override
    public String getRootListURL() {
        return null;
    }

    @Override
    public void rootListParser(Callbacks.SimpleCallback callback) {

    }

    @Override
    public String getFirstListURL() {
        return columnList.getFirstListURL();
    }

    @Override
    public String getFirstListMoreURL() {
        return columnList.getFirstListMoreURL();
    }

    /**
     * Strips the JSONP wrapper. The pattern consumes the closing "}" before ")", so one is
     * appended back; with no match, null is returned.
     */
    private String setNewsContentSource(String source) {
        if (null == source) {
            return null;
        }
        // The sport feed and the column feed wrap their data in different callback names, so the
        // pattern follows the channel kind.
        String regexPattern = columnList.isSport() ? "getSportsStreamInitData\\((.*?)\\}\\)" : "getColumnInfoCallback\\((.*?)\\}\\)";
        String result = RegexUtil.getSubUtilSimple(source, regexPattern);
        if (StringUtils.isEmpty(result)) {
            return null;
        }
        result = result + "}";
        Logger.info("result " + result);
        return result;
    }

    /**
     * Cuts out the object assigned to allData in an article page; as in setNewsContentSource, the
     * pattern consumes the closing brace before ";", so one is added back.
     */
    private String extractAllData(String source) {
        if (null == source) {
            return null;
        }
        String regexPattern = "var allData = (.*?)\\};";
        String result = RegexUtil.getSubUtilSimple(source, regexPattern);
        result = result + "}";
        Logger.info("result " + result);
        return result;
    }

    /**
     * Reads the raw list text stored by the base class and calls the parser matching the channel
     * kind. If the wrapper does not match, it logs and returns without touching the paging state,
     * so hasMoreFirstList still reports the previous end flag.
     */
    @Override
    public void firstListParser(Callbacks.SimpleCallback callback) {
        Logger.debug("firstListParser");
        String source = setNewsContentSource(getFirstListSource());
        if (StringUtils.isEmpty(source)) {
            Logger.error("error, no page source.");
            return;
        }
        if (columnList.isSport()) {
            columnList.firstListSportParser(source);
        } else {
            columnList.firstListParser(source);
        }

        firstListPage++;
    }

    /**
     * The fetcher's end flag, inverted; true only after a parsed page that did not report the end.
     */
    @Override
    public Boolean hasMoreFirstList() {
        return !columnList.isEnd();
    }

    /**
     * The selection is stored before the lookup, so it changes even when no row is found and
     * nothing opens.
     */
    @Override
    public void onFirstListItemClick(Long itemID, Context context) {
        Logger.debug("onFirstListItemClick ");
        setFirstListSelectID(itemID);
        BookRecord locItem = firstListManager.queryByID(itemID);
        if (null != locItem) {
            Intent intent = new Intent();
            intent.setClass(context, NewsContentActivity.class);
            context.startActivity(intent);
        } else {
            Logger.error("error, no item found.");
        }
    }

    @Override
    public void newsContentParser() {
        Logger.debug("newsContentParser ...");
        String pageSource = extractAllData(getNewsContentSource());
        if (StringUtils.isEmpty(pageSource)) {
            Logger.error("pageSource is null!");
            return;
        }
        parseContentList(pageSource);
    }

    /**
     * Walks docData.contentData.contentList and joins the data of every entry of type "text", with
     * img tags removed by regex; other entry types are dropped. The joined text is saved first and
     * then passed to contentInit.
     */
    private void parseContentList(String source) {

        JSONObject root = JSON.parseObject(source);
        JSONArray contentList = root.getJSONObject("docData").getJSONObject("contentData").getJSONArray("contentList");

        String text = "";
        for (int i = 0; i < contentList.size(); i++) {
            JSONObject row = contentList.getJSONObject(i);
            if ("text".equals(row.getString("type"))) {
                String data = RegexUtil.rmSubUtil(row.getString("data"), "<img(.*?) />");
                text += data;
            }

        }
        saveContent(text, null);
        contentInit(text);
    }

    /**
     * Parses an album page of subjects. Text subjects and list titles become header rows marked
     * 101, and each list's podItems become rows marked 0 for document links or 2 for slide links;
     * pods with no link or another link type are skipped. A parse error stops the loop and is only
     * printed, and rows already inserted stay.
     */
    @Override
    protected void albumListParser() {
        super.albumListParser();
        String pageSource = getAlbumListSource();
        if (StringUtils.isEmpty(pageSource)) {
            Logger.error("error, no page source.");
            return;
        }
        try {
            org.json.JSONObject root = new org.json.JSONObject(pageSource);
            org.json.JSONArray subjects = root.optJSONObject("body").optJSONArray("subjects");
            for (int i = 0; i < subjects.length(); i++) {
                org.json.JSONObject row = subjects.optJSONObject(i);
                String type = row.optString("view");
                Logger.debug("view " + type);
                // multiTitle and slider subjects produce no rows.
                if (type.equals("multiTitle")) {
                } else if (type.equals("text")) {
                    String intro = row.optJSONObject("content").optString("intro");
                    Logger.debug("intro " + intro);
                    ContentItem item = new ContentItem();
                    item.setTitle(intro);
                    item.setSummary(" ");
                    item.setParamInt1(101);
                    getAlbumListManager().insert(item);
                } else if (type.equals("slider")) {

                } else if (type.equals("list")) {
                    String title = row.optString("title");
                    Logger.debug("title " + title);
                    ContentItem item = new ContentItem();
                    item.setTitle(title);
                    item.setSummary(" ");
                    item.setParamInt1(101);
                    getAlbumListManager().insert(item);
                    org.json.JSONArray pods = row.optJSONArray("podItems");
                    for (int j = 0; j < pods.length(); j++) {
                        org.json.JSONObject pod = pods.optJSONObject(j);
                        title = pod.optString("title");
                        Logger.debug("title " + title);
                        item = new ContentItem();
                        int commentCount = pod.optInt("comments");
                        Logger.debug("commentCount " + commentCount);
                        item.setReply(commentCount);
                        String info;
                        // Only pods with comments keep a comment address, which
                        // getAlbumListReplyURL later reads as the docurl.
                        if (commentCount > 0) {
                            String commentUrl = pod.optString("commentsUrl");
                            Logger.debug("commentsUrl " + commentUrl);
                            item.setReplyURL(commentUrl);
                        }
                        info = String.format(Gorilla.getInstance().getString(R.string.reply_count),
                                String.valueOf(commentCount));
                        item.setReplyInfo(info);
                        String url = "";
                        int type2 = -1;
                        org.json.JSONObject link = pod.optJSONObject("link");
                        if (link != null) {
                            // Reuses type for the link kind; the subject branch has already been
                            // chosen, and the next subject reads its own view again.
                            type = link.getString("type");
                            Logger.debug("type " + type);
                            url = link.getString("url");
                            Logger.debug("url " + url);
                            // A slide link replaces the reply-count summary with the picture-list
                            // string; a document link keeps the reply count.
                            if (type.equals("slide")) {
                                type2 = 2;
                                info = Gorilla.getInstance().getString(R.string.ifeng_picture_list);
                            } else if (type.equals("doc")) {
                                type2 = 0;
                            }
                        }
                        // type2 stays -1 unless the link type was slide or doc.
                        if (type2 != -1) {
                            item.setSelectID(getFirstListSelectID());
                            item.setTitle(title);
                            item.setSummary(info);
                            item.setUrl(url);
                            item.setParamInt1(type2);
                            getAlbumListManager().insert(item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAlbumListItemClick(Long itemID, Context context) {
        Logger.debug("onAlbumListItemClick ");
        setAlbumListSelectID(itemID);
        ContentItem locItem = getAlbumListManager().queryByID(itemID);
        if (null != locItem) {
            Intent intent = new Intent();
            listType2 = locItem.getParamInt1();
            Logger.debug("onAlbumListItemClick listType " + listType2);
            // Header rows carry 101 and fall into the error branch, so only document and slide
            // rows open content.
            if (listType2 == 0 || listType2 == 2) {
                // 0 普通文章？
                // 2 图片组
                intent.setClass(context, NewsContentActivity.class);
                context.startActivity(intent);
            } else {
                Logger.error("wrong article type.");
            }
        } else {
            Logger.error("error, no item found.");
        }
    }

    /**
     * Restarts comment paging at page 1 and reports more comments as available until the first
     * parse decides otherwise.
     */
    @Override
    public void commentInit() {
        super.commentInit();
        hasMoreComments = true;
        commentPage = 1;
    }

    /**
     * Hot-comment address for the selected first-list row, built from the reply address and skey
     * that ColumnListFetcher stored when the row had comments; null when the selected row is not
     * found.
     */
    @Override
    public ReplyUrlProvider getFirstListReplyURL() {
        return new ReplyUrlProvider() {
            @Override
            public String getReplyListURL() {
                BookRecord locItem = firstListManager.queryByID(getFirstListSelectID());
                String url = null;
                if (null != locItem) {
                    url = String.format("https://comment.ifeng.com/get.php?callback=hotCommentListCallBack&orderby=uptimes&docUrl=%s&format=js&job=1&p=1&pageSize=10&callback=hotCommentListCallBack&skey=%s", locItem.getReplyURL(), locItem.getParamString2());
                    Logger.debug("url: " + url);
                }
                return url;
            }
        };
    }

    /**
     * Builds the newer-comments address for the selected first-list row at the current
     * commentPage, 20 per page; null when the row is not found. commentListParser and
     * loadCommentMore both call it, so commentPage must be set beforehand.
     */
    private String initHandlers() {
        BookRecord locItem = firstListManager.queryByID(getFirstListSelectID());
        String url = null;
        if (null != locItem) {
            url = String.format("https://comment.ifeng.com/get.php?callback=newCommentListCallBack&orderby=&docUrl=%s&format=js&job=2&p=%d&pageSize=20&callback=newCommentListCallBack&skey=%s", locItem.getReplyURL(), commentPage, locItem.getParamString2());
            Logger.debug("url: " + url);
        }
        return url;
    }

    /**
     * Builds an album-row comment address with URL-encoded parameters: page size 20, the current
     * commentPage, the stored comment address as docurl, and type all.
     */
    @Override
    public ReplyUrlProvider getAlbumListReplyURL() {
        return new ReplyUrlProvider() {
            @Override
            public String getReplyListURL() {
                ContentItem item = getAlbumListManager().queryByID(getAlbumListSelectID());
                if (null != item) {
                    String preUrl = item.getReplyURL();
                    String url = "http://icomment.ifeng.com/geti.php?";
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("pagesize", "20"));
                    params.add(new BasicNameValuePair("p", String.valueOf(commentPage)));
                    params.add(new BasicNameValuePair("docurl", preUrl));
                    params.add(new BasicNameValuePair("type", "all"));
                    url += URLEncodedUtils.format(params, "UTF-8");
                    Logger.debug("url: " + url);
                    return url;
                }
                return null;
            }
        };
    }

    /**
     * Runs on a new thread: it advances commentPage, fetches that page of newer comments, parses
     * it and reports through the callback. On both failure paths commentPage is decremented, so a
     * retry asks for the same page.
     */
    @Override
    public void loadCommentMore(final Callbacks.SimpleCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                commentPage++;
                String url = initHandlers();
                Logger.debug("comment url " + url);
                loader.get(url, new LoaderListener.HeaderLoaderCallback() {
                    @Override
                    public void onSuccess(Header[] headers, byte[] binaryData) {
                        Logger.debug("loadHotComment onSuccess");
                        try {
                            String firstListSource = new String(binaryData, "UTF-8");
                            Logger.debug("firstListSource: " + firstListSource);
                            setCommentListSource(firstListSource);
                            String regexPattern = "commentJsonVarStr___=(.*?)\\};";
                            String result = RegexUtil.getSubUtilSimple(firstListSource, regexPattern);
                            // An empty match is passed on without the added brace; parseComments
                            // clears hasMoreComments before parsing, so such a page ends paging.
                            parseComments("new", StringUtils.isEmpty(result) ? result : result + "}");
                            callback.onSucceed();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            commentPage--;
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void onFailed(Header[] headers, byte[] binaryData) {
                        Logger.debug("loadHotComment onFailed");
                        commentPage--;
                        callback.onFailed();
                    }
                });
            }
        }).start();
    }

    /**
     * Builds the first comment page: it parses hot comments from the stored source, then loads and
     * parses the first page of newer comments on the same thread, so the hot header and rows are
     * inserted first. If no hot comments match, the newer page is not loaded either.
     */
    @Override
    public void commentListParser() {
        Logger.debug("commentListParser ");
        String regexPattern = "commentJsonVarStr___=(.*?)\\};";
        String result = RegexUtil.getSubUtilSimple(getCommentListSource(), regexPattern);
        // The "}" is appended only after this check.
        if (StringUtils.isEmpty(result)) {
            Logger.error(" no page source.");
            return;
        }
        result = result + "}";
        parseComments("hot", result);

        regexPattern = "commentJsonVarStr___=(.*?)\\};";
        String source = HttpUtil.load(initHandlers());
        // A failed load gives an empty string, so the newer section adds nothing and
        // hasMoreComments ends false.
        result = source == null ? "" : RegexUtil.getSubUtilSimple(source, regexPattern);
        parseComments("new", StringUtils.isEmpty(result) ? result : result + "}");
    }

    /**
     * Inserts a header row on page 1 and then one row per comment, all tagged with the selected
     * first-list id; on page 1 both the hot and the new calls add a header. The hot header counts
     * the comments received, while the new header shows join_count. hasMoreComments stays true for
     * hot lists and for new pages of at least 20; for example, a new page of 12 ends paging.
     */
    private void parseComments(String type, String source) {
        hasMoreComments = false;
        CommentList commentList = JSON.parseObject(source, CommentList.class);
        if (commentList == null || commentList.getComments().size() <= 0) {
            return;
        }
        if (commentPage == 1) {
            String headTitle = "hot".equals(type) ? Gorilla.getInstance().getString(R.string.hot_reply) + "  (" + commentList.getComments().size() + ")"
                    : Gorilla.getInstance().getString(R.string.normal_reply) + "  (" + commentList.getJoin_count() + ")";
            ResultItem head = new ResultItem();
            head.setSelectID(getFirstListSelectID());
            head.setTitle(headTitle);
            commentListManager.insert(head);
        }
        for (CommentList.CommentItem item : commentList.getComments()) {
            // Row layout: the user name with its origin in brackets as the title, the comment text
            // as the summary, and the date followed by the up count as the extra field.
            String userName = item.getUname() + "   [" + item.getIp_from() + "]";
            String reply = item.getComment_contents();
            String date = item.getComment_date() + " 推荐" + item.getUptimes();
            ResultItem commentItem = new ResultItem();
            commentItem.setSelectID(getFirstListSelectID());
            commentItem.setTitle(userName);
            commentItem.setSummary(reply);
            commentItem.setMore(date);
            commentListManager.insert(commentItem);
        }
        if (("new".equals(type) && commentList.getComments().size() < 20)) {
            hasMoreComments = false;
        } else {
            hasMoreComments = true;
        }
    }

    /**
     * Null if asked before commentInit has run.
     */
    @Override
    public Boolean hasMoreComment() {
        return hasMoreComments;
    }

    /**
     * Fixed answers: content reading is always requested, and isAllowRead allows every row
     * whatever the cursor holds.
     */
    @Override
    public Boolean needReadContent() {
        return true;
    }

    @Override
    public Boolean isAllowRead(Cursor cursor) {
        return true;
    }
}
