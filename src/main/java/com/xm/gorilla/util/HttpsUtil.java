/*
 * Sends one form POST through HttpURLConnection on the caller's thread and reports the answer
 * through a HeaderLoaderCallback. The request body is written before the status is read, and the
 * whole response body is buffered in memory. Headers are copied into Apache Header objects, and
 * the connection is closed before the callback runs, so the callback only ever sees those copies.
 */
package com.xm.gorilla.util;

import com.xm.gorilla.callback.LoaderListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicHeader;

/**
 * Synchronous POST over https (or http); callers run it on their own thread.
 */
public class HttpsUtil {

	/**
	 * Posts the form and hands the headers and body to the callback: onSuccess for status 200,
	 * onFailed otherwise. Connection errors are thrown.
	 */
	public static void doHttpsPost(String url, UrlEncodedFormEntity entity, String contentType,
			LoaderListener.HeaderLoaderCallback callback) throws Exception {
		Logger.debug("url: " + url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(1000 * 15);
		conn.setReadTimeout(1000 * 30);
		conn.setRequestMethod("POST");
		// Output must be enabled before getOutputStream is called, otherwise the body cannot be
		// written.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		OutputStream out = conn.getOutputStream();
		entity.writeTo(out);
		out.close();

		int status = conn.getResponseCode();
		// getInputStream throws for statuses of 400 and up, so those read the error stream
		// instead, which can be null when there is no body; the null check then leaves the body
		// empty.
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			int size;
			while ((size = in.read(buf)) > 0) {
				body.write(buf, 0, size);
			}
			in.close();
		}
		List<Header> headers = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
			// The entry with a null key holds the status line rather than a header, so it is
			// skipped; each value of a repeated header becomes its own Header.
			if (field.getKey() != null) {
				for (String value : field.getValue()) {
					headers.add(new BasicHeader(field.getKey(), value));
				}
			}
		}
		conn.disconnect();
		Logger.debug("status: " + status);
		// Only exactly 200 counts as success, so a 201 or 204 also goes to onFailed.
		if (status == 200) {
			callback.onSuccess(headers.toArray(new Header[0]), body.toByteArray());
		} else {
			callback.onFailed(headers.toArray(new Header[0]), body.toByteArray());
		}
	}
}
