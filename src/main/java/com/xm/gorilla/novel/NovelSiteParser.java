/*
 * Adapts the generic NovelSite fetch-and-parse flow to one JSON novel service. It supplies the
 * request URLs and uses fastjson to turn each response into records stored through rootListManager
 * (categories), firstListManager (book lists and search hits), secondListManager (chapter indexes)
 * and novelDownloadingManager (download queues). Book list pages are chained by saving the next
 * page URL after each parse. Chapter index pages are counted in chapterPageNum, which
 * buildIndexUrl resets and buildPageUrl advances, so for one book those calls must come in that
 * order. getInstance hands out one shared object, so this paging state is shared by all its
 * callers.
 */
package com.xm.gorilla.novel;

import com.alibaba.fastjson.JSON;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.novel.response.BookPageResponse;
import com.xm.gorilla.novel.response.CategoryListResponse;
import com.xm.gorilla.novel.response.ChapterListResponse;
import com.xm.gorilla.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.gorilla.model.BookRecord;
import me.gorilla.model.BookRecord2;
import me.gorilla.model.MediaHistory;
import me.gorilla.model.PaidBookRecord;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;

public class NovelSiteParser extends NovelSite {
    /**
     * Number of the last chapter index page requested. It is 0 after buildIndexUrl, then becomes
     * 1, 2 and so on with each non-null buildPageUrl call.
     */
    private int chapterPageNum;
    private Boolean hasMore;
    private static NovelSiteParser instance;

