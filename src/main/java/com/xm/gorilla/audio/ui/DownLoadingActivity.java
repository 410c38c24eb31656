/*
 * Shows the download queue kept by DownloadingManager and sends commands to DownloadService, each
 * as an Intent with an integer "flag" extra through startService. The state field, seeded from the
 * running service in syncStateFromService, decides which command the pause/resume button and row
 * taps send and which label the button shows. Progress arrives as broadcasts:
 * DownloadProgressReceiver, registered from onStart to onStop, records per-id progress in
 * progressMap, which DownloadingAdapter shares, and posts to DownloadingHandler. That handler only
 * repaints rows on PROGRESS and re-queries the cursor through refreshList on REFRESH, which
 * onResume also calls.
 */
package com.xm.gorilla.audio.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.DownloadingAdapter;
import com.xm.gorilla.audio.AudioSite;
import com.xm.gorilla.audio.DownloadService;
import com.xm.gorilla.database.DownloadingManager;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

public class DownLoadingActivity extends Activity {

	private static final int REFRESH = 0;

	private static final int ERROR = 1;

	private static final int PROGRESS = 3;

	/**
	 * DownloadingHandler handles this code the same way as REFRESH.
	 */
	private static final int RELOAD = 10000;

	private ListView listView;

	private Context context;

	private Cursor cursor;

	private DownloadingAdapter adapter;

	private Button deleteAllButton;

	private Button pauseResumeButton;

	private PullToRefreshListView pullRefreshList;

	// 0 and 4: not started; 1: paused; 3: downloading
	private int state;

	private DownloadingManager downloadingManager;

	private TextView emptyText;

	private DownloadProgressReceiver receiver;

	/**
	 * Id named by the most recent broadcast; each receiver branch that reads an id reassigns it.
	 */
	private Long currentId;

	/**
	 * Maps download id to percent progress; the same instance is given to the adapter, so entries
	 * put by the receiver show up at the next notifyDataSetChanged. Insertion order is kept.
	 */
	private LinkedHashMap<Long, Integer> progressMap;

	private DownloadingHandler handler = new DownloadingHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("onCreate");
		context = this;
		cursor = null;
		downloadingManager = AudioSite.getSite().getDownloadingManager();

