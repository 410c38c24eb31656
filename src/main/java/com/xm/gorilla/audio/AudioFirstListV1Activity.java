/*
 * Shows a paged list for the controller type and parameter currently stored in the Gorilla
 * singleton, loading more pages as the user scrolls and reading items aloud on request. onCreate
 * builds a title bar with a read button and sets up the list. A scroll listener marks a load as
 * pending once the last row is visible and the controller has more pages, then starts the load
 * when scrolling stops. First-page and next-page callbacks both post 0 or 1 to a weakly bound
 * handler; 0 makes updateList fetch a new cursor from the controller. The read button or a long
 * press starts the AutoReadController when the speech service is installed, and shows an install
 * dialog otherwise. Headset broadcasts and hardware media buttons are registered in onCreate and
 * unregistered in onDestroy.
 */
package com.xm.gorilla.audio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.cloud.SpeechUtility;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.MusicIntentReceiver;
import com.xm.gorilla.R;
import com.xm.gorilla.data.DataCallbacks.LoadCallback;
import com.xm.gorilla.news.AutoReadController;
import com.xm.gorilla.news.CursorListAdapter;
import com.xm.gorilla.util.LogUtil;
import com.xm.gorilla.util.ServiceInstallHelper;

import java.lang.ref.WeakReference;

