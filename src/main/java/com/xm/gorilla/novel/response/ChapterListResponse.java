/*
 * Binds the novel API's chapter index: a success flag and Chapter entries, each an id, a title, a
 * url and whether content is available. The whole index comes in one list with no paging fields.
 */
package com.xm.gorilla.novel.response;

import java.util.List;

/**
 * Reply of the novel API's chapter index: {"success":true,"data":[{"chapterId","title","url","hasContent"}]}.
 */
public class ChapterListResponse {
    private boolean success;
    private List<Chapter> data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<Chapter> getData() {
        return data;
    }

    public void setData(List<Chapter> data) {
        this.data = data;
    }

    public static class Chapter {
        /**
         * A long, so large ids bind without overflow.
         */
        private long chapterId;
        private String title;
        private String url;
        /**
         * Reads false both when the API says so and when the flag is missing, since boolean fields
         * default to false.
         */
        private boolean hasContent;

        public long getChapterId() {
            return chapterId;
        }

        public void setChapterId(long chapterId) {
            this.chapterId = chapterId;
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

        public boolean isHasContent() {
            return hasContent;
        }

        public void setHasContent(boolean hasContent) {
            this.hasContent = hasContent;
        }
    }
}
