/*
 * Holds one record's 46 nullable values as plain fields with getters and setters, with no logic
 * beyond storing and returning them. Every field is a boxed type, so null can mean a value was
 * never set, distinct from 0 or false. Values arrive either through the no-argument constructor
 * followed by setters, or through the full constructor, whose positional parameter list the
 * subclasses forward as is. Four accessor pairs at the end read and write the same storage as
 * paramString3, paramString4, paramInt3 and paramInt4 rather than fields of their own.
 */
package me.gorilla.model;

/**
 * The 46 columns shared by the wide list tables (FIRST_LIST, ROOT_LIST, SECOND_LIST, THIRD_LIST, DOWNLOADING
 * and the others). Each table has its own subclass, because the session finds the DAO by the entity class.
 */
public abstract class BaseRecord {

    /**
     * id is a boxed Long, so a record can exist without a key. Nothing in this class assigns one.
     */
    private Long id;
    private String title;
    private String summary;
    private String more;
    private String url;
    private Long selectID;
    private String params;
    private String content;
    private Integer reply;
    private String replyInfo;
    private String replyURL;
    private Integer pageId;
    private Integer pageSize;
    /**
     * The Boolean flags have three states: true, false and null. Unboxing a null one, as in if
     * (r.getIsFree()), throws NullPointerException, so callers must check for null or compare with
     * Boolean.TRUE.
     */
    private Boolean isAsc;
    private String albumId;
    private Integer trackId;
    private Integer playPos;
    /**
     * The timestamp-like fields are Long, while the positions and counts are Integer. The same
     * null-unboxing rule applies to all of them.
     */
    private Long createdAt;
    private Long updateAt;
    private Boolean isFinish;
    private Boolean isDownloading;
    private Boolean isFree;
    private Integer site;
    private String key;
    private Integer uid;
    private String path;
    private String sourceUrl;
    private Boolean hasContent;
    private Integer novelSite;
    private String pageCoding;
    private String author;
    private Boolean isEnd;
    private Integer total;
    private Integer readPos;
    private Integer readChapterPos;
    private Long readAt;
    /**
     * This stored Integer is unrelated to Object.hashCode(), since its getter is getHashCode. The
     * class overrides neither hashCode nor equals, so two records with equal fields are still
     * unequal objects.
     */
    private Integer hashCode;
    private Integer status;
    /**
     * paramString3, paramString4, paramInt3 and paramInt4 are also reached through the alias
     * accessors at the end of the class. Each holds one value, whichever name last wrote it.
     */
    private String paramString1;
    private String paramString2;
    private String paramString3;
    private String paramString4;
    private Integer paramInt1;
    private Integer paramInt2;
    private Integer paramInt3;
    private Integer paramInt4;

    /**
     * Leaves all 46 fields null, for building a record with setters.
     */
    public BaseRecord() {
    }