		// set custom titlebar
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.button_buton_progress);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.audio_downloading_titlebar);
		// titlebar
		TextView title = (TextView) findViewById(R.id.textview_tx);
		title.setText(getString(R.string.download_batch));

		// pause/ resume button
		pauseResumeButton = (Button) findViewById(R.id.pause_resume_bt);
		pauseResumeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0 or 4 sends the start command, 1 sends resume, and both move to 3; 3 sends
				// pause and moves to 1. The label is refreshed right after.
				switch (state) {
				case 0:
				case 4:
					startDownloads();
					state = 3;
					break;
				case 1:
					resumeDownloads();
					state = 3;
					break;
				case 3:
					pauseDownloads();
					state = 1;
					break;
				}
				updatePauseResumeButton();
			}
		});

		deleteAllButton = (Button) findViewById(R.id.delete_all_bt);
		deleteAllButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation only when the queue has rows.
				if (cursor != null && cursor.getCount() > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.tips);
					builder.setCancelable(true);
					builder.setMessage(R.string.tips_delete_all_message);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Logger.debug(" positive");
							// The service command goes out first, then the manager's rows are
							// deleted and REFRESH re-queries so the empty view appears.
							deleteAllDownloads();
							downloadingManager.deleteAllDownloading();
							handler.obtainMessage(REFRESH).sendToTarget();
						}
					});
					builder.setNegativeButton(R.string.k75_cancel, null);
					builder.show();
				}
			}
		});

		// list
		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullRefreshList.setMode(Mode.DISABLED);
		listView = pullRefreshList.getRefreshableView();

		pullRefreshList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A row tap starts or resumes all downloads when nothing is running; while
						// state is 3 taps do nothing.
						switch (state) {
						case 0:
						case 4:
							startDownloads();
							state = 3;
							break;
						case 1:
							resumeDownloads();
							state = 3;
							break;
						default: break;
						}
					}
				});

		// textview
		emptyText = (TextView) findViewById(R.id.item_info_tx);

		// The state is read from the service before initDownloads sends flag 0, so it reflects
		// what was running when the screen opened.
		syncStateFromService();
		progressMap = new LinkedHashMap<Long, Integer>();
		receiver = new DownloadProgressReceiver();
		initDownloads();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("onDestroy");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// instantiate the filter
		IntentFilter filter = new IntentFilter();
		// then add the action strings
		filter.addAction("my_download_start");
		// These action strings must match what DownloadService broadcasts; while the receiver is
		// unregistered after onStop, updates are missed and onResume's refreshList re-reads the
		// queue.
		filter.addAction("my_download_progress");
		filter.addAction("my_download_success");
		filter.addAction("my_download_fail");
		// register the receiver
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshList();
	}

	private void refreshAdapter() {
		// Repaints rows from the existing cursor and progressMap without a new query.
		adapter.notifyDataSetChanged();
	}

	private void updatePauseResumeButton() {
		// States 0, 4 and 1 all offer resume_all; only 3 offers pause_all.
		switch (state) {
		case 0:
		case 4:
		case 1:
			Logger.debug("FLAG_PAUSE ");
			pauseResumeButton.setText(R.string.resume_all);
			break;
		case 3:
			Logger.debug("FLAG_DOWN ");
			pauseResumeButton.setText(R.string.pause_all);
			break;
		}
	}

	private void refreshList() {
		updatePauseResumeButton();
		closeCursor(cursor);
		// The old cursor is closed first, then a fresh one is taken from the manager.
		cursor = downloadingManager.getDownloadingCursor();
		Logger.debug("cursor size: " + cursor.getCount());
		
		// The buttons and list are shown only while the queue has rows.
		if (cursor != null && cursor.getCount() > 0) {
			emptyText.setVisibility(View.INVISIBLE);
			pullRefreshList.setVisibility(View.VISIBLE);
			pauseResumeButton.setVisibility(View.VISIBLE);
			deleteAllButton.setVisibility(View.VISIBLE);
			if (adapter == null) {
				adapter = new DownloadingAdapter(context, cursor, progressMap);
				listView.setAdapter(adapter);
				// Position 0 is the list header, so 1 puts the first download at the top.
				listView.setSelection(1);
			} else {
				adapter.changeCursor(cursor);
			}
		} else {
			emptyText.setVisibility(View.VISIBLE);
			pullRefreshList.setVisibility(View.INVISIBLE);
			// These buttons are hidden when the list is empty and shown again when rows
			// return.
			pauseResumeButton.setVisibility(View.INVISIBLE);
			deleteAllButton.setVisibility(View.INVISIBLE);
		}
	}

	private void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * Maps the service's flag to the local state: 1 gives 3, 2 gives 1, 3 gives 4 and 0 gives 0;
	 * any other flag leaves state unchanged. Without a running service the state is 0. For
	 * example, a service reporting 2 yields 1, so the button reads resume_all.
	 */
	void syncStateFromService() {
		if (DownloadService.getInstance() != null) {
			Logger.debug("is startDownloading now!");
			switch (DownloadService.getInstance().getFlag()) {
			case 0:
				state = 0;
				break;
			case 1:
				state = 3;
				break;
			case 2:
				state = 1;
				break;
			case 3:
				state = 4;
				break;
			}
		} else {
			state = 0;
		}
	}

	void initDownloads() {
		// Each command method builds an explicit Intent to DownloadService; they differ only in
		// the flag value, 0 to 4 in this class.
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra("flag", 0);
		startService(intent);
	}

	void startDownloads() {
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra("flag", 1);
		startService(intent);
	}

	void resumeDownloads() {
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra("flag", 3);
		startService(intent);
	}

	void pauseDownloads() {
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra("flag", 2);
		startService(intent);
	}

	void deleteAllDownloads() {
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra("flag", 4);
		startService(intent);
	}

	class DownloadProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("my_download_start")) {
				// A start only seeds progress 0 and posts nothing; the row repaints with the next
				// progress broadcast.
				currentId = intent.getExtras().getLong("id");
				progressMap.put(currentId, 0);
				Logger.debug("receive mId: " + String.valueOf(currentId));
			} else if (action.equals("my_download_progress")) {
				int progress = intent.getExtras().getInt("progress");
				currentId = intent.getExtras().getLong("id");
				progressMap.put(currentId, progress);
				handler.obtainMessage(PROGRESS).sendToTarget();
			} else if (action.equals("my_download_success")) {
				Logger.debug("downloadAlbum success! remove " + String.valueOf(currentId));
				currentId = intent.getExtras().getLong("id");
				// The finished id leaves the map, and REFRESH re-queries the queue so its row
				// drops out.
				progressMap.remove(currentId);
				handler.obtainMessage(REFRESH).sendToTarget();
			} else if (action.equals("my_download_fail")){
				// A failure only shows a toast; progressMap and the list stay as they were.
				Toast.makeText(DownLoadingActivity.this.context, "下载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Holds the activity weakly so pending messages do not keep a closed screen alive; PROGRESS
	 * repaints, REFRESH and RELOAD re-query, and ERROR shows a toast and finishes.
	 */
	static class DownloadingHandler extends Handler {

		private WeakReference<DownLoadingActivity> activityRef;

		public DownloadingHandler(DownLoadingActivity activity) {
			activityRef = new WeakReference<DownLoadingActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DownLoadingActivity activity = activityRef.get();
			switch (msg.what) {
			case PROGRESS:
				activity.refreshAdapter();
				break;
			case RELOAD:
				activity.refreshList();
				break;
			case REFRESH:
				activity.refreshList();
				break;
			case ERROR:
				Toast.makeText(activity.context,
						activity.getString(R.string.http_error), Toast.LENGTH_SHORT)
						.show();
				activity.finish();
				break;
			}
			super.handleMessage(msg);
		}
	}
}
