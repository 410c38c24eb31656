/*
 * Holds a flat record of string and int settings plus one nested SearchConfig, which wraps a
 * single untyped value. Each field has one getter and setter that store and return it unchanged.
 * There are no defaults beyond Java's null and 0 and no rules linking fields. Several accessor
 * names differ from their fields (getSportsShortURL, getTj_ch, getTj_sch, getWebURL, getPValue),
 * so the bean property names differ from the field names too.
 */
package com.xm.gorilla.ifeng.response;

/**
 * @ClassName SdkConfig
 * @Description SDK配置
 */
public class SdkConfig {

    private String domain;    // 域名
    private String docId;    // 文档ID
    private String docUrl;    // 文档URL
    private String callupId;    // 唤醒ID
    private String shareUrl;    // 分享URL
    private String sportsShortUrl;    // 体育短URL
    private String cmntId;    // 评论ID
    /**
     * A String although it holds a total, so callers must parse it before doing arithmetic.
     * Nothing links it to cmntId.
     */
    private String cmntTotal;    // 评论总数
    /**
     * Kept as a String, so the flag's meaning depends on the exact text set.
     */
    private String isGetUserInfo;    // 是否获取用户信息
    private String mainPic;        // 主图URL
    private String cmntListUrl;    // 评论列表URL
    private String gspsId;        // GSPS ID
    private String suda;        // SUDA标识
    private String sudapageId;    // SUDA页面ID
    private String title;        // 标题
    private String content;        // 内容
    private String tjCh;        // 统计频道
    private String tjSch;        // 统计子频道
    private String webUrl;        // 网页URL
    /**
     * An int flag that defaults to 0. No value range is enforced.
     */
    private int ispraise;        // 是否已点赞
    /**
     * An int with no unit recorded in this class. It is stored as given.
     */
    private int responeTime;    // 响应时间
    private String cateid;        // 分类ID
    private String cre;        // CRE标识
    private String media;        // 媒体信息
    /**
     * An int, while the related collekey is a String. The two are set separately and never
     * cross-checked.
     */
    private int colleid;        // 收藏ID
    private String collekey;    // 收藏键
    private String pkeys;        // P键
    private String pValue;        // P值
    private String api;            // API
    private String hotapi;        // 热门API
    /**
     * Defaults to 0. Negative values are accepted unchanged.
     */
    private int hotNewsNo;        // 热门新闻数量
    /**
     * Null until set, so getSearchsteamcnf().getForce() needs a null check first.
     */
    private SearchConfig searchsteamcnf;    // 搜索配置
    /**
     * Like isReport and laganBack, an int flag rather than a boolean, so any integer can be
     * stored.
     */
    private int isClearAd;        // 是否清除广告
    private int laganBack;        // 返回标识
    private int isReport;        // 是否上报
    /**
     * Stored as plain text; nothing here parses or validates it as a selector.
     */
    private String artContentSelector;    // 文章内容选择器

    /**
     * 获取域名
     */
    public String getDomain() {
        return domain;
    }

    /**
     * 设置域名
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * 获取文档ID
     */
    public String getDocId() {
        return docId;
    }

    /**
     * 设置文档ID
     */
    public void setDocId(String docId) {
        this.docId = docId;
    }

    /**
     * 获取文档URL
     */
    public String getDocUrl() {
        return docUrl;
    }

    /**
     * 设置文档URL
     */
    public void setDocUrl(String docUrl) {
        this.docUrl = docUrl;
    }

    /**
     * 获取唤醒ID
     */
    public String getCallupId() {
        return callupId;
    }

    /**
     * 设置唤醒ID
     */
    public void setCallupId(String callupId) {
        this.callupId = callupId;
    }

    /**
     * 获取分享URL
     */
    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * 设置分享URL
     */
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * 获取体育短URL
     */
    public String getSportsShortURL() {
        // The URL suffix is uppercase, so the bean property is sportsShortURL while the field is
        // sportsShortUrl.
        return sportsShortUrl;
    }

