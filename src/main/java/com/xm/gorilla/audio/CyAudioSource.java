/*
 * Adapts one audio service's JSON API to the AudioSite browse-and-download flow. Each level builds
 * a URL on the music host, and its parser reads the fetched body via getContent, maps it with
 * fastjson and inserts rows into a list manager: categories into the first list, books into the
 * second, chapters into the third list or the download list. The ID picked at one level (category
 * ID, then book ID) becomes a path segment of the next level's URL, so levels load in order.
 * Search reuses the second list, and getHideURL resolves a chapter URL into the playable URL and
 * Referer.
 */
package com.xm.gorilla.audio;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.audio.response.BookListResponse;
import com.xm.gorilla.audio.response.BookListResponse.BookInfo;
import com.xm.gorilla.audio.response.CategoryResponse;
import com.xm.gorilla.audio.response.CategoryResponse.CategoryItem;
import com.xm.gorilla.audio.response.ChapterPageResponse;
import com.xm.gorilla.audio.response.ChapterPageResponse.ChapterPageInfo.ChapterItem;
import com.xm.gorilla.audio.response.LinkResponse;
import com.xm.gorilla.audio.response.PageResponse;
import com.xm.gorilla.audio.response.PageResponse.PageInfo.BookItem;
import com.xm.gorilla.common.ServerUrls;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.enums.AudioReferEnum;
import com.xm.gorilla.enums.ChargeEnum;
import com.xm.gorilla.util.HttpUtil;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.UrlUtil;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.gorilla.model.BookDetail;
import me.gorilla.model.BookRecord;
import me.gorilla.model.ChapterInfo2;
import me.gorilla.model.ContentRecord;
import me.gorilla.model.PaidBookRecord;

public class CyAudioSource extends AudioSite {

    /**
     * Folder returned by getPath: the app's audio path plus "/cyAudio", computed once when the
     * class loads.
     */
    private static final String audioPath = Gorilla.getInstance().getAudioPath() + "/cyAudio";

    /**
     * Created on first getInstance call and reused afterwards.
     */
    private static CyAudioSource instance;

    /**
     * Holds the last body read by parseFirstList or parseThirdList; parseSecondList uses a local
     * variable of the same name instead.
     */
    private String pageSource;

    public static CyAudioSource getInstance() {
        if (instance == null) {
            instance = new CyAudioSource();
        }
        return instance;
    }

    @Override
    public String getPath() {
        Logger.i("path " + audioPath);
        return audioPath;
    }

    @Override
    String getFirstListUrl() {
        // One fixed endpoint returns the whole category list in a single response.
        String url = ServerUrls.getMusicHost() + "/audio/v1/category";
        Log.i("root url ", url);
        return url;
    }

    @Override
    void parseFirstList() {
        // 获取页面源代码
        pageSource = getContent(); // 网页源码
        Logger.d("pageSource: " + pageSource);
        if (StringUtils.isEmpty(pageSource)) {
            Logger.e("no page source.");
            return;
        }
        // Every category row is stamped with the currently selected site ID.
        Long tmpSiteId = Gorilla.getInstance().getSelectedSite();
        CategoryResponse response = JSON.parseObject(pageSource, CategoryResponse.class);
        if (response != null && response.isSuccess()) {
            for (CategoryItem item : response.getData()) {
                BookRecord record = new BookRecord();
                // The category ID is kept in the url field and read back by getSecondListUrl2 as a
                // path segment, e.g. ID 12 on page 2 gives /audio/books/12/2.
                record.setUrl(String.valueOf(item.getCategoryId()));
                record.setTitle(item.getTitle());
                // E.g. a total of 120 gives the summary "120 本".
                record.setSummary(item.getTotal() + " 本");
                record.setSelectID(tmpSiteId);
                getFirstListManager().insert(record);
            }
        }
        // Categories are not paged, so hasMore is cleared whenever a body arrived, even if it
        // failed to parse.
        setFirstListHasMore(false);
    }

    @Override
    String getSecondListUrl2() {
        // Null when no category row matches the selected ID; the URL then stays null.
        BookRecord record = getFirstListManager().queryByID(getFirstListSelectId());
        String url = null;
        if (record != null) {
            url = ServerUrls.getMusicHost()
                    + String.format("/audio/books/%s/%d", record.getUrl(), getSecondListPage());
        }
        Logger.i("second list url " + url);
        return url;
    }

