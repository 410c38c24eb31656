/*
 * Shows a list of albums for one controller type, loaded once when the screen opens. onCreate
 * reads the title, type and parameter from the intent, takes the controller for that type from the
 * Gorilla singleton, resets it, shows a cancellable progress dialog and requests the first page.
 * The load callbacks post message 0 or 1 to a handler that holds the activity weakly. On 0,
 * updateList swaps the controller's list cursor into the adapter; on 1, an error toast is shown
 * and the activity finishes. Tapping a row moves the cursor to that row and asks the controller to
 * open it.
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
import com.xm.gorilla.ui.AlbumAdapter;
import com.xm.gorilla.util.LogUtil;

import java.lang.ref.WeakReference;

public class AudioFirstActivity extends Activity {

	private Context context;
	/**
	 * Holds an Integer or a String depending on the "level" extra, and is passed unchanged to
	 * loadFirstPage.
	 */
	private Object param;
	
	private ProgressDialog loadingDialog;
	
	private ListView listView;
	private View footerView;
	
	/**
	 * Owned by this activity: updateList closes the previous cursor before taking a new one from
	 * the controller.
	 */
	private Cursor cursor;
	private AlbumAdapter adapter;
	
	private AudioAlbumController dataLoader;
	
	/**
	 * The handler is created with the activity, so its messages run on the main thread, and the
	 * weak reference keeps queued messages from holding the activity alive.
	 */
	private MessageHandler handler = new MessageHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.debug("onCreate");
		context = this;

		Intent intent = this.getIntent();
		String title = intent.getStringExtra("title");
		int type = intent.getIntExtra("type", -1);
		int param_type = intent.getIntExtra("params", -1);
		int paramType = intent.getIntExtra("level", -1);

		LogUtil.debug("paramType: " + paramType);
		
		// The "level" extra decides how "params" is read: 0 reads it as an int with default -1, 1
		// reads it as a String, and any other value leaves param null.
		if(paramType == 0){
			param = intent.getIntExtra("params", -1);
		}else if(paramType == 1){
			param = intent.getStringExtra("params");
		}else{
			LogUtil.error("error paramType");
		}
		
		LogUtil.debug("title: " + title);
		LogUtil.debug("type: " + type);
		LogUtil.debug("index: " + param_type);

		// A custom title feature has to be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mobile_common_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_textview);
		
		((TextView)findViewById(R.id.textview_tx)).setText(title);
		
		footerView = LayoutInflater.from(context).inflate(
				R.layout.loading_item, null);
		
		PullToRefreshListView pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pull gestures are turned off because this screen loads one page and never loads more.
		pullRefreshList.setMode(Mode.DISABLED);
		listView = pullRefreshList.getRefreshableView();
		pullRefreshList.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				LogUtil.debug("onFirstListItemClick: position");
				
				// List positions are one ahead of cursor rows, so tapping position 1 opens row 0.
				// With 3 rows, position 4 gives row 3, and 3 <= 3 returns before moveToPosition.
				if(cursor == null || cursor.getCount() <= position - 1 ){
					return;
				}
				
				cursor.moveToPosition(position - 1);
				dataLoader.openItemAtCursor(cursor, context);
			}
		});
		
		
		dataLoader = Gorilla.getInstance().getController(type);
		// The controller is shared through the singleton, so it is reset before this screen
		// requests its first page.
		dataLoader.reset();
		
		loadingDialog = ProgressDialog.show(this,
				getString(R.string.loading_tip),
				getString(R.string.mintus_tip), true, true);
		// Cancelling the loading dialog closes the screen instead of leaving an empty list behind
		// it.
		loadingDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		loadFirstList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.debug("onDestroy");
	}

	private void loadFirstList(){
		LogUtil.debug("loadFirstList in");
		// The callbacks touch no views; they post 0 on success or 1 on failure, and the handler
		// does the UI work.
		dataLoader.loadFirstPage(param, new LoadCallback() {
			
			@Override
			public void onSucceed() {
				LogUtil.debug("onSucceed");
				handler.sendEmptyMessage(0);
			}
			
			@Override
			public void onFailed() {
				handler.sendEmptyMessage(1);
			}
		});
	}
	
	/**
	 * The list changes only when the new cursor has rows. The first fill creates the adapter and
	 * selects position 1; later fills pass the cursor to changeCursor.
	 */
	private void updateList() {
		
		if(loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		
		closeCursor(cursor);
		cursor = dataLoader.getListCursor();
		
		LogUtil.debug("cursor size: " + (cursor == null ? "null" : String.valueOf(cursor.getCount())));
		
		if (cursor != null && cursor.getCount() > 0) {
			listView.removeFooterView(footerView);
			if (adapter == null) {
				adapter = new AlbumAdapter(context, cursor);
				listView.setAdapter(adapter);
				listView.setSelection(1);
			} else {
				adapter.changeCursor(cursor);
			}
		}
	}
	
	private void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
	
	/**
	 * Handles message codes 0 and 10000 by refreshing the list and code 1 by showing an error and
	 * finishing. Any other code is ignored.
	 */
	static class MessageHandler extends Handler {

		private WeakReference<AudioFirstActivity> activityRef;

		public MessageHandler(AudioFirstActivity activity) {
			activityRef = new WeakReference<AudioFirstActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AudioFirstActivity activity = activityRef.get();

			switch (msg.what) {
			case 10000:
				activity.updateList();
				break;
			case 0:
				activity.updateList();
				break;
			case 1:
				if(activity.loadingDialog.isShowing()){
					activity.loadingDialog.dismiss();
				}
				Toast.makeText(activity.context, activity.getString(R.string.http_error), Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
}
