// Stand-in for iFlytek's com.iflytek.cloud.SpeechUtility (no Maven registry serves it).
// checkServiceInstalled() tells whether an iFlytek speech (text-to-speech) service is installed,
// by asking the package manager for TTS engine services from an iFlytek package.
package com.iflytek.cloud;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.speech.tts.TextToSpeech;

import java.util.List;

public class SpeechUtility {

	private static final String SERVICE_PACKAGE_PREFIX = "com.iflytek";

	private static SpeechUtility utility;

	private final Context context;

	private SpeechUtility(Context context) {
		this.context = context;
	}

	/**
	 * Builds the instance on first call from the current application, so no set-up call is needed;
	 * iFlytek's SDK gives null here until createUtility has run.
	 */
	public static synchronized SpeechUtility getUtility() {
		if (utility == null) {
			utility = new SpeechUtility(ActivityThread.currentApplication());
		}
		return utility;
	}

	public boolean checkServiceInstalled() {
		Intent intent = new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
		for (ResolveInfo info : services) {
			if (info.serviceInfo != null && info.serviceInfo.packageName.startsWith(SERVICE_PACKAGE_PREFIX)) {
				return true;
			}
		}
		return false;
	}
}
