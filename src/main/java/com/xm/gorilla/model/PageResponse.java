/*
 * Binds one page of the own server's article list: a success flag and a PageInfo with ArticleItem
 * entries and a hasNextPage flag. The reply has no page number, so the caller keeps its own count.
 * It stops when hasNextPage is false, which the flag also reads when it is missing.
 */
package com.xm.gorilla.model;

import java.util.List;

/**
 * Reply of the own server's paged article list:
 * {"success":true,"data":{"list":[{"indexId","title","summary"}],"hasNextPage":true}}.
 */
public class PageResponse {
    private boolean success;
    /**
     * Null when the reply has no data object; check it before reading the list.
     */
    private PageInfo data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public PageInfo getData() {
        return data;
    }

    public void setData(PageInfo data) {
        this.data = data;
    }

    public static class PageInfo {
        private List<ArticleItem> list;
        private boolean hasNextPage;

        public List<ArticleItem> getList() {
            return list;
        }

        public void setList(List<ArticleItem> list) {
            this.list = list;
        }

        public boolean isHasNextPage() {
            return hasNextPage;
        }

        public void setHasNextPage(boolean hasNextPage) {
            this.hasNextPage = hasNextPage;
        }

        public static class ArticleItem {
            private long indexId;
            private String title;
            /**
             * Short text for each entry; null when the server leaves it out.
             */
            private String summary;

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

            public String getSummary() {
                return summary;
            }

            public void setSummary(String summary) {
                this.summary = summary;
            }
        }
    }
}
