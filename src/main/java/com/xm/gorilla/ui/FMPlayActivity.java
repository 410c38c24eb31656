/*
 * Plays a live radio stream chosen from a shared play cursor by sending intents to a separate
 * playback service, each carrying an integer "op" and optional file, progress or start extras.
 * onCreate wires the views and listeners, then asks AudioSite to load live info. Its callbacks
 * post handler messages that fetch the stream URL and then start or switch playback depending on
 * loadState. Service broadcasts move the seek bar, set its range, advance a row or toggle play. A
 * sleep timer ticks once per second through the handler and pauses playback at zero.
 */
package com.xm.gorilla.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.xm.gorilla.MusicIntentReceiver;
import com.xm.gorilla.R;
import com.xm.gorilla.audio.AudioRefer;
import com.xm.gorilla.audio.AudioSite;
import com.xm.gorilla.callback.Callbacks.AudioCallback;
import com.xm.gorilla.callback.Callbacks.ResultHandler;
import com.xm.gorilla.MediaPlayService;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.TimeUtil;

import org.apache.commons.lang3.StringUtils;

//FM live play
public class FMPlayActivity extends Activity {

	// settings and listeners
	private static boolean verbose = true;
	/**
	 * Action string set on every intent sent to MediaPlayService; each of those intents also names
	 * the service class explicitly.
	 */
	private final String serviceAction = "com.xm.gorilla.service.MediaPlayService";
	private PhoneCallListener phoneListener;
	/**
	 * Registered with AudioManager in onCreate and unregistered in onDestroy, so the same
	 * component instance must be used for both calls.
	 */
	private ComponentName mediaButtonComponent;
	private BroadcastReceiver headsetReceiver;

	// state
	private int playState;
	/**
	 * Last position from the currentTime broadcast, in the same units as duration; the until-end
	 * timer option subtracts it from duration.
	 */
	private int currentTime;
	/**
	 * Set from the duration broadcast, which also makes it the seek bar maximum, so bar progress,
	 * currentTime and the value seekTo sends all share one scale.
	 */
	private int duration;
	/**
	 * Holds LOAD_STATE_FM or LOAD_STATE_TRACK and decides whether MSG_LIVE_PLAY_START starts
	 * playback with op 1 or switches with op 6.
	 */
	private int loadState;
	/**
	 * True from the start to the end of a seek bar drag, so onProgressChanged does not seek on
	 * every step of the drag.
	 */
	private boolean seekBarTracking;
	
	// timer status
	private int timerSeconds;
	
	// playing status
	private int position;
	/**
	 * URL returned by getListItemURL; startPlayback and switchTrack send it as the "file" extra,
	 * so it must be set before MSG_LIVE_PLAY_START is handled.
	 */
	private String fileName;
	/**
	 * Read from the "menu_index" extra, default 0, and sent to the service as "startProgress" by
	 * startPlayback.
	 */
	private int menuIndex;

	// ui
	private Context context;
	private ImageView playButton;
	private ImageView nextButton;
	private ImageView lastButton;
	private SeekBar seekBar;

	private TextView summaryView;
	private TextView moreView;

	private TextView timerInfoView;
	private Button timerButton;

	private Button favoriteButton;

	/**
	 * Order matters: the timer dialog switches on the item index 0 to 8, and indexes 2 to 7
	 * compute their seconds from the index itself.
	 */
	private String[] timerOptions = new String[] {
			"\u4e0d\u5f00\u542f", 
			"\u64ad\u5b8c\u5f53\u524d\u58f0\u97f3", 
			"10\u5206\u949f", 
			"20\u5206\u949f",
			"30\u5206\u949f", 
			"40\u5206\u949f", 
			"50\u5206\u949f", 
			"60\u5206\u949f",
			"90\u5206\u949f"

	};

	// controller
	private AudioSite audioController;

	// data
	private Cursor playCursor;
	/**
	 * Kept so onDestroy can detach phoneListener with LISTEN_NONE.
	 */
	private TelephonyManager telephonyManager;

