/*
 * Turns a past time into a relative Chinese label by its distance from the current clock. It uses
 * seconds below one minute, minutes below 45 minutes, hours below one day, a fixed yesterday label
 * below two days, days below 30 days, months below 336 days, and years beyond that. Each count is
 * floored and shown as at least 1.
 */
package com.xm.gorilla.util;

import java.util.Date;

public class TimeAgoFormatter
{
	public static String format(final long timestamp) {
        return format(new Date(timestamp));
    }
 
    public static String format(final Date date) {
        // A future date makes diff negative, which lands in the first branch and shows 1 second.
        final long diff = new Date().getTime() - date.getTime();
        if (diff < 1 * 60 * 1000) {
            long sec = toSeconds(diff);
            return (sec <= 0 ? 1 : sec / 1) + "秒前";
        } else if (diff < 45 * 60 * 1000) {
            long mins = toMinutes(diff);
            return (mins <= 0 ? 1 : mins / 1) + "分钟前";
        } else if (diff < 24 * 60 * 60 * 1000) {
            long hours = toHours(diff);
            return (hours <= 0 ? 1 : hours / 1) + "小时前";
        } else if (diff < 48 * 60 * 60 * 1000) {
            return "昨天";
        } else if (diff < 30 * 24 * 60 * 60 * 1000L) {
        	long days = toDays(diff);
            return (days <= 0 ? 1 : days / 1) + "天前";
        } else if (diff < 12 * 28 * 24 * 60 * 60 * 1000L) {
        	long months = toMonths(diff);
            return (months <= 0 ? 1 : months / 1) + "月前";
        } else {
        	long years = toYears(diff);
            return (years <= 0 ? 1 : years / 1) + "年前";
        }
    }
 
    private static long toSeconds(long date) {
        return date/1000;
    }
 
    private static long toMinutes(long date) {
        return toSeconds(date) / 60;
    }
 
    private static long toHours(long date) {
        return toMinutes(date) / 60;
    }
 
    private static long toDays(long date) {
        return toHours(date) / 24;
    }
    
    private static long toMonths(long date)
    {
    	return toDays(date) / 30;
    }
    
    private static long toYears(long date)
    {
    	return toMonths(date) / 12;
    }
}
