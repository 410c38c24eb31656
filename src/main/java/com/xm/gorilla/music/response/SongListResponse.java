/*
 * Holds a reply whose payload is a list of SongItem rows, next to a success flag, a string code
 * and an untyped message, all through plain accessors.
 */
package com.xm.gorilla.music.response;

import java.util.List;

public class SongListResponse {

    private boolean success;
    private String code;
    private Object msg;
    private List<SongItem> data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Object getMsg() {
        return msg;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    /**
     * Returns the stored list itself, or null when setData was never called.
     */
    public List<SongItem> getData() {
        return data;
    }

    public void setData(List<SongItem> data) {
        this.data = data;
    }

    /**
     * One song row: numeric category and music ids plus text fields for name, url, title, singer
     * and album. Duration and play values are kept as strings, so their format is whatever the
     * setter received, with no parsing here.
     */
    public static class SongItem {

        /**
         * Int fields default to 0 and string fields to null until their setters run.
         */
        private int categoryId;
        private int musicId;
        private String name;
        private String url;
        private String title;
        private String singer;
        private String album;
        private String songTimeMinutes;
        private String play;

        public int getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        public int getMusicId() {
            return musicId;
        }

        public void setMusicId(int musicId) {
            this.musicId = musicId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSinger() {
            return singer;
        }

        public void setSinger(String singer) {
            this.singer = singer;
        }

        public String getAlbum() {
            return album;
        }

        public void setAlbum(String album) {
            this.album = album;
        }

        public String getSongTimeMinutes() {
            return songTimeMinutes;
        }

        public void setSongTimeMinutes(String songTimeMinutes) {
            this.songTimeMinutes = songTimeMinutes;
        }

        public String getPlay() {
            return play;
        }

        public void setPlay(String play) {
            this.play = play;
        }
    }
}
