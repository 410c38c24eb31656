/*
 * Holds one book-source record as a mutable bean whose fields are all nullable wrappers, so an
 * unset value reads back as null rather than 0 or false. Values come in through the all-argument
 * constructor or the setters, and each getter returns exactly what was stored. Nothing is
 * validated, defaulted or copied.
 */
package me.gorilla.model;

/**
 * Row of ZS_SOURCE_LINK (ZsSourceLinkDao).
 */
public class BookUpdate {

    private Long id;
    private String name;
    private String lastChapter;
    private String updated;
    private String link;
    /**
     * This field's accessors are spelled getUId and setUId, not getUid, so any code that finds
     * properties by name must use that exact spelling.
     */
    private String uId;
    private String source;
    /**
     * isCharge and starting are Boolean wrappers with three states. Testing an unset one directly
     * in an if, or assigning it to a boolean, throws NullPointerException on unboxing.
     */
    private Boolean isCharge;
    private Integer chaptersCount;
    private Boolean starting;
    /**
     * host is just one more String, with no format check or link to the link field.
     */
    private String host;

    public BookUpdate() {
    }

    /**
     * Arguments are assigned purely by position. Everything after id from name to source is a run
     * of six Strings, so swapping two of them, such as link and host's neighbours, compiles but
     * stores values in the wrong fields.
     */
    public BookUpdate(Long id, String name, String lastChapter, String updated, String link, String uId, String source, Boolean isCharge, Integer chaptersCount, Boolean starting, String host) {
        this.id = id;
        this.name = name;
        this.lastChapter = lastChapter;
        this.updated = updated;
        this.link = link;
        this.uId = uId;
        this.source = source;
        this.isCharge = isCharge;
        this.chaptersCount = chaptersCount;
        this.starting = starting;
        this.host = host;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Boolean getIsCharge() {
        return isCharge;
    }

    public void setIsCharge(Boolean isCharge) {
        this.isCharge = isCharge;
    }

    public Integer getChaptersCount() {
        return chaptersCount;
    }

    public void setChaptersCount(Integer chaptersCount) {
        this.chaptersCount = chaptersCount;
    }

    public Boolean getStarting() {
        return starting;
    }

    public void setStarting(Boolean starting) {
        this.starting = starting;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

}
