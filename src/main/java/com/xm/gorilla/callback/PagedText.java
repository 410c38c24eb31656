/*
 * Holds one text cut into pages of Gorilla.bufferSize characters, with a flag for whether it
 * contains tags. Unlike AbstractPagedText, it lets callers set that flag and returns itself as the
 * page source.
 */
package com.xm.gorilla.callback;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.util.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PagedText extends AutoReader2{
	private String content;
	private int contentLength;
	private int pageCount;
	private Boolean isHtml;
	
	public PagedText() {	
	}
	
	/**
	 * Any tag-like run between angle brackets sets isHtml. Null or empty input leaves no pages and
	 * keeps the old flag.
	 */
	public void contentInit(String content) {
		if ( (content != null) && (content.length() > 0) ) {
			Pattern pattern = Pattern.compile("<[^>]+>",Pattern.CASE_INSENSITIVE);       
			Matcher matcher = pattern.matcher(content);
			isHtml = matcher.find();
			Logger.d("ishtml: " + isHtml);
			this.content = content;
			contentLength = this.content.length();
			// Integer division plus one: 999 chars with a 1000 buffer give 1 page, while 1000
			// chars give 2, the second one empty.
			pageCount = contentLength / Gorilla.bufferSize + 1;
			Logger.d("contentInit: mContentLength " + contentLength);
			Logger.d("contentInit: mPageCount " + pageCount);		
		} else {
			this.content = null;
			pageCount = 0;
			contentLength = 0;
		}	
	}

	public int getPageCount() {
		Logger.d("getPageCount: " + pageCount);
		return pageCount;
	}

	public String getContent() {
		return content;
	}
	
	/**
	 * Returns null for a page at or past pageCount. Otherwise it returns a full buffer, or the
	 * remainder on the last page.
	 */
	public String getContentByPage(int curPage) {
		Logger.d("getContentByPage: page " + curPage);
		String resultText = null;
		int len = 0;
		if ( (content != null) && (curPage < pageCount) ) {
			if (curPage < pageCount-1)
				len = Gorilla.bufferSize;
			else
				len = contentLength - Gorilla.bufferSize * curPage;
			resultText = content.substring(Gorilla.bufferSize * curPage, Gorilla.bufferSize * curPage + len);
		} else {
			Logger.e("getContentByPage: error!");
		}
		return resultText;
	}
	
	public Boolean isHtml() {
		Logger.d("isHtml: " + isHtml);
		return isHtml;
	}
	
	/**
	 * Overrides what contentInit detected, until the next non-empty contentInit.
	 */
	public void setIsHtml(Boolean isHtml) {
		Logger.d("isHtml: " + isHtml);
		this.isHtml = isHtml;
	}

	public PagedText getContentPage() {
		return this;
	}

}
