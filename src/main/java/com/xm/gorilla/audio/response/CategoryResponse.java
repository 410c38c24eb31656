/*
 * Holds the audio category reply as a plain bean: status fields plus a list of CategoryItem
 * entries, each an id, a title and a count. Missing fields keep Java defaults, so an absent data
 * list reads null and success reads false.
 */
package com.xm.gorilla.audio.response;

import java.util.List;

/**
 * Music host reply to /audio/v1/category: the audio book categories.
 */
public class CategoryResponse {

    private boolean success;
    private String code;
    private Object msg;
    /**
     * Null when the reply has no data field; test it before looping.
     */
    private List<CategoryItem> data;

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

    public List<CategoryItem> getData() {
        return data;
    }

    public void setData(List<CategoryItem> data) {
        this.data = data;
    }

    public static class CategoryItem {

        private int categoryId;
        private String title;
        /**
         * Kept as the host sends it; reads 0 when the reply omits it.
         */
        private int total;

        public int getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
