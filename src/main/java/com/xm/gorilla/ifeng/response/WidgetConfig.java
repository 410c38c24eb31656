/*
 * Carries widget settings: string identifiers such as page, channel and index, plus eight boolean
 * switches that read false until set. Values are stored and returned unchanged, with no checks
 * between them. The comments URL field is exposed through getGetcomments and setGetcomments, so
 * its bean property name is getcomments rather than commentsUrl.
 */
package com.xm.gorilla.ifeng.response;

/**
 * @ClassName WidgetConfig
 * @Description 组件配置
 */
public class WidgetConfig {

    private String insertDom;    // 插入DOM标识
    /**
     * A String, so page values are neither parsed nor range-checked.
     */
    private String page;        // 页码
    private String commentsUrl;    // 评论获取URL
    private String jsonp;        // JSONP标识
    /**
     * This and the other seven boolean switches default to false, so an unset widget has every
     * option off.
     */
    private boolean jumpCmnt;    // 是否跳转评论
    private boolean shareBtn;    // 是否显示分享按钮
    private boolean showNewCmnt;    // 是否显示最新评论
    private boolean timeConvert;    // 是否时间转换
    private boolean multiple;    // 是否多选
    private boolean autoStart;    // 是否自动开始
    private boolean showCollBtn;    // 是否显示收藏按钮
    private boolean httpToHttps;    // 是否HTTP转HTTPS
    private String channel;    // 频道标识
    private String newsid;        // 新闻ID
    private String product;        // 产品标识
    /**
     * Stored as text like page, with no numeric conversion.
     */
    private String index;        // 索引

    /**
     * 获取插入DOM标识
     */
    public String getInsertDom() {
        return insertDom;
    }

    /**
     * 设置插入DOM标识
     */
    public void setInsertDom(String insertDom) {
        this.insertDom = insertDom;
    }

    /**
     * 获取页码
     */
    public String getPage() {
        return page;
    }

    /**
     * 设置页码
     */
    public void setPage(String page) {
        this.page = page;
    }

    /**
     * 获取评论获取URL
     */
    public String getGetcomments() {
        // Returns commentsUrl. The doubled prefix makes the bean property getcomments.
        return commentsUrl;
    }

    /**
     * 设置评论获取URL
     */
    public void setGetcomments(String commentsUrl) {
        // Pairs with getGetcomments so the getcomments property is both readable and writable.
        this.commentsUrl = commentsUrl;
    }

    /**
     * 获取JSONP标识
     */
    public String getJsonp() {
        return jsonp;
    }

    /**
     * 设置JSONP标识
     */
    public void setJsonp(String jsonp) {
        this.jsonp = jsonp;
    }

    /**
     * 是否跳转评论
     */
    public boolean isJumpCmnt() {
        return jumpCmnt;
    }

    /**
     * 设置是否跳转评论
     */
    public void setJumpCmnt(boolean jumpCmnt) {
        this.jumpCmnt = jumpCmnt;
    }

    /**
     * 是否显示分享按钮
     */
    public boolean isShareBtn() {
        return shareBtn;
    }

    /**
     * 设置是否显示分享按钮
     */
    public void setShareBtn(boolean shareBtn) {
        this.shareBtn = shareBtn;
    }

    /**
     * 是否显示最新评论
     */
    public boolean isShowNewCmnt() {
        return showNewCmnt;
    }

    /**
     * 设置是否显示最新评论
     */
    public void setShowNewCmnt(boolean showNewCmnt) {
        this.showNewCmnt = showNewCmnt;
    }

    /**
     * 是否时间转换
     */
    public boolean isTimeConvert() {
        return timeConvert;
    }

    /**
     * 设置是否时间转换
     */
    public void setTimeConvert(boolean timeConvert) {
        this.timeConvert = timeConvert;
    }

    /**
     * 是否多选
     */
    public boolean isMultiple() {
        return multiple;
    }

    /**
     * 设置是否多选
     */
    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    /**
     * 是否自动开始
     */
    public boolean isAutoStart() {
        return autoStart;
    }

    /**
     * 设置是否自动开始
     */
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /**
     * 是否显示收藏按钮
     */
    public boolean isShowCollBtn() {
        return showCollBtn;
    }

    /**
     * 设置是否显示收藏按钮
     */
    public void setShowCollBtn(boolean showCollBtn) {
        this.showCollBtn = showCollBtn;
    }

    /**
     * 是否HTTP转HTTPS
     */
    public boolean isHttpToHttps() {
        // Only reports the stored switch; no URL rewriting happens in this class.
        return httpToHttps;
    }

    /**
     * 设置是否HTTP转HTTPS
     */
    public void setHttpToHttps(boolean httpToHttps) {
        this.httpToHttps = httpToHttps;
    }

    /**
     * 获取频道标识
     */
    public String getChannel() {
        return channel;
    }

    /**
     * 设置频道标识
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * 获取新闻ID
     */
    public String getNewsid() {
        return newsid;
    }

    /**
     * 设置新闻ID
     */
    public void setNewsid(String newsid) {
        this.newsid = newsid;
    }

    /**
     * 获取产品标识
     */
    public String getProduct() {
        return product;
    }

    /**
     * 设置产品标识
     */
    public void setProduct(String product) {
        this.product = product;
    }

    /**
     * 获取索引
     */
    public String getIndex() {
        return index;
    }

    /**
     * 设置索引
     */
    public void setIndex(String index) {
        // Stores the given string unchanged; null is accepted.
        this.index = index;
    }
}
