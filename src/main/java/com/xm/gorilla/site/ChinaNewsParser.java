/*
 * Collects headline links from one site's list page, read as UTF-8, into BookRecord entries, and
 * later extracts an article page's text into the selected entry. firstListParser walks every dd_bt
 * block and inserts one record per anchor that has both an href and text, turning relative links
 * into absolute ones. hasMoreFirstList returns false, so the base ListController is given a single
 * list page. newsContentParser tries three sources for the text in turn. It stores the result in
 * the record chosen by getFirstListSelectID and passes it to contentInit.
 */
package com.xm.gorilla.site;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.base.ListController;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.util.Logger;

import java.util.Iterator;

import me.gorilla.model.BookRecord;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ChinaNewsParser extends ListController{
    /**
     * Created by the first getInstance call and then shared by every caller.
     */
    private static ChinaNewsParser instance = null;

    public static ChinaNewsParser getInstance() {
        if (instance == null) {
            instance = new ChinaNewsParser();
        }
        return instance;
    }

    private ChinaNewsParser() {
        super();
    }

    @Override
    public String getRootListURL() {
        return null;
    }

    @Override
    public String getFirstListURL() {
        // The first parameter is appended to the site root as a relative path and must be a
        // String, or the cast throws ClassCastException.
        return "http://www.chinanews.com/" + (String)getFirstParam();
    }

    @Override
    public void rootListParser(SimpleCallback callback) {

    }

    @Override
    public void firstListParser(SimpleCallback callback) {
        Logger.debug("firstListParser in ...");
        String listPage = getFirstListSource();
        // A null or empty source returns without inserting anything.
        if (StringUtils.isEmpty(listPage)) {
            Logger.error("error, no page source.");
            return;
        }

        Document doc = Jsoup.parse(listPage);
        // Every element of class dd_bt is an area of headlines, and each anchor inside it becomes
        // a candidate entry.
        Elements mainElements = doc.getElementsByClass("dd_bt");

        Iterator<Element> areas = mainElements.iterator();
        String linkHref;
        String linkText;

        while (areas.hasNext()) {
            Element area = areas.next();
            Elements ps = area.getElementsByTag("a");
            for (Element a : ps) {
                linkHref = a.attr("href");
                linkText = a.text();

                // Anchors missing either an href or text are skipped.
                if (linkHref.length() > 0 && linkText.length() > 0) {
                    // make protocol-relative and site-relative links absolute
                    if (linkHref.startsWith("//")) {
                        // A link starting with // gets the http: scheme. Any other link without an
                        // http or https scheme is appended to the site root, so a path such as
                        // a.shtml becomes the root URL followed by a.shtml.
                        linkHref = "http:" + linkHref;
                    } else if (!linkHref.startsWith("http://") && !linkHref.startsWith("https://")) {
                        linkHref = "http://www.chinanews.com/" + linkHref;
                    }

                    Logger.debug("linkHref element--->" + linkHref);
                    Logger.debug("linkText element--->" + linkText);

                    BookRecord book = new BookRecord();

                    book.setSelectID(Gorilla.getInstance().getSelectedSite());
                    book.setTitle(linkText);
                    book.setUrl(linkHref);
                    // The list page gives no intro, so the summary is a single space.
                    book.setSummary(" ");
                    book.setReply(0);

                    firstListManager.insert(book);
                }
            }
        }
    }

    @Override
    public Boolean hasMoreFirstList() {
        // No paging: each list is treated as a single page.
        return false;
    }

    @Override
    public void newsContentParser() {
        Logger.debug("newsContentParser in...");
        String readContentData = getNewsContentSource();
        if (StringUtils.isEmpty(readContentData)) {
            Logger.error("error, no page source.");
            return;
        }

        // Stays true unless all three text sources below come up empty, in which case the record
        // is left untouched.
        Boolean parserHtml = true;
        Document doc = Jsoup.parse(readContentData);
        if (doc != null) {
            StringBuffer sbf = new StringBuffer();
            Elements paragraphs = doc
                    .getElementsByTag("p");
            // First choice: every non-empty p element in the whole document, one indented,
            // CRLF-ended line each.
            if (paragraphs.size() > 0) {
                for (Element paragraph : paragraphs) {
                    if (paragraph.text().length() > 0) {
                        sbf.append("        "
                                + paragraph.text() + "\r\n");
                    }
                }
            } else {
                // Second choice, used when there are no p elements: the whole text of the element
                // with id content, as one indented line.
                Element mainPart = doc
                        .getElementById("content");
                if (mainPart != null) {
                    sbf.append("        "
                            + mainPart.text() + "\r\n");
                } else {
                    Logger.info("no content, try to find a elements");
                    // Last resort: the text of every anchor, joined with no separators or
                    // indentation.
                    paragraphs = doc.getElementsByTag("a");
                    if (paragraphs.size() > 0) {
                        for (Element paragraph : paragraphs) {
                            sbf.append(paragraph.text());
                        }
                    } else {
                        Logger.error("no any content find!");
                        parserHtml = false;
                    }
                }
            }

            if (parserHtml) {
                String content = sbf.toString();

                // The text goes into the record selected in the list, found through
                // getFirstListSelectID; contentInit runs only after that record has been updated.
                BookRecord book = firstListManager.queryByID(getFirstListSelectID());
                if (book != null) {
                    book.setContent(content);
                    firstListManager.updateObject(book);

                    contentInit(content);
                }
                else {
                    Logger.error("error main list not found ");
                }
            } else {
                Logger.error("parserHtml is wrong, very wrong!");
            }
        }
    }

    @Override
    public void commentInit() {

    }

    @Override
    public void commentListParser() {

    }

    @Override
    protected String getNewsContentEncoding() {
        // Both article pages and list pages are decoded as UTF-8.
        return "UTF-8";
    }

    @Override
    protected String getFirstListEncoding() {
        return "UTF-8";
    }


}
