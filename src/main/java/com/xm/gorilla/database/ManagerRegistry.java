/*
 * A central static registry that lazily creates one instance of each database store or manager the
 * app uses, each built with the application context from Gorilla.getInstance(). Each getter checks
 * its static field, constructs the object on first use, and then hands that same object to every
 * later caller for the life of the process. Because these cached objects hold the application
 * context, they keep no Activity alive. Stores that extend CacheDao, such as the forum, comment,
 * download-list and downloaded stores, all attach to the one DaoSessionHolder session when they
 * are built here.
 */
package com.xm.gorilla.database;

import android.content.Context;

import com.xm.gorilla.Gorilla;

public class ManagerRegistry {

    /**
     * Each field stays null until its getter first runs, and nothing in this class sets it back to
     * null.
     */
    private static GrCategoryManager categoryManager;
    private static GrSiteManager siteManager;
    private static GrSiteListCacheManager cacheSiteListManager;
    private static MusicLocalManager musicLocalManager;

    private static NovelDownloadManager novelDownloadManager;
    private static DownloadingStore novelDownloadingManager;
    private static HistoryStore novelHistoryManager;

    private static BbsFirstCacheStore bbsFirstCacheStore;
    private static BbsSecondCacheStore bbsSecondCacheStore;

    private static ListEntryStore zsSourceListManager;      // 书源列表管理器
    private static ChapterIndexStore zsChapterIndexManager;    // 章节索引管理器
    private static BookShelfStore zsBookShelfManager;      // 书架管理器


    /**
     * The body is empty, so the context argument is ignored and calling this has no effect. Every
     * getter fetches the application context itself.
     */
    public static void init(Context context) {
    }

    public static GrCategoryManager getGrCategoryManager() {
        if (categoryManager == null) {
            categoryManager = new GrCategoryManager(Gorilla.getInstance().getApplicationContext());
        }
        return categoryManager;
    }

    public static GrSiteManager getGrSiteManager() {
        if (siteManager == null) {
            siteManager = new GrSiteManager(Gorilla.getInstance().getApplicationContext());
        }
        return siteManager;
    }

    public static GrSiteListCacheManager getGrCacheSiteListManager() {
        if (cacheSiteListManager == null) {
            cacheSiteListManager = new GrSiteListCacheManager(Gorilla.getInstance().getApplicationContext());
        }
        return cacheSiteListManager;
    }

    public static MusicLocalManager getMusicLocalManager() {
        if (musicLocalManager == null) {
            musicLocalManager = new MusicLocalManager(Gorilla.getInstance().getApplicationContext());
        }
        return musicLocalManager;
    }

    public static NovelDownloadManager getNovelDownloadManager() {
        if (novelDownloadManager == null) {
            novelDownloadManager = new NovelDownloadManager(Gorilla.getInstance().getApplicationContext());
        }
        return novelDownloadManager;
    }

    /**
     * Returns a DownloadingStore, which is a different class and instance from the
     * DownloadingManager that getDownloadingManager returns.
     */
    public static DownloadingStore getNovelDownloadingManager() {
        if (novelDownloadingManager == null) {
            novelDownloadingManager = new DownloadingStore(Gorilla.getInstance().getApplicationContext());
        }
        return novelDownloadingManager;
    }

    /**
     * Returns a HistoryStore, which is separate from the HistoryListManager that
     * getHistoryListManager returns.
     */
    public static HistoryStore getNovelHistoryManager() {
        if (novelHistoryManager == null) {
            novelHistoryManager = new HistoryStore(Gorilla.getInstance().getApplicationContext());
        }
        return novelHistoryManager;
    }

    /**
     * The first call builds the store through CacheDao, which also opens the shared database
     * through DaoSessionHolder if it is not yet open.
     */
    public static BbsFirstCacheStore getBbsFirstCacheManager() {
        if (bbsFirstCacheStore == null) {
            bbsFirstCacheStore = new BbsFirstCacheStore(Gorilla.getInstance().getApplicationContext());
        }
        return bbsFirstCacheStore;
    }

    /**
     * Every caller shares this one instance, so a deleteAll through it empties the ForumPost table
     * for all of them.
     */
    public static BbsSecondCacheStore getBbsSecondCacheManager() {
        if (bbsSecondCacheStore == null) {
            bbsSecondCacheStore = new BbsSecondCacheStore(Gorilla.getInstance().getApplicationContext());
        }
        return bbsSecondCacheStore;
    }

    public static ListEntryStore getZsSourceListManager() {
        if (zsSourceListManager == null) {
            zsSourceListManager = new ListEntryStore(Gorilla.getInstance().getApplicationContext());
        }
        return zsSourceListManager;
    }

