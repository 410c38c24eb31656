/*
 * Holds the comment tallies for one document: a URL string and three integer counts. Each field
 * has one getter and one setter that store and return it unchanged. The two compound fields use
 * underscored accessor names, so bean-style introspection exposes them as doc_url and join_count
 * rather than docUrl and joinCount.
 */
package com.xm.gorilla.ifeng.response;

/**
 * @ClassName ArticleCounts
 * @Description 文章评论计数数据响应
 */
public class ArticleCounts {

    private String docUrl;    // 文档URL
    private int joinCount;    // 参与用户数
    private int count;        // 评论数量
    /**
     * An int, like the other two counts, so it reads 0 until set. Nothing here derives it from
     * count or joinCount.
     */
    private int allcount;    // 总计数

    /**
     * 获取文档URL
     */
    public String getDoc_url() {
        return docUrl;
    }

    /**
     * 设置文档URL
     */
    public void setDoc_url(String docUrl) {
        this.docUrl = docUrl;
    }

    /**
     * 获取参与用户数
     */
    public int getJoin_count() {
        return joinCount;
    }

    /**
     * 设置参与用户数
     */
    public void setJoin_count(int joinCount) {
        this.joinCount = joinCount;
    }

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
     * 获取总计数
     */
    public int getAllcount() {
        return allcount;
    }

    /**
     * 设置总计数
     */
    public void setAllcount(int allcount) {
        this.allcount = allcount;
    }
}