    @Override
    String readChapter() {
        Logger.debug("getSiteBaseURL");
        return null;
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static NovelSiteParser getInstance() {
        if (instance == null) {
            instance = new NovelSiteParser();
        }
        return instance;
    }

    @Override
    protected String getCategoryUrl() {
        String baseUrl = "http://novel-api.example/novel/category/getCategoryList";
        Logger.debug("category url: ", baseUrl);
        return baseUrl;
    }

    @Override
    protected String getNovelListUrl() {
        // Reads the selected category record written by onPageParsed. Its url field holds the
        // service's category id as text, not a URL, and the request always starts at page 1.
        Long key = super.getCategoryId();
        BookRecord2 bookRecord2 = rootListManager.queryById(key);
        String categoryId = bookRecord2.getUrl();
        String url = buildEntityFromIndex(categoryId, 1);

        Logger.debug("novel list url: ", url);
        return url;
    }

    /**
     * Returns a plain GET URL string, not a request entity. categoryId is inserted as given, and
     * each page holds 10 books.
     */
    private String buildEntityFromIndex(String categoryId, int pageNum) {
        final String baseUrl = "http://novel-api.example/novel";
        final String listUrl = "/site/categoryBooks?categoryId=";
        int pageSize = 10;

        // For category "12" and page 3 the result ends in categoryId=12&pageNum=3&pageSize=10.
        return String.format(Locale.getDefault(), "%s%s%s&pageNum=%d&pageSize=%d",
                baseUrl, listUrl, categoryId, pageNum, pageSize);
    }

    @Override
    protected void onPageParsed() {
        Logger.debug("category list parser ");
        String pageSource = getPageSource();
        if (pageSource == null) {
            Logger.error("page source is null!");
            return;
        }
        // Nothing is stored unless the response parses and reports success. Records stored earlier
        // are not removed here.
        CategoryListResponse bookRecordList = JSON.parseObject(pageSource, CategoryListResponse.class);
        if (bookRecordList != null && bookRecordList.isSuccess()) {
            String oldListUrl = getCategoryUrl();
            // Every category gets the same select id: the hashCode of the category URL, widened to
            // long. String.hashCode depends only on the text, so the id is the same on every run.
            int uid = oldListUrl.hashCode();
            for (CategoryListResponse.Category key : bookRecordList.getData()) {
                int categoryId = key.getCategoryId();
                String categoryName = key.getTitle();
                int isWork = key.getIsWork();

                BookRecord2 bookRecord2 = new BookRecord2();
                bookRecord2.setSelectID((long) uid);
                bookRecord2.setTitle(categoryName);
                // The numeric category id is kept as decimal text in url, and the isWork flag as
                // text in albumId. getNovelListUrl reads the url field back.
                bookRecord2.setUrl(String.valueOf(categoryId));
                bookRecord2.setAlbumId(String.valueOf(isWork));
                rootListManager.insert(bookRecord2);
            }
        }
    }

    /**
     * Stores one BookRecord per book under the caller's uid. Afterwards it either saves the URL of
     * the next page, when the service reports one, or clears the saved URL; hasNextListUrl returns
     * true only while getNextListUrl gives a non-null value.
     */
    @Override
    void parseNovelList(final int uid) {
        Logger.debug("novelListParser");

        int siteType = Gorilla.getInstance().getSiteType();
        BookPageResponse bookRecordList = JSON.parseObject(getPageSource(), BookPageResponse.class);

        if (bookRecordList != null && bookRecordList.isSuccess()) {
            for (BookPageResponse.PageInfo.BookItem item : bookRecordList.getData().getList()) {
                String title = item.getBookName();
                String url = String.valueOf(item.getBookId());
                String author = item.getAuthor();
                String latestTitle = "最新章节:" + item.getLatestChapterTitle();
                String siteTitle = "来源:" + item.getSiteName();
                // The list title carries the source site name, so book "X" from site "Y" is titled
                // "X 来源:Y". The summary packs the latest chapter, update time, author, chapter
                // count and serial state into one line.
                String detailTitle = title + " " + siteTitle;
                Boolean isEnd = item.isIsEnd();
                String sendString = isEnd ? "完本" : "连载中。。。";
                String updateTime = "更新时间:" + item.getUpdateTime();
                String summary = latestTitle + " " + updateTime + " " +
                        author + " 共：" + item.getChapters() + "章 " + sendString;
                String more = item.getBrief();

                Logger.debug("summary: " + summary);
                Logger.debug("more: " + more);

                BookRecord record = new BookRecord();
                record.setUid(uid);
                record.setNovelSite(siteType);
                record.setTitle(detailTitle);
                record.setPageCoding(item.getPageCoding());
                record.setUrl(url);
                record.setAuthor(author);
                record.setSummary(summary);
                record.setMore(more);
                record.setIsEnd(isEnd);
                // Total and read position both start at 0. The chapter count from the service
                // appears only inside the summary text.
                record.setTotal(0);
                record.setReadPos(0);
                record.setSite(item.getSiteId());

                firstListManager.insert(record);
            }

            // 发现有下一页相关内容， 则更新地址
            if (bookRecordList.getData().isHasNextPage()) {
                // The next URL combines the stored category id with the page number the service
                // gives. Page 2 of category "12" ends in categoryId=12&pageNum=2&pageSize=10.
                int nextPageNum = bookRecordList.getData().getNextPage();
                String listUrl = rootListManager.queryById(super.getCategoryId()).getUrl();
                String newListUrl = buildEntityFromIndex(listUrl, nextPageNum);
                Logger.debug("next page url: " + nextPageNum);
                saveNextListUrl(newListUrl);
            } else {
                clearNextListUrl();
            }
        }
    }

    @Override
    protected String buildIndexUrl(Long key, String listURL) {
        Logger.debug("getChapterIndexURL");
        Logger.debug("siteId: " + key);
        Logger.debug("url: " + listURL);
        // Resets chapter paging state whenever a new index URL is built: this URL gives page 0,
        // and buildPageUrl goes on from page 1.
        chapterPageNum = 0;
        hasMore = false;
        // The counter is reset before this null check, so even a failed build restarts chapter
        // paging.
        if (key == null || listURL == null) return null;
        // key and listURL become path segments. For key 5 and listURL "77" the path ends in
        // /index/5/77/asc.
        return "http://novel-api.example/novel/chapter/index/" + key + "/" + listURL + "/asc";
    }

    @Override
    protected String buildPageUrl(String url) {
        String chapterIndex = url;
        // A null url returns before the increment, so no page number is used up.
        if (url == null) {
            return null;
        } else {
            String page = "http://novel-api.example/novel/chapter/index?bookId=";
            // Chapter pages are 0-based here with 30 entries each, while book list pages start at
            // 1. The index URL gave page 0, and each request asks for the page after the last one.
            String suffix = "&pageNum=" + ++chapterPageNum + "&pageSize=30";
            // The argument goes straight after bookId=, so callers pass the book id rather than a
            // full URL.
            return page + chapterIndex + suffix;
        }
    }

    @Override
    protected Boolean hasNextListUrl() {
        String nextListUrl = getNextListUrl();
        Logger.debug("has more novel list url ", nextListUrl);
        if (nextListUrl == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Stores every chapter in the loaded index page under the selected book's id. Before
     * inserting, it sets the book total to the number of chapters in this response.
     */
    @Override
    void notifyIndexLoaded(Callbacks.CountCallback callback) {
        Logger.debug("novelIndexParser");
        long uid = getSelectedNovelID();

        ChapterListResponse entityList = JSON.parseObject(getPageSource(), ChapterListResponse.class);
        if (entityList != null && entityList.getData() != null) {
            updateNovelTotal(entityList.getData().size());
            List<ChapterListResponse.Chapter> indexList = entityList.getData();
            int count = 0;
            for (ChapterListResponse.Chapter item : indexList) {
                String title = item.getTitle();
                String url = String.valueOf(item.getChapterId());

                PaidBookRecord record = new PaidBookRecord();
                record.setUid((int) uid);
                record.setSourceUrl(item.getUrl());
                record.setHasContent(item.isHasContent());
                record.setTitle(title);
                record.setUrl(url);
                record.setSummary(" ");

                secondListManager.insert(record);
                count = count + 1;
                // RefreshEvent is posted at most once per call, when the 800th chapter of this
                // response is inserted. A response with fewer than 800 chapters posts none, and
                // one with 2000 still posts only once, at the 800th.
                if (count == 800){
                    Logger.info("index equal, send refresh");
                    EventBus.getDefault().post(new RefreshEvent());
                }
            }
        }
    }

    /**
     * When hasContentFlag(index) is true, the base class loads the chapter its usual way.
     * Otherwise the stored source URL for that index is handed to loadChapterWithPage.
     */
    @Override
    protected void loadOnlineChapter(final int index, final Callbacks.SimpleCallback callback) {
        if (hasContentFlag(index)) {
            super.loadOnlineChapter(index, callback);
        } else {
            String sourceUrl = getSourceUrl(index);
            super.loadChapterWithPage(index, sourceUrl, callback);
        }
    }

    @Override
    public String getRealChapterURL(String chapterURL) {
        // Chapter id 123 maps to the service path chapter/123. saveDownloadedIndex calls this to
        // store full chapter URLs in the download queue.
        String realUrl = "http://novel-api.example/novel/chapter/" + chapterURL;
        Logger.debug("real chapter url:", realUrl);
        return realUrl;
    }

    @Override
    public String getParserUrl() {
        String parserUrl = "http://novel-api.example/novel/chapter/parser";
        Logger.debug("parser url: ", parserUrl);
        return parserUrl;
    }

    /**
     * Returns the source text unchanged after passing it to contentInit. Null or empty input
     * returns null and skips contentInit.
     */
    @Override
    String parseChapterContent(String sourceString) {
        Logger.debug("novelChapterParser");
        if (sourceString == null || sourceString.length() == 0) {
            Logger.error("wrong page source.");
            return null;
        } else {
            String pageSource = sourceString;
            contentInit(pageSource);
            return pageSource;
        }
    }

    @Override
    void saveDownloadedIndex(String pageContent) {
        Logger.debug("---add2Downloading---");
        ChapterListResponse chapterList = JSON.parseObject(pageContent, ChapterListResponse.class);
        if (chapterList != null && chapterList.isSuccess()) {
            int uid = getSelectedUrlHash();
            int novelSite = getSelectedSiteType();
            String novelTitle = getSelectedTitle();
            Logger.debug("novelTitle: " + novelTitle);
            for (ChapterListResponse.Chapter entity : chapterList.getData()) {
                String title = entity.getTitle();
                String url = getRealChapterURL(String.valueOf(entity.getChapterId()));

                MediaHistory bookRecord = new MediaHistory();
                bookRecord.setHashCode(uid);
                bookRecord.setNovelSite(novelSite);
                bookRecord.setTitle(title);
                bookRecord.setUrl(url);
                bookRecord.setSummary(novelTitle);
                bookRecord.setHasContent(entity.isHasContent());
                bookRecord.setSourceUrl(entity.getUrl());
                bookRecord.setStatus(0);
                novelDownloadingManager.insert(bookRecord);
            }
        } else {
            Logger.error("add 2 downloading, page source parser error!");
        }
    }

    /**
     * Works like parseNovelList with three differences: results are keyed by the hash of the
     * search URL, the plain book name is the title while the site name moves into the summary, and
     * no next page is recorded. A response that fails to parse or reports failure leads to
     * insertEmptySearchResult.
     */
    @Override
    void onSearchLoaded() {
        Logger.debug("search parser");
        // The search URL is a constant, so results from every search share this one uid.
        int uid = getListBaseUrl().hashCode();
        int siteType = Gorilla.getInstance().getSiteType();
        BookPageResponse bookRecordList = JSON.parseObject(getPageSource(), BookPageResponse.class);

        if (bookRecordList != null && bookRecordList.isSuccess()) {
            for (BookPageResponse.PageInfo.BookItem item : bookRecordList.getData().getList()) {
                String title = item.getBookName();
                String url = String.valueOf(item.getBookId());
                String author = item.getAuthor();
                String latestTitle = "最新章节:" + item.getLatestChapterTitle();
                String siteTitle = "来源:" + item.getSiteName();
                Boolean isEnd = item.isIsEnd();
                String sendString = isEnd ? "完本" : "连载中。。。";
                String updateTime = "更新时间:" + item.getUpdateTime();
                String summary = latestTitle + " " + siteTitle + " " +
                        updateTime + " " +
                        author + " " + item.getChapters() + "章 " + sendString;
                String more = item.getBrief();

                Logger.debug("summary: " + summary);
                Logger.debug("more: " + more);

                BookRecord record = new BookRecord();
                record.setUid(uid);
                record.setNovelSite(siteType);
                record.setTitle(title);
                record.setPageCoding(item.getPageCoding());
                record.setUrl(url);
                record.setAuthor(author);
                record.setSummary(summary);
                record.setMore(more);
                record.setIsEnd(isEnd);
                record.setTotal(0);
                record.setReadPos(0);
                record.setSite(item.getSiteId());

                firstListManager.insert(record);
            }
        } else {
            insertEmptySearchResult();
        }
    }

    /**
     * Builds the form body words=<title>&pageNum=1&pageSize=50 in getPageCoding's charset, so only
     * the first 50 hits are requested. It returns null if the charset is rejected; Java requires
     * UTF-8 support, so that branch is not expected to run.
     */
    @Override
    UrlEncodedFormEntity buildSearchEntity(String title) {
        Logger.debug("content: " + title);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("words", title));
        nvps.add(new BasicNameValuePair("pageNum", "1"));
        nvps.add(new BasicNameValuePair("pageSize", "50"));
        UrlEncodedFormEntity entityRequest = null;
        try {
            entityRequest = new UrlEncodedFormEntity(nvps, getPageCoding());
        } catch (UnsupportedEncodingException e) {
            Logger.error("error: " + e.getMessage());
        }
        return entityRequest;
    }

    /**
     * The same charset is used to encode the search form in buildSearchEntity.
     */
    @Override
    protected String getPageCoding() {
        return "UTF-8";
    }

    @Override
    protected String getListBaseUrl() {
        // Besides being the search endpoint, this constant's hash keys search results in
        // onSearchLoaded.
        return "http://novel-api.example/novel/site/searchByWords";
    }

}
