/*
 * Implements the TtsCore contract on Android's TextToSpeech as a singleton created eagerly. `init`
 * builds the TextToSpeech for the engine package that Gorilla reports; on success it selects the
 * China locale and installs a progress listener. That listener forwards start, done and error to
 * the SynthesisListener most recently passed to `speak`. Every utterance carries the one id put in
 * by `setParams`. `pause` stops playback, and `resume` speaks the whole last text again from its
 * beginning.
 */
package com.xm.gorilla.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import com.xm.gorilla.Gorilla;

import java.util.HashMap;
import java.util.Locale;

public class SystemTts extends TtsCore {
	private TextToSpeech tts;
	private static SystemTts instance = new SystemTts();
	private HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * The single utterance id shared by every speak call, so the progress callbacks cannot tell
	 * one utterance from another.
	 */
	private String utteranceTag = "wpta";

	private SystemTts() {
		Logger.debug("create sysTts.");
	}
	
	public static SystemTts getInstance(){
		return instance;
	}

	@Override
	public void init(Context context,final InitListener initListener) {
		String engine = Gorilla.getInstance().getTtsPackage();
      // The engine starts asynchronously. The callbacks below exist only after onInit reports
      // SUCCESS, and speaking before then is not heard through them.
      tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
          @Override
          public void onInit(int status) {
              if (status == TextToSpeech.SUCCESS) {
                  int result = tts.setLanguage(Locale.CHINA);
                  if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE
                          && result != TextToSpeech.LANG_AVAILABLE) {
                      // An unsupported language only produces a warning toast; setup continues and
                      // the progress listener is still installed.
                      Toast.makeText(context,
                              "TTS暂时不支持中文语音的朗读！", Toast.LENGTH_SHORT)
                              .show();
                  }
                  tts.setOnUtteranceProgressListener(
  						new UtteranceProgressListener() {
  							@Override
  							public void onStart(String utteranceId) {
  								Logger.debug("-----------------:" + utteranceId + "onStart");
  								callback.onSpeakBegin();
  							}

  							@Override
  							public void onDone(String utteranceId) {
  								Logger.debug("-----------------:" + utteranceId + " onDone");
  	    						// Completion is reported as onCompleted(null), which is what makes
  	    						// SpeechController move on to its next piece.
  	    						callback.onCompleted(null);
  							}

  							@Override
  							public void onError(String utteranceId) {
  	    						Logger.error(utteranceId + " onError");
  	    						// An error is forwarded as an event rather than as onCompleted
  	    						// with an error, so no next piece is queued after it.
  	    						callback.onEvent(1, 1, 1, null);
  							}
  		                });
              }
              // Called for every status, not only success. TextToSpeech.SUCCESS is 0, so
              // SpeechController's "code != 0" check flags exactly the failures.
              initListener.onInit(status);
          }
      }, engine);
	}

	@Override
	public void setParams(Context context) {
		// Progress callbacks fire only for utterances that carry an utterance id, so this must run
		// before speak for completions to be reported.
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceTag);
	}

	@Override
	public void clear() {
		if (null != tts) {
			tts.shutdown();
		}
	}

	@Override
	public void stopSpeaking() {
		Logger.debug("stopSpeaking");
		tts.stop();
	}

	private String text;
	private SynthesisListener callback;
	@Override
	public void speak(String text, SynthesisListener listener) {
		this.text = text;
		this.callback = listener;
		// QUEUE_FLUSH drops whatever is playing or queued, so each call replaces the current
		// utterance rather than appending to it.
		tts.speak(this.text, TextToSpeech.QUEUE_FLUSH, params);
	}

	@Override
	public void pause() {
		Logger.debug("pause");
		// Pause is a plain stop. After pausing halfway through a 200-character piece, resume
		// rereads all 200 characters.
		tts.stop();
	}

	@Override
	public void resume() {
		Logger.debug("pause");
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
	}
}
