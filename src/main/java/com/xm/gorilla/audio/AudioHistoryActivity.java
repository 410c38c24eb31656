/*
 * Shows the browsing history for the controller type named in the intent. Each onResume asks the
 * controller to refresh its history and rebinds the history cursor, so the list is current after
 * returning from an opened entry. Tapping a row shows a progress dialog and asks the controller to
 * load that row's id. On success, message 2 makes the controller open the loaded item; on failure,
 * message 1 shows an error and finishes. The title bar's del_all button clears the whole history
 * and closes the screen. The adapter is given the handler, and message 101 shows a toast and
 * refreshes the list.
 */
package com.xm.gorilla.audio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.data.DataCallbacks.LoadCallback;
import com.xm.gorilla.util.LogUtil;

import java.lang.ref.WeakReference;

/**
 * 浏览记录
 */
public class AudioHistoryActivity extends Activity implements OnClickListener{
	
	private Context context;
	
	private ProgressDialog loadingDialog;
	
	private ListView listView;
	private View footerView;
	
	private Cursor cursor;
	private AudioHistoryAdapter adapter;
	
	/**
	 * Not reset here; its history is refreshed in onResume before each cursor read.
	 */
	private AudioAlbumController dataLoader;
	
	private MessageHandler handler = new MessageHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.debug("onCreate");
		context = this;

		Intent intent = this.getIntent();
		String title = intent.getStringExtra("title");
		int type = intent.getIntExtra("type", -1);

		LogUtil.debug("title: " + title);
		LogUtil.debug("type: " + type);

		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mobile_common_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar_history);
		
		((TextView)findViewById(R.id.textview_tx)).setText(title);
		
		// del_all lives in the custom title layout set just above.
		findViewById(R.id.del_all).setOnClickListener(this);
		
		footerView = LayoutInflater.from(context).inflate(
				R.layout.loading_item, null);
		
		PullToRefreshListView pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullRefreshList.setMode(Mode.DISABLED);
		listView = pullRefreshList.getRefreshableView();
		pullRefreshList.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				LogUtil.debug("AudioHistoryActivity: position");
				
				// Same one-row shift as the list layout: position 1 is cursor row 0. With 3 rows,
				// position 4 gives row 3 and returns.
				if(cursor == null || cursor.getCount() <= position - 1 ){
					return;
				}
				
				cursor.moveToPosition(position - 1);
				// A new dialog is shown for each tap and is dismissed in onDeleteFinished or in
				// the error path. Cancelling it finishes the activity.
				loadingDialog = ProgressDialog.show(context,
						getString(R.string.loading_tip),
						getString(R.string.mintus_tip), true, true);
				loadingDialog.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
				// Passes the adapter's row id, autoboxed to Long, to the controller's loadItem.
				deleteItem(id);
			}
		});
		
		
		// onResume runs after onCreate, so dataLoader is set before refreshHistory is called.
		dataLoader = Gorilla.getInstance().getController(type);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.debug("onDestroy");
		closeCursor(cursor);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The history is refreshed before the cursor is read, so refreshList sees the controller's
		// latest entries.
		dataLoader.refreshHistory();
		refreshList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.del_all:
			// Clears all history, confirms with a toast, then finishes instead of redrawing an
			// empty list.
			dataLoader.clearHistory();
			Toast.makeText(this, R.string.hima_clear_history_done, Toast.LENGTH_SHORT).show();
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * An empty cursor is also handed to an existing adapter, so removing the last entries empties
	 * the visible list.
	 */
	private void refreshList(){
		closeCursor(cursor);
		cursor = dataLoader.getHistoryCursor();
		
		LogUtil.debug("cursor size: " + cursor.getCount());
		
		if (cursor != null && cursor.getCount() > 0) {
			listView.removeFooterView(footerView);
			if (adapter == null) {
				adapter = new AudioHistoryAdapter(context, cursor);
				listView.setAdapter(adapter);
				adapter.setHandler(handler);
				listView.setSelection(1);
			} else {
				adapter.changeCursor(cursor);
			}
		} else if (adapter != null) {
			adapter.changeCursor(cursor);
		}
	}
	
	private void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
	
	/**
	 * Success posts 2 to open the item, and failure posts 1 to show the error and finish; both go
	 * through the handler so the UI work runs on its thread.
	 */
	private void deleteItem(Long id){
		dataLoader.loadItem(id, new LoadCallback() {
			
			@Override
			public void onSucceed() {
				LogUtil.debug("success");
				handler.obtainMessage(2).sendToTarget();
			}
			
			@Override
			public void onFailed() {
				LogUtil.error("failed!");
				handler.obtainMessage(1).sendToTarget();
			}
		});
	}
	
	/**
	 * Dismisses the tap's dialog, then lets the controller open the item fetched by loadItem.
	 */
	private void onDeleteFinished(){
		if(loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		
		dataLoader.openLoadedItem(context);
	}
	
	/**
	 * Codes 0 and 10000 refresh the list, 1 shows an error and finishes, 2 opens the loaded item,
	 * and 101 toasts and refreshes. Other codes are ignored.
	 */
	static class MessageHandler extends Handler {

		private WeakReference<AudioHistoryActivity> activityRef;

		public MessageHandler(AudioHistoryActivity activity) {
			activityRef = new WeakReference<AudioHistoryActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AudioHistoryActivity activity = activityRef.get();

			switch (msg.what) {
			case 10000:
				activity.refreshList();
				break;
			case 0:
				activity.refreshList();
				break;
			case 1:
				if(activity.loadingDialog.isShowing()){
					activity.loadingDialog.dismiss();
				}
				Toast.makeText(activity.context, activity.getString(R.string.http_error), Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			case 2:
				activity.onDeleteFinished();
				break;
			case 101:
				Toast.makeText(activity.context, R.string.content_deleted, Toast.LENGTH_SHORT).show();
				activity.refreshList();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
}
