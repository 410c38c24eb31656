/*
 * Callback contracts for HTTP loading: raw status, headers and body, a page URL with charset and
 * total, plus nested success-or-failure listeners for string or header-and-body results.
 */
package com.xm.gorilla.callback;

import org.apache.http.Header;

public interface LoaderListener {
	/**
	 * 连接成功后的的回调
	 * */
	void onLoader(int mStatusCode, Header[] mHeaders, byte[] mResponseBody);

	void onLoader(PageManager.PageUrl mPage, String mCharset, int total);

	public interface StringLoaderCallback {
		/**
		 * 数据加载成功
		 */
		void onSuccess(String string);

		/**
		 * 数据加载失败
		 */
		void onFailed(String error);
	}

	/**
	 * Failure still receives headers and body, so an implementer can inspect an error response.
	 */
	public interface HeaderLoaderCallback {
		/**
		 * 数据加载成功
		 */
		void onSuccess(Header[] mHeaders, byte[] mResponseBody);

		/**
		 * 数据加载失败
		 */
		void onFailed(Header[] mHeaders, byte[] mResponseBody);
	}
}
