/*
 * Shows a paged list from the ContentManager that Gorilla returns for the "type" extra, with
 * read-aloud through AutoReadController. onCreate reads params, type and title from the Intent,
 * wires the list and headset listeners, shows a cancelable loading dialog and requests the first
 * page. Load results arrive at OldListHandler as messages: 0 rebuilds the list from a fresh cursor
 * with an AlbumAdapter, and 1 shows an error and finishes. Reaching the last row arms a flag, and
 * the next idle scroll state loads the following page the same way. onDestroy sets the destroyed
 * flag so late messages are ignored, then undoes the registrations and releases the data source.
 */
package com.xm.gorilla.news;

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

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.cloud.SpeechUtility;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.MusicIntentReceiver;
import com.xm.gorilla.R;
import com.xm.gorilla.data.ContentManager;
import com.xm.gorilla.data.DataCallbacks.LoadCallback;
import com.xm.gorilla.ui.AlbumAdapter;
import com.xm.gorilla.util.LogUtil;
import com.xm.gorilla.util.ServiceInstallHelper;

import java.lang.ref.WeakReference;

public class MainListActivityOld extends Activity implements OnClickListener {

	private ContentManager dataSource;
	/**
	 * Holds an Integer or a String depending on the "level" extra, or null otherwise; it is passed
	 * unchanged to every load call.
	 */
	private Object params;
	private Context context;
	private View footerView;
	/**
	 * One past the index of the last visible row; for example, first visible 10 with 8 visible
	 * gives 18.
	 */
	private int lastVisibleItem;
	/**
	 * The cursor on screen. Item clicks read from it, refreshList closes it before replacing it,
	 * and onDestroy closes the last one.
	 */
	private Cursor cursor;
	private AlbumAdapter adapter;
	private ProgressDialog loadingDialog;

	private ListView listView;
	private ComponentName mediaButtonReceiver;
	private IntentFilter intentFilter;
	/**
	 * The "type" extra (default -1); it selects which ContentManager serves this screen.
	 */
	private int type;
	/**
	 * Set in onDestroy. OldListHandler drops any message that arrives after that, on top of its
	 * weak-reference check.
	 */
	private boolean destroyed;

	private AutoReadController autoReader;
	private ServiceInstallHelper speechPrompt = new ServiceInstallHelper(this);
	private OldListHandler handler = new OldListHandler(this);

	// Listens for broadcasts related to user-interaction
	private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			LogUtil.debug("onReceive " + action);

