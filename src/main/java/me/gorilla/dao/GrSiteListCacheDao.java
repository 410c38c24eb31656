/*
 * Maps TrackInfo objects to the seven columns of GR_SITE_LIST_CACHE through greenDAO's
 * AbstractDao. The column layout is the same as MUSIC_LOCAL's, but this is a separate table with
 * its own entity class. The Properties fields are capitalized, and PropertyAliases adds lowercase
 * id, uid and url that point to the same objects. Each ordinal sets the column position in
 * createTable, parameter ordinal+1 in bindValues and cursor column offset+ordinal in readEntity,
 * so these must stay in step.
 */
package me.gorilla.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import me.gorilla.model.TrackInfo;

/**
 * DAO for table "GR_SITE_LIST_CACHE".
 */
public class GrSiteListCacheDao extends AbstractDao<TrackInfo, Long> {

    /**
     * Must match the table name written out separately in createTable and dropTable.
     */
    public static final String TABLENAME = "GR_SITE_LIST_CACHE";

    /**
     * Other spellings of some Properties that callers use. They sit in this interface because
     * DaoConfig rejects two fields of Properties itself that share an ordinal, and they are the
     * same objects, since QueryBuilder accepts only the DAO's own Property objects.
     */
    public interface PropertyAliases {
        /**
         * Because Properties implements this interface, Properties.id resolves to this field and
         * so to Properties.Id, with ordinal 0 and column "_id". A query using either name produces
         * the same SQL.
         */
        Property id = Properties.Id;
        /**
         * Properties.uid likewise yields Uid, with ordinal 1 and column UID.
         */
        Property uid = Properties.Uid;
        /**
         * Properties.url yields Url, with ordinal 3 and column URL.
         */
        Property url = Properties.Url;
    }

    /**
     * Properties of entity TrackInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties implements PropertyAliases {
        /**
         * Only Id, Uid and Url have lowercase aliases. Title, Artist, Status and Path can be
         * reached only by their capitalized names.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, Integer.class, "uid", false, "UID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property Artist = new Property(4, String.class, "artist", false, "ARTIST");
        /**
         * Status is an Integer stored in an INTEGER column and read back with getInt.
         */
        public final static Property Status = new Property(5, Integer.class, "status", false, "STATUS");
        public final static Property Path = new Property(6, String.class, "path", false, "PATH");
    };

    public GrSiteListCacheDao(DaoConfig config) {
        super(config);
    }

    public GrSiteListCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, creating an existing table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        // "_id" INTEGER PRIMARY KEY aliases the rowid, so a TrackInfo inserted with a null id is
        // assigned one. Every other column may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "'GR_SITE_LIST_CACHE' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UID' INTEGER," + // 1: uid
                "'TITLE' TEXT," + // 2: title
                "'URL' TEXT," + // 3: url
                "'ARTIST' TEXT," + // 4: artist
                "'STATUS' INTEGER," + // 5: status
                "'PATH' TEXT);"); // 6: path
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws; a drop removes every cached row.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GR_SITE_LIST_CACHE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TrackInfo entity) {
        // Resets every parameter to NULL first, because the statement is reused and a null field
        // must not keep the previous entity's value.
        stmt.clearBindings();
 
        // Parameter numbers are ordinal plus one: id binds to 1 and path to 7.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(2, uid);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(5, artist);
        }
 
        // The Integer status is widened to long for bindLong.
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(6, status);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(7, path);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked before getLong so that a NULL key yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TrackInfo readEntity(Cursor cursor, int offset) {
        // Reads seven columns from offset onwards in ordinal order. With offset 4, for example,
        // title is column 6 and path is column 10.
        TrackInfo entity = new TrackInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // artist
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // path
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TrackInfo entity, int offset) {
        // Refreshes an existing TrackInfo in place; NULL columns set their fields to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setArtist(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TrackInfo entity, long rowId) {
        // Puts the inserted row's id on the entity so that later updates and deletes can find the
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TrackInfo entity) {
        // Null for a null entity and for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows UPDATE statements for TrackInfo.
        return true;
    }
    
}
