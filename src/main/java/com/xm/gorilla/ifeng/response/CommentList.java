/*
 * Models one page of comment data: three integer header values plus a list of CommentItem records.
 * Each record is a flat set of string fields, one integer like count and two untyped lists.
 * Objects are filled through setters and read through getters with no validation or derived
 * values, so every field keeps whatever was last set and starts as null, or 0 for ints. Most
 * accessor names are underscored, so bean introspection sees names such as join_count,
 * allow_comment and comment_id, which differ from the camelCase field names.
 */
package com.xm.gorilla.ifeng.response;

import java.util.List;

/**
 * @ClassName CommentList
 * @Description 评论列表数据响应
 */
public class CommentList {

    private int count;                // 评论数量
    private int joinCount;            // 参与用户数
    /**
     * An int, not a boolean, so any integer can be stored; nothing in this class maps particular
     * values to allowed or not allowed.
     */
    private int allowComment;        // 是否允许评论
    /**
     * Null until setComments is called. An unset list therefore reads differently from an empty
     * one, and callers that iterate must check for null first.
     */
    private List<CommentItem> comments; // 评论列表

    /**
     * 获取评论数量
     */
    public int getCount() {
        return count;
    }

    /**
     * 设置评论数量
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * 获取参与用户数
     */
    public int getJoin_count() {
        // Under bean naming this pair exposes the property join_count. Renaming the methods
        // renames that property, even if the field name stays the same.
        return joinCount;
    }

    /**
     * 设置参与用户数
     */
    public void setJoin_count(int joinCount) {
        this.joinCount = joinCount;
    }

    /**
     * 获取是否允许评论
     */
    public int getAllow_comment() {
        // Returns the raw integer. Any reading of it as yes or no is left to the caller.
        return allowComment;
    }

    /**
     * 设置是否允许评论
     */
    public void setAllow_comment(int allowComment) {
        this.allowComment = allowComment;
    }

    /**
     * 获取评论列表
     */
    public List<CommentItem> getComments() {
        // Returns the stored list itself, not a copy, so a caller that adds or removes elements
        // changes this object's state.
        return comments;
    }

    /**
     * 设置评论列表
     */
    public void setComments(List<CommentItem> comments) {
        // Keeps the reference it is given, including null, so later changes the caller makes to
        // that list show through getComments.
        this.comments = comments;
    }

    /**
     * @ClassName CommentItem
     * @Description 评论项内部类
     */
    public static class CommentItem {

        /**
         * Every identifier in this item is a String, including ones that may hold digits. No
         * parsing or range check happens when they are set.
         */
        private String commentId;        // 评论ID
        private String articleId;        // 文章ID
        private String specialId;        // 专题ID
        private String uname;            // 用户名称
        private String userId;            // 用户ID
        private String uuid;            // 唯一用户ID
        private String clientIp;        // 客户端IP
        private String ipFrom;            // IP所属地区
        /**
         * The timestamps in this record are plain strings with no enforced format. None of them is
         * computed from another, so each can disagree with the rest.
         */
        private String createTime;        // 创建时间
        private String lastModtime;        // 最后修改时间
        private String commentContents;    // 评论内容
        /**
         * quoteId and mainId are stored independently of parent. Nothing in this class checks that
         * they refer to items in any list.
         */
        private String quoteId;            // 引用评论ID
        private String mainId;            // 主评论ID
        private String from;            // 来源
        private String commentTemid;    // 评论模板ID
        /**
         * Held as a String rather than a boolean, so validity is whatever text was set. Callers
         * must compare strings to test it.
         */
        private String isValid;            // 是否有效
        /**
         * Stored as a String, so any arithmetic on it needs explicit parsing by the caller.
         */
        private String integral;        // 积分
        private String ext2;            // 扩展字段2
        private String ext3;            // 扩展字段3
        private String channelId;        // 频道ID
        private String rt;                // RT标识
        private String useragent;        // 用户代理
        private String sispChannel;        // SISP频道
        private String os;                // 操作系统
        private String proid;            // 产品ID
        private String userUrl;            // 用户URL
        private String commentDate;        // 评论日期
        private String faceurl;            // 头像URL
        private String docName;            // 文档名称
        private String docUrl;            // 文档URL
        private String addTime;            // 添加时间
        private String permalink;        // 永久链接
        /**
         * The only numeric field of the item. It defaults to 0, so an unset value reads the same
         * as zero likes.
         */
        private int uptimes;            // 点赞次数
        /**
         * Declared List<?>, so no element type is enforced. Readers get Object elements back and
         * must check their type before casting.
         */
        private List<?> pics;            // 图片列表
        /**
         * Also List<?>; it is not typed as CommentItem, so nested entries are not returned as
         * CommentItem objects by this class.
         */
        private List<?> parent;            // 父评论列表

