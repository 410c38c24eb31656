/*
 * Holds one book entry's 16 nullable values as plain fields with getters and setters, with no base
 * class and no logic. It is filled either through the no-argument constructor and setters, or
 * through the full constructor in field order. Neither equals nor hashCode is overridden, so two
 * instances with the same values remain different objects, for example as map keys.
 */
package me.gorilla.model;

/**
 * Row of ZS_BOOK_SHELF (ZsBookShelfDao).
 */
public class BookInfo {

    /**
     * id is a boxed Long and stays null until something assigns a key.
     */
    private Long id;
    private String title;
    private String summary;
    private String more;
    private String link;
    private String bookID;
    private String bookName;
    private Integer wordCount;
    private Integer currentChapter;
    private Integer chapterCount;
    /**
     * updateTime is a Long and lastUpdateTime is a separate String. Nothing here keeps the two
     * consistent, so setting one leaves the other unchanged.
     */
    private Long updateTime;
    /**
     * isSerial is a three-state Boolean, and unboxing it while it is null throws
     * NullPointerException.
     */
    private Boolean isSerial;
    private String lastUpdateTime;
    private String sourceSite;
    private String sourceID;
    private Long sourceSelectedID;

    /**
     * Leaves every field null.
     */
    public BookInfo() {
    }

    /**
     * Parameters are positional, and several adjacent ones share a type, such as link, bookID and
     * bookName, or wordCount, currentChapter and chapterCount. A swapped argument therefore
     * compiles and lands in the wrong field.
     */
    public BookInfo(Long id, String title, String summary, String more, String link, String bookID, String bookName, Integer wordCount, Integer currentChapter, Integer chapterCount, Long updateTime, Boolean isSerial, String lastUpdateTime, String sourceSite, String sourceID, Long sourceSelectedID) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.more = more;
        this.link = link;
        this.bookID = bookID;
        this.bookName = bookName;
        this.wordCount = wordCount;
        this.currentChapter = currentChapter;
        this.chapterCount = chapterCount;
        this.updateTime = updateTime;
        this.isSerial = isSerial;
        this.lastUpdateTime = lastUpdateTime;
        this.sourceSite = sourceSite;
        this.sourceID = sourceID;
        this.sourceSelectedID = sourceSelectedID;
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

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public Integer getWordCount() {
        return wordCount;
    }

    public void setWordCount(Integer wordCount) {
        this.wordCount = wordCount;
    }

    public Integer getCurrentChapter() {
        return currentChapter;
    }

    /**
     * Stores the value as given; no range check against chapterCount is made here.
     */
    public void setCurrentChapter(Integer currentChapter) {
        this.currentChapter = currentChapter;
    }

    public Integer getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(Integer chapterCount) {
        this.chapterCount = chapterCount;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Boolean getIsSerial() {
        return isSerial;
    }

    public void setIsSerial(Boolean isSerial) {
        this.isSerial = isSerial;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getSourceSite() {
        return sourceSite;
    }

    public void setSourceSite(String sourceSite) {
        this.sourceSite = sourceSite;
    }

    public String getSourceID() {
        return sourceID;
    }

    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
    }

    /**
     * sourceSelectedID is a Long kept separately from the String sourceID, and the class does not
     * link the two.
     */
    public Long getSourceSelectedID() {
        return sourceSelectedID;
    }

    public void setSourceSelectedID(Long sourceSelectedID) {
        this.sourceSelectedID = sourceSelectedID;
    }

}
