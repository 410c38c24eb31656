/*
 * Turns list pages and article pages from one site, read as GB2312, into stored BookRecord entries
 * and their text. firstListParser reads the fetched list page and inserts one record per entry
 * into firstListManager. It also reads the pager to record whether another page exists and what
 * its link is; hasMoreFirstList and getFirstListMoreURL hand that state back to the ListController
 * base class. newsContentParser later gathers the paragraphs of an article page, writes them into
 * the record chosen by getFirstListSelectID, and passes the text to contentInit. firstListInit
 * resets the paging flag, so a fresh list starts with no next page.
 */
package com.xm.gorilla.site;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.base.ListController;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.util.Logger;

import me.gorilla.model.BookRecord;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AmhlNewsParser extends ListController{
    /**
     * Created on the first getInstance call and shared by every later caller, so the paging fields
     * below carry over between calls.
     */
    private static AmhlNewsParser instance = null;

    // control page more index
    private Boolean hasMoreList;
    /**
     * Set together with hasMoreList by firstListParser from the next-page link's href. It is left
     * unchanged when no such link is found, so it may still hold an earlier page's link.
     */
    private String nextListUrl;

    public static AmhlNewsParser getInstance() {
        if(instance == null) {
            instance = new AmhlNewsParser();
        }
        return instance;
    }

    private AmhlNewsParser(){
        super();
    }

    @Override
    public void firstListInit() {
        super.firstListInit();
        // Cleared here so that hasMoreFirstList reports false until firstListParser finds a
        // next-page link.
        hasMoreList = false;
    }

    @Override
    public String getRootListURL() {
        return null;
    }

    @Override
    public String getFirstListURL() {
        // The first parameter is appended to the site root as a relative path; it must be a
        // String, or the cast throws ClassCastException.
        return "http://www.amhl.net/" + (String)getFirstParam();
    }

    @Override
    public void rootListParser(SimpleCallback callback){
    }

    @Override
    public void firstListParser(SimpleCallback callback) {
        Logger.debug("firstListParser in ...");
        String listPage = getFirstListSource();
        // A null or empty source returns before parsing, leaving the stored records and the paging
        // state as they were.
        if (StringUtils.isEmpty(listPage)) {
            Logger.error("error, no page source.");
            return ;
        }

        Elements elements;
        Document doc = Jsoup.parse(listPage);
        Element docElement = doc.getElementById("list_article");
        // Each label element inside the list_article block is treated as one entry.
        elements = docElement.getElementsByTag("label");
        for (Element storyElement : elements) {
            // get linkHref,linkText,intro
            Element asElement = storyElement.getElementsByAttributeValue("accesskey", "x").get(0);
            // Title and link come from the first anchor with accesskey x in the entry; the intro
            // below is the text of the entry's second p element.
            String linkHref = asElement.attr("href");
            String linkText = asElement.text();
            // intro
            String intro = storyElement.getElementsByTag("p").get(1).text();

            Logger.debug("parseAmhl linkHref..." + linkHref);
            Logger.debug("parseAmhl linkText..." + linkText);
            Logger.debug("parseAmhl intro..." + intro);

            BookRecord book = new BookRecord();

            // Each record is tagged with the currently selected site, and its reply count starts
            // at zero.
            book.setSelectID(Gorilla.getInstance().getSelectedSite());
            book.setTitle(linkText);
            book.setUrl(linkHref);
            book.setSummary(intro);
            book.setReply(0);

            // Records are inserted one by one as they are parsed, so the entries from each list
            // page accumulate in firstListManager.
            firstListManager.insert(book);
        }

        int temp = 0;
        String pageTemp;
        // The first element of class page is the pager; when it is absent, both the page-number
        // text and the next-link lookup below are skipped.
        Element headElement = docElement.getElementsByClass("page").first();
        if (headElement != null) {
            Element headPage = headElement.getElementsByAttributeValue("href", "#").get(1);
            if (headPage != null) {
                pageTemp = headPage.text();
                temp = pageTemp.indexOf('/');
                String currentPageNumber = temp >= 0 ? pageTemp.substring(0, temp) : pageTemp;
                String totalPageNumber = pageTemp.lastIndexOf('/') > temp
                        ? pageTemp.substring(temp + 1, pageTemp.lastIndexOf('/')) : "";
                String head =  "\u7b2c" + currentPageNumber + "\u9875     \u5171" + totalPageNumber + "\u9875";
            }
        }

        // An anchor whose title starts with the given text marks the next page; with no pager, an
        // empty Elements is used so that first() yields null.
        Elements nextElements = headElement != null
                ? headElement.select("a[title^=\u4e0b\u4e00\u9875]") : new Elements();
        Element nextPage = nextElements.first();
        // Finding the link sets both fields used by getFirstListMoreURL and hasMoreFirstList;
        // otherwise only the flag drops to false.
        if (nextPage != null) {
            hasMoreList = true;
            nextListUrl = nextPage.attr("href");
        }
        else {
            hasMoreList = false;
        }
        return ;
    }

    @Override
    public Boolean hasMoreFirstList() {
        return hasMoreList;
    }

    @Override
    public String getFirstListMoreURL() {
        return nextListUrl;
    }

    @Override
    public void commentInit() {

    }

    @Override
    public void commentListParser() {

    }

    @Override
    protected String getNewsContentEncoding() {
        // Both article pages and list pages are decoded as GB2312 before parsing.
        return "GB2312";
    }

    @Override
    protected String getFirstListEncoding() {
        return "GB2312";
    }

    @Override
    public void newsContentParser() {
        Logger.debug("newsContentParser in...");
        String readContentData = getNewsContentSource();
        if (StringUtils.isEmpty(readContentData)) {
            Logger.error("error, no page source.");
            return ;
        }

        Document doc = Jsoup.parse(readContentData);
        if (doc != null) {
            StringBuffer sbf = new StringBuffer();
            // The article text is taken from the element with id read_tpc.
            Element mainPart = doc.getElementById("read_tpc");
            Elements paragraphs = mainPart.getElementsByTag("p");
            // Each non-empty p element becomes one line, indented by eight spaces and ended with
            // CRLF. Only when there are no p elements at all are span elements used in the same
            // way. Example: paragraphs "A" and "" give "        A\r\n".
            if (paragraphs.size() > 0) {
                for (Element paragraph : paragraphs) {
                    if (paragraph.text().length() > 0) {
                        sbf.append("        " + paragraph.text()
                                + "\r\n");
                    }
                }
            } else {
                paragraphs = mainPart.getElementsByTag("span");
                if (paragraphs.size() > 0) {
                    for (Element paragraph : paragraphs) {
                        if (paragraph.text().length() > 0) {
                            sbf.append("        " + paragraph.text()
                                    + "\r\n");
                        }
                    }
                }
            }

            String content = sbf.toString();
            // The text goes into the record selected in the list, found through
            // getFirstListSelectID. contentInit is called only once that record exists and has
            // been updated.
            BookRecord book = firstListManager.queryByID(getFirstListSelectID());
            if (book != null) {
                book.setContent(content);
                firstListManager.updateObject(book);

                contentInit(content);
            }
            else {
                Logger.error("error main list not found ");
            }
        }
    }
}
