/*
 * Derives stable device ids by hashing one fingerprint string, the Android id followed by six
 * Build fields, and printing the hash as lowercase hex. MD5 gives the 32-digit id and its middle
 * 16 digits the 16-digit id, SHA-1 gives the 40-digit id, and the phone-style id turns SHA-1 hex
 * digits into decimal ones. Every id is computed fresh from the same inputs, so it changes only
 * when those inputs do.
 */
package com.xm.gorilla.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Device ids of fixed lengths, all hex digests of the same device fingerprint (Android id and
 * build fields), so they stay the same across starts.
 */
public class DeviceUtil {

	private Context context;

	public DeviceUtil(Context context) {
		this.context = context;
	}

	private static String fingerprint(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId + Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL
				+ Build.PRODUCT;
	}

	private static String digest(String algorithm, String text) {
		try {
			byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// Masking with 0xff keeps a negative byte positive and %02x pads to two digits, so
				// the byte 0x0a prints as "0a" and the text always has two characters per hash
				// byte.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getDeviceID16() {
		return get16DeviceID(context);
	}

	public String getDeviceID32() {
		return digest("MD5", fingerprint(context));
	}

	/**
	 * The 32-digit id with a leading "a".
	 */
	public String getDeviceID33() {
		return "a" + getDeviceID32();
	}

	public String getDeviceID40() {
		return digest("SHA-1", fingerprint(context));
	}

	public static String get16DeviceID(Context context) {
		// An MD5 hex text always has 32 characters, so characters 8 up to 24 are its middle 16.
		return digest("MD5", fingerprint(context)).substring(8, 24);
	}

	/**
	 * A 15-digit number in the form of a phone's IMEI, made from the device fingerprint.
	 */
	public static String getDeviceIDbyPhone(Context context) {
		String hex = digest("SHA-1", fingerprint(context));
		StringBuilder sb = new StringBuilder();
		// Each hex digit becomes its value mod 10, e.g. 'c' (12) gives 2 and '7' gives 7; the 40
		// SHA-1 characters always cover the 15 that are needed.
		for (int i = 0; sb.length() < 15; i++) {
			sb.append(Character.digit(hex.charAt(i), 16) % 10);
		}
		return sb.toString();
	}
}
