/*
 * Shows a title-less preference screen built from the tts_setting XML and stores its values in a
 * named shared-preferences file; onPreferenceChange returns true for any change.
 */
package com.xm.gorilla.util;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Window;

import com.xm.gorilla.R;

public class TtsSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this runs first.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		PreferenceManager preferenceManager = getPreferenceManager();
		// Set before inflation so the preferences bind to this file.
		preferenceManager.setSharedPreferencesName("com.iflytek.setting");
		addPreferencesFromResource(R.xml.tts_setting);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}
}
