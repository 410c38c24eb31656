/*
 * Holds one forum reply record as a mutable bean of twenty nullable fields. It has the same fields
 * as ForumThread plus pid. Values come in through the constructor or setters and are returned
 * unchanged, and nothing links one field to another.
 */
package me.gorilla.model;

/**
 * Row of BBS_SECOND_CACHE (BbsSecondCacheDao).
 */
public class ForumPost {

    private Long id;
    private String title;
    private String summary;
    private String more;
    private String url;
    /**
     * uid, fid, tid and pid are Strings even when they hold numbers. Compare them with equals, not
     * ==, and expect "10" to sort before "9" in string order.
     */
    private String uid;
    private String fid;
    private String tid;
    private String pid;
    private String userName;
    private String lastUserName;
    /**
     * dateLine and datelineFmt are separate Strings, and nothing derives one from the other, so
     * updating one leaves the other stale. The capitalisation differs between getDateLine and
     * getDatelineFmt.
     */
    private String dateLine;
    private String datelineFmt;
    private String forumName;
    /**
     * isClose is an Integer, not a Boolean, so any flag meaning is decided by the callers.
     * Unboxing it while it is null throws NullPointerException.
     */
    private Integer isClose;
    private String rawContent;
    /**
     * pageId, totalPage, readPage and readPos are independent Integers. No check keeps readPage
     * within totalPage; for example, readPage=5 with totalPage=3 is stored as given.
     */
    private Integer pageId;
    private Integer totalPage;
    private Integer readPage;
    private Integer readPos;

    public ForumPost() {
    }

    /**
     * Parameters map by position. title through forumName form thirteen consecutive Strings, with
     * pid between tid and userName. Passing ForumThread's argument list here, which has no pid,
     * shifts userName into pid and every later String one slot along, and the Integer count no
     * longer matches.
     */
    public ForumPost(Long id, String title, String summary, String more, String url, String uid, String fid, String tid, String pid, String userName, String lastUserName, String dateLine, String datelineFmt, String forumName, Integer isClose, String rawContent, Integer pageId, Integer totalPage, Integer readPage, Integer readPos) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.more = more;
        this.url = url;
        this.uid = uid;
        this.fid = fid;
        this.tid = tid;
        this.pid = pid;
        this.userName = userName;
        this.lastUserName = lastUserName;
        this.dateLine = dateLine;
        this.datelineFmt = datelineFmt;
        this.forumName = forumName;
        this.isClose = isClose;
        this.rawContent = rawContent;
        this.pageId = pageId;
        this.totalPage = totalPage;
        this.readPage = readPage;
        this.readPos = readPos;
    }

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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLastUserName() {
        return lastUserName;
    }

    public void setLastUserName(String lastUserName) {
        this.lastUserName = lastUserName;
    }

    public String getDateLine() {
        return dateLine;
    }

    public void setDateLine(String dateLine) {
        this.dateLine = dateLine;
    }

    public String getDatelineFmt() {
        return datelineFmt;
    }

    public void setDatelineFmt(String datelineFmt) {
        this.datelineFmt = datelineFmt;
    }

    public String getForumName() {
        return forumName;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public Integer getIsClose() {
        return isClose;
    }

    public void setIsClose(Integer isClose) {
        this.isClose = isClose;
    }

    public String getRawContent() {
        return rawContent;
    }

    public void setRawContent(String rawContent) {
        this.rawContent = rawContent;
    }

    public Integer getPageId() {
        return pageId;
    }

    public void setPageId(Integer pageId) {
        this.pageId = pageId;
    }

    public Integer getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(Integer totalPage) {
        this.totalPage = totalPage;
    }

    public Integer getReadPage() {
        return readPage;
    }

    public void setReadPage(Integer readPage) {
        this.readPage = readPage;
    }

    public Integer getReadPos() {
        return readPos;
    }

    public void setReadPos(Integer readPos) {
        this.readPos = readPos;
    }

}
