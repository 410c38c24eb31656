/*
 * Drives playback of the current album's tracks: it takes a controller and cursor from Gorilla,
 * prepares the selected track, then sends op-coded intents to MediaPlayService to play, pause,
 * seek, change and stop. Progress, duration, next-track, buffering and headset-hook broadcasts
 * from the service come back through musicReceiver and update the seek bar and saved progress.
 * Results from the asynchronous prepare and loadAt calls are posted as numbered messages to
 * handler, so view updates run on the handler's thread. loadState decides whether message 5 starts
 * first playback or switches track. A countdown sleep timer, the ringing-call listener and the
 * headset-unplug receiver all pause through pausePlayback, and onDestroy undoes each registration
 * made in onCreate.
 */
package com.xm.gorilla;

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
import android.os.Build;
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

import com.xm.gorilla.audio.AudioAlbumController;
import com.xm.gorilla.audio.AudioPlaybackHelper;
import com.xm.gorilla.data.DataCallbacks;
import com.xm.gorilla.util.LogUtil;
import com.xm.gorilla.util.TimeFormat;

import org.apache.commons.lang3.StringUtils;

public class FMPlayActivity extends Activity {

	private static boolean verbose = true;

	/**
	 * Index of the selected track in cursor; the next and last buttons and onPositionSelected read
	 * it, and switchToPosition is where it changes.
	 */
	private int position;
	private Cursor cursor;
	/**
	 * Read from the "menu_index" extra (0 when absent) and sent only with the op 1 play intent,
	 * never with a track change.
	 */
	private int startProgress;
	/**
	 * Set by onFileReady on first load or by a successful loadAt, and sent as the "file" extra of
	 * the play and change intents.
	 */
	private String fileName;

	// 3: first load, 4: switched track
	private int loadState;

	// 1: playing, 2: paused
	private int playState;
	private Context context;
	private AudioAlbumController musicPlayer;

	private ImageView playButton;
	private ImageView nextButton;
	private ImageView lastButton;

	private SeekBar seekBar;
	private TextView timerInfo;

	/**
	 * Both come from service broadcasts and also serve as seek bar progress and max; the timer
	 * divides their difference by 1000 to get seconds.
	 */
	private int currentTime, duration;
	private TextView summaryText;
	private TextView moreText;

	/**
	 * Remaining sleep-timer seconds; 0 means no countdown, which is why the dialog removes pending
	 * message 8 only when it is above 0.
	 */
	private int timerSeconds;

	private final String serviceClassName = "com.xm.gorilla.MediaPlayService";

	/**
	 * The index chosen here is the i the dialog listener switches on: 0 cancels, 1 counts to the
	 * end of the track, 2 to 7 are 10-minute steps and 8 is 90 minutes.
	 */
	private String[] timerOptions = new String[] {"不开启", "播完当前声音", "10分钟", "20分钟",
			"30分钟", "40分钟", "50分钟", "60分钟", "90分钟" };

	private AudioPlaybackHelper audioHelper;

	private ComponentName mediaButtonReceiver;

	private PhoneCallListener phoneCallListener;

