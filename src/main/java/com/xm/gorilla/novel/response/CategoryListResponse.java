/*
 * Binds the novel API's category list: a success flag and Category entries of id, title and an
 * isWork number. Missing data reads null, and a missing success reads false.
 */
package com.xm.gorilla.novel.response;

import java.util.List;

/**
 * Reply of the novel API's category list: {"success":true,"data":[{"categoryId","title","isWork"}]}.
 */
public class CategoryListResponse {
    private boolean success;
    private List<Category> data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<Category> getData() {
        return data;
    }

    public void setData(List<Category> data) {
        this.data = data;
    }

    public static class Category {
        private int categoryId;
        private String title;
        /**
         * An int rather than a boolean; reads 0 when the reply omits it, and nothing here limits
         * it to 0 or 1.
         */
        private int isWork;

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

        public int getIsWork() {
            return isWork;
        }

        public void setIsWork(int isWork) {
            this.isWork = isWork;
        }
    }
}
