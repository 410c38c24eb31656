/*
 * Runs a text-to-speech auto-read session for a novel chapter inside a dialog. It drives the
 * shared NovelSite. read() installs a speech listener, starts reading, builds the controls and
 * shows the dialog. A three-state field (0 not started, 1 speaking, 2 paused) decides what the
 * play button does and whether next or previous are accepted. An optional sleep timer counts down
 * once per second on timerHandler and ends the session through backToActivity(), which stops
 * speech and reports the chapter to callbackHandler.
 */
package com.xm.gorilla.novel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.xm.gorilla.R;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.TimeUtil;
import com.xm.gorilla.util.TtsCore;

public class AutoReadDialog implements View.OnClickListener {
	private int startPos;
	private Activity activity;
	private Dialog dialog;
	/**
	 * 0 means not started, 1 speaking, 2 paused; only story_auto_read() moves between these
	 * states.
	 */
	private int autoReadState;
	private String statusText;
	private NovelSite novelSite;
	private Button titleReadButton;
	private Button returnButton;
	/**
	 * True from read() until backToActivity(); callers read it through getAutoReadFlag().
	 */
	private Boolean autoReadFlag = false;
	private LayoutInflater layoutInflater;
	Handler callbackHandler;
	private Button timerButton;
	private String[] timerOptions;
	private TextView timerInfoText;

	/**
	 * Seconds left on the sleep timer; 0 means no countdown is running.
	 */
	private int timerRemaining;
	/**
	 * True only when the "finish current chapter" timer option is chosen; it is forwarded to
	 * NovelSite.setStopRead.
	 */
	private Boolean stopReadFlag;

	public AutoReadDialog(Activity activity, Handler callbackHandler) {
		this.activity = activity;
		dialog = new Dialog(this.activity, R.style.dialogRead);
		this.layoutInflater = this.activity.getLayoutInflater();
		this.callbackHandler = callbackHandler;
		this.timerOptions = new String[] { "不开启", "播完当前章节", "10分钟", "20分钟",
				"30分钟", "40分钟", "50分钟", "60分钟", "90分钟" };
	}