	/**
	 * True while the thumb is being dragged, so onProgressChanged skips seeking and a single seek
	 * is sent on release.
	 */
	private boolean seekBarTracking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("onCreate ...");
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.fm_living);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_read);

		Intent intent = getIntent();
		startProgress=intent.getIntExtra("menu_index", 0);
		String title = intent.getStringExtra("title");

		TextView textViewTitle = (TextView)findViewById(R.id.textview_tx);
		if (!StringUtils.isEmpty(title)) {
			textViewTitle.setText(title);
		}

		context = this;


		audioHelper = new AudioPlaybackHelper(this, handler);

		// The cursor's current position becomes the starting track; this must run before the setup
		// calls below, which read position and cursor to build button descriptions.
		musicPlayer = Gorilla.getInstance().getAudioController(Gorilla.getInstance().getCurrentAlbum());
		cursor = musicPlayer.getCursor();
		position = cursor.getPosition();
		LogUtil.d("mCurrentPosition -->" + position);

		summaryText = (TextView) findViewById(R.id.summary);
		moreText = (TextView) findViewById(R.id.more);

		setupPlayButton();
		setupNextButton();
		setupLastButton();
		setupSeekBar();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.xm.music.currentTime");
		filter.addAction("com.xm.music.duration");
		filter.addAction("com.xm.music.next");
		filter.addAction("com.xm.music.prepared");
		filter.addAction("com.xm.music.buffering");
		filter.addAction("com.xm.music.headsethook");
		// From API 33 a runtime receiver must state its export flag; RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(musicReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			registerReceiver(musicReceiver, filter);
		}

		mediaButtonReceiver = new ComponentName(this, MusicIntentReceiver.class);
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

		TelephonyManager tPhoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneCallListener = new PhoneCallListener();
		// onDestroy passes LISTEN_NONE with the same listener object to stop these callbacks.
		tPhoneManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);

		headsetReceiver = new HeadsetPlugReceiver();
		IntentFilter headsetFilter = new IntentFilter();
		headsetFilter.addAction("android.intent.action.HEADSET_PLUG");
		registerReceiver(headsetReceiver, headsetFilter);

		likeButton = (Button)findViewById(R.id.title_read);
		likeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the like state, then relabels the button from the controller's new state
				// rather than the local flag.
				boolean liked = musicPlayer.isLiked();
				if (liked) {
					musicPlayer.removeLike();
				}else{
					musicPlayer.addLike();
				}
				updateLikeButton();
				Toast.makeText(context, R.string.action_success, Toast.LENGTH_SHORT).show();
			}
		});


		timerInfo = (TextView) findViewById(R.id.timer_info_tx);
		timerButton = (Button) findViewById(R.id.timer_bt);
		timerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setItems(timerOptions, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int i) {
						LogUtil.d("i: " + i);
						switch (i) {
						case 0: // 不开启
							// Removing the pending tick before setting a new value keeps a single
							// countdown chain; otherwise two chains would each decrement
							// timerSeconds.
							if (timerSeconds > 0) {
								handler.removeMessages(8);
							}
							timerSeconds = 0;
							timerInfo.setVisibility(View.INVISIBLE);
							break;
						case 1: // 播完当前声音
							if (timerSeconds > 0) {
								handler.removeMessages(8);
							}
							LogUtil.d("mDuration: " + duration);
							LogUtil.d("mCurrentTime: " + currentTime);
							// The 5-second margin makes the timer fire just before the track ends,
							// e.g. duration 300000 and currentTime 120000 give 180 - 5 = 175
							// seconds.
							timerSeconds = (duration - currentTime) / 1000 - 5;
							LogUtil.d("timerCycle: " + timerSeconds);
							timerInfo.setVisibility(View.VISIBLE);
							timerInfo.setText(getString(R.string.timer_info)
									+ TimeFormat.formatSeconds(timerSeconds));
							// The first tick arrives one second later and tickTimer schedules each
							// following one.
							handler.sendEmptyMessageDelayed(8, 1000);
							break;
						case 2: // 10分钟
						case 3: // 20分钟
						case 4: // 30分钟
						case 5: // 40分钟
						case 6: // 50分钟
						case 7: // 60分钟
							if (timerSeconds > 0) {
								handler.removeMessages(8);
							}
							// i counts in tens of minutes after 1, e.g. i = 2 gives 600 seconds
							// and i = 7 gives 3600.
							timerSeconds = (i - 1) * 10 * 60;
							timerInfo.setVisibility(View.VISIBLE);
							timerInfo.setText(getString(R.string.timer_info)
									+ TimeFormat.formatSeconds(timerSeconds));
							handler.sendEmptyMessageDelayed(8, 1000);
							break;
						case 8: // 90分钟
							if (timerSeconds > 0) {
								handler.removeMessages(8);
							}
							timerSeconds = 90 * 60;
							timerInfo.setVisibility(View.VISIBLE);
							timerInfo.setText(getString(R.string.timer_info)
									+ TimeFormat.formatSeconds(timerSeconds));
							handler.sendEmptyMessageDelayed(8, 1000);
							break;
						default:
							break;
						}
					}
				});
				builder.show();
			}
		});

		summaryText.setText(R.string.audio_living_ready_fm);


		// Marks a first load so that message 5 leads to startPlayback instead of changeTrack.
		loadState = 3;
		prepareMusic();
	}

	private void prepareMusic() {
		// The callback result is not used directly; it becomes message 11 on success or 12
		// carrying the error text, so the follow-up work runs on the handler's thread.
		musicPlayer.prepare(
				new DataCallbacks.ResultCallback() {

					@Override
					public void onResult(Boolean result, String msg) {
						LogUtil.d("result " + result + " msg " + msg);
						if (result) {
							Message m = handler.obtainMessage();
							m.what = 11;
							m.sendToTarget();
						}else{
							Message m = handler.obtainMessage();
							m.obj = msg;
							m.what = 12;
							m.sendToTarget();
						}
					}
				});
	}

	private BroadcastReceiver headsetReceiver;
	private Button likeButton;
	private Button timerButton;


	private void updateViews() {
		 updateSummary();
		 updateLikeButton();
	}

	private void updateLikeButton() {
		boolean liked = musicPlayer.isLiked();
		if (liked) {
			likeButton.setText(R.string.like_remove);
		}else{
			likeButton.setText(R.string.add_2_like_radio);
		}
	}

	private void updateSummary() {
		String summary = musicPlayer.getSummary();
		String more = musicPlayer.getMore();
		LogUtil.d("summary " + summary);
		LogUtil.d("more " + more);
		// Empty values leave the previous text in place, so the ready text set in onCreate stays
		// until a summary arrives.
		if (!StringUtils.isEmpty(summary)) {
			summaryText.setText(summary);
		}
		if (!StringUtils.isEmpty(more)) {
			moreText.setText(more);
		}
	}

	private void showError(String msg) {
		if (!StringUtils.isEmpty(msg)) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			summaryText.setText(msg);
		}
		// moreText is cleared even when msg is empty, while summaryText then keeps its old text.
		moreText.setText("");
	}

	// Handles playback, track switching and sleep timer messages
	private Handler handler = new Handler() {
		// On success, message 11 refreshes the views and calls onFileReady, which posts 5; message
		// 5 then starts or switches playback by loadState. Message 6 carries the target position
		// as an Integer in obj, and 12 carries the error text.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogUtil.d("msg.what " + msg.what);
			switch (msg.what) {
			case 8:
				tickTimer();
				break;
			case 7:
				refreshCursor();
				break;
			case 11:
				Toast.makeText(context, R.string.audio_living_ready_fm, Toast.LENGTH_SHORT).show();
				updateViews();
				onFileReady();
				break;
			case 5:
				if (loadState == 3){
					startPlayback();
				}else if (loadState == 4) {
					Toast.makeText(context, R.string.audio_living_ready_fm, Toast.LENGTH_SHORT).show();
					updateViews();
					changeTrack();
				}
				break;
			case 13:
				Toast.makeText(context, R.string.audio_living_buffering_fm, Toast.LENGTH_SHORT).show();
				break;
			case 12:
				String errorMsg = (String) msg.obj;
				showError(errorMsg);
				break;
			case 6:
				int newPos = (Integer) msg.obj;
				onPositionSelected(newPos);
				break;
			default:
				LogUtil.e("wrong message type.");
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(musicReceiver);
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
		unregisterReceiver(headsetReceiver);
		TelephonyManager tPhoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tPhoneManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
		// Drops any pending tick so tickTimer does not run against this destroyed activity.
		handler.removeMessages(8);

		// The stop op is sent as a start command before the service itself is stopped.
		stopPlayback();
		stopService(new Intent(this, MediaPlayService.class));
	}

	/**
	 * Shows the value and then decrements it, so from 2 the screen shows 2 then 1, after which the
	 * value reaches 0, the label hides and playback pauses if it is playing.
	 */
	private void tickTimer() {
		timerInfo.setText(getString(R.string.timer_info)
				+ TimeFormat.formatSeconds(timerSeconds));
		timerSeconds--;
		if (timerSeconds > 0) {
			handler.sendEmptyMessageDelayed(8, 1000);
		}else{
			timerSeconds = 0;
			timerInfo.setVisibility(View.INVISIBLE);
			if (playState == 1) {
				pausePlayback();
			}
			LogUtil.d("end");
		}
	}

	private void refreshCursor() {
		// Only the cursor is replaced; position keeps its index, which is now read against the new
		// cursor.
		cursor = musicPlayer.refreshCursor(cursor);
		LogUtil.d("get new cursor: " + cursor.getCount());
	}

	/**
	 * Called only after a successful prepare; posting 5 rather than playing here lets the same
	 * message serve both first load and track switch.
	 */
	private void onFileReady() {
		fileName = musicPlayer.getFileName(cursor);
		LogUtil.d("mFileName: " + fileName);
		LogUtil.d("mStartProgress: " + startProgress);
		handler.sendEmptyMessage(5);
	}

	private void startPlayback() {
		LogUtil.d("play ...");
		// playState 1 is shown with play_btn_selector and a "pause" description, the reverse of
		// pausePlayback.
		playState = 1;
		playButton.setImageResource(R.drawable.play_btn_selector);
		playButton.setContentDescription(getString(R.string.pause));

		Intent intent = new Intent();
		intent.setAction(serviceClassName);
		intent.setClass(this, MediaPlayService.class);
		intent.putExtra("op", 1);
		intent.putExtra("file", fileName);
		intent.putExtra("startProgress", startProgress);
		startService(intent);

		handler.sendEmptyMessage(1);

		// The controller is told after the play intent has been sent.
		musicPlayer.onPlayStarted(cursor);
	}

	private void setupNextButton() {
		nextButton = (ImageView) findViewById(R.id.nextBtn);

		// At the last index the description says there is no next track; otherwise it names the
		// title one row ahead.
		if (position == cursor.getCount() - 1) {
			nextButton.setContentDescription(getString(R.string.end_one));
		}else{
			String des = getString(R.string.next_one)
					+ musicPlayer.getTitle(cursor, position + 1);
			nextButton.setContentDescription(des);
		}

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads position at click time, so each click advances from the track selected by
				// then.
				onNextTrack(position, position+1);
			}

		});
	}

	private void setupLastButton() {
		lastButton = (ImageView) findViewById(R.id.lastBtn);

		// Uses the cursor's own position, which matches position right after onCreate.
		if (cursor.getPosition() == 0) {
			lastButton.setContentDescription(getString(R.string.first_one));
		}else{
			String des = getString(R.string.last_one)
					+ musicPlayer.getTitle(cursor, position - 1);
			lastButton.setContentDescription(des);
		}

		lastButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPreviousTrack(position, position-1);
			}
		});
	}

	private void setupSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		// The max of 100 is temporary; the duration broadcast replaces it, after which progress is
		// in the same units as the currentTime broadcasts.
		seekBar.setMax(100);
		seekBar.setProgress(0);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (verbose) {
					LogUtil.i("onStopTrackingTouch()");
				}
				seekBarTracking = false;
				int progress = seekBar.getProgress();
				seekTo(progress);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				if (verbose) {
					LogUtil.i("onStartTrackingTouch()");
				}
				// pause while the user drags the seek bar
				seekBarTracking = true;
				pausePlayback();
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser && !seekBarTracking) {
					if (verbose) {
						LogUtil.i("onProgressChanged for fromUser");
					}
					seekTo(progress);
				}
			}
		});
	}

	protected void seekTo(int progress) {
		LogUtil.d("seekbarChange: " + progress);

		// Any seek marks the state as playing and shows the playing icon, even if it was paused by
		// the drag start.
		if (playState != 1) {
			playState = 1;
			playButton.setImageResource(R.drawable.play_btn_selector);
			playButton.setContentDescription(getString(R.string.pause));
		}

		Intent intent = new Intent();
		intent.setAction(serviceClassName);
		intent.setClass(this, MediaPlayService.class);
		// op 4 is used when the controller reports the track seekable and op 5 otherwise; both
		// send the same "progress" extra.
		if (musicPlayer.isSeekable()) {
			intent.putExtra("op", 4);
		}else{
			intent.putExtra("op", 5);
		}
		intent.putExtra("progress", progress);
		startService(intent);
	}

	private void onNextTrack(int objPos, int newPos) {
		LogUtil.d("next One, currentPos: " + objPos);
		LogUtil.d("next One, get count: " + cursor.getCount());
		// At the last track only the description changes and no switch happens. Example with 5
		// tracks: objPos 3 sets "end" (3 equals count minus 2), names the current row as last and
		// switches to 4; objPos 1 instead names row 3 as next.
		if (objPos == cursor.getCount() - 1) {
			nextButton.setContentDescription(getString(R.string.end_one));
		}else{
			if (objPos == cursor.getCount() - 2) {
				nextButton.setContentDescription(getString(R.string.end_one));
			}

			String lastDes = getString(R.string.last_one)
					+ musicPlayer.getTitle(cursor, cursor.getPosition());
			lastButton.setContentDescription(lastDes);

			if (objPos <= cursor.getCount() - 3) {
				String nextDes = getString(R.string.next_one)
						+ musicPlayer.getTitle(cursor, objPos + 2);
				nextButton.setContentDescription(nextDes);
			}
			switchToPosition(newPos);
		}
	}

	private void switchToPosition(int pos) {
		// A negative position is only logged; cursor and position stay unchanged.
		if (pos < 0) {
			LogUtil.e("wrong pos.");
		}else{
			// Cursor and position move before loading, so the callback's getFileName reads the new
			// row.
			cursor.moveToPosition(pos);
			position = pos;
			musicPlayer.loadAt(cursor, new DataCallbacks.ResultCallback() {
				@Override
				public void onResult(Boolean result, String msg) {
					LogUtil.d("result " + result + " msg " + msg);
					if (result) {
						LogUtil.d("success");
						fileName = musicPlayer.getFileName(cursor);
						// Setting loadState 4 before posting 5 makes the handler run changeTrack,
						// not startPlayback.
						loadState = 4;
						handler.sendEmptyMessage(5);
					}else{
						LogUtil.e("error");
						Message m = handler.obtainMessage();
						m.obj = msg;
						m.what = 12;
						m.sendToTarget();
					}
				}
			});
		}
	}

	private void onPreviousTrack(int objPos, int newPos) {
		LogUtil.d("last one");
		LogUtil.d("currentPos: " + objPos);
		LogUtil.d("newPos : " + newPos);
		// At the first track only the description changes. Example: objPos 3 names row 1 as last
		// and row 3 as next, then switches to 2.
		if (objPos == 0) {
			lastButton.setContentDescription(getString(R.string.first_one));
		}else{
			if (objPos == 1) {
				lastButton.setContentDescription(getString(R.string.first_one));
			}

			if (objPos >= 2) {
				String des = getString(R.string.last_one)
						+ musicPlayer.getTitle(cursor, objPos - 2);
				lastButton.setContentDescription(des);
			}

			String nextDes = getString(R.string.next_one)
					+ musicPlayer.getTitle(cursor, objPos);
			nextButton.setContentDescription(nextDes);

			switchToPosition(newPos);
		}
	}

	private void onPositionSelected(int newPos){
		LogUtil.d("new pos: " + newPos);
		LogUtil.d("mCurrentPosition: " + position);

		// A newPos equal to position takes the backward branch.
		if (newPos > position) {
			onNextTrack(position, newPos);
		}else{
			onPreviousTrack(position, newPos);
		}
	}

	private void changeTrack() {
		LogUtil.i("change ");
		LogUtil.d("mFileName: " + fileName);

		playState = 1;
		playButton.setImageResource(R.drawable.play_btn_selector);
		playButton.setContentDescription(getString(R.string.pause));

		Intent intent = new Intent();
		intent.setAction(serviceClassName);
		intent.setClass(this, MediaPlayService.class);
		// op 6 carries only the file; startProgress is not sent for a track change.
		intent.putExtra("op", 6);
		intent.putExtra("file", fileName);
		startService(intent);

		musicPlayer.onTrackChanged(cursor);
	}

	private void stopPlayback() {
		LogUtil.d("stop ...");

		Intent intent = new Intent();
		intent.setAction(serviceClassName);
		intent.setClass(this, MediaPlayService.class);
		// Only the op is sent; onDestroy relies on this before calling stopService.
		intent.putExtra("op", 3);
		startService(intent);
	}

	private void pausePlayback() {
		LogUtil.d("pause ...");

		playButton.setImageResource(R.drawable.pause_btn_selector);
		playButton.setContentDescription(getString(R.string.play));

		Intent intent = new Intent();
		intent.setAction(serviceClassName);
		intent.setClass(this, MediaPlayService.class);
		intent.putExtra("op", 2);
		// playState is set before the intent goes out; the seek drag start, timer end, ringing
		// call, headset unplug and the toggle all pause through here.
		playState = 2;
		startService(intent);
	}

	private void togglePlayPause() {
		// playState is 0 until the first startPlayback, so the toggle does nothing before playback
		// has begun.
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

	private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("com.xm.music.currentTime")) {
				currentTime = intent.getExtras().getInt("currentTime");
				// Progress uses the raw time value, which fits because the duration broadcast sets
				// the seek bar max in the same units.
				seekBar.setProgress(currentTime);
				// Saves the position for the cursor's current row on every time update.
				musicPlayer.saveProgress(cursor, currentTime);

			}else if(action.equals("com.xm.music.duration")) {
				duration = intent.getExtras().getInt("duration");
				LogUtil.d("duration: " + intent.getExtras().getInt("duration"));
				seekBar.setMax(duration);

			}else if(action.equals("com.xm.music.next")){
				// Advances as if the next button had been pressed, then shows the paused look on
				// the play button.
				onNextTrack(position, position+1);
				playButton.setImageResource(R.drawable.pause_btn_selector);
				playButton.setContentDescription(getString(R.string.play));

			}else if(action.equals("com.xm.music.prepared")){
				LogUtil.d("MUSIC_PREPARED");
			}else if (action.equals("com.xm.music.buffering")) {
				LogUtil.d("MUSIC_BUFFERING_START");
				handler.obtainMessage(13).sendToTarget();
			}else if (action.equals("com.xm.music.headsethook")) {
				LogUtil.d("KEYCODE_HEADSETHOOK");
				// A headset hook press flips between play and pause like the on-screen button.
				togglePlayPause();
			}
		}
	};

	private void setupPlayButton() {
		playButton = (ImageView)findViewById(R.id.playBtn);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePlayPause();
			}
		});
	}

	private class PhoneCallListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				LogUtil.d("off hook");
				break;
			// Only a ringing call pauses; returning to idle does not resume playback.
			case TelephonyManager.CALL_STATE_RINGING:
				LogUtil.d("phone is ringing!");
				if (playState == 1) {
					pausePlayback();
				}
				break;
			default:
				break;
			}
		}
	}

	private class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("state")) {
				// 0 means unplugged; the default 2 matches neither branch, though hasExtra already
				// ensures the extra is present. Plugging in does not resume playback.
				if (intent.getIntExtra("state", 2) == 0) {
					// headset was unplugged
					LogUtil.d("out ...");
					if (playState == 1) {
						pausePlayback();
					}
				}else if (intent.getIntExtra("state", 2) == 1){
					// headset was plugged
					LogUtil.d("in ...");
				}
			}
		}
	}

}
