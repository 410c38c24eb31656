/*
 * Builds, for one session, a working DAO for each of the 27 tables that DaoMaster registered. The
 * constructor copies each table's shared DaoConfig, gives the copy an identity scope of the
 * requested type, creates the DAO from it, and registers the DAO under its entity class. That
 * registration is how the inherited generic session operations pick the table for an object from
 * its class. For example, a ResultItem goes to commentListDao and so to COMMENT_LIST. clear
 * empties every per-table identity cache at once, and the getters expose a subset of the DAOs
 * directly.
 */
package me.gorilla.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import me.gorilla.model.BookDetail;
import me.gorilla.model.BookInfo;
import me.gorilla.model.BookItem;
import me.gorilla.model.BookRecord;
import me.gorilla.model.BookRecord2;
import me.gorilla.model.BookUpdate;
import me.gorilla.model.CategoryItem;
import me.gorilla.model.ChapterInfo;
import me.gorilla.model.ChapterInfo2;
import me.gorilla.model.ChapterInfo3;
import me.gorilla.model.ChargeableRecord;
import me.gorilla.model.ContentItem;
import me.gorilla.model.ContentItem2;
import me.gorilla.model.ContentRecord;
import me.gorilla.model.ForumPost;
import me.gorilla.model.ForumThread;
import me.gorilla.model.MediaHistory;
import me.gorilla.model.MediaSnapshot;
import me.gorilla.model.PaidBookRecord;
import me.gorilla.model.ReadRecord;
import me.gorilla.model.ReadRecordExt;
import me.gorilla.model.ReadingRecord;
import me.gorilla.model.ResultItem;
import me.gorilla.model.SimpleRecord;
import me.gorilla.model.TrackInfo;
import me.gorilla.model.TrackRecord;
import me.gorilla.model.VersionInfo;

