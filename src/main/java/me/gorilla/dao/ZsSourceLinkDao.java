/*
 * Maps BookUpdate objects to and from rows of an 11-column SQLite table through greenDAO's
 * AbstractDao, keyed by a Long in the _id column. The static createTable and dropTable manage the
 * schema. bindValues turns an entity into statement parameters for writes. readKey and the two
 * readEntity methods turn cursor rows back into values. updateKeyAfterInsert copies the new row id
 * onto the entity after an insert. The Properties ordinals, the CREATE TABLE column list, the bind
 * indices and the cursor offsets all encode one column order, so they must change together.
 */
package me.gorilla.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import me.gorilla.model.BookUpdate;

/**
 * DAO for table "ZS_SOURCE_LINK".
 */
public class ZsSourceLinkDao extends AbstractDao<BookUpdate, Long> {

    /**
     * The table name is also written out literally in createTable and dropTable, so renaming the
     * table means changing all three places.
     */
    public static final String TABLENAME = "ZS_SOURCE_LINK";

    /**
     * Properties of entity BookUpdate.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal: Name has ordinal 1, so bindValues binds it at
         * index 2 and readEntity reads it at offset + 1. Only Id is marked as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property LastChapter = new Property(2, String.class, "lastChapter", false, "LAST_CHAPTER");
        public final static Property Updated = new Property(3, String.class, "updated", false, "UPDATED");
        public final static Property Link = new Property(4, String.class, "link", false, "LINK");
        public final static Property UId = new Property(5, String.class, "uId", false, "U_ID");
        public final static Property Source = new Property(6, String.class, "source", false, "SOURCE");
        /**
         * IsCharge and Starting are Boolean here but INTEGER in the table. They are written as 1
         * or 0 and read back as true for any nonzero value, so a stored 2 reads as true.
         */
        public final static Property IsCharge = new Property(7, Boolean.class, "isCharge", false, "IS_CHARGE");
        public final static Property ChaptersCount = new Property(8, Integer.class, "chaptersCount", false, "CHAPTERS_COUNT");
        public final static Property Starting = new Property(9, Boolean.class, "starting", false, "STARTING");
        public final static Property Host = new Property(10, String.class, "host", false, "HOST");
    };

    public ZsSourceLinkDao(DaoConfig config) {
        super(config);
    }

    public ZsSourceLinkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, which makes it SQLite's rowid. An insert with a NULL id
        // therefore gets a fresh id, which updateKeyAfterInsert then stores back on the entity.
        db.execSQL("CREATE TABLE " + constraint + "'ZS_SOURCE_LINK' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'LAST_CHAPTER' TEXT," + // 2: lastChapter
                "'UPDATED' TEXT," + // 3: updated
                "'LINK' TEXT," + // 4: link
                "'U_ID' TEXT," + // 5: uId
                "'SOURCE' TEXT," + // 6: source
                "'IS_CHARGE' INTEGER," + // 7: isCharge
                "'CHAPTERS_COUNT' INTEGER," + // 8: chaptersCount
                "'STARTING' INTEGER," + // 9: starting
                "'HOST' TEXT);"); // 10: host
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a missing table throws an SQL error; with it, the call
        // quietly does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ZS_SOURCE_LINK'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BookUpdate entity) {
        // Clearing first matters because a statement may be reused. Null fields are skipped below,
        // and without the clear they would keep the previous entity's value instead of being bound
        // as NULL.
        stmt.clearBindings();
 
        // Bind indices are 1-based, so column ordinal n goes to index n + 1. A null id leaves
        // index 1 NULL, so SQLite assigns the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String lastChapter = entity.getLastChapter();
        if (lastChapter != null) {
            stmt.bindString(3, lastChapter);
        }
 
        String updated = entity.getUpdated();
        if (updated != null) {
            stmt.bindString(4, updated);
        }
 
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(5, link);
        }
 
        String uId = entity.getUId();
        if (uId != null) {
            stmt.bindString(6, uId);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(7, source);
        }
 
        Boolean isCharge = entity.getIsCharge();
        if (isCharge != null) {
            stmt.bindLong(8, isCharge ? 1L: 0L);
        }
 
        Integer chaptersCount = entity.getChaptersCount();
        if (chaptersCount != null) {
            stmt.bindLong(9, chaptersCount);
        }
 
        Boolean starting = entity.getStarting();
        if (starting != null) {
            stmt.bindLong(10, starting ? 1L: 0L);
        }
 
        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(11, host);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, without building an entity. The isNull check makes
        // a NULL _id come back as null rather than the 0 that getLong would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BookUpdate readEntity(Cursor cursor, int offset) {
        // offset lets this entity's columns start partway into a cursor: with offset 3, id is read
        // from column 3 and host from column 13. Every column is tested with isNull first, because
        // getLong and getInt would turn NULL into 0.
        BookUpdate entity = new BookUpdate(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // lastChapter
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // updated
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // link
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // uId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // source
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // isCharge
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // chaptersCount
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // starting
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // host
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BookUpdate entity, int offset) {
        // Refills an existing entity in place using the same offsets as the constructor-based
        // readEntity, so the two must stay in step. Every field is overwritten, and NULL columns
        // set the field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLastChapter(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUpdated(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLink(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSource(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsCharge(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setChaptersCount(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setStarting(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setHost(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BookUpdate entity, long rowId) {
        // Receives the row id SQLite produced for the insert, so an entity inserted with a null id
        // ends up holding its new key. The same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BookUpdate entity) {
        // A null entity yields a null key instead of a NullPointerException, and so does an entity
        // whose id was never set.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
