/*
 * Stores BookDetail objects as rows of the SQLite table THIRD_LIST through greenDAO's AbstractDao,
 * keyed by a nullable Long id kept in column _id. Each of the 46 Property objects carries an
 * ordinal, and that one number is also the column's place in createTable, its cursor index past
 * offset in both readEntity methods, and, plus one, its parameter index in bindValues, so all four
 * lists must change together. On insert AbstractDao fills a statement with bindValues and then
 * hands the new row id to updateKeyAfterInsert, while loads go through readKey and readEntity.
 * PropertyAliases gives six of these Property objects second names that reach the same columns.
 */
package me.gorilla.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import me.gorilla.model.BookDetail;

/** 
 * DAO for table "THIRD_LIST".
 */
public class ThirdListDao extends AbstractDao<BookDetail, Long> {

    /**
     * Holds the same name that createTable and dropTable write out as a literal in their SQL, so
     * renaming the table means changing all three.
     */
    public static final String TABLENAME = "THIRD_LIST";

    /**
     * Other spellings of some Properties that callers use. They sit in this interface because
     * DaoConfig rejects two fields of Properties itself that share an ordinal, and they are the
     * same objects, since QueryBuilder accepts only the DAO's own Property objects.
     */
    public interface PropertyAliases {
        // The audio chapterId and siteId are kept in PARAM_STRING3 and PARAM_INT3 (see BaseRecord).
        Property id = Properties.Id;
        /**
         * Is the very object Properties.Url, so a query built with url or Url names column URL.
         */
        Property url = Properties.Url;
        /**
         * Differs from SelectID only in case, and because Java names are case-sensitive the two
         * fields live side by side in Properties without clashing.
         */
        Property selectId = Properties.SelectID;
        /**
         * Shares the UPDATE_AT column and its Long type with UpdateAt.
         */
        Property updateAt = Properties.UpdateAt;
        /**
         * Points at the String property paramString3, so conditions built on ChapterId compare
         * against the TEXT column PARAM_STRING3.
         */
        Property ChapterId = Properties.ParamString3;
        /**
         * Points at the Integer property paramInt3, so SiteId conditions run against the INTEGER
         * column PARAM_INT3.
         */
        Property SiteId = Properties.ParamInt3;
    }

    /**
     * Properties of entity BookDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties implements PropertyAliases {
        /**
         * The arguments are ordinal, Java type, entity field name, primary-key flag and column
         * name; Id is the only property with the flag set to true, and its column _id is declared
         * INTEGER PRIMARY KEY in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Summary = new Property(2, String.class, "summary", false, "SUMMARY");
        public final static Property More = new Property(3, String.class, "more", false, "MORE");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        /**
         * Typed Long, so bindValues binds it with bindLong at index 6 and both readEntity methods
         * read it back with getLong.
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
         * A Boolean whose column is INTEGER: bindValues writes 1 or 0 and the readers turn any
         * nonzero value into true.
         */
        public final static Property IsAsc = new Property(13, Boolean.class, "isAsc", false, "IS_ASC");
        public final static Property AlbumId = new Property(14, String.class, "albumId", false, "ALBUM_ID");
        public final static Property TrackId = new Property(15, Integer.class, "trackId", false, "TRACK_ID");
        public final static Property PlayPos = new Property(16, Integer.class, "playPos", false, "PLAY_POS");
        /**
         * A Long like UpdateAt and ReadAt, read with getLong; Integer properties such as PlayPos
         * are read with getInt instead.
         */
        public final static Property CreatedAt = new Property(17, Long.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdateAt = new Property(18, Long.class, "updateAt", false, "UPDATE_AT");
        public final static Property IsFinish = new Property(19, Boolean.class, "isFinish", false, "IS_FINISH");
        public final static Property IsDownloading = new Property(20, Boolean.class, "isDownloading", false, "IS_DOWNLOADING");
        public final static Property IsFree = new Property(21, Boolean.class, "isFree", false, "IS_FREE");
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
        /**
         * The same object is exposed as ChapterId through PropertyAliases.
         */
        public final static Property ParamString3 = new Property(40, String.class, "paramString3", false, "PARAM_STRING3");
        public final static Property ParamString4 = new Property(41, String.class, "paramString4", false, "PARAM_STRING4");
        public final static Property ParamInt1 = new Property(42, Integer.class, "paramInt1", false, "PARAM_INT1");
        public final static Property ParamInt2 = new Property(43, Integer.class, "paramInt2", false, "PARAM_INT2");
        /**
         * The same object is exposed as SiteId through PropertyAliases.
         */
        public final static Property ParamInt3 = new Property(44, Integer.class, "paramInt3", false, "PARAM_INT3");
        /**
         * Ordinal 45 is the highest, so the table has 46 columns, bindValues uses parameter
         * indexes 1 to 46, and the readers use cursor indexes offset+0 to offset+45.
         */
        public final static Property ParamInt4 = new Property(45, Integer.class, "paramInt4", false, "PARAM_INT4");
    }

