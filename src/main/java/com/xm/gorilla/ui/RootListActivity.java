/*
 * Shows the site's root list in a pull-to-refresh list view with pulling disabled, loading the
 * rows asynchronously through the ListController that BaseSite.getSite() returns. onCreate reads
 * the list parameter from the intent and sets up the custom title bar and the click and long-click
 * handlers. It also registers the headset broadcast and media-button receivers, then shows a
 * cancellable loading dialog and calls loadRootList. The load callbacks post to RootListHandler,
 * which on success swaps in the controller's cursor through refreshList and on failure shows an
 * error and finishes. Long clicks and the headset hook drive the ReadDialog text-to-speech reader
 * when speech is available.
 */
package com.xm.gorilla.ui;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.MusicIntentReceiver;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CursorListAdapter2;
import com.xm.gorilla.base.BaseSite;
import com.xm.gorilla.base.ListController;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.site.ReadDialog;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.TtsChecker;

import java.lang.ref.WeakReference;

public class RootListActivity extends Activity implements View.OnClickListener {

	private ListController listController;

	/**
	 * Integer for level 0 and String for level 1; for any other level it stays null and is passed
	 * as it is to loadRootList.
	 */
	private Object listParam;

	private ReadDialog ttsReader;
	private Context context;

	private ProgressDialog loadingDialog;

	/**
	 * Owned here: each refresh closes the previous cursor before taking a new one, and onDestroy
	 * closes the last one.
	 */
	private Cursor cursor;

	private ListView listView;
	private View footerView;

	private CursorListAdapter2 adapter;

	/**
	 * Holds the activity through a weak reference, so queued messages do not keep a finished
	 * activity in memory.
	 */
	private RootListHandler handler = new RootListHandler(this);

	private IntentFilter intentFilter;
	private ComponentName mediaReceiverName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("onCreate in...");

		Intent intent = getIntent();
		// A missing level reads as -1 and falls into the error branch.
		int level = intent.getIntExtra("level", -1);
		Logger.debug("paramType: " + level);
		if (level == 0) {
			listParam = intent.getIntExtra("params", -1);
		} else if (level == 1) {
			listParam = intent.getStringExtra("params");
		} else {
			Logger.error("error paramType");
		}

		String title = intent.getStringExtra("title");

		Logger.debug("title: : " + title);
		Logger.debug("mParam: : " + listParam);

		setTitle(title);

		// The custom-title feature must be requested before setContentView, and setFeatureInt must
		// come after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mobile_common_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_button_textview_button);
		Button auto_read = (Button) findViewById(R.id.first_bt);
		auto_read.setText(R.string.content_auto_read);
		auto_read.setOnClickListener(this);
		// The auto-read button is wired but hidden, so the first_bt case in onClick cannot be
		// reached from it while it is GONE.
		auto_read.setVisibility(View.GONE);

