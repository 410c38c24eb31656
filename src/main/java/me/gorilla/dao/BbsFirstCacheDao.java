/*
 * Maps ForumThread objects to rows of the SQLite table BBS_FIRST_CACHE through greenDAO's
 * AbstractDao, keyed by a Long id held in the _id column. The Properties ordinals, the column
 * order in createTable, the 1-based bind slots in bindValues and the cursor offsets in both
 * readEntity methods all describe the same nineteen columns. A column at ordinal n is therefore
 * read from cursor position offset + n and bound at slot n + 1. The base class calls bindValues
 * when writing, readKey and readEntity when loading, and updateKeyAfterInsert after an insert so
 * the entity learns the row id SQLite assigned.
 */
package me.gorilla.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import me.gorilla.model.ForumThread;

/**
 * DAO for table "BBS_FIRST_CACHE".
 */
public class BbsFirstCacheDao extends AbstractDao<ForumThread, Long> {

    /**
     * Table name as a constant; it must match the literal quoted in createTable and dropTable,
     * which spell the name out rather than use this field.
     */
    public static final String TABLENAME = "BBS_FIRST_CACHE";

    /**
     * Properties of entity ForumThread.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, entity field name, whether it is the primary
         * key, and column name; the ordinal must equal the column's position in createTable. Only
         * id is flagged as key, and it is stored in the column named "_id" rather than "ID".
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property summary = new Property(2, String.class, "summary", false, "SUMMARY");
        public final static Property more = new Property(3, String.class, "more", false, "MORE");
        public final static Property url = new Property(4, String.class, "url", false, "URL");
        public final static Property uid = new Property(5, String.class, "uid", false, "UID");
        public final static Property fid = new Property(6, String.class, "fid", false, "FID");
        public final static Property tid = new Property(7, String.class, "tid", false, "TID");
        public final static Property userName = new Property(8, String.class, "userName", false, "USER_NAME");
        public final static Property lastUserName = new Property(9, String.class, "lastUserName", false, "LAST_USER_NAME");
        public final static Property dateLine = new Property(10, String.class, "dateLine", false, "DATE_LINE");
        public final static Property datelineFmt = new Property(11, String.class, "datelineFmt", false, "DATELINE_FMT");
        public final static Property forumName = new Property(12, String.class, "forumName", false, "FORUM_NAME");
        /**
         * Integer-typed properties become SQLite INTEGER columns; for example isClose at ordinal
         * 13 is bound at slot 14 and read from cursor column offset + 13.
         */
        public final static Property isClose = new Property(13, Integer.class, "isClose", false, "IS_CLOSE");
        public final static Property rawContent = new Property(14, String.class, "rawContent", false, "RAW_CONTENT");
        public final static Property pageId = new Property(15, Integer.class, "pageId", false, "PAGE_ID");
        public final static Property totalPage = new Property(16, Integer.class, "totalPage", false, "TOTAL_PAGE");
        public final static Property readPage = new Property(17, Integer.class, "readPage", false, "READ_PAGE");
        public final static Property readPos = new Property(18, Integer.class, "readPos", false, "READ_POS");
    };

    /**
     * Builds the DAO without a DaoSession; the DaoConfig gives the base class its database and
     * table metadata.
     */
    public BbsFirstCacheDao(DaoConfig config) {
        super(config);
    }

    /**
     * Variant used when the DAO belongs to a DaoSession, which is handed on to the base class.
     */
    public BbsFirstCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement gains "IF NOT EXISTS ", so running it on a database
        // that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        // Column order here fixes the positions used by bindValues and readEntity, so adding or
        // reordering a column means changing the Properties ordinals, every bind slot and every
        // cursor offset together. Declaring _id as INTEGER PRIMARY KEY makes it the SQLite rowid,
        // which is why updateKeyAfterInsert can store the returned row id as the key.
        db.execSQL("CREATE TABLE " + constraint + "'BBS_FIRST_CACHE' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TITLE' TEXT," + // 1: title
                "'SUMMARY' TEXT," + // 2: summary
                "'MORE' TEXT," + // 3: more
                "'URL' TEXT," + // 4: url
                "'UID' TEXT," + // 5: uid
                "'FID' TEXT," + // 6: fid
                "'TID' TEXT," + // 7: tid
                "'USER_NAME' TEXT," + // 8: userName
                "'LAST_USER_NAME' TEXT," + // 9: lastUserName
                "'DATE_LINE' TEXT," + // 10: dateLine
                "'DATELINE_FMT' TEXT," + // 11: datelineFmt
                "'FORUM_NAME' TEXT," + // 12: forumName
                "'IS_CLOSE' INTEGER," + // 13: isClose
                "'RAW_CONTENT' TEXT," + // 14: rawContent
                "'PAGE_ID' INTEGER," + // 15: pageId
                "'TOTAL_PAGE' INTEGER," + // 16: totalPage
                "'READ_PAGE' INTEGER," + // 17: readPage
                "'READ_POS' INTEGER);"); // 18: readPos
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists adds "IF EXISTS " so dropping a table that is not there is not an error;
        // without it execSQL throws in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BBS_FIRST_CACHE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ForumThread entity) {
        // The same statement object can be bound for many entities in turn, so old bindings are
        // cleared first. Any field skipped below because it is null is then written as SQL NULL
        // instead of keeping a previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves slot 1 NULL, so on insert SQLite picks a fresh rowid for _id; a
        // non-null id writes that exact key.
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
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(6, uid);
        }
 
        String fid = entity.getFid();
        if (fid != null) {
            stmt.bindString(7, fid);
        }
 
        String tid = entity.getTid();
        if (tid != null) {
            stmt.bindString(8, tid);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(9, userName);
        }
 
        String lastUserName = entity.getLastUserName();
        if (lastUserName != null) {
            stmt.bindString(10, lastUserName);
        }
 
        String dateLine = entity.getDateLine();
        if (dateLine != null) {
            stmt.bindString(11, dateLine);
        }
 
        String datelineFmt = entity.getDatelineFmt();
        if (datelineFmt != null) {
            stmt.bindString(12, datelineFmt);
        }
 
        String forumName = entity.getForumName();
        if (forumName != null) {
            stmt.bindString(13, forumName);
        }
 
        // The Integer is widened to long for bindLong, since SQLiteStatement has no int binder; it
        // is read back with getInt.
        Integer isClose = entity.getIsClose();
        if (isClose != null) {
            stmt.bindLong(14, isClose);
        }
 
        String rawContent = entity.getRawContent();
        if (rawContent != null) {
            stmt.bindString(15, rawContent);
        }
 
        Integer pageId = entity.getPageId();
        if (pageId != null) {
            stmt.bindLong(16, pageId);
        }
 
        Integer totalPage = entity.getTotalPage();
        if (totalPage != null) {
            stmt.bindLong(17, totalPage);
        }
 
        Integer readPage = entity.getReadPage();
        if (readPage != null) {
            stmt.bindLong(18, readPage);
        }
 
        // readPos is the last of nineteen values and sits at slot 19; the slot is always the
        // Properties ordinal plus one.
        Integer readPos = entity.getReadPos();
        if (readPos != null) {
            stmt.bindLong(19, readPos);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column at offset is read, with isNull checked first so a NULL _id yields
        // null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ForumThread readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, which is non-zero when other
        // columns come before it in a query. With offset 4, title is read from column 5 and
        // readPos from column 22. Each column is tested with isNull so SQL NULL becomes a Java
        // null, and the values go to the constructor in column order 0 to 18.
        ForumThread entity = new ForumThread(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // summary
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // more
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // uid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // tid
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // userName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // lastUserName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // dateLine
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // datelineFmt
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // forumName
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // isClose
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // rawContent
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // pageId
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // totalPage
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // readPage
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18) // readPos
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ForumThread entity, int offset) {
        // Refills an existing entity instead of creating one; every setter is called, including
        // with null, so nothing left over from the entity's earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSummary(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMore(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLastUserName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDateLine(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDatelineFmt(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setForumName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setIsClose(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setRawContent(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPageId(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setTotalPage(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setReadPage(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setReadPos(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ForumThread entity, long rowId) {
        // rowId is what SQLite returned for the insert; since _id aliases the rowid it is the new
        // key, written back so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ForumThread entity) {
        // Returns null both for a null entity and for one never inserted, whose id is still null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that ForumThread objects can be changed through
        // their setters, which the in-place readEntity relies on.
        return true;
    }
    
}
