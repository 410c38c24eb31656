/*
 * Loads a news feed through SinaFeedUrlBuilder, scrapes article bodies out of HTML, and pages
 * through each article's comments. firstListInit resets the page counter and points the builder at
 * the current menu; each getFirstListURL/firstListParser round then stores BookRecord rows and
 * advances the page. newsContentParser extracts the body. When the row has a positive reply count,
 * loadReplyConfig reads the comment endpoint out of the same page and saves it on the row.
 * commentInit, getReplyListURL and commentListParser then read that saved endpoint page by page
 * and write ResultItem rows.
 */
package com.xm.gorilla.site;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.base.ListController;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.ifeng.response.SdkConfig;
import com.xm.gorilla.ifeng.response.WidgetConfig;
import com.xm.gorilla.recommend.model.NewsResponse;
import com.xm.gorilla.recommend.model.RecommendResponse;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.RegexUtil;
import com.xm.gorilla.util.TimeUtil;

import java.util.List;

import me.gorilla.model.BookRecord;
import me.gorilla.model.ResultItem;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class SinaMobileListProvider extends ListController {
    private static SinaMobileListProvider instance = null;
    private SinaFeedUrlBuilder listHelper;
    /**
     * The jsonp callback name. loadReplyConfig puts it into the comment URL and commentListParser
     * uses it to find the wrapped JSON, so both must see the same value.
     */
    private String callbackName;
    /**
     * Zero-based feed page handed to the builder. Each parsed response increments it, even a
     * response with no usable items.
     */
    private int pageNumber;
    /**
     * One-based comment page. The value 1 also decides when addComments inserts its section
     * headers.
     */
    private int commentPage;


    private SinaMobileListProvider() {
        Logger.debug("Sina Mobile in");
        listHelper = new SinaFeedUrlBuilder();
        callbackName = "jsonp1";
    }

    public static SinaMobileListProvider getInstance() {
        if (null == instance) {
            instance = new SinaMobileListProvider();
        }
        return instance;
    }

    @Override
    public String getRootListURL() {
        return null;
    }

    @Override
    public void rootListParser(SimpleCallback callback) {
    }

    @Override
    public void firstListInit() {
        super.firstListInit();
        pageNumber = 0;
        // Paging restarts at 0 and the builder is re-initialised for the current menu index, so
        // the next URL is the first page of that menu.
        listHelper.init(Gorilla.getInstance().getMenuIndex());
    }

    @Override
    public String getFirstListURL() {
        String url = listHelper.getUrl(pageNumber);
        Logger.info("first list url " + url);
        return url;
    }

    @Override
    public void firstListParser(SimpleCallback completed) {
        Logger.debug("firstListParser ");
        String pageSource = getFirstListSource();
        if (null == pageSource || 0 == pageSource.length()) {
            Logger.error("error, no page source.");
            return;
        }
        // The builder's result is parsed as JSON. When it is empty, nothing is inserted and the
        // page counter stays where it is.
        String jsonObj = listHelper.getCallbackPage(pageSource);
        if (StringUtils.isNotEmpty(jsonObj)) {
            String type = listHelper.getListType();
            //回调的数据解析
            if (SinaFeedUrlBuilder.listTypeJsonp.equals(type) || SinaFeedUrlBuilder.listTypeScript.equals(type)) {
                parseFeedList(jsonObj);
            } else if (SinaFeedUrlBuilder.listTypePlain.equals(type)) {
                parseRecommendList(jsonObj);
            }
        }
    }

    private void parseRecommendList(String src) {
        RecommendResponse rmcnewsResult = JSON.parseObject(src, RecommendResponse.class);
        if (rmcnewsResult != null) {
            List<RecommendResponse.ResponseData.RecommendItem> lists = rmcnewsResult.getResult().getData();
            long siteID = Gorilla.getInstance().getSelectedSite();
            for (RecommendResponse.ResponseData.RecommendItem item : lists) {
                String title = item.getModinfo().getTitle();
                String mediaName = item.getModinfo().getMedia().getName();
                // A positive shown comment count is appended to the media name, so a count of 12
                // gives "name 12评论".
                if (item.getModinfo().getCommentcount().getShow() > 0) {
                    mediaName += " " + item.getModinfo().getCommentcount().getShow() + "评论";
                }
                String url = item.getLink();
                if (StringUtils.isNotEmpty(url)) {
                    BookRecord book = new BookRecord();
                    book.setSelectID(siteID);
                    book.setTitle(title);
                    book.setUrl(url);
                    book.setMore(mediaName);
                    book.setReply(item.getModinfo().getCommentcount().getShow());
                    // Type 14 items keep their comment text but get a reply count of 0, so
                    // newsContentParser never loads comments for them.
                    if (item.getModinfo().getType() == 14) {
                        book.setReply(0);
                    }
                    firstListManager.insert(book);
                }
            }
            pageNumber++;
        }

    }

    private void parseFeedList(String src) {
        NewsResponse response = JSON.parseObject(src, NewsResponse.class);
        if (response != null) {
            List<NewsResponse.Article> lists = response.getData();
            long selectID = Gorilla.getInstance().getSelectedSite();
            for (NewsResponse.Article item : lists) {
                String title = item.getTitle();
                // The content tag, if present, is appended to the title. Author, comment count and
                // formatted time build the secondary line.
                if (StringUtils.isNotEmpty(item.getContentTag())) {
                    title += " " + item.getContentTag();
                }
                String content = item.getAuthor();
                if (item.getComment_count_show() > 0) {
                    content += " " + item.getComment_count_show() + "评论";
                }
                if (item.getMtime() > 0) {
                    // mtime is multiplied by 1000 before TimeUtil formats it. Zero or negative
                    // values add no time.
                    content += " " + TimeUtil.getFormatData(item.getMtime() * 1000);
                }
                String brief = item.getIntro();
                String url = item.getSurl();
                // Items without a surl are skipped entirely.
                if (StringUtils.isNotEmpty(url)) {
                    BookRecord book = new BookRecord();
                    book.setSelectID(selectID);
                    book.setTitle(title);
                    book.setSummary(brief);
                    book.setUrl(url);
                    book.setMore(content);
                    book.setReply(item.getComment_count_show());
                    if (item.getType() == 14) {
                        book.setReply(0);
                    }
                    firstListManager.insert(book);
                }
            }
            pageNumber++;
        }
    }

    @Override
    public Boolean hasMoreFirstList() {
        // Always true, so this provider never reports the end of the feed itself.
        return true;
    }

    @Override
    public void newsContentInit() {

    }

    @Override
    public void newsContentParser() {
        Logger.debug("newsContentParser ...");
        String newsPage = getNewsContentSource();
        if (StringUtils.isEmpty(newsPage)) {
            Logger.error("pageSource is null!");
            return;
        }
        String content;
        Document doc = Jsoup.parse(newsPage);
        // Four selectors for different page layouts are tried in order and the first matching
        // element wins. If none matches, the body is just the title.
        Element sessLl = doc.select("html body.article_body main.page_main.fl_padding section.j_main_art " +
                "section.s_card.z_c1 article.art_box section.art_pic_card.art_content").first();
        if (sessLl == null) {
            sessLl = doc.select("html body.article_body main.page_main.fl_padding section.s_card.z_c1 " +
                    "article.art_box section.art_pic_card.art_content").first();
        }
        if (sessLl == null) {
            sessLl = doc.select("html body div.main-content.w1240 " +
                    "div#article_content.article-content.clearfix div.article-content-left div#artibody.article").first();
        }
        if (sessLl == null) {
            sessLl = doc.select("div#j_articleContent.art_content div.xj_module").first();
        }
        BookRecord book = firstListManager.queryByID(getFirstListSelectID());
        // The title plus a line break always starts the stored body.
        content = book.getTitle() + "<br>";
        if (sessLl != null) {
            content += sessLl.html();
            if (StringUtils.isNotEmpty(content)) {
                // Img tags, with or without a closing slash, are removed from the stored body.
                content = RegexUtil.rmSubUtil(content, "<img[^>]*>");
            }
        }
        book.setContent(content);
        // Reply settings are loaded before updateObject, so the reply URL and the Referer value
        // are saved together with the body.
        if (book.getReply() != null && book.getReply() > 0) {
            loadReplyConfig(book);
        }
        firstListManager.updateObject(book);
        contentInit(content);
    }

    private void loadReplyConfig(BookRecord book) {
        String newsPage = getNewsContentSource();
        // The lazy group stops at the first "};" and drops its closing brace, which the next line
        // restores. For example, __docConfig={"__k":1}; yields {"__k":1}, which becomes {"k":1}
        // once the "__ prefix is removed from quoted keys.
        String configjson = RegexUtil.getSubUtilSimple(newsPage, "__docConfig=(.*?)\\}\\;");
        configjson = configjson + "}";
        configjson = configjson.replace("\"__", "\"");
        // The comment widget settings are cut out the same way, without the key rename.
        String commentjson = RegexUtil.getSubUtilSimple(newsPage, "commentConfig=(.*?)\\}\\;");
        commentjson = commentjson + "}";
        try {
            SdkConfig doc = JSON.parseObject(configjson, SdkConfig.class);
            WidgetConfig cmtWidget = JSON.parseObject(commentjson, WidgetConfig.class);
            if (doc == null || cmtWidget == null || doc.getApi() == null) {
                book.setReply(0);
            } else {
                // The api value is prefixed with "https:", gets the widget's jsonp parameter set
                // to callbackName, and loses "&page=1&hot=1" so that getReplyListURL can append
                // its own page.
                String newsDst = "https:" + doc.getApi();
                newsDst += "&" + cmtWidget.getJsonp() + "=" + callbackName;
                newsDst = newsDst.replace("&page=1&hot=1", "");
                Logger.info("reply url " + newsDst);
                book.setParamString1(doc.getCmntListUrl());
                book.setReplyURL(newsDst);
            }
        } catch (Exception e) {
            book.setReply(0);
        }

    }

    @Override
    public void commentInit() {
        // Restarts comments at page 1 and clears every stored comment row before the first
        // request.
        commentPage = 1;
        commentListManager.deleteAll();
    }

    @Override
    public String getReplyInfo() {
        BookRecord book = firstListManager.queryByID(getFirstListSelectID());
        final int reply = book.getReply();
        // A zero count yields null instead of a formatted string.
        if (reply == 0) {
            return null;
        }
        return String.format(Gorilla.getInstance().getString(R.string.reply_count), String.valueOf(reply));
    }

    @Override
    public String getReplyListURL() {
        BookRecord book = firstListManager.queryByID(getFirstListSelectID());
        String commenURL = book.getReplyURL();
        // The page number and the current time in milliseconds are appended to the saved base URL,
        // and the saved list URL is sent as the Referer header.
        commenURL += "&page=" + commentPage + "&_=" + System.currentTimeMillis();
        Logger.info("reply url " + commenURL);
        getLoader().addHeader("Referer", book.getParamString1());
        return commenURL;
    }

    /**
     * On page 1 a header row titled hot or normal is inserted even when arr is null or empty, so
     * each section shows its heading once. Each entry then becomes a row with nick, area and agree
     * count as the title, the relative time as more, and the text as the summary.
     */
    private void addComments(JSONArray arr, String str) {
        if (commentPage == 1) {
            String hot = "hot".equals(str) ? Gorilla.getInstance().getString(R.string.hot_reply) :
                    Gorilla.getInstance().getString(R.string.normal_reply);
            ResultItem book = new ResultItem();
            book.setSelectID(getFirstListSelectID());
            book.setTitle(hot);
            commentListManager.insert(book);
        }
        if (arr == null || arr.size() <= 0) {
            return;
        }
        for (int i = 0; i < arr.size(); i++) {
            JSONObject item = arr.getJSONObject(i);
            String area = item.getString("area");

            Logger.debug("area: " + area);

            String nick = item.getString("nick") + "     " + area + " " + item.getString("agree") +
                    " 赞同";
            Logger.debug("nick: " + nick);

            ResultItem book = new ResultItem();
            book.setTitle(nick);

            String beforeTime = TimeUtil.getTimeDifference(item.getString("time"));
            Logger.debug("beforeTime: " + beforeTime);

            book.setMore(beforeTime);

            String content = item.getString("content");
            Logger.debug("content: " + content);
            book.setSelectID(getFirstListSelectID());
            book.setSummary(content);
            commentListManager.insert(book);
        }
    }

    @Override
    public void commentListParser() {
        Logger.debug("commentListParser in");
        String commentSrc = getCommentListSource();
        if (null == commentSrc || 0 == commentSrc.length()) {
            Logger.error("error, no page source");
            return;
        }
        // Captures the argument of the callbackName(...); wrapper, ending at the first ");".
        String regex = callbackName + "\\((.*?)\\)\\;";
        String jsdat = RegexUtil.getSubUtilSimple(commentSrc, regex);
        JSONObject docs = JSON.parseObject(jsdat);
        if (docs != null) {
            JSONArray hots = docs.getJSONObject("result").getJSONArray("hot_list");
            JSONArray comments = docs.getJSONObject("result").getJSONArray("cmntlist");
            // The hot list is added on every page when present, but only page 1 gets the headers.
            addComments(hots, "hot");
            addComments(comments, "cmnt");
            // A page of exactly 20 comments is taken to mean more exist: 20 moves to the next
            // page, while 13 ends paging.
            if (comments != null && comments.size() == 20) {
                commentPage++;
                setHasMoreComment(true);
            } else {
                setHasMoreComment(false);
            }
        }
    }

}
