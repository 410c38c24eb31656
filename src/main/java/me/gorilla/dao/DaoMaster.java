/*
 * Holds the schema for all 27 tables of the database. createAllTables and dropAllTables call each
 * DAO's static table method in turn, and OpenHelper runs createAllTables when Android creates a
 * new database file. Constructing a DaoMaster registers every DAO class against the open database.
 * newSession then hands that per-class configuration to a DaoSession, which builds working DAO
 * instances from it. The schema version stored here is passed both to the open helper and to the
 * base master, so the two agree on which version the tables follow.
 */
package me.gorilla.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 10): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Android compares this with the version stored in the database file. A different stored
     * version makes SQLiteOpenHelper call onUpgrade, which OpenHelper leaves abstract, so raising
     * this number requires that upgrade path to handle the change.
     */
    public static final int SCHEMA_VERSION = 10;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Runs each table's CREATE statement on the given database one after another. With
        // ifNotExists false, the first table that already exists throws, and any tables after it
        // in this list are not created.
        FirstListDao.createTable(db, ifNotExists);
        RootListDao.createTable(db, ifNotExists);
        SecondListDao.createTable(db, ifNotExists);
        ThirdListDao.createTable(db, ifNotExists);
        FourthListDao.createTable(db, ifNotExists);
        DownloadListDao.createTable(db, ifNotExists);
        DownloadingDao.createTable(db, ifNotExists);
        DownloadedDao.createTable(db, ifNotExists);
        HistoryListDao.createTable(db, ifNotExists);
        NovelBookshelfDao.createTable(db, ifNotExists);
        NovelDownloadingV1Dao.createTable(db, ifNotExists);
        NovelHistoryListV1Dao.createTable(db, ifNotExists);
        NovelDownloadListV1Dao.createTable(db, ifNotExists);
        NovelDownloadedV1Dao.createTable(db, ifNotExists);
        AlbumListDao.createTable(db, ifNotExists);
        CommentListDao.createTable(db, ifNotExists);
        TipListDao.createTable(db, ifNotExists);
        FavoriteListDao.createTable(db, ifNotExists);
        BbsFirstCacheDao.createTable(db, ifNotExists);
        BbsSecondCacheDao.createTable(db, ifNotExists);
        GrCategoryDao.createTable(db, ifNotExists);
        GrSiteDao.createTable(db, ifNotExists);
        GrSiteListCacheDao.createTable(db, ifNotExists);
        MusicLocalDao.createTable(db, ifNotExists);
        ZsBookShelfDao.createTable(db, ifNotExists);
        ZsChapterIndexDao.createTable(db, ifNotExists);
        ZsSourceLinkDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // Mirrors createAllTables table for table. With ifExists false, a missing table throws and
        // stops the remaining drops.
        FirstListDao.dropTable(db, ifExists);
        RootListDao.dropTable(db, ifExists);
        SecondListDao.dropTable(db, ifExists);
        ThirdListDao.dropTable(db, ifExists);
        FourthListDao.dropTable(db, ifExists);
        DownloadListDao.dropTable(db, ifExists);
        DownloadingDao.dropTable(db, ifExists);
        DownloadedDao.dropTable(db, ifExists);
        HistoryListDao.dropTable(db, ifExists);
        NovelBookshelfDao.dropTable(db, ifExists);
        NovelDownloadingV1Dao.dropTable(db, ifExists);
        NovelHistoryListV1Dao.dropTable(db, ifExists);
        NovelDownloadListV1Dao.dropTable(db, ifExists);
        NovelDownloadedV1Dao.dropTable(db, ifExists);
        AlbumListDao.dropTable(db, ifExists);
        CommentListDao.dropTable(db, ifExists);
        TipListDao.dropTable(db, ifExists);
        FavoriteListDao.dropTable(db, ifExists);
        BbsFirstCacheDao.dropTable(db, ifExists);
        BbsSecondCacheDao.dropTable(db, ifExists);
        GrCategoryDao.dropTable(db, ifExists);
        GrSiteDao.dropTable(db, ifExists);
        GrSiteListCacheDao.dropTable(db, ifExists);
        MusicLocalDao.dropTable(db, ifExists);
        ZsBookShelfDao.dropTable(db, ifExists);
        ZsChapterIndexDao.dropTable(db, ifExists);
        ZsSourceLinkDao.dropTable(db, ifExists);
    }

    /**
     * Creates every table on a new database. onUpgrade is left to the subclass
     * (com.xm.gorilla.database.SchemaUpgradeHelper).
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        /**
         * Fixes the database version to SCHEMA_VERSION, so callers only choose the file name and
         * cursor factory.
         */
        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /**
         * Called only when the database file has no tables yet, which is why the plain CREATE
         * TABLE form without IF NOT EXISTS is enough here.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db, false);
        }
    }

    /**
     * Each registerDaoClass call builds a DaoConfig for that DAO class and stores it in
     * daoConfigMap, keyed by the class. DaoSession later reads exactly these 27 keys, so a DAO
     * must be registered here before any session can use it.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(FirstListDao.class);
        registerDaoClass(RootListDao.class);
        registerDaoClass(SecondListDao.class);
        registerDaoClass(ThirdListDao.class);
        registerDaoClass(FourthListDao.class);
        registerDaoClass(DownloadListDao.class);
        registerDaoClass(DownloadingDao.class);
        registerDaoClass(DownloadedDao.class);
        registerDaoClass(HistoryListDao.class);
        registerDaoClass(NovelBookshelfDao.class);
        registerDaoClass(NovelDownloadingV1Dao.class);
        registerDaoClass(NovelHistoryListV1Dao.class);
        registerDaoClass(NovelDownloadListV1Dao.class);
        registerDaoClass(NovelDownloadedV1Dao.class);
        registerDaoClass(AlbumListDao.class);
        registerDaoClass(CommentListDao.class);
        registerDaoClass(TipListDao.class);
        registerDaoClass(FavoriteListDao.class);
        registerDaoClass(BbsFirstCacheDao.class);
        registerDaoClass(BbsSecondCacheDao.class);
        registerDaoClass(GrCategoryDao.class);
        registerDaoClass(GrSiteDao.class);
        registerDaoClass(GrSiteListCacheDao.class);
        registerDaoClass(MusicLocalDao.class);
        registerDaoClass(ZsBookShelfDao.class);
        registerDaoClass(ZsChapterIndexDao.class);
        registerDaoClass(ZsSourceLinkDao.class);
    }

    /**
     * Defaults to IdentityScopeType.Session, so within one session, loading the same key from a
     * table returns the same cached entity object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Lets the caller choose the identity scope type for all tables of the new session.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
