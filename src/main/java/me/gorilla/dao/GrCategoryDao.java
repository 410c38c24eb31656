/*
 * Maps VersionInfo objects to the five columns of the GR_CATEGORY table through greenDAO's
 * AbstractDao. Each Property ordinal is used three ways: as the column position in createTable, as
 * the one-based parameter in bindValues (ordinal plus one), and as the cursor position in
 * readEntity (offset plus ordinal). These must all change together. PropertyAliases adds a second
 * name for type, so Properties also exposes category.
 */
package me.gorilla.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import me.gorilla.model.VersionInfo;

/**
 * DAO for table "GR_CATEGORY".
 */
public class GrCategoryDao extends AbstractDao<VersionInfo, Long> {

    /**
     * Must match the table name written out separately in createTable and dropTable.
     */
    public static final String TABLENAME = "GR_CATEGORY";

    /**
     * Other spellings of some Properties that callers use. They sit in this interface because
     * DaoConfig rejects two fields of Properties itself that share an ordinal, and they are the
     * same objects, since QueryBuilder accepts only the DAO's own Property objects.
     */
    public interface PropertyAliases {
        // GrCategoryManager asks for the category that MusicSiteUpdater stores with setType.
        Property category = Properties.type;
    }

    /**
     * Properties of entity VersionInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties implements PropertyAliases {
        /**
         * Ordinal 0 is the primary key, stored in column "_id"; the other four are plain nullable
         * columns.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property version = new Property(1, Integer.class, "version", false, "VERSION");
        public final static Property uid = new Property(2, Integer.class, "uid", false, "UID");
        public final static Property title = new Property(3, String.class, "title", false, "TITLE");
        /**
         * Properties.category, inherited from PropertyAliases, is this same object. A where clause
         * on category therefore compiles to the TYPE column at ordinal 4.
         */
        public final static Property type = new Property(4, String.class, "type", false, "TYPE");
    };

    public GrCategoryDao(DaoConfig config) {
        super(config);
    }

    public GrCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, creating a table that already exists makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        // "_id" INTEGER PRIMARY KEY aliases SQLite's rowid, so a VersionInfo inserted with a null
        // id is given one.
        db.execSQL("CREATE TABLE " + constraint + "'GR_CATEGORY' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'VERSION' INTEGER," + // 1: version
                "'UID' INTEGER," + // 2: uid
                "'TITLE' TEXT," + // 3: title
                "'TYPE' TEXT);"); // 4: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws; a drop removes all rows.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GR_CATEGORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, VersionInfo entity) {
        // The reused statement is reset to all NULL so that a null field does not keep the
        // previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // version and uid are Integer fields widened to long for bindLong. A null leaves its
        // parameter NULL.
        Integer version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(2, version);
        }
 
        Integer uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(3, uid);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        // type has ordinal 4, so it binds to parameter 5, the last in the column order.
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked before getLong so that a NULL key becomes a null Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VersionInfo readEntity(Cursor cursor, int offset) {
        // Reads the five columns starting at offset. With offset 3, for example, the id comes from
        // column 3 and the type from column 7.
        VersionInfo entity = new VersionInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // version
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // uid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // type
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VersionInfo entity, int offset) {
        // Overwrites every field of an existing VersionInfo in place; a NULL column sets its field
        // to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVersion(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setUid(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(VersionInfo entity, long rowId) {
        // Copies the inserted row's id onto the entity so that later updates and deletes find the
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VersionInfo entity) {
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
        // Allows UPDATE statements for VersionInfo.
        return true;
    }
    
}
