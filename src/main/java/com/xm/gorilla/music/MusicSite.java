/*
 * Shared machinery for every music source: choosing the active source, loading its song list or
 * search results into a database cache, and playing or downloading a listed track. A site uid in
 * shared preferences picks the source, and each subclass keeps its own category index; together
 * they form the list URL, whose hashCode keys the cached rows. loadList and loadSearchResults
 * fetch a page on a worker thread into pageSource, and the subclass parses it into rows that
 * queryCursor reads back. A download first creates a local track record, and deleting that record
 * cancels a running download.
 */
package com.xm.gorilla.music;

import android.content.SharedPreferences;
import android.database.Cursor;

import com.loopj.android.http.PersistentCookieStore;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.audio.AudioRefer;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.callback.LoaderListener;
import com.xm.gorilla.database.GrCategoryManager;
import com.xm.gorilla.database.GrSiteListCacheManager;
import com.xm.gorilla.database.GrSiteManager;
import com.xm.gorilla.database.ManagerRegistry;
import com.xm.gorilla.database.MusicLocalManager;
import com.xm.gorilla.util.FileUtil;
import com.xm.gorilla.util.HttpUtil;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.ResourceLoader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import me.gorilla.dao.GrSiteListCacheDao;
import me.gorilla.model.ChapterInfo3;
import me.gorilla.model.TrackInfo;
import me.gorilla.model.TrackRecord;
import me.gorilla.model.VersionInfo;

import org.apache.http.Header;

public abstract class MusicSite {

    /**
     * Set by every subclass constructor, so it holds the music path as read when the latest source
     * instance was created.
     */
    static File musicDir;
    static String siteUidKey = "music_default_uid";
    /**
     * A fixed key whose hashCode is the uid for all cached search results, whatever the search
     * text.
     */
    static String searchKey = "music_search_url";

    /**
     * Body of the latest list or search response, decoded with getCharset; parse methods read it
     * through getPageSource.
     */
    protected String pageSource;
    private GrCategoryManager categoryManager = ManagerRegistry.getGrCategoryManager();
    private GrSiteManager siteManager = ManagerRegistry.getGrSiteManager();
    protected ResourceLoader httpClient = new ResourceLoader();

    PersistentCookieStore cookieStore;

    /**
     * Maps the stored site uid to that source's singleton, using 1 when none is stored. An unknown
     * uid such as 9 is overwritten with 1 and the KuwoMusicSite instance is returned, so the next
     * call resolves directly.
     */
    public static MusicSite getMusicSite() {
        int uid = Gorilla.getInstance().getSharedPreferences().getInt(siteUidKey, 1);
        switch (uid) {
            case 0:
                return LocalMusicSite.getInstance();
            case 1:
                return KuwoMusicSite.getInstance();
            case 2:
                return BaiduMusicSource.getInstance();
            case 3:
                return QqMusicProvider.getInstance();
            case 4:
                return FiveSingMusicSource.getInstance();
            case 5:
                return ObbligatoMusicSite.getInstance();
            default:
                saveSiteUid(1);
                KuwoMusicSite kuwoSite = KuwoMusicSite.getInstance();
                Logger.error("wrong uid:" + uid);
                return kuwoSite;
        }
    }

    protected String getReferer() {
        return null;
    }

    protected String getCharset() {
        return "UTF-8";
    }

    public MusicSite() {
        musicDir = new File(Gorilla.getInstance().getMusicPath());
        cookieStore = new PersistentCookieStore(Gorilla.getInstance());
    }

    public PersistentCookieStore getCookieStore() {
        return cookieStore;
    }

    public Boolean isLocalMusic() {
        // Site uid 0 maps to LocalMusicSite, and loadList uses this to skip fetching.
        return getSiteUid() == 0;
    }

    /**
     * @return site title
     */
    public String getTitle() {
        int uid = getSiteUid();
        VersionInfo versionInfo = categoryManager.queryByUID(uid);
        // Returns null if no category row exists for the uid, e.g. before the first
        // config update.
        return versionInfo != null ? versionInfo.getTitle() : null;
    }

    /**
     * The default of 1 matches getMusicSite, so both agree when nothing has been saved.
     */
    static int getSiteUid() {
        return Gorilla.getInstance().getSharedPreferences().getInt(siteUidKey, 1);
    }

    public int getCategoryUidByPos(int pos) {
        return categoryManager.queryUidByPos(pos);
    }

