/*
 * Callback contract for speech output: buffering and speaking progress with positions, begin,
 * pause and resume, engine events, and completion carrying an ErrorInfo.
 */
package com.xm.gorilla.util;

import android.os.Bundle;

public interface SpeechCallback {

	public void onBufferProgress(int percentage, int beginPos, int endPos, String info);
	
	public void onCompleted(ErrorInfo error);
	
	public void onEvent(int eventType, int arg1, int arg2, Bundle obj);

	public void onSpeakBegin();
	
	public void onSpeakPaused();

	public void onSpeakProgress(int percentage, int beginPos, int endPos);

	public void onSpeakResumed();
	
}
