/*
 * Stores BookInfo objects in the SQLite table ZS_BOOK_SHELF through greenDAO's AbstractDao, using
 * a Long key in the "_id" column. The column order from "_id" at ordinal 0 to "SOURCE_SELECTED_ID"
 * at ordinal 15 is the same in Properties, the CREATE TABLE text, the bind indexes (ordinal + 1)
 * and the cursor reads (offset + ordinal). The base class calls bindValues to write an entity and
 * updateKeyAfterInsert to store the generated row id in it. To turn cursor rows back into objects
 * it calls readKey and readEntity.
 */
package me.gorilla.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import me.gorilla.model.BookInfo;

/**
 * DAO for table "ZS_BOOK_SHELF".
 */
public class ZsBookShelfDao extends AbstractDao<BookInfo, Long> {

    /**
     * Plain table name, the same one createTable and dropTable write out in quotes.
     */
    public static final String TABLENAME = "ZS_BOOK_SHELF";

    /**
     * Properties of entity BookInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, entity property name, primary-key flag and
         * column name. Only Id sets the primary-key flag, and its column is "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Summary = new Property(2, String.class, "summary", false, "SUMMARY");
        public final static Property More = new Property(3, String.class, "more", false, "MORE");
        public final static Property Link = new Property(4, String.class, "link", false, "LINK");
        /**
         * bookID is a String held in the TEXT column BOOK_ID. It is not a key: the table's only
         * primary key is "_id".
         */
        public final static Property BookId = new Property(5, String.class, "bookID", false, "BOOK_ID");
        public final static Property BookName = new Property(6, String.class, "bookName", false, "BOOK_NAME");
        public final static Property WordCount = new Property(7, Integer.class, "wordCount", false, "WORD_COUNT");
        public final static Property CurrentChapter = new Property(8, Integer.class, "currentChapter", false, "CURRENT_CHAPTER");
        public final static Property ChapterCount = new Property(9, Integer.class, "chapterCount", false, "CHAPTER_COUNT");
        public final static Property UpdateTime = new Property(10, Long.class, "updateTime", false, "UPDATE_TIME");
        /**
         * isSerial is a Boolean held in an INTEGER column as 1 or 0, and read back as true for any
         * nonzero value.
         */
        public final static Property IsSerial = new Property(11, Boolean.class, "isSerial", false, "IS_SERIAL");
        public final static Property LastUpdateTime = new Property(12, String.class, "lastUpdateTime", false, "LAST_UPDATE_TIME");
        public final static Property SourceSite = new Property(13, String.class, "sourceSite", false, "SOURCE_SITE");
        public final static Property SourceId = new Property(14, String.class, "sourceID", false, "SOURCE_ID");
        public final static Property SourceSelectedId = new Property(15, Long.class, "sourceSelectedID", false, "SOURCE_SELECTED_ID");
    };

    public ZsBookShelfDao(DaoConfig config) {
        super(config);
    }

    /**
     * Passes a DaoSession to the base class as well as the configuration.
     */
    public ZsBookShelfDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Adds "IF NOT EXISTS " only when ifNotExists is true. Without it, creating a table that
        // already exists fails in SQLite.
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        // Sixteen columns in ordinal order. Moving one would shift every bind index and cursor
        // offset used below. "_id" INTEGER PRIMARY KEY is SQLite's rowid, so a NULL key on insert
        // is replaced with a new id.
        db.execSQL("CREATE TABLE " + constraint + "'ZS_BOOK_SHELF' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TITLE' TEXT," + // 1: title
                "'SUMMARY' TEXT," + // 2: summary
                "'MORE' TEXT," + // 3: more
                "'LINK' TEXT," + // 4: link
                "'BOOK_ID' TEXT," + // 5: bookID
                "'BOOK_NAME' TEXT," + // 6: bookName
                "'WORD_COUNT' INTEGER," + // 7: wordCount
                "'CURRENT_CHAPTER' INTEGER," + // 8: currentChapter
                "'CHAPTER_COUNT' INTEGER," + // 9: chapterCount
                "'UPDATE_TIME' INTEGER," + // 10: updateTime
                "'IS_SERIAL' INTEGER," + // 11: isSerial
                "'LAST_UPDATE_TIME' TEXT," + // 12: lastUpdateTime
                "'SOURCE_SITE' TEXT," + // 13: sourceSite
                "'SOURCE_ID' TEXT," + // 14: sourceID
                "'SOURCE_SELECTED_ID' INTEGER);"); // 15: sourceSelectedID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, SQLite raises an error when ZS_BOOK_SHELF is missing; with true it
        // does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ZS_BOOK_SHELF'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BookInfo entity) {
        // Resets every parameter to NULL before binding, so a null field below is stored as NULL
        // and not left over from a previous bind of the same statement.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite picks the rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(3, summary);
        }
 
        String more = entity.getMore();
        if (more != null) {
            stmt.bindString(4, more);
        }
 
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(5, link);
        }
 
        String bookID = entity.getBookID();
        if (bookID != null) {
            stmt.bindString(6, bookID);
        }
 
        String bookName = entity.getBookName();
        if (bookName != null) {
            stmt.bindString(7, bookName);
        }
 
        Integer wordCount = entity.getWordCount();
        if (wordCount != null) {
            // Integer fields such as wordCount go through bindLong. Widening an int to a long does
            // not change its value.
            stmt.bindLong(8, wordCount);
        }
 
        Integer currentChapter = entity.getCurrentChapter();
        if (currentChapter != null) {
            stmt.bindLong(9, currentChapter);
        }
 
        Integer chapterCount = entity.getChapterCount();
        if (chapterCount != null) {
            stmt.bindLong(10, chapterCount);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            // updateTime is a Long written as an INTEGER. lastUpdateTime, at parameter 13, is a
            // String in a TEXT column, so the two are stored differently.
            stmt.bindLong(11, updateTime);
        }
 
        Boolean isSerial = entity.getIsSerial();
        if (isSerial != null) {
            // Booleans are written as 1L or 0L. A null isSerial is not bound and stays NULL, so it
            // is not confused with false.
            stmt.bindLong(12, isSerial ? 1L: 0L);
        }
 
        String lastUpdateTime = entity.getLastUpdateTime();
        if (lastUpdateTime != null) {
            stmt.bindString(13, lastUpdateTime);
        }
 
        String sourceSite = entity.getSourceSite();
        if (sourceSite != null) {
            stmt.bindString(14, sourceSite);
        }
 
        String sourceID = entity.getSourceID();
        if (sourceID != null) {
            stmt.bindString(15, sourceID);
        }
 
        Long sourceSelectedID = entity.getSourceSelectedID();
        if (sourceSelectedID != null) {
            // sourceSelectedID has ordinal 15, so it binds at 16, the last parameter.
            stmt.bindLong(16, sourceSelectedID);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // "_id" is ordinal 0, so the key is at offset + 0. A NULL column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BookInfo readEntity(Cursor cursor, int offset) {
        // Creates a new BookInfo from sixteen columns starting at offset, passing them by
        // position. The argument order must match both ZS_BOOK_SHELF's column order and the
        // BookInfo constructor. A NULL column gives null for that argument.
        BookInfo entity = new BookInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // summary
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // more
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // link
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // bookID
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // bookName
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // wordCount
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // currentChapter
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // chapterCount
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // updateTime
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // isSerial
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // lastUpdateTime
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // sourceSite
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // sourceID
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15) // sourceSelectedID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BookInfo entity, int offset) {
        // Overwrites every field of the given BookInfo from the cursor row, reading the same
        // offset + ordinal positions as the constructor form. A NULL column sets the field to
        // null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSummary(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMore(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLink(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBookID(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBookName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWordCount(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setCurrentChapter(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setChapterCount(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setUpdateTime(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        // getShort(...) != 0 gives true for 1 and for any other nonzero stored value.
        entity.setIsSerial(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setLastUpdateTime(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSourceSite(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSourceID(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSourceSelectedID(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BookInfo entity, long rowId) {
        // After an insert, stores the SQLite rowid in the entity and returns it as the key. For
        // example, rowid 42 makes getId() return 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BookInfo entity) {
        // A null entity gives a null key; so does a BookInfo whose id is still null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets the base class write into entities, such as storing the new key through
        // updateKeyAfterInsert.
        return true;
    }
    
}
