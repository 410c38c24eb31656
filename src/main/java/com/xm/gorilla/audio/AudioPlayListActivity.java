/*
 * Shows one track list for the audio controller picked by the intent's "type" extra, and pages in
 * more tracks as the user scrolls to the end. onCreate builds the list, asks the controller to set
 * up its track list, and then shows what the controller's track cursor currently holds. Scrolling
 * to the last row marks a page as pending, and the load starts once scrolling stops. The
 * controller's callback posts a message to PlayListHandler, which re-reads the cursor or, on
 * failure, shows an error and closes the screen. The activity holds the current cursor and hands
 * it back to the controller on destroy.
 */
package com.xm.gorilla.audio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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

public class AudioPlayListActivity extends Activity {

	private Context context;
	private ListView listView;
	private View footerView;
	private int lastVisibleIndex;
	private ProgressDialog loadingDialog;

	/**
	 * Created while the activity is constructed, so the handler is bound to that thread's looper,
	 * and queued refreshes run there rather than on the thread that reports load results.
	 */
	private PlayListHandler handler = new PlayListHandler(this);

	private Cursor cursor;
	private AlbumAdapter adapter;
	private AudioAlbumController dataManager;
	private Object params;

	/**
	 * Keeps only a weak reference, so a queued message does not keep a finished activity
	 * reachable. Codes 0 and 10000 re-read the cursor, and 1 reports a failed load and closes the
	 * screen.
	 */
	static class PlayListHandler extends Handler {
		private WeakReference<AudioPlayListActivity> activityRef;

		public PlayListHandler(AudioPlayListActivity act) {
			activityRef = new WeakReference<AudioPlayListActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			AudioPlayListActivity activity = activityRef.get();
			switch (msg.what) {
			case 0:
				activity.refreshList();
				break;
			case 1:
				if (activity.loadingDialog != null
						&& activity.loadingDialog.isShowing()) {
					activity.loadingDialog.dismiss();
				}
				Toast.makeText(activity.context,
						activity.getString(R.string.http_error),
						Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			case 10000:
				activity.refreshList();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.debug("onCreate");
		context = this;

		Intent thisIntent = getIntent();
		String title = thisIntent.getStringExtra("title");
		int type = thisIntent.getIntExtra("type", -1);
		LogUtil.debug("title: " + title);
		LogUtil.debug("type: " + type);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.audio_third);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_textview);
		((TextView) findViewById(R.id.textview_tx)).setText(title);

		footerView = LayoutInflater.from(context).inflate(
				R.layout.loading_item, null);

		PullToRefreshListView plv = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		plv.setMode(Mode.BOTH);
		listView = (ListView) plv.getRefreshableView();

		plv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.debug(": position");

				if (cursor != null && cursor.getCount() > position - 1) {
					cursor.moveToPosition(position - 1);
					dataManager.onTrackItemClick(cursor, context);
				}
			}
		});

		plv.setOnScrollListener(new OnScrollListener() {
			private boolean pendingNextPage = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (pendingNextPage
						&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					pendingNextPage = false;
					LogUtil.debug("onScrollStateChanged: get next page");
					loadPageMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The sum equals totalItemCount only while the last row is on screen; for example,
				// 5 + 8 against 13 rows.
				lastVisibleIndex = firstVisibleItem + visibleItemCount;
				if (lastVisibleIndex > 0 && lastVisibleIndex == totalItemCount
						&& adapter != null && dataManager.hasMoreTracks()) {
					// Only flags the load here. onScrollStateChanged starts it once scrolling goes
					// idle, so one fling past the end asks for a single page instead of one per
					// scroll event.
					pendingNextPage = true;

					// Adds the loading footer only while the list holds exactly one footer, so
					// repeated scroll events at the end add it once.
					if (listView.getFooterViewsCount() == 1) {
						listView.addFooterView(footerView);
						LogUtil.debug("onScroll is last row");
					}
				}
			}
		});

		plv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.debug("onthird: position");

				// List positions run one ahead of cursor rows, so position p maps to row p - 1.
				// With 10 rows, a click at position 11 gives 10, fails the count check and is
				// ignored.
				if (cursor != null && cursor.getCount() > position - 1) {
					cursor.moveToPosition(position - 1);
					dataManager.onTrackItemClick(cursor, context);
				}
			}
		});
		dataManager = Gorilla.getInstance().getAudioController(type);
		// The controller's track list is set up before refreshList reads its cursor.
		dataManager.initTrackList();

		refreshList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.debug("onDestroy");
		// The cursor goes back to the controller here instead of being closed by this activity.
		dataManager.releaseTrackCursor(cursor);
	}

	private void loadPageMore() {
		LogUtil.debug("loadPageMore in");
		dataManager.loadMoreTracks(params, new LoadCallback() {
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
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		// The previous cursor is closed before the controller's current one replaces it, so each
		// refresh leaves this activity holding one open cursor.
		closeCursor(cursor);
		cursor = dataManager.getTrackCursor();
		LogUtil.debug("cursor size: " + (cursor == null ? 0 : cursor.getCount()));

		if (cursor != null && cursor.getCount() > 0) {
			// Rows have arrived, so the loading footer added on scroll comes off.
			listView.removeFooterView(footerView);
			if (adapter == null) {
				adapter = new AlbumAdapter(context, cursor);
				listView.setAdapter(adapter);
				// Position 1 is the first cursor row under the one-row offset the click handlers
				// assume.
				listView.setSelection(1);
			} else {
				adapter.changeCursor(cursor);
			}
		} else if (adapter != null) {
			// With no rows, the adapter still receives the new empty or null cursor in place of
			// the one just closed.
			adapter.changeCursor(cursor);
		}
	}

	private void closeCursor(Cursor cur) {
		if (cur != null && !cur.isClosed()) {
			cur.close();
		}
	}
}
