/*
 * Carries one link from a forum post: its text, its address and a numeric kind that isAudioType
 * reads.
 */
package com.xm.gorilla.bbs;

/**
 * A link found in a forum post: its text, its address and its kind (1 = audio, 0 = other).
 */
public class LocalLink {

    private String title;
    private String url;
    private int type;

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

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Any type other than 1, including the default 0 of a link whose type was never set, reads
     * false.
     */
    public Boolean isAudioType() {
        return type == 1;
    }
}
