/*
 * Plays a list of audio items from a cached cursor by sending commands to MediaPlayService and
 * reflecting its broadcasts in a play button, previous and next buttons and a seek bar. onCreate
 * reads the list position, table and hashcode from the intent and builds a PageManager.ParseThread
 * over the cursor. It then asks that thread to resolve the item's real URL. onGetRealUrl stores
 * the resolved URL and posts message 5, and the handler then either starts playback or switches
 * source, depending on pendingAction. Each service command carries an "op" code: 1 play, 2 pause,
 * 3 reset, 4 seek, 6 switch.
 */
package com.xm.gorilla.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.xm.gorilla.CacheAdapter;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.callback.PageManager;
import com.xm.gorilla.MediaPlayService;
import com.xm.gorilla.util.Logger;

public class MusicPlayActivity extends Activity implements PageManager.OnRealUrlListener {
	private static boolean logEnabled = true;
	private static String tag = "com.xm.gorilla.ui.MusicPlayActivity";

	private TextView nameView;
	private ImageView playBtn;
	private ImageView nextBtn;
	private ImageView lastBtn;
	private SeekBar seekBar;

	private IntentFilter filter;

	private int currentTime;// 当前播放时间
	private String fileUrl;

	private CacheAdapter cacheAdapter;
	private Cursor cursor;

	// 1：播放中，2：已暂停
	private int playState;
	// 3：播放，4：切换
	private int pendingAction;
	/**
	 * True while the user drags the seek bar, so that a drag produces only one seek, on release.
	 */
	private boolean seekBarTracking;

	/**
	 * Cursor position of the item now loaded; the previous and next buttons pass it to
	 * playPrevious and playNext, which move it by one.
	 */
	private int index;
	private String table;
	private Gorilla app;

