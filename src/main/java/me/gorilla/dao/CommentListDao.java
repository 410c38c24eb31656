/*
 * Maps ResultItem entities to rows of the SQLite table COMMENT_LIST through greenDAO: createTable
 * and dropTable manage the schema, bindValues writes an entity's fields into a prepared statement,
 * and the readEntity variants turn a cursor row back into an entity. All four agree on one fixed
 * column order, id first and paramInt3 last, which the Properties ordinals also record. After an
 * insert, updateKeyAfterInsert copies the new SQLite row id into the entity, so later updates and
 * deletes can find the row by that key. Every field is nullable, and a null field is stored as SQL
 * NULL and read back as null.
 */
package me.gorilla.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import me.gorilla.model.ResultItem;

/**
 * DAO for table "COMMENT_LIST".
 */
public class CommentListDao extends AbstractDao<ResultItem, Long> {

    /**
     * Must stay equal to the table name written out in createTable and dropTable, because those
     * build their SQL from their own string literals and not from this constant.
     */
    public static final String TABLENAME = "COMMENT_LIST";

    /**
     * Properties of entity ResultItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in CREATE TABLE, the cursor offset that readEntity
         * adds, and one less than the statement slot used in bindValues. For example, title is
         * ordinal 1, cursor column offset + 1 and bind slot 2. Renumbering or reordering one entry
         * breaks all three. Only id is flagged as the primary key, under the column name _id.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property summary = new Property(2, String.class, "summary", false, "SUMMARY");
        public final static Property more = new Property(3, String.class, "more", false, "MORE");
        public final static Property url = new Property(4, String.class, "url", false, "URL");
        /**
         * selectID is read and written as a Long, while reply and the paramInt fields are Integer
         * and are read with getInt, so values outside the int range would not round-trip through
         * those columns.
         */
        public final static Property selectID = new Property(5, Long.class, "selectID", false, "SELECT_ID");
        public final static Property params = new Property(6, String.class, "params", false, "PARAMS");
        public final static Property content = new Property(7, String.class, "content", false, "CONTENT");
        public final static Property reply = new Property(8, Integer.class, "reply", false, "REPLY");
        public final static Property replyInfo = new Property(9, String.class, "replyInfo", false, "REPLY_INFO");
        public final static Property replyURL = new Property(10, String.class, "replyURL", false, "REPLY_URL");
        public final static Property paramString1 = new Property(11, String.class, "paramString1", false, "PARAM_STRING1");
        public final static Property paramString2 = new Property(12, String.class, "paramString2", false, "PARAM_STRING2");
        public final static Property paramString3 = new Property(13, String.class, "paramString3", false, "PARAM_STRING3");
        public final static Property paramInt1 = new Property(14, Integer.class, "paramInt1", false, "PARAM_INT1");
        public final static Property paramInt2 = new Property(15, Integer.class, "paramInt2", false, "PARAM_INT2");
        public final static Property paramInt3 = new Property(16, Integer.class, "paramInt3", false, "PARAM_INT3");
    };

    /**
     * Without a session the DAO is built from the config alone.
     */
    public CommentListDao(DaoConfig config) {
        super(config);
    }

    /**
     * This is the form DaoSession uses, which ties the DAO to that session's identity scope.
     */
    public CommentListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, the statement fails if COMMENT_LIST already exists.
        // DaoMaster.OpenHelper.onCreate relies on this mode because it only runs on a fresh
        // database.
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        // The column order here must match the Properties ordinals, the bind slots and the cursor
        // offsets. SQLite makes the INTEGER PRIMARY KEY column _id an alias of the row id, so an
        // insert that leaves it NULL gets a new id assigned.
        db.execSQL("CREATE TABLE " + constraint + "'COMMENT_LIST' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TITLE' TEXT," + // 1: title
                "'SUMMARY' TEXT," + // 2: summary
                "'MORE' TEXT," + // 3: more
                "'URL' TEXT," + // 4: url
                "'SELECT_ID' INTEGER," + // 5: selectID
                "'PARAMS' TEXT," + // 6: params
                "'CONTENT' TEXT," + // 7: content
                "'REPLY' INTEGER," + // 8: reply
                "'REPLY_INFO' TEXT," + // 9: replyInfo
                "'REPLY_URL' TEXT," + // 10: replyURL
                "'PARAM_STRING1' TEXT," + // 11: paramString1
                "'PARAM_STRING2' TEXT," + // 12: paramString2
                "'PARAM_STRING3' TEXT," + // 13: paramString3
                "'PARAM_INT1' INTEGER," + // 14: paramInt1
                "'PARAM_INT2' INTEGER," + // 15: paramInt2
                "'PARAM_INT3' INTEGER);"); // 16: paramInt3
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error instead of
        // doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'COMMENT_LIST'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ResultItem entity) {
        // The same compiled statement is reused across entities. Without clearing, a field that is
        // null now would keep the value bound for the previous entity instead of becoming NULL.
        stmt.clearBindings();
 
        // A null id leaves slot 1 unbound, so the insert stores NULL in _id and SQLite picks the
        // next row id, which updateKeyAfterInsert then writes back.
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
 
        Long selectID = entity.getSelectID();
        if (selectID != null) {
            stmt.bindLong(6, selectID);
        }
 
        String params = entity.getParams();
        if (params != null) {
            stmt.bindString(7, params);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }
 
        Integer reply = entity.getReply();
        if (reply != null) {
            // Integer values go through bindLong by widening, because SQLite has only a 64-bit
            // integer binding. For example, reply = 3 binds 3L into slot 9.
            stmt.bindLong(9, reply);
        }
 
        String replyInfo = entity.getReplyInfo();
        if (replyInfo != null) {
            stmt.bindString(10, replyInfo);
        }
 
        String replyURL = entity.getReplyURL();
        if (replyURL != null) {
            stmt.bindString(11, replyURL);
        }
 
        String paramString1 = entity.getParamString1();
        if (paramString1 != null) {
            stmt.bindString(12, paramString1);
        }
 
        String paramString2 = entity.getParamString2();
        if (paramString2 != null) {
            stmt.bindString(13, paramString2);
        }
 
        String paramString3 = entity.getParamString3();
        if (paramString3 != null) {
            stmt.bindString(14, paramString3);
        }
 
        Integer paramInt1 = entity.getParamInt1();
        if (paramInt1 != null) {
            stmt.bindLong(15, paramInt1);
        }
 
        Integer paramInt2 = entity.getParamInt2();
        if (paramInt2 != null) {
            stmt.bindLong(16, paramInt2);
        }
 
        Integer paramInt3 = entity.getParamInt3();
        if (paramInt3 != null) {
            stmt.bindLong(17, paramInt3);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key comes from the entity's first column, offset + 0, which is _id. A NULL there
        // yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ResultItem readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's 17 columns begin; it is 0 for a plain
        // query on this table. Each isNull check keeps a missing value null instead of letting
        // getLong or getInt return 0.
        ResultItem entity = new ResultItem(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // summary
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // more
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // selectID
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // params
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // content
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // reply
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // replyInfo
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // replyURL
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // paramString1
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // paramString2
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // paramString3
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // paramInt1
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // paramInt2
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16) // paramInt3
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ResultItem entity, int offset) {
        // Overwrites every field of an existing instance from the row, so an object already held
        // (for example, in the identity scope) is refreshed in place instead of replaced. Fields
        // whose column is NULL are set back to null, not left unchanged.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSummary(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMore(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSelectID(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setParams(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setReply(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setReplyInfo(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setReplyURL(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setParamString1(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setParamString2(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setParamString3(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setParamInt1(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setParamInt2(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setParamInt3(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ResultItem entity, long rowId) {
        // rowId is the id SQLite assigned during the insert. Storing it in the entity lets the
        // same object be updated or deleted afterwards. For example, an entity inserted with a
        // null id into an empty table gets id 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ResultItem entity) {
        // A null entity yields a null key rather than an exception; an entity that was never
        // inserted also yields null from getId.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update calls on this table's entities; updates locate the row
        // through the key returned by getKey.
        return true;
    }
    
}
