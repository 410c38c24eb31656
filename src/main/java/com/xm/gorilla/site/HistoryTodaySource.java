/*
 * Serves a single-page "history today" article list and its article bodies from JSON endpoints,
 * through one shared instance. firstListParser reads the fetched list JSON and inserts one
 * BookRecord per entry into firstListManager, storing the entry's index id in the url field. When
 * an article is opened, getNewsURL or getContentURL turns that id into a detail URL.
 * newsContentParser then writes the returned text into the currently selected record and passes it
 * to contentInit. The root list and comment hooks do nothing here.
 */
package com.xm.gorilla.site;

import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.base.ListController;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.model.ArticleListResponse;
import com.xm.gorilla.music.response.StringDataResponse;
import com.xm.gorilla.util.Logger;
import me.gorilla.model.BookRecord;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 历史上的今天
 */
public class HistoryTodaySource extends ListController {
    /** The article address; getNewsURL and the auto reader's getContentURL append the id to it. */
    private static final String CONTENT_URL = "http://history.example/music/HistoryToday/dayDetail/";

    private static HistoryTodaySource instance = null;

    public static HistoryTodaySource getInstance() {
        if (instance == null) {
            instance = new HistoryTodaySource();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get an instance, and it creates one lazily on the
     * first call.
     */
    private HistoryTodaySource() {
    }

    @Override
    public String getRootListURL() {
        return null;
    }

    @Override
    public void rootListParser(final Callbacks.SimpleCallback callback) {

    }

    @Override
    public String getFirstListURL() {
        String url = "http://history.example/music/HistoryToday/today";
        Logger.d("url: ", url);
        return url;
    }

    @Override
    public Boolean hasMoreFirstList() {
        // No page counter feeds getFirstListURL, so the list is a single fixed page.
        return false;
    }

    @Override
    public void firstListParser(final Callbacks.SimpleCallback callback) {
        Logger.d("firstListParser in ...");
        String pageSource = getFirstListSource();
        if (StringUtils.isEmpty(pageSource)) {
            Logger.e("error, no page source.");
            return;
        }
        // Records are inserted only for a response that reports success and carries data.
        // Otherwise nothing is stored, and the callback is not used on any path.
        ArticleListResponse response = JSON.parseObject(pageSource, ArticleListResponse.class);
        if (response != null && response.isSuccess() && response.getData() != null) {
            List<ArticleListResponse.ArticleIndex> articleIndices = response.getData();
            for (ArticleListResponse.ArticleIndex article:articleIndices) {
                long selectID = Gorilla.getInstance().getSelectedSite();
                String title = article.getTitle();
                // The summary is a single space and the reply count is 0. The url field holds only
                // the numeric id as text: id 42 becomes "42", which later resolves to CONTENT_URL
                // + "42".
                String summary = " ";
                BookRecord bookRecord = new BookRecord();
                bookRecord.setSelectID(selectID);
                bookRecord.setTitle(title);
                bookRecord.setUrl(String.valueOf(article.getIndexId()));
                bookRecord.setSummary(summary);
                bookRecord.setReply(0);
                firstListManager.insert(bookRecord);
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
    public String getNewsURL() {
        String url = CONTENT_URL + super.getNewsURL();
        return url;
    }

    @Override
    public String getContentURL(Cursor cursor) {
        // Auto read downloads by this url, so it gets the same detail path as getNewsURL.
        return CONTENT_URL + super.getContentURL(cursor);
    }

    @Override
    public void newsContentParser() {
        Logger.d("newsContentParser in...");
        String pageSource = getNewsContentSource();
        if (StringUtils.isEmpty(pageSource)) {
            Logger.e("error, no page source.");
            return;
        }
        StringDataResponse response = JSON.parseObject(pageSource, StringDataResponse.class);
        if (response != null && response.isSuccess() && response.getData() != null) {
            // Content attaches to the record chosen by getFirstListSelectID. If that record no
            // longer exists, the parsed text is dropped without a log.
            BookRecord bookRecord = firstListManager.queryByID(getFirstListSelectID());
            if (bookRecord != null) {
                String content = response.getData();
                bookRecord.setContent(content);
                firstListManager.updateObject(bookRecord);
                contentInit(content);
            }
        } else {
            // Only reached when the page source was non-empty but the JSON was not a successful
            // response with data; an empty source returns earlier with its own log.
            Logger.e("no page content");
        }
    }
}
