/*
 * Holds one stored row of seven values (a Long id, Integer uid and status, and String title, url,
 * artist and path) with plain getters and setters and no validation.
 */
package me.gorilla.model;

/**
 * Row of GR_SITE_LIST_CACHE (GrSiteListCacheDao).
 */
public class TrackInfo {

    private Long id;
    private Integer uid;
    private String title;
    private String url;
    private String artist;
    private Integer status;
    private String path;

    /**
     * Leaves all seven fields null until the setters fill them.
     */
    public TrackInfo() {
    }

    /**
     * Takes the values in field order; title, url and artist are consecutive String parameters, so
     * swapping them still compiles and stores each in the wrong field.
     */
    public TrackInfo(Long id, Integer uid, String title, String url, String artist, Integer status, String path) {
        this.id = id;
        this.uid = uid;
        this.title = title;
        this.url = url;
        this.artist = artist;
        this.status = status;
        this.path = path;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