	private PageManager.ParseThread playList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (logEnabled)
			Logger.debug("onCreate ...");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.play_music);

		app = (Gorilla) getApplication();

		Intent intent = getIntent();
		// idContent is the row position in the cursor and defaults to the first row; hashcode
		// defaults to -1 when absent.
		index = intent.getIntExtra("idContent", 0);
		table = intent.getStringExtra("table");
		int hashCode = intent.getIntExtra("hashcode", -1);

		if (logEnabled) {
			Logger.debug("idContent -->" + index);
			Logger.debug("table -->" + table);
			Logger.debug("hashcode -->" + hashCode);
		}

		cacheAdapter = app.getCacheAdapter();
		cursor = cacheAdapter.getHashCodeCursor(table, hashCode);

		// Without a cursor the method returns before the buttons, seek bar and receiver are set
		// up, so onDestroy unregisters the receiver only when a cursor exists.
		if (cursor == null) {
			Logger.error("not find music cursor");
			return;
		} else {
			// The row at index supplies the base URL, path and params that the parse thread starts
			// from.
			cursor.moveToPosition(index);
			String baseUrl = cursor.getString(Gorilla.baseUrlIndex);
			String url = cursor.getString(Gorilla.urlIndex);
			String params = cursor.getString(Gorilla.paramsIndex);
			PageManager.PageUrl downloadUrl = new PageManager.PageUrl(baseUrl, url, params);
			playList = new PageManager.ParseThread(downloadUrl, cursor);
			playList.setonGetRealUrlListener(this);
			// fileUrl first holds the item URL, and onGetRealUrl later replaces it with the
			// resolved one.
			fileUrl = playList.getItemUrl(index);
		}

		if (logEnabled)
			Logger.debug("fileName -->" + fileUrl);

		nameView = (TextView) findViewById(R.id.name);

		setupPlayButton();

		setupNextButton();
		setupLastButton();
		setupSeekBar();

		// 注册广播监听接收音频文件当前播放时间
		filter = new IntentFilter();
		filter.addAction("com.xm.music.currentTime");
		filter.addAction("com.xm.music.duration");
		filter.addAction("com.xm.music.next");
		filter.addAction("com.xm.music.prepared");
		filter.addAction("com.xm.music.buffering");
		registerReceiver(receiver, filter);
		// pendingAction 3 makes the first resolved URL start playback with op 1 instead of
		// switching source.
		pendingAction = 3;
		playList.getRealUrl(fileUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (logEnabled)
			Logger.debug("onResume ...");
	}

	// 当Activity销毁的时侯停止播放
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (logEnabled)
			Logger.debug("onDestroy ...");

		if (cursor != null) {
			cursor.close();
			unregisterReceiver(receiver);
		}
		// Clearing pendingAction and dropping any queued message 5 keep a URL that resolves after
		// destruction from starting playback; op 3 is sent before the service is stopped.
		pendingAction = 0;
		handler.removeMessages(5);
		resetPlayer();
		Intent intent = new Intent(this, MediaPlayService.class);
		stopService(intent);
	}

	private void play() {
		if (logEnabled)
			Logger.debug("play ...");
		playState = 1;
		playBtn.setImageResource(R.drawable.play_btn_selector);
		playBtn.setContentDescription(getString(R.string.pause));

		Intent intent = new Intent(this, MediaPlayService.class);
		intent.setAction("com.xm.gorilla.service.MediaPlayService");
		intent.putExtra("op", 1);
		intent.putExtra("file", fileUrl);
		startService(intent);
		handler.sendEmptyMessage(1);
	}

	// 设置下一首播放的按钮
	private void setupNextButton() {
		nextBtn = (ImageView) findViewById(R.id.nextBtn);
		// The last item gets the end description; any other item names the following item's title.
		if (playList.getSize() - 1 == index)
			nextBtn.setContentDescription(getString(R.string.end_one));
		else
			nextBtn.setContentDescription(getString(R.string.next_one)
					+ playList.getItemTitle(index + 1));

		nextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				playNext(index);
			}
		});

	}

	private void setupLastButton() {
		lastBtn = (ImageView) findViewById(R.id.lastBtn);
		// The first item gets the first-one description; any other item names the previous item's
		// title.
		if (index == 0)
			lastBtn.setContentDescription(getString(R.string.first_one));
		else
			lastBtn.setContentDescription(getString(R.string.last_one)
					+ playList.getItemTitle(index - 1));

		lastBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				playPrevious(index);
			}
		});
	}

	// 设置拖动条
	private void setupSeekBar() {
		seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		seekBar.setMax(100);
		seekBar.setProgress(0);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (logEnabled)
					Logger.info("onStopTrackingTouch()");
				seekBarTracking = false;
				// Seeks to the released position, which also restores the playing look, because
				// onStartTrackingTouch paused playback.
				seekTo(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (logEnabled)
					Logger.info("onStartTrackingTouch()");
				seekBarTracking = true;
				// Pausing on touch keeps playback broadcasts from moving the bar while it is
				// dragged.
				pause();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// A drag seeks once on release; other user changes seek at once.
				if (fromUser && !seekBarTracking) {
					if (logEnabled)
						Logger.info("onProgressChanged for fromUser");
					seekTo(progress);
				}
			}
		});
	}

	protected void seekTo(int arg0) {
		// Any seek leaves the player marked as playing. The progress sent with op 4 is in the seek
		// bar's units, which the duration broadcast sets.
		if (playState != 1) {
			playState = 1;
			playBtn.setImageResource(R.drawable.play_btn_selector);
			playBtn.setContentDescription(getString(R.string.pause));
		}

		Intent intent = new Intent(this, MediaPlayService.class);
		intent.setAction("com.xm.gorilla.service.MediaPlayService");
		intent.putExtra("op", 4);
		intent.putExtra("progress", arg0);
		startService(intent);
	}

	private void playNext(int currentIdx) {
		// Example with 5 items: from index 4 nothing plays and the next button only says end; from
		// 3 the next button says end and item 4 plays; from 2 it names item 4's title and item 3
		// plays.
		if (currentIdx == playList.getSize() - 1) {
			nextBtn.setContentDescription(getString(R.string.end_one));
			return;
		} else if (currentIdx == playList.getSize() - 2)
			nextBtn.setContentDescription(getString(R.string.end_one));

		// Reads playList's current title before getNextItemUrl is called, so the previous button
		// names the item being left.
		lastBtn.setContentDescription(getString(R.string.last_one)
				+ playList.getCurrItemTitle());

		if (currentIdx <= playList.getSize() - 3) {
			nextBtn.setContentDescription(getString(R.string.next_one)
					+ playList.getItemTitle(currentIdx + 2));
		}

		// The URL comes from playList's own position, not from currentIdx; index is set to match,
		// and pendingAction 4 makes the resolved URL switch source.
		fileUrl = playList.getNextItemUrl();
		index = currentIdx + 1;
		pendingAction = 4;
		playList.getRealUrl(fileUrl);
	}

	private void playPrevious(int currentIdx) {
		// Mirror of playNext: from 0 nothing plays; from 1 the previous button says first; from 2
		// or more it names the title two back. The next button names the item being left.
		if (currentIdx == 0) {
			lastBtn.setContentDescription(getString(R.string.first_one));
			return;
		} else if (currentIdx == 1)
			lastBtn.setContentDescription(getString(R.string.first_one));

		if (currentIdx >= 2) {
			lastBtn.setContentDescription(getString(R.string.last_one)
					+ playList.getItemTitle(currentIdx - 2));
		}

		nextBtn.setContentDescription(getString(R.string.next_one)
				+ playList.getItemTitle(currentIdx));

		fileUrl = playList.getPrevItemUrl();

		index = currentIdx - 1;
		pendingAction = 4;
		playList.getRealUrl(fileUrl);
	}

	// 音乐文件切换
	private void switchSource() {
		if (logEnabled)
			Logger.info("change()");

		playState = 1;
		playBtn.setImageResource(R.drawable.play_btn_selector);
		playBtn.setContentDescription(getString(R.string.pause));

		Intent intent = new Intent(this, MediaPlayService.class);
		intent.setAction("com.xm.gorilla.service.MediaPlayService");
		intent.putExtra("op", 6);
		intent.putExtra("file", fileUrl);
		startService(intent);
	}

	private void resetPlayer() {
		if (logEnabled)
			Logger.debug("reset ...");
		Intent intent = new Intent(this, MediaPlayService.class);
		intent.setAction("com.xm.gorilla.service.MediaPlayService");
		intent.putExtra("op", 3);
		startService(intent);
	}

	private void pause() {
		if (logEnabled)
			Logger.debug("pause ...");
		playBtn.setImageResource(R.drawable.pause_btn_selector);
		playBtn.setContentDescription(getString(R.string.play));

		Intent intent = new Intent(this, MediaPlayService.class);
		intent.setAction("com.xm.gorilla.service.MediaPlayService");
		intent.putExtra("op", 2);
		// playState becomes 2, so the next tap on the play button resumes through play().
		playState = 2;
		startService(intent);
	}

	private void setupPlayButton() {
		playBtn = (ImageView) findViewById(R.id.playBtn);
		playBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Any state other than 1 or 2, such as the initial 0 before message 5 is handled,
				// ignores taps.
				switch (playState) {
				case 1:
					pause();
					break;
				case 2:
					play();
					break;
				}
			}
		});
	}

	private final String serviceClassName = "com.xm.gorilla.service.MediaPlayService";

	/**
	 * Created during field initialisation, so it handles messages on the activity's thread,
	 * whatever thread delivers onGetRealUrl.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 5:
				// pendingAction is 3 for the first item and 4 after next or previous; 0, set in
				// onDestroy, does nothing.
				if (pendingAction == 3) {
					play();
				} else if (pendingAction == 4) {
					switchSource();
				}
				break;
			}
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.xm.music.currentTime")) {
				Bundle bundle = intent.getExtras();
				// Position and duration come in the same unit, so progress over max gives the
				// played fraction; for example, a duration of 200000 and a currentTime of 50000
				// put the bar a quarter along.
				currentTime = bundle.getInt("currentTime");
				seekBar.setProgress(currentTime);// 当前播放时间设置为拖动条的位置
			} else if (action.equals("com.xm.music.duration"))// 获得歌曲信息
			{
				nameView.setText(playList.getCurrItemTitle());

				Bundle bundle = intent.getExtras();
				int total = bundle.getInt("duration");
				seekBar.setMax(total);
			} else if (action.equals("com.xm.music.next")) {
				// 自动播放下一首，设置自动播放最后一首时的按钮状态
				playNext(index);

				// The paused look lasts until switchSource restores it once the next URL resolves;
				// on the last item playNext switches nothing, so the paused look stays.
				playBtn.setImageResource(R.drawable.pause_btn_selector);
				playBtn.setContentDescription(getString(R.string.play));
			} else if (action.equals("com.xm.music.prepared")) {

			} else if (action.equals("com.xm.music.buffering")) {

			}
		}
	};

	@Override
	public void onGetRealUrl(String realUrl) {
		if (logEnabled)
			Logger.debug("realUrl--->" + realUrl);
		// A null URL is only logged: fileUrl and pendingAction stay unchanged and nothing plays.
		if (realUrl != null) {
			this.fileUrl = realUrl;
			handler.sendEmptyMessage(5);
		} else
			Logger.error("realUrl is null");
	}

}