    @Override
    void parseSecondList() {
        String pageSource = getContent(); // 网页源码
        if (StringUtils.isEmpty(pageSource)) {

            Logger.e("error, on page source.");
            return;
        }
        Long parentSelectID = getFirstListSelectId();
        PageResponse response = JSON.parseObject(pageSource, PageResponse.class);
        // A failed or unparseable response stops paging.
        if (response == null || !response.isSuccess()) {
            setSecondListHasMore(false);
            return;
        }
        // Paging follows the server's hasNextPage flag.
        setSecondListHasMore(response.getData().isHasNextPage());
        StringBuilder md = new StringBuilder();
        for (BookItem item : response.getData().getList()) {
            // The charge type's short label is appended to the book title after a space.
            String title = item.getTitle() + " " + ChargeEnum.getEnumByType(item.getChargeType()).getBrief();
            String summary = "章节:" + item.getChapters() + " 作者:" + item.getAuthor() + " 演播: " + item.getPlayer();
            // The builder is reset per book so each "more" line holds only that book's fields;
            // optional parts appear only when present, e.g. 0 clicks, no date and a source give
            // 最新章节：<latest> 来源：<source>.
            md.setLength(0);
            md.append("最新章节：");
            md.append(item.getLatestChapterTitle());
            if (item.getClickNum() > 0) {
                md.append(" ");
                md.append("点击：");
                md.append(item.getClickNum());
            }
            if (StringUtils.isNotEmpty(item.getChapterUpdateDate())) {
                md.append(" ");
                md.append("更新日期：");
                md.append(item.getChapterUpdateDate());
            }
            if (StringUtils.isNotEmpty(item.getSource())) {
                md.append(" ");
                md.append("来源：");
                md.append(item.getSource());
            }
            String more = md.toString();
            PaidBookRecord record = new PaidBookRecord();
            record.setSelectID(parentSelectID);
            record.setTitle(title);
            record.setMore(more);
            record.setSummary(summary);
            // The book ID is stored as the url and reused as the album ID; buildDownloadUrl reads
            // it back as the first path segment.
            record.setUrl(String.valueOf(item.getBookId()));
            record.setAuthor(item.getAuthor());
            record.setSiteId(item.getSiteId());
            record.setAlbumId(record.getUrl());
            getSecondListManager().insert(record);
        }
    }

    @Override
    String getThirdListUrl() {
        // Page size 50 matches the size parseThirdList records for the album download.
        String url = buildDownloadUrl(getThirdListPage(), 50);
        Logger.i("third list url " + url);
        return url;
    }

    @Override
    String buildDownloadUrl(int pageNum, int pageSize) {
        String url = null;
        // List type 3 takes the book from the selected history row; every other type uses the
        // selected second-list book. Both yield the same path, e.g. book 88, site 5, page 1, size
        // 50: /audio/index/88/5/1/50/ followed by the trimmed order string, or null when no row
        // matches.
        if (getListType() == 3) {
            ContentRecord record = getHistoryListManager().queryByID(getHistoryListSelectId());
            if (record != null) {
                url = ServerUrls.getMusicHost() + String.format(Locale.getDefault(),
                        "/audio/index/%s/%d/%d/%d/%s", record.getUrl(), record.getSiteId(),
                        pageNum, pageSize, getOrder().trim());
            }
        } else {
            PaidBookRecord record = getSecondListManager().queryByID(getSecondListSelectId());
            if (record != null) {
                url = ServerUrls.getMusicHost() + String.format(Locale.getDefault(),
                        "/audio/index/%s/%d/%d/%d/%s", record.getUrl(), record.getSiteId(),
                        pageNum, pageSize, getOrder().trim());
            }
        }
        Logger.i("third list url " + url);
        return url;
    }

    @Override
    void parseThirdList() {
        pageSource = getContent();
        // An empty body returns without changing hasMore.
        if (StringUtils.isEmpty(pageSource)) {
            return;
        }
        ChapterPageResponse response = JSON.parseObject(pageSource, ChapterPageResponse.class);
        if (response == null || !response.isSuccess()) {
            setThirdListHasMore(false);
            return;
        }
        setThirdListHasMore(response.getData().isHasNextPage());
        // The page number the server returned becomes both the album download's start page and
        // each chapter's pageId.
        int pageId = response.getData().getPageNum();
        getAlbumDownload().setStartPage(pageId);
        // Page size, totals and page labels are filled in only while the album download reports it
        // isn't paged yet.
        if (!getAlbumDownload().isPaged()) {
            int pageSize = 50;
            getAlbumDownload().setPageSize(pageSize);
            int total = response.getData().getTotal();
            getAlbumDownload().setTotalCount(total);
            int pageCount = response.getData().getPages();
            getAlbumDownload().setLastPageNo(pageCount);
            getAlbumDownload().buildPageLabels();
        }
        Long parentId = getSecondListSelectId();
        String albumId = getAlbumId();
        for (ChapterItem item : response.getData().getList()) {
            String title = item.getTitle();
            BookDetail record = new BookDetail();
            record.setSelectID(parentId);
            // Chapters start free; CHARGE makes them paid with a price shown as e.g. "30分" for
            // price 30, VIP makes them non-free without a price, and other types stay free.
            record.setIsFree(true);
            record.setChapterId(String.valueOf(item.getChapterId()));
            // This endpoint is what getHideURL later resolves, e.g. site 5 and chapter 701 give
            // /audio/chapterUrl/5/701.
            record.setUrl(ServerUrls.getMusicHost() + String.format(Locale.getDefault(),
                    "/audio/chapterUrl/%d/%s", item.getSiteId(), record.getChapterId()));
            record.setTitle(title);
            record.setChargeType(item.getChargeType());
            ChargeEnum chargeEnum = ChargeEnum.getEnumByType(item.getChargeType());
            record.setSummary(chargeEnum.getBrief());
            if (chargeEnum.equals(ChargeEnum.CHARGE)) {
                record.setMore(item.getPrice() + "分");
                record.setIsFree(false);
                record.setPrice(item.getPrice());
            } else if (chargeEnum.equals(ChargeEnum.VIP)) {
                record.setIsFree(false);
            }
            record.setSiteId(item.getSiteId());
            record.setAlbumId(albumId);
            record.setPageId(pageId);
            getThirdListManager().insert(record);
        }
    }

