/*
 * Binds the own server's article index reply: a success flag and a list of ArticleIndex entries,
 * each an id and a title. Omitted fields keep Java defaults, so data reads null and success reads
 * false when missing.
 */
package com.xm.gorilla.model;

import java.util.List;

/**
 * Reply of the own server's article index: {"success":true,"data":[{"indexId","title"}]}.
 */
public class ArticleListResponse {
    private boolean success;
    private List<ArticleIndex> data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<ArticleIndex> getData() {
        return data;
    }

    public void setData(List<ArticleIndex> data) {
        this.data = data;
    }

    public static class ArticleIndex {
        /**
         * A long, so large ids bind without overflow; reads 0 when the entry lacks it.
         */
        private long indexId;
        private String title;

        public long getIndexId() {
            return indexId;
        }

        public void setIndexId(long indexId) {
            this.indexId = indexId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
