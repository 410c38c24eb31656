/*
 * Holds one page of an audio book's chapter list as a plain bean: status fields, then a
 * ChapterPageInfo with the paging figures and the chapter entries. Both hasNextPage and the
 * pageNum/pages pair tell whether more pages follow. Fields the reply omits keep Java defaults, so
 * a missing hasNextPage reads false and ends any paging that relies on it.
 */
package com.xm.gorilla.audio.response;

import java.util.List;

/**
 * Music host reply to /audio/index/{book}/{site}/{page}/{size}/{order}: one page of chapters.
 */
public class ChapterPageResponse {

    private boolean success;
    private String code;
    private Object msg;
    /**
     * Null when the reply carries no data object, so getData().getList() needs a null check first.
     */
    private ChapterPageInfo data;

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

    public ChapterPageInfo getData() {
        return data;
    }

    public void setData(ChapterPageInfo data) {
        this.data = data;
    }

    public static class ChapterPageInfo {

        /**
         * Read through isHasNextPage, the JavaBeans getter name for a boolean property called
         * hasNextPage.
         */
        private boolean hasNextPage;
        private int pageNum;
        /**
         * Values come straight from the host; nothing here checks that pageNum stays within pages
         * or that the list size matches total.
         */
        private int total;
        private int pages;
        private List<ChapterItem> list;

        public boolean isHasNextPage() {
            return hasNextPage;
        }

        public void setHasNextPage(boolean hasNextPage) {
            this.hasNextPage = hasNextPage;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getPages() {
            return pages;
        }

        public void setPages(int pages) {
            this.pages = pages;
        }

        public List<ChapterItem> getList() {
            return list;
        }

        public void setList(List<ChapterItem> list) {
            this.list = list;
        }

        /**
         * One chapter of the page; chapterId is a long, and price is an int that reads 0 when the
         * reply omits it.
         */
        public static class ChapterItem {

            private long chapterId;
            private int siteId;
            private String title;
            /**
             * Kept as the host's text; no fixed set of values is checked here.
             */
            private String chargeType;
            private int price;

            public long getChapterId() {
                return chapterId;
            }

            public void setChapterId(long chapterId) {
                this.chapterId = chapterId;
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

            public int getPrice() {
                return price;
            }

            public void setPrice(int price) {
                this.price = price;
            }
        }
    }
}