        /**
         * 获取评论ID
         */
        public String getComment_id() {
            // Exposes bean property comment_id, while the field is commentId.
            return commentId;
        }

        /**
         * 设置评论ID
         */
        public void setComment_id(String commentId) {
            this.commentId = commentId;
        }

        /**
         * 获取文章ID
         */
        public String getArticle_id() {
            return articleId;
        }

        /**
         * 设置文章ID
         */
        public void setArticle_id(String articleId) {
            this.articleId = articleId;
        }

        /**
         * 获取专题ID
         */
        public String getSpecial_id() {
            return specialId;
        }

        /**
         * 设置专题ID
         */
        public void setSpecial_id(String specialId) {
            this.specialId = specialId;
        }

        /**
         * 获取用户名称
         */
        public String getUname() {
            return uname;
        }

        /**
         * 设置用户名称
         */
        public void setUname(String uname) {
            this.uname = uname;
        }

        /**
         * 获取用户ID
         */
        public String getUser_id() {
            // Bean property user_id. Like the other underscored accessors, the exposed name
            // follows the method, not the field.
            return userId;
        }

        /**
         * 设置用户ID
         */
        public void setUser_id(String userId) {
            this.userId = userId;
        }

        /**
         * 获取唯一用户ID
         */
        public String getUuid() {
            return uuid;
        }

        /**
         * 设置唯一用户ID
         */
        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        /**
         * 获取客户端IP
         */
        public String getClient_ip() {
            // Bean property client_ip. The value is whatever string was set; no address format is
            // checked.
            return clientIp;
        }

        /**
         * 设置客户端IP
         */
        public void setClient_ip(String clientIp) {
            this.clientIp = clientIp;
        }

        /**
         * 获取IP所属地区
         */
        public String getIp_from() {
            return ipFrom;
        }

        /**
         * 设置IP所属地区
         */
        public void setIp_from(String ipFrom) {
            this.ipFrom = ipFrom;
        }

        /**
         * 获取创建时间
         */
        public String getCreate_time() {
            return createTime;
        }

        /**
         * 设置创建时间
         */
        public void setCreate_time(String createTime) {
            this.createTime = createTime;
        }

        /**
         * 获取最后修改时间
         */
        public String getLast_modtime() {
            return lastModtime;
        }

        /**
         * 设置最后修改时间
         */
        public void setLast_modtime(String lastModtime) {
            this.lastModtime = lastModtime;
        }

        /**
         * 获取评论内容
         */
        public String getComment_contents() {
            // Bean property comment_contents. The text is returned exactly as stored, with no
            // trimming or escaping.
            return commentContents;
        }

        /**
         * 设置评论内容
         */
        public void setComment_contents(String commentContents) {
            this.commentContents = commentContents;
        }

        /**
         * 获取引用评论ID
         */
        public String getQuote_id() {
            return quoteId;
        }

        /**
         * 设置引用评论ID
         */
        public void setQuote_id(String quoteId) {
            this.quoteId = quoteId;
        }

        /**
         * 获取主评论ID
         */
        public String getMain_id() {
            return mainId;
        }

        /**
         * 设置主评论ID
         */
        public void setMain_id(String mainId) {
            this.mainId = mainId;
        }

        /**
         * 获取来源
         */
        public String getFrom() {
            return from;
        }

        /**
         * 设置来源
         */
        public void setFrom(String from) {
            this.from = from;
        }

        /**
         * 获取评论模板ID
         */
        public String getComment_temid() {
            return commentTemid;
        }

        /**
         * 设置评论模板ID
         */
        public void setComment_temid(String commentTemid) {
            this.commentTemid = commentTemid;
        }

        /**
         * 获取是否有效
         */
        public String getIs_valid() {
            // Returns the stored string under property is_valid. It is a getter named get..., not
            // a boolean is... accessor.
            return isValid;
        }

        /**
         * 设置是否有效
         */
        public void setIs_valid(String isValid) {
            this.isValid = isValid;
        }

        /**
         * 获取积分
         */
        public String getIntegral() {
            return integral;
        }

