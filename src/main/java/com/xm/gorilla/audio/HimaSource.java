/*
 * Adapts one audio site's mobile JSON API to the AudioSite list framework. Each list level has a
 * URL builder and a parser: the builder fills the shared AudioParams and returns a request URL,
 * and the parser reads getContent() and inserts rows into the matching list manager. The index
 * field carries the menu choice (2, 3, 100 or 200) from the URL builders, historyInit and
 * searchInit to parseFirstList and buildDownloadUrl, so a builder or init call must run before the
 * code that switches on it. Rows link levels through select IDs: root categories feed the first
 * list, the selected first-list entry drives the album list, and the selected album drives track
 * pages. Search results go into the first or second list depending on the search type, and
 * downloadAlbumParser fills the download list with the same track fields that parseThirdList
 * shows.
 */
package com.xm.gorilla.audio;

import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.TimeAgoFormatter;
import com.xm.gorilla.util.TimeUtil;

import org.apache.commons.lang3.StringUtils;

import me.gorilla.model.BookDetail;
import me.gorilla.model.BookRecord;
import me.gorilla.model.BookRecord2;
import me.gorilla.model.ChapterInfo2;
import me.gorilla.model.PaidBookRecord;

public class HimaSource extends AudioSite {

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static HimaSource getInstance()
    {
        if(HimaSource.instance == null)
        {

            HimaSource.instance = new HimaSource();
        }
        return HimaSource.instance;
    }

    private HimaSource()
    {
        Logger.d("hima ");
    }

    /**
     * Holds the shared instance; null until getInstance first runs.
     */
    public static HimaSource instance = null;

    /**
     * Menu index shared by the URL builders and the parsers. It is set by getRootListUrl,
     * getFirstListUrl, getSecondListUrl2, historyInit and searchInit for type 1, and read by
     * parseFirstList and buildDownloadUrl.
     */
    private int index;

    @Override
    public int getType()
    {

        return 132;
    }

    // One site under its several menu codes (132, 1320-1325), as CyAudioSource does for 20021/20022:
    // queued downloads, history and downloaded albums stay found when opened from another code.
    @Override
    public int getSiteType()
    {
        return 132;
    }

    @Override
    public String getUA()
    {

        return "ting_5.4.21(H60-L11,Android19)";
    }

    /**
     * One AudioParams instance is reused by every URL builder. Values set by an earlier builder
     * stay on it until they are overwritten, and each builder sets its own fields before it reads
     * a query string.
     */
    private AudioParams params = new AudioParams();

    /**
     * Computed once when the class loads, from the application's audio path plus the /hima
     * subfolder.
     */
    private static final String himaPath = Gorilla.getInstance().getAudioPath() + "/hima";

    @Override
    public String getPath()
    {

        return HimaSource.himaPath;
    }

    @Override
    public String getSuffix()
    {

        return ".m4a";
    }

    /**
     * Looks up the stored menu row tagged SubHima for the given index and returns its params
     * column, or null when no row matches. The cursor is closed before returning in both cases.
     * For example, isAlbumExist passes index 2 as "2".
     */
    private String isHistoryExist(String index)
    {
        Logger.d("index: " + index);
        String key = null;
        Cursor cursor = Gorilla.getInstance().getIndexAdapter()
                .getCursor("menu_tag", "SubHima", "menu_index", index);
        // moveToFirst runs before the count check, and the column is read only when the count is
        // positive, so an empty cursor is never read.
        cursor.moveToFirst();
        int l = cursor.getCount();
        Logger.d("size: " + l);
        if (l > 0) {
            key = cursor.getString(cursor.getColumnIndex("params"));
            Logger.d("key: " + key);
        }
        cursor.close();
        return key;
    }

    @Override
    String getRootListUrl() {

        // Caches the list parameter as index; the cast fails if getListParam does not return an
        // Integer.
        index = (Integer) getListParam();
        String url = "http://mobile.ximalaya.com/mobile/discovery/v1/categories?"
                + params.getCategoryParam();
        Logger.d("url: " + url);
        return url;
    }

