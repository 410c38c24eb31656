/*
 * Holds one site-entry record as a small mutable bean of five nullable fields, set by the
 * constructor or setters and returned unchanged.
 */
package me.gorilla.model;

/**
 * Row of GR_SITE (GrSiteDao).
 */
public class ChapterInfo3 {

    private Long id;
    private Integer uid;
    private Integer index;
    /**
     * The underscore carries into the accessor names getSub_title and setSub_title.
     */
    private String sub_title;
    private String url;

    public ChapterInfo3() {
    }

    /**
     * Arguments map by position. uid and index are adjacent Integers, so swapping them would still
     * compile.
     */
    public ChapterInfo3(Long id, Integer uid, Integer index, String sub_title, String url) {
        this.id = id;
        this.uid = uid;
        this.index = index;
        this.sub_title = sub_title;
        this.url = url;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