        /**
         * 设置积分
         */
        public void setIntegral(String integral) {
            this.integral = integral;
        }

        /**
         * 获取扩展字段2
         */
        public String getExt2() {
            return ext2;
        }

        /**
         * 设置扩展字段2
         */
        public void setExt2(String ext2) {
            this.ext2 = ext2;
        }

        /**
         * 获取扩展字段3
         */
        public String getExt3() {
            return ext3;
        }

        /**
         * 设置扩展字段3
         */
        public void setExt3(String ext3) {
            this.ext3 = ext3;
        }

        /**
         * 获取频道ID
         */
        public String getChannel_id() {
            return channelId;
        }

        /**
         * 设置频道ID
         */
        public void setChannel_id(String channelId) {
            this.channelId = channelId;
        }

        /**
         * 获取RT标识
         */
        public String getRt() {
            return rt;
        }

        /**
         * 设置RT标识
         */
        public void setRt(String rt) {
            this.rt = rt;
        }

        /**
         * 获取用户代理
         */
        public String getUseragent() {
            return useragent;
        }

        /**
         * 设置用户代理
         */
        public void setUseragent(String useragent) {
            this.useragent = useragent;
        }

        /**
         * 获取SISP频道
         */
        public String getSisp_channel() {
            // Bean property sisp_channel, derived from the method name.
            return sispChannel;
        }

        /**
         * 设置SISP频道
         */
        public void setSisp_channel(String sispChannel) {
            this.sispChannel = sispChannel;
        }

        /**
         * 获取操作系统
         */
        public String getOs() {
            return os;
        }

        /**
         * 设置操作系统
         */
        public void setOs(String os) {
            this.os = os;
        }

        /**
         * 获取产品ID
         */
        public String getProid() {
            return proid;
        }

        /**
         * 设置产品ID
         */
        public void setProid(String proid) {
            this.proid = proid;
        }

        /**
         * 获取用户URL
         */
        public String getUser_url() {
            return userUrl;
        }

        /**
         * 设置用户URL
         */
        public void setUser_url(String userUrl) {
            this.userUrl = userUrl;
        }

        /**
         * 获取评论日期
         */
        public String getComment_date() {
            return commentDate;
        }

        /**
         * 设置评论日期
         */
        public void setComment_date(String commentDate) {
            this.commentDate = commentDate;
        }

        /**
         * 获取头像URL
         */
        public String getFaceurl() {
            return faceurl;
        }

        /**
         * 设置头像URL
         */
        public void setFaceurl(String faceurl) {
            this.faceurl = faceurl;
        }

        /**
         * 获取文档名称
         */
        public String getDoc_name() {
            return docName;
        }

        /**
         * 设置文档名称
         */
        public void setDoc_name(String docName) {
            this.docName = docName;
        }

        /**
         * 获取文档URL
         */
        public String getDoc_url() {
            // Bean property doc_url, the same name the comment-count class exposes for its
            // document URL.
            return docUrl;
        }

        /**
         * 设置文档URL
         */
        public void setDoc_url(String docUrl) {
            this.docUrl = docUrl;
        }

        /**
         * 获取添加时间
         */
        public String getAdd_time() {
            return addTime;
        }

        /**
         * 设置添加时间
         */
        public void setAdd_time(String addTime) {
            this.addTime = addTime;
        }

        /**
         * 获取永久链接
         */
        public String getPermalink() {
            return permalink;
        }

        /**
         * 设置永久链接
         */
        public void setPermalink(String permalink) {
            this.permalink = permalink;
        }

        /**
         * 获取点赞次数
         */
        public int getUptimes() {
            return uptimes;
        }

        /**
         * 设置点赞次数
         */
        public void setUptimes(int uptimes) {
            // Accepts any int, including negative values, without checks.
            this.uptimes = uptimes;
        }

        /**
         * 获取图片列表
         */
        public List<?> getPics() {
            return pics;
        }

        /**
         * 设置图片列表
         */
        public void setPics(List<?> pics) {
            // Keeps the caller's list reference as is, so later changes the caller makes to that
            // list show through getPics.
            this.pics = pics;
        }

        /**
         * 获取父评论列表
         */
        public List<?> getParent() {
            return parent;
        }

        /**
         * 设置父评论列表
         */
        public void setParent(List<?> parent) {
            // Stores the reference unchanged; null clears the field.
            this.parent = parent;
        }
    }
}
