/*
 * Scrapes yispace.net category pages with jsoup through one shared instance, following the site's
 * own pager links. The first page is built from a category slug in getFirstParam. Each later page
 * uses the "next page" href that firstListParser captured from the previous page, and that parser
 * also sets hasMore. So calls must go firstListInit, then getFirstListURL, then firstListParser,
 * page by page. newsContentParser takes the entry body, strips keyword-link spans and its last
 * paragraph, stores it on the selected record and calls contentInit.
 */
package com.xm.gorilla.site;

import com.umeng.analytics.MobclickAgent;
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

public class YispaceSource extends ListController {
    private static YispaceSource instance = null;
    /**
     * Starts at 1 after init. It is only compared with 1, to choose between the category URL and
     * nextPageURL.
     */
    private int pageIndex;
    /**
     * Holds the href found on the last parsed page. It is not cleared when no link is found;
     * hasMore turns false instead.
     */
    private String nextPageURL;
    private Boolean hasMore;

    public static YispaceSource getInstance() {
        if (instance == null) {
            instance = new YispaceSource();
        }
        return instance;
    }
    private YispaceSource() {
    }

    @Override
    public String getRootListURL() {
        return null;
    }

    @Override
    public void rootListParser(final Callbacks.SimpleCallback callback) {

    }

    @Override
    public void firstListInit() {
        super.firstListInit();
        pageIndex = 1;
        hasMore = false;
    }

    @Override
    public String getFirstListURL() {
        String partUrl = (String)getFirstParam();
        String url;
        if (pageIndex == 1) {
            if (partUrl.equals("gaoxiaoduanzi")) {
                MobclickAgent.onEvent(Gorilla.getInstance(), "joke_duanzi");
            }
            url = "http://yispace.net/category/" + partUrl;
        } else {
            url = nextPageURL;
        }

        return url;
    }

    @Override
    public Boolean hasMoreFirstList() {
        return hasMore;
    }

    @Override
    public void firstListParser(final Callbacks.SimpleCallback callback) {
        Logger.d("firstListParser in ...");
        String pageSource = getFirstListSource();
        if (StringUtils.isEmpty(pageSource)) {
            Logger.e("error, no page source.");
            return;
        }

        Document document = Jsoup.parse(pageSource);
        Elements storyElements = document.select("div.wrapper>div.content>ul.excerpt.thumb>li");
        Logger.d("size " + storyElements.size());
        for (Element story: storyElements) {
            // Each list item must have a title link, a description and a time element. If any is
            // missing, first() returns null and the text() call throws, which ends the parse.
            Element titleElement = story.select("h2.excerpt-tit>a").first();
            String title = titleElement.text();
            String url = titleElement.attr("href");
            String summary = story.select("p.excerpt-desc").first().text();
            String more = story.select("div.excerpt-time").first().text();
            Logger.d("title " + title);
            Logger.d("url " + url);
            Logger.d("summary " + summary);
            Logger.d("more " + more);

            BookRecord bookRecord = new BookRecord();
            bookRecord.setSelectID(Gorilla.getInstance().getSelectedSite());
            bookRecord.setTitle(title);
            bookRecord.setUrl(url);
            bookRecord.setSummary(summary);
            bookRecord.setMore(more);
            bookRecord.setReply(0);
            firstListManager.insert(bookRecord);
        }

        // hasMore is reset before the pager is scanned, so a page with no matching link ends the
        // list.
        hasMore = false;

        Elements pageLinks = document.select("div.wrapper>div.content>div.paging>a");
        for (Element page : pageLinks) {
            Logger.d("page.text() " + page.text());
            // Link text is compared with a localized string resource. If several links match, the
            // last one sets nextPageURL.
            if( page.text().equals(Gorilla.getInstance().getString(R.string.story_next_page))) {
                hasMore = true;
                nextPageURL = page.attr("href");
            }
        }
        Logger.d("mHasMoreFirstList " + hasMore);
        Logger.d("mFirstListNextPageURL " + nextPageURL);
        pageIndex++;
    }

    @Override
    public void newsContentParser() {
        Logger.d("newsContentParser in...");
        String pageSource = getNewsContentSource();
        if (StringUtils.isEmpty(pageSource)) {
            Logger.e("error, no page source.");
            return;
        }

        Document document = Jsoup.parse(pageSource);
        if (document != null) {
            StringBuilder builder = new StringBuilder();

            // Assumes the page has an entry; a missing div.entry leaves story null, and the next
            // select throws.
            Element story = document.select("div.content>div.entry").first();
            // Removes each keyword-link span together with its text, while keeping the rest of its
            // paragraph.
            if (story.select("p>span.wp_keywordlink") != null) {
                story.select("p>span.wp_keywordlink").remove();
            }
            if (!story.select("p").isEmpty()) {
                // Drops the final paragraph of the entry. Skipped when the body has no
                // paragraph, because last() returns null on an empty selection.
                story.select("p").last().remove();
            }
            builder.append(story.html());

            // The cleaned HTML goes to the record selected in the list; if none is found, only an
            // error is logged and contentInit is not called.
            BookRecord bookRecord = firstListManager.queryByID(getFirstListSelectID());
            if (bookRecord != null) {
                bookRecord.setContent(builder.toString());
                firstListManager.updateObject(bookRecord);
                contentInit(builder.toString());
            } else {
                Logger.e("error first list not found ");
            }
        }
    }
}
