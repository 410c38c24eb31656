/*
 * Shows a paged list loaded through AudioSite and fetches further pages as the user scrolls to the
 * end. When text-to-speech is available, ReadDialog can read items aloud. onCreate registers a
 * headset-hook broadcast receiver and a media-button receiver, initializes the site, shows a
 * cancelable progress dialog and starts the first load; onDestroy undoes both registrations and
 * closes the cursor. Load callbacks post message 0 on success or 1 on failure to FirstListHandler.
 * On the main thread, that handler either rebinds the list to a fresh cursor or dismisses the
 * dialog, shows an error toast and finishes. A pending flag set at the list end delays each next
 * page until scrolling goes idle.
 */
package com.xm.gorilla.audio.ui;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.MusicIntentReceiver;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CursorListAdapter2;
import com.xm.gorilla.audio.AudioSite;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.site.ReadDialog;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.TtsChecker;

import java.lang.ref.WeakReference;

/**
 * Acts as its own click listener for the read button in the custom title bar.
 */
public class FirstListActivity extends Activity implements View.OnClickListener {

	private Context context;

	/**
	 * Built with the activity's handler, so any message it sends arrives in FirstListHandler,
	 * where what 10000 is treated like a successful load.
	 */
	private ReadDialog readController;
	private ListView listView;
	private View loadingView;
	/**
	 * 缓存列表需要用到的变量
	 */
	private CursorListAdapter2 adapter;

	private Cursor cursor;

	private FirstListHandler handler = new FirstListHandler(this);

	private ProgressDialog progressDialog;

	/**
	 * One past the index of the last visible row. Every scroll event recomputes it, and it is
	 * compared with the item total to detect the end of the list.
	 */
	private int lastVisibleItem;