public class AudioFirstListV1Activity extends Activity implements
		OnClickListener {

	private Context context;
	/**
	 * Comes from Gorilla.getCurrentParam and is passed unchanged to both loadFirstPage and
	 * loadNextPage, so each page is requested with the same value.
	 */
	private Object param;
	
	private ProgressDialog loadingDialog;
	private ListView listView;
	private View footerView;
	
	private Cursor cursor;
	private CursorListAdapter adapter;
	/**
	 * Built with this activity and its handler, and started from either the read button at row 0
	 * or a long-pressed row.
	 */
	private AutoReadController autoReader;
	
	private ServiceInstallHelper installPrompt = new ServiceInstallHelper(this);
	
	/**
	 * The same ComponentName is used to register in onCreate and to unregister in onDestroy.
	 */
	private ComponentName mediaReceiver; 
	
	/** 列表最后可见行 */
	private int lastVisible;
	
	private AudioAlbumController dataLoader;
	
	private IntentFilter filter;
	/**
	 * Forwards "com.xm.music.headsethook" broadcasts to the reader while it is reading; otherwise
	 * the broadcast is only logged.
	 */
	private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.debug("onReceive " + action);
			if (action.equals("com.xm.music.headsethook")) {
				LogUtil.debug("KEYCODE_HEADSETHOOK");
				if (autoReader.isReading()) {
					autoReader.handleHeadsetKey();
				} else {
					LogUtil.error("New auto read not start.");
				}
			}
		}
	};

	private MessageHandler handler = new MessageHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.debug("onCreate in...");

		Intent intent = this.getIntent();
		String title = intent.getStringExtra("title");
		
		// The title comes from the intent, but the parameter, and below the controller type, come
		// from the singleton's current values.
		param = Gorilla.getInstance().getCurrentParam();
		
		LogUtil.debug("title: : " + title);
		LogUtil.debug("mParam: : " + param);
		
		setTitle(title);
		
		// Must come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mobile_common_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_read);

		((Button) findViewById(R.id.title_read)).setOnClickListener(this);

		((TextView) findViewById(R.id.textview_tx)).setText(title);

		context = this;
		autoReader = new AutoReadController(this, handler);

		footerView = LayoutInflater.from(context).inflate(
				R.layout.loading_item, null);

		PullToRefreshListView pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pulling from the end is allowed on this list.
		pullRefreshList.setMode(Mode.PULL_FROM_END);
		listView = pullRefreshList.getRefreshableView();
		pullRefreshList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View view,
					int position, long id) {
				// Opens by the adapter's row id, so no header offset arithmetic is needed here.
				dataLoader.openItemById(id, context);
			}
		});

		pullRefreshList.setOnScrollListener(new OnScrollListener() {
			
			// Set in onScroll and cleared in onScrollStateChanged, so many bottom scroll callbacks
			// during one fling lead to a single loadNextPage once the list goes idle.
			private boolean pendingLoad = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(pendingLoad && scrollState == OnScrollListener.SCROLL_STATE_IDLE){
					pendingLoad = false;
					LogUtil.debug("onScrollStateChanged: get next page");
					loadNextPage();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Example: first visible 10 and 6 visible gives lastVisible 16; with
				// totalItemCount 16 the bottom has been reached.
				lastVisible = firstVisibleItem + visibleItemCount;

				if (lastVisible > 0 && lastVisible == totalItemCount) {
					// A non-null adapter means the first page is already shown, and hasMore stops
					// requests after the last page.
					if(adapter != null && dataLoader.hasMore()){
						pendingLoad = true;
						// After footerView is added the count is no longer 1, so repeated bottom
						// callbacks do not add it again; updateList removes it when new rows
						// arrive.
						if (listView.getFooterViewsCount() == 1) {
							listView.addFooterView(footerView);
							LogUtil.debug("onScroll is last row");
						}
					}
				}
			}
		});

		// Long press starts auto reading from the pressed item
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.debug("long click: " + position);
				if (!SpeechUtility.getUtility().checkServiceInstalled()) {
					installPrompt.showInstallDialog();
				} else {
					// position - 1 maps the list position to a cursor row, matching the one-row
					// shift that setSelection(1) assumes.
					autoReader.startReading(position - 1);
				}
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});

		// Headset hook broadcasts control auto reading
		filter = new IntentFilter();
		filter.addAction("com.xm.music.headsethook");
		// Unregistered in onDestroy; without that, the receiver would stay registered after the
		// activity is gone.
		registerReceiver(headsetReceiver, filter);
		
		mediaReceiver = new ComponentName(this, MusicIntentReceiver.class);
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Routes hardware media button presses to MusicIntentReceiver while this screen exists.
		mAudioManager.registerMediaButtonEventReceiver(mediaReceiver);

		dataLoader = Gorilla.getInstance().getController(Gorilla.getInstance().getCurrentType());
		// The controller is shared through the singleton, so it is reset before the first page is
		// requested.
		dataLoader.reset();
		
		loadingDialog = ProgressDialog.show(this,
				getString(R.string.loading_tip),
				getString(R.string.mintus_tip), true, true);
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
		LogUtil.debug("onDestroy in...");
		
		// Undoes both registrations from onCreate.
		unregisterReceiver(headsetReceiver);
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.unregisterMediaButtonEventReceiver(mediaReceiver);
		
		// updateList closes only the cursor it replaces, so the last one is closed here.
		closeCursor(cursor);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.debug("onResume in...");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_read:
			if (!SpeechUtility.getUtility().checkServiceInstalled()) {
				installPrompt.showInstallDialog();
			} else {
				// An analytics event is recorded, then reading starts from row 0.
				MobclickAgent.onEvent(Gorilla.getInstance(), "fm_living_list_read");
				autoReader.startReading(0);
			}
			break;
		}
	}

	private void loadFirstList(){
		LogUtil.debug("loadFirstList in");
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
	 * Success posts 0, so updateList takes a fresh cursor from the controller and replaces the
	 * adapter's cursor rather than appending rows. A failed next page posts 1, which also finishes
	 * the activity.
	 */
	private void loadNextPage(){
		LogUtil.debug("loadPageMore in");
		dataLoader.loadNextPage(param, new LoadCallback() {
			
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
	 * Dismisses the first-page dialog if it is still showing. The loading footer is removed only
	 * when the new cursor has rows.
	 */
	private void updateList() {
		
		if(loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		
		closeCursor(cursor);
		cursor = dataLoader.getListCursor();
		
		if (cursor != null && cursor.getCount() > 0) {
			LogUtil.debug("cursor size: " + cursor.getCount());
			listView.removeFooterView(footerView);
			if (adapter == null) {
				adapter = new CursorListAdapter(context, cursor, true);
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
	 * Handles codes 0 and 10000 by refreshing the list and code 1 by showing an error and
	 * finishing. Any other code is ignored.
	 */
	static class MessageHandler extends Handler {

		private WeakReference<AudioFirstListV1Activity> activityRef;

		public MessageHandler(AudioFirstListV1Activity activity) {
			activityRef = new WeakReference<AudioFirstListV1Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AudioFirstListV1Activity activity = activityRef.get();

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
