// Stand-in for Umeng analytics com.umeng.analytics.MobclickAgent (no Maven registry serves it).
// Events and page resumes/pauses are recorded in memory only; nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

	/** One recorded event: its id and attributes (empty when none were given). */
	public static class Event {
		public final String id;
		public final Map<String, String> attributes;
		public final long time;

		Event(String id, Map<String, String> attributes) {
			this.id = id;
			this.attributes = attributes;
			this.time = System.currentTimeMillis();
		}
	}

	private static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
	private static boolean debugMode;
	private static String resumed;

	/**
	 * Only keeps the flag, and nothing in this stub reads it; in Umeng's agent the flag turns its
	 * log output on or off.
	 */
	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void onResume(Context context) {
		resumed = context.getClass().getName();
	}

	public static void onPause(Context context) {
		if (context.getClass().getName().equals(resumed)) {
			resumed = null;
		}
	}

	public static void onEvent(Context context, String eventId) {
		events.add(new Event(eventId, new HashMap<String, String>()));
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
		events.add(new Event(eventId, new HashMap<String, String>(attributes)));
	}
}
