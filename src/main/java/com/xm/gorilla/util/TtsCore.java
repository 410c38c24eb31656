package com.xm.gorilla.util;

import android.content.Context;
import android.os.Bundle;

import com.xm.gorilla.Gorilla;

/**
 * Base class for text-to-speech engines; callers obtain the engine for the configured type through
 * getInstance.
 */
public abstract class TtsCore {
	/**
	 * Returns the engine for the configured TTS type, or null if the type is not supported.
	 */
	public static TtsCore getInstance() {
		int ttsType = Gorilla.getInstance().getTtsType();
		SystemTts tts;
		// Only type 1 is supported, which selects SystemTts; every other value is logged and
		// yields null, so callers must check the result.
		if (ttsType != 1) {
			Logger.e("error wrong type: " + ttsType);
			tts = null;
		} else {
			Logger.d("Constant.SYSTEM_TTS");
			tts = SystemTts.getInstance();
		}
		return tts;
	}

	public abstract void init(Context context,InitListener listener);

	public abstract void setParams(Context context);

	public abstract void speak(String text, SynthesisListener mTtsListener);

	public abstract void clear();

	/**
	 * An inner non-static class, so creating one requires an enclosing TtsCore instance. The
	 * constructor ignores the exception it is given.
	 */
	public class SpeechError extends Exception {
		public static final int TIP_ERROR_IVP_EXTRA_RGN_SOPPORT = 56;
		public static final int TIP_ERROR_IVP_GENERAL = 55;
		private static final long serialVersionUID = 4434424251478985596L;

		public SpeechError(Exception e) {}
	}

	/**
	 * Playback and synthesis events; onCompleted marks the end of a speak call.
	 */
	public interface SynthesisListener {

        /**
         * 开始播放
         */
        public void onSpeakBegin();

        /**
         * 暂停播放
         */
        public void onSpeakPaused();

        /**
         * 合成进度
         *
         * @param percent
         *            播放进度
         */
        public void onUpdateCompletedProgress(int percent);

        /**
         * 缓冲进度
         *
         * @param percent
         *            缓冲进度
         * @param beginPos 缓冲开始时间
         * @param endPos 缓冲结束时间
         * @param info
         *            附加信息
         */
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info);

        /**
         * 暂停后恢复播放
         */
        public void onSpeakResumed();

        /**
         * 播放进度
         *
         * @param percent
         *            进度
         * @param beginPos 播放开始时间
         * @param endPos 播放结束时间
         */
        public void onSpeakProgress(int percent, int beginPos, int endPos);

        /**
         * 扩展预留接口
         */
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj);

        /**
         * 结束回调
         */

        public void onCompleted(SpeechError error);
    }

	/**
	 * Reports the result of init; a code of 0 means success.
	 */
	public interface InitListener {
        /**
         * 初始化完成回调接口
         *
         * @param code
         *            错误码。成功则返回 0
         */
        public void onInit(int code);
    }
	
	public abstract void pause();
	
	public abstract void resume();
	
	public abstract void stopSpeaking();
	
}
