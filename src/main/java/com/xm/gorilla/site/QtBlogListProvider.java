/*
 * Lists categories and articles from a JSON web service and loads each article's text.
 * rootListParser stores each category as a BookRecord2 whose url is the category id. After
 * firstListInit resets paging, getFirstListURL and firstListParser alternate: they insert
 * BookRecord rows whose url is the article id and advance the page while the service reports a
 * next page. getNewsURL and newsContentParser both look up the selected row by
 * getFirstListSelectID, build the article address from its id and store the returned text back on
 * that row. getInstance creates one shared instance lazily.
 */
package com.xm.gorilla.site;

import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.base.ListController;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.model.CategoryListResponse;
import com.xm.gorilla.model.PageResponse;
import com.xm.gorilla.music.response.StringDataResponse;
import com.xm.gorilla.util.Logger;

import me.gorilla.model.BookRecord;
import me.gorilla.model.BookRecord2;

import org.apache.commons.lang3.StringUtils;

public class QtBlogListProvider extends ListController {
    /** The article address; getNewsURL and the auto reader's getContentURL append the id to it. */
    private static final String CONTENT_URL = "http://content.example/music/QtBlog/getContent/";

    private static QtBlogListProvider instance = null;

    /**
     * One-based page of the article index. firstListParser increments it only when the response
     * reports a next page, so the next getFirstListURL call fetches that page.
     */
    private int firstListPage;
    private int listCount;
    /**
     * Whether another index page exists. It is reset to false by firstListInit, and an
     * unsuccessful or data-less response leaves it unchanged.
     */
    private Boolean hasMore = false;

    private QtBlogListProvider() {

    }

    public static QtBlogListProvider getInstance() {
        if (instance == null) {
            instance = new QtBlogListProvider();
        }
        return instance;
    }

    @Override
    public String getRootListURL() {
        return "http://content.example/music/QtBlog/category";
    }

    @Override
    public void rootListParser(SimpleCallback callback) {
        // Empty source stops parsing with nothing inserted. A failed response, or one without
        // data, likewise inserts nothing.
        String pageSource = getRootListSource();
        if (StringUtils.isEmpty(pageSource)) {
            Logger.error("pageSource is null!");
            return;
        }
        CategoryListResponse nresponse = JSON.parseObject(pageSource, CategoryListResponse.class);
        if (nresponse.isSuccess() && nresponse.getData() != null) {
            for (CategoryListResponse.CategoryItem item : nresponse.getData()) {
                BookRecord2 book = new BookRecord2();
                book.setSelectID(Gorilla.getInstance().getSelectedSite());
                book.setTitle(item.getTitle());
                book.setUrl(String.valueOf(item.getCategoryId()));
                rootListManager.insert(book);
            }
        }

        Logger.debug("end");
    }

    @Override
    public void firstListInit() {
        super.firstListInit();
        // The superclass reset runs first. Paging then restarts at page 1, with no further pages
        // assumed until a response says otherwise.
        firstListPage = 1;
        hasMore = false;
        listCount = 0;
    }

    @Override
    public String getFirstListURL() {
        // The page number comes last: if getFirstParam returns 7 and this is page 2, the URL ends
        // in getIndex/7/2.
        String url = "http://content.example/music//QtBlog/getIndex/" + getFirstParam() + "/" + firstListPage;
        Logger.debug("first url ", url);
        return url;
    }

    @Override
    public void firstListParser(SimpleCallback callback) {
        Logger.debug("firstListParser ");
        String pageSource = getFirstListSource();
        if (StringUtils.isEmpty(pageSource)) {
            Logger.error("pageSource is null!");
            return;
        }
        PageResponse nresponse = JSON.parseObject(pageSource, PageResponse.class);
        if (nresponse != null && nresponse.isSuccess() && nresponse.getData() != null) {
            PageResponse.PageInfo pageInfo = nresponse.getData();
            if (pageInfo.getList() != null) {
                for (PageResponse.PageInfo.ArticleItem item : pageInfo.getList()) {
                    BookRecord book = new BookRecord();
                    book.setSelectID(Gorilla.getInstance().getSelectedSite());
                    book.setTitle(item.getTitle());
                    book.setSummary(item.getSummary());
                    // The numeric article id is stored as the row's url, and getNewsURL later
                    // prefixes CONTENT_URL to it.
                    book.setUrl(String.valueOf(item.getIndexId()));
                    firstListManager.insert(book);
                }
            }

            if (pageInfo.isHasNextPage()) {
                hasMore = true;
                firstListPage++;
            } else {
                hasMore = false;
            }
        }
    }

    @Override
    public Boolean hasMoreFirstList() {
        return hasMore;
    }

    @Override
    public String getNewsURL() {
        String url = null;
        BookRecord bore = firstListManager.queryByID(getFirstListSelectID());
        // Null is returned when no row matches the selected id.
        if (bore != null) {
            url = CONTENT_URL + bore.getUrl();
        }
        Logger.debug("url " + url);
        return url;
    }

    @Override
    public String getContentURL(Cursor cursor) {
        // Auto read downloads by this url, so it gets the same content path as getNewsURL.
        return CONTENT_URL + super.getContentURL(cursor);
    }

    @Override
    public void newsContentParser() {
        String pageSource = getNewsContentSource();
        if (StringUtils.isEmpty(pageSource)) {
            Logger.error("pageSource is null!");
            return;
        }
        StringDataResponse nresponse = JSON.parseObject(pageSource, StringDataResponse.class);
        if (nresponse != null && nresponse.isSuccess() && nresponse.getData() != null) {
            // The text is cached on the selected row before contentInit pages it. A missing row
            // only logs an error and skips both steps.
            BookRecord bore = firstListManager.queryByID(getFirstListSelectID());
            if (bore != null) {
                bore.setContent(nresponse.getData());
                firstListManager.updateObject(bore);
                contentInit(nresponse.getData());
            } else {
                Logger.error("error main list not found ");
            }
        }
    }

    @Override
    public void commentInit() {

    }

    @Override
    public void commentListParser() {

    }
}
