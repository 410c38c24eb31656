/*
 * Fetches the comment counts for one page of stream items in a single request, then answers
 * per-address lookups from the parsed result. parse must run first; until it does, getCount
 * returns 0.
 */
package com.xm.gorilla.ifeng;

import com.alibaba.fastjson.JSON;
import com.xm.gorilla.ifeng.response.ArticleCounts;
import com.xm.gorilla.ifeng.response.NewsStreamResponse;
import com.xm.gorilla.util.HttpUtil;
import com.xm.gorilla.util.RegexUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CommentCountLoader {
    private List<ArticleCounts> commentCounts;

    /**
     * Joins each item's comment address with "%7C", the percent-encoded "|", then trims the
     * trailing three characters; for example, addresses a and b give "a%7Cb". The count array is
     * cut out of the script-style response with a regex before it is parsed.
     */
    public void parse(List<NewsStreamResponse.NewsStreamData.NewsStreamItem> data) {
        StringBuilder builder = new StringBuilder();
        for (NewsStreamResponse.NewsStreamData.NewsStreamItem item : data) {
            builder.append(item.getCommentUrl());
            builder.append("%7C");
        }
        String docIDSet = builder.toString();
        if (StringUtils.isNotEmpty(docIDSet)) {
            docIDSet = docIDSet.substring(0, docIDSet.length() - 3);
        }
        String url = String.format("https://comment.ifeng.com/get.php?job=4&format=js&callback=getAllComment1&docurl=%s&callback=f_176a1b77bce0&_=true", docIDSet);
        String source = HttpUtil.load(url);
        String subSource = RegexUtil.getSubUtilSimple(source, "commentJsonVarStr___=(.*?);");
        commentCounts = JSON.parseArray(subSource, ArticleCounts.class);
    }

    /**
     * Linear scan that needs an exact match on the document address; an address with no entry
     * yields 0, the same as having no data.
     */
    public int getCount(String url) {
        if (commentCounts == null) {
            return 0;
        }
        for (ArticleCounts counts : commentCounts) {
            if (counts.getDoc_url().equals(url)) {
                return counts.getAllcount();
            }
        }
        return 0;
    }
}
