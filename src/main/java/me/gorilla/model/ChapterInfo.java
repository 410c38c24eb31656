/*
 * Holds one chapter-index record as a mutable bean of twelve nullable fields, filled by the
 * constructor or setters and returned unchanged by the getters. Nothing here checks a value,
 * derives one field from another or keeps them consistent.
 */
package me.gorilla.model;

/**
 * Row of ZS_CHAPTER_INDEX (ZsChapterIndexDao).
 */
public class ChapterInfo {

    private Long id;
    private String title;
    private String summary;
    private String more;
    private String link;
    /**
     * As in BookUpdate, the accessors for this field are spelled getUId and setUId.
     */
    private String uId;
    /**
     * chapterId is an Integer separate from the Long id; nothing here ties the two together.
     */
    private Integer chapterId;
    private Integer currency;
    /**
     * This field and its accessors getUnreadble and setUnreadble keep this exact spelling, and any
     * name-based mapping must match it.
     */
    private Boolean unreadble;
    private Boolean isVip;
    private String file;
    /**
     * readPos starts as null, not 0. Callers doing arithmetic on it must check for null first.
     */
    private Integer readPos;

    public ChapterInfo() {
    }

    /**
     * Values are assigned by position. title, summary, more, link and uId form a run of five
     * Strings, and chapterId and currency are two adjacent Integers, so swapped arguments in
     * either run compile unnoticed.
     */
    public ChapterInfo(Long id, String title, String summary, String more, String link, String uId, Integer chapterId, Integer currency, Boolean unreadble, Boolean isVip, String file, Integer readPos) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.more = more;
        this.link = link;
        this.uId = uId;
        this.chapterId = chapterId;
        this.currency = currency;
        this.unreadble = unreadble;
        this.isVip = isVip;
        this.file = file;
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

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getUId() {
        return uId;
    }

    public void setUId(String uId) {
        this.uId = uId;
    }

    public Integer getChapterId() {
        return chapterId;
    }

    public void setChapterId(Integer chapterId) {
        this.chapterId = chapterId;
    }

    public Integer getCurrency() {
        return currency;
    }

    public void setCurrency(Integer currency) {
        this.currency = currency;
    }

    public Boolean getUnreadble() {
        return unreadble;
    }

    public void setUnreadble(Boolean unreadble) {
        this.unreadble = unreadble;
    }

    public Boolean getIsVip() {
        return isVip;
    }

    public void setIsVip(Boolean isVip) {
        this.isVip = isVip;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public Integer getReadPos() {
        return readPos;
    }

    public void setReadPos(Integer readPos) {
        this.readPos = readPos;
    }

}
