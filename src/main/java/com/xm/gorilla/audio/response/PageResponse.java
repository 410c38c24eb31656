/*
 * Holds one page of books in an audio category as a plain bean: status fields and a PageInfo with
 * a hasNextPage flag and BookItem entries. Unlike the chapter page reply, it carries no page
 * number or totals, so hasNextPage is the only sign of further pages, and it reads false when
 * absent. BookItem repeats the search reply's BookInfo fields and adds source. Omitted fields keep
 * Java defaults.
 */
package com.xm.gorilla.audio.response;

import java.util.List;

/**
 * Music host reply to /audio/books/{category}/{page}: one page of books.
 */
public class PageResponse {

    /**
     * Reads false both on reported failure and when the flag is absent.
     */
    private boolean success;
    private String code;
    /**
     * Object, so the message may be a string or a nested value; test its type before casting.
     */
    private Object msg;
    /**
     * Null if the reply has no data object; check it before reading the list.
     */
    private PageInfo data;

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

    public PageInfo getData() {
        return data;
    }

    public void setData(PageInfo data) {
        this.data = data;
    }

    public static class PageInfo {

        /**
         * The only paging signal here: with no pageNum in the reply, the caller must track which
         * page it asked for.
         */
        private boolean hasNextPage;
        /**
         * May be null when the data object has no list.
         */
        private List<BookItem> list;

        public boolean isHasNextPage() {
            return hasNextPage;
        }

        public void setHasNextPage(boolean hasNextPage) {
            this.hasNextPage = hasNextPage;
        }

        public List<BookItem> getList() {
            return list;
        }

        public void setList(List<BookItem> list) {
            this.list = list;
        }

        /**
         * Has the same fields as BookListResponse.BookInfo plus source, but is its own class, so
         * code cannot pass one where the other is expected.
         */
        public static class BookItem {

            /**
             * A long, so ids past the int range bind without overflow.
             */
            private long bookId;
            private int siteId;
            private String title;
            private String chargeType;
            private int chapters;
            private String author;
            private String player;
            private String latestChapterTitle;
            private int clickNum;
            private String chapterUpdateDate;
            /**
             * BookListResponse.BookInfo has no such field, so search results lack it; null when
             * the reply omits it.
             */
            private String source;

            public long getBookId() {
                return bookId;
            }

            public void setBookId(long bookId) {
                this.bookId = bookId;
            }

            public int getSiteId() {
                return siteId;
            }

            public void setSiteId(int siteId) {
                this.siteId = siteId;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getChargeType() {
                return chargeType;
            }

            public void setChargeType(String chargeType) {
                this.chargeType = chargeType;
            }

            public int getChapters() {
                return chapters;
            }

            public void setChapters(int chapters) {
                this.chapters = chapters;
            }

            public String getAuthor() {
                return author;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public String getPlayer() {
                return player;
            }

            public void setPlayer(String player) {
                this.player = player;
            }

            public String getLatestChapterTitle() {
                return latestChapterTitle;
            }

            public void setLatestChapterTitle(String latestChapterTitle) {
                this.latestChapterTitle = latestChapterTitle;
            }

            public int getClickNum() {
                return clickNum;
            }

            public void setClickNum(int clickNum) {
                this.clickNum = clickNum;
            }

            public String getChapterUpdateDate() {
                return chapterUpdateDate;
            }

            public void setChapterUpdateDate(String chapterUpdateDate) {
                this.chapterUpdateDate = chapterUpdateDate;
            }

            public String getSource() {
                return source;
            }

            public void setSource(String source) {
                this.source = source;
            }
        }
    }
}
