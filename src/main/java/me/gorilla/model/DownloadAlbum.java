/*
 * Holds one downloaded-album record as a mutable bean of seventeen nullable fields, filled by the
 * constructor or setters and read back unchanged. Several fields are generic String slots (tmp,
 * tmp1 to tmp6) that carry no meaning here; their meaning comes only from the code that reads and
 * writes them. Nothing is validated or derived.
 */
package me.gorilla.model;

/**
 * Row of HIMA_DOWNLOAD_ALBUM (HimaDownloadAlbumDao).
 */
public class DownloadAlbum {

    private Long id;
    private String albumId;
    /**
     * createdAt is a nullable Long. Its unit and epoch are not fixed by this class, so readers
     * must agree with whatever code writes it.
     */
    private Long createdAt;
    /**
     * playTrackId, pageId and playPos are three consecutive Integers. None is kept in range or
     * consistent with the others here.
     */
    private Integer playTrackId;
    private Integer pageId;
    private Integer playPos;
    private String key;
    /**
     * tmp stands apart from the numbered tmp1 to tmp6. In the constructor it sits between key and
     * title, not next to tmp1.
     */
    private String tmp;
    private String title;
    private String tmp1;
    private String tmp2;
    private String tmp3;
    private String tmp4;
    private String tmp5;
    private String tmp6;
    private String summary;
    /**
     * moretext is lower-case, so its accessors are getMoretext and setMoretext.
     */
    private String moretext;

    public DownloadAlbum() {
    }

    /**
     * Assignment is by position. From key onward come eleven Strings in a row: key, tmp, title,
     * tmp1 to tmp6, summary, moretext. Passing "k","t","T" there gives key="k", tmp="t",
     * title="T". Moving one of these shifts the rest silently, because every slot has the same
     * type.
     */
    public DownloadAlbum(Long id, String albumId, Long createdAt, Integer playTrackId, Integer pageId, Integer playPos, String key, String tmp, String title, String tmp1, String tmp2, String tmp3, String tmp4, String tmp5, String tmp6, String summary, String moretext) {
        this.id = id;
        this.albumId = albumId;
        this.createdAt = createdAt;
        this.playTrackId = playTrackId;
        this.pageId = pageId;
        this.playPos = playPos;
        this.key = key;
        this.tmp = tmp;
        this.title = title;
        this.tmp1 = tmp1;
        this.tmp2 = tmp2;
        this.tmp3 = tmp3;
        this.tmp4 = tmp4;
        this.tmp5 = tmp5;
        this.tmp6 = tmp6;
        this.summary = summary;
        this.moretext = moretext;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public Integer getPlayTrackId() {
        return playTrackId;
    }

    public void setPlayTrackId(Integer playTrackId) {
        this.playTrackId = playTrackId;
    }

    public Integer getPageId() {
        return pageId;
    }

    public void setPageId(Integer pageId) {
        this.pageId = pageId;
    }

    public Integer getPlayPos() {
        return playPos;
    }

    public void setPlayPos(Integer playPos) {
        this.playPos = playPos;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTmp() {
        return tmp;
    }

    public void setTmp(String tmp) {
        this.tmp = tmp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTmp1() {
        return tmp1;
    }

    public void setTmp1(String tmp1) {
        this.tmp1 = tmp1;
    }

    public String getTmp2() {
        return tmp2;
    }

    public void setTmp2(String tmp2) {
        this.tmp2 = tmp2;
    }

    public String getTmp3() {
        return tmp3;
    }

    public void setTmp3(String tmp3) {
        this.tmp3 = tmp3;
    }

    public String getTmp4() {
        return tmp4;
    }

    public void setTmp4(String tmp4) {
        this.tmp4 = tmp4;
    }

    public String getTmp5() {
        return tmp5;
    }

    public void setTmp5(String tmp5) {
        this.tmp5 = tmp5;
    }

    public String getTmp6() {
        return tmp6;
    }

    public void setTmp6(String tmp6) {
        this.tmp6 = tmp6;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getMoretext() {
        return moretext;
    }

    public void setMoretext(String moretext) {
        this.moretext = moretext;
    }

}
