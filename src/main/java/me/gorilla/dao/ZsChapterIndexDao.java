/*
 * Maps ChapterInfo objects to the SQLite table ZS_CHAPTER_INDEX through greenDAO's AbstractDao,
 * with a Long key in "_id". All twelve columns keep one order, "_id" at ordinal 0 through
 * "READ_POS" at 11. The same order is used for Properties, the CREATE TABLE text, bind positions
 * (ordinal + 1) and cursor reads (offset + ordinal). The base class uses bindValues when writing,
 * updateKeyAfterInsert after an insert, and readKey and readEntity when loading rows.
 */
package me.gorilla.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import me.gorilla.model.ChapterInfo;

/**
 * DAO for table "ZS_CHAPTER_INDEX".
 */
public class ZsChapterIndexDao extends AbstractDao<ChapterInfo, Long> {

    public static final String TABLENAME = "ZS_CHAPTER_INDEX";

    /**
     * Properties of entity ChapterInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, property name, primary-key flag and column
         * name. Only Id is flagged as the primary key, and its column is "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Summary = new Property(2, String.class, "summary", false, "SUMMARY");
        public final static Property More = new Property(3, String.class, "more", false, "MORE");
        public final static Property Link = new Property(4, String.class, "link", false, "LINK");
        public final static Property UId = new Property(5, String.class, "uId", false, "U_ID");
        public final static Property ChapterId = new Property(6, Integer.class, "chapterId", false, "CHAPTER_ID");
        public final static Property Currency = new Property(7, Integer.class, "currency", false, "CURRENCY");
        /**
         * Unreadble and IsVip are Booleans stored in INTEGER columns as 1 or 0.
         */
        public final static Property Unreadble = new Property(8, Boolean.class, "unreadble", false, "UNREADBLE");
        public final static Property IsVip = new Property(9, Boolean.class, "isVip", false, "IS_VIP");
        public final static Property File = new Property(10, String.class, "file", false, "FILE");
        public final static Property ReadPos = new Property(11, Integer.class, "readPos", false, "READ_POS");
    };

    public ZsChapterIndexDao(DaoConfig config) {
        super(config);
    }

    /**
     * Gives the base class both the configuration and the owning DaoSession.
     */
    public ZsChapterIndexDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // "IF NOT EXISTS " is added only when ifNotExists is true; otherwise an existing table
        // makes the statement fail.
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        // The column order here must match the Properties ordinals. "_id" INTEGER PRIMARY KEY is
        // the rowid, so SQLite fills it when a NULL is inserted.
        db.execSQL("CREATE TABLE " + constraint + "'ZS_CHAPTER_INDEX' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TITLE' TEXT," + // 1: title
                "'SUMMARY' TEXT," + // 2: summary
                "'MORE' TEXT," + // 3: more
                "'LINK' TEXT," + // 4: link
                "'U_ID' TEXT," + // 5: uId
                "'CHAPTER_ID' INTEGER," + // 6: chapterId
                "'CURRENCY' INTEGER," + // 7: currency
                "'UNREADBLE' INTEGER," + // 8: unreadble
                "'IS_VIP' INTEGER," + // 9: isVip
                "'FILE' TEXT," + // 10: file
                "'READ_POS' INTEGER);"); // 11: readPos
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists decides whether a missing table is silently skipped or reported as an SQLite
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ZS_CHAPTER_INDEX'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ChapterInfo entity) {
        // Clears earlier bindings so null fields below end up as NULL instead of keeping another
        // entity's values.
        stmt.clearBindings();
 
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
 
        // uId binds at 6 because its ordinal is 5; every index here is the ordinal plus one.
        String uId = entity.getUId();
        if (uId != null) {
            stmt.bindString(6, uId);
        }
 
        Integer chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindLong(7, chapterId);
        }
 
        Integer currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindLong(8, currency);
        }
 
        Boolean unreadble = entity.getUnreadble();
        if (unreadble != null) {
            // unreadble is written as 1L or 0L. When it is null the parameter stays NULL.
            stmt.bindLong(9, unreadble ? 1L: 0L);
        }
 
        Boolean isVip = entity.getIsVip();
        if (isVip != null) {
            stmt.bindLong(10, isVip ? 1L: 0L);
        }
 
        String file = entity.getFile();
        if (file != null) {
            stmt.bindString(11, file);
        }
 
        Integer readPos = entity.getReadPos();
        if (readPos != null) {
            // readPos, ordinal 11, binds at 12, the last parameter.
            stmt.bindLong(12, readPos);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read at offset + 0, because "_id" is ordinal 0. A NULL column gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ChapterInfo readEntity(Cursor cursor, int offset) {
        // Builds a ChapterInfo from twelve consecutive columns passed by position. Their order
        // must match both the table and the ChapterInfo constructor. A NULL column gives null, and
        // a nonzero flag column gives true.
        ChapterInfo entity = new ChapterInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // summary
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // more
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // link
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // uId
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // chapterId
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // currency
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // unreadble
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isVip
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // file
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // readPos
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChapterInfo entity, int offset) {
        // Refills an existing ChapterInfo in place from the same column positions. A NULL column
        // clears that field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSummary(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMore(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLink(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setChapterId(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setCurrency(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        // Nonzero stored values, whether 1 or any other, read as true; 0 reads as false.
        entity.setUnreadble(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setIsVip(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setFile(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setReadPos(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ChapterInfo entity, long rowId) {
        // Copies the rowid that SQLite assigned into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ChapterInfo entity) {
        // Returns null for a null entity and for one whose id has not been set.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True allows the base class to change entities, such as writing the new key through
        // updateKeyAfterInsert.
        return true;
    }
    
}
