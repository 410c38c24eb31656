/*
 * Shows a paged list of topics for one source type and loads the next page when the user scrolls
 * to the end. loadData asks bookStory for topics using the intent's params string. Its callbacks
 * post to TopicHandler, which closes the first-load dialog and swaps in bookStory's whole topic
 * cursor on each load. Reaching the last row while bookStory reports more topics adds a loading
 * footer and marks a load as pending, which starts once scrolling stops. Tapping a topic opens
 * TopicListActivity with that row's url and the type.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.MobCommonAdapter;
import com.xm.gorilla.callback.BookApi;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class TopicActivity extends Activity {

	private Context context;
	private TopicHandler handler;
	private String params;
	private ListView listView;
	private MobCommonAdapter adapter;
	private Cursor cursor;
	private View footerView;
	private BookApi bookStory;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = this.getIntent();
		this.params = intent.getStringExtra("params");
		String actTitle = intent.getStringExtra("title");
		// type stays a local variable. The click listener and the getBookStory call below both
		// capture it.
		int type = intent.getIntExtra("type", -1);
		Logger.debug("type: "+type);
		Logger.debug("mParam: " + params);
		setTitle(actTitle);
		
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mobile_common_list);
		
		context = this;
		handler = new TopicHandler(this);
		// This view is inflated once and reused as the loading footer. It has no parent until the
		// scroll listener adds it to the list.
		footerView = LayoutInflater.from(context).inflate(R.layout.loading_item, null);

		
		PullToRefreshListView pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView = pullRefreshListView.getRefreshableView();
		pullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Logger.debug("onFirstListItemClick: position");
				if (cursor != null) {
					// the pull-to-refresh header takes position 0
					if (!cursor.moveToPosition(position - 1)) return;
					int index = cursor.getColumnIndex("url");
					String url = cursor.getString(index);
					index = cursor.getColumnIndex("title");
					String title = cursor.getString(index);
					Logger.debug("onListItemClick url---> " + url);
					Logger.debug("onListItemClick params---> " + title);
					Intent intent = new Intent(context, TopicListActivity.class);
					intent.putExtra("url", url);
					// Only url and type are passed on. The title is read here only to be logged.
					intent.putExtra("type", type);
					startActivity(intent);
				}
			}
		});
		
		pullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
		// The flag is set while the last row is visible, so the page load waits until scrolling
		// goes idle and fires once per stop.
		private boolean loadMorePending = false;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (loadMorePending && scrollState == SCROLL_STATE_IDLE) {
					loadMorePending = false;
					Logger.debug("onScrollStateChanged: get next page");
					loadData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int lastVisibleItem = firstVisibleItem + visibleItemCount;
				// With first 12, visible 8 and total 20, the sum is 20, which equals the total, so
				// the end is reached. A null adapter blocks loading before the first page arrives,
				// and topicHasMore stops it after the last page.
				if (lastVisibleItem > 0 && lastVisibleItem == totalItemCount
						&& adapter != null 
						&& bookStory.topicHasMore()) {
					loadMorePending = true;
					// The footer is added only when exactly one footer view exists, so repeated
					// onScroll calls do not add it again once it is attached.
					if (listView.getFooterViewsCount() == 1) {
						listView.addFooterView(footerView);
						Logger.debug("onScroll is last row");
					}
					
				}
			}
		});
		
		bookStory = Gorilla.getInstance().getBookStory(type);
		bookStory.init();
		progressDialog = ProgressDialog.show(TopicActivity.this, ""
				+ getString(R.string.loading_tip), "" + getString(R.string.mintus_tip), true, true);
		// Cancelling the first-load dialog closes the screen. Later page loads show no dialog.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		
		loadData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
	
	private void loadData() {
		Logger.debug("loadData in");
		bookStory.loadTopic(params, new SimpleCallback() {
			
			@Override
			public void onSucceed() {
				Logger.debug("onSucceed");
				handler.sendEmptyMessage(TopicHandler.MSG_LOAD_SUCCESS);
			}
			
			@Override
			public void onFailed() {
				// Both results only post a message; on failure the handler closes the dialog and
				// reports the error.
				Logger.debug("onSucceed");
				handler.sendEmptyMessage(TopicHandler.MSG_FAILED);
			}
		});
	}
	
	private void refreshList() {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		cursor = bookStory.getTopicCursor();
		Logger.debug("refresh: "+cursor.getCount());
		// Only a non-empty result removes the loading footer and rebinds the list.
		if (cursor.getCount() > 0) {
			listView.removeFooterView(footerView);
			if (adapter == null) {
				adapter = new MobCommonAdapter(context, cursor);
				listView.setAdapter(adapter);
				// This runs only on the first bind. Later loads swap the cursor without moving the
				// selection.
				listView.setSelection(1);
			} else {
				adapter.changeCursor(cursor);
			}
		}
	}
	
	/**
	 * This is an inner class, so besides act it calls refreshList and reads listView, footerView
	 * and context of the outer instance directly.
	 */
	private class TopicHandler extends Handler {

		private WeakReference<TopicActivity> activityRef;
		public static final int MSG_LOAD_SUCCESS = 0;
		public static final int MSG_FAILED = 1;

		public TopicHandler(TopicActivity act) {
			activityRef = new WeakReference<TopicActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			TopicActivity act = activityRef.get();
			switch (msg.what) {
			case MSG_LOAD_SUCCESS:
				// Only the first load shows the dialog. isShowing also covers later pages and a
				// dialog that was already cancelled.
				if (act.progressDialog.isShowing()) {
					act.progressDialog.dismiss();
				}
				refreshList();
				break;
			case MSG_FAILED:
				if (act.progressDialog.isShowing()) {
					act.progressDialog.dismiss();
				}
				// A failed page load removes the footer. The pending flag was already cleared, so
				// another load needs a new scroll to the end followed by a stop.
				listView.removeFooterView(footerView);
				Logger.debug("loadTopic failed");
				Toast.makeText(context, R.string.http_error, Toast.LENGTH_SHORT).show();
				break;
			}

			super.handleMessage(msg);
		}
	}

}