			if (action.equals("com.xm.music.headsethook")) {
				LogUtil.debug("KEYCODE_HEADSETHOOK");
				// Headset presses are forwarded only once auto-reading has started; otherwise they
				// are logged and dropped.
				if (autoReader.isStarted()) {
					autoReader.handleHeadsetHook();
				} else {
					LogUtil.error("New auto read not start.");
				}

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.debug("onCreate in...");

		Intent startIntent = getIntent();
		int paramType = startIntent.getIntExtra("level", -1);
		LogUtil.debug("paramType: " + paramType);
		// "level" 0 reads "params" as an int (default -1) and 1 as a string. Any other value,
		// including a missing extra, leaves params null.
		if (paramType == 0) {
			params = startIntent.getIntExtra("params", -1);
		} else if (paramType == 1) {
			params = startIntent.getStringExtra("params");
		} else {
			LogUtil.error("error paramType");
		}

		String title = startIntent.getStringExtra("title");
		type = startIntent.getIntExtra("type", -1);

		LogUtil.debug("title: : " + title);
		LogUtil.debug("mType: : " + type);
		LogUtil.debug("mParam: : " + params);
		setTitle(title);

		// requestWindowFeature must precede setContentView, and the custom title layout can only
		// be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mobile_common_list);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_read);

		Button read = (Button) findViewById(R.id.title_read);
		read.setOnClickListener(this);

		TextView text = (TextView) findViewById(R.id.textview_tx);
		text.setText(title);

		context = MainListActivityOld.this;
		autoReader = new AutoReadController(this, handler);

		footerView = LayoutInflater.from(context).inflate(
				R.layout.loading_item, null);
		PullToRefreshListView pullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullListView.setMode(Mode.PULL_FROM_END);
		listView = pullListView.getRefreshableView();
		pullListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				LogUtil.debug("onFirstListItemClick: position");

				// List positions map to cursor rows shifted by one: position 3 moves to row 2, and
				// only when the cursor has more than 2 rows. openItem then reads the item from the
				// cursor at that row.
				if (cursor != null && cursor.getCount() > position - 1) {
					cursor.moveToPosition(position - 1);
					dataSource.openItem(cursor, context);
				}

			}
		});
		pullListView.setOnScrollListener(new OnScrollListener() {
			private boolean loadPending = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads only after scrolling stops, clearing the flag first so each stop at the
				// bottom makes one request.
				if (loadPending
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					loadPending = false;
					LogUtil.debug("onScrollStateChanged: get next page");
					loadNextPage();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastVisibleItem = firstVisibleItem + visibleItemCount;
				// The end is reached when first visible plus visible count equals the total (10 +
				// 8 == 18). The > 0 check excludes an empty list, where all three values are 0.
				if (lastVisibleItem > 0 && lastVisibleItem == totalItemCount) {
					// Paging is armed only after the first page has built the adapter and while
					// the data source reports more pages.
					if (adapter != null && dataSource.hasMorePages()) {
						loadPending = true;
						LogUtil.debug("isLastRow");
						// Adds the loading footer only while exactly one footer is attached, so
						// repeated calls at the bottom don't add it twice; refreshList removes it.
						if (listView.getFooterViewsCount() == 1) {
							listView.addFooterView(footerView);
							LogUtil.debug("onScroll is last row");
						}
					}
				}

			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				LogUtil.debug("long click: " + position);

				if (!SpeechUtility.getUtility().checkServiceInstalled()) {
					speechPrompt.promptInstall();
				} else {
					// The position is shifted down by one, so row 1 starts reading at index 0,
					// matching the title button's start.
					autoReader.startFrom(position - 1);
				}

				// Returning false leaves the long press unconsumed by this listener.
				return false;
			}
		});

		// 监听耳机按键广播
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.xm.music.headsethook");
		registerReceiver(headsetReceiver, intentFilter);
		mediaButtonReceiver = new ComponentName(this,
				MusicIntentReceiver.class);
		// register the Media Button Receiver
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Media button events go to MusicIntentReceiver; onDestroy unregisters the same
		// ComponentName.
		audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

		// The manager is chosen per type, so prepare here and release in onDestroy act on that
		// type's manager.
		dataSource = Gorilla.getInstance().getContentManager(type);
		dataSource.prepare();
		loadingDialog = ProgressDialog.show(this,
				getString(R.string.loading_tip), getString(R.string.mintus_tip),
				true, true);
		// Canceling the loading dialog finishes the screen instead of leaving an empty list.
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
		// Marks the screen gone, so OldListHandler ignores load results instead of refreshing
		// views of a finished activity.
		destroyed = true;
		unregisterReceiver(headsetReceiver);

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
		closeCursor(cursor);

		dataSource.release();
	}

	@Override
	protected void onResume() {
		// Only logs; the data source is prepared and released but never resumed.
		super.onResume();
		LogUtil.debug("onResume in...");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_read:
			if (!SpeechUtility.getUtility().checkServiceInstalled()) {
				speechPrompt.promptInstall();
			} else {
				autoReader.startFrom(0);
			}
			break;
		default:
			break;
		}

	}

	private void loadFirstList() {
		LogUtil.debug("loadFirstList in");
		dataSource.loadFirstPage(params, new LoadCallback() {

			@Override
			public void onSucceed() {
				LogUtil.debug("onSucceed");
				// Results are posted to the handler, so refreshList runs on the handler's thread
				// whichever thread calls onSucceed.
				handler.sendEmptyMessage(0);

			}

			@Override
			public void onFailed() {
				handler.sendEmptyMessage(1);
			}
		});
	}

	private void loadNextPage() {
		LogUtil.debug("loadPageMore in");
		// A failed next page sends message 1 too, which shows the error and finishes the screen.
		dataSource.loadNextPage(params, new LoadCallback() {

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

	private void refreshList() {
		// Later pages reach this with the dialog already dismissed, hence the isShowing check.
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		closeCursor(cursor);
		// A null or empty result keeps the old adapter and leaves the loading footer attached.
		cursor = dataSource.queryList();
		LogUtil.debug("cursor size: " + (cursor != null ? cursor.getCount() : 0));
		if (cursor != null && cursor.getCount() > 0) {
			listView.removeFooterView(footerView);
			if (adapter == null) {
				adapter = new AlbumAdapter(context, cursor);
				listView.setAdapter(adapter);
				// Row 1 is selected only on the first fill; later pages only swap the cursor.
				listView.setSelection(1);
			} else {
				adapter.changeCursor(cursor);
			}
		}
	}

	/**
	 * Closes only a non-null cursor that is still open, so the refresh and onDestroy paths can
	 * both call it.
	 */
	private void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * A weak reference lets a destroyed screen be collected while messages are still queued; get()
	 * then returns null and the message is dropped, as it is for a destroyed screen.
	 */
	static class OldListHandler extends Handler {
		// WeakReference to the outer class's instance.
		private WeakReference<MainListActivityOld> activityRef;

		public OldListHandler(MainListActivityOld activity) {
			activityRef = new WeakReference<MainListActivityOld>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainListActivityOld activity = activityRef.get();
			// Returns early both when the activity has been collected and when onDestroy has run
			// while the object is still reachable.
			if (activity == null || activity.destroyed) {
				return;
			}
			switch (msg.what) {
			case 0:// 加载数据成功后，初始化或更新适配器数据
				activity.refreshList();
				break;
			case 1:// 加载数据失败,关闭提示框,并提示错误信息
				if (activity.loadingDialog.isShowing()) {
					activity.loadingDialog.dismiss();
				}
				Toast.makeText(activity.context,
						activity.getString(R.string.http_error),
						Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			// Handled the same as 0; the handler is also given to AutoReadController.
			case 10000:
				activity.refreshList();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	}
}
