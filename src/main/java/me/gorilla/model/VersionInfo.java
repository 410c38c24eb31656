/*
 * Holds one stored row of five values (a Long id, Integer version and uid, and String title and
 * type) with direct getters and setters and nothing computed.
 */
package me.gorilla.model;

/**
 * Row of GR_CATEGORY (GrCategoryDao).
 */
public class VersionInfo {

    private Long id;
    private Integer version;
    private Integer uid;
    private String title;
    private String type;

    /**
     * All five fields start null.
     */
    public VersionInfo() {
    }

    /**
     * Assigns in declared order; version and uid are adjacent Integer parameters, so swapping them
     * compiles and stores each in the other's field.
     */
    public VersionInfo(Long id, Integer version, Integer uid, String title, String type) {
        this.id = id;
        this.version = version;
        this.uid = uid;
        this.title = title;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
