/*
 * Wraps a news-list reply: an integer code, a message and a list of NewsListItem entries. Each
 * entry carries string metadata, a video count and a ThumbnailHolder whose image list holds
 * untyped objects. Nothing here interprets the code or message, so callers decide whether a reply
 * succeeded. Accessors here use plain camelCase, so bean property names match the field names.
 */
package com.xm.gorilla.ifeng.response;

import java.util.List;

/**
 * @ClassName NewsListResponse
 * @Description 新闻列表响应数据
 */
public class NewsListResponse {

    /**
     * Defaults to 0 when never set, so this class cannot tell a missing code from a reply that
     * carried 0.
     */
    private int code;                        // 响应码
    private String message;                 // 响应消息
    /**
     * Null until set. The list is stored and returned by reference, never copied.
     */
    private List<NewsListItem> data;        // 新闻列表数据

    /**
     * 获取响应码
     */
    public int getCode() {
        return code;
    }

    /**
     * 设置响应码
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * 获取响应消息
     */
    public String getMessage() {
        return message;
    }

    /**
     * 设置响应消息
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 获取新闻列表数据
     */
    public List<NewsListItem> getData() {
        return data;
    }

    /**
     * 设置新闻列表数据
     */
    public void setData(List<NewsListItem> data) {
        this.data = data;
    }

    /**
     * @ClassName NewsListItem
     * @Description 新闻项目内部类
     */
    public static class NewsListItem {
        private String id;                  // 新闻ID
        private String title;               // 新闻标题
        private String url;                 // 新闻URL
        /**
         * A String, so no date format is enforced and sorting by it compares text, not time.
         */
        private String newsTime;           // 新闻时间
        private String type;                // 新闻类型
        /**
         * May be null. Reaching the images means calling getThumbnails().getImage(), which needs a
         * null check at both levels.
         */
        private ThumbnailHolder thumbnails; // 缩略图容器
        /**
         * An int that defaults to 0. It is set separately, not counted from any field.
         */
        private int videoCount;             // 视频数量
        private String commentUrl;         // 评论URL
        private String source;              // 新闻来源

        /**
         * 获取新闻ID
         */
        public String getId() {
            return id;
        }

        /**
         * 设置新闻ID
         */
        public void setId(String id) {
            this.id = id;
        }

        /**
         * 获取新闻标题
         */
        public String getTitle() {
            return title;
        }

        /**
         * 设置新闻标题
         */
        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * 获取新闻URL
         */
        public String getUrl() {
            return url;
        }

        /**
         * 设置新闻URL
         */
        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * 获取新闻时间
         */
        public String getNewsTime() {
            return newsTime;
        }

        /**
         * 设置新闻时间
         */
        public void setNewsTime(String newsTime) {
            this.newsTime = newsTime;
        }

        /**
         * 获取新闻类型
         */
        public String getType() {
            return type;
        }

        /**
         * 设置新闻类型
         */
        public void setType(String type) {
            this.type = type;
        }

        /**
         * 获取缩略图容器
         */
        public ThumbnailHolder getThumbnails() {
            return thumbnails;
        }

        /**
         * 设置缩略图容器
         */
        public void setThumbnails(ThumbnailHolder thumbnails) {
            this.thumbnails = thumbnails;
        }

        /**
         * 获取视频数量
         */
        public int getVideoCount() {
            return videoCount;
        }

        /**
         * 设置视频数量
         */
        public void setVideoCount(int videoCount) {
            this.videoCount = videoCount;
        }

        /**
         * 获取评论URL
         */
        public String getCommentUrl() {
            return commentUrl;
        }

        /**
         * 设置评论URL
         */
        public void setCommentUrl(String commentUrl) {
            this.commentUrl = commentUrl;
        }

        /**
         * 获取新闻来源
         */
        public String getSource() {
            return source;
        }

        /**
         * 设置新闻来源
         */
        public void setSource(String source) {
            this.source = source;
        }

        /**
         * @ClassName ThumbnailHolder
         * @Description 缩略图容器内部类
         */
        public static class ThumbnailHolder {
            /**
             * Declared List<Object>, so images carry no fixed element type. Readers must inspect
             * each element before using it.
             */
            private List<Object> image;  // 图片列表

            /**
             * 获取图片列表
             */
            public List<Object> getImage() {
                return image;
            }

            /**
             * 设置图片列表
             */
            public void setImage(List<Object> image) {
                // Keeps the given reference, so the holder and the caller share one list.
                this.image = image;
            }
        }
    }
}
