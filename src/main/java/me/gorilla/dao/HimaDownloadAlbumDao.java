/*
 * Maps DownloadAlbum objects to rows of the HIMA_DOWNLOAD_ALBUM SQLite table as a greenDAO
 * AbstractDao, whose base class calls the overridden hooks here. createTable builds the 17-column
 * table. bindValues writes an entity into an insert or update statement by 1-based parameter
 * position. readKey and the two readEntity overloads read values back from a cursor by 0-based
 * column offset. Four places must list the columns in the same order: the Property indexes, the
 * CREATE TABLE text, the bind positions and the cursor offsets. Each bind position is the Property
 * index plus one. After an insert, updateKeyAfterInsert copies the SQLite-assigned row id into the
 * entity, and getKey hands that id back to the base class.
 */
package me.gorilla.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import me.gorilla.model.DownloadAlbum;

/**
 * The Long key type matches the INTEGER _id column and the id Property, the only one flagged as
 * primary key.
 */
public class HimaDownloadAlbumDao
        extends AbstractDao<DownloadAlbum, Long> {

    /**
     * The name is wrapped in single quotes when it is spliced into the CREATE TABLE statement.
     */
    public static final String TABLENAME = "HIMA_DOWNLOAD_ALBUM";

    /**
     * Properties of entity DownloadAlbum.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fifth argument is the real column name, so the id field is stored in _id, not in ID
         * like the other fields' upper-case pattern.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property albumId = new Property(1, String.class, "albumId", false, "ALBUM_ID");
        public final static Property createdAt = new Property(2, Long.class, "createdAt", false, "CREATED_AT");
        public final static Property playTrackId = new Property(3, Integer.class, "playTrackId", false, "PLAY_TRACK_ID");
        public final static Property pageId = new Property(4, Integer.class, "pageId", false, "PAGE_ID");
        public final static Property playPos = new Property(5, Integer.class, "playPos", false, "PLAY_POS");
        public final static Property key = new Property(6, String.class, "key", false, "KEY");
        public final static Property tmp = new Property(7, String.class, "tmp", false, "TMP");
        public final static Property title = new Property(8, String.class, "title", false, "TITLE");
        public final static Property tmp1 = new Property(9, String.class, "tmp1", false, "TMP1");
        public final static Property tmp2 = new Property(10, String.class, "tmp2", false, "TMP2");
        public final static Property tmp3 = new Property(11, String.class, "tmp3", false, "TMP3");
        public final static Property tmp4 = new Property(12, String.class, "tmp4", false, "TMP4");
        public final static Property tmp5 = new Property(13, String.class, "tmp5", false, "TMP5");
        public final static Property tmp6 = new Property(14, String.class, "tmp6", false, "TMP6");
        public final static Property summary = new Property(15, String.class, "summary", false, "SUMMARY");
        public final static Property moretext = new Property(16, String.class, "moretext", false, "MORETEXT");

    };


    /**
     * The base class takes the table and property metadata from config, and the session ties this
     * DAO to its other DAOs.
     */
    public HimaDownloadAlbumDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes a no-op when the table already exists
        // instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, which in SQLite makes it the rowid. An insert with
        // a NULL _id therefore gets a fresh id from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ALBUM_ID' TEXT," + // 1: albumId
                "'CREATED_AT' INTEGER," + // 2: createdAt
                "'PLAY_TRACK_ID' INTEGER," + // 3: playTrackId
                "'PAGE_ID' INTEGER," + // 4: pageId
                "'PLAY_POS' INTEGER," + // 5: playPos
                "'KEY' TEXT," + // 6: key
                "'TMP' TEXT," + // 7: tmp
                "'TITLE' TEXT," + // 8: title
                "'TMP1' TEXT," + // 9: tmp1
                "'TMP2' TEXT," + // 10: tmp2
                "'TMP3' TEXT," + // 11: tmp3
                "'TMP4' TEXT," + // 12: tmp4
                "'TMP5' TEXT," + // 13: tmp5
                "'TMP6' TEXT," + // 14: tmp6
                "'SUMMARY' TEXT," + // 15: summary
                "'MORETEXT' TEXT);");

    }

    protected void bindValues(SQLiteStatement stmt, DownloadAlbum entity) {
        // The statement is reused for many entities. Without this reset, a null field would keep
        // the value bound for the previous entity, because skipped parameters are only NULL after
        // clearing.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so it goes in as NULL and SQLite picks the row id;
        // updateKeyAfterInsert then stores it.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String albumId = entity.getAlbumId();
        if (albumId != null) {
            stmt.bindString(2, albumId);
        }

        Long createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(3, createdAt);
        }

        Integer playTrackId = entity.getPlayTrackId();
        if (playTrackId != null) {
            // Integer fields are widened to long for binding and narrowed back with getInt in
            // readEntity, so values outside the int range cannot round-trip.
            stmt.bindLong(4, playTrackId);
        }

        Integer pageId = entity.getPageId();
        if (pageId != null) {
            stmt.bindLong(5, pageId);
        }

        Integer playPos = entity.getPlayPos();
        if (playPos != null) {
            stmt.bindLong(6, playPos);
        }

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(7, key);
        }

        String tmp = entity.getTmp();
        if (tmp != null) {
            stmt.bindString(8, tmp);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(9, title);
        }

        String tmp1 = entity.getTmp1();
        if (tmp1 != null) {
            stmt.bindString(10, tmp1);
        }

        String tmp2 = entity.getTmp2();
        if (tmp2 != null) {
            stmt.bindString(11, tmp2);
        }

        String tmp3 = entity.getTmp3();
        if (tmp3 != null) {
            stmt.bindString(12, tmp3);
        }

        String tmp4 = entity.getTmp4();
        if (tmp4 != null) {
            stmt.bindString(13, tmp4);
        }

        String tmp5 = entity.getTmp5();
        if (tmp5 != null) {
            stmt.bindString(14, tmp5);
        }

        String tmp6 = entity.getTmp6();
        if (tmp6 != null) {
            stmt.bindString(15, tmp6);
        }

        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(16, summary);
        }

        String moretext = entity.getMoretext();
        if (moretext != null) {
            // Position 17 is the last parameter, matching the 17 columns and offset 16 in
            // readEntity.
            stmt.bindString(17, moretext);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start partway through a wider cursor. For example,
        // with offset 3 the id is read from column 3 and moretext from column 19.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DownloadAlbum readEntity(Cursor cursor, int offset) {
        // Arguments must follow the DownloadAlbum constructor's parameter order. A NULL column
        // becomes a null field rather than 0 or an empty string.
        DownloadAlbum entity = new DownloadAlbum( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // albumId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // createdAt
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // playTrackId
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // pageId
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // playPos
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // key
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // tmp
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // title
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // tmp1
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // tmp2
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // tmp3
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // tmp4
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // tmp5
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // tmp6
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // summary
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // moretext
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DownloadAlbum entity, int offset) {
        // This overload refills an existing object in place. Every field is overwritten, including
        // with null, so no value from its earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAlbumId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreatedAt(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPlayTrackId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setPageId(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setPlayPos(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setKey(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTmp(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTitle(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTmp1(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTmp2(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTmp3(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTmp4(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTmp5(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTmp6(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSummary(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setMoretext(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DownloadAlbum entity, long rowId) {
        // rowId is the value SQLite returned for the new row. Copying it into the entity lets
        // later updates and deletes find the row by _id.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DownloadAlbum entity) {
        // A null entity yields a null key instead of a NullPointerException.
        return entity != null ? entity.getId(): null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run updates on entities of this type.
        return true;
    }
}
