/*
 * Migrates the app's SQLite schema when Android opens a database whose stored version is older
 * than the one the generated DaoMaster open helper asks for. onUpgrade picks a starting point from
 * the stored version and runs the upgradeTo steps in ascending order, each issuing fixed SQL
 * through execSQL. Steps up to upgradeTo8 only add tables. upgradeTo9 drops every name in
 * tableNames and rebuilds 27 tables through createTables. upgradeTo10 drops and recreates the
 * tables DaoMaster defines, and every chain ends with it, so rows in the tables it and upgradeTo9
 * drop do not survive the upgrade.
 */
package com.xm.gorilla.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.xm.gorilla.util.Logger;

import me.gorilla.dao.DaoMaster;

/**
 * Only the upgrade path is overridden; onCreate is left to DaoMaster.OpenHelper, and Android calls
 * onCreate rather than onUpgrade for a brand-new database, so a fresh install runs none of these
 * steps.
 */
public class SchemaUpgradeHelper extends DaoMaster.OpenHelper {
    /**
     * Holds the names that dropTables removes during upgradeTo9, 31 entries in all. Every table
     * that createTables builds appears here, which is what lets its plain CREATE TABLE statements
     * succeed after the drop. The four _V1 names are dropped but never recreated by this class.
     * HIMA_HISTORY, created in upgradeTo6, is absent, so it survives upgradeTo9. If a table is
     * added to createTables but not to this list, upgradeTo9 throws whenever that table already
     * exists.
     */
    private final String[] tableNames = {
            "ALBUM_LIST",
            "BBS_FIRST_CACHE",
            "BBS_SECOND_CACHE",
            "COMMENT_LIST",
            "DOWNLOADED",
            "DOWNLOADING",
            "DOWNLOAD_LIST",
            "FAVORITE_LIST",
            "FIRST_LIST",
            "FOURTH_LIST",
            "GR_CATEGORY",
            "GR_SITE",
            "GR_SITE_LIST_CACHE",
            "HISTORY_LIST",
            "MUSIC_LOCAL",
            "NOVEL_DOWNLOAD",
            "NOVEL_DOWNLOADING",
            "NOVEL_HISTORY",
            "NOVEL_INDEX_CACHE",
            "NOVEL_LIST_CACHE",
            "ROOT_LIST",
            "SECOND_LIST",
            "THIRD_LIST",
            "TIP_LIST",
            "ZS_BOOK_SHELF",
            "ZS_CHAPTER_INDEX",
            "NOVEL_DOWNLOADING_V1",
            "NOVEL_DOWNLOADED_V1",
            "NOVEL_DOWNLOAD_LIST_V1",
            "NOVEL_HISTORY_LIST_V1",
            "ZS_SOURCE_LINK"
    };

