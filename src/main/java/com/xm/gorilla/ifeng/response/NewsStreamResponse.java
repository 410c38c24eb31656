/*
 * Models a paged news-stream reply in three nested levels. An envelope holds code and message; a
 * NewsStreamData body holds an end flag and the item list; each NewsStreamItem owns a
 * ThumbnailSet. Reading an item's images walks getData, getNewsstream, an element's getThumbnails
 * and then getImage, and any level can be null because nothing is initialized. The end flag and
 * the item list are independent fields, so an empty list does not set isEnd and setting isEnd
 * leaves the list untouched.
 */
package com.xm.gorilla.ifeng.response;

import java.util.List;

/**
 * @ClassName NewsStreamResponse
 * @Description 新闻流响应数据
 */
public class NewsStreamResponse {

    /**
     * Defaults to 0 if never set, so an unset code reads the same as a literal 0.
     */
    private int code;                    // 响应码
    private String message;              // 响应消息
    /**
     * Null until set. Every read of the nested list or flag has to go through this reference
     * first.
     */
    private NewsStreamData data;        // 数据内容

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
     * 获取数据内容
     */
    public NewsStreamData getData() {
        return data;
    }

    /**
     * 设置数据内容
     */
    public void setData(NewsStreamData data) {
        this.data = data;
    }

    /**
     * @ClassName NewsStreamData
     * @Description 新闻流数据内部类
     */
    public static class NewsStreamData {
        /**
         * Defaults to false, so a body built without calling setIsEnd reports that more items
         * remain.
         */
        private boolean isEnd;                    // 是否到末尾
        /**
         * The lowercase name gives the bean property newsstream. The list is stored and returned
         * by reference.
         */
        private List<NewsStreamItem> newsstream; // 新闻流列表

        /**
         * 是否到末尾
         */
        public boolean isIsEnd() {
            // The is prefix is stripped from isIsEnd, so the bean property is isEnd, matching the
            // field. A getter named isEnd would instead expose a property called end.
            return isEnd;
        }

        /**
         * 设置是否到末尾
         */
        public void setIsEnd(boolean isEnd) {
            // Pairs with isIsEnd so that bean introspection sees isEnd as one readable and
            // writable property.
            this.isEnd = isEnd;
        }

        /**
         * 获取新闻流列表
         */
        public List<NewsStreamItem> getNewsstream() {
            return newsstream;
        }

        /**
         * 设置新闻流列表
         */
        public void setNewsstream(List<NewsStreamItem> newsstream) {
            this.newsstream = newsstream;
        }

        /**
         * @ClassName NewsStreamItem
         * @Description 新闻项目内部类
         */
        public static class NewsStreamItem {
            private String id;                      // 新闻ID
            private String title;                   // 新闻标题
            private String url;                     // 新闻URL
            private String skey;                    // 搜索关键字
            private String newsTime;               // 新闻时间
            private String source;                  // 新闻来源
            private String type;                    // 新闻类型
            private String commentUrl;             // 评论URL
            private ThumbnailSet thumbnails;        // 缩略图集合
            /**
             * Set independently of thumbnails, so it can differ from the size of the image list.
             */
            private int thumbnailsCount;            // 缩略图数量
            private int videoCount;                 // 视频数量
            private String summary;                 // 新闻摘要
            private String searchPath;              // 搜索路径
            /**
             * Stored as received; nothing here encodes or decodes it, and it is not checked
             * against id.
             */
            private String base62Id;               // Base62编码的ID

            /**
             * 获取新闻ID
             */
            public String getId() {
                // Plain camelCase accessors in this item keep bean property names equal to the
                // field names.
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
             * 获取搜索关键字
             */
            public String getSkey() {
                return skey;
            }

            /**
             * 设置搜索关键字
             */
            public void setSkey(String skey) {
                this.skey = skey;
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
             * 获取缩略图集合
             */
            public ThumbnailSet getThumbnails() {
                // May return null. getImage on the result also returns null until set.
                return thumbnails;
            }

            /**
             * 设置缩略图集合
             */
            public void setThumbnails(ThumbnailSet thumbnails) {
                this.thumbnails = thumbnails;
            }

            /**
             * 获取缩略图数量
             */
            public int getThumbnailsCount() {
                return thumbnailsCount;
            }

            /**
             * 设置缩略图数量
             */
            public void setThumbnailsCount(int thumbnailsCount) {
                // Accepts any int, including negatives, without comparing it to the image list.
                this.thumbnailsCount = thumbnailsCount;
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
             * 获取新闻摘要
             */
            public String getSummary() {
                return summary;
            }

            /**
             * 设置新闻摘要
             */
            public void setSummary(String summary) {
                this.summary = summary;
            }

            /**
             * 获取搜索路径
             */
            public String getSearchPath() {
                return searchPath;
            }

            /**
             * 设置搜索路径
             */
            public void setSearchPath(String searchPath) {
                this.searchPath = searchPath;
            }

            /**
             * 获取Base62ID
             */
            public String getBase62Id() {
                return base62Id;
            }

            /**
             * 设置Base62ID
             */
            public void setBase62Id(String base62Id) {
                this.base62Id = base62Id;
            }

            /**
             * @ClassName ThumbnailSet
             * @Description 缩略图集合内部类
             */
            public static class ThumbnailSet {
                /**
                 * Exposed through get_classname and set_classname, so the bean property name is
                 * _classname with a leading underscore, not classname.
                 */
                private String classname;     // 类名标识
                /**
                 * A List<Object>, so elements may be of any type, and the list is shared with
                 * whoever set it.
                 */
                private List<Object> image;  // 图片列表

                /**
                 * 获取类名标识
                 */
                public String get_classname() {
                    // Keeping the underscore prefix in this name is what gives the _classname
                    // property. Renaming it renames that property.
                    return classname;
                }

                /**
                 * 设置类名标识
                 */
                public void set_classname(String classname) {
                    this.classname = classname;
                }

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
                    // Stores the given reference unchanged, null included.
                    this.image = image;
                }
            }
        }
    }
}
