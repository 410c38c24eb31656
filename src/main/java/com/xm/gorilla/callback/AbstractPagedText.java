/*
 * Cuts a text into pages of Gorilla.bufferSize characters and records whether it contains tags.
 * contentInit must run first, because the page getters read the length and count it stores.
 */
package com.xm.gorilla.callback;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.util.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractPagedText extends ChapterAutoReader{
	private String content;
	private int contentLength;
	private int pageCount;
	private Boolean isHtml;
	
	public AbstractPagedText() {	
	}
	
	/**
	 * Any tag-like run such as <p> marks the text as HTML. On null or empty input there are no
	 * pages, but isHtml keeps its earlier value.
	 */
	public void contentInit(String content) {
		if ( (content != null) && (content.length() > 0) ) {
			Pattern pattern = Pattern.compile("<[^>]+>",Pattern.CASE_INSENSITIVE);       
			Matcher matcher = pattern.matcher(content);
			isHtml = matcher.find();		
			Logger.d("ishtml: " + isHtml);
			this.content = content;
			contentLength = this.content.length();
			// With a buffer of 1000, 2500 chars give 3 pages; an exact multiple such as 2000 also
			// gives 3, and the last page is empty.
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
	 * Page k starts at k times bufferSize. Every page but the last is a full buffer, and the last
	 * holds the remainder; otherwise the result is null.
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


}
