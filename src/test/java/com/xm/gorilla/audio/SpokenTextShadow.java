/*
 * Records, in call order, every string any TextToSpeech instance is asked to speak, then lets
 * Robolectric's own speak handle the call and return its result. The list is shared by all
 * instances and by all tests, and nothing here clears it.
 */
package com.xm.gorilla.audio;

import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Robolectric's TextToSpeech, keeping what any instance was asked to say (the app's engine is private). */
@Implements(TextToSpeech.class)
public class SpokenTextShadow extends ShadowTextToSpeech {

    /**
     * Static and never cleared here, so a test must clear it before reading.
     */
    static final List<String> SPOKEN = new ArrayList<>();

    @Implementation
    @Override
    protected int speak(String text, int queueMode, HashMap<String, String> params) {
        SPOKEN.add(text);
        // Delegating keeps Robolectric's own behaviour and return value unchanged.
        return super.speak(text, queueMode, params);
    }
}
