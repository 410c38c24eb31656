/*
 * Shows the pending download list from the downloading store and drives the download service by
 * sending it flag commands as intents. It sends a launch with site 1000 on creation, then start,
 * pause, resume or cancel from the buttons and list taps. The button state kept in state mirrors
 * the service status: syncState copies it once, and each toggle then advances it locally.
 * Broadcasts from the service are received while the activity is started and turned into handler
 * messages. These reload the list, redraw rows or report that no data remains.
 */
package com.xm.gorilla.novel;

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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.NovelDownloadingAdapter;
import com.xm.gorilla.database.DownloadingStore;
import com.xm.gorilla.database.ManagerRegistry;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class NovelDownloadingActivity extends Activity {

	PullToRefreshListView refreshList;
	ListView list;
	Context context;
	NovelDownloadingAdapter adapter;
	TextView emptyText;
	Button deleteAllButton;
	Button pauseResumeButton;
	// 按钮状态：0 未开始，1 暂停，3 全部下载中，4 全部暂停
	int state;

	/**
	 * Current query result; closed and replaced by every loadDownloading, and checked by
	 * delete-all so the dialog appears only when rows exist.
	 */
	Cursor cursor;

	DownloadingStore downloadingManager;
	DownloadReceiver receiver;

	/**
	 * Built at field initialization on the main thread, so its messages run where views can be
	 * changed.
	 */
	private DownloadingUiHandler uiHandler = new DownloadingUiHandler(this);

	static class DownloadingUiHandler extends Handler {

		/**
		 * Weak, so pending messages do not keep a finished activity in memory.
		 */
		private WeakReference<NovelDownloadingActivity> activityRef;

		public DownloadingUiHandler(NovelDownloadingActivity activity) {
			activityRef = new WeakReference<NovelDownloadingActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			NovelDownloadingActivity activity = activityRef.get();

			// Success (0) and 10000 query the store again, start (4) and failure (5) only redraw
			// the current rows, and no-more-data (6) resets the button; progress (3) matches no
			// case and is ignored.
			switch (msg.what) {
			case 0:
			case 10000:
				activity.loadDownloading();
				break;
			case 5:
			case 4:
				activity.refreshAdapter();
				break;
			case 6:
				activity.showNoMoreData();
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("onCreate");
		context = this;
		String bar = getIntent().getStringExtra("title");

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.button_buton_progress);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_textview);
		TextView title = (TextView) findViewById(R.id.textview_tx);
		title.setText(bar);

		refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		list = refreshList.getRefreshableView();

		// 失败的项重新排队下载
		refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// 等于点击开始按钮
				if (downloadingManager.getStatus(id) == 3) {
					downloadingManager.updateStatus(id, 0);
					toggleDownloadAll();
					adapter.notifyDataSetChanged();
					Toast.makeText(context, R.string.download_is_in_queune, Toast.LENGTH_SHORT).show();
				}
			}
		});

		deleteAllButton = (Button) findViewById(R.id.delete_all_bt);
		deleteAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cursor != null && cursor.getCount() > 0) {

					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.tips);
					builder.setCancelable(true);
					builder.setMessage(R.string.tips_delete_all_message);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Logger.debug(" positive");
							// 1.cancel
							sendCancelCommand();
							// 2.delete
							downloadingManager.deleteDownloading();
							// 3.update UI at once, so no redraw binds the deleted rows
							loadDownloading();

						}

					});
					builder.setNegativeButton(R.string.k75_cancel, null);
					builder.show();
				}
			}
		});

		// 同步状态
		syncState();

		pauseResumeButton = (Button) findViewById(R.id.pause_resume_bt);
		pauseResumeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleDownload();
			}
		});

		emptyText = (TextView) findViewById(R.id.item_info_tx);

		// Store, empty text and button must be set before loadDownloading, which queries the store
		// and changes those views; syncState has already run, so the first button text matches the
		// service.
		downloadingManager = ManagerRegistry.getNovelDownloadingManager();

		loadDownloading();

		// register listener
		receiver = new DownloadReceiver();
		// The receiver is created here because onStart, which runs after onCreate, registers it;
		// the launch command only sets the service up when it is idle.
		startDownloadService();
	}

	private void toggleDownload() {

		// Not started (0) and all done (4) send a start command, which makes the service fetch the
		// next record; paused (1) resumes; running (3) pauses; any other value leaves state
		// unchanged.
		switch (state) {
		case 0:
		case 4:
			// 1.restart service
			sendStartCommand();
			state = 3;
			break;
		case 1:
			// 1.resume
			sendResumeCommand();
			state = 3;
			break;
		case 3:
			// 1.pause
			sendPauseCommand();
			state = 1;
			break;

		default:
			break;
		}

		updateButtonText();
	}

	private void toggleDownloadAll() {

		switch (state) {
		case 0:
			// 1.restart service
			sendStartCommand();
			state = 3;
			break;
		case 4:
			sendStartCommand();
			state = 3;
			break;
		case 1:
			// 1.resume
			sendResumeCommand();
			state = 3;
			break;
		// Already running, so nothing is sent and the queue carries on.
		case 3:
			// do nothing

			break;

		default:
			break;
		}

		updateButtonText();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// register
		IntentFilter filter = new IntentFilter();
		filter.addAction("my_download_start");
		filter.addAction("my_download_progress");
		filter.addAction("my_download_success");
		filter.addAction("my_download_fail");
		filter.addAction("my_download_on_more_data");

		// Registered only between onStart and onStop, so broadcasts sent while the activity is
		// stopped are not received.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// unregister
		unregisterReceiver(receiver);
	}

	class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Actions must match the strings the service broadcasts; start maps to message 4,
			// progress to 3, success to 0, fail to 5 and no-more-data to 6.
			String action = intent.getAction();
			if (action.equals("my_download_start")) {
				Logger.error("ACTION_DOWNLOAD_START");

				uiHandler.obtainMessage(4).sendToTarget();
			} else if (action.equals("my_download_progress")) {

				uiHandler.obtainMessage(3).sendToTarget();
			} else if (action.equals("my_download_success")) {
				Logger.error("ACTION_DOWNLOAD_SUCCESS");
				uiHandler.obtainMessage(0).sendToTarget();
			} else if (action.equals("my_download_fail")) {
				uiHandler.obtainMessage(5).sendToTarget();
			} else if (action.equals("my_download_on_more_data")) {
				uiHandler.obtainMessage(6).sendToTarget();
			}

		}

	}

	private void refreshAdapter() {
		this.adapter.notifyDataSetChanged();
	}

	private void showNoMoreData() {
		Logger.debug("noMoreData");
		Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();

		// The queue is empty, so the button goes back to not started and its next press sends a
		// start command.
		state = 0;
		updateButtonText();
	}

	/**
	 * Flag 0 is the service's launch command, and 1000 is the only site id its getSite accepts.
	 */
	void startDownloadService() {
		Intent intent = new Intent(this, NovelDownloadService.class);
		intent.putExtra("flag", 0);
		intent.putExtra("site", 1000);
		startService(intent);
	}

	/**
	 * Each command starts the service with a flag extra read by its onStartCommand: 1 start, 3
	 * resume, 2 pause and 4 cancel.
	 */
	void sendStartCommand() {
		Intent intent = new Intent(this, NovelDownloadService.class);
		intent.putExtra("flag", 1);
		startService(intent);
	}

	void sendResumeCommand() {
		Intent intent = new Intent(this, NovelDownloadService.class);
		intent.putExtra("flag", 3);
		startService(intent);
	}

	void sendPauseCommand() {
		Intent intent = new Intent(this, NovelDownloadService.class);
		intent.putExtra("flag", 2);
		startService(intent);
	}

	void sendCancelCommand() {
		Intent intent = new Intent(this, NovelDownloadService.class);
		intent.putExtra("flag", 4);
		startService(intent);
	}

	private void loadDownloading() {
		updateButtonText();
		// The previous cursor is closed before the new query replaces it.
		closeCursor(cursor);
		cursor = downloadingManager.queryDownloading();
		Logger.debug("cursor size: " + cursor.getCount());
		if (cursor.getCount() > 0) {
			emptyText.setVisibility(View.INVISIBLE);
			refreshList.setVisibility(View.VISIBLE);
			// The adapter is made once and gets the handler; later loads only swap its cursor.
			if (this.adapter == null) {
				adapter = new NovelDownloadingAdapter(context, cursor);
				adapter.setHandler(uiHandler);
				list.setAdapter(adapter);
				list.setSelection(1);
			} else {
				adapter.changeCursor(cursor);
			}
		} else {
			emptyText.setVisibility(View.VISIBLE);
			refreshList.setVisibility(View.INVISIBLE);
			// An empty list hides both buttons along with the list.
			pauseResumeButton.setVisibility(View.INVISIBLE);
			deleteAllButton.setVisibility(View.INVISIBLE);
		}
	}

	private void updateButtonText() {
		// Only running (3) offers pause; the other known states offer resume.
		switch (state) {
		case 3:
			Logger.debug("FLAG_DOWN ");
			pauseResumeButton.setText(R.string.pause_all);
			break;
		case 0:
		case 4:
		case 1:
			Logger.debug("FLAG_PAUSE ");
			pauseResumeButton.setText(R.string.resume_all);
			break;
		default:
			break;
		}
	}

	private void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	// 按服务的当前状态设置按钮状态
	void syncState() {
		// getInstance is non-null once the service's onCreate has run in this process.
		if (NovelDownloadService.getInstance() != null) {
			Logger.debug("is startDownloading now!");
			int flag = NovelDownloadService.getInstance().getFlag();

			// Service status maps to button state: idle 0 to 0, downloading 1 to 3, paused 2 to 1
			// and done 3 to 4. For example, a paused service makes the button show resume, and its
			// next press sends resume.
			switch (flag) {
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

}