    /**
     * 设置体育短URL
     */
    public void setSportsShortURL(String sportsShortUrl) {
        this.sportsShortUrl = sportsShortUrl;
    }

    /**
     * 获取评论ID
     */
    public String getCmntId() {
        return cmntId;
    }

    /**
     * 设置评论ID
     */
    public void setCmntId(String cmntId) {
        this.cmntId = cmntId;
    }

    /**
     * 获取评论总数
     */
    public String getCmntTotal() {
        return cmntTotal;
    }

    /**
     * 设置评论总数
     */
    public void setCmntTotal(String cmntTotal) {
        // Accepts any string, including non-numeric text, because no parsing happens here.
        this.cmntTotal = cmntTotal;
    }

    /**
     * 获取是否获取用户信息
     */
    public String getIsGetUserInfo() {
        return isGetUserInfo;
    }

    /**
     * 设置是否获取用户信息
     */
    public void setIsGetUserInfo(String isGetUserInfo) {
        this.isGetUserInfo = isGetUserInfo;
    }

    /**
     * 获取主图URL
     */
    public String getMainPic() {
        return mainPic;
    }

    /**
     * 设置主图URL
     */
    public void setMainPic(String mainPic) {
        this.mainPic = mainPic;
    }

    /**
     * 获取评论列表URL
     */
    public String getCmntListUrl() {
        return cmntListUrl;
    }

    /**
     * 设置评论列表URL
     */
    public void setCmntListUrl(String cmntListUrl) {
        this.cmntListUrl = cmntListUrl;
    }

    /**
     * 获取GSPS ID
     */
    public String getGspsId() {
        return gspsId;
    }

    /**
     * 设置GSPS ID
     */
    public void setGspsId(String gspsId) {
        this.gspsId = gspsId;
    }

    /**
     * 获取SUDA标识
     */
    public String getSuda() {
        return suda;
    }

    /**
     * 设置SUDA标识
     */
    public void setSuda(String suda) {
        this.suda = suda;
    }

    /**
     * 获取SUDA页面ID
     */
    public String getSudapageId() {
        return sudapageId;
    }

    /**
     * 设置SUDA页面ID
     */
    public void setSudapageId(String sudapageId) {
        this.sudapageId = sudapageId;
    }

    /**
     * 获取标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 获取内容
     */
    public String getContent() {
        return content;
    }

    /**
     * 设置内容
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 获取统计频道
     */
    public String getTj_ch() {
        // Exposes bean property tj_ch for field tjCh.
        return tjCh;
    }

    /**
     * 设置统计频道
     */
    public void setTj_ch(String tjCh) {
        this.tjCh = tjCh;
    }

    /**
     * 获取统计子频道
     */
    public String getTj_sch() {
        // Exposes bean property tj_sch for field tjSch.
        return tjSch;
    }

    /**
     * 设置统计子频道
     */
    public void setTj_sch(String tjSch) {
        this.tjSch = tjSch;
    }

    /**
     * 获取网页URL
     */
    public String getWebURL() {
        // Bean property webURL, spelled differently from the field webUrl.
        return webUrl;
    }

    /**
     * 设置网页URL
     */
    public void setWebURL(String webUrl) {
        this.webUrl = webUrl;
    }

    /**
     * 获取是否已点赞
     */
    public int getIspraise() {
        return ispraise;
    }

    /**
     * 设置是否已点赞
     */
    public void setIspraise(int ispraise) {
        this.ispraise = ispraise;
    }

    /**
     * 获取响应时间
     */
    public int getResponeTime() {
        return responeTime;
    }

    /**
     * 设置响应时间
     */
    public void setResponeTime(int responeTime) {
        this.responeTime = responeTime;
    }

    /**
     * 获取分类ID
     */
    public String getCateid() {
        return cateid;
    }

    /**
     * 设置分类ID
     */
    public void setCateid(String cateid) {
        this.cateid = cateid;
    }

    /**
     * 获取CRE标识
     */
    public String getCre() {
        return cre;
    }