    /**
     * Parameters follow the field order exactly, and each subclass passes its own 46 arguments
     * through in the same order. Many neighbours share a type, such as paramString1 to
     * paramString4 or the runs of Integer, so swapping two of them still compiles and silently
     * stores values in the wrong fields. Any change here must be repeated in every subclass
     * constructor and its callers.
     */
    public BaseRecord(Long id,
            String title,
            String summary,
            String more,
            String url,
            Long selectID,
            String params,
            String content,
            Integer reply,
            String replyInfo,
            String replyURL,
            Integer pageId,
            Integer pageSize,
            Boolean isAsc,
            String albumId,
            Integer trackId,
            Integer playPos,
            Long createdAt,
            Long updateAt,
            Boolean isFinish,
            Boolean isDownloading,
            Boolean isFree,
            Integer site,
            String key,
            Integer uid,
            String path,
            String sourceUrl,
            Boolean hasContent,
            Integer novelSite,
            String pageCoding,
            String author,
            Boolean isEnd,
            Integer total,
            Integer readPos,
            Integer readChapterPos,
            Long readAt,
            Integer hashCode,
            Integer status,
            String paramString1,
            String paramString2,
            String paramString3,
            String paramString4,
            Integer paramInt1,
            Integer paramInt2,
            Integer paramInt3,
            Integer paramInt4) {
        // Arguments are stored as given, with no null checks or defaults, so a null argument
        // leaves that field null.
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.more = more;
        this.url = url;
        this.selectID = selectID;
        this.params = params;
        this.content = content;
        this.reply = reply;
        this.replyInfo = replyInfo;
        this.replyURL = replyURL;
        this.pageId = pageId;
        this.pageSize = pageSize;
        this.isAsc = isAsc;
        this.albumId = albumId;
        this.trackId = trackId;
        this.playPos = playPos;
        this.createdAt = createdAt;
        this.updateAt = updateAt;
        this.isFinish = isFinish;
        this.isDownloading = isDownloading;
        this.isFree = isFree;
        this.site = site;
        this.key = key;
        this.uid = uid;
        this.path = path;
        this.sourceUrl = sourceUrl;
        this.hasContent = hasContent;
        this.novelSite = novelSite;
        this.pageCoding = pageCoding;
        this.author = author;
        this.isEnd = isEnd;
        this.total = total;
        this.readPos = readPos;
        this.readChapterPos = readChapterPos;
        this.readAt = readAt;
        this.hashCode = hashCode;
        this.status = status;
        this.paramString1 = paramString1;
        this.paramString2 = paramString2;
        this.paramString3 = paramString3;
        this.paramString4 = paramString4;
        this.paramInt1 = paramInt1;
        this.paramInt2 = paramInt2;
        this.paramInt3 = paramInt3;
        this.paramInt4 = paramInt4;
    }

    /**
     * The accessors read and write the fields directly with no validation. Passing null to a
     * setter is how a value is cleared.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getMore() {
        return more;
    }

    public void setMore(String more) {
        this.more = more;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getSelectID() {
        return selectID;
    }

    public void setSelectID(Long selectID) {
        this.selectID = selectID;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getReply() {
        return reply;
    }

    public void setReply(Integer reply) {
        this.reply = reply;
    }

    public String getReplyInfo() {
        return replyInfo;
    }

    public void setReplyInfo(String replyInfo) {
        this.replyInfo = replyInfo;
    }

    public String getReplyURL() {
        return replyURL;
    }

    public void setReplyURL(String replyURL) {
        this.replyURL = replyURL;
    }

    public Integer getPageId() {
        return pageId;
    }

    public void setPageId(Integer pageId) {
        this.pageId = pageId;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Boolean getIsAsc() {
        return isAsc;
    }

    public void setIsAsc(Boolean isAsc) {
        this.isAsc = isAsc;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public Integer getTrackId() {
        return trackId;
    }

    public void setTrackId(Integer trackId) {
        this.trackId = trackId;
    }

    public Integer getPlayPos() {
        return playPos;
    }

    public void setPlayPos(Integer playPos) {
        this.playPos = playPos;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public Long getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(Long updateAt) {
        this.updateAt = updateAt;
    }

    public Boolean getIsFinish() {
        return isFinish;
    }

    public void setIsFinish(Boolean isFinish) {
        this.isFinish = isFinish;
    }

    public Boolean getIsDownloading() {
        return isDownloading;
    }

    public void setIsDownloading(Boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    public Boolean getIsFree() {
        return isFree;
    }

    public void setIsFree(Boolean isFree) {
        this.isFree = isFree;
    }

    public Integer getSite() {
        return site;
    }

    public void setSite(Integer site) {
        this.site = site;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public Boolean getHasContent() {
        return hasContent;
    }

    public void setHasContent(Boolean hasContent) {
        this.hasContent = hasContent;
    }

    public Integer getNovelSite() {
        return novelSite;
    }

    public void setNovelSite(Integer novelSite) {
        this.novelSite = novelSite;
    }

    public String getPageCoding() {
        return pageCoding;
    }

    public void setPageCoding(String pageCoding) {
        this.pageCoding = pageCoding;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Boolean getIsEnd() {
        return isEnd;
    }

    public void setIsEnd(Boolean isEnd) {
        this.isEnd = isEnd;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public Integer getReadPos() {
        return readPos;
    }

    public void setReadPos(Integer readPos) {
        this.readPos = readPos;
    }

    public Integer getReadChapterPos() {
        return readChapterPos;
    }

    public void setReadChapterPos(Integer readChapterPos) {
        this.readChapterPos = readChapterPos;
    }

    public Long getReadAt() {
        return readAt;
    }

    public void setReadAt(Long readAt) {
        this.readAt = readAt;
    }

    /**
     * Returns the stored value, which may be null. Nothing is computed from the other fields.
     */
    public Integer getHashCode() {
        return hashCode;
    }