    /**
     * Builds the DAO from a DaoConfig alone and passes no DaoSession to AbstractDao.
     */
    public ThirdListDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Gives AbstractDao the owning DaoSession along with the config.
     */
    public ThirdListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'THIRD_LIST', so a
        // second call is skipped rather than failing on the existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in ordinal order with no NOT NULL constraint, so every column accepts
        // the NULL that bindValues leaves for null fields. Booleans are stored as INTEGER, and _id
        // as INTEGER PRIMARY KEY makes the key the SQLite rowid.
        db.execSQL("CREATE TABLE " + constraint + "'THIRD_LIST' (" +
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
        // With ifExists false the result is DROP TABLE 'THIRD_LIST', and execSQL then throws if
        // the table is not there.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'THIRD_LIST'";
        // The table is gone with all its rows after this call, so createTable must run again
        // before the DAO can be used.
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BookDetail entity) {
        // The statement may still hold values from the previous entity, and since null fields
        // below are skipped rather than bound, clearing first is what makes them NULL. Without it
        // a null title would keep the last row's title.
        stmt.clearBindings();
 
        // The id is bound only when set; an unbound parameter stays NULL, and a NULL INTEGER
        // PRIMARY KEY makes SQLite pick a new rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            // Parameter indexes are 1-based, so ordinal 1 (title) goes to index 2; each index
            // below is its property's ordinal plus one.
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
            // The Long selectID goes to index 6, one past its ordinal 5.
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
            // An Integer value is widened to long for bindLong, and SQLite keeps it as an INTEGER.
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
            // True is stored as 1 and false as 0, which readEntity turns back into a Boolean by
            // testing the value against zero.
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
            // createdAt, ordinal 17, binds at index 18 as a long.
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
            // The stored hashCode field of the entity is bound at index 37; this is entity data,
            // not the Java hashCode() of the object.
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
            // paramString3, the column behind the ChapterId alias, goes to index 41.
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
            // paramInt3, the column behind the SiteId alias, goes to index 45.
            stmt.bindLong(45, paramInt3);
        }
 
        Integer paramInt4 = entity.getParamInt4();
        if (paramInt4 != null) {
            // The last parameter, index 46, matches ordinal 45; the statement therefore must have
            // exactly 46 placeholders in this column order.
            stmt.bindLong(46, paramInt4);
        }
    }

    /**
     * offset is where this entity's first column sits in the cursor row, so the key is read from
     * column offset+0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives a null key instead of the 0 that getLong would return for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BookDetail readEntity(Cursor cursor, int offset) {
        // Every column is checked with isNull first, so a NULL cell becomes a null field rather
        // than 0, false or an empty value. The arguments follow ordinals 0 to 45 at
        // offset+ordinal; for example with offset 3 the title comes from cursor column 4. Booleans
        // are read as getShort != 0, so a stored 0 yields false and 1 yields true.
        BookDetail entity = new BookDetail(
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
        // Each call returns a fresh BookDetail; for filling an instance the caller already has,
        // the three-argument readEntity is used instead.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BookDetail entity, int offset) {
        // Every setter is called, including with null, so no field of the passed entity keeps its
        // earlier value; the column order matches the constructor call above.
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
        // A NULL IS_ASC sets isAsc to null, while a 0 sets false.
        entity.setIsAsc(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setAlbumId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setTrackId(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setPlayPos(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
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
        entity.setHashCode(cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36));
        entity.setStatus(cursor.isNull(offset + 37) ? null : cursor.getInt(offset + 37));
        entity.setParamString1(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setParamString2(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setParamString3(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setParamString4(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setParamInt1(cursor.isNull(offset + 42) ? null : cursor.getInt(offset + 42));
        entity.setParamInt2(cursor.isNull(offset + 43) ? null : cursor.getInt(offset + 43));
        entity.setParamInt3(cursor.isNull(offset + 44) ? null : cursor.getInt(offset + 44));
        // The last column, offset+45, fills paramInt4; a cursor with fewer columns past offset
        // fails here.
        entity.setParamInt4(cursor.isNull(offset + 45) ? null : cursor.getInt(offset + 45));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BookDetail entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY and so equals the SQLite rowid, the rowId returned
        // by the insert is the new key; for example, an insert into an empty table usually yields
        // rowId 1, and the entity's id becomes 1.
        entity.setId(rowId);
        // The same value is returned boxed, for AbstractDao to use as the key of the entity it
        // just stored.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BookDetail entity) {
        // A null entity gives a null key instead of throwing; an entity not yet inserted also
        // yields null, since its id is unset.
        if(entity != null) {
            return entity.getId();
        } else {
            // Callers must treat a null key as "no row yet" as well as "no entity".
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True tells AbstractDao that BookDetail can be changed in place, which is what allows
        // updateKeyAfterInsert to write the generated id back into the inserted entity.
        return true;
    }
    
}
