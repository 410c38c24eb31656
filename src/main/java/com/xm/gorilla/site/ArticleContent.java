/*
 * Holds one article's text, records whether it contains anything shaped like a tag, and slices the
 * text into pages of Gorilla.bufferSize characters. contentInit must run first, because it sets
 * the length and page count that getContentByPage reads. isHtml returns null until contentInit
 * sees non-empty text or setIsHtml is called.
 */
package com.xm.gorilla.site;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.util.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticleContent {
    
    private String content = null;
    private int pageCount = 0;
    private int contentLength = 0;
    private Boolean htmlFlag;
    
    public void contentInit(final String content) {
        if (content != null && content.length() > 0) {
            // Any "<...>" run with at least one character inside counts as HTML. On the
            // empty-input branch htmlFlag keeps its previous value.
            Pattern p = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(content);
            htmlFlag = m.find();
            Logger.debug("ishtml: " + htmlFlag);

            this.content = content;
            contentLength = this.content.length();
            // Integer division plus one: with a buffer of 1000, 2500 characters give 3 pages.
            pageCount = contentLength / Gorilla.bufferSize + 1;
            Logger.debug("contentInit: mContentLength " + contentLength);
            Logger.debug("contentInit: mPageCount " + pageCount);
        } else {
            this.content = null;
            contentLength = 0;
            pageCount = 0;
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getContent() {
        return content;
    }

    public String getContentByPage(final int pageIndex) {
        Logger.debug("getContentByPage: page " + pageIndex);
        String ret = null;
        if (content != null && pageIndex < pageCount) {
            int start = pageIndex * Gorilla.bufferSize;

            // Every page but the last is a full buffer. The last page takes only the remainder, so
            // page 2 of the 2500-character example spans 2000 to 2500.
            int end = Gorilla.bufferSize;
            if (pageIndex < pageCount - 1)
                end = Gorilla.bufferSize;
            else if (pageIndex == pageCount - 1)
                end = contentLength - Gorilla.bufferSize * pageIndex;
            ret = content.substring(start, start + end);
        } else {
            Logger.error("getContentByPage: error!");
        }
        return ret;
    }

    public Boolean isHtml() {
        Logger.debug("isHtml: " + htmlFlag);
        return htmlFlag;
    }

    public void setIsHtml(final Boolean isHtml) {
        Logger.debug("isHtml: " + isHtml);
        htmlFlag = isHtml;
    }
    public ArticleContent getContentPage(){
        return this;
    }
}
