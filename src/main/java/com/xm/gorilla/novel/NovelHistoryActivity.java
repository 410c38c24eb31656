/*
 * Lists history records from the history store and reopens one when tapped, by looking up its site
 * and calling NovelSite.openHistoryItem under a progress dialog. A failure posts message 1, whose
 * error dialog can post 2 to retry the last tapped id kept in selectedId. Clearing all and
 * deleting one record both end in a handler message that reloads the cursor; single deletions also
 * show a toast.
 */
package com.xm.gorilla.novel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.xm.gorilla.database.HistoryStore;
import com.xm.gorilla.database.ManagerRegistry;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class NovelHistoryActivity extends Activity {

	PullToRefreshListView listView;
	ListView list;
	Context context;
	ButtonListAdapter adapter;
	TextView emptyText;
	Button clearButton;
	Cursor cursor;

	ProgressDialog progressDialog;
	HistoryStore historyManager;

	/**
	 * Id of the last tapped row; the retry path reuses it after the error dialog.
	 */
	long selectedId;

	/**
	 * Created with the activity on the main thread, so its messages run where views and dialogs
	 * can be used.
	 */
	private HistoryUiHandler uiHandler = new HistoryUiHandler(this);

	/**
	 * Reached through message 10001; it posts 10000 so the toast and reload follow the deletion.
	 */
	private void deleteRecord(Long id) {
		historyManager.deleteById(id);
		uiHandler.obtainMessage(10000).sendToTarget();
	}

	static class HistoryUiHandler extends Handler {
		private WeakReference<NovelHistoryActivity> activityRef;

		public HistoryUiHandler(NovelHistoryActivity activity) {
			activityRef = new WeakReference<NovelHistoryActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			// The reference can be cleared once the activity is gone; messages arriving then, or
			// while it is finishing, are dropped.
			NovelHistoryActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}

			// 0 reloads, 1 shows the error dialog, 2 retries, 10000 confirms a deletion and 10001
			// deletes the record whose Long id is in msg.obj.
			switch (msg.what) {
			case 1:
				activity.showErrorDialog();
				break;
			case 2:
				activity.retrySelected();
				break;
			case 0:
				// refresh
				activity.refreshList();
				break;
			case 10000:
				// 删除后提示并刷新
				Toast.makeText(activity.context, R.string.content_deleted, Toast.LENGTH_SHORT).show();
				activity.refreshList();
				break;
			case 10001:
				activity.deleteRecord((Long ) msg.obj);
				break;
			default:
				Logger.error("wrong message type!");
				break;
			}

			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("onCreate");
		context = this;
		
		String bar = getIntent().getStringExtra("title");
		Logger.debug("title: " + bar);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.audio_download_album);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_button_textview);
		TextView title = (TextView) findViewById(R.id.textview_tx);
		title.setText(bar);

		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		list = listView.getRefreshableView();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Stored before loading so a retry from the error dialog reopens the same row.
				selectedId = id;
				downloadItem(selectedId);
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
					public void onClick(DialogInterface dialog, int which) {

						Logger.debug(" positive");
						// 1.delete
						historyManager.deleteAll();
						// 2.send to update UI
						uiHandler.obtainMessage(0).sendToTarget();
					}

				});

				// A null listener just dismisses the dialog.
				builder.setNegativeButton(R.string.k75_cancel, null);

				builder.show();
			}
		});

		emptyText = (TextView) findViewById(R.id.item_info_tx);

		historyManager = ManagerRegistry.getNovelHistoryManager();

		refreshList();

	}

	private void refreshList() {
		closeCursor(cursor);
		cursor = historyManager.queryAllByOrder();
		Logger.debug("mCursor.getCount(): " + cursor.getCount());
		if (cursor != null && cursor.getCount() > 0) {
			Logger.debug("cursor size: " + cursor.getCount());
			// The adapter is created once and given the handler, so it can post messages to this
			// activity; later calls only swap the cursor.
			if (this.adapter == null) {
				adapter = new ButtonListAdapter(context, cursor, true);
				list.setAdapter(adapter);
				adapter.setHandler(uiHandler);
				list.setSelection(1);
			} else {
				adapter.changeCursor(cursor);
			}
		} else {
			// 占位
			emptyText.setVisibility(View.VISIBLE);
			// An empty result replaces the list with the placeholder text.
			listView.setVisibility(View.INVISIBLE);
		}
	}

	private void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();

		}
	}

	private void showErrorDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.http_error);
		dialog.setMessage(R.string.http_error).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Retry goes through the handler, which calls downloadItem again with selectedId.
				uiHandler.obtainMessage(2).sendToTarget();
			}
		}).setNegativeButton(R.string.k75_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// donothing

			}
		});
		dialog.show();
	}

	private void downloadItem(long id) {
		// Indeterminate and cancelable; either callback dismisses it.
		progressDialog = ProgressDialog.show(context, getString(R.string.loading_tip), getString(R.string.mintus_tip),
				true, true);
		Logger.debug("id: " + id);
		
		// The stored record supplies the site id that openHistoryItem is given.
		int siteId = historyManager.queryByID(id).getNovelSite();
		Logger.debug("site: " + siteId);
		NovelSite.openHistoryItem(id, siteId, context, new Callbacks.SimpleCallback() {

			@Override
			public void onSucceed() {
				progressDialog.dismiss();
			}

			@Override
			public void onFailed() {
				// Dismissed first; posting message 1 then shows the error dialog on the handler's
				// thread, whichever thread calls onFailed.
				progressDialog.dismiss();
				// notify
				uiHandler.obtainMessage(1).sendToTarget();
			}
		});
	}

	private void retrySelected() {
		// Reuses the id stored by the last tap.
		downloadItem(selectedId);
	}

}