	private AudioSite audioSite;
	/**
	 * 耳机控制需要用到的变量
	 */
	private ComponentName componentName;
	/**
	 * A headset-hook broadcast continues reading only while ReadDialog's auto read flag is set;
	 * otherwise the press is just logged.
	 */
	private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.debug("onReceive " + action);
			if (action.equals("com.xm.music.headsethook")) {
				Logger.debug("KEYCODE_HEADSETHOOK");
				// 触发自动阅读模式
				if (!readController.getAutoReadFlag()) {
					Logger.error("New auto read not start.");
				} else {
					readController.auto_read();
				}
			}
		}
	};
	private IntentFilter intentFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("onCreate in...");
		String title = getIntent().getStringExtra("title");
		setTitle(title);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mobile_common_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_read);

		((Button) findViewById(R.id.title_read)).setOnClickListener(this);
		((TextView) findViewById(R.id.textview_tx)).setText(title);

		context = this;
		readController = new ReadDialog(this, handler);

		// 初始化loading界面
		loadingView = LayoutInflater.from(context).inflate(R.layout.loading_item,null);

		PullToRefreshListView ptrListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// PULL_FROM_END allows the pull gesture only at the bottom. Paging itself is driven by the
		// scroll listener below.
		ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView = ptrListView.getRefreshableView();
		ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				audioSite.onFirstListItemClick(id, context);
			}
		});

		ptrListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Waiting for SCROLL_STATE_IDLE means a fling that reaches the end triggers one
				// request after it stops, not one per scroll event. Clearing the flag first means
				// another load needs onScroll to reach the end again.
				if (this.pendingLoad && scrollState == SCROLL_STATE_IDLE) {
					this.pendingLoad = false;
					Logger.debug("onScrollStateChanged: get next page");
					loadMoreFirstList();
				}
			}

			private boolean pendingLoad = false;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Example: first visible 20 and 8 visible gives 28; with 28 items in total, the
				// last row is on screen.
				FirstListActivity.this.lastVisibleItem = firstVisibleItem + visibleItemCount;
				// The lastVisibleItem > 0 test rules out an empty list, where 0 would equal a
				// total of 0. The adapter check keeps paging from starting before the first page
				// has been shown.
				if (FirstListActivity.this.lastVisibleItem > 0 && FirstListActivity.this.lastVisibleItem == totalItemCount&& adapter != null) {
					// 如果可以请求更多，pendingLoad会被设为true
					if (audioSite.hasMoreFirstList()) {
						// 如果状态为拖动状态，则在拖动状态时进入了标记，则会在最后回到空闲状态时主动进行请求
						this.pendingLoad = true; // 标识可以请求
						// The loading row is added only while exactly one footer is present, so
						// repeated scroll events do not add it twice. showFirstList removes it
						// when new rows arrive.
						if (FirstListActivity.this.listView.getFooterViewsCount() == 1) {
							FirstListActivity.this.listView.addFooterView(FirstListActivity.this.loadingView);
							Logger.debug("onScroll is last row");
						}
					}
				}
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		    @Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		    	Logger.debug("long click: " + position);
		    	if(TtsChecker.hasTTS(context)){
		    		// removed header list, so position  -1
		    		readController.audioRead(position-1);
		    	}
		        // Returning true consumes the long press, so the item click does not fire too.
		        return true;
		    }
		});
		
		/**
		 * 注册匹配的intent用于接收对应的容器来提供耳机和手机中的媒体按键事件
		 */
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.xm.music.headsethook");
        // onDestroy unregisters this receiver, so it stays registered exactly as long as the
        // activity lives.
        registerReceiver(headsetReceiver, intentFilter);
        
        /**
		 * 注册匹配的intent用于接收对应的容器来提供耳机和手机中的媒体按键事件
		 */
        componentName = new ComponentName(this,MusicIntentReceiver.class);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Kept in a field so onDestroy can unregister the same component that was registered here.
        audioManager.registerMediaButtonEventReceiver(componentName);
        
		audioSite = AudioSite.getSite();
		audioSite.firstListInit();

		// The dialog is indeterminate and cancelable. Cancelling it finishes the activity instead
		// of leaving an empty screen behind.
		progressDialog = ProgressDialog.show(this, this.getString(R.string.loading_tip), this.getString(R.string.mintus_tip), true, true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface progressDialog) {
						finish();
					}
				});
		// Started only after firstListInit. Its outcome arrives as message 0 or 1.
		loadFirstList();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("onDestroy in...");
		unregisterReceiver(headsetReceiver);
		// unregister RemoteControlReceiver here
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.unregisterMediaButtonEventReceiver(componentName);
        
		closeCursor(cursor);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.debug("onResume in...");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_read:
			if(TtsChecker.hasTTS(context)){
				MobclickAgent.onEvent(Gorilla.getInstance(), "fm_living_list_read");
				// The title button reads from index 0. A long press reads from the pressed row's
				// index minus one, which accounts for the header row.
				readController.audioRead(0);
			}
			break;
		}
	}

	private void loadFirstList() {
		Logger.debug("loadFirstList in");
		// The callbacks touch no views; they only post to the handler, whose messages run on the
		// main thread.
		audioSite.loadFirstList(null, new Callbacks.SimpleCallback() {
			@Override
			public void onSucceed() {
				Logger.debug("onSucceed");
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onFailed() {
				handler.sendEmptyMessage(1);
			}
		});
	}

	private void loadMoreFirstList() {
		Logger.debug("loadPageMore in");
		// Same message contract as loadFirstList, so a failed later page also finishes the
		// activity through message 1.
		audioSite.loadFirstListMore(null, new Callbacks.SimpleCallback() {
			@Override
			public void onSucceed() {
				Logger.debug("onSucceed");
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onFailed() {
				handler.sendEmptyMessage(1);
			}
		});
	}

	private void showFirstList() {
		
		// Only the first load finds the dialog showing. For later pages this check is just a
		// no-op.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		closeCursor(cursor);
		cursor = audioSite.getFirstListCursor();
		if(cursor != null && cursor.getCount() > 0){
			Logger.debug("cursor size: " + cursor.getCount());
			// Drops the loading row that the scroll listener may have added. removeFooterView does
			// nothing if the row was never added.
			listView.removeFooterView(loadingView);
			if (adapter == null) {
				adapter = new CursorListAdapter2(this, cursor,true);
				listView.setAdapter(adapter);
				// Position 0 is the pull-to-refresh header, so selecting 1 starts at the first
				// data row.
				listView.setSelection(1);
			} else {
				adapter.changeCursor(cursor);
			}
		}
	}

	private void closeCursor(Cursor cursor) {
		if ((cursor != null) && !cursor.isClosed())
			cursor.close();
	}

	static class FirstListHandler extends Handler {

		private WeakReference<FirstListActivity> activityRef;

		public FirstListHandler(FirstListActivity activity) {
			activityRef = new WeakReference<FirstListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FirstListActivity activity = activityRef.get();
			switch (msg.what) {
			// 10000 falls through to the same list refresh as a successful load.
			case 10000:
			case 0:
				activity.showFirstList();
				break;
			case 1:
				if (activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
				// Duration 0 is Toast.LENGTH_SHORT. Any load failure, first page or later, ends
				// the screen.
				Toast.makeText(activity.context, activity.getString(R.string.http_error), 0).show();
				activity.finish();
				break;
			}
			super.handleMessage(msg);
		}
	}
}
