/*
 * Compiles the given pattern on every call, then takes its first capturing group from every match
 * or from the first one, or removes every match from the source.
 */
package com.xm.gorilla.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regex helpers; "sub" is the first group of the pattern.
 */
public class RegexUtil {

	/**
	 * Group 1 of every match.
	 */
	public static List<String> getSubUtil(String source, String regex) {
		List<String> list = new ArrayList<String>();
		Matcher m = Pattern.compile(regex).matcher(source);
		while (m.find()) {
			// The pattern needs at least one group, or group(1) throws; a group that did not take
			// part in a match adds null to the list.
			list.add(m.group(1));
		}
		return list;
	}

	/**
	 * Group 1 of the first match, or "" when nothing matches.
	 */
	public static String getSubUtilSimple(String source, String regex) {
		Matcher m = Pattern.compile(regex).matcher(source);
		if (m.find()) {
			return m.group(1);
		}
		// An empty first group and no match at all both give "".
		return "";
	}

	/**
	 * The source with every match removed.
	 */
	public static String rmSubUtil(String source, String regex) {
		return Pattern.compile(regex).matcher(source).replaceAll("");
	}
}