    /**
     * Passes its arguments to DaoMaster.OpenHelper unchanged; the superclass sets the target
     * version, and that target decides when Android calls onUpgrade.
     */
    public SchemaUpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * Android's SQLiteOpenHelper runs this inside a transaction when the stored version is below
     * the requested one. An exception from any execSQL therefore rolls back the whole chain and
     * leaves the stored version as it was. newDbVersion is only logged: every case stops at
     * upgradeTo10, whatever target is passed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int currentDbVersion, int newDbVersion) {
        Logger.error("update sq lite oldVersion: " + currentDbVersion + " newVersion " + newDbVersion);
        // The switch keys on the stored version alone and has no fall-through, so each case spells
        // out its full chain. For example, stored version 3 runs upgradeTo4 through upgradeTo10,
        // which is seven steps.
        switch (currentDbVersion) {
            // A version-1 database runs all nine steps. Most tables added by steps 2 to 8 are then
            // dropped and rebuilt by upgradeTo9, and again by upgradeTo10 if DaoMaster defines
            // them.
            case 1:
                upgradeTo2(db);
                upgradeTo3(db);
                upgradeTo4(db);
                upgradeTo5(db);
                upgradeTo6(db);
                upgradeTo7(db);
                upgradeTo8(db);
                upgradeTo9(db);
                upgradeTo10(db);
                break;
            case 2:
                upgradeTo3(db);
                upgradeTo4(db);
                upgradeTo5(db);
                upgradeTo6(db);
                upgradeTo7(db);
                upgradeTo8(db);
                upgradeTo9(db);
                upgradeTo10(db);
                break;
            case 3:
                upgradeTo4(db);
                upgradeTo5(db);
                upgradeTo6(db);
                upgradeTo7(db);
                upgradeTo8(db);
                upgradeTo9(db);
                upgradeTo10(db);
                break;
            case 4:
                upgradeTo5(db);
                upgradeTo6(db);
                upgradeTo7(db);
                upgradeTo8(db);
                upgradeTo9(db);
                upgradeTo10(db);
                break;
            case 5:
                upgradeTo6(db);
                upgradeTo7(db);
                upgradeTo8(db);
                upgradeTo9(db);
                upgradeTo10(db);
                break;
            case 6:
                upgradeTo7(db);
                upgradeTo8(db);
                upgradeTo9(db);
                upgradeTo10(db);
                break;
            case 7:
                upgradeTo8(db);
                upgradeTo9(db);
                upgradeTo10(db);
                break;
            // From version 8 the chain goes straight to upgradeTo10. Neither upgradeTo9 nor its
            // dropTables and createTables pass runs, so the tables a version-8 database holds are
            // handled only by the DaoMaster drop and create.
            case 8:
                upgradeTo10(db);
                break;
            // A version-9 database needs only the final DaoMaster rebuild.
            case 9:
                upgradeTo10(db);
                break;
            // A stored version of 10 or above lands here. No statements run and the method returns
            // normally, so Android still records the new version while the schema stays as it was.
            default:
                Logger.error("wrong version.");
                break;
        }
    }

    /**
     * Adds the two GR tables for categories and sites, GR_SITE_LIST_CACHE and MUSIC_LOCAL; the
     * last two share one seven-column layout. Plain CREATE TABLE throws SQLException if a name
     * already exists, so this step assumes a version-1 schema that lacks all four.
     */
    private void upgradeTo2(SQLiteDatabase db) {
        Logger.debug("updateFrom1To2");
        db.execSQL("CREATE TABLE 'GR_CATEGORY' ('_id' INTEGER PRIMARY KEY ,'VERSION' INTEGER,'UID' INTEGER,'TITLE' TEXT,'TYPE' TEXT);");
        db.execSQL("CREATE TABLE 'GR_SITE' ('_id' INTEGER PRIMARY KEY ,'UID' INTEGER,'INDEX' INTEGER,'SUB_TITLE' TEXT,'URL' TEXT);");
        db.execSQL("CREATE TABLE 'GR_SITE_LIST_CACHE' ('_id' INTEGER PRIMARY KEY ,'UID' INTEGER,'TITLE' TEXT,'URL' TEXT,'ARTIST' TEXT,'STATUS' INTEGER,'PATH' TEXT);");
        db.execSQL("CREATE TABLE 'MUSIC_LOCAL' ('_id' INTEGER PRIMARY KEY ,'UID' INTEGER,'TITLE' TEXT,'URL' TEXT,'ARTIST' TEXT,'STATUS' INTEGER,'PATH' TEXT);");
    }

    /**
     * Adds the five NOVEL tables that have no _V1 suffix. NOVEL_DOWNLOAD and NOVEL_HISTORY match
     * column for column except the last, CREATED_AT versus READ_AT. NOVEL_INDEX_CACHE carries UUID
     * where the others carry UID, and NOVEL_DOWNLOADING uses HASHCODE in that place.
     */
    private void upgradeTo3(SQLiteDatabase db) {
        Logger.debug("updateFrom2To3");
        db.execSQL("CREATE TABLE 'NOVEL_LIST_CACHE' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'UID' INTEGER,'AUTHOR' TEXT,'IS_END' INTEGER,'NOVEL_SITE' INTEGER,'TOTAL' INTEGER,'READ_POS' INTEGER);");
        db.execSQL("CREATE TABLE 'NOVEL_INDEX_CACHE' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'UUID' INTEGER,'PATH' TEXT);");
        db.execSQL("CREATE TABLE 'NOVEL_DOWNLOAD' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'UID' INTEGER,'NOVEL_SITE' INTEGER,'AUTHOR' TEXT,'IS_END' INTEGER,'TOTAL' INTEGER,'READ_POS' INTEGER,'READ_CHAPTER_POS' INTEGER,'CREATED_AT' INTEGER);");
        db.execSQL("CREATE TABLE 'NOVEL_DOWNLOADING' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'HASHCODE' INTEGER,'NOVEL_SITE' INTEGER,'PATH' TEXT,'STATUS' INTEGER);");
        db.execSQL("CREATE TABLE 'NOVEL_HISTORY' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'UID' INTEGER,'NOVEL_SITE' INTEGER,'AUTHOR' TEXT,'IS_END' INTEGER,'TOTAL' INTEGER,'READ_POS' INTEGER,'READ_CHAPTER_POS' INTEGER,'READ_AT' INTEGER);");
    }

    /**
     * Adds the two BBS cache tables. BBS_SECOND_CACHE differs from BBS_FIRST_CACHE only by the
     * extra PID column after TID. Here UID, FID and TID are TEXT, unlike the INTEGER UID columns
     * of earlier steps.
     */
    private void upgradeTo4(SQLiteDatabase db) {
        Logger.debug("updateFrom3To4");
        db.execSQL("CREATE TABLE 'BBS_FIRST_CACHE' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'UID' TEXT,'FID' TEXT,'TID' TEXT,'USER_NAME' TEXT,'LAST_USER_NAME' TEXT,'DATE_LINE' TEXT,'DATELINE_FMT' TEXT,'FORUM_NAME' TEXT,'IS_CLOSE' INTEGER,'RAW_CONTENT' TEXT,'PAGE_ID' INTEGER,'TOTAL_PAGE' INTEGER,'READ_PAGE' INTEGER,'READ_POS' INTEGER);");
        db.execSQL("CREATE TABLE 'BBS_SECOND_CACHE' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'UID' TEXT,'FID' TEXT,'TID' TEXT,'PID' TEXT,'USER_NAME' TEXT,'LAST_USER_NAME' TEXT,'DATE_LINE' TEXT,'DATELINE_FMT' TEXT,'FORUM_NAME' TEXT,'IS_CLOSE' INTEGER,'RAW_CONTENT' TEXT,'PAGE_ID' INTEGER,'TOTAL_PAGE' INTEGER,'READ_PAGE' INTEGER,'READ_POS' INTEGER);");
    }

    /**
     * Adds the three ZS tables. They use LINK and U_ID where earlier tables use URL and UID, and
     * ZS_SOURCE_LINK has no TITLE, SUMMARY or MORE columns.
     */
    private void upgradeTo5(SQLiteDatabase db) {
        Logger.debug("update From version 4 To version 5.");
        db.execSQL("CREATE TABLE 'ZS_BOOK_SHELF' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'LINK' TEXT,'BOOK_ID' TEXT,'BOOK_NAME' TEXT,'WORD_COUNT' INTEGER,'CURRENT_CHAPTER' INTEGER,'CHAPTER_COUNT' INTEGER,'UPDATE_TIME' INTEGER,'IS_SERIAL' INTEGER,'LAST_UPDATE_TIME' TEXT,'SOURCE_SITE' TEXT,'SOURCE_ID' TEXT,'SOURCE_SELECTED_ID' INTEGER);");
        db.execSQL("CREATE TABLE 'ZS_CHAPTER_INDEX' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'LINK' TEXT,'U_ID' TEXT,'CHAPTER_ID' INTEGER,'CURRENCY' INTEGER,'UNREADBLE' INTEGER,'IS_VIP' INTEGER,'FILE' TEXT,'READ_POS' INTEGER);");
        db.execSQL("CREATE TABLE 'ZS_SOURCE_LINK' ('_id' INTEGER PRIMARY KEY ,'NAME' TEXT,'LAST_CHAPTER' TEXT,'UPDATED' TEXT,'LINK' TEXT,'U_ID' TEXT,'SOURCE' TEXT,'IS_CHARGE' INTEGER,'CHAPTERS_COUNT' INTEGER,'STARTING' INTEGER,'HOST' TEXT);");
    }

    /**
     * Adds HIMA_HISTORY. Among the tables these steps create, it is the one that neither
     * tableNames nor createTables mentions, so upgradeTo9 leaves it and its rows in place.
     */
    private void upgradeTo6(SQLiteDatabase db) {
        Logger.debug("update From version 5 To version 6.");
        db.execSQL("CREATE TABLE 'HIMA_HISTORY' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'UPDATE_AT' INTEGER,'PAGE_ID' INTEGER,'TRACK_ID' INTEGER,'POSITION' INTEGER,'KEY' TEXT);");
    }

    /**
     * Adds four tables with a shared 17-column layout; TIP_LIST appends OPEN, CATEGORY and
     * POSITION for 20 columns. The FIRST_LIST made here has fewer columns than the 32-column
     * FIRST_LIST in createTables, and upgradeTo9 swaps one for the other by dropping and
     * recreating the table rather than altering it.
     */
    private void upgradeTo7(SQLiteDatabase db) {
        Logger.debug("update From version 6 To version 7.");
        db.execSQL("CREATE TABLE 'FIRST_LIST' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'SELECT_ID' INTEGER,'PARAMS' TEXT,'CONTENT' TEXT,'REPLY' INTEGER,'REPLY_INFO' TEXT,'REPLY_URL' TEXT,'PARAM_STRING1' TEXT,'PARAM_STRING2' TEXT,'PARAM_STRING3' TEXT,'PARAM_INT1' INTEGER,'PARAM_INT2' INTEGER,'PARAM_INT3' INTEGER);");
        db.execSQL("CREATE TABLE 'ALBUM_LIST' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'SELECT_ID' INTEGER,'PARAMS' TEXT,'CONTENT' TEXT,'REPLY' INTEGER,'REPLY_INFO' TEXT,'REPLY_URL' TEXT,'PARAM_STRING1' TEXT,'PARAM_STRING2' TEXT,'PARAM_STRING3' TEXT,'PARAM_INT1' INTEGER,'PARAM_INT2' INTEGER,'PARAM_INT3' INTEGER);");
        db.execSQL("CREATE TABLE 'COMMENT_LIST' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'SELECT_ID' INTEGER,'PARAMS' TEXT,'CONTENT' TEXT,'REPLY' INTEGER,'REPLY_INFO' TEXT,'REPLY_URL' TEXT,'PARAM_STRING1' TEXT,'PARAM_STRING2' TEXT,'PARAM_STRING3' TEXT,'PARAM_INT1' INTEGER,'PARAM_INT2' INTEGER,'PARAM_INT3' INTEGER);");
        db.execSQL("CREATE TABLE 'TIP_LIST' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'SELECT_ID' INTEGER,'PARAMS' TEXT,'CONTENT' TEXT,'REPLY' INTEGER,'REPLY_INFO' TEXT,'REPLY_URL' TEXT,'PARAM_STRING1' TEXT,'PARAM_STRING2' TEXT,'PARAM_STRING3' TEXT,'PARAM_INT1' INTEGER,'PARAM_INT2' INTEGER,'PARAM_INT3' INTEGER,'OPEN' INTEGER,'CATEGORY' TEXT,'POSITION' INTEGER);");
    }

    /**
     * Adds FAVORITE_LIST, the 17-column layout with a TAG column inserted after URL, for 18
     * columns in all. createTables later recreates it with exactly the same columns.
     */
    private void upgradeTo8(SQLiteDatabase db) {
        Logger.debug("update From version 7 To version 8.");
        db.execSQL("CREATE TABLE 'FAVORITE_LIST' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'TAG' TEXT,'SELECT_ID' INTEGER,'PARAMS' TEXT,'CONTENT' TEXT,'REPLY' INTEGER,'REPLY_INFO' TEXT,'REPLY_URL' TEXT,'PARAM_STRING1' TEXT,'PARAM_STRING2' TEXT,'PARAM_STRING3' TEXT,'PARAM_INT1' INTEGER,'PARAM_INT2' INTEGER,'PARAM_INT3' INTEGER);");
    }

    /**
     * Issues one DROP per entry of tableNames. IF EXISTS means an absent table causes no error,
     * for example any of the four _V1 names on a database that never had them. The names are
     * concatenated without quotes, so each entry must be a valid bare identifier.
     */
    private void dropTables(SQLiteDatabase db) {
        for (String tableName : tableNames) {
            db.execSQL("drop table if exists " + tableName + ";");
        }
    }

    /**
     * Creates 27 tables with plain CREATE TABLE and no IF NOT EXISTS, so it must run after
     * dropTables. Nine of them share one 32-column layout: DOWNLOAD_LIST, DOWNLOADED,
     * HISTORY_LIST, ROOT_LIST, the four numbered lists, and DOWNLOADING, which adds a 33rd column,
     * PATH. The remaining tables repeat the statements of upgradeTo2 through upgradeTo8.
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE 'ALBUM_LIST' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'SELECT_ID' INTEGER,'PARAMS' TEXT,'CONTENT' TEXT,'REPLY' INTEGER,'REPLY_INFO' TEXT,'REPLY_URL' TEXT,'PARAM_STRING1' TEXT,'PARAM_STRING2' TEXT,'PARAM_STRING3' TEXT,'PARAM_INT1' INTEGER,'PARAM_INT2' INTEGER,'PARAM_INT3' INTEGER);");
        db.execSQL("CREATE TABLE 'BBS_FIRST_CACHE' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'UID' TEXT,'FID' TEXT,'TID' TEXT,'USER_NAME' TEXT,'LAST_USER_NAME' TEXT,'DATE_LINE' TEXT,'DATELINE_FMT' TEXT,'FORUM_NAME' TEXT,'IS_CLOSE' INTEGER,'RAW_CONTENT' TEXT,'PAGE_ID' INTEGER,'TOTAL_PAGE' INTEGER,'READ_PAGE' INTEGER,'READ_POS' INTEGER);");
        db.execSQL("CREATE TABLE 'BBS_SECOND_CACHE' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'UID' TEXT,'FID' TEXT,'TID' TEXT,'PID' TEXT,'USER_NAME' TEXT,'LAST_USER_NAME' TEXT,'DATE_LINE' TEXT,'DATELINE_FMT' TEXT,'FORUM_NAME' TEXT,'IS_CLOSE' INTEGER,'RAW_CONTENT' TEXT,'PAGE_ID' INTEGER,'TOTAL_PAGE' INTEGER,'READ_PAGE' INTEGER,'READ_POS' INTEGER);");
        db.execSQL("CREATE TABLE 'COMMENT_LIST' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'SELECT_ID' INTEGER,'PARAMS' TEXT,'CONTENT' TEXT,'REPLY' INTEGER,'REPLY_INFO' TEXT,'REPLY_URL' TEXT,'PARAM_STRING1' TEXT,'PARAM_STRING2' TEXT,'PARAM_STRING3' TEXT,'PARAM_INT1' INTEGER,'PARAM_INT2' INTEGER,'PARAM_INT3' INTEGER);");
        db.execSQL("CREATE TABLE 'DOWNLOAD_LIST' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'SELECT_ID' INTEGER,'PARAMS' TEXT,'CONTENT' TEXT,'REPLY' INTEGER,'REPLY_INFO' TEXT,'REPLY_URL' TEXT,'PAGE_ID' INTEGER,'PAGE_SIZE' INTEGER,'IS_ASC' INTEGER,'ALBUM_ID' TEXT,'TRACK_ID' INTEGER,'PLAY_POS' INTEGER,'CREATED_AT' INTEGER,'UPDATE_AT' INTEGER,'IS_FINISH' INTEGER,'IS_DOWNLOADING' INTEGER,'IS_FREE' INTEGER,'SITE' INTEGER,'KEY' TEXT,'PARAM_STRING1' TEXT,'PARAM_STRING2' TEXT,'PARAM_STRING3' TEXT,'PARAM_STRING4' TEXT,'PARAM_INT1' INTEGER,'PARAM_INT2' INTEGER,'PARAM_INT3' INTEGER,'PARAM_INT4' INTEGER);");
        db.execSQL("CREATE TABLE 'DOWNLOADED' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'SELECT_ID' INTEGER,'PARAMS' TEXT,'CONTENT' TEXT,'REPLY' INTEGER,'REPLY_INFO' TEXT,'REPLY_URL' TEXT,'PAGE_ID' INTEGER,'PAGE_SIZE' INTEGER,'IS_ASC' INTEGER,'ALBUM_ID' TEXT,'TRACK_ID' INTEGER,'PLAY_POS' INTEGER,'CREATED_AT' INTEGER,'UPDATE_AT' INTEGER,'IS_FINISH' INTEGER,'IS_DOWNLOADING' INTEGER,'IS_FREE' INTEGER,'SITE' INTEGER,'KEY' TEXT,'PARAM_STRING1' TEXT,'PARAM_STRING2' TEXT,'PARAM_STRING3' TEXT,'PARAM_STRING4' TEXT,'PARAM_INT1' INTEGER,'PARAM_INT2' INTEGER,'PARAM_INT3' INTEGER,'PARAM_INT4' INTEGER);");
        db.execSQL("CREATE TABLE 'DOWNLOADING' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'SELECT_ID' INTEGER,'PARAMS' TEXT,'CONTENT' TEXT,'REPLY' INTEGER,'REPLY_INFO' TEXT,'REPLY_URL' TEXT,'PAGE_ID' INTEGER,'PAGE_SIZE' INTEGER,'IS_ASC' INTEGER,'ALBUM_ID' TEXT,'TRACK_ID' INTEGER,'PLAY_POS' INTEGER,'CREATED_AT' INTEGER,'UPDATE_AT' INTEGER,'IS_FINISH' INTEGER,'IS_DOWNLOADING' INTEGER,'IS_FREE' INTEGER,'SITE' INTEGER,'KEY' TEXT,'PARAM_STRING1' TEXT,'PARAM_STRING2' TEXT,'PARAM_STRING3' TEXT,'PARAM_STRING4' TEXT,'PARAM_INT1' INTEGER,'PARAM_INT2' INTEGER,'PARAM_INT3' INTEGER,'PARAM_INT4' INTEGER,'PATH' TEXT);");
        db.execSQL("CREATE TABLE 'FAVORITE_LIST' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'TAG' TEXT,'SELECT_ID' INTEGER,'PARAMS' TEXT,'CONTENT' TEXT,'REPLY' INTEGER,'REPLY_INFO' TEXT,'REPLY_URL' TEXT,'PARAM_STRING1' TEXT,'PARAM_STRING2' TEXT,'PARAM_STRING3' TEXT,'PARAM_INT1' INTEGER,'PARAM_INT2' INTEGER,'PARAM_INT3' INTEGER);");
        db.execSQL("CREATE TABLE 'FIRST_LIST' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'SELECT_ID' INTEGER,'PARAMS' TEXT,'CONTENT' TEXT,'REPLY' INTEGER,'REPLY_INFO' TEXT,'REPLY_URL' TEXT,'PAGE_ID' INTEGER,'PAGE_SIZE' INTEGER,'IS_ASC' INTEGER,'ALBUM_ID' TEXT,'TRACK_ID' INTEGER,'PLAY_POS' INTEGER,'CREATED_AT' INTEGER,'UPDATE_AT' INTEGER,'IS_FINISH' INTEGER,'IS_DOWNLOADING' INTEGER,'IS_FREE' INTEGER,'SITE' INTEGER,'KEY' TEXT,'PARAM_STRING1' TEXT,'PARAM_STRING2' TEXT,'PARAM_STRING3' TEXT,'PARAM_STRING4' TEXT,'PARAM_INT1' INTEGER,'PARAM_INT2' INTEGER,'PARAM_INT3' INTEGER,'PARAM_INT4' INTEGER);");
        db.execSQL("CREATE TABLE 'FOURTH_LIST' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'SELECT_ID' INTEGER,'PARAMS' TEXT,'CONTENT' TEXT,'REPLY' INTEGER,'REPLY_INFO' TEXT,'REPLY_URL' TEXT,'PAGE_ID' INTEGER,'PAGE_SIZE' INTEGER,'IS_ASC' INTEGER,'ALBUM_ID' TEXT,'TRACK_ID' INTEGER,'PLAY_POS' INTEGER,'CREATED_AT' INTEGER,'UPDATE_AT' INTEGER,'IS_FINISH' INTEGER,'IS_DOWNLOADING' INTEGER,'IS_FREE' INTEGER,'SITE' INTEGER,'KEY' TEXT,'PARAM_STRING1' TEXT,'PARAM_STRING2' TEXT,'PARAM_STRING3' TEXT,'PARAM_STRING4' TEXT,'PARAM_INT1' INTEGER,'PARAM_INT2' INTEGER,'PARAM_INT3' INTEGER,'PARAM_INT4' INTEGER);");
        db.execSQL("CREATE TABLE 'GR_CATEGORY' ('_id' INTEGER PRIMARY KEY ,'VERSION' INTEGER,'UID' INTEGER,'TITLE' TEXT,'TYPE' TEXT);");
        db.execSQL("CREATE TABLE 'GR_SITE' ('_id' INTEGER PRIMARY KEY ,'UID' INTEGER,'INDEX' INTEGER,'SUB_TITLE' TEXT,'URL' TEXT);");
        db.execSQL("CREATE TABLE 'GR_SITE_LIST_CACHE' ('_id' INTEGER PRIMARY KEY ,'UID' INTEGER,'TITLE' TEXT,'URL' TEXT,'ARTIST' TEXT,'STATUS' INTEGER,'PATH' TEXT);");
        db.execSQL("CREATE TABLE 'HISTORY_LIST' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'SELECT_ID' INTEGER,'PARAMS' TEXT,'CONTENT' TEXT,'REPLY' INTEGER,'REPLY_INFO' TEXT,'REPLY_URL' TEXT,'PAGE_ID' INTEGER,'PAGE_SIZE' INTEGER,'IS_ASC' INTEGER,'ALBUM_ID' TEXT,'TRACK_ID' INTEGER,'PLAY_POS' INTEGER,'CREATED_AT' INTEGER,'UPDATE_AT' INTEGER,'IS_FINISH' INTEGER,'IS_DOWNLOADING' INTEGER,'IS_FREE' INTEGER,'SITE' INTEGER,'KEY' TEXT,'PARAM_STRING1' TEXT,'PARAM_STRING2' TEXT,'PARAM_STRING3' TEXT,'PARAM_STRING4' TEXT,'PARAM_INT1' INTEGER,'PARAM_INT2' INTEGER,'PARAM_INT3' INTEGER,'PARAM_INT4' INTEGER);");
        db.execSQL("CREATE TABLE 'MUSIC_LOCAL' ('_id' INTEGER PRIMARY KEY ,'UID' INTEGER,'TITLE' TEXT,'URL' TEXT,'ARTIST' TEXT,'STATUS' INTEGER,'PATH' TEXT);");
        db.execSQL("CREATE TABLE 'NOVEL_DOWNLOAD' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'UID' INTEGER,'NOVEL_SITE' INTEGER,'AUTHOR' TEXT,'IS_END' INTEGER,'TOTAL' INTEGER,'READ_POS' INTEGER,'READ_CHAPTER_POS' INTEGER,'CREATED_AT' INTEGER);");
        db.execSQL("CREATE TABLE 'NOVEL_DOWNLOADING' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'HASHCODE' INTEGER,'NOVEL_SITE' INTEGER,'PATH' TEXT,'STATUS' INTEGER);");
        db.execSQL("CREATE TABLE 'NOVEL_HISTORY' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'UID' INTEGER,'NOVEL_SITE' INTEGER,'AUTHOR' TEXT,'IS_END' INTEGER,'TOTAL' INTEGER,'READ_POS' INTEGER,'READ_CHAPTER_POS' INTEGER,'READ_AT' INTEGER);");
        db.execSQL("CREATE TABLE 'NOVEL_INDEX_CACHE' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'UUID' INTEGER,'PATH' TEXT);");
        db.execSQL("CREATE TABLE 'NOVEL_LIST_CACHE' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'UID' INTEGER,'AUTHOR' TEXT,'IS_END' INTEGER,'NOVEL_SITE' INTEGER,'TOTAL' INTEGER,'READ_POS' INTEGER);");
        db.execSQL("CREATE TABLE 'ROOT_LIST' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'SELECT_ID' INTEGER,'PARAMS' TEXT,'CONTENT' TEXT,'REPLY' INTEGER,'REPLY_INFO' TEXT,'REPLY_URL' TEXT,'PAGE_ID' INTEGER,'PAGE_SIZE' INTEGER,'IS_ASC' INTEGER,'ALBUM_ID' TEXT,'TRACK_ID' INTEGER,'PLAY_POS' INTEGER,'CREATED_AT' INTEGER,'UPDATE_AT' INTEGER,'IS_FINISH' INTEGER,'IS_DOWNLOADING' INTEGER,'IS_FREE' INTEGER,'SITE' INTEGER,'KEY' TEXT,'PARAM_STRING1' TEXT,'PARAM_STRING2' TEXT,'PARAM_STRING3' TEXT,'PARAM_STRING4' TEXT,'PARAM_INT1' INTEGER,'PARAM_INT2' INTEGER,'PARAM_INT3' INTEGER,'PARAM_INT4' INTEGER);");
        db.execSQL("CREATE TABLE 'SECOND_LIST' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'SELECT_ID' INTEGER,'PARAMS' TEXT,'CONTENT' TEXT,'REPLY' INTEGER,'REPLY_INFO' TEXT,'REPLY_URL' TEXT,'PAGE_ID' INTEGER,'PAGE_SIZE' INTEGER,'IS_ASC' INTEGER,'ALBUM_ID' TEXT,'TRACK_ID' INTEGER,'PLAY_POS' INTEGER,'CREATED_AT' INTEGER,'UPDATE_AT' INTEGER,'IS_FINISH' INTEGER,'IS_DOWNLOADING' INTEGER,'IS_FREE' INTEGER,'SITE' INTEGER,'KEY' TEXT,'PARAM_STRING1' TEXT,'PARAM_STRING2' TEXT,'PARAM_STRING3' TEXT,'PARAM_STRING4' TEXT,'PARAM_INT1' INTEGER,'PARAM_INT2' INTEGER,'PARAM_INT3' INTEGER,'PARAM_INT4' INTEGER);");
        db.execSQL("CREATE TABLE 'THIRD_LIST' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'SELECT_ID' INTEGER,'PARAMS' TEXT,'CONTENT' TEXT,'REPLY' INTEGER,'REPLY_INFO' TEXT,'REPLY_URL' TEXT,'PAGE_ID' INTEGER,'PAGE_SIZE' INTEGER,'IS_ASC' INTEGER,'ALBUM_ID' TEXT,'TRACK_ID' INTEGER,'PLAY_POS' INTEGER,'CREATED_AT' INTEGER,'UPDATE_AT' INTEGER,'IS_FINISH' INTEGER,'IS_DOWNLOADING' INTEGER,'IS_FREE' INTEGER,'SITE' INTEGER,'KEY' TEXT,'PARAM_STRING1' TEXT,'PARAM_STRING2' TEXT,'PARAM_STRING3' TEXT,'PARAM_STRING4' TEXT,'PARAM_INT1' INTEGER,'PARAM_INT2' INTEGER,'PARAM_INT3' INTEGER,'PARAM_INT4' INTEGER);");
        db.execSQL("CREATE TABLE 'TIP_LIST' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'URL' TEXT,'SELECT_ID' INTEGER,'PARAMS' TEXT,'CONTENT' TEXT,'REPLY' INTEGER,'REPLY_INFO' TEXT,'REPLY_URL' TEXT,'PARAM_STRING1' TEXT,'PARAM_STRING2' TEXT,'PARAM_STRING3' TEXT,'PARAM_INT1' INTEGER,'PARAM_INT2' INTEGER,'PARAM_INT3' INTEGER,'OPEN' INTEGER,'CATEGORY' TEXT,'POSITION' INTEGER);");
        db.execSQL("CREATE TABLE 'ZS_BOOK_SHELF' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'LINK' TEXT,'BOOK_ID' TEXT,'BOOK_NAME' TEXT,'WORD_COUNT' INTEGER,'CURRENT_CHAPTER' INTEGER,'CHAPTER_COUNT' INTEGER,'UPDATE_TIME' INTEGER,'IS_SERIAL' INTEGER,'LAST_UPDATE_TIME' TEXT,'SOURCE_SITE' TEXT,'SOURCE_ID' TEXT,'SOURCE_SELECTED_ID' INTEGER);");
        db.execSQL("CREATE TABLE 'ZS_CHAPTER_INDEX' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'SUMMARY' TEXT,'MORE' TEXT,'LINK' TEXT,'U_ID' TEXT,'CHAPTER_ID' INTEGER,'CURRENCY' INTEGER,'UNREADBLE' INTEGER,'IS_VIP' INTEGER,'FILE' TEXT,'READ_POS' INTEGER);");
        db.execSQL("CREATE TABLE 'ZS_SOURCE_LINK' ('_id' INTEGER PRIMARY KEY ,'NAME' TEXT,'LAST_CHAPTER' TEXT,'UPDATED' TEXT,'LINK' TEXT,'U_ID' TEXT,'SOURCE' TEXT,'IS_CHARGE' INTEGER,'CHAPTERS_COUNT' INTEGER,'STARTING' INTEGER,'HOST' TEXT);");
    }

    /**
     * Drops before it creates because createTables uses plain CREATE TABLE, and on a chain from
     * version 7 or lower many of its tables already exist. ALBUM_LIST, its first statement, is one
     * of them, created by upgradeTo7, so reversing the two calls would throw at once. All rows in
     * the tables named in tableNames are lost.
     */
    private void upgradeTo9(SQLiteDatabase db) {
        Logger.debug("update From version 8 To version 9.");
        dropTables(db);
        createTables(db);
    }

    /**
     * Runs last in every chain, including the version-8 path that bypasses upgradeTo9. It drops
     * the tables the generated DaoMaster defines, with true requesting drops that tolerate absent
     * tables. It then recreates them with false, which requests plain creates; these cannot
     * collide among that set because the drop has just run. Tables outside DaoMaster's set are not
     * touched by this step.
     */
    private void upgradeTo10(SQLiteDatabase db) {
        Logger.debug("update From version 9 To version 10.");
        DaoMaster.dropAllTables(db, true);
        DaoMaster.createAllTables(db, false);
    }
}