		findViewById(R.id.second_bt).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.textview_tx)).setText(title);

		context = this;
		ttsReader = new ReadDialog(this, handler);

		footerView = LayoutInflater.from(context).inflate(
				R.layout.loading_item, null);
		final PullToRefreshListView plv = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		plv.setMode(PullToRefreshBase.Mode.DISABLED);
		listView = plv.getRefreshableView();
		plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the row id, not the list position, to the controller.
				listController.onRootListItemClick(id, context);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Logger.debug("long click: " + position);
				if (TtsChecker.hasTTS(context)) {
					// Shifts the list position down by one before reading, so a long click at
					// position 1 reads item 0; returning true keeps the long click from also
					// counting as a click.
					ttsReader.newsRead(position - 1);
				}
				return true;
			}
		});

		// 注册自定义的BroadcastReceiver
		// 创建IntentFilter，添加Action
		intentFilter = new IntentFilter();
		// Custom action that headsetReceiver matches again by its string.
		intentFilter.addAction("com.xm.music.headsethook");
		// 注册Receiver，并传入IntentFilter
		registerReceiver(headsetReceiver, intentFilter);

		// Registers MusicIntentReceiver for media buttons; onDestroy unregisters the same
		// component name.
		mediaReceiverName = new ComponentName(this, MusicIntentReceiver.class);
		((AudioManager) getSystemService(AUDIO_SERVICE))
				.registerMediaButtonEventReceiver(mediaReceiverName);

		// The cast requires the current site to implement ListController; rootListInit runs before
		// any load starts.
		listController = (ListController) BaseSite.getSite();
		listController.rootListInit();
		// The dialog can be cancelled, and cancelling it finishes the activity instead of only
		// hiding the dialog.
		loadingDialog = ProgressDialog.show(this,
				getString(R.string.loading_tip),
				getString(R.string.mintus_tip), true, true);
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				RootListActivity.this.finish();
			}
		});
		loadRootList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("onDestroy in...");

		// Both registrations from onCreate are undone here before the cursor is closed.
		unregisterReceiver(headsetReceiver);
		((AudioManager) getSystemService(AUDIO_SERVICE))
				.unregisterMediaButtonEventReceiver(mediaReceiverName);

		closeCursor(cursor);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.debug("onResume in...");

		// Controller hook that runs on every resume, including the first one after onCreate.
		listController.onFirstListResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.first_bt:
			if (TtsChecker.hasTTS(context)) {
				ttsReader.newsRead(0);
			}

			break;
		default:
			break;
		}
	}

	private void loadRootList() {
		// 异步获取数据，添加回调监听器
		// 负责增加新闻列表的条数、关闭Loading界面，更新界面
		Logger.debug("load root List in");
		// The callbacks only post message codes, so the UI work runs in the handler on the thread
		// that created it.
		listController.loadRootList(listParam, new Callbacks.SimpleCallback() {
			@Override
			public void onSucceed() {
				Logger.debug("onSucceed");
				handler.sendEmptyMessage(handler.MSG_ON_SUCCEED);
			}

			@Override
			public void onFailed() {
				handler.sendEmptyMessage(handler.MSG_ON_FAILED);
			}
		});
	}

	// 没有发送新请求刷新页面
	private void refreshList() {
		// The first result dismisses the loading dialog; later refreshes find it already closed.
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		closeCursor(cursor);

		cursor = listController.getRootListCursor();
		// A null cursor is logged as size 0.
		Logger.debug("cursor size: " + (cursor == null ? 0 : cursor.getCount()));

		// A null or empty cursor leaves the footer and any current adapter as they are.
		if (cursor != null && cursor.getCount() > 0) {
			listView.removeFooterView(footerView);

			// The first data creates the adapter and selects position 1; later data only swaps the
			// cursor in.
			if (adapter == null) {
				adapter = new CursorListAdapter2(context, cursor, true);
				listView.setAdapter(adapter);
				listView.setSelection(1);
			} else {
				adapter.changeCursor(cursor);
			}
		}
	}

	static class RootListHandler extends Handler {

		public final int MSG_ON_SUCCEED = 0;
		public final int MSG_ON_FAILED = 1;
		/**
		 * MSG_RESUME refreshes from the controller's cursor just as MSG_ON_SUCCEED does, without
		 * sending a new request.
		 */
		public final int MSG_RESUME = 10000;

		private WeakReference<RootListActivity> activityRef;

		public RootListHandler(RootListActivity activity) {
			activityRef = new WeakReference<RootListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The reference may be cleared once the activity is collected; the message is then
			// dropped.
			RootListActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case MSG_RESUME:
				activity.refreshList();
				break;
			case MSG_ON_FAILED:
				// On failure, the dialog is closed, an error toast is shown and the activity is
				// finished.
				if (activity.loadingDialog.isShowing()) {
					activity.loadingDialog.dismiss();
				}
				Toast.makeText(activity.context, activity.getString(R.string.http_error),
						Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			case MSG_ON_SUCCEED:
				activity.refreshList();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.debug("onReceive " + action);

			// The headset hook calls the reader's auto_read only while its auto-read flag is set;
			// otherwise it just logs.
			if (action.equals("com.xm.music.headsethook")) {
				Logger.debug("KEYCODE_HEADSETHOOK");
				if (ttsReader.getAutoReadFlag()) {
					ttsReader.auto_read();
				} else {
					Logger.error("New auto read not start.");
				}
			}
		}

	};

	/**
	 * Closes only a cursor that is still open, so a null or already closed cursor is left alone.
	 */
	private void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

}