    static void saveSiteUid(int uid) {
        SharedPreferences.Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
        editor.putInt(siteUidKey, uid);
        editor.apply();
    }

    /**
     * @return site list title array.
     */
    String[] getTitles() {
        String[] titles = null;
        List<VersionInfo> versionInfos = categoryManager.queryByMusic();
        if (versionInfos != null) {
            titles = new String[versionInfos.size()];
            for (int i = 0; i < versionInfos.size(); i++) {
                VersionInfo versionInfo = versionInfos.get(i);
                titles[i] = versionInfo.getTitle();
            }
        }
        return titles;
    }


    List<ChapterInfo3> getSiteList() {
        return siteManager.queryByUid(getSiteUid());
    }

    /**
     * Returns null for a null list, otherwise one sub-title per entry in the same order.
     */
    String[] getSubTitles(List<ChapterInfo3> musicInfos) {
        String[] subTitles = null;
        if (musicInfos != null) {
            subTitles = new String[musicInfos.size()];
            for (int i = 0; i < musicInfos.size(); i++) {
                ChapterInfo3 musicInfo = musicInfos.get(i);
                subTitles[i] = musicInfo.getSub_title();
            }
        }

        return subTitles;
    }

    /**
     * @return current sub-site title
     */
    String getCurrentSubTitle() {
        // Looks up the site row for the current source uid and category index; the result is null
        // when MusicSiteUpdater has stored no such row.
        String subTitle = null;
        ChapterInfo3 chapterInfo3 = siteManager.queryGrSiteByUidIndex(getSiteUid(), getCategoryIndex());
        if (chapterInfo3 != null) {
            subTitle = chapterInfo3.getSub_title();
        }
        return subTitle;
    }

    static MusicSite switchSite(int uid) {
        // Saves the uid before resolving it, so getMusicSite may still rewrite an unknown uid to
        // 1.
        saveSiteUid(uid);
        return getMusicSite();
    }

    abstract int getCategoryIndex();

    abstract void setCategoryIndex(int index);

    String getCategoryCode() {
        // By default the code is the URL that MusicSiteUpdater stored for this source uid and
        // category index, or null when no row matches.
        String code = null;
        int siteUid = getSiteUid();
        int categoryIndex = getCategoryIndex();
        code = siteManager.queryUrlByUidIndex(siteUid, categoryIndex);
        return code;
    }

    /**
     * @return pageSource which has been fetched
     */
    String getPageSource() {
        return pageSource;
    }

    /**
     * @return url of the current play list
     */
    abstract String buildListUrl();

    /**
     * parse music url result from list page, and put all list result to db:
     * title url artist
     */
    abstract void parseList();

