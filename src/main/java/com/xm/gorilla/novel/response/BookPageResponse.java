/*
 * Binds one page of the novel API's book results, used for both category browsing and search: a
 * success flag and a PageInfo that holds BookItem entries, a hasNextPage flag and the nextPage
 * number. Because the reply names the next page, a caller can request nextPage directly instead of
 * adding one to its own counter, as long as hasNextPage is true. Omitted fields keep Java
 * defaults: false, 0 or null.
 */
package com.xm.gorilla.novel.response;

import java.util.List;

/**
 * Reply of the novel API's book pages (category books and search):
 * {"success":true,"data":{"list":[...],"hasNextPage":true,"nextPage":2}}.
 */
public class BookPageResponse {
    private boolean success;
    /**
     * Null when the reply has no data object, so read getList() only after a null check.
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
        private List<BookItem> list;
        private boolean hasNextPage;
        /**
         * Reads 0 when the reply omits it, so pair it with hasNextPage rather than using it alone.
         */
        private int nextPage;

        public List<BookItem> getList() {
            return list;
        }

        public void setList(List<BookItem> list) {
            this.list = list;
        }

        public boolean isHasNextPage() {
            return hasNextPage;
        }

        public void setHasNextPage(boolean hasNextPage) {
            this.hasNextPage = hasNextPage;
        }

        public int getNextPage() {
            return nextPage;
        }

        public void setNextPage(int nextPage) {
            this.nextPage = nextPage;
        }

        /**
         * One book with its name, author, site and progress fields; unlike the audio book types,
         * it names the site as text as well as by id and carries a brief.
         */
        public static class BookItem {
            private long bookId;
            private String bookName;
            private String author;
            private String latestChapterTitle;
            private String siteName;
            private int siteId;
            /**
             * Named isEnd, so the accessors come out as isIsEnd and setIsEnd; renaming them would
             * change the property name a bean-based binder looks for.
             */
            private boolean isEnd;
            /**
             * Kept as the text sent; nothing here parses it into a date.
             */
            private String updateTime;
            private int chapters;
            private String brief;
            /**
             * Kept as the string the API sends; nothing here reads or checks it.
             */
            private String pageCoding;

            public long getBookId() {
                return bookId;
            }

            public void setBookId(long bookId) {
                this.bookId = bookId;
            }

            public String getBookName() {
                return bookName;
            }

            public void setBookName(String bookName) {
                this.bookName = bookName;
            }

            public String getAuthor() {
                return author;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public String getLatestChapterTitle() {
                return latestChapterTitle;
            }

            public void setLatestChapterTitle(String latestChapterTitle) {
                this.latestChapterTitle = latestChapterTitle;
            }

            public String getSiteName() {
                return siteName;
            }

            public void setSiteName(String siteName) {
                this.siteName = siteName;
            }

            public int getSiteId() {
                return siteId;
            }

            public void setSiteId(int siteId) {
                this.siteId = siteId;
            }

            public boolean isIsEnd() {
                return isEnd;
            }

            public void setIsEnd(boolean isEnd) {
                this.isEnd = isEnd;
            }

            public String getUpdateTime() {
                return updateTime;
            }

            public void setUpdateTime(String updateTime) {
                this.updateTime = updateTime;
            }

            public int getChapters() {
                return chapters;
            }

            public void setChapters(int chapters) {
                this.chapters = chapters;
            }

            public String getBrief() {
                return brief;
            }

            public void setBrief(String brief) {
                this.brief = brief;
            }

            public String getPageCoding() {
                return pageCoding;
            }

            public void setPageCoding(String pageCoding) {
                this.pageCoding = pageCoding;
            }
        }
    }
}
