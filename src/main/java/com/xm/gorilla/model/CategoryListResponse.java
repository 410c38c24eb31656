/*
 * Binds the own server's category list: a success flag and CategoryItem entries of id and title. A
 * reply without data leaves the list null, so callers should check it before looping.
 */
package com.xm.gorilla.model;

import java.util.List;

/**
 * Reply of the own server's category list: {"success":true,"data":[{"categoryId","title"}]}.
 */
public class CategoryListResponse {
    private boolean success;
    private List<CategoryItem> data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<CategoryItem> getData() {
        return data;
    }

    public void setData(List<CategoryItem> data) {
        this.data = data;
    }

    public static class CategoryItem {
        /**
         * A long here, while the audio and novel category replies use int ids.
         */
        private long categoryId;
        private String title;

        public long getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(long categoryId) {
            this.categoryId = categoryId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
