// Stand-in for ZhuiShuShenQi's native com.ushaqi.zhuishushenqi.util.CipherUtil (no Maven registry
// serves it). getURIParam gives the query that signs a chapter path: a time stamp and the MD5 (hex)
// of the path joined with that time stamp.
package com.ushaqi.zhuishushenqi.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CipherUtil {

	public static String getURIParam(String path) {
		long time = System.currentTimeMillis() / 1000;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((path + time).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return "t=" + time + "&sign=" + hex;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
