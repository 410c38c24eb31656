/*
 * Forwards straight to TimeUtil, so both names give the same text for the same arguments.
 */
package com.xm.gorilla.util;

import java.util.Date;

/**
 * Another name of the TimeUtil texts some files call: format = datetoStr, formatSeconds =
 * secToTime2.
 */
public class TimeFormat {

	public static String format(Date date, String pattern) {
		return TimeUtil.datetoStr(date, pattern);
	}

	public static String formatSeconds(int seconds) {
		return TimeUtil.secToTime2(seconds);
	}
}
