/*
 * Shows a paged list of comments, taken either from the shared ListController (when no "type"
 * extra is given) or from the comment API of the website picked by "type". onCreate shows a
 * cancellable progress dialog and starts the first load. Scrolling to the end while more comments
 * exist adds a loading footer, and the next page is requested once scrolling stops. Both
 * loadComment and loadCommentMore report through the same messages to CommentHandler: 0 reloads
 * the cursor into the list and dismisses the dialog, while 1 dismisses it and shows an error,
 * leaving the screen open.
 */
package com.xm.gorilla.ui;

import android.app.Activity;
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
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CursorListAdapter2;
import com.xm.gorilla.adapter.MobCommonAdapter;
import com.xm.gorilla.base.BaseSite;
import com.xm.gorilla.base.ListController;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.callback.CommentView;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class CommentListActivity extends Activity {

	private static final String TAG = CommentListActivity.class.getName();
	/**
	 * The adapter type is chosen once, by the "type" extra, when the first non-empty cursor
	 * arrives; later pages only swap cursors into it.
	 */
	private CursorAdapter commentAdapter;
	private ListView listView;
	private CommentView commentSite;
	private Context activityContext;
	private Cursor cursor;

	private View loadingView;
	private CommentHandler handler;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.d(TAG, "onCreate in...");

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.mobile_common_list);

		activityContext = this;
		handler = new CommentHandler(this);
		loadingView = LayoutInflater.from(activityContext).inflate(
				R.layout.loading_item, null);

		PullToRefreshListView pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pulling from the end is allowed, though paging here is driven by the scroll listener.
		pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		listView = pullRefreshListView.getRefreshableView();
		pullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Set when the end of the list is reached and consumed when scrolling goes idle, so
			// one stop triggers at most one page load.
			private boolean hasPendingLoad = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (hasPendingLoad && scrollState == SCROLL_STATE_IDLE) {
					hasPendingLoad = false;

					Logger.d("onScrollStateChanged: get next page");
					loadCommentMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: a first visible item of 20 with 5 items visible gives 25; with 25 rows
				// in total, the last row is on screen.
				int lastVisibleItem = firstVisibleItem + visibleItemCount;
				if (lastVisibleItem > 0) {
					if (lastVisibleItem == totalItemCount) {
						// No paging happens before the first page has created the adapter, nor
						// once the site reports no more comments.
						if (commentAdapter != null && commentSite.hasMoreComment()) {
							hasPendingLoad = true;
							
							// Adding the loading view raises the footer count above one, so
							// repeated scroll callbacks do not add it again.
							if (listView.getFooterViewsCount() == 1) {
								listView.addFooterView(loadingView);
								Logger.d("onScroll is last row");
							}
						}
					}
				}
			}
		});

		// The blog (SinaBlogProvider.onCommentClick) names its ContentSource by the "type" extra.
		int type = getIntent().getIntExtra("type", -1);
		commentSite = type == -1 ? (ListController) BaseSite.getSite() : Gorilla.getInstance().getWebSite(type).getCommentAPI();
		// Only the shared controller needs commentInit; the website's comment API is used as
		// returned.
		if (type == -1) {
			((ListController) commentSite).commentInit();
		}

		progressDialog = ProgressDialog.show(this,
				getString(R.string.loading_tip),
				getString(R.string.mintus_tip), true, true);

		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				CommentListActivity.this.finish();
			}
		});

		loadComment();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, "onDestroy in...");
		// Clearing the weak reference makes CommentHandler ignore load results that arrive after
		// the activity is destroyed.
		handler.activityRef.clear();
		closeCursor(cursor);
		commentSite.clearComment();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.d(TAG, "onResume in...");
	}

	private void loadComment() {

		commentSite.loadComment(new Callbacks.SimpleCallback() {

			@Override
			public void onSucceed() {
				Logger.d(TAG, "on succeed!");
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.sendToTarget();

			}

			@Override
			public void onFailed() {
				Logger.d(TAG, "on failed!");
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.sendToTarget();
			}

		});
	}

	private void loadCommentMore() {

		// Reports through the same messages as loadComment, so a further page is shown by
		// rebuilding the list from the site's whole comment cursor.
		commentSite.loadCommentMore(new Callbacks.SimpleCallback() {

			@Override
			public void onSucceed() {
				Logger.d(TAG, "on succeed!");
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.sendToTarget();

			}

			@Override
			public void onFailed() {
				Logger.d(TAG, "on failed!");
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.sendToTarget();
			}

		});
	}

	private void refreshCommentList() {
		// Closes the old cursor before taking a new one; a null or empty result leaves the list as
		// it was.
		closeCursor(cursor);
		cursor = commentSite.getCommentCursor();
		Logger.d("cursor size: " + (cursor != null ? cursor.getCount() : 0));

		if (cursor != null && cursor.getCount() > 0) {
			listView.removeFooterView(loadingView);
			if (commentAdapter == null) {
				// The blog's comments are rows of its cache table, which MobCommonAdapter reads.
				commentAdapter = getIntent().getIntExtra("type", -1) == -1 ? new CursorListAdapter2(activityContext, cursor,
						true) : new MobCommonAdapter(activityContext, cursor);
				listView.setAdapter(commentAdapter);
				// The selection is set only on first attachment, so loading a further page keeps
				// the current scroll position.
				listView.setSelection(1);
			} else {
				commentAdapter.changeCursor(cursor);
			}
		}
	}

	private void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * The handler is static and holds only a weak reference, so queued messages don't keep the
	 * activity alive.
	 */
	static class CommentHandler extends Handler {

		private WeakReference<CommentListActivity> activityRef;

		public CommentHandler(CommentListActivity activity) {
			activityRef = new WeakReference<CommentListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CommentListActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			switch (msg.what) {
			// load succeeded
			case 0:
				activity.refreshCommentList();
				// The dialog is dismissed after the list is filled; on later pages it is already
				// gone, so isShowing is false.
				if (activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
				break;
			// load failed
			case 1:
				if (activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
				Toast.makeText(activity.activityContext,
						activity.activityContext.getString(R.string.http_error),
						Toast.LENGTH_SHORT).show();
				// Unlike the album list, a failed load leaves the activity open.
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
