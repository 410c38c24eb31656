// Stand-in for the Sina blog app's native signing library com.sina.crossplt.CpltUtil (no Maven
// registry serves it). setupSDK keeps the device profile (JSON); the device id is derived from it
// and a sign is the MD5 (hex) of the request info joined with that device id.
package com.sina.crossplt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CpltUtil {

	private static String deviceInfo = "";

	public static void setupSDK(String info) {
		deviceInfo = info == null ? "" : info;
	}

	public static String getDeviceID() {
		return md5(deviceInfo);
	}

	public static String getSign(String info) {
		return md5((info == null ? "" : info) + getDeviceID());
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