    /**
     * 请求章节地址，解析出真实播放地址和Referer
     *
     * @param url：章节地址
     * @param callback:返回结果回调
     */
    @Override
    public void getHideURL(String url, final Callbacks.AudioCallback callback) {
        Logger.i("real url " + url);
        // HttpUtil.load returns the body directly, so this call waits on the calling thread until
        // the response arrives.
        String response = HttpUtil.load(url);
        if (StringUtils.isEmpty(response)) {
            callback.onFailed();
            return;
        }
        // ref stays null when the response can't be parsed or is not a success, and onFailed
        // is called instead.
        AudioRefer ref = null;
        LinkResponse linkResponse = JSON.parseObject(response, LinkResponse.class);
        if (linkResponse != null && linkResponse.isSuccess()) {
            ref = new AudioRefer();
            // CY_REFER links get the app's configured referer URL; other types pass through the
            // Referer from the response.
            if (AudioReferEnum.getReferByType(linkResponse.getData().getType()).equals(AudioReferEnum.CY_REFER)) {
                ref.setRefer(Gorilla.getInstance().getAudioReferUrl());
            } else {
                ref.setRefer(linkResponse.getData().getRefer());
            }
            ref.setUrl(linkResponse.getData().getUrl());
        }
        if (ref == null) {
            callback.onFailed();
            return;
        }
        callback.onSucceed(ref);
    }

    @Override
    public void downloadAlbumParser() {
        // Same parsing as parseThirdList, except rows go to the download list as ChapterInfo2, the
        // album ID is also set on the album download, and hasMore is left unchanged.
        String content = getContent(); // 网页源码
        Logger.d("pageSource " + content);
        if (StringUtils.isEmpty(content)) {
            return;
        }
        ChapterPageResponse response = JSON.parseObject(content, ChapterPageResponse.class);
        if (response == null || !response.isSuccess()) {
            return;
        }
        int pageId = response.getData().getPageNum();
        getAlbumDownload().setStartPage(pageId);
        if (!getAlbumDownload().isPaged()) {
            int pageSize = 50;
            getAlbumDownload().setPageSize(pageSize);
            int total = response.getData().getTotal();
            getAlbumDownload().setTotalCount(total);
            int pageCount = response.getData().getPages();
            getAlbumDownload().setLastPageNo(pageCount);
            getAlbumDownload().buildPageLabels();
        }
        String albumId = getAlbumId();
        Logger.d("albumId " + albumId);
        getAlbumDownload().setAlbumId(albumId);
        Long parentSelectID = getSecondListSelectId();
        for (ChapterItem item : response.getData().getList()) {
            String title = item.getTitle();
            ChargeEnum chargeEnum = ChargeEnum.getEnumByType(item.getChargeType());
            String more = chargeEnum.getBrief();
            ChapterInfo2 record = new ChapterInfo2();
            record.setSelectID(parentSelectID);
            record.setIsFree(true);
            record.setChapterId(String.valueOf(item.getChapterId()));
            record.setUrl(ServerUrls.getMusicHost() + String.format(Locale.getDefault(),
                    "/audio/chapterUrl/%d/%s", item.getSiteId(), record.getChapterId()));
            record.setTitle(title);
            record.setSummary(more); //存放收费状态
            record.setChargeType(item.getChargeType());
            if (chargeEnum.equals(ChargeEnum.CHARGE)) {
                record.setMore(item.getPrice() + "分");
                record.setIsFree(false);
                record.setPrice(item.getPrice());
            } else if (chargeEnum.equals(ChargeEnum.VIP)) {
                record.setIsFree(false);
            }
            record.setPageId(pageId);
            // The track ID is the String hashCode of the chapter URL, so the same chapter always
            // maps to the same ID.
            record.setTrackId(record.getUrl().hashCode());
            record.setAlbumId(albumId);
            record.setSiteId(item.getSiteId());
            getDownloadListManager().insert(record);
        }
    }