	/**
	 * Registers for service broadcasts, media buttons, call state and headset plugging, then
	 * starts the first live info load; each registration made here has a matching release in
	 * onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("onCreate ...");
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.fm_living);

		// custom title bar layout
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_read);

		Intent intent = getIntent();
		menuIndex = intent.getIntExtra("menu_index", 0);
		String fmTitle = intent.getStringExtra("title");

		TextView title = (TextView) findViewById(R.id.textview_tx);
		if (!StringUtils.isEmpty(fmTitle)) {
			title.setText(fmTitle);
		}
		
		context = this;
		audioController = AudioSite.getSite();
		// The cursor and its row must be read before setupNextButton and setupLastButton run,
		// since both build their content descriptions from them.
		playCursor = audioController.getPlayCursor();
		position = playCursor.getPosition();
		Logger.debug("mCurrentPosition -->" + position);

		summaryView = (TextView) findViewById(R.id.summary);
		moreView = (TextView) findViewById(R.id.more);

		// play button
		setupPlayButton();

		// next, last button
		setupNextButton();
		setupLastButton();

		setupSeekBar();

		IntentFilter f = new IntentFilter();
		f.addAction("com.xm.music.currentTime");
		f.addAction("com.xm.music.duration");
		f.addAction("com.xm.music.next");
		f.addAction("com.xm.music.prepared");
		f.addAction("com.xm.music.buffering");
		f.addAction("com.xm.music.headsethook");
		// These are the actions mPlaybackStatus branches on; an action added here needs a branch
		// there, and one removed here is never delivered to it.
		registerReceiver(mPlaybackStatus, f);

		// media button
		mediaButtonComponent = new ComponentName(this,
				MusicIntentReceiver.class);

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);

		// phone
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		phoneListener = new PhoneCallListener();
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		telephonyManager.listen(phoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		// headset
		headsetReceiver = new HeadsetPlugReceiver();
		IntentFilter receiverFilter = new IntentFilter();
		receiverFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetReceiver, receiverFilter);

		favoriteButton = (Button) findViewById(R.id.title_read);
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips favorite membership, then relabels the button by querying
				// isFavoriteExistSelectID again rather than assuming the new state.
				if (audioController.isFavoriteExistSelectID()) {
					audioController.removeFormFavorite();
				} else {
					audioController.add2Favorite();
				}
				updateFavoriteButton();
				Toast.makeText(context, R.string.action_success, Toast.LENGTH_SHORT).show();
			}
		});
		
		timerInfoView = (TextView) findViewById(R.id.timer_info_tx);
		timerButton = (Button) findViewById(R.id.timer_bt);
		timerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setItems(timerOptions, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Logger.debug("i: " + which);
								switch (which) {
								case 0: // off
									// A tick is pending only while timerSeconds is positive, so
									// removing MSG_TICK first keeps two countdowns from running at
									// once.
									if (timerSeconds > 0) {
										handler.removeMessages(MSG_TICK);
									}
									timerSeconds = 0;
									timerInfoView.setVisibility(View.INVISIBLE);
									break;

								case 1: // until the current audio ends
									if (timerSeconds > 0) {
										handler.removeMessages(MSG_TICK);
									}
									Logger.debug("mDuration: " + duration);
									Logger.debug("mCurrentTime: " + currentTime);
									// Keeps five seconds of margin before the end. Example:
									// duration 185000 and currentTime 60000 give 125000 / 1000 - 5
									// = 120 seconds. A gap of five seconds or less gives zero or a
									// negative value, and the first tick then ends the countdown.
									timerSeconds = (duration - currentTime) / 1000 - 5;
									Logger.debug("timerCycle: " + timerSeconds);
								
									timerInfoView.setVisibility(View.VISIBLE);
									timerInfoView.setText(getString(R.string.timer_info) + TimeUtil.secToTime2(timerSeconds));
									// The first tick fires one second later; from then on
									// tickTimer reschedules itself.
									handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
									break;

								case 2: // 10 min
								case 3: // 20 min
								case 4: // 30 min
								case 5: // 40 min
								case 6: // 50 min
								case 7: // 60 min
									if (timerSeconds > 0) {
										handler.removeMessages(MSG_TICK);
									}

									// The index minus one gives the tens of minutes: which 2 gives
									// 10 * 1 * 60 = 600 seconds, and which 7 gives 10 * 6 * 60 =
									// 3600 seconds.
									timerSeconds = 10 * (which - 1) * 60;
							
									timerInfoView.setVisibility(View.VISIBLE);
									timerInfoView.setText(getString(R.string.timer_info) + TimeUtil.secToTime2(timerSeconds));
									handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
									break;

								case 8: // 90 min
									if (timerSeconds > 0) {
										handler.removeMessages(MSG_TICK);
									}

									// Index 8 is set directly because the tens formula would give
									// 10 * 7 * 60 = 4200 seconds.
									timerSeconds = 90 * 60;
								
									timerInfoView.setVisibility(View.VISIBLE);
									timerInfoView.setText(getString(R.string.timer_info) + TimeUtil.secToTime2(timerSeconds));
									handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
									break;
								}
							}
						}
					);
				builder.show();
			}
		});
		
		// loadState must be FM before loadLivingInfo runs, so that the first MSG_LIVE_PLAY_START
		// calls startPlayback rather than switchTrack.
		summaryView.setText(R.string.audio_living_ready_fm);
		loadState = LOAD_STATE_FM;
		loadLivingInfo();

	}

	/**
	 * The callback does no UI work. It posts MSG_FM_LOADED on success, or MSG_ERROR with the
	 * message text on failure, and handleMessage does the rest.
	 */
	private void loadLivingInfo() {
		audioController.loadFMLiving(new ResultHandler() {

			@Override
			public void onResult(Boolean result, String msg) {
				Logger.debug("result " + result + " msg " + msg);
				if (result) {
					handler.obtainMessage(MSG_FM_LOADED).sendToTarget();
				} else {
					Message ms = handler.obtainMessage();
					ms.obj = msg;
					ms.what = MSG_ERROR;
					ms.sendToTarget();
				}
			}
		});
	}

