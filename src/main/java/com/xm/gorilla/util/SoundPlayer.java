/*
 * Plays one bundled sound from a shared static SoundPool at the music stream's current volume,
 * when a stored preference allows it. loadResource must run before play, and release frees the
 * pool. The preference reads as on until updateFlag stores a value.
 */
package com.xm.gorilla.util;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;

public class SoundPlayer {

	/**
	 * Shared static state: play throws if loadResource has not run first.
	 */
	private static SoundPool soundPool;
    private static int soundId;
    
    public static void loadResource()
    {
    	// Up to 2 sounds at once on the music stream.
    	soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(Gorilla.getInstance(), R.raw.download_finish, 1);
    }
    
    public static void play()
    {
    	if ( getFlag() )
        {
    		AudioManager am = (AudioManager)Gorilla.getInstance().getSystemService(Gorilla.getInstance().AUDIO_SERVICE);
            float max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
            // E.g. stream volume 6 of max 15 gives 0.4 for both channels, played at priority 1
            // with no loop at normal rate.
            float volume = am.getStreamVolume(AudioManager.STREAM_MUSIC)/max;
            soundPool.play(soundId, volume, volume, 1, 0, 1f);
        }
        else
        {
			Logger.debug("not play.");
        }
    }
     
    public static void release(){
        if (soundPool != null) soundPool.release();
    }
    
    public static void updateFlag( Boolean flag )
	{
		Logger.debug( "flag: " + flag );
		SharedPreferences.Editor prefEditor = Gorilla.getInstance().getSharedPreferences().edit();
		prefEditor.putBoolean( "download_sound_play_flag", flag );
		// apply writes the preference in the background without blocking.
		prefEditor.apply();
	}
    
	public static Boolean getFlag()
    {
    	return Gorilla.getInstance().getSharedPreferences().getBoolean( "download_sound_play_flag", true );
    }
}
