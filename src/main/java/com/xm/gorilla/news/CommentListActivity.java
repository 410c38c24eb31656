/*
 * Shows comments from NewsDataManager in a list that loads further pages as the user scrolls to
 * the end. onCreate initialises the manager's comment list, shows a cancellable progress dialog
 * and requests the first page. The first-page and next-page requests both post message 0 on
 * success or 1 on failure to a Handler that holds the activity weakly. On 0 the handler rebuilds
 * the list from a fresh cursor and dismisses the dialog; on 1 it dismisses the dialog and shows an
 * error toast but keeps the screen open. A scroll listener marks that more should load when the
 * last row is visible, and the next-page request fires once scrolling stops.
 */
package com.xm.gorilla.news;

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
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.R;
import com.xm.gorilla.data.DataCallbacks;
import com.xm.gorilla.util.LogUtil;

import java.lang.ref.WeakReference;

public class CommentListActivity extends Activity {
	private static final String TAG = CommentListActivity.class.getName();
	private NewsDataManager newsManager;	
	private CursorListAdapter adapter;
	private ProgressDialog progressDialog;
	private View loadingFooter;
	private Context context;
	private ListView listView;
	private Cursor cursor;
	private CommentListHandler handler;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.debug(TAG, "onCreate in...");

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.mobile_common_list);

		context = this;
		// Created before any request is made, since both request callbacks post to it.
		handler = new CommentListHandler(this);
		loadingFooter = LayoutInflater.from(context).inflate(
				R.layout.loading_item, null);
		PullToRefreshListView pullList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		listView = pullList.getRefreshableView();
		pullList.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Set when the last row is visible and more comments exist, and cleared by the next
			// idle scroll state, so one stop at the end gives one request.
			private boolean loadingMore = false;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// E.g. after a fling to the bottom, onScroll sets the flag and SCROLL_STATE_IDLE
				// then clears it and requests one page; later idle states do nothing until the end
				// is reached again.
				if(loadingMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					loadingMore = false;
					LogUtil.debug("onScrollStateChanged: get next page");
					requestNextPage();
				}
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {	
				// lastItem counts rows up to and including the last visible one. With 10 rows in
				// total, the first visible at 6 and 4 visible, it equals 10 and the end is
				// reached; the lastItem > 0 check skips an empty list.
				int lastItem = firstVisibleItem + visibleItemCount;
				if (lastItem > 0 && lastItem == totalItemCount) {
					// No paging happens before the first page has been shown.
					if(adapter == null) return;
					if(newsManager.hasMoreComments()) {
						loadingMore = true;
						// The loading footer is added only when exactly one footer is present, so
						// repeated scroll events do not add it twice; showList removes it again.
						if(listView.getFooterViewsCount() == 1){
							listView.addFooterView(loadingFooter);
							LogUtil.debug("onScroll is last row");
						}						
					}
				}					
			}
	    });

		newsManager = NewsDataManager.getInstance();
		newsManager.initCommentList();
		progressDialog = ProgressDialog.show(this, 
				getString(R.string.loading_tip), 
				getString(R.string.mintus_tip), true, true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});		
		requestFirstPage();
	}

	protected void onDestroy() {
		super.onDestroy();
		LogUtil.debug(TAG, "onDestroy in...");
        closeCursor(cursor);
        // Releases the manager's comment list that was set up by initCommentList in onCreate.
        newsManager.clearCommentList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.debug(TAG, "onResume in...");
	}	

	private void requestFirstPage() {
		newsManager.loadCommentList(new DataCallbacks.LoadCallback() {
			@Override
			public void onSucceed() {
				LogUtil.debug(TAG, "on succeed!");				
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.sendToTarget();
			}

			@Override
			public void onFailed() {
				LogUtil.debug(TAG, "on failed!");
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.sendToTarget();			
			}			
		});
	}	
	/**
	 * Uses the same message codes as the first page, so a new page is shown through the same
	 * showList path.
	 */
	private void requestNextPage() {
		newsManager.loadNextCommentPage(new DataCallbacks.LoadCallback() {
			@Override
			public void onSucceed() {
				LogUtil.debug(TAG, "on succeed!");				
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.sendToTarget();				
			}

			@Override
			public void onFailed() {
				LogUtil.debug(TAG, "on failed!");
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.sendToTarget();			
			}			
		});
		
	}
	
	private void showList() {
		// The previous cursor is closed before the manager is asked for a new one.
		closeCursor(cursor);
		cursor = newsManager.getCommentListCursor();		
		// Logs 0 when the manager returns no cursor.
		LogUtil.debug("cursor size: " + (cursor != null ? cursor.getCount() : 0));
		
		// An empty result keeps the footer and the current adapter. The first non-empty cursor
		// creates the adapter and selects position 1, and later ones replace its cursor.
		if (cursor != null && cursor.getCount() > 0) {
			listView.removeFooterView(loadingFooter);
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

	static class CommentListHandler extends Handler {
        private WeakReference<CommentListActivity> activityRef;
        
        public CommentListHandler(CommentListActivity activity) {
	        this.activityRef = new WeakReference<CommentListActivity>(activity);
        }

		@Override
        public void handleMessage(Message msg) {
			CommentListActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
            switch (msg.what) {
                case 0:
                	activity.showList();
                	if (activity.progressDialog.isShowing()) {
            			activity.progressDialog.dismiss();
            		}
                	break;
                // A failed load keeps the screen open with whatever comments are already shown.
                case 1:
                	if (activity.progressDialog.isShowing()) {
            			activity.progressDialog.dismiss();
            		}
                	Toast.makeText(activity.context,
            		     activity.context.getString(R.string.http_error), Toast.LENGTH_SHORT).show();                	
                	break;          
                 default:
                	break;
            }
            super.handleMessage(msg);
        }		
	}	
}
