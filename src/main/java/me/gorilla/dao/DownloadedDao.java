/*
 * Maps ReadingRecord objects to rows of the DOWNLOADED SQLite table for greenDAO's AbstractDao,
 * keyed by a Long id in column _id. Each of the 46 Property objects has an ordinal, and that
 * ordinal fixes everything else: the column position in createTable, the statement parameter index
 * (ordinal plus one) in bindValues, and the cursor column (offset plus ordinal) in both readEntity
 * overloads. Writes go entity to bindValues to SQLite, then updateKeyAfterInsert copies the
 * generated row id back into the entity. Reads go cursor to readEntity, or to readKey when only
 * the id is needed. The four lists must keep one shared order, so adding or moving a column means
 * editing all of them together.
 */
package me.gorilla.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import me.gorilla.model.ReadingRecord;

/** 
 * DAO for table DOWNLOADED.
*/
public class DownloadedDao extends AbstractDao<ReadingRecord, Long> {

    /**
     * Same name as the quoted table name in createTable and dropTable; those SQL strings hold it
     * as a literal, so renaming the table means changing all three places.
     */
    public static final String TABLENAME = "DOWNLOADED";

    /**
     * Other spellings of some Properties that callers use. They sit in this interface because
     * DaoConfig rejects two fields of Properties itself that share an ordinal, and they are the
     * same objects, since QueryBuilder accepts only the DAO's own Property objects.
     */
    public interface PropertyAliases {
        /**
         * Interface fields are implicitly public static final. Because Properties implements this
         * interface, Properties.site resolves to this alias, and Java treats Properties.site and
         * Properties.Site as distinct fields because names are case-sensitive. Both names still
         * point to one Property object, so they compare equal with ==.
         */
        Property site = Properties.Site;
        /**
         * Holds the same Property as Properties.AlbumId, with ordinal 14 and column ALBUM_ID, so
         * queries built with either name produce the same SQL.
         */
        Property albumId = Properties.AlbumId;
        /**
         * Holds the same Property as Properties.TrackId, with ordinal 15 and column TRACK_ID.
         */
        Property trackId = Properties.TrackId;
        /**
         * Holds the same Property as Properties.CreatedAt, with ordinal 17 and column CREATED_AT.
         */
        Property createdAt = Properties.CreatedAt;
    }

