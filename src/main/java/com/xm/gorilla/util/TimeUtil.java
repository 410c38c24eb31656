/*
 * Formats and parses dates with a new SimpleDateFormat in the CHINA locale on every call, and
 * turns second counts into clock texts. Parse failures are never thrown here: getDate falls back
 * to the current time, and getTimeDifference and utc2Local hand back their input unchanged.
 */
package com.xm.gorilla.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and duration texts.
 */
public class TimeUtil {

	public static Date getCurrentlyDate() {
		return new Date();
	}

	public static String datetoStr(Date date, String pattern) {
		// A fresh formatter on every call means no SimpleDateFormat, which is not thread-safe, is
		// shared between callers.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * Parses text with the pattern; text that does not match gives the current time.
	 */
	public static Date getDate(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
		} catch (ParseException e) {
			Logger.error("getDate " + e.getMessage());
			return new Date();
		}
	}

	/**
	 * Milliseconds since 1970 as "yyyy-MM-dd HH:mm".
	 */
	public static String getFormatData(long millis) {
		return datetoStr(new Date(millis), "yyyy-MM-dd HH:mm");
	}

	/**
	 * How long ago a time was ("5分钟前"). The time is either digits (seconds, or milliseconds when
	 * longer than 10 digits) or "yyyy-MM-dd HH:mm:ss"; any other text is returned as it is.
	 */
	public static String getTimeDifference(String time) {
		if (time == null || time.length() == 0) {
			return "";
		}
		if (time.matches("\\d+")) {
			long value = Long.parseLong(time);
			// Ten digits or fewer count as seconds: "1600000000" is multiplied by 1000, while
			// "1600000000000", with 13 digits, is used as milliseconds as it is.
			return TimeAgoFormatter.format(time.length() > 10 ? value : value * 1000);
		}
		try {
			return TimeAgoFormatter.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time));
		} catch (ParseException e) {
			return time;
		}
	}

	/**
	 * A UTC time in one pattern as local time in another; text that does not match is returned as
	 * it is.
	 */
	public static String utc2Local(String utcTime, String utcPattern, String localPattern) {
		SimpleDateFormat utcFormat = new SimpleDateFormat(utcPattern, Locale.CHINA);
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			Date date = utcFormat.parse(utcTime);
			SimpleDateFormat localFormat = new SimpleDateFormat(localPattern, Locale.CHINA);
			// Parsing in UTC and formatting in the device zone shifts the clock time, e.g. 10:00
			// UTC prints as 18:00 on a device set to UTC+8.
			localFormat.setTimeZone(TimeZone.getDefault());
			return localFormat.format(date);
		} catch (ParseException e) {
			return utcTime;
		}
	}

	/**
	 * A duration as "mm:ss", or "h:mm:ss" from one hour on.
	 */
	public static String secToTime(int seconds) {
		int hours = seconds / 3600;
		if (hours > 0) {
			// 3725 seconds gives hours 1, minutes 3725 % 3600 / 60 = 2 and seconds 5, so
			// "1:02:05"; 125 seconds skips this branch and prints "02:05".
			return String.format(Locale.CHINA, "%d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
		}
		return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * A countdown as "mm:ss", minutes not wrapped at the hour (e.g. 90:00, then 89:59).
	 */
	public static String secToTime2(int seconds) {
		// 5400 seconds prints "90:00", since the minutes are never split into hours.
		return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