    public void setHashCode(Integer hashCode) {
        this.hashCode = hashCode;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getParamString1() {
        return paramString1;
    }

    public void setParamString1(String paramString1) {
        this.paramString1 = paramString1;
    }

    public String getParamString2() {
        return paramString2;
    }

    public void setParamString2(String paramString2) {
        this.paramString2 = paramString2;
    }

    /**
     * This accessor and getChapterId address the same field. For example, setChapterId("a")
     * followed by getParamString3() returns "a", and a later setParamString3 replaces the chapter
     * id.
     */
    public String getParamString3() {
        return paramString3;
    }

    public void setParamString3(String paramString3) {
        this.paramString3 = paramString3;
    }

    public String getParamString4() {
        return paramString4;
    }

    public void setParamString4(String paramString4) {
        this.paramString4 = paramString4;
    }

    public Integer getParamInt1() {
        return paramInt1;
    }

    public void setParamInt1(Integer paramInt1) {
        this.paramInt1 = paramInt1;
    }

    public Integer getParamInt2() {
        return paramInt2;
    }

    public void setParamInt2(Integer paramInt2) {
        this.paramInt2 = paramInt2;
    }

    /**
     * setParamInt3 likewise changes what getSiteId returns, and setParamInt4 changes what getPrice
     * returns.
     */
    public Integer getParamInt3() {
        return paramInt3;
    }

    public void setParamInt3(Integer paramInt3) {
        this.paramInt3 = paramInt3;
    }

    public Integer getParamInt4() {
        return paramInt4;
    }

    public void setParamInt4(Integer paramInt4) {
        this.paramInt4 = paramInt4;
    }

    // The audio sites' chapterId, chargeType, siteId and price are kept in the otherwise unused
    // PARAM_STRING3, PARAM_STRING4, PARAM_INT3 and PARAM_INT4 columns.
    public String getChapterId() {
        // Has no field of its own: it reads paramString3, so it returns whatever either setter or
        // the constructor last stored there.
        return paramString3;
    }

    public void setChapterId(String chapterId) {
        // Writes through to paramString3, replacing any value set by setParamString3.
        this.paramString3 = chapterId;
    }

    public String getChargeType() {
        // Reads paramString4, the same storage as getParamString4.
        return paramString4;
    }

    public void setChargeType(String chargeType) {
        // Overwrites paramString4, and passing null clears it under both names.
        this.paramString4 = chargeType;
    }

    public Integer getSiteId() {
        // Reads paramInt3, which is null unless a value was stored through either name or the
        // constructor.
        return paramInt3;
    }

    public void setSiteId(Integer siteId) {
        // Writes paramInt3, which is shared with setParamInt3.
        this.paramInt3 = siteId;
    }

    public Integer getPrice() {
        // Reads paramInt4 as a boxed Integer, so an unset price is null rather than 0.
        return paramInt4;
    }

    public void setPrice(Integer price) {
        // Writes paramInt4, replacing any value set through setParamInt4 or the constructor's
        // paramInt4 argument.
        this.paramInt4 = price;
    }

}
