/*
 * Reads long text aloud through the TtsCore engine one piece at a time. `setPage` gives the text
 * to a TextSplitter, and `speak` sends its first piece to the engine. The private `speakCallback`
 * receives the engine's events and, each time a piece completes without error, speaks the next one
 * until `hasMore` is false. Events are relayed to whichever of the current SynthesisListener and
 * the deprecated SpeechCallback are set. The constructor initialises the engine and a reusable
 * Toast, and `setPage` must be called before `speak`.
 */
package com.xm.gorilla.util;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

public class SpeechController {
	private Context context;
	TtsCore engine;
	private Toast toast;
	public SpeechController(Context context) {
		this.context = context;
		changeTts();
	}
	
	/**
	 * Re-reads the engine from TtsCore.getInstance() and initialises it; the constructor runs this
	 * once.
	 */
	public void changeTts(){
		engine = TtsCore.getInstance();
		initTts();
	}
	
	public void clear(){
		if (engine != null) engine.clear();
	}
	
	public void stopSpeaking(){
		if (engine != null) engine.stopSpeaking();
	}

	/**
	 * Always registers the controller's own speakCallback, not the caller's listener, so the
	 * controller sees each completion first and can chain the next piece.
	 */
	private void speakText(String text) {
		Logger.debug("speak: " + text);
		engine.speak(text, speakCallback);
	}
	
	public void pause(){
		Logger.debug("pause");
		if (engine != null) engine.pause();
	}
	
	public void resume(){
		Logger.debug("resume");
		if (engine != null) engine.resume();
	}

	@Deprecated
	public void speak(SpeechCallback callback){
		this.deprecatedListener = callback;
		String text = pager.getString();
		Logger.debug("speak: " + text);
		speakText(text);
	}	
	
	public void speak(TtsCore.SynthesisListener listener){
		this.listener = listener;
		String text = pager.getString();
		Logger.debug("speak: " + text);
		speakText(text);
	}
	
	public void setPage(String content){
		Logger.debug("setPaged in");
		pager.setContent(content);
	}
	
    /**
     * Field initialisers run before the constructor body, so this splitter, initListener and
     * speakCallback already exist when the constructor calls changeTts.
     */
    private TextSplitter pager = new TextSplitter();
    
    /**
     * Position queries and setPos go straight to the splitter; setPos changes where the next piece
     * handed out by getString starts.
     */
    public int getPos(){
    	return pager.getPos();
    }

    public int getEndPos(int pos){
    	return pager.getEndPos(pos);
    }
    
    public void setPos(int pos){
    	pager.setPos(pos);
    }    
    
    private SpeechCallback deprecatedListener;
    private TtsCore.SynthesisListener listener;
    /**
     * The Toast is created here with empty text and reused by showTip. The return value is always
     * 0.
     */
    private int initTts() { 
		if (null != engine) {
			toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
			engine.init(context, initListener);
			// setParams runs after init on the same engine, so the engine's speaking parameters
			// are in place before any speak call.
			engine.setParams(context);
		}
		return 0;
	}
    
    private TtsCore.InitListener initListener = new TtsCore.InitListener() {
		@Override
		public void onInit(int code) {
			Logger.debug("InitListener novelListInit() code = " + code);
			// Any non-zero code counts as failure and is shown in a toast together with the code.
			if (code != 0) {
				showTip("初始化失败,错误码：" + code);
			}
		}
	};
	
	private TtsCore.SynthesisListener speakCallback = new TtsCore.SynthesisListener() {
		@Override
		public void onSpeakBegin() {
			Logger.debug("开始播放");
			if (null != deprecatedListener) {
				deprecatedListener.onSpeakBegin();
			}
			if (null != listener) {
				listener.onSpeakBegin();
			}
		}

		@Override
		public void onSpeakPaused() {
			Logger.debug("暂停播放");
			if (null != deprecatedListener) {
				deprecatedListener.onSpeakPaused();
			}
			if (null != listener) {
				listener.onSpeakPaused();
			}
		}

		@Override
		public void onSpeakResumed() {
			Logger.debug("继续播放");
			if (null != deprecatedListener) {
				deprecatedListener.onSpeakResumed();
			}
			if (null != listener) {
				listener.onSpeakResumed();
			}
		}

		@Override
		public void onSpeakProgress(int percent, int begin, int end) {
			if (null != deprecatedListener) {
				deprecatedListener.onSpeakProgress(percent, begin, end);
			}
			if(null != listener){
				listener.onSpeakProgress(percent, begin, end);
			}
		}

		@Override
		public void onCompleted(TtsCore.SpeechError error) {
			// A null error means the piece finished; the next piece is queued right away, and
			// listeners hear onCompleted only after the last one or on an error.
			if (null == error) {
				Logger.debug("播放完成");
				if (pager.hasMore()) {
					String text = pager.getString();
					speakText(text);
					if (null != listener) {
						// Only the newer listener hears this progress update. It is sent after the
						// next piece has been taken, so it carries the splitter's position past
						// that piece.
						listener.onUpdateCompletedProgress(getPos());
					}
				} else {
					if (null != deprecatedListener) {
						deprecatedListener.onCompleted(null);
					}
					if(null != listener){
						listener.onCompleted(null);
					}
				}
			} else {
				showTip("播放出错了。");
				Logger.debug("error: " + "播放出错了");
				if (null != deprecatedListener) {
					// The deprecated listener receives the error wrapped in ErrorInfo, while the
					// newer listener receives the raw TtsCore.SpeechError.
					deprecatedListener.onCompleted(new ErrorInfo(error));
				}
				if(null != listener){
					listener.onCompleted(error);
				}
			}
		}
		
		// Buffer progress and the engine's own completed-progress events are deliberately ignored
		// here.
		@Override
		public void onBufferProgress(int percent, int begin, int end, String info) {
			
		}

		@Override
		public void onUpdateCompletedProgress(int pos) {
			
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			// Engine events go only to the newer listener; the deprecated callback never receives
			// them.
			Logger.debug("onEvent: " + "播放出错了");
			if(null != listener){
				listener.onEvent(eventType, arg1, arg2, obj);
			}
		}
	};
	
	/**
	 * Requires initTts to have created the toast, which happens only when the engine was non-null.
	 */
	public void showTip(String str) {
		toast.setText(str);
		toast.show();
	}

}