    /**
     * Properties of entity ReadingRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties implements PropertyAliases {
        /**
         * Ordinal 0 and the primary-key flag make this the entity key. The column name _id differs
         * from the pattern the other columns follow. Its ordinal matches readKey, which reads only
         * column offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Summary = new Property(2, String.class, "summary", false, "SUMMARY");
        public final static Property More = new Property(3, String.class, "more", false, "MORE");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        /**
         * Unlike the other names, the Java name selectID keeps its capitals, while the column is
         * SELECT_ID; query code should use this Property rather than typing either spelling.
         */
        public final static Property SelectID = new Property(5, Long.class, "selectID", false, "SELECT_ID");
        public final static Property Params = new Property(6, String.class, "params", false, "PARAMS");
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
        public final static Property Reply = new Property(8, Integer.class, "reply", false, "REPLY");
        public final static Property ReplyInfo = new Property(9, String.class, "replyInfo", false, "REPLY_INFO");
        public final static Property ReplyURL = new Property(10, String.class, "replyURL", false, "REPLY_URL");
        public final static Property PageId = new Property(11, Integer.class, "pageId", false, "PAGE_ID");
        public final static Property PageSize = new Property(12, Integer.class, "pageSize", false, "PAGE_SIZE");
        /**
         * The first Boolean property. The table stores it as INTEGER, bindValues writes 1 or 0,
         * and readEntity turns any nonzero value back into true.
         */
        public final static Property IsAsc = new Property(13, Boolean.class, "isAsc", false, "IS_ASC");
        public final static Property AlbumId = new Property(14, String.class, "albumId", false, "ALBUM_ID");
        public final static Property TrackId = new Property(15, Integer.class, "trackId", false, "TRACK_ID");
        public final static Property PlayPos = new Property(16, Integer.class, "playPos", false, "PLAY_POS");
        /**
         * A Long, so bindValues uses bindLong with no narrowing and readEntity reads it with
         * getLong. The Integer properties are read with getInt instead.
         */
        public final static Property CreatedAt = new Property(17, Long.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdateAt = new Property(18, Long.class, "updateAt", false, "UPDATE_AT");
        public final static Property IsFinish = new Property(19, Boolean.class, "isFinish", false, "IS_FINISH");
        public final static Property IsDownloading = new Property(20, Boolean.class, "isDownloading", false, "IS_DOWNLOADING");
        public final static Property IsFree = new Property(21, Boolean.class, "isFree", false, "IS_FREE");
        /**
         * Worked example of the ordinal rule: ordinal 22 becomes statement parameter 23 in
         * bindValues and cursor column offset + 22 in readEntity. With offset 0, that is column 22
         * of the row.
         */
        public final static Property Site = new Property(22, Integer.class, "site", false, "SITE");
        public final static Property Key = new Property(23, String.class, "key", false, "KEY");
        public final static Property Uid = new Property(24, Integer.class, "uid", false, "UID");
        public final static Property Path = new Property(25, String.class, "path", false, "PATH");
        public final static Property SourceUrl = new Property(26, String.class, "sourceUrl", false, "SOURCE_URL");
        public final static Property HasContent = new Property(27, Boolean.class, "hasContent", false, "HAS_CONTENT");
        public final static Property NovelSite = new Property(28, Integer.class, "novelSite", false, "NOVEL_SITE");
        public final static Property PageCoding = new Property(29, String.class, "pageCoding", false, "PAGE_CODING");
        public final static Property Author = new Property(30, String.class, "author", false, "AUTHOR");
        public final static Property IsEnd = new Property(31, Boolean.class, "isEnd", false, "IS_END");
        public final static Property Total = new Property(32, Integer.class, "total", false, "TOTAL");
        public final static Property ReadPos = new Property(33, Integer.class, "readPos", false, "READ_POS");
        public final static Property ReadChapterPos = new Property(34, Integer.class, "readChapterPos", false, "READ_CHAPTER_POS");
        public final static Property ReadAt = new Property(35, Long.class, "readAt", false, "READ_AT");
        public final static Property HashCode = new Property(36, Integer.class, "hashCode", false, "HASH_CODE");
        public final static Property Status = new Property(37, Integer.class, "status", false, "STATUS");
        public final static Property ParamString1 = new Property(38, String.class, "paramString1", false, "PARAM_STRING1");
        public final static Property ParamString2 = new Property(39, String.class, "paramString2", false, "PARAM_STRING2");
        public final static Property ParamString3 = new Property(40, String.class, "paramString3", false, "PARAM_STRING3");
        public final static Property ParamString4 = new Property(41, String.class, "paramString4", false, "PARAM_STRING4");
        public final static Property ParamInt1 = new Property(42, Integer.class, "paramInt1", false, "PARAM_INT1");
        public final static Property ParamInt2 = new Property(43, Integer.class, "paramInt2", false, "PARAM_INT2");
        public final static Property ParamInt3 = new Property(44, Integer.class, "paramInt3", false, "PARAM_INT3");
        /**
         * The last ordinal is 45, so a row has 46 columns and the insert statement has 46
         * parameters. A new property would take ordinal 46 and would also need a new column, a
         * bind at index 47 and a cursor read at offset + 46.
         */
        public final static Property ParamInt4 = new Property(45, Integer.class, "paramInt4", false, "PARAM_INT4");
    };


