/*
 * Shows a paged news list fed by the NewsDataManager singleton and lets the user have items read
 * aloud by an AutoReadController. onCreate reads the list parameter and title from the launching
 * Intent, wires the list listeners and headset receivers, shows a cancelable loading dialog, then
 * requests the first page. Each load result comes back as a message to FirstListHandler: 0
 * rebuilds the list from a fresh cursor through refreshList, and 1 shows an error and finishes.
 * Scrolling to the last row arms a flag, and the next idle scroll state fetches the following page
 * through the same path. onDestroy undoes the registrations, closes the current cursor and
 * releases the repository.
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
import com.xm.gorilla.MusicIntentReceiver;
import com.xm.gorilla.R;
import com.xm.gorilla.data.DataCallbacks.LoadCallback;
import com.xm.gorilla.util.LogUtil;
import com.xm.gorilla.util.ServiceInstallHelper;

import java.lang.ref.WeakReference;

public class FirstListActivity extends Activity implements OnClickListener {

	private NewsDataManager repository;
	/**
	 * Holds an Integer or a String depending on the "level" extra, or null when that extra is
	 * anything else; it is passed unchanged to every page load.
	 */
	private Object params;
	private Context context;
	private View footerView;
	/**
	 * One past the index of the last visible row, recomputed on every scroll callback; for
	 * example, first visible 10 with 8 visible gives 18.
	 */
	private int lastVisibleItem;
	/**
	 * The cursor currently shown. refreshList closes it before replacing it, and onDestroy closes
	 * the last one.
	 */
	private Cursor cursor;
	private CursorListAdapter adapter;
	private ProgressDialog loadingDialog;

	private ListView listView;
	private ComponentName mediaButtonReceiver;
	private IntentFilter intentFilter;

	private AutoReadController autoReader;
	private ServiceInstallHelper speechPrompt = new ServiceInstallHelper(this);
	/**
	 * Created in the field initializer so it already exists when onCreate hands it to
	 * AutoReadController and the load callbacks use it.
	 */
	private FirstListHandler handler = new FirstListHandler(this);

	// Listens for broadcasts related to user-interaction
	private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			LogUtil.debug("onReceive " + action);

			if (action.equals("com.xm.music.headsethook")) {
				LogUtil.debug("KEYCODE_HEADSETHOOK");
				// Headset presses are forwarded only once auto-reading has been started from the
				// title button or a long press; otherwise they are logged and dropped.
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
		// "level" picks how "params" is read: 0 reads it as an int (default -1) and 1 as a string.
		// Any other value, including a missing extra (-1), leaves params null.
		int paramType = startIntent.getIntExtra("level", -1);
		LogUtil.debug("paramType: " + paramType);
		if (paramType == 0) {
			params = startIntent.getIntExtra("params", -1);
		} else if (paramType == 1) {
			params = startIntent.getStringExtra("params");
		} else {
			LogUtil.error("error paramType");
		}

		String title = startIntent.getStringExtra("title");

		LogUtil.debug("title: : " + title);
		LogUtil.debug("mParam: : " + params);
		setTitle(title);

		// requestWindowFeature must run before setContentView, and the custom title layout can
		// only be set after it, hence this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mobile_common_list);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_read);

		Button read = (Button) findViewById(R.id.title_read);
		read.setOnClickListener(this);

		TextView text = (TextView) findViewById(R.id.textview_tx);
		text.setText(title);

		context = FirstListActivity.this;
		autoReader = new AutoReadController(this, handler);

		footerView = LayoutInflater.from(context).inflate(
				R.layout.loading_item, null);
		PullToRefreshListView pullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullListView.setMode(Mode.PULL_FROM_END);
		listView = pullListView.getRefreshableView();
		pullListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the item by the adapter's row id rather than by position, so the row
				// offset used by the long press plays no part here.
				repository.openItem(id, context);
			}

		});
		pullListView.setOnScrollListener(new OnScrollListener() {
			private boolean loadPending = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loading waits until scrolling stops, and the flag is cleared before the request,
				// so each stop at the bottom makes one next-page request.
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
				// The last row is reached when first visible plus visible count equals the total,
				// for example 10 + 8 == 18. The lastVisibleItem > 0 check skips the empty-list
				// call where all three values are 0.
				if (lastVisibleItem > 0 && lastVisibleItem == totalItemCount) {
					// Nothing is armed before the first page has built the adapter, or when the
					// repository reports no more pages.
					if (adapter != null && repository.hasMorePages()) {
						loadPending = true;
						// Adds the loading footer only while exactly one footer is attached, so
						// repeated onScroll calls at the bottom don't stack copies; refreshList
						// removes it again.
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
					// The position is shifted down by one, so a long press on row 1 starts reading
					// at index 0, the same start the title button uses.
					autoReader.startFrom(position - 1);
				}

				// Returning true consumes the long press.
				return true;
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
		// Media button events are routed to MusicIntentReceiver; onDestroy unregisters the same
		// ComponentName.
		audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

		repository = NewsDataManager.getInstance();
		// prepare is paired with release in onDestroy, and resume is called from onResume.
		repository.prepare();
		loadingDialog = ProgressDialog.show(this,
				getString(R.string.loading_tip), getString(R.string.mintus_tip),
				true, true);
		// Backing out of the loading dialog closes the whole screen rather than leaving an empty
		// list.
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
		// Each registration made in onCreate is undone here: the headset receiver, the media
		// button receiver, the cursor and the repository.
		unregisterReceiver(headsetReceiver);

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
		closeCursor(cursor);

		repository.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.debug("onResume in...");

		repository.resume();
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
		repository.loadFirstPage(params, new LoadCallback() {

			@Override
			public void onSucceed() {
				LogUtil.debug("onSucceed");
				// Results are posted to the handler rather than handled here, so refreshList runs
				// on the thread that created the handler, whichever thread calls onSucceed.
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
		// Uses the same message protocol as the first page, so a failed next page also shows the
		// error and finishes the activity.
		repository.loadNextPage(params, new LoadCallback() {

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
		// Also reached for later pages, when the dialog is already gone, hence the isShowing
		// check.
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		closeCursor(cursor);
		// A null or empty result leaves the old adapter and the loading footer in place.
		cursor = repository.queryList();
		LogUtil.debug("cursor size: " + (cursor != null ? cursor.getCount() : 0));
		if (cursor != null && cursor.getCount() > 0) {
			listView.removeFooterView(footerView);
			if (adapter == null) {
				adapter = new CursorListAdapter(context, cursor, true);
				listView.setAdapter(adapter);
				// Row 1 is selected only on the first fill; later pages just swap the cursor into
				// the existing adapter.
				listView.setSelection(1);
			} else {
				adapter.changeCursor(cursor);
			}
		}
	}

	/**
	 * A null-safe close that does nothing when the cursor is already closed, used both on refresh
	 * and in onDestroy.
	 */
	private void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * The activity is held weakly so queued messages do not keep a destroyed screen in memory;
	 * get() then returns null and the message is dropped.
	 */
	static class FirstListHandler extends Handler {
		// WeakReference to the outer class's instance.
		private WeakReference<FirstListActivity> activityRef;

		public FirstListHandler(FirstListActivity activity) {
			activityRef = new WeakReference<FirstListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FirstListActivity activity = activityRef.get();
			if (activity == null) {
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
			// Handled the same as 0. Besides the load callbacks, the handler is also given to
			// AutoReadController.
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
