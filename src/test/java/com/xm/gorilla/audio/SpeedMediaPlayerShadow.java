/*
 * Gives the shadowed MediaPlayer a stored PlaybackParams, so code that reads or changes playback
 * speed gets a value back. The getter returns whatever the setter last stored, the same object,
 * without checking it.
 */
package com.xm.gorilla.audio;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Robolectric's MediaPlayer with playback params (its own returns null), as a device has them. */
@Implements(MediaPlayer.class)
public class SpeedMediaPlayerShadow extends ShadowMediaPlayer {

    /**
     * Starts as default PlaybackParams, so a read before any set is never null.
     */
    private PlaybackParams params = new PlaybackParams();

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        this.params = params;
    }
}