    @Override
    void parseRootList() {
        // Parses the category response into root-list rows; when ret is not 0, nothing is
        // inserted.
        String pageSource = getContent();
        Logger.d("pageSource: " + pageSource);
        JSONObject jsonObject = JSONObject.parseObject(pageSource);
        // getInteger returns a boxed value, so a response without ret fails at unboxing instead of
        // reading as 0.
        int ret = jsonObject.getInteger("ret");
        if (ret == 0) {
            Long siteId = Gorilla.getInstance().getSelectedSite();
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            Logger.d("list size: " + jsonArray.size());

            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // Paid categories are skipped, so only entries with isPaid false become root rows.
                boolean isPaid = object.getBoolean("isPaid");
                if(isPaid == false)
                {
                    String categoryID = object.getString("id");
                    String title = object.getString("title");
                    Logger.d("id: " + categoryID);
                    Logger.d("title: " + title);
                    // Each row keeps the category id in url and a fixed stat page in params.
                    // getFirstListUrl case 100 reads both back from the selected row, and
                    // getThirdListOrder copies params onto its first-list rows.
                    BookRecord2 bookRec = new BookRecord2();
                    bookRec.setUrl(categoryID);
                    bookRec.setTitle(title);
                    bookRec.setParams("tab@发现_分类");
                    bookRec.setSelectID(siteId);
                    getRootListManager().insert(bookRec);

                }
            }

        } else {
            Logger.e("wrong page source");
        }

    }

    @Override
    public Boolean isOnLine() {
        // Online whenever the player is not on a downloaded album.
        return !isPlayDownloadAlbum();
    }

    @Override
    String getFirstListUrl()
    {

        // index comes from getListParam and picks one of three request shapes; any other value is
        // logged and returns null before the shared url log.
        index = (Integer) getListParam();
        Logger.d("mIndex: " + index);


        String url = null;
        switch (index)
        {
            case 2:
                // Ranking request for the first list. getSecondListUrl2 later replaces this key
                // with the one stored on the chosen first-list row.
                params.setKey("ranking:track:scoreByTime:1:0");
                params.setPageId("1");
                params.setPageSize(20);
                params.setStatEvent("ranklist@今日最火");
                params.setStatModule("今日最火");
                params.setStatPage("tab@发现_推荐");
                params.setStatPosition(index);
                url = "http://mobile.ximalaya.com/mobile/discovery/v2/rankingList/album?"
                        + params.getClassicParam();
                break;

            case 3:
                // Sends page 1 with the same ranking list id, 163, that getSecondListUrl2 sends
                // for case 3.
                params.setPageId("1");
                params.setPageSize(20);
                params.setRankingListId("163");
                url = "http://mobile.ximalaya.com/mobile/discovery/v1/rank/album?"
                        + params.getClassicParamV63();
                break;

            case 100:
                // Needs the root row selected earlier. If that row is gone, url stays null and
                // null is returned after logging.
                BookRecord2 record = getRootListManager().queryById(getRootListSelectId());
                if(record != null)
                {
                    String statEvent = "pageview/category@" + record.getTitle();
                    Logger.d("statEvent" +statEvent);
                    params.setStatEvent(statEvent);
                    params.setStatModule(record.getTitle());
                    params.setStatPage(record.getParams());
                    params.setCategoryId(record.getUrl());
                    url = "http://mobile.ximalaya.com/mobile/discovery/v1/category/tagsWithoutCover?"
                            + params.getCategoryListParam();
                }

                break;

            default:
                Logger.e("wrong index");
                return null;

        }
        Logger.d("url: " + url);
        return url;
    }

    /**
     * Parses the first-list response for indexes 2 and 3. It inserts a fixed leading row first,
     * then one row per categories element, all tagged with the selected site.
     */
    private void isAlbumExist()
    {
        String pageSource = getContent();
        Logger.d("pageSource: " + pageSource);
        Long siteId = Gorilla.getInstance().getSelectedSite();

        JSONObject jsonObject = JSONObject.parseObject(pageSource);
        int ret = jsonObject.getIntValue("ret");
        if (ret == 0)
        {

            // The leading row always comes first, with url "1" and the stored history params for
            // the current index. Those params are null when isHistoryExist finds no row.
            BookRecord record = new BookRecord();
            record.setUrl("1");
            record.setParams(isHistoryExist(String.valueOf(index)));
            record.setTitle("总榜");
            record.setSelectID(siteId);
            getFirstListManager().insert(record);

            JSONArray jsonArray = jsonObject.getJSONArray("categories");
            Logger.d("categories size: " + jsonArray.size());

            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String categoryID = object.getString("id");
                String key = object.getString("key");
                String name = object.getString("name");
                Logger.d("id: " + categoryID);
                Logger.d("key: " + key);
                Logger.d("name: " + name);

                // Each category row stores its key in params; getSecondListUrl2 case 2 sends that
                // key back as the ranking key for the album list.
                BookRecord record2 = new BookRecord();
                record2.setUrl(categoryID);
                record2.setParams(key);
                record2.setTitle(name);
                record2.setSelectID(siteId);
                getFirstListManager().insert(record2);

            }
        }
        else {
            Logger.e("wrong page source");
        }
    }

    /**
     * Parses the tag list for index 100 into first-list rows. When ret is not 0, nothing is
     * inserted and has-more is left unchanged.
     */
    private void getThirdListOrder()
    {
        String pageSource = getContent();
        Logger.d("page source: " + pageSource);
        JSONObject jsonObject = JSONObject.parseObject(pageSource);
        int ret = jsonObject.getIntValue("ret");
        if (ret == 0)
        {
            // Reads the selected root row again to copy its stat page onto every tag row.
            BookRecord2 record = getRootListManager()
                    .queryById(getRootListSelectId());
            String statPage = record.getParams();
            Long siteId = Gorilla.getInstance().getSelectedSite();

            JSONArray jsonArray = jsonObject.getJSONArray("list");
            Logger.d("list length: " + jsonArray.size());
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String name = object.getString("tname");
                String categoryID = object.getString("category_id");
                Logger.d("category_id: " + categoryID);
                Logger.d("title: " + name);

                // category_id goes into url and tname into title; getSecondListUrl2 case 100 sends
                // them as the category id and the tag name.
                BookRecord record2 = new BookRecord();
                record2.setUrl(categoryID);
                record2.setTitle(name);
                record2.setParams(statPage);
                record2.setSelectID(siteId);
                getFirstListManager().insert(record2);
            }
            // The tag list request carries no page number, and the second-list has-more flag is
            // cleared here.
            setSecondListHasMore(false);

        }

    }

    @Override
    public Object getFirstListParams() {
        // Supplies the application's menu index as the first-list parameter.
        return Gorilla.getInstance().getMenu();
    }

    /**
     * For index 200 the first-list response is only logged; no rows are inserted.
     */
    private void prepareHistoryPlay()
    {
        String pageSource = getContent();
        Logger.d("page source: " + pageSource);
    }

    @Override
    void parseFirstList()
    {
        // Dispatches on the index left by the last URL builder or init call; unknown values are
        // only logged.
        switch (index)
        {
            case 2:
            case 3:
                isAlbumExist();
                break;

            case 100:
                getThirdListOrder();
                break;

            case 200:
                prepareHistoryPlay();
                break;

            default:
                Logger.e("parser wrong index");
                break;
        }
    }

    @Override
    public void secondListInit() {
        super.secondListInit();
        // For site type 1325 the first-list selection is reset to 0 after the base init.
        switch (Gorilla.getInstance().getSiteType())
        {
            case 1325:
                setFirstListSelectId((long) 0);
                break;
        }

    }

    @Override
    String getSecondListUrl2()
    {
        // Here index comes from the application's current menu rather than from getListParam, and
        // it overwrites whatever an earlier builder stored.
        index = Gorilla.getInstance().getMenu();
        Logger.e("mIndex " + index);
        // The selected first-list row may be null. Cases 2, 100 and 200 then leave url null, while
        // case 3 does not use the row.
        BookRecord record = getFirstListManager()
                .queryByID(getFirstListSelectId());
        String url = null;
        switch (index)
        {
            case 2:
                if(record != null)
                {
                    // The key stored by isAlbumExist becomes the ranking key. The page follows the
                    // second-list page counter, with 20 albums per page.
                    params.setKey(record.getParams());
                    params.setPageId(String.valueOf(getSecondListPage()));
                    params.setPageSize(20);
                    params.setScale(2);

                    url = "http://mobile.ximalaya.com/mobile/discovery/v2/rankingList/track?"
                            + params.getSecondListParam();
                }


                break;


            case 3:
                params.setPageId(String.valueOf(getSecondListPage()));
                params.setPageSize(20);
                params.setRankingListId("163");
                url = "http://mobile.ximalaya.com/mobile/discovery/v1/rank/album?"
                        + params.getClassicParamV63();
                break;

            case 100:
                if(record != null)
                {
                    // Category album request sorted by the hot dimension, using the tag row's
                    // category id and title.
                    params.setCalcDimension("hot");
                    params.setCategoryId(record.getUrl());
                    params.setPageId(String.valueOf(getSecondListPage()));
                    params.setPageSize(20);
                    params.setStatus("0");
                    params.setTagName(record.getTitle());
                    url = "http://mobile.ximalaya.com/mobile/discovery/v1/category/album?"
                            + params.getCategoryAlbumParam();
                }

                break;

            case 200:

                if(record != null)
                {
                    // For author rows inserted by addToDownloaded, the url field holds the uid, so
                    // it is sent as the artist id.
                    params.setToUid(record.getUrl());
                    url = "http://mobile.ximalaya.com/mobile/v1/artist/albums?"
                            + params.getSearchAuthorParam();
                }

                break;

            default:
                Logger.e("wrong index");
                break;
        }
        Logger.d("url: " + url);
        return url;
    }

    @Override
    void parseSecondList()
    {
        // Parses an album page into second-list rows tied to the selected first-list entry. When
        // ret is not 0, nothing is inserted and has-more is left unchanged.
        String pageSource = getContent();
        Logger.d("page source: " + pageSource);
        JSONObject object = JSON.parseObject(pageSource);
        int ret = object.getInteger("ret");
        if (ret == 0)
        {
            int total = object.getInteger("totalCount");
            Logger.d("total count: " + total);
            // A zero totalCount produces one placeholder row with the no-content title instead of
            // albums.
            if (total > 0)
            {
                JSONArray array = object.getJSONArray("list");
                Logger.d("list length: " + array.size());
                for (int i = 0; i < array.size(); i++)
                {
                    JSONObject temp = array.getJSONObject(i);
                    String title = temp.getString("title");
                    String info = temp.getString("intro");
                    String tips = temp.getString("tags");

                    // Missing tags or intro become empty strings, so the summary format gets no
                    // null arguments.
                    if (tips == null)
                    {
                        tips = "";
                    }
                    if (info == null)
                    {
                        info = "";
                    }
                    Logger.d("intro: " + info);
                    Logger.d("tags: " + tips);

                    info = String.format(Gorilla.getInstance().getApplicationContext()
                            .getString(R.string.hima_summary),
                            tips, info);

                    PaidBookRecord albumRecord = new PaidBookRecord();
                    // The section count line is added only when the item has totalCount; otherwise
                    // more stays unset.
                    if (temp.containsKey("totalCount"))
                    {
                        int totalCount = temp.getInteger("totalCount");
                        String albums = String.format(Gorilla.getInstance().getApplicationContext()
                            .getString(R.string.hima_section), totalCount);
                        Logger.d("totalCount: " + totalCount);
                        Logger.d("more: " + albums);
                        albumRecord.setMore(albums);
                    }

                    String albumTitle = String.format(Gorilla.getInstance()
                            .getApplicationContext().getString(R.string.hima_title), title);
                    String albumId = temp.getString("albumId");
                    Logger.d("title: " + albumTitle);
                    Logger.d("tags: " + info);
                    Logger.d("albumId: " + albumId);
                    // albumId fills both the albumId and url fields.
                    albumRecord.setAlbumId(albumId);
                    albumRecord.setUrl(albumId);
                    albumRecord.setTitle(albumTitle);
                    albumRecord.setSummary(info);
                    albumRecord.setSelectID(getFirstListSelectId());
                    getSecondListManager().insert(albumRecord);
                }
                int maxPage = object.getInteger("maxPageId");
                Logger.d("mPageId: " + getSecondListPage());
                Logger.d("maxPageId: " + maxPage);
                // Has-more compares the current page with maxPageId: page 2 of 3 leaves more
                // pages, while page 3 of 3 ends paging.
                if (getSecondListPage() < maxPage)
                {
                    setSecondListHasMore(true);
                } else
                {
                    setSecondListHasMore(false);
                }

            } else
            {
                PaidBookRecord record = new PaidBookRecord();
                record.setTitle(Gorilla.getInstance().getApplicationContext()
                        .getString(R.string.hima_no_content));
                record.setSelectID(getFirstListSelectId());
                getSecondListManager().insert(record);
                setSecondListHasMore(false);
            }

        }
    }

    @Override
    String getThirdListUrl()
    {

        // Builds the third list's track page URL from the current third-list page and the page
        // size.
        return buildDownloadUrl(getThirdListPage(), getPageSize());
    }

    @Override
    String buildDownloadUrl(int pageId, int pageSize)
    {

        // Only indexes 2, 3, 100 and 200 build a URL; any other index returns null before params
        // is touched. historyInit and searchInit set index to 100 to pass this check.
        switch (index) {
            case 2:
            case 3:
            case 100:
            case 200:
                break;
            default:
                Logger.e("wrong index");
                return null;
        }
        // The album id comes from the current album. Sort order and prePage are fixed to "0", and
        // ascending follows getAsc.
        params.setAlbumId(getAlbumId());
        params.setPageId(String.valueOf(pageId));
        params.setPageSize(pageSize);
        params.setSortOrder("0");
        params.setAscending(getAsc());
        params.setPrePage("0");
        String url = "http://mobile.ximalaya.com/mobile/v1/album/track?"
                + params.getThirdListParam();
        Logger.d("url: " + url);
        return url;

    }

    @Override
    void parseThirdList()
    {
        Logger.d("thirdListParser ");
        String pageSource = getContent();
        // Parses one track page into third-list rows under the selected album; when ret is not 0,
        // only the error code is logged.
        JSONObject jsonObject = JSONObject.parseObject(pageSource);
        int ret = jsonObject.getIntValue("ret");
        if (ret == 0)
        {

            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray jsonArray = data.getJSONArray("list");
            Logger.d("length: " + jsonArray.size());

            int pageId = data.getIntValue("pageId");
            // The page number returned by the server becomes the download start page on every
            // call.
            getAlbumDownload().setStartPage(pageId);

            // first page of the album: record paging info
            if(getAlbumDownload().isPaged() == false)
            {
                // The 20 set first is replaced by the response's pageSize before the page labels
                // are built; getIntValue reads an absent field as 0.
                getAlbumDownload().setPageSize(20);
                int totalCount = data.getIntValue("totalCount");
                getAlbumDownload().setTotalCount(totalCount);
                int maxPage = data.getIntValue("maxPageId");
                getAlbumDownload().setLastPageNo(maxPage);
                int pageSize  = data.getIntValue("pageSize");
                getAlbumDownload().setPageSize(pageSize);
                getAlbumDownload().buildPageLabels();
            }
            String albumId = getAlbumId();
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String chapterTitle = object.getString("title");
                // Prefers playPathHq and falls back to playPathAacv164 when the first is null or
                // empty.
                String downloadUrl = object.getString("playPathHq");
                if(StringUtils.isEmpty(downloadUrl))
                {
                    downloadUrl = object.getString("playPathAacv164");
                }
                long createTime = object.getLongValue("createdAt");
                int playTimes = object.getIntValue("playtimes");
                int duration = object.getIntValue("duration");
                int chapterId = object.getIntValue("trackId");

                // The title is the chapter title, two spaces, then createdAt formatted as a
                // relative time.
                String title = chapterTitle + "  "
                        + TimeAgoFormatter.format(createTime);
                // Play counts above 10000 are shown in units of 10000 using integer division:
                // 25999 gives 2万, while exactly 10000 stays 10000.
                String count = (playTimes > 10000) ? ((playTimes / 10000) + "万")
                        : (String.valueOf(playTimes));
                String summary = String.format(Gorilla.getInstance().getApplicationContext()
                                .getString(R.string.hima_info), count,
                        TimeUtil.secToTime(duration));
                Logger.d("title: " + title);
                Logger.d("playUrl64: " + downloadUrl);
                Logger.d("info: " + summary);
                Logger.d("trackId: " + chapterId);
                Logger.d("pageID: " + pageId);

                BookDetail detail = new BookDetail();
                // Rows link to the selected album through the second-list select id, and all are
                // marked free.
                detail.setSelectID(getSecondListSelectId());
                detail.setTitle(title);
                detail.setUrl(downloadUrl);
                detail.setSummary(summary);
                detail.setPageId(pageId);
                detail.setChapterId(String.valueOf(chapterId));
                detail.setAlbumId(albumId);
                detail.setIsFree(true);
                getThirdListManager().insert(detail);

            }
            int maxPage = data.getIntValue("maxPageId");
            // Uses the same has-more rule as the album list, comparing the third-list page counter
            // against maxPageId.
            if(getThirdListPage() < maxPage)
            {
                setThirdListHasMore(true);
            }
            else
            {
                setThirdListHasMore(false);
            }

        }
        else {
            Logger.e("error: " + ret);
        }
    }

    @Override
    public void historyInit()
    {
        // After the base init, index is set to 100 so that buildDownloadUrl accepts history
        // playback.
        super.historyInit();
        index = 100;
    }

    /**
     * Parses album search results (search type 1) into second-list rows tagged with the search
     * type. An empty response returns without inserting anything or changing has-more.
     */
    private void getDownloadingOrder()
    {

        String pageSource = getContent();
        Logger.d("page source: " + pageSource);
        if(StringUtils.isEmpty(pageSource))
        {
           return;
        }
        JSONObject jsonObject = JSON.parseObject(pageSource);
        JSONObject jsonObject1 = jsonObject.getJSONObject("response");
        int total = jsonObject1.getInteger("numFound");
        int start = jsonObject1.getInteger("start");
        JSONArray jsonArray = jsonObject1.getJSONArray("docs");
        Logger.d("numFound: " + total);

        if (total > 0) {
            Logger.d("start: " + start);
            Logger.d("docs: " + jsonArray.size());

            // Paging assumes 20 rows per page, matching the rows set in getSearchURL. Start 0 with
            // 45 found leaves more pages; start 40 does not, since 60 is not below 45.
            if (start + 20 < total) {
                setSearchListHasMore(true);
            } else {
                setSearchListHasMore(false);
            }

            for (int j = 0; j < jsonArray.size(); j++) {

                JSONObject object = jsonArray.getJSONObject(j);
                String title = object.getString("title");
                String info = object.getString("intro");
                String tips = object.getString("tags");

                Logger.d("intro: " + info);
                Logger.d("tags: " + tips);

                // tags and intro are passed as read, and String.format writes a null argument as
                // the text null.
                info = String.format(Gorilla.getInstance().getApplicationContext()
                                .getString(R.string.hima_summary),
                        tips, info);

                PaidBookRecord albumRecord = new PaidBookRecord();
                if (object.containsKey("totalCount"))
                {
                    int totalCount = object.getInteger("totalCount");
                    String albums = String.format(Gorilla.getInstance().getApplicationContext()
                            .getString(R.string.hima_section), totalCount);
                    Logger.d("totalCount: " + totalCount);
                    Logger.d("more: " + albums);
                    albumRecord.setMore(albums);
                }

                String albumId = object.getString("id");

                Logger.d("title: " + title);
                Logger.d("tags: " + info);
                Logger.d("albumId: " + albumId);
                albumRecord.setUrl(albumId);
                albumRecord.setAlbumId(albumId);
                albumRecord.setTitle(title);
                albumRecord.setSummary(info);
                // Rows carry the search type in paramInt1 instead of a select id.
                albumRecord.setParamInt1(getSearchType());
                getSecondListManager().insert(albumRecord);

            }

        } else {
            // No hits yields one placeholder row; has-more is not changed on this path.
            PaidBookRecord record = new PaidBookRecord();
            record.setTitle(Gorilla.getInstance().getApplicationContext().getString(R.string.hima_no_content));
            record.setParamInt1(getSearchType());
            getSecondListManager().insert(record);
        }

    }

    /**
     * Parses user search results (search type 3) into first-list rows, one per author. An empty
     * response returns without any change.
     */
    private void addToDownloaded()
    {
        String pageSource = getContent();
        Logger.d("page source: " + pageSource);

        if(StringUtils.isEmpty(pageSource))
        {
            return;
        }

        JSONObject jsonObject = JSONObject.parseObject(pageSource);
        JSONObject jsonObject1 = jsonObject.getJSONObject("response");
        int total = jsonObject1.getIntValue("numFound");
        Logger.d("numFound: " + total);

        if (total > 0) {
            int start = jsonObject1.getIntValue("start");
            JSONArray jsonArray = jsonObject1.getJSONArray("docs");
            Logger.d("start: " + start);
            Logger.d("docs: " + jsonArray.size());

            if (start + 20 < total) {
                setSearchListHasMore(true);
            } else {
                setSearchListHasMore(false);
            }

            for (int j = 0; j < jsonArray.size(); j++) {

                JSONObject object = jsonArray.getJSONObject(j);
                String nickName = object.getString("nickname");
                String uid = object.getString("uid");
                String more = object.getString("intro");
                // tracks_counts and followers_counts read as 0 through getIntValue when they are
                // absent.
                int trackCounts = object.getIntValue("tracks_counts");
                int fansCounts = object.getIntValue("followers_counts");

                String info = String.format(Gorilla.getInstance().getApplicationContext()
                        .getString(R.string.hima_author_summary), trackCounts, fansCounts);

                Logger.d("title: " + nickName);
                Logger.d("uid: " + uid);
                Logger.d("info: " + info);
                Logger.d("more: " + more);

                BookRecord bookRec = new BookRecord();
                bookRec.setParamInt1(getSearchType());
                bookRec.setTitle(nickName);
                // The uid is stored as url so that getSecondListUrl2 case 200 can request this
                // author's albums.
                bookRec.setUrl(uid);
                bookRec.setSummary(info);
                bookRec.setMore(more);
                getFirstListManager().insert(bookRec);

            }

        } else {
            // No hits inserts one placeholder row with the no-content title.
            BookRecord bookRec = new BookRecord();
            bookRec.setParamInt1(getSearchType());
            bookRec.setTitle(Gorilla.getInstance().getApplicationContext().getString(R.string.hima_no_content));
            getFirstListManager().insert(bookRec);
        }
    }

    @Override
    public void searchParser()
    {
        Logger.d("search parser");
        // Only types 1 and 3 are parsed; any other type is logged and nothing is inserted.
        int type = getSearchType();
        switch (type)
        {
            case 1:
                getDownloadingOrder();
                break;

            case 3:
                addToDownloaded();
                break;

            default:
                Logger.e("wrong type");
                break;
        }

    }

    @Override
    public String getSearchURL()
    {
        // Shared search settings: 20 rows per page, which the parsers' start-plus-20 check depends
        // on, the paid filter off and spell checking on.
        params.setCondition("relation");
        params.setKw(getSearchContent());
        params.setPage(getSearchListPage());
        params.setPaidFilter(false);
        params.setRows(20);
        params.setSpellchecker(true);
        // The search type picks the core; unknown types return null.
        switch (getSearchType())
        {
            case 1:
                params.setCore("album");
                break;

            case 2:
                params.setCore("track");
                break;

            case 3:
                params.setCore("user");
                break;

            default:
                Logger.e("wrong type");
                return null;
        }
        String url = "http://search.ximalaya.com/front/v1?"
                + params.getSearchParam();
        Logger.d("url: " + url);
        return url;

    }

    @Override
    public void searchInit(int searchType)
    {

        super.searchInit(searchType);
        // Album search sets index to 100 and list type 2 after the base init, so opening a found
        // album passes the index check in buildDownloadUrl. Types 2 and 3 leave index as it was.
        switch (getSearchType())
        {
            case 1:
                index = 100;
                setListType(2);
                break;

            case 2:
            case 3:
                break;

            default:
                Logger.e("wrong type");
                break;
        }
    }

    @Override
    public void downloadAlbumParser() {

        // Fills the download list with every track on one album page. Unlike parseThirdList, it
        // records paging info on every call and never updates has-more.
        String pageSource = getContent();
        Logger.d("page source: " + pageSource);

        JSONObject jsonObject = JSONObject.parseObject(pageSource);
        int ret = jsonObject.getIntValue("ret");
        if (ret == 0) {
            String albumId = getAlbumId();
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray jsonArray = data.getJSONArray("list");
            Logger.d("length: " + jsonArray.size());

            int totalCount = data.getIntValue("totalCount");
            Logger.d("totalCount: " + totalCount);
            // totalCount, maxPageId, pageSize, pageId and the album id are written to the album
            // download state before any track is inserted.
            getAlbumDownload().setTotalCount(totalCount);

            int maxPage = data.getIntValue("maxPageId");
            Logger.d("maxPageId: " + maxPage);
            getAlbumDownload().setLastPageNo(maxPage);

            int pageSize = data.getIntValue("pageSize");
            Logger.d("pageSize: " + pageSize);
            getAlbumDownload().setPageSize(pageSize);

            int pageId = data.getIntValue("pageId");
            getAlbumDownload().setStartPage(pageId);

            getAlbumDownload().setAlbumId(albumId);

            for (int i = 0; i < jsonArray.size(); i++) {

                JSONObject object = jsonArray.getJSONObject(i);
                String chapterTitle = object.getString("title");
                String downloadUrl = object.getString("playPathHq");
                if(StringUtils.isEmpty(downloadUrl))
                {
                    downloadUrl = object.getString("playPathAacv164");
                }
                long createTime = object.getLongValue("createdAt");
                int playTimes = object.getIntValue("playtimes");
                int duration = object.getIntValue("duration");
                int chapterId = object.getIntValue("trackId");

                String title = chapterTitle + "  "
                        + TimeAgoFormatter.format(createTime);
                String count = (playTimes > 10000) ? ((playTimes / 10000) + "万")
                        : (String.valueOf(playTimes));
                String summary = String.format(
                        Gorilla.getInstance().getApplicationContext()
                        .getString(R.string.hima_info), count,
                        TimeUtil.secToTime(duration));

                // Each chapter uses the same title, URL, summary and count formatting as the
                // third-list rows, keyed by album id instead of a select id.
                ChapterInfo2 chapter = new ChapterInfo2();
                chapter.setAlbumId(albumId);
                chapter.setTitle(title);
                chapter.setUrl(downloadUrl);
                chapter.setSummary(summary);
                chapter.setPageId(pageId);
                chapter.setChapterId(String.valueOf(chapterId));
                getDownloadListManager().insert(chapter);

            }
        } else {
            Logger.e("error: " + ret);
        }

    }

}