    public static ChapterIndexStore getZsChapterIndexManager() {
        if (zsChapterIndexManager == null) {
            zsChapterIndexManager = new ChapterIndexStore(Gorilla.getInstance().getApplicationContext());
        }
        return zsChapterIndexManager;
    }

    public static BookShelfStore getZsBookShelfManager() {
        if (zsBookShelfManager == null) {
            zsBookShelfManager = new BookShelfStore(Gorilla.getInstance().getApplicationContext());
        }
        return zsBookShelfManager;
    }




    /**
     * A second group of lazily created singletons that follows the same rule: null until first
     * requested, then cached for good.
     */
    private static FirstListManager firstListManager;
    private static SecondListStore secondListManager;
    private static ThirdListStore thirdListManager;
    private static FavoriteListManager favoriteListManager;

    private static AlbumListStore albumListManager;
    private static TipListStore adListManager;
    private static CommentListStore commentListStore;

    private static NovelBookshelfManager bookshelfManager;
    private static HistoryListManager historyListManager;
    private static DownloadedStore downloadedStore;
    private static RootListStore rootListManager;
    private static DownloadingManager downloadingManager;
    private static DownloadListStore downloadListStore;


    /**
     * The body is empty, so the cached instances stay in place, and later getter calls return the
     * same objects as before.
     */
    public static void clear() {
    }

    public static FirstListManager getFirstListManager() {
        if (firstListManager == null) {
            firstListManager = new FirstListManager(Gorilla.getInstance().getApplicationContext());
        }
        return firstListManager;
    }

    public static RootListStore getRootListManager() {
        if (rootListManager == null) {
            rootListManager = new RootListStore(Gorilla.getInstance().getApplicationContext());
        }
        return rootListManager;
    }

    /**
     * Hands out the one CommentListStore, which queries ResultItem rows by selectID.
     */
    public static CommentListStore getCommentListManager() {
        if (commentListStore == null) {
            commentListStore = new CommentListStore(Gorilla.getInstance().getApplicationContext());
        }
        return commentListStore;
    }


    public static AlbumListStore getAlbumListManager() {
        if (albumListManager == null) {
            albumListManager = new AlbumListStore(Gorilla.getInstance().getApplicationContext());
        }
        return albumListManager;
    }


    public static TipListStore getAdListManager() {
        if (adListManager == null) {
            adListManager = new TipListStore(Gorilla.getInstance().getApplicationContext());
        }
        return adListManager;
    }


    public static FavoriteListManager getFavoriteListManager() {
        if (favoriteListManager == null) {
            favoriteListManager = new FavoriteListManager(Gorilla.getInstance().getApplicationContext());
        }
        return favoriteListManager;
    }

    public static SecondListStore getSecondListManager() {
        if (secondListManager == null) {
            secondListManager = new SecondListStore(Gorilla.getInstance().getApplicationContext());
        }
        return secondListManager;
    }

    public static ThirdListStore getThirdListManager() {
        if (thirdListManager == null) {
            thirdListManager = new ThirdListStore(Gorilla.getInstance().getApplicationContext());
        }
        return thirdListManager;
    }

    /**
     * Returns the store of ChapterInfo2 rows grouped by SelectId.
     */
    public static DownloadListStore getDownloadListManager() {
        if (downloadListStore == null) {
            downloadListStore = new DownloadListStore(Gorilla.getInstance().getApplicationContext());
        }
        return downloadListStore;
    }

    /**
     * DownloadedStore's asynchronous deletes take a DownloadingManager as an argument. Passing
     * this one makes them remove entries from the instance that every other caller shares.
     */
    public static DownloadingManager getDownloadingManager() {
        if (downloadingManager == null) {
            downloadingManager = new DownloadingManager(Gorilla.getInstance().getApplicationContext());
        }
        return downloadingManager;
    }



    /**
     * The one DownloadedStore. Its deleteAll() also removes the audio directory on disk, not just
     * the table rows.
     */
    public static DownloadedStore getDownloadedManager() {
        if (downloadedStore == null) {
            downloadedStore = new DownloadedStore(Gorilla.getInstance().getApplicationContext());
        }
        return downloadedStore;
    }

    public static HistoryListManager getHistoryListManager() {
        if (historyListManager == null) {
            historyListManager = new HistoryListManager(Gorilla.getInstance().getApplicationContext());
        }
        return historyListManager;
    }


    public static NovelBookshelfManager getBookshelfManager() {
        if (bookshelfManager == null) {
            bookshelfManager = new NovelBookshelfManager(Gorilla.getInstance().getApplicationContext());
        }
        return bookshelfManager;
    }


}