    /**
     * 设置CRE标识
     */
    public void setCre(String cre) {
        this.cre = cre;
    }

    /**
     * 获取媒体信息
     */
    public String getMedia() {
        return media;
    }

    /**
     * 设置媒体信息
     */
    public void setMedia(String media) {
        this.media = media;
    }

    /**
     * 获取收藏ID
     */
    public int getColleid() {
        return colleid;
    }

    /**
     * 设置收藏ID
     */
    public void setColleid(int colleid) {
        this.colleid = colleid;
    }

    /**
     * 获取收藏键
     */
    public String getCollekey() {
        return collekey;
    }

    /**
     * 设置收藏键
     */
    public void setCollekey(String collekey) {
        this.collekey = collekey;
    }

    /**
     * 获取P键
     */
    public String getPkeys() {
        return pkeys;
    }

    /**
     * 设置P键
     */
    public void setPkeys(String pkeys) {
        this.pkeys = pkeys;
    }

    /**
     * 获取P值
     */
    public String getPValue() {
        // Under JavaBeans decapitalization a name whose first two letters are capitals keeps its
        // case, so this pair exposes PValue, not pValue.
        return pValue;
    }

    /**
     * 设置P值
     */
    public void setPValue(String pValue) {
        this.pValue = pValue;
    }

    /**
     * 获取API
     */
    public String getApi() {
        return api;
    }

    /**
     * 设置API
     */
    public void setApi(String api) {
        this.api = api;
    }

    /**
     * 获取热门API
     */
    public String getHotapi() {
        return hotapi;
    }

    /**
     * 设置热门API
     */
    public void setHotapi(String hotapi) {
        this.hotapi = hotapi;
    }

    /**
     * 获取热门新闻数量
     */
    public int getHotNewsNo() {
        return hotNewsNo;
    }

    /**
     * 设置热门新闻数量
     */
    public void setHotNewsNo(int hotNewsNo) {
        this.hotNewsNo = hotNewsNo;
    }

    /**
     * 获取搜索配置
     */
    public SearchConfig getSearchsteamcnf() {
        // Returns the nested object itself, so changes made through it change this configuration.
        return searchsteamcnf;
    }

    /**
     * 设置搜索配置
     */
    public void setSearchsteamcnf(SearchConfig searchsteamcnf) {
        this.searchsteamcnf = searchsteamcnf;
    }

    /**
     * 获取是否清除广告
     */
    public int getIsClearAd() {
        return isClearAd;
    }

    /**
     * 设置是否清除广告
     */
    public void setIsClearAd(int isClearAd) {
        this.isClearAd = isClearAd;
    }

    /**
     * 获取返回标识
     */
    public int getLaganBack() {
        return laganBack;
    }

    /**
     * 设置返回标识
     */
    public void setLaganBack(int laganBack) {
        this.laganBack = laganBack;
    }

    /**
     * 获取是否上报
     */
    public int getIsReport() {
        return isReport;
    }

    /**
     * 设置是否上报
     */
    public void setIsReport(int isReport) {
        this.isReport = isReport;
    }

    /**
     * 获取文章内容选择器
     */
    public String getArtContentSelector() {
        return artContentSelector;
    }

    /**
     * 设置文章内容选择器
     */
    public void setArtContentSelector(String artContentSelector) {
        // The last plain setter: the string is stored exactly as given, null included.
        this.artContentSelector = artContentSelector;
    }

    /**
     * @ClassName SearchConfig
     * @Description 搜索配置内部类
     */
    public static class SearchConfig {
        /**
         * Typed Object, so any value can be stored. Readers must check its runtime type before
         * casting.
         */
        private Object force;    // 强制搜索配置

        /**
         * 获取强制搜索配置
         */
        public Object getForce() {
            return force;
        }

        /**
         * 设置强制搜索配置
         */
        public void setForce(Object force) {
            // No type check or conversion happens when the value is stored.
            this.force = force;
        }
    }
}
