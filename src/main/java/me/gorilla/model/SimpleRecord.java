/*
 * Holds one stored row as a mutable bean shaped like ResultItem plus a String tag, placed sixth
 * between url and selectID. It extends nothing, so it shares no type with ResultItem or the
 * BaseRecord rows, and moving data between them means copying each field by hand. The accessors
 * read and write fields directly, with no checks and no derived values.
 */
package me.gorilla.model;

/**
 * Row of FAVORITE_LIST (FavoriteListDao).
 */
public class SimpleRecord {

    private Long id;
    private String title;
    private String summary;
    private String more;
    private String url;
    /**
     * Comes between url and selectID in both the field order and the constructor order, and it is
     * the only value here that ResultItem lacks.
     */
    private String tag;
    private Long selectID;
    private String params;
    private String content;
    private Integer reply;
    private String replyInfo;
    private String replyURL;
    private String paramString1;
    private String paramString2;
    private String paramString3;
    private Integer paramInt1;
    private Integer paramInt2;
    private Integer paramInt3;

    /**
     * All eighteen fields start null, including the Integer ones, so reading getParamInt1() into
     * an int before it is set throws NullPointerException.
     */
    public SimpleRecord() {
    }

    /**
     * Ordering rule, by example: a call written in ResultItem's order puts the Long selectID into
     * the String tag slot, which fails to compile, but swapping title and summary, both String,
     * compiles and silently stores each in the other's field.
     */
    public SimpleRecord(Long id, String title, String summary, String more, String url, String tag, Long selectID, String params, String content, Integer reply, String replyInfo, String replyURL, String paramString1, String paramString2, String paramString3, Integer paramInt1, Integer paramInt2, Integer paramInt3) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.more = more;
        this.url = url;
        this.tag = tag;
        this.selectID = selectID;
        this.params = params;
        this.content = content;
        this.reply = reply;
        this.replyInfo = replyInfo;
        this.replyURL = replyURL;
        this.paramString1 = paramString1;
        this.paramString2 = paramString2;
        this.paramString3 = paramString3;
        this.paramInt1 = paramInt1;
        this.paramInt2 = paramInt2;
        this.paramInt3 = paramInt3;
    }

    /**
     * There is no equals or hashCode override, so identity decides equality, and a copy with
     * identical values is a separate key in a HashMap or HashSet.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getMore() {
        return more;
    }

    public void setMore(String more) {
        this.more = more;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Long getSelectID() {
        return selectID;
    }

    public void setSelectID(Long selectID) {
        this.selectID = selectID;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getReply() {
        return reply;
    }

    public void setReply(Integer reply) {
        this.reply = reply;
    }

    public String getReplyInfo() {
        return replyInfo;
    }

    public void setReplyInfo(String replyInfo) {
        this.replyInfo = replyInfo;
    }

    public String getReplyURL() {
        return replyURL;
    }

    public void setReplyURL(String replyURL) {
        this.replyURL = replyURL;
    }

    public String getParamString1() {
        return paramString1;
    }

    public void setParamString1(String paramString1) {
        this.paramString1 = paramString1;
    }

    public String getParamString2() {
        return paramString2;
    }

    public void setParamString2(String paramString2) {
        this.paramString2 = paramString2;
    }

    public String getParamString3() {
        return paramString3;
    }

    public void setParamString3(String paramString3) {
        this.paramString3 = paramString3;
    }

    public Integer getParamInt1() {
        return paramInt1;
    }

    public void setParamInt1(Integer paramInt1) {
        this.paramInt1 = paramInt1;
    }

    public Integer getParamInt2() {
        return paramInt2;
    }

    public void setParamInt2(Integer paramInt2) {
        this.paramInt2 = paramInt2;
    }

    public Integer getParamInt3() {
        return paramInt3;
    }

    public void setParamInt3(Integer paramInt3) {
        this.paramInt3 = paramInt3;
    }

}