/**
 * One session over the database: one DAO per table, each registered for its entity class, so
 * insert, update and delete find the table by the entity's class.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are this session's own copies of the configs, so the identity caches they hold are not
     * shared with other sessions built from the same DaoMaster.
     */
    private final DaoConfig firstListDaoConfig;
    private final DaoConfig rootListDaoConfig;
    private final DaoConfig secondListDaoConfig;
    private final DaoConfig thirdListDaoConfig;
    private final DaoConfig fourthListDaoConfig;
    private final DaoConfig downloadListDaoConfig;
    private final DaoConfig downloadingDaoConfig;
    private final DaoConfig downloadedDaoConfig;
    private final DaoConfig historyListDaoConfig;
    private final DaoConfig novelBookshelfDaoConfig;
    private final DaoConfig novelDownloadingV1DaoConfig;
    private final DaoConfig novelHistoryListV1DaoConfig;
    private final DaoConfig novelDownloadListV1DaoConfig;
    private final DaoConfig novelDownloadedV1DaoConfig;
    private final DaoConfig albumListDaoConfig;
    private final DaoConfig commentListDaoConfig;
    private final DaoConfig tipListDaoConfig;
    private final DaoConfig favoriteListDaoConfig;
    private final DaoConfig bbsFirstCacheDaoConfig;
    private final DaoConfig bbsSecondCacheDaoConfig;
    private final DaoConfig grCategoryDaoConfig;
    private final DaoConfig grSiteDaoConfig;
    private final DaoConfig grSiteListCacheDaoConfig;
    private final DaoConfig musicLocalDaoConfig;
    private final DaoConfig zsBookShelfDaoConfig;
    private final DaoConfig zsChapterIndexDaoConfig;
    private final DaoConfig zsSourceLinkDaoConfig;

    /**
     * The DAOs are built from the configs above and keep this session as their owner for their
     * whole life, since the fields are final.
     */
    private final FirstListDao firstListDao;
    private final RootListDao rootListDao;
    private final SecondListDao secondListDao;
    private final ThirdListDao thirdListDao;
    private final FourthListDao fourthListDao;
    private final DownloadListDao downloadListDao;
    private final DownloadingDao downloadingDao;
    private final DownloadedDao downloadedDao;
    private final HistoryListDao historyListDao;
    private final NovelBookshelfDao novelBookshelfDao;
    private final NovelDownloadingV1Dao novelDownloadingV1Dao;
    private final NovelHistoryListV1Dao novelHistoryListV1Dao;
    private final NovelDownloadListV1Dao novelDownloadListV1Dao;
    private final NovelDownloadedV1Dao novelDownloadedV1Dao;
    private final AlbumListDao albumListDao;
    private final CommentListDao commentListDao;
    private final TipListDao tipListDao;
    private final FavoriteListDao favoriteListDao;
    private final BbsFirstCacheDao bbsFirstCacheDao;
    private final BbsSecondCacheDao bbsSecondCacheDao;
    private final GrCategoryDao grCategoryDao;
    private final GrSiteDao grSiteDao;
    private final GrSiteListCacheDao grSiteListCacheDao;
    private final MusicLocalDao musicLocalDao;
    private final ZsBookShelfDao zsBookShelfDao;
    private final ZsChapterIndexDao zsChapterIndexDao;
    private final ZsSourceLinkDao zsSourceLinkDao;

    /**
     * The map must contain a config for every DAO class listed below, as DaoMaster's constructor
     * provides. A missing entry makes get return null, and the clone call then throws
     * NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned rather than used directly, so this session's identity scope is
        // attached to a private copy and the master's shared map stays untouched for later
        // sessions.
        firstListDaoConfig = daoConfigMap.get(FirstListDao.class).clone();
        // Attaches an identity scope of the requested type to the copy. With the default Session
        // type, entities loaded through this DAO are cached by key for the session's lifetime.
        firstListDaoConfig.initIdentityScope(type);

        rootListDaoConfig = daoConfigMap.get(RootListDao.class).clone();
        rootListDaoConfig.initIdentityScope(type);

        secondListDaoConfig = daoConfigMap.get(SecondListDao.class).clone();
        secondListDaoConfig.initIdentityScope(type);

        thirdListDaoConfig = daoConfigMap.get(ThirdListDao.class).clone();
        thirdListDaoConfig.initIdentityScope(type);

        fourthListDaoConfig = daoConfigMap.get(FourthListDao.class).clone();
        fourthListDaoConfig.initIdentityScope(type);

        downloadListDaoConfig = daoConfigMap.get(DownloadListDao.class).clone();
        downloadListDaoConfig.initIdentityScope(type);

        downloadingDaoConfig = daoConfigMap.get(DownloadingDao.class).clone();
        downloadingDaoConfig.initIdentityScope(type);

        downloadedDaoConfig = daoConfigMap.get(DownloadedDao.class).clone();
        downloadedDaoConfig.initIdentityScope(type);

        historyListDaoConfig = daoConfigMap.get(HistoryListDao.class).clone();
        historyListDaoConfig.initIdentityScope(type);

        novelBookshelfDaoConfig = daoConfigMap.get(NovelBookshelfDao.class).clone();
        novelBookshelfDaoConfig.initIdentityScope(type);

        novelDownloadingV1DaoConfig = daoConfigMap.get(NovelDownloadingV1Dao.class).clone();
        novelDownloadingV1DaoConfig.initIdentityScope(type);

        novelHistoryListV1DaoConfig = daoConfigMap.get(NovelHistoryListV1Dao.class).clone();
        novelHistoryListV1DaoConfig.initIdentityScope(type);

        novelDownloadListV1DaoConfig = daoConfigMap.get(NovelDownloadListV1Dao.class).clone();
        novelDownloadListV1DaoConfig.initIdentityScope(type);

        novelDownloadedV1DaoConfig = daoConfigMap.get(NovelDownloadedV1Dao.class).clone();
        novelDownloadedV1DaoConfig.initIdentityScope(type);

        albumListDaoConfig = daoConfigMap.get(AlbumListDao.class).clone();
        albumListDaoConfig.initIdentityScope(type);

        commentListDaoConfig = daoConfigMap.get(CommentListDao.class).clone();
        commentListDaoConfig.initIdentityScope(type);

        tipListDaoConfig = daoConfigMap.get(TipListDao.class).clone();
        tipListDaoConfig.initIdentityScope(type);

        favoriteListDaoConfig = daoConfigMap.get(FavoriteListDao.class).clone();
        favoriteListDaoConfig.initIdentityScope(type);

        bbsFirstCacheDaoConfig = daoConfigMap.get(BbsFirstCacheDao.class).clone();
        bbsFirstCacheDaoConfig.initIdentityScope(type);

        bbsSecondCacheDaoConfig = daoConfigMap.get(BbsSecondCacheDao.class).clone();
        bbsSecondCacheDaoConfig.initIdentityScope(type);

        grCategoryDaoConfig = daoConfigMap.get(GrCategoryDao.class).clone();
        grCategoryDaoConfig.initIdentityScope(type);

        grSiteDaoConfig = daoConfigMap.get(GrSiteDao.class).clone();
        grSiteDaoConfig.initIdentityScope(type);

        grSiteListCacheDaoConfig = daoConfigMap.get(GrSiteListCacheDao.class).clone();
        grSiteListCacheDaoConfig.initIdentityScope(type);

        musicLocalDaoConfig = daoConfigMap.get(MusicLocalDao.class).clone();
        musicLocalDaoConfig.initIdentityScope(type);

        zsBookShelfDaoConfig = daoConfigMap.get(ZsBookShelfDao.class).clone();
        zsBookShelfDaoConfig.initIdentityScope(type);

        zsChapterIndexDaoConfig = daoConfigMap.get(ZsChapterIndexDao.class).clone();
        zsChapterIndexDaoConfig.initIdentityScope(type);

        zsSourceLinkDaoConfig = daoConfigMap.get(ZsSourceLinkDao.class).clone();
        zsSourceLinkDaoConfig.initIdentityScope(type);

        // The DAOs are created only after all configs have their identity scopes, since each DAO
        // is built from an already-initialised config together with this session.
        firstListDao = new FirstListDao(firstListDaoConfig, this);
        rootListDao = new RootListDao(rootListDaoConfig, this);
        secondListDao = new SecondListDao(secondListDaoConfig, this);
        thirdListDao = new ThirdListDao(thirdListDaoConfig, this);
        fourthListDao = new FourthListDao(fourthListDaoConfig, this);
        downloadListDao = new DownloadListDao(downloadListDaoConfig, this);
        downloadingDao = new DownloadingDao(downloadingDaoConfig, this);
        downloadedDao = new DownloadedDao(downloadedDaoConfig, this);
        historyListDao = new HistoryListDao(historyListDaoConfig, this);
        novelBookshelfDao = new NovelBookshelfDao(novelBookshelfDaoConfig, this);
        novelDownloadingV1Dao = new NovelDownloadingV1Dao(novelDownloadingV1DaoConfig, this);
        novelHistoryListV1Dao = new NovelHistoryListV1Dao(novelHistoryListV1DaoConfig, this);
        novelDownloadListV1Dao = new NovelDownloadListV1Dao(novelDownloadListV1DaoConfig, this);
        novelDownloadedV1Dao = new NovelDownloadedV1Dao(novelDownloadedV1DaoConfig, this);
        albumListDao = new AlbumListDao(albumListDaoConfig, this);
        commentListDao = new CommentListDao(commentListDaoConfig, this);
        tipListDao = new TipListDao(tipListDaoConfig, this);
        favoriteListDao = new FavoriteListDao(favoriteListDaoConfig, this);
        bbsFirstCacheDao = new BbsFirstCacheDao(bbsFirstCacheDaoConfig, this);
        bbsSecondCacheDao = new BbsSecondCacheDao(bbsSecondCacheDaoConfig, this);
        grCategoryDao = new GrCategoryDao(grCategoryDaoConfig, this);
        grSiteDao = new GrSiteDao(grSiteDaoConfig, this);
        grSiteListCacheDao = new GrSiteListCacheDao(grSiteListCacheDaoConfig, this);
        musicLocalDao = new MusicLocalDao(musicLocalDaoConfig, this);
        zsBookShelfDao = new ZsBookShelfDao(zsBookShelfDaoConfig, this);
        zsChapterIndexDao = new ZsChapterIndexDao(zsChapterIndexDaoConfig, this);
        zsSourceLinkDao = new ZsSourceLinkDao(zsSourceLinkDaoConfig, this);

        // Each entity class maps to exactly one DAO. The generic insert, update, delete and load
        // calls of the session look up the DAO by the object's class, so an entity class not
        // listed here cannot be stored through the session.
        registerDao(BookRecord.class, firstListDao);
        registerDao(BookRecord2.class, rootListDao);
        registerDao(PaidBookRecord.class, secondListDao);
        registerDao(BookDetail.class, thirdListDao);
        registerDao(BookItem.class, fourthListDao);
        registerDao(ChapterInfo2.class, downloadListDao);
        registerDao(ChargeableRecord.class, downloadingDao);
        registerDao(ReadingRecord.class, downloadedDao);
        registerDao(ContentRecord.class, historyListDao);
        registerDao(ContentItem2.class, novelBookshelfDao);
        registerDao(MediaHistory.class, novelDownloadingV1Dao);
        registerDao(MediaSnapshot.class, novelHistoryListV1Dao);
        registerDao(ReadRecord.class, novelDownloadListV1Dao);
        registerDao(ReadRecordExt.class, novelDownloadedV1Dao);
        registerDao(ContentItem.class, albumListDao);
        // This binds ResultItem to CommentListDao, whose column layout matches the ResultItem
        // constructor and setters.
        registerDao(ResultItem.class, commentListDao);
        registerDao(CategoryItem.class, tipListDao);
        registerDao(SimpleRecord.class, favoriteListDao);
        registerDao(ForumThread.class, bbsFirstCacheDao);
        registerDao(ForumPost.class, bbsSecondCacheDao);
        registerDao(VersionInfo.class, grCategoryDao);
        registerDao(ChapterInfo3.class, grSiteDao);
        registerDao(TrackInfo.class, grSiteListCacheDao);
        registerDao(TrackRecord.class, musicLocalDao);
        registerDao(BookInfo.class, zsBookShelfDao);
        registerDao(ChapterInfo.class, zsChapterIndexDao);
        registerDao(BookUpdate.class, zsSourceLinkDao);
    }
    
    /**
     * Empties the identity cache of every table. Entity objects loaded earlier are no longer
     * returned for their keys, and the next load reads the row from the database again. Rows in
     * the database are not affected.
     */
    public void clear() {
        firstListDaoConfig.getIdentityScope().clear();
        rootListDaoConfig.getIdentityScope().clear();
        secondListDaoConfig.getIdentityScope().clear();
        thirdListDaoConfig.getIdentityScope().clear();
        fourthListDaoConfig.getIdentityScope().clear();
        downloadListDaoConfig.getIdentityScope().clear();
        downloadingDaoConfig.getIdentityScope().clear();
        downloadedDaoConfig.getIdentityScope().clear();
        historyListDaoConfig.getIdentityScope().clear();
        novelBookshelfDaoConfig.getIdentityScope().clear();
        novelDownloadingV1DaoConfig.getIdentityScope().clear();
        novelHistoryListV1DaoConfig.getIdentityScope().clear();
        novelDownloadListV1DaoConfig.getIdentityScope().clear();
        novelDownloadedV1DaoConfig.getIdentityScope().clear();
        albumListDaoConfig.getIdentityScope().clear();
        commentListDaoConfig.getIdentityScope().clear();
        tipListDaoConfig.getIdentityScope().clear();
        favoriteListDaoConfig.getIdentityScope().clear();
        bbsFirstCacheDaoConfig.getIdentityScope().clear();
        bbsSecondCacheDaoConfig.getIdentityScope().clear();
        grCategoryDaoConfig.getIdentityScope().clear();
        grSiteDaoConfig.getIdentityScope().clear();
        grSiteListCacheDaoConfig.getIdentityScope().clear();
        musicLocalDaoConfig.getIdentityScope().clear();
        zsBookShelfDaoConfig.getIdentityScope().clear();
        zsChapterIndexDaoConfig.getIdentityScope().clear();
        zsSourceLinkDaoConfig.getIdentityScope().clear();
    }

    /**
     * Direct accessors exist only for some tables; the DAOs without one are still used through the
     * class-based lookup set up by registerDao.
     */
    public SecondListDao getSecondListDao() {
        return secondListDao;
    }

    public ThirdListDao getThirdListDao() {
        return thirdListDao;
    }

    public DownloadingDao getDownloadingDao() {
        return downloadingDao;
    }

    public DownloadedDao getDownloadedDao() {
        return downloadedDao;
    }

    public HistoryListDao getHistoryListDao() {
        return historyListDao;
    }

    public NovelBookshelfDao getNovelBookshelfDao() {
        return novelBookshelfDao;
    }

    public NovelDownloadingV1Dao getNovelDownloadingV1Dao() {
        return novelDownloadingV1Dao;
    }

    public NovelHistoryListV1Dao getNovelHistoryListV1Dao() {
        return novelHistoryListV1Dao;
    }

    public NovelDownloadedV1Dao getNovelDownloadedV1Dao() {
        return novelDownloadedV1Dao;
    }

    public AlbumListDao getAlbumListDao() {
        return albumListDao;
    }

    public TipListDao getTipListDao() {
        return tipListDao;
    }

    public FavoriteListDao getFavoriteListDao() {
        return favoriteListDao;
    }

    public GrCategoryDao getGrCategoryDao() {
        return grCategoryDao;
    }

    /**
     * Like the other getters, this returns the single instance built in the constructor, so every
     * caller shares one DAO and its identity cache.
     */
    public GrSiteDao getGrSiteDao() {
        return grSiteDao;
    }

}
