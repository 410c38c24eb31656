package com.xm.gorilla.callback;

/**
 * html解析HtmlParser 回调
 * 
 * */
public interface HtmlParserListener {
	/**
	 * 将page解析完成
	 * */
	void onHtmlParser(int page, String content);

	/**
	 * 结束解析
	 * */
	void onHtmlParserStop(Object object);
}
