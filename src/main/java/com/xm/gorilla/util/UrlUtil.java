/*
 * Builds UTF-8 URL-encoded text. `urlEncode` percent-encodes a URL one character at a time while
 * keeping the separators `;/?:@=&`. `getEntity` and `getFormat` turn a parameter map into an
 * HttpClient form entity (used by HttpUtil's POST) or into a query string; both return null for an
 * empty map.
 */
package com.xm.gorilla.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class UrlUtil {
	/**
	 * For example, "a b/c%" encodes as a, "+", "/", c, "%25", and the final replace turns "+" into
	 * "%20", giving "a%20b/c%25". A literal "+" in the input was already encoded as "%2B", so the
	 * replace leaves it alone. Already-encoded input is encoded again, so "%20" becomes "%2520".
	 */
	public static String urlEncode(String url) {
		if (null == url) {
			return null;
		}
		String dst = "";
		for (int i = 0; i < url.length(); i++) {
			String char_ = String.valueOf(url.charAt(i));
			if (";/?:@=&".contains(char_)) {
				dst += char_;
			} else {
				try {
					dst += URLEncoder.encode(char_, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		dst = dst.replace("+", "%20");

		return dst;
	}

	public static UrlEncodedFormEntity getEntity(Map<String, String> paramMap)
			throws UnsupportedEncodingException {
		// An empty map gives null, which postRequest treats as "write no body".
		if (paramMap.size() > 0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : paramMap.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF8");
			return entity;
		} else {
			return null;
		}
	}

	public static String getFormat(Map<String, String> paramMap) {
		if (paramMap.size() > 0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : paramMap.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			}
			// Joins the pairs as key=value separated by "&", encoding spaces as "+".
			String param = URLEncodedUtils.format(params, "UTF-8");
			Logger.debug("param: " + param);
			return param;
		} else {
			return null;
		}
	}
}