	/**
	 * Must run before any button is used, because novelSite is assigned here and every handler
	 * below uses it.
	 */
	public void read(int pos) {
		Logger.debug("read");
		autoReadFlag = true;
		startPos = pos;
		autoReadState = 0;
		stopReadFlag = false;
		novelSite = NovelSite.getNovelSite();
		novelSite.setListener(new TtsChapterListener() {
			@Override
			public void onSpeakBegin() {
			}

			@Override
			public void onBufferProgress(int percent, int beginPos, int endPos,
					String info) {
			}

			@Override
			public void onChapterSpeakProgress(int beginPos, int endPos,
					int speakPos) {
			}

			@Override
			public void onSpeakPaused() {
			}

			@Override
			public void onSpeakResumed() {
			}

			// Saves the spoken offset and the chapter's read position as speech advances, so the
			// place survives a stop.
			@Override
			public void onUpdateCompletedProgress(int completedProgress) {
				Logger.error("onUpdate Completed Progress: "
						+ completedProgress);
				novelSite.setReadContentPos(completedProgress);
				novelSite.updateReadPos(novelSite.autoReadGetChapter());
			}

			@Override
			public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			}

			@Override
			public void onCompleted(TtsCore.SpeechError error) {
			}

			@Override
			public void onSpeakProgress(int percent, int beginPos, int endPos) {
				Logger.info("onSpeakProgress");
			}

			@Override
			public void onChapterEnd() {
				// set read pos to zero
				novelSite.setReadContentPos(0);
				Logger.info("章节自动阅读完成!");
				Message msg = callbackHandler.obtainMessage();
				msg.what = 1013;
				msg.arg1 = novelSite.autoReadGetChapter();
				msg.sendToTarget();
			}
		});
		novelSite.autoReadInit();
		// Reading starts from the offset saved for the chapter at pos instead of the top of the
		// chapter.
		novelSite.setContentStartPos(novelSite.getContentReadPos(pos));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			// Backing out of the dialog runs the same teardown as the return button.
			public void onCancel(DialogInterface dialog) {
				backToActivity();
			}
		});
		View view = layoutInflater.inflate(R.layout.novel_auto_read, null);
		dialog.setContentView(view);
		titleReadButton = (Button) view.findViewById(R.id.title_read);
		titleReadButton.setOnClickListener(this);
		// 开始朗读
		titleReadButton.setText(activity
				.getString(R.string.content_auto_pause));
		story_auto_read();

		// next,previous item
		((Button) view.findViewById(R.id.auto_read_next_item))
				.setOnClickListener(this);
		((Button) view.findViewById(R.id.auto_read_prev_item))
				.setOnClickListener(this);

		timerInfoText = (TextView) view.findViewById(R.id.timer_info_tx);
		timerButton = (Button) view.findViewById(R.id.timer_bt);
		timerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
				alertDialog.setItems(timerOptions,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								Logger.debug("i: " + i);
								switch (i) {
								case 0:
									// 关闭
									if (timerRemaining > 0) {
										timerHandler.removeMessages(0);
									}
									timerRemaining = 0;
									timerInfoText.setVisibility(View.INVISIBLE);
									stopReadFlag = false;
									novelSite.setStopRead(stopReadFlag);
									break;
								case 1:
									// 播放完当前章节
									if (timerRemaining > 0) {
										timerHandler.removeMessages(0);
									}
									statusText = activity
											.getString(R.string.timer_read_chapter);
									timerInfoText.setVisibility(View.VISIBLE);
									timerInfoText.setText(statusText);
									stopReadFlag = true;
									novelSite.setStopRead(stopReadFlag);
									break;
								case 2:
								case 3:
								case 4:
								case 5:
								case 6:
								case 7:
									if (timerRemaining > 0) {
										timerHandler.removeMessages(0);
									}
									// Index i maps to i-1 tens of minutes: i=2 gives 1*10*60 = 600
									// s, and i=7 gives 6*10*60 = 3600 s.
									timerRemaining = (i - 1) * 10 * 60;
									stopReadFlag = false;
									novelSite.setStopRead(stopReadFlag);
									statusText = activity
											.getString(R.string.timer_info)
											+ TimeUtil
													.secToTime2(timerRemaining);
									timerInfoText.setVisibility(View.VISIBLE);
									timerInfoText.setText(statusText);

									// The first tick is queued one second out, and updateTimer()
									// requeues itself from there.
									timerHandler.sendEmptyMessageDelayed(0,
											1000);
									break;
								case 8:
									// 90分钟
									if (timerRemaining > 0) {
										timerHandler.removeMessages(0);
									}
									// 90 minutes does not fit the (i-1)*10 pattern, which would
									// give 70, so it is set directly to 5400 s.
									timerRemaining = 90 * 60;
									stopReadFlag = false;
									novelSite.setStopRead(stopReadFlag);
									statusText = activity
											.getString(R.string.timer_info)
											+ TimeUtil
													.secToTime2(timerRemaining);
									timerInfoText.setVisibility(View.VISIBLE);
									timerInfoText.setText(statusText);
									timerHandler.sendEmptyMessageDelayed(0,
											1000);
									break;
								default:
									Logger.error("wrong type!");

								}
							}
						});
				alertDialog.show();
			}
		});

		returnButton = (Button) view.findViewById(R.id.auto_read_return);
		returnButton.setOnClickListener(this);
		// show
		dialog.show();
		Display d = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		// Integer division happens first: a 1080-pixel display gives 1080/6*5 = 900. The width is
		// applied after show() so the window already exists.
		p.width = (d.getWidth() / 6) * 5;
		dialog.getWindow().setAttributes(p);
	}

	@Override
	public void onClick(View v) {
		int buttonId = v.getId();
		switch (buttonId) {
		case R.id.title_read:
			story_auto_read();
			break;
		case R.id.auto_read_next_item:
			nextItem();
			break;
		case R.id.auto_read_prev_item:
			prevItem();
			break;
		case R.id.auto_read_return:
			backToActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * Moves 0 to 1 by starting at startPos, 1 to 2 by pausing, and 2 to 1 by resuming. The button
	 * label always names the next action.
	 */
	public void story_auto_read() {
		switch (autoReadState) {
		case 0:
			startAutoRead(startPos);
			autoReadState = 1;
			break;
		case 1:
			novelSite.autoReadPause();
			autoReadState = 2;
			statusText = activity.getString(R.string.content_auto_read);
			titleReadButton.setText(statusText);
			break;
		case 2:
			novelSite.autoReadResume();
			autoReadState = 1;
			statusText = activity.getString(R.string.content_auto_pause);
			titleReadButton.setText(statusText);
			break;
		default:
			break;
		}
	}

	private void nextItem() {
		Logger.debug("story_auto_read_next in");
		// Skips are ignored unless speech is active. In descending chapter order, "next" maps to
		// NovelSite's previous item so the button follows reading direction.
		if (autoReadState != 1) {
			Logger.error("wrong tts reading status" + autoReadState);
		} else {
			if (novelSite.isAscOrder()) {
				novelSite.autoReadNextItem();
			} else {
				novelSite.autoReadPrevItem();
			}
		}
		return;
	}

	private void prevItem() {
		Logger.debug("story_auto_read_prev in");
		// Same rule as nextItem(), with the directions mirrored.
		if (autoReadState == 1) {
			if (novelSite.isAscOrder()) {
				novelSite.autoReadPrevItem();
			} else {
				novelSite.autoReadNextItem();
			}
		}
		return;
	}

	private void startAutoRead(int pos) {
		novelSite.autoRead(pos);
	}

	private void backToActivity() {
		Logger.debug("backToActivity in");
		this.autoReadFlag = false;
		// Both timer messages are removed so a queued tick or close cannot run after the dialog is
		// gone.
		timerHandler.removeMessages(0);
		timerHandler.removeMessages(1);
		timerRemaining = 0;
		novelSite.autoReadStop();
		dialog.dismiss();

		// Message 10000 tells the host activity which chapter speech stopped in.
		Message m = callbackHandler.obtainMessage();
		m.what = 10000;
		m.arg1 = novelSite.autoReadGetChapter();
		m.sendToTarget();
	}

	public Boolean getAutoReadFlag() {
		return autoReadFlag;
	}

	/**
	 * The no-argument Handler is bound to the Looper of the thread building this object. Message 0
	 * is a countdown tick and message 1 closes the session.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				updateTimer();
				break;
			case 1:
				backToActivity();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The label is updated before decrementing, so 600 is shown again on the first tick and 1 on
	 * the last.
	 */
	private void updateTimer() {
		String timerInfo = activity.getString(R.string.timer_info)
				+ TimeUtil.secToTime2(timerRemaining);
		timerInfoText.setText(timerInfo);
		timerRemaining -= 1;
		// When the count reaches 0, the label is hidden and message 1 is posted, which runs
		// backToActivity() on the handler thread.
		if (timerRemaining > 0) {
			// resend message
			timerHandler.sendEmptyMessageDelayed(0, 1000);
		} else {
			timerRemaining = 0;
			timerInfoText.setVisibility(View.INVISIBLE);
			timerHandler.obtainMessage(1).sendToTarget();
			Logger.debug("end");
		}
	}
}
