/*
 * Shows a paged list of novels from the shared NovelSite. The first page loads behind a progress
 * dialog. When the last row shows and the site has a next list URL, the next page is marked and
 * then fetched once scrolling stops. Load callbacks post codes to a ListHandler, which re-queries
 * the novel cursor, shows an error dialog, or retries the load recorded in loadMode. Picking a row
 * opens that novel through the site.
 */
package com.xm.gorilla.novel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CursorListAdapter2;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class NovelListActivity extends Activity {
    Context context;
    NovelSite site;
    ListView listView;
    View footerView;
    Cursor cursor;
    ProgressDialog progressDialog;
    CursorListAdapter2 adapter;
    /**
     * Index just past the last visible row, updated on every scroll callback.
     */
    int scrollEnd;
    /**
     * Set to 0 by a first-page load and to 1 by a next-page load, so retryLoad repeats the
     * matching one.
     */
    int loadMode;

    /**
     * Created with the activity on the main thread, where it runs its messages.
     */
    private ListHandler handler = new ListHandler(this);

    /**
     * Holds the activity weakly so pending messages do not pin it. Messages arriving after the
     * activity is gone or finishing are dropped.
     */
    static class ListHandler extends Handler {
        private WeakReference<NovelListActivity> activityRef;

        public ListHandler(NovelListActivity activity){
            activityRef = new WeakReference<NovelListActivity>(activity);
        }

        // 1000: show list, 1001: load failed, 1002: retry loading
        @Override
        public void handleMessage(Message msg) {
            NovelListActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

			switch (msg.what) {
			case 1000:
				activity.showList();
				break;

			case 1001: {
				// Set by loadFirstPage from onCreate, so it exists before any failure arrives.
				if (activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
				activity.showErrorDialog();
				break;
			}

			case 1002: {
				activity.retryLoad();
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.d("onCreate");

		this.context = this;
		Intent intent = getIntent();

		String title = intent.getStringExtra("title");
		// The custom title must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mobile_common_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_textview);

		TextView textView = (TextView) findViewById(R.id.textview_tx);
		textView.setText(title);

		this.footerView = LayoutInflater.from(this.context).inflate(
				R.layout.loading_item, null);

		PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView = refreshListView.getRefreshableView();
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long id) {
				// The row id picks the novel, and the site opens it.
				site.openNovelFromList(id, context);
			}
		});

		refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Set at the last row. The request waits for the idle state, so a fling ends in one
			// page load.
			private boolean loadingMore = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (loadingMore && scrollState == SCROLL_STATE_IDLE) {
					this.loadingMore = false;
					Logger.d("onScrollStateChanged: get next page");
					loadNextPage();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				scrollEnd = firstVisibleItem + visibleItemCount;
				// Example: first visible 20 and 10 visible give scrollEnd 20 + 10 = 30. With 30
				// items in total, the list is at its end, and a page is marked only if the site
				// has a next list URL.
				if (scrollEnd > 0
						&& scrollEnd == totalItemCount
						&& site.hasNextListUrl() ) {
					this.loadingMore = true;
					// Adds the footer only while exactly one footer is present, so it is not
					// stacked on repeated callbacks.
					if (listView.getFooterViewsCount() == 1) {
						listView.addFooterView(footerView);
						Logger.d("onScroll is last row");
					}
				}
			}
		});
		// Assigned before the first load. The listeners above read it only when they fire.
		site = NovelSite.getNovelSite();
		loadFirstPage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Logger.d("onDestroy");
	}

	private void loadFirstPage() {
		Logger.d("loadList");
		loadMode = 0;
		// Indeterminate and cancelable. showList or the failure message dismisses it.
		progressDialog = ProgressDialog.show(this, getString(
				R.string.loading_tip), getString(R.string.mintus_tip), true,
				true);
		site.loadNovelList(new Callbacks.SimpleCallback() {
			@Override
			public void onSucceed() {
				Logger.d("success");
				handler.obtainMessage(1000).sendToTarget();
			}

			@Override
			public void onFailed() {
				Logger.d("failed");
				handler.obtainMessage(1001).sendToTarget();
			}
		});
	}

	private void loadNextPage() {
		Logger.d("loadPageMore in");
		loadMode = 1;
		site.loadNovelListMore(new Callbacks.SimpleCallback() {
			@Override
			public void onSucceed() {
				Logger.d("onSucceed");
				handler.obtainMessage(1000).sendToTarget();
			}

			@Override
			public void onFailed() {
				Logger.d("failed");
				handler.sendEmptyMessage(1001);
			}
		});
	}

	private void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	private void showList() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Closed before re-query. If the new query is empty, the adapter is given the new cursor
		// and a toast is shown.
		closeCursor(cursor);
		cursor = site.queryNovelList();
		// A null cursor is logged as size 0.
		Logger.d("cursor size: " + (cursor == null ? 0 : cursor.getCount()));

		if (cursor != null && cursor.getCount() > 0) {
			// Data arrived, so the loading footer goes. The next end-of-list scroll adds it back.
			listView.removeFooterView(footerView);
			if (adapter == null) {
				adapter = new CursorListAdapter2(context,
						cursor, true);
				listView.setAdapter(adapter);
				// The first result set jumps to list position 1. Later sets only swap the cursor.
				listView.setSelection(1);
			} else {
				adapter.changeCursor(cursor);
			}
		} else {
			if (adapter != null) {
				adapter.changeCursor(cursor);
			}
			Toast.makeText(this, R.string.no_data, Toast.LENGTH_SHORT).show();
		}
	}

	private void retryLoad() {
		// Retries the load named by loadMode. Only the first-page path shows the progress dialog
		// again.
		if (this.loadMode == 0) {
			this.loadFirstPage();
		} else if (this.loadMode == 1) {
			this.loadNextPage();
		}
	}

	private void showErrorDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.http_error);
		dialog.setMessage(R.string.http_error)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// OK retries through message 1002. Cancel only closes the dialog.
								handler.obtainMessage(1002)
										.sendToTarget();
							}
						})
				.setNegativeButton(R.string.k75_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

		dialog.show();
	}

}