    /**
     * Runs on a new thread. If rows already exist for the uid queryCursor picks, or the source is
     * local, the callback succeeds without a request. Otherwise the page is fetched with the
     * source's cookies and referer, decoded and parsed. parseList runs before onSucceed, so the
     * cache is filled by the time the caller hears of it.
     */
    public void loadList(final Callbacks.SimpleCallback simpleCallback) {
        Logger.debug("loadList");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isListLoaded() && !isLocalMusic()) {
                    final String url = buildListUrl();
                    Logger.debug("url ", url);
                    httpClient.setCookieStore(getCookieStore());
                    httpClient.get(url, getReferer(), new LoaderListener.HeaderLoaderCallback() {
                        @Override
                        public void onSuccess(Header[] headers, byte[] body) {
                            Logger.debug("success");
                            try {
                                // An unknown charset name from getCharset lands in the catch below
                                // and reports failure.
                                pageSource = new String(body, getCharset());
                                Logger.debug("length: " + pageSource.length());
                                parseList();
                                simpleCallback.onSucceed();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                simpleCallback.onFailed();
                            }
                        }

                        @Override
                        public void onFailed(Header[] headers, byte[] body) {
                            Logger.error("failed");
                            simpleCallback.onFailed();
                        }
                    });
                } else {
                    simpleCallback.onSucceed();
                }
            }
        }).start();
    }

    protected Boolean isListLoaded() {
        // Counts rows for the uid chosen by queryCursor and closes the cursor; true means at least
        // one row.
        Boolean result = false;
        Cursor cursor = queryCursor();
        if (cursor != null && cursor.getCount() > 0) {
            Logger.debug("list is already load!");
            result = true;
        }

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    protected Cursor queryCursor() {
        Cursor cursor;
        int uid;
        // While searching, rows are keyed by the search uid, otherwise by the list URL's hash, the
        // same keys the parse methods write.
        if (isSearching()) {
            uid = getSearchUid();
        } else {
            uid = buildListUrl().hashCode();
        }

        cursor = cacheManager.queryByUid(uid);

        return cursor;
    }

    GrSiteListCacheManager cacheManager = ManagerRegistry.getGrCacheSiteListManager();
    MusicLocalManager localManager = ManagerRegistry.getMusicLocalManager();

    protected Boolean isSearchSupported() {
        return false;
    }

    public String getListItemTitle(Cursor cursor, int pos) {
        Logger.debug("pos: " + pos);
        Logger.debug("count: : " + cursor.getCount());
        int titleColumIndex = GrSiteListCacheDao.Properties.Title.ordinal;
        // Moves to pos to read the title and moves back, leaving the caller's position unchanged.
        int lastPos = cursor.getPosition();
        cursor.moveToPosition(pos);
        String title = cursor.getString(titleColumIndex);
        cursor.moveToPosition(lastPos);
        Logger.debug("title: " + title);
        return title;
    }

    protected void resolveLocalPath(Cursor cursor, int pos, final Callbacks.AudioCallback callback) {
        // On a new thread, a track whose URL has a local record with an existing file is handed
        // over as a path. Otherwise fetchRealUrl resolves a playable address and calls the
        // callback itself.
        int lastPos = cursor.getPosition();
        cursor.moveToPosition(pos);
        final String url = cursor.getString(GrSiteListCacheDao.Properties.Url.ordinal);
        cursor.moveToPosition(lastPos);

        Logger.debug("url: " + url);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String localPath = null;
                if (isUrlCached(url)) {
                    TrackRecord trackRecord = localManager.queryByURL(url);
                    localPath = trackRecord.getPath();
                }

                if (localPath != null && FileUtil.isFileExist(localPath)) {
                    callback.onSucceed(localPath);
                } else {
                    fetchRealUrl(url, callback);

                }
            }
        }).start();

    }

    public void updateStatus(long uid, int status) {
        Logger.debug("id: " + uid);
        TrackInfo trackInfo = cacheManager.queryById(uid);
        // Does nothing when no cached track has the id.
        if (trackInfo != null) {
            trackInfo.setStatus(status);
            cacheManager.update(trackInfo);
        }
    }

    public int getStatus(long id) {
        return cacheManager.queryStatusById(id);
    }

    protected Boolean isUrlCached(String url) {
        return localManager.isExistByURL(url);
    }

    abstract void fetchRealUrl(String url, Callbacks.AudioCallback callback);

    public void getRealURL(long id, final Callbacks.AudioCallback callback) {
        // Forwards string results and failures to callback and ignores AudioRefer results. When no
        // cached track has the id, callback is never called.
        TrackInfo trackInfo = cacheManager.queryById(id);
        if (trackInfo != null) {
            String url = trackInfo.getUrl();
            fetchRealUrl(url, new Callbacks.AudioCallback() {

                @Override
                public void onSucceed(String realURL) {
                    callback.onSucceed(realURL);
                }

                @Override
                public void onFailed() {
                    callback.onFailed();
                }

                @Override
                public void onSucceed(AudioRefer refer) {
                }
            });
        }
    }

    public void deleteLocalByURL(String url) {
        Logger.debug("url: " + url);
        // Deletes the file while the record still holds its path, then removes the record by URL.
        TrackRecord trackRecord = localManager.queryByURL(url);
        if (trackRecord != null && trackRecord.getPath() != null) {
            Logger.debug("delete file: " + trackRecord.getPath());
            FileUtil.deleteFile(trackRecord.getPath());
        }
        localManager.deleteByURL(url);
    }

    public void cancelDownloading(String url) {
        Logger.debug("url: " + url);
        // downloadFile checks for this record after its transfer, so removing it makes a download
        // in progress end as failed and lose its row.
        if (isUrlCached(url)) {
            Logger.debug("delete url: " + url);
            deleteLocalByURL(url);
        }
    }

    public Boolean downloadFile(long id, String url) {
        Logger.debug("id: " + id);
        Logger.debug("url: " + url);
        Boolean result = false;
        // Returns false when no cached track has the id.
        TrackInfo trackInfo = cacheManager.queryById(id);


        if (trackInfo != null) {

            TrackRecord trackRecord = new TrackRecord();
            // Inserting the record with status 1 before the transfer makes isUrlCached true for
            // this URL during it, and the cancel check below relies on that.
            trackRecord.setStatus(1);
            trackRecord.setArtist(trackInfo.getArtist());
            trackRecord.setTitle(trackInfo.getTitle());
            trackRecord.setUrl(trackInfo.getUrl());

            localManager.insert(trackRecord);


            if (!musicDir.exists()) {
                musicDir.mkdir();
            }

            // The file name is the track title plus .mp3, so two tracks with the same title share
            // one file.
            String filePath = musicDir + "/" + trackInfo.getTitle() + ".mp3";
            File tempFile = new File(filePath);
            Logger.debug("tempFile: " + tempFile.getAbsolutePath());
            // A title containing ../ can resolve outside musicDir. In that case nothing is
            // downloaded, result stays false and the record is deleted below.
            if (isInsideMusicDir(tempFile)) {
                result = HttpUtil.downloadFile(url, tempFile);
            } else {
                Logger.error("file path outside music dir: " + tempFile.getAbsolutePath());
            }

            if (result) {
                // the record is gone when the user cancelled meanwhile
                if (isUrlCached(trackInfo.getUrl())) {
                    Logger.debug("update downloadAlbum information!");
                    trackInfo.setStatus(2);
                    trackInfo.setPath(tempFile.getAbsolutePath());
                    cacheManager.update(trackInfo);


                    // Moving the record under the local list uid makes it appear in
                    // LocalMusicSite's list.
                    trackRecord.setUid(LocalMusicSite.getInstance().buildListUrl().hashCode());
                    trackRecord.setStatus(2);
                    trackRecord.setPath(trackInfo.getPath());
                    localManager.update(trackRecord);
                }else{
                    Logger.error("User is already  cancel startDownloading!.");
                    result = false;
                }
            }

            // Covers both a failed transfer and a refused path; a record already removed by
            // cancelDownloading is left alone.
            if (!result) {
                if (isUrlCached(trackInfo.getUrl())) {
                    Logger.error("failed, deleted recode.");
                    deleteLocalByURL(trackInfo.getUrl());
                }
            }
        }
        return result;
    }


    /**
     * Compares canonical paths after adding a trailing separator to the base. With musicDir
     * /m/music, /m/music/a.mp3 passes, while /m/music2/a.mp3 and /m/music/../a.mp3 fail. An
     * IOException counts as outside.
     */
    private static boolean isInsideMusicDir(File file) {
        try {
            String base = musicDir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    protected void startSearch() {
        searching = true;
    }

    protected int getSearchUid() {
        // Always the same value, so each new search replaces the previous one's rows.
        return searchKey.hashCode();
    }

    protected void endSearch() {
        searching = false;
    }

    protected Boolean isSearching() {
        Logger.debug("isSearch " + searching);
        return searching;
    }

    abstract Boolean parseSearchResult();

    abstract String buildSearchUrl(String content);

    /**
     * Kept per instance, so each source singleton tracks its own search mode.
     */
    private Boolean searching = false;

    protected void deleteSearchResults() {
        int uid = getSearchUid();

        // Removes every cached row stored under the search uid.
        cacheManager.delete(TrackInfo.class, GrSiteListCacheDao.Properties.Uid.columnName, String.valueOf(uid));
    }

    void loadSearchResults(final String content, final Callbacks.FinishCallback callback) {
        Logger.debug("loadList");
        // Old results are cleared on the new thread before the URL is built. So even a source with
        // no search URL ends with an empty result set and onSucceed(false).
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteSearchResults();
                String url = buildSearchUrl(content);
                if (url != null) {
                    httpClient.get(url, getReferer(), new LoaderListener.HeaderLoaderCallback() {
                        @Override
                        public void onSuccess(Header[] headers, byte[] body) {
                            Logger.debug("success");
                            try {
                                pageSource = new String(body, getCharset());
                                Logger.debug("length: " + pageSource.length());
                                Boolean result = parseSearchResult();
                                callback.onSucceed(result);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                callback.onFailed();
                            }
                        }

                        @Override
                        public void onFailed(Header[] headers, byte[] body) {
                            Logger.error("failed");
                            callback.onFailed();
                        }
                    });
                } else {
                    Logger.debug("url is null!");
                    callback.onSucceed(false);
                }
            }
        }).start();
    }

    public void init(){
        // Empties the whole list cache, so the next loadList of any category fetches again.
        cacheManager.deleteAll();
    }
}
