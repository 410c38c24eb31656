/*
 * Lists the novel download records kept by NovelDownloadManager and lets the user open one, delete
 * one or clear them all. Each refresh swaps in a fresh cursor from the manager. Item clicks look
 * up the record's site and hand off to NovelSite. The list adapter gets the handler, and a row
 * posts 10001 with the record id to delete it. Deletions finish by posting 10000 or 0 back to the
 * handler, which refreshes the list on the activity's thread.
 */
package com.xm.gorilla.novel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.xm.gorilla.adapter.ButtonListAdapter;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.database.ManagerRegistry;
import com.xm.gorilla.database.NovelDownloadManager;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class NovelDownloadActivity extends Activity {
	/**
	 * The cursor the adapter currently shows; refreshList closes it before querying the next one.
	 */
	Cursor cursor;
	Context context;
	ListView listView;
	TextView emptyView;
	Button clearButton;

	private ButtonListAdapter adapter;

	PullToRefreshListView pullList;

	NovelDownloadManager downloadDao;
	ProgressDialog progressDialog;

	private DownloadHandler handler = new DownloadHandler(this);

	/**
	 * Holds the activity weakly so pending messages do not keep it alive after it is gone.
	 */
	static class DownloadHandler extends Handler {
		private WeakReference<NovelDownloadActivity> activityRef;

		public DownloadHandler(NovelDownloadActivity activity) {
			activityRef = new WeakReference<NovelDownloadActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			NovelDownloadActivity activity = activityRef.get();
			switch (msg.what) {
			// Sent after clear-all finishes; requeries and redraws the list.
			case 0:
				activity.refreshList();
				break;

			case 1:
				// On message 1, shows the network-error toast and closes the screen.
				Toast.makeText(activity.context, activity.getString(R.string.http_error),
						Toast.LENGTH_SHORT).show();
				activity.finish();
				break;

			case 10001:
				// obj must be a Long record id; the adapter, which was given this handler, is the
				// sender.
				activity.deleteChapter((Long) msg.obj);
				break;

			case 10000:
				// Sent when a single delete succeeds; confirms it and requeries.
				Toast.makeText(activity.context, R.string.content_deleted, Toast.LENGTH_SHORT)
						.show();
				activity.refreshList();
				break;

			default:
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * 根据ID删除记录
	 */
	private void deleteChapter(Long id) {
		Logger.debug("id: " + id);
		// The dialog is closed in onSucceed. onFailed does nothing, so the dialog remains until
		// the user cancels it.
		final ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.mintus_tip),
				getString(R.string.mintus_tip), true, true);
		downloadDao.deleteById(id, new Callbacks.SimpleCallback() {

			@Override
			public void onSucceed() {
				dialog.dismiss();
				handler.obtainMessage(10000).sendToTarget();
			}

			@Override
			public void onFailed() {

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("onCreate");
		this.context = this;

		Intent intent = getIntent();
		String albumName = intent.getStringExtra("title");
		Logger.debug("title: " + albumName);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.audio_download_album);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_button_textview);
		TextView titleView = (TextView) findViewById(R.id.textview_tx);
		titleView.setText(albumName);

		pullList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pull-to-refresh is turned off; refreshes come only from refreshList.
		pullList.setMode(PullToRefreshBase.Mode.DISABLED);

		listView = pullList.getRefreshableView();
		pullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> v, View view, int position, long id) {
				Logger.debug("id: " + id);
				// The record's stored site index decides which site opens the clicked download.
				int siteIdx = downloadDao.queryByID(id).getNovelSite();
				Logger.debug("site: " + siteIdx);
				NovelSite.onDownloadListItemClick(id, siteIdx, context);
			}
		});

		clearButton = (Button) findViewById(R.id.first_bt);
		clearButton.setText(R.string.hima_clear_history);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.tips);
				builder.setCancelable(true);
				builder.setMessage(R.string.tips_delete_all_message);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						Logger.debug(" positive");
						progressDialog = ProgressDialog.show(context,
								getString(R.string.mintus_tip),
								getString(R.string.mintus_tip), true, true);

						// Cancelling the wait dialog closes the whole screen rather than returning
						// to the list.
						progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						});
						// When clear-all completes, the dialog closes and message 0 reloads the
						// list, which will then show the empty view.
						downloadDao.deleteAll(new Callbacks.CompleteCallback() {

							@Override
							public void onFinish() {
								progressDialog.dismiss();
								handler.obtainMessage(0).sendToTarget();
							}
						});
					}
				});
				builder.setNegativeButton(R.string.k75_cancel, null);
				builder.show();
			}
		});

		emptyView = (TextView) findViewById(R.id.item_info_tx);

		// The manager must be set before refreshList, which queries it immediately.
		downloadDao = ManagerRegistry.getNovelDownloadManager();

		refreshList();
	}

	private void refreshList() {
		// 关闭旧的cursor
		closeCursor(cursor);
		cursor = downloadDao.queryAllByOrder();
		Logger.debug("mCursor.getCount(): " + (cursor == null ? "null" : cursor.getCount()));
		// 没有记录，显示错误信息
		if (cursor == null || cursor.getCount() <= 0) {
			emptyView.setVisibility(View.VISIBLE);
			pullList.setVisibility(View.INVISIBLE);
		} else {
			Logger.debug("cursor size: " + cursor.getCount());
			// The adapter is built once with the first non-empty cursor, and later refreshes only
			// swap its cursor.
			if (adapter == null) {
				adapter = new ButtonListAdapter(context, cursor, true);
				listView.setAdapter(adapter);
				adapter.setHandler(handler);
				listView.setSelection(1);
			} else {
				adapter.changeCursor(cursor);
			}
		}
	}

	private void closeCursor(Cursor oldCursor) {
		// Accepts null and already closed cursors, so the first refresh and repeated refreshes
		// both pass.
		if (oldCursor != null && !oldCursor.isClosed()) {
			oldCursor.close();
		}
	}
}
