/*
 * Builds the activity through its whole lifecycle. It then finds the speed preference by key,
 * checks its title and the screen's preference count, and checks that a new value is written to
 * the named shared-preferences file.
 */
package com.xm.gorilla.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.EditTextPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** TtsSettings: nothing in the app opens it; started, it shows the speech settings kept under "com.iflytek.setting". */
@RunWith(RobolectricTestRunner.class)
public class TtsSettingsTest {

    @Test
    public void showsSpeechSettingsAndKeepsThem() {
        TtsSettings settings = Robolectric.buildActivity(TtsSettings.class).setup().get();
        EditTextPreference speed = (EditTextPreference) settings.findPreference("speed_preference");
        assertEquals("语速", speed.getTitle().toString());
        // Counts only the screen's direct children. A category holding several preferences counts
        // as one.
        assertEquals(3, settings.getPreferenceScreen().getPreferenceCount());
        // `setText` persists at once. So the next line finds "70" only if the screen's preference
        // manager writes to the file named there.
        speed.setText("70");
        assertEquals("70", settings.getSharedPreferences("com.iflytek.setting", Context.MODE_PRIVATE)
                .getString("speed_preference", null));
    }
}
