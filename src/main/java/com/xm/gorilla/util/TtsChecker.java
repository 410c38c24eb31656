/*
 * When the app's TTS type is -1, hasTTS shows an install tip, starts a TextToSpeech only to read
 * engine details, and returns false. Once the engine initialises, its engine list is stored on the
 * app, AboutActivity opens with the default engine name, and the engine shuts down. Any other type
 * returns true.
 */
package com.xm.gorilla.util;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.ui.AboutActivity;

public class TtsChecker {

    private static TextToSpeech tts;
        
    public static Boolean hasTTS( final Context context ) {
    	
    	if ( Gorilla.getInstance().getTtsType() == -1 )
    	{
    		Toast.makeText( context, R.string.install_tts_tips, Toast.LENGTH_SHORT).show();
    		
    		tts = new TextToSpeech( context, new TextToSpeech.OnInitListener() {
    			
                @Override
                public void onInit(int status) {
                	Gorilla.getInstance().setTtsEngineInfoList( tts.getEngines() );
                	
                	Intent intent = new Intent();
					intent.setClass( context, AboutActivity.class);
		        	intent.putExtra( "defautTTS", tts.getDefaultEngine() );
					context.startActivity( intent );
					
					tts.shutdown();
                }
            });
    		
    		
    		
    		return false;
        }
    	else
    	{
    		return true;
    		
    	}
    }
}
