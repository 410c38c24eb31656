/*
 * Lists downloaded audio from AudioSite. The user can play an entry, delete one, or delete all,
 * with a cancelable progress dialog shown while a deletion runs. Each deletion completes through a
 * CompleteCallback that dismisses the dialog and posts message 0. MyDownloadHandler answers 0 and
 * 10000 by calling refreshList, which closes the old cursor, queries a new one, and either rebinds
 * the adapter or shows the info text when it is empty. The handler is also given to the adapter,
 * and a message 10001 carrying a Long row id starts a single deletion. The first refresh runs in
 * onCreate right after downloadedInit; onResume does not refresh.
 */
package com.xm.gorilla.audio.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.ButtonListAdapter;
import com.xm.gorilla.audio.AudioSite;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class MyDownloadActivity extends Activity {
	private PullToRefreshListView pullRefreshList;
	private Button deleteAllButton;
	private Context context;
	/**
	 * 缓存列表需要用到的变量
	 */
	private ListView listView;
	private View loadingView;

	private ButtonListAdapter adapter;

	private Cursor cursor;

	private MyDownloadHandler handler = new MyDownloadHandler(this);

	private ProgressDialog progressDialog;

	private AudioSite audioSite;
	private TextView infoText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("onCreate");
		context = this;

		// The title comes from the application object, not from the launching intent.
		String title = Gorilla.getInstance().getTitle();
		Logger.debug("title: " + title);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.audio_download_album);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_history);

		((TextView) findViewById(R.id.textview_tx)).setText(title);

		deleteAllButton = (Button) findViewById(R.id.del_all);
		deleteAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.tips);
				builder.setCancelable(true);
				builder.setMessage(R.string.tips_delete_all_message);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Logger.debug(" positive");
								// The same cancelable progress dialog as single deletion.
								// Cancelling it only finishes the activity.
								progressDialog = ProgressDialog.show(context,
										getString(R.string.loading_tip),
										getString(R.string.mintus_tip), true,
										true);
								progressDialog
										.setOnCancelListener(new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(
													DialogInterface progressDialog) {
												finish();
											}
										});
								// 删除所有逻辑
								audioSite
										.deleteDownloadedAll(new Callbacks.CompleteCallback() {
											@Override
											public void onFinish() {
												// 关闭进度条对话框
												progressDialog.dismiss();
												handler.obtainMessage(0)
														.sendToTarget();
											}
										});
							}
						});
				builder.setNegativeButton(R.string.k75_cancel, null);
				builder.show();
			}
		});

		// 初始化loading界面
		loadingView = LayoutInflater.from(context).inflate(R.layout.loading_item,null);

		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pulling is disabled; the widget only hosts the ListView.
		pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		listView = pullRefreshList.getRefreshableView();

		pullRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Logger.debug("id: " + id);
				// The adapter's row id is the downloaded record's id. playDownloaded looks up the
				// record's site before dispatching.
				playDownloaded(id);
			}
		});

		infoText = (TextView) findViewById(R.id.item_info_tx);

		audioSite = AudioSite.getSite();
		audioSite.downloadedInit();

		 refreshList();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("onDestroy");
		closeCursor(cursor);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void playDownloaded(Long rowId) {
		// queryById must return a record for this id. The site number stored with it is passed on
		// so AudioSite can choose how to open the item.
		int site = audioSite.getDownloadedManager().queryById(rowId).getSite();
		AudioSite.onDownloadedListClick(rowId, site, context);
	}

	/**
	 * Reached through handler message 10001. It works like delete-all, but for one row id.
	 */
	private void deleteDownloaded(long rowId) {
		Logger.debug("deleteItem here!");
		progressDialog = ProgressDialog.show(context,
				getString(R.string.loading_tip),
				getString(R.string.mintus_tip), true, true);
		progressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface progressDialog) {
						finish();
					}
				});

		audioSite.deleteDownloadedById(rowId,
				new Callbacks.CompleteCallback() {
					@Override
					public void onFinish() {
						// 关闭进度条对话框
						progressDialog.dismiss();
						handler.obtainMessage(0).sendToTarget();
					}
				});
	}

	private void refreshList() {

		closeCursor(cursor);
		cursor = audioSite.getDownloadedCursor();
		Logger.debug("cursor size: " + cursor.getCount());
		// Example: after the last download is deleted the count is 0, so the info text replaces
		// the list.
		if(cursor.getCount()>0){
			listView.removeFooterView(loadingView);
				if (adapter == null) {
					adapter = new ButtonListAdapter(this, cursor, true);
					listView.setAdapter(adapter);
					adapter.setHandler(handler);
					// Selecting 1 skips the header row at position 0.
					listView.setSelection(1);
				} else {
					adapter.changeCursor(cursor);
				}
		} else{
			infoText.setVisibility(View.VISIBLE);
			pullRefreshList.setVisibility(View.INVISIBLE);
		}
	}

	private void closeCursor(Cursor cursor) {
		if ((cursor != null) && !cursor.isClosed())
			cursor.close();
	}

	/**
	 * Holds the activity weakly and runs on the main thread, because the field is initialized when
	 * the activity is constructed.
	 */
	static class MyDownloadHandler extends Handler {

		private WeakReference<MyDownloadActivity> activityRef;

		public MyDownloadHandler(MyDownloadActivity activity) {
			activityRef = new WeakReference<MyDownloadActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MyDownloadActivity activity = activityRef.get();
			switch (msg.what) {
			case 0:
				activity.refreshList();
				break;
			case 1:
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(activity.context, activity.getString(R.string.http_error), 0).show();
				activity.finish();
				break;
			case 10000:
				activity.refreshList();
				break;
			case 10001:
				// For 10001, msg.obj must be a Long row id; it is unboxed for deleteDownloaded.
				activity.deleteDownloaded((Long) msg.obj);
				break;
			}
			super.handleMessage(msg);
		}
	}
}