	/**
	 * Runs after each successful load, from MSG_FM_LOADED and from the track branch of
	 * MSG_LIVE_PLAY_START.
	 */
	private void refreshInfo() {
		updateSummary();
		updateFavoriteButton();
	}

	private void updateFavoriteButton() {
		if (audioController.isFavoriteExistSelectID()) {
			favoriteButton.setText(R.string.like_remove);
		} else {
			favoriteButton.setText(R.string.add_2_like_radio);
		}
	}

	/**
	 * A null or empty string leaves its view's current text in place instead of clearing it.
	 */
	private void updateSummary() {
		String summary = audioController.getLivingSummary();
		String more = audioController.getLivingMore();
		Logger.debug("summary " + summary);
		Logger.debug("more " + more);
		if (!StringUtils.isEmpty(summary)) {
			summaryView.setText(summary);
		}
		if (!StringUtils.isEmpty(more)) {
			moreView.setText(more);
		}
	}

	/**
	 * An empty message shows no toast and leaves the summary unchanged, but the extra info line is
	 * cleared in every case.
	 */
	private void showError(String msg) {
		if (!StringUtils.isEmpty(msg)) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			summaryView.setText(msg);
		}
		moreView.setText("");
	}

	/**
	 * Displays the value before decrementing. A start of 2 shows 2, then shows 1 and reaches 0,
	 * which hides the label and pauses if playState is 1. A new tick is scheduled only while the
	 * count stays positive, and that ends the chain.
	 */
	private void tickTimer() {
		timerInfoView.setText(getString(R.string.timer_info) + TimeUtil.secToTime2(timerSeconds));
		timerSeconds--;
		if (timerSeconds > 0) {
			handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
		} else {
			timerSeconds = 0;
			timerInfoView.setVisibility(View.INVISIBLE);
			// 1 = playing
			if (playState == 1) {
				pausePlayback();
			}
			Logger.debug("end");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * The receivers, media button receiver and phone listener set up in onCreate are all released
	 * here. The service is sent op 3 to reset and is then stopped. Pending timer ticks are
	 * removed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so tickTimer cannot run after the activity is gone.
		handler.removeMessages(MSG_TICK);
		unregisterReceiver(mPlaybackStatus);
		// unregister media button
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);

		unregisterReceiver(headsetReceiver);
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);

		// reset service
		resetService();
		// stop service
		stopService(new Intent(this, MediaPlayService.class));

	}

	/**
	 * Swaps in the cursor returned by updatePlayCursor; position is left as it was and keeps the
	 * old row number.
	 */
	private void refreshCursor() {
		playCursor = audioController.updatePlayCursor(playCursor);
		Logger.debug("get new cursor: " + playCursor.getCount());
	}

	/**
	 * Fetches the URL for the cursor's current row. Success stores it and posts
	 * MSG_LIVE_PLAY_START; failure only logs, so nothing starts playing.
	 */
	private void fetchItemUrl() {
		audioController.getListItemURL(playCursor,
				playCursor.getPosition(), new AudioCallback() {
					
					public void onSucceed(String String) {
						Logger.debug("get url: " + String);
						fileName = String;
						handler.sendEmptyMessage(MSG_LIVE_PLAY_START);
					}

					public void onFailed() {
						Logger.error("error, not get list item url!");		
					}

					@Override
					public void onSucceed(AudioRefer adRefer) {
						
					}
				});

	}

	/**
	 * Sets state 1, gives the button its pause description and sends op 1 with the URL and
	 * menuIndex, then posts MSG_PROGRESS_UPDATE.
	 */
	private void startPlayback() {
		Logger.debug("play ...");
		Logger.debug("mFileName " + fileName);
		playState = 1;
		playButton.setImageResource(R.drawable.play_btn_selector);
		playButton.setContentDescription(getString(R.string.pause));
		Intent i = new Intent(this, MediaPlayService.class);
		i.setAction(serviceAction);
		i.putExtra("op", 1);
		i.putExtra("file", fileName);
		i.putExtra("startProgress", menuIndex);
		startService(i);
		handler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
	}

	/**
	 * The description names the next row's title, or the end marker on the last row; the click
	 * always calls showNextTrack, which runs its own bounds check.
	 */
	private void setupNextButton() {
		nextButton = (ImageView) findViewById(R.id.nextBtn);

		if (position == playCursor.getCount() - 1) {

			nextButton.setContentDescription(getString(R.string.end_one));

		} else {

			String contString = getString(R.string.next_one)
					+ audioController.getTitle(playCursor, position + 1);
			nextButton.setContentDescription(contString);

		}
		nextButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				showNextTrack(position, position + 1);

			}
		});
	}

	/**
	 * The first-row test reads the cursor position that onCreate copied into position, so both
	 * agree at setup; at row 0 the click passes -1, and showLastTrack loads nothing then.
	 */
	private void setupLastButton() {

		lastButton = (ImageView) findViewById(R.id.lastBtn);
		if (playCursor.getPosition() == 0) {

			lastButton.setContentDescription(getString(R.string.first_one));
		} else {

			String contString = getString(R.string.last_one)
					+ audioController.getTitle(playCursor, position - 1);

			lastButton.setContentDescription(contString);

		}
		lastButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				showLastTrack(position, position - 1);

			}
		});
	}

	private void setupSeekBar() {

		seekBar = (SeekBar) findViewById(R.id.seekbar);
		// This maximum of 100 holds only until the first duration broadcast replaces it.
		seekBar.setMax(100);
		seekBar.setProgress(0);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar bar) {
				if (verbose)
					Logger.info("onStopTrackingTouch()");
				seekBarTracking = false;
				seekTo(bar.getProgress());

			}

			public void onStartTrackingTouch(SeekBar bar) {
				if (verbose)
					Logger.info("onStartTrackingTouch()");
				seekBarTracking = true;
				// Pausing at drag start is undone on release, because seekTo sets playState back
				// to 1.
				pausePlayback();
			}

			public void onProgressChanged(SeekBar bar, int progress,
					boolean fromuser) {

				// Only user changes outside a drag seek; a drag seeks once on release. Progress set
				// from the currentTime broadcast also fires this callback, and without this check it
				// would seek back to where it already is.
				if (fromuser && !seekBarTracking) {
					if (verbose)
						Logger.info("onProgressChanged for fromUser");
					seekTo(progress);
				}

			}
		});

	}

	/**
	 * Puts the button in the playing state if needed, then sends op 4 when isOnLine is true and op
	 * 5 otherwise, with the raw bar progress as "progress".
	 */
	protected void seekTo(int seekBarProgress) {
		Logger.debug("seekBarChange: " + seekBarProgress);
		if (playState != 1) {
			playState = 1;
			playButton.setImageResource(R.drawable.play_btn_selector);
			playButton.setContentDescription(getString(R.string.pause));
		}
		Intent i = new Intent(this, MediaPlayService.class);
		i.setAction(serviceAction);
		if (audioController.isOnLine()) {
			i.putExtra("op", 4);
		} else {
			i.putExtra("op", 5);
		}
		i.putExtra("progress", seekBarProgress);
		startService(i);
	}

	/**
	 * currentPos drives the bounds checks and newPos only the load. With 5 rows, currentPos 4 only
	 * marks the end and loads nothing. currentPos 3 marks next as the end and loads row 4.
	 * currentPos 2 or less also names row currentPos + 2 as the next one.
	 */
	private void showNextTrack(int currentPos, int newPos) {

		Logger.debug("next One, currentPos: " + currentPos);
		Logger.debug("next One, get count: " + playCursor.getCount());
		if (currentPos == playCursor.getCount() - 1) {
			nextButton.setContentDescription(getString(R.string.end_one));
		} else {
			if (currentPos == playCursor.getCount() - 2) {
				nextButton.setContentDescription(getString(R.string.end_one));
			}
			String lastOneText = getString(R.string.last_one)
					+ audioController.getTitle(playCursor,
							playCursor.getPosition());
			lastButton.setContentDescription(lastOneText);

			if (currentPos <= playCursor.getCount() - 3) {

				String nextOneText = getString(R.string.next_one)
						+ audioController.getTitle(playCursor, currentPos + 2);
				nextButton.setContentDescription(nextOneText);
			}

			loadTrack(newPos);
		}
	}

	/**
	 * Negative rows are refused. The cursor and position move before the load, so getListItemURL
	 * in the callback reads the new row. Success sets loadState to TRACK before posting
	 * MSG_LIVE_PLAY_START, so the handler switches instead of starting; failure posts MSG_ERROR.
	 */
	private void loadTrack(int index) {
		
		if (index < 0) {
			Logger.error("wrong pos.");
			return;
		}
		
		playCursor.moveToPosition(index);
		position = index;
		audioController.loadFMLiving(playCursor, new ResultHandler() {
			
			@Override
			public void onResult(Boolean result, String msg) {
				Logger.debug("result " + result + " msg " + msg);
				if (result) {
					Logger.debug("success");
					audioController.getListItemURL(playCursor,
							playCursor.getPosition(), new AudioCallback() {
								
								public void onSucceed(String fileName) {
									Logger.debug("get url: " + fileName);
									FMPlayActivity.this.fileName = fileName;
									loadState = LOAD_STATE_TRACK;
									handler.sendEmptyMessage(MSG_LIVE_PLAY_START);
								}

								public void onFailed() {
									Logger.error("error, not get list item url!");		
								}

								@Override
								public void onSucceed(AudioRefer adRefer) {
								}
							});
				} else {
					Logger.error("error");
					Message ms = handler.obtainMessage();
					ms.obj = msg;
					ms.what = MSG_ERROR;
					ms.sendToTarget();
				}
			}
		});
	}

	/**
	 * At row 0 it only marks the first one and loads nothing. Example: currentPos 1 marks last as
	 * first and names row 1 as next; currentPos 3 names row 1 as last and row 3 as next. Both then
	 * load newPos.
	 */
	private void showLastTrack(int currentPos, int newPos) {

		Logger.debug("last one");
		Logger.debug("currentPos: " + currentPos);
		Logger.debug("newPos : " + newPos);
		if (currentPos == 0) {

			lastButton.setContentDescription(getString(R.string.first_one));
		} else {
			if (currentPos == 1) {
				lastButton.setContentDescription(getString(R.string.first_one));
			}
			if (currentPos >= 2) {
				String lastOneText = getString(R.string.last_one)
						+ audioController.getTitle(playCursor, currentPos - 2);
				lastButton.setContentDescription(lastOneText);
			}
			String nextOneText = getString(R.string.next_one)
					+ audioController.getTitle(playCursor, currentPos);
			nextButton.setContentDescription(nextOneText);

			loadTrack(newPos);
		}
	}

	/**
	 * Picks the direction by comparing with position, and an equal position takes showLastTrack;
	 * the neighbour descriptions are computed from the old row, not from pos.
	 */
	private void jumpToPosition(int pos) {

		Logger.debug("new pos: " + pos);
		Logger.debug("mCurrentPosition: " + position);

		if (pos > position) {
			showNextTrack(position, pos);
		} else {
			showLastTrack(position, pos);
		}
	}

	/**
	 * Updates the button as startPlayback does, but sends op 6 with only the file, no start
	 * progress and no progress message.
	 */
	private void switchTrack() {
		Logger.info("change ");
		Logger.debug("mFileName: " + fileName);
		playState = 1;
		playButton.setImageResource(R.drawable.play_btn_selector);
		playButton.setContentDescription(getString(R.string.pause));
		Intent i = new Intent(this, MediaPlayService.class);
		i.setAction(serviceAction);
		i.putExtra("op", 6);
		i.putExtra("file", fileName);
		startService(i);
	}

	/**
	 * onDestroy sends this op 3 intent before calling stopService.
	 */
	private void resetService() {
		Logger.debug("reset ...");
		Intent i = new Intent(this, MediaPlayService.class);
		i.setAction(serviceAction);
		i.putExtra("op", 3);
		startService(i);
	}

	/**
	 * Sets state 2 and the play description, then sends op 2; every pause in this class goes
	 * through here, so playState stays in step with the button.
	 */
	private void pausePlayback() {
		Logger.debug("pause ...");

		playButton.setImageResource(R.drawable.pause_btn_selector);
		playButton.setContentDescription(getString(R.string.play));
		Intent i = new Intent(this, MediaPlayService.class);
		i.setAction(serviceAction);
		i.putExtra("op", 2);
		playState = 2;
		startService(i);

	}

	/**
	 * Any other state, including the initial 0 before startPlayback has run, is ignored, so the
	 * play button and the headset hook do nothing until the first stream starts.
	 */
	private void togglePlayPause() {
		// 1 = playing, 2 = paused
		switch (playState) {
		case 1:
			pausePlayback();
			break;

		case 2:
			startPlayback();
			break;

		default:
			break;
		}
	}

	private void setupPlayButton() {
		playButton = (ImageView) findViewById(R.id.playBtn);
		playButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				togglePlayPause();
			}
		});

	}

	// phone state listener
	private class PhoneCallListener extends PhoneStateListener {
		/**
		 * Only ringing acts, pausing if playing; nothing resumes playback when the call state
		 * returns to idle.
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				Logger.debug("phone is ringing!");
				if (playState == 1) {
					pausePlayback();
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Logger.debug("off hook");
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			}
		}

	}

	// plug in, plug out headset
	private class HeadsetPlugReceiver extends BroadcastReceiver {

		/**
		 * Headset plug is a sticky broadcast, so registering replays the current state at once,
		 * and isInitialStickyBroadcast skips that replay. State 0 pauses playback if it is
		 * playing; the default of 2 matches neither branch.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("state") && !isInitialStickyBroadcast()) {
				if (intent.getIntExtra("state", 2) == 0) {
					Logger.debug("out ...");
					if (playState == 1) {
						pausePlayback();
					}
				} else if (intent.getIntExtra("state", 2) == 1) {
					Logger.debug("in ...");
				}
			}
		}
	}

	/**
	 * Message codes and load states share one block; LOAD_STATE values are compared only with
	 * loadState, never with msg.what.
	 */
	private static final int MSG_ERROR = 0x0C;
	private static final int MSG_PROGRESS_UPDATE = 0x01;

	private static final int LOAD_STATE_FM = 0x03;
	private static final int LOAD_STATE_TRACK = 0x04;
	private static final int MSG_LIVE_PLAY_START = 0x05;
	/**
	 * The sender must put the target row in msg.obj as an Integer.
	 */
	private static final int MSG_JUMP_TO = 0x06;
	private static final int MSG_REFRESH_CURSOR = 0x07;
	private static final int MSG_TICK = 0x08;
	private static final int MSG_FM_LOADED = 0x0B;

	private static final int MSG_LIVE_BUFFERING_START = 0x0D;

	// message handler
	private Handler handler = new Handler() {

		// Created as an activity field, so it runs on the main thread's looper; results from
		// AudioSite reach the UI only through messages posted here.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Logger.debug("msg.what " + msg.what);
			switch (msg.what) {
			// The FM state arrives through fetchItemUrl after the first load; the TRACK state
			// arrives through loadTrack after a next, previous or jump move.
			case MSG_LIVE_PLAY_START:
				if (loadState == LOAD_STATE_FM) {
					startPlayback();
				} else if (loadState == LOAD_STATE_TRACK) {
					Toast.makeText(context, R.string.audio_living_ready_fm,
							Toast.LENGTH_SHORT).show();
					refreshInfo();
					switchTrack();
				}
				break;

			case MSG_JUMP_TO:
				int pos = ((Integer) msg.obj).intValue();
				jumpToPosition(pos);
				break;
			case MSG_REFRESH_CURSOR:
				refreshCursor();
				break;
			case MSG_ERROR:
				String errorMsg = (String) msg.obj;
				showError(errorMsg);
				break;
			case MSG_TICK:
				tickTimer();
				break;
			case MSG_FM_LOADED:
				Toast.makeText(context, R.string.audio_living_ready_fm,
						Toast.LENGTH_SHORT).show();
				refreshInfo();
				fetchItemUrl();
				break;

			case MSG_LIVE_BUFFERING_START:
				Toast.makeText(context, R.string.audio_living_buffering_fm,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Logger.error("wrong message type.");
			}
		}

	};

	// broadcast receiver
	private BroadcastReceiver mPlaybackStatus = new BroadcastReceiver() {

		// The currentTime branch sets bar progress directly, which is why onProgressChanged seeks
		// only on changes made by the user.
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.equals("com.xm.music.currentTime")) {

				currentTime = intent.getExtras().getInt("currentTime");
				seekBar.setProgress(currentTime);

			} else if (action.equals("com.xm.music.duration")) {

				duration = intent.getExtras().getInt("duration");
				Logger.debug("duration: "
						+ intent.getExtras().getInt("duration"));
				seekBar.setMax(duration);

			} else if (action.equals("com.xm.music.next")) {

				// Advances one row as if next were pressed and shows the paused look while the new
				// stream loads; playState is left unchanged.
				showNextTrack(position, position + 1);
				// update status
				playButton.setImageResource(R.drawable.pause_btn_selector);
				playButton.setContentDescription(getString(R.string.play));

			} else if (action.equals("com.xm.music.prepared")) {
				Logger.debug("MUSIC_PREPARED");

			} else if (action.equals("com.xm.music.buffering")) {
				Logger.debug("MUSIC_BUFFERING_START");
				handler.obtainMessage(MSG_LIVE_BUFFERING_START).sendToTarget();
				
			} else if (action.equals("com.xm.music.headsethook")){
				
				Logger.debug("KEYCODE_HEADSETHOOK");
				// Same toggle as a tap on the play button.
				togglePlayPause();
			}

		}
	};

}
