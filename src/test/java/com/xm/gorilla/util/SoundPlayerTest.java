/*
 * Loads the sounds and reaches the private static pool by reflection, so Robolectric's shadow can
 * record plays. It checks that a play is recorded, then opens About from Home. It then flips
 * About's switch off and on, checking after each flip whether `play` reached the pool.
 */
package com.xm.gorilla.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.speech.tts.TextToSpeech;
import android.widget.Switch;

import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;
import com.xm.gorilla.ui.AboutActivity;
import com.xm.gorilla.ui.HomeActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The download-finished chime (loaded at start as SplashActivity does) plays only while About's switch is on. */
@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {

    @Test
    public void chimeFollowsTheAboutSwitch() throws Exception {
        SoundPlayer.loadResource();
        // The field is static, hence `get(null)`. Renaming the field breaks this lookup.
        Field pool = SoundPlayer.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(null));
        SoundPlayer.play();
        assertTrue(sounds.wasResourcePlayed(R.raw.download_finish));

        HomeActivity home = MenuRobot.openHome("root");
        home.findViewById(R.id.home_about_btn).performClick();
        // The test itself hands SUCCESS to the init listener of the latest `TextToSpeech` made.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        AboutActivity about = MenuRobot.start(AboutActivity.class, shadowOf(home).getNextStartedActivity());
        Switch sound = about.findViewById(R.id.sound_play);
        // This first click must turn the switch off, so the test expects it to start on.
        sound.performClick();
        // Drops the play from the first check. Without this, the assertion below would see that
        // earlier play.
        sounds.clearPlayed();
        SoundPlayer.play();
        assertFalse(sounds.wasResourcePlayed(R.raw.download_finish));
        sound.performClick();
        // Nothing was recorded since the clear, so a true check below can come only from this
        // play.
        SoundPlayer.play();
        assertTrue(sounds.wasResourcePlayed(R.raw.download_finish));
    }
}