    /**
     * Builds the DAO without a session. The config carries the table and property metadata the
     * base class reads.
     */
    public DownloadedDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the other constructor, but also hands the DaoSession to the base class.
     */
    public DownloadedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, creating the table again leaves an existing table and its rows
        // untouched instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in ordinal order, which the bind indexes and cursor offsets depend
        // on. No column has NOT NULL, so every nullable wrapper field can store NULL. In SQLite,
        // INTEGER PRIMARY KEY makes _id an alias of the rowid, so inserting with a NULL id gets a
        // new rowid automatically. Booleans are INTEGER columns because SQLite has no boolean
        // type.
        db.execSQL("CREATE TABLE " + constraint + "'DOWNLOADED' (" +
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
                "'PAGE_ID' INTEGER," + // 11: pageId
                "'PAGE_SIZE' INTEGER," + // 12: pageSize
                "'IS_ASC' INTEGER," + // 13: isAsc
                "'ALBUM_ID' TEXT," + // 14: albumId
                "'TRACK_ID' INTEGER," + // 15: trackId
                "'PLAY_POS' INTEGER," + // 16: playPos
                "'CREATED_AT' INTEGER," + // 17: createdAt
                "'UPDATE_AT' INTEGER," + // 18: updateAt
                "'IS_FINISH' INTEGER," + // 19: isFinish
                "'IS_DOWNLOADING' INTEGER," + // 20: isDownloading
                "'IS_FREE' INTEGER," + // 21: isFree
                "'SITE' INTEGER," + // 22: site
                "'KEY' TEXT," + // 23: key
                "'UID' INTEGER," + // 24: uid
                "'PATH' TEXT," + // 25: path
                "'SOURCE_URL' TEXT," + // 26: sourceUrl
                "'HAS_CONTENT' INTEGER," + // 27: hasContent
                "'NOVEL_SITE' INTEGER," + // 28: novelSite
                "'PAGE_CODING' TEXT," + // 29: pageCoding
                "'AUTHOR' TEXT," + // 30: author
                "'IS_END' INTEGER," + // 31: isEnd
                "'TOTAL' INTEGER," + // 32: total
                "'READ_POS' INTEGER," + // 33: readPos
                "'READ_CHAPTER_POS' INTEGER," + // 34: readChapterPos
                "'READ_AT' INTEGER," + // 35: readAt
                "'HASH_CODE' INTEGER," + // 36: hashCode
                "'STATUS' INTEGER," + // 37: status
                "'PARAM_STRING1' TEXT," + // 38: paramString1
                "'PARAM_STRING2' TEXT," + // 39: paramString2
                "'PARAM_STRING3' TEXT," + // 40: paramString3
                "'PARAM_STRING4' TEXT," + // 41: paramString4
                "'PARAM_INT1' INTEGER," + // 42: paramInt1
                "'PARAM_INT2' INTEGER," + // 43: paramInt2
                "'PARAM_INT3' INTEGER," + // 44: paramInt3
                "'PARAM_INT4' INTEGER);"); // 45: paramInt4
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws an SQL error. With it true, that
        // case does nothing. All rows are lost either way.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DOWNLOADED'";
        // Runs at once on the given database. This method starts no transaction of its own.
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ReadingRecord entity) {
        // The base class may reuse one compiled statement for many entities. Clearing first means
        // a null field below leaves its parameter NULL, rather than keeping a value bound for the
        // previous entity.
        stmt.clearBindings();
 
        // A null id is simply not bound, so _id is inserted as NULL and SQLite assigns a new
        // rowid. updateKeyAfterInsert then writes that rowid back into the entity.
        Long id = entity.getId();
        if (id != null) {
            // Parameter indexes are 1-based, so the property with ordinal 0 binds at index 1.
            // Every bind below follows the same ordinal + 1 rule.
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            // Every String field follows this pattern: non-null values are bound as text, and null
            // ones are skipped so they become NULL. An empty string is bound as is and stays
            // distinct from NULL.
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
            // selectID is a Long, so it is bound directly. The Integer fields below also go
            // through bindLong, which widens them to long without any loss.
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
            // An Integer unboxes and widens to long here. For example, a reply of 3 is bound as 3L
            // at index 9.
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
 
        Integer pageId = entity.getPageId();
        if (pageId != null) {
            stmt.bindLong(12, pageId);
        }
 
        Integer pageSize = entity.getPageSize();
        if (pageSize != null) {
            stmt.bindLong(13, pageSize);
        }
 
        Boolean isAsc = entity.getIsAsc();
        if (isAsc != null) {
            // Worked example: isAsc TRUE binds 1, FALSE binds 0 and null binds nothing, so the
            // column holds 1, 0 or NULL. readEntity keeps these three states apart when reading
            // back.
            stmt.bindLong(14, isAsc ? 1L: 0L);
        }
 
        String albumId = entity.getAlbumId();
        if (albumId != null) {
            stmt.bindString(15, albumId);
        }
 
        Integer trackId = entity.getTrackId();
        if (trackId != null) {
            stmt.bindLong(16, trackId);
        }
 
        Integer playPos = entity.getPlayPos();
        if (playPos != null) {
            stmt.bindLong(17, playPos);
        }
 
        Long createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // createdAt has ordinal 17, so it binds at index 18, which the same ordinal + 1 rule
            // gives.
            stmt.bindLong(18, createdAt);
        }
 
        Long updateAt = entity.getUpdateAt();
        if (updateAt != null) {
            stmt.bindLong(19, updateAt);
        }
 
        Boolean isFinish = entity.getIsFinish();
        if (isFinish != null) {
            stmt.bindLong(20, isFinish ? 1L: 0L);
        }
 
        Boolean isDownloading = entity.getIsDownloading();
        if (isDownloading != null) {
            stmt.bindLong(21, isDownloading ? 1L: 0L);
        }
 
        Boolean isFree = entity.getIsFree();
        if (isFree != null) {
            stmt.bindLong(22, isFree ? 1L: 0L);
        }
 
        Integer site = entity.getSite();
        if (site != null) {
            // Ordinal 22, index 23. This is the column that both Properties.Site and the alias
            // site refer to.
            stmt.bindLong(23, site);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(24, key);
        }
 
        Integer uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(25, uid);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(26, path);
        }
 
        String sourceUrl = entity.getSourceUrl();
        if (sourceUrl != null) {
            stmt.bindString(27, sourceUrl);
        }
 
        Boolean hasContent = entity.getHasContent();
        if (hasContent != null) {
            // Stored as 1 or 0 like the other Boolean fields. A null hasContent stays NULL and is
            // not turned into false.
            stmt.bindLong(28, hasContent ? 1L: 0L);
        }
 
        Integer novelSite = entity.getNovelSite();
        if (novelSite != null) {
            stmt.bindLong(29, novelSite);
        }
 
        String pageCoding = entity.getPageCoding();
        if (pageCoding != null) {
            stmt.bindString(30, pageCoding);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(31, author);
        }
 
        Boolean isEnd = entity.getIsEnd();
        if (isEnd != null) {
            stmt.bindLong(32, isEnd ? 1L: 0L);
        }
 
        Integer total = entity.getTotal();
        if (total != null) {
            stmt.bindLong(33, total);
        }
 
        Integer readPos = entity.getReadPos();
        if (readPos != null) {
            stmt.bindLong(34, readPos);
        }
 
        Integer readChapterPos = entity.getReadChapterPos();
        if (readChapterPos != null) {
            stmt.bindLong(35, readChapterPos);
        }
 
        Long readAt = entity.getReadAt();
        if (readAt != null) {
            stmt.bindLong(36, readAt);
        }
 
        Integer hashCode = entity.getHashCode();
        if (hashCode != null) {
            // This binds the entity's stored hashCode field through its getter. It does not bind
            // the result of Object.hashCode().
            stmt.bindLong(37, hashCode);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(38, status);
        }
 
        String paramString1 = entity.getParamString1();
        if (paramString1 != null) {
            stmt.bindString(39, paramString1);
        }
 
        String paramString2 = entity.getParamString2();
        if (paramString2 != null) {
            stmt.bindString(40, paramString2);
        }
 
        String paramString3 = entity.getParamString3();
        if (paramString3 != null) {
            stmt.bindString(41, paramString3);
        }
 
        String paramString4 = entity.getParamString4();
        if (paramString4 != null) {
            stmt.bindString(42, paramString4);
        }
 
        Integer paramInt1 = entity.getParamInt1();
        if (paramInt1 != null) {
            stmt.bindLong(43, paramInt1);
        }
 
        Integer paramInt2 = entity.getParamInt2();
        if (paramInt2 != null) {
            stmt.bindLong(44, paramInt2);
        }
 
        Integer paramInt3 = entity.getParamInt3();
        if (paramInt3 != null) {
            stmt.bindLong(45, paramInt3);
        }
 
        Integer paramInt4 = entity.getParamInt4();
        if (paramInt4 != null) {
            // The final parameter, index 46 for ordinal 45, fills the last placeholder of the
            // 46-column statement.
            stmt.bindLong(46, paramInt4);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column. The offset lets the entity's columns start later in a cursor
        // row, so with offset 5 the id comes from column 5. A NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ReadingRecord readEntity(Cursor cursor, int offset) {
        // Arguments are passed by position in ordinal order. Swapping two columns of the same Java
        // type would still compile but would put values in the wrong fields. The isNull checks
        // keep SQL NULL as a Java null, where getInt or getLong alone would return 0. Boolean
        // columns use getShort(...) != 0, so a stored 1 reads as true, 0 as false, and any other
        // nonzero value also as true.
        ReadingRecord entity = new ReadingRecord(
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
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // pageId
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // pageSize
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // isAsc
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // albumId
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // trackId
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // playPos
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // createdAt
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // updateAt
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // isFinish
            cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0, // isDownloading
            cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0, // isFree
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // site
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // key
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // uid
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // path
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // sourceUrl
            cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0, // hasContent
            cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28), // novelSite
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // pageCoding
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // author
            cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0, // isEnd
            cursor.isNull(offset + 32) ? null : cursor.getInt(offset + 32), // total
            cursor.isNull(offset + 33) ? null : cursor.getInt(offset + 33), // readPos
            cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34), // readChapterPos
            cursor.isNull(offset + 35) ? null : cursor.getLong(offset + 35), // readAt
            cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36), // hashCode
            cursor.isNull(offset + 37) ? null : cursor.getInt(offset + 37), // status
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // paramString1
            cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // paramString2
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // paramString3
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // paramString4
            cursor.isNull(offset + 42) ? null : cursor.getInt(offset + 42), // paramInt1
            cursor.isNull(offset + 43) ? null : cursor.getInt(offset + 43), // paramInt2
            cursor.isNull(offset + 44) ? null : cursor.getInt(offset + 44), // paramInt3
            cursor.isNull(offset + 45) ? null : cursor.getInt(offset + 45) // paramInt4
        );
        // A new ReadingRecord is returned on every call; this method does no caching.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ReadingRecord entity, int offset) {
        // Fills an existing entity in place, in the same column order as the constructor call
        // above. Every setter runs, so a NULL column sets its field to null and does not leave an
        // older value behind.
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
        entity.setPageId(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setPageSize(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        // Reads with the same three-way rule as the constructor: NULL becomes null, 0 becomes
        // false and any nonzero value becomes true.
        entity.setIsAsc(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setAlbumId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setTrackId(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setPlayPos(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        // createdAt is read with getLong, the same width it was bound with, so large values are
        // not truncated.
        entity.setCreatedAt(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setUpdateAt(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setIsFinish(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setIsDownloading(cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0);
        entity.setIsFree(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
        entity.setSite(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setKey(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setUid(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setPath(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setSourceUrl(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setHasContent(cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0);
        entity.setNovelSite(cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28));
        entity.setPageCoding(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setAuthor(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setIsEnd(cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0);
        entity.setTotal(cursor.isNull(offset + 32) ? null : cursor.getInt(offset + 32));
        entity.setReadPos(cursor.isNull(offset + 33) ? null : cursor.getInt(offset + 33));
        entity.setReadChapterPos(cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34));
        entity.setReadAt(cursor.isNull(offset + 35) ? null : cursor.getLong(offset + 35));
        // The stored hashCode column is passed to setHashCode; this never calls Object.hashCode()
        // on the entity.
        entity.setHashCode(cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36));
        entity.setStatus(cursor.isNull(offset + 37) ? null : cursor.getInt(offset + 37));
        entity.setParamString1(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setParamString2(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setParamString3(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setParamString4(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setParamInt1(cursor.isNull(offset + 42) ? null : cursor.getInt(offset + 42));
        entity.setParamInt2(cursor.isNull(offset + 43) ? null : cursor.getInt(offset + 43));
        entity.setParamInt3(cursor.isNull(offset + 44) ? null : cursor.getInt(offset + 44));
        // The last column read is offset + 45, so the cursor row must hold at least offset + 46
        // columns.
        entity.setParamInt4(cursor.isNull(offset + 45) ? null : cursor.getInt(offset + 45));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ReadingRecord entity, long rowId) {
        // Because _id is the rowid alias, the rowid returned by the insert equals the new _id.
        // Storing it makes the entity carry its generated key. An entity inserted with an explicit
        // id gets that same value back.
        entity.setId(rowId);
        // The returned Long is the key the base class uses for this entity after the insert.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ReadingRecord entity) {
        // A null entity yields a null key, not an exception. A new entity whose id is still unset
        // also yields null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that this entity type supports updates, so existing
        // rows can be changed through this DAO.
        return true;
    }
    
}