    @Override
    public Boolean isOnLine() {
        // Online unless a downloaded album is being played.
        return !isPlayDownloadAlbum();
    }

    @Override
    public String getThirdListItemTip(Long id) {
        // Also returned when the row is missing or its type is neither CHARGE nor VIP; e.g. CHARGE
        // at price 30 gives 需要付费:30分，才能收听!
        String tip = "付费章节，需要付费后，才能收听";
        //需要付费后，才能收听&会员内容,需要会员才能收听
        BookDetail record = getThirdListManager().queryByID(id);
        if (record != null) {
            if (ChargeEnum.CHARGE.getType().equals(record.getChargeType())) {
                tip = "需要付费:" + record.getPrice() + "分，才能收听!";
            } else if (ChargeEnum.VIP.getType().equals(record.getChargeType())) {
                tip = "会员内容,需要会员才能收听!";
            }
        }
        return tip;
    }

    @Override
    public String getSearchURL() {
        // The search text is the only query parameter, formatted into the URL by
        // UrlUtil.getFormat.
        Map params = new HashMap<>(1);
        params.put("keywords", getSearchContent());
        String url = ServerUrls.getMusicHost() + "/audio/search?" + UrlUtil.getFormat(params);
        Logger.i("search url " + url);
        return url;
    }

    @Override
    String getRootListUrl() {
        // No root level here: parseRootList does nothing and browsing starts at the category list.
        return null;
    }

    @Override
    void parseRootList() {
        // Empty!
    }

    @Override
    public void searchParser() {
        Logger.i("search parse");
        // 获取页面源代码
        String pageSource = getContent(); // 网页源码
        if (StringUtils.isEmpty(pageSource)) {
            Logger.e("error, on page source.");
            return;
        }
        BookListResponse response = JSON.parseObject(pageSource, BookListResponse.class);
        if (response == null || !response.isSuccess()) {
            return;
        }
        // Search results come as one unpaged list, so hasMore is cleared.
        setSecondListHasMore(false);
        // All search rows share parent ID 1 rather than a selected category.
        Long parentId = 1L;
        List<BookInfo> list = response.getData();
        if (list != null && list.size() > 0) {
            for (BookInfo item : list) {
                String title = item.getTitle() + " " + ChargeEnum.getEnumByType(item.getChargeType()).getBrief();
                String summary = "章节:" + item.getChapters() + " 作者:" + item.getAuthor() + " 演播: " + item.getPlayer();
                String more = "最新章节：" + item.getLatestChapterTitle();
                if (item.getClickNum() > 0) {
                    more += " 点击：" + item.getClickNum();
                }
                // Unlike parseSecondList, the update date is appended without a presence check and
                // no source part is added.
                more += " 更新日期：" + item.getChapterUpdateDate();
                PaidBookRecord record = new PaidBookRecord();
                record.setSelectID(parentId);
                record.setTitle(title);
                record.setMore(more);
                record.setSummary(summary);
                record.setUrl(String.valueOf(item.getBookId()));
                record.setAuthor(item.getAuthor());
                record.setSiteId(item.getSiteId());
                record.setAlbumId(record.getUrl());
                getSecondListManager().insert(record);
            }
        } else {
            // An empty result inserts one placeholder row with the no-content title, carrying the
            // search type in paramInt1.
            PaidBookRecord record = new PaidBookRecord();
            record.setTitle(Gorilla.getInstance().getApplicationContext().getString(R.string.hima_no_content));
            record.setParamInt1(getSearchType());
            getSecondListManager().insert(record);
        }
    }

    @Override
    public void searchInit(int searchType) {
        super.searchInit(searchType);
        // Every search type's results go to the second list, so it is cleared for each.
        getSecondListManager().deleteAll();
    }

    @Override
    public Cursor getSearchCursor() {
        // Search results live in the second list, so its full cursor is the result set.
        return getSecondListManager().queryAll();
    }

    @Override
    public void onSearchItemClick(Long id, Context context) {
        // Result rows are book records, so clicks follow the normal book path.
        onSecondListItemClick(id, context);
    }

    @Override
    public int getSiteType() {
        return 20021;
    }

    @Override
    public String getSuffix() {
        return ".mp3";
    }

    @Override
    public int getType() {
        return 0;
    }
}
