/*
 * Scrapes article lists and article text from one HTML site whose pages are decoded as GB2312.
 * getFirstListURL builds the first-page address from the channel path passed as the first
 * parameter, and after firstListParser finds a next-page link it serves that stored link instead.
 * firstListInit must run before a new channel is opened so paging starts again from the first
 * page. firstListParser stores each list entry as a BookRecord through firstListManager, and
 * newsContentParser later fills in the text of the selected record and passes it to contentInit.
 * Root lists and comments are left empty.
 */
package com.xm.gorilla.site;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.base.ListController;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.util.Logger;
import me.gorilla.model.BookRecord;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * One lazily created shared instance holds the paging state, so every caller shares one position
 * in the list.
 */
public class DuanwenxueSite extends ListController {

    private static DuanwenxueSite instance;
    /**
     * Holds 1 while the channel's first page should be requested and 0 once a next-page link has
     * been stored in nextUrl; only firstListInit sets it back to 1.
     */
    private int urlReady;  /* 第一页/后面页 */
    /**
     * Returned as is by hasMoreFirstList; it stays null until firstListInit has run.
     */
    private Boolean hasMore;
    private String channelPath;
    private String nextUrl;

    private DuanwenxueSite() {}

    public static DuanwenxueSite getInstance() {
        if (instance == null) {
            instance = new DuanwenxueSite();
        }
        return instance;
    }

    @Override
    public void firstListInit() {
        super.firstListInit();
        urlReady = 1;
        hasMore = false;
        nextUrl = null;
    }

    @Override
    public String getFirstListURL() {
        // The channel path is read again on every call because the next-page address is also built
        // from it.
        channelPath = (String) getFirstParam();
        String url;
        if (urlReady == 1) {
            url = "https://www.duanwenxue.com" + channelPath;
        } else {
            /* OtherPage URL */
            url = nextUrl;
        }
        return url;
    }

    @Override
    public void firstListParser(Callbacks.SimpleCallback callback) {
        Logger.debug("firstListParser in ...");
        String pageSource = getFirstListSource();
        if(StringUtils.isEmpty(pageSource)) {
            Logger.error("error, no page source.");
            return;
        }
        Document document = Jsoup.parse(pageSource);
        boolean isShortList = false;

        /* 非短文列表 */
        Elements lists = document.getElementsByClass("list-base-article");
        // Pages without the regular article list fall back to the short-article list; the flag
        // then picks which anchor holds the title.
        if (lists.size() == 0) {
            /* 短文列表 */
            lists = document.getElementsByClass("list-short-article");
            isShortList = true;
        }

        boolean isFound = (lists != null) & (lists.size() > 0);
        // Only the items of the first matching container are read; when nothing matches, the empty
        // Elements makes the loop do nothing.
        final Elements articles = isFound? lists.get(0).getElementsByTag("li") : new Elements();
        for (Element e : articles) {
            String title, url;
            if(isShortList) {
                // In short lists the title link is the second anchor of the item (index 1);
                // regular lists use the first.
                title = e.getElementsByTag("a").get(1).text() + "\n";
                url = "https://www.duanwenxue.com" + e.getElementsByTag("a").get(1).attr("href");
            }else {
                title = e.getElementsByTag("a").get(0).text() + "\n";
                url = "https://www.duanwenxue.com" + e.getElementsByTag("a").get(0).attr("href");
            }
            Logger.debug(title);
            Logger.debug(url);

            BookRecord mainList = new BookRecord();
            mainList.setSelectID(Gorilla.getInstance().getSelectedSite());
            mainList.setTitle(title);
            mainList.setUrl(url);
            // The list page carries no digest or reply count, so a blank summary and zero replies
            // are stored.
            mainList.setSummary("    ");
            mainList.setReply(0);
            firstListManager.insert(mainList);
        }
        /* 解析 下一页 */
        Element nextPage = document.getElementsByClass("list-pages").first().getElementsByClass("pinfo").get(0).previousElementSibling();
        while(nextPage != null && !nextPage.text().equals(Gorilla.getInstance().getString(R.string.story_next_page))){
            nextPage = nextPage.previousElementSibling();
        }
        if(nextPage != null) {
            hasMore = true;
            String nextPageUrl = nextPage.child(0).attr("href");
            // The link's href is relative to the channel, so it is appended to the base address
            // plus channelPath, for example channel "/x/" and href "list_2.html" give the base
            // followed by "/x/list_2.html".
            nextUrl = "https://www.duanwenxue.com" + channelPath + nextPageUrl;
            urlReady = 0;
            Logger.debug("url: " + nextUrl);
        }else {
            // urlReady is left unchanged here, so after the last page the stored nextUrl is still
            // the one returned.
            hasMore = false;
        }
    }

    @Override
    public Boolean hasMoreFirstList() { return hasMore; }

    @Override
    public String getRootListURL() { return null; }
    @Override
    public void rootListParser(Callbacks.SimpleCallback callback) { }
    @Override
    protected String getFirstListEncoding() { return "GB2312"; }

    @Override
    public void newsContentParser() {
        Logger.debug("newsContentParser in...");
        String pageSource = getNewsContentSource();
        if(StringUtils.isEmpty(pageSource)) {
            Logger.error("error, no page source.");
            return;
        }
        Document document = Jsoup.parse(pageSource);
        if (document == null) { return; }
        String document_text;
        String content = "";
        StringBuilder sb= new StringBuilder();
        Element content_page = null;
        Elements articles;
        // Two page layouts are handled: inside "main-left" the similar-articles block is dropped
        // and the third child (index 2) is taken as the body with its "space" elements removed;
        // otherwise the first "article-content" element is the body.
        Elements lists = document.getElementsByClass("main-left");
        if(lists.size() > 0){
            content_page = lists.get(0);
            /* remove 'content-in-similar' */
            if (content_page.getElementsByAttributeValue("class", "content-in-similar") != null) {
                content_page.getElementsByAttributeValue("class", "content-in-similar").remove();
            }

            content_page = content_page.children().get(2);
            /* remove class 'space' */
            if (content_page.getElementsByClass("space") != null) {
                content_page.getElementsByClass("space").remove();
            }
        }else {

            lists = document.getElementsByClass("article-content");
            content_page = lists.get(0);
        }
        /* 解析content */
        articles = content_page.getElementsByTag("p");
        if (articles.size() > 0) {
            for(Element aa:articles) {
                document_text = aa.text();
                if(document_text.length() > 0){
                    sb.append("        " + document_text + "<br>");
                }
            }
            content = sb.toString();
        }
        // The text is saved on the record chosen in the list; when that record is not found, the
        // text is dropped and only an error is logged.
        BookRecord mainList = firstListManager.queryByID(getFirstListSelectID());
        if(mainList != null){
            mainList.setContent(content);
            firstListManager.updateObject(mainList);
            contentInit(content);
        }else {
            Logger.error("error main list not found ");
        }
    }

    @Override
    protected String getNewsContentEncoding() { return "GB2312"; }

    @Override
    public void commentInit() { }

    @Override
    public void commentListParser() { }
}
