/*
 * Builds a sign by MD5-hashing appKey, an underscore and version encoded as UTF-8 and printing the
 * hash as 32 lowercase hex digits; for example, key "k" and version "2" hash the text "k_2".
 */
package com.xm.gorilla.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signs for the Sina blog passport API.
 */
public class SignUtil {

	/**
	 * Hex MD5 of the app key joined with the sign version.
	 */
	public static String getSinaBlogSign(String appKey, String version) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest((appKey + "_" + version).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are always available on the Java platform, so these handlers only turn
			// checked exceptions into unchecked ones.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
