/*
 * Shows the pageable entries of one category, using the "title" extra as the category parameter
 * for the source chosen by "type". When the user scrolls to the last row and the source reports
 * more pages, a loading footer is added. The next page is requested once scrolling stops. Load and
 * item-open results come back as handler messages: 0/1 for the first load, 4/5 for later pages,
 * 2/3 for opening an item. refreshList swaps in a fresh cursor from the source, and a tapped row
 * is prepared by the source before its detail screen opens.
 */
package com.xm.gorilla.trackbook;

import android.app.Activity;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.MobCommonAdapter;
import com.xm.gorilla.callback.BookApi;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class CategoryListActivity extends Activity {

	private static final String logTag = CategoryListActivity.class.getName();
	private PullToRefreshListView pullRefreshList;
	private Context context;
	/**
	 * Receives the result codes 0 to 5 posted by the load and item callbacks.
	 */
	private CategoryListHandler messageHandler;
	private MobCommonAdapter adapter;
	private ProgressDialog progressDialog;
	private Cursor cursor;
    private int type;
	private String title;
	private String categoryParam;
	private ListView listView;
	private View footerView;
	private String table;
	private int page;

	private BookApi bookStory;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mobile_common_list);
		
		page = 0;
		context = this;
		messageHandler = new CategoryListHandler(this);
		// Inflated once and reused; it is added at the end of the list and removed on each refresh
		// that returns rows.
		footerView = LayoutInflater.from(context).inflate(R.layout.loading_item, null);
		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		// Pulling is allowed only at the bottom of the list.
		pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		listView = pullRefreshList.getRefreshableView();
		pullRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// positions are shifted by one for the pull-to-refresh header
				if (cursor != null && cursor.getCount() > (position - 1)) {
					// The header offset is taken off the position, so tapped position 3 reads
					// cursor row 2.
					cursor.moveToPosition(position - 1);
					openCategoryItem(cursor);
				}
			}});
		pullRefreshList.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Set in onScroll and consumed when scrolling goes idle, so a fling that reaches the
			// end starts one request, not one per scroll event.
			private boolean loadMorePending = false;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (loadMorePending && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					loadMorePending = false;
					Logger.debug(logTag, "onScrollStateChanged: get next page");
					
					loadNextPage();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// For example, first visible 5 with 6 visible gives 11; with 11 items in total the
				// last row is on screen.
				int lastItem = firstVisibleItem + visibleItemCount;
				if (lastItem > 0 && lastItem == totalItemCount) {
					if (adapter != null && bookStory.categoryListHasMore()) {
						loadMorePending = true;
						// After the footer is added the count becomes 2, so later scroll events
						// don't add it a second time until it is removed.
						if (listView.getFooterViewsCount() == 1) {
							listView.addFooterView(footerView);
							Logger.debug(logTag, "onScroll is last row");
						}
					}
				}
			}});
		
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		type = intent.getIntExtra("type", -1);
		
		// The category title itself serves as the query parameter for the list.
		categoryParam = title;
        bookStory = Gorilla.getInstance().getBookStory(type);
        // The list state is reset before the parameter is set and the cursor is read.
        bookStory.categoryListInit();
	    bookStory.setCategoryListParam(categoryParam);

		Logger.debug(logTag, "mTitle: " + title);
		Logger.debug(logTag, "mTable: " + table);
		
		cursor = bookStory.getCategoryListCursor();
		
		if (cursor.getCount() > 0) {
			refreshList();
		}
		else {
			progressDialog = ProgressDialog.show(this, getString(R.string.loading_tip), getString(R.string.mintus_tip), true, true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			requestCategoryList();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isClosed check avoids closing a cursor that is already closed.
		if (cursor != null && cursor.isClosed() == false) {
			cursor.close();
		}
	}
	
	private void requestCategoryList() {
		bookStory.loadCategoryList(categoryParam, new SimpleCallback() {
			@Override
			public void onSucceed() {
				messageHandler.sendEmptyMessage(0);					
			}

			@Override
			public void onFailed() {
				messageHandler.sendEmptyMessage(1);
			}
		});
	}
	
	private void loadNextPage(){
		// Sends the same parameter as the first load, so advancing pages is up to bookStory;
		// success posts 4 and failure posts 5.
		bookStory.loadCategoryList(categoryParam, new SimpleCallback() {
			@Override
			public void onSucceed() {
				messageHandler.sendEmptyMessage(4);					
			}

			@Override
			public void onFailed() {
				messageHandler.sendEmptyMessage(5);
			}
		});
	}
	
	private void refreshList() {
		// The previous cursor is closed before its replacement is fetched.
		if (cursor != null && cursor.isClosed() == false) {
			cursor.close();
		}

		cursor = bookStory.getCategoryListCursor();
		Logger.debug(logTag, "refresh: " + cursor.getCount());
		if (cursor.getCount() > 0) {
			// The loading footer is removed only when the new cursor has rows; with zero rows the
			// list keeps its old state.
			listView.removeFooterView(footerView);
			if (adapter == null) {
				adapter = new MobCommonAdapter(context, cursor);
				listView.setAdapter(adapter);
				// Position 1 is the first data row after the pull-to-refresh header.
				listView.setSelection(1);
			}
			else {
				// The existing adapter keeps its place in the list and only switches data.
				adapter.changeCursor(cursor);	
			}
		}
	}
	
	private void openCategoryItem(Cursor cursor) {
		// This three-argument show() makes a dialog that can't be cancelled, so it stays up until
		// a callback dismisses it.
		progressDialog = ProgressDialog.show(context, getString(R.string.loading_tip), getString(R.string.mintus_tip));
		bookStory.onItemClick(cursor, new SimpleCallback() {
			@Override
			public void onSucceed() {
				// The dialog is dismissed here, and the handler's isShowing check then skips a
				// second dismiss.
				progressDialog.dismiss();
				messageHandler.sendEmptyMessage(2);
			}
			@Override
			public void onFailed() {
				progressDialog.dismiss();
				messageHandler.sendEmptyMessage(3);
			}});
	}
	
	private void openDetail() {
		// Passes the cursor field, which the click listener moved to the tapped row.
		bookStory.loadDetailActivity(context, cursor);
	}
	
	static class CategoryListHandler extends Handler {
		private WeakReference<CategoryListActivity> activityRef;
		public CategoryListHandler(CategoryListActivity activity) {
		     activityRef = new WeakReference<CategoryListActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			CategoryListActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// Message 5 (next page failed) falls to default and changes nothing, so the loading
			// footer stays visible.
			switch (msg.what) {
			case 0:
				if (activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
				activity.refreshList();
				break;
			case 1:
				if (activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
				break;
			case 2:
				if (activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
				activity.openDetail();
				break;
			case 3:
				if (activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
				break;
			case 4:
				activity.refreshList();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
