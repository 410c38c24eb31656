/*
 * Maps ChapterInfo3 objects to the five columns of the GR_SITE table (id, uid, index, sub_title,
 * url) through greenDAO's AbstractDao. The ordinal in Properties fixes the column's position in
 * createTable, its one-based parameter in bindValues and its cursor position in readEntity, so all
 * four places must change in step. The "_id" key is filled in from SQLite after an insert.
 */
package me.gorilla.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import me.gorilla.model.ChapterInfo3;

/**
 * DAO for table "GR_SITE".
 */
public class GrSiteDao extends AbstractDao<ChapterInfo3, Long> {

    /**
     * Must match the table name written out separately in createTable and dropTable.
     */
    public static final String TABLENAME = "GR_SITE";

    /**
     * Properties of entity ChapterInfo3.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property uid = new Property(1, Integer.class, "uid", false, "UID");
        /**
         * INDEX is an SQL keyword, and createTable quotes it so that SQLite accepts it as a column
         * name. Any hand-written SQL against this table has to quote it the same way.
         */
        public final static Property index = new Property(2, Integer.class, "index", false, "INDEX");
        /**
         * The underscore carries through to the entity's accessors, getSub_title and setSub_title.
         */
        public final static Property sub_title = new Property(3, String.class, "sub_title", false, "SUB_TITLE");
        public final static Property url = new Property(4, String.class, "url", false, "URL");
    };

    public GrSiteDao(DaoConfig config) {
        super(config);
    }

    public GrSiteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        // "_id" INTEGER PRIMARY KEY aliases the rowid, so a row inserted with a null id gets one
        // from SQLite. All other columns allow NULL.
        db.execSQL("CREATE TABLE " + constraint + "'GR_SITE' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UID' INTEGER," + // 1: uid
                "'INDEX' INTEGER," + // 2: index
                "'SUB_TITLE' TEXT," + // 3: sub_title
                "'URL' TEXT);"); // 4: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GR_SITE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ChapterInfo3 entity) {
        // Resets the reused statement to all NULL so that null fields do not carry over values
        // from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(2, uid);
        }
 
        // index has ordinal 2, so it binds to parameter 3; the Integer is widened to long.
        Integer index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(3, index);
        }
 
        String sub_title = entity.getSub_title();
        if (sub_title != null) {
            stmt.bindString(4, sub_title);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull guards getLong so that a NULL key is returned as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ChapterInfo3 readEntity(Cursor cursor, int offset) {
        // Reads the columns at offset through offset+4. With offset 2, for example, url comes from
        // column 6.
        ChapterInfo3 entity = new ChapterInfo3(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // index
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sub_title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // url
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChapterInfo3 entity, int offset) {
        // Refreshes an existing ChapterInfo3 in place; NULL columns become null fields.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setIndex(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSub_title(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ChapterInfo3 entity, long rowId) {
        // Stores the inserted row's id on the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ChapterInfo3 entity) {
        // Null for a null entity or one whose id is still unset.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows UPDATE statements for ChapterInfo3.
        return true;
    }
    
}
