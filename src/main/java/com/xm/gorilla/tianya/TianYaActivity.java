/*
 * Shows a pull-to-refresh list of entries from a ContentSource chosen by the type extra.
 * loadFirstPage asks the source to load with the params extra, and its callback posts message 0 or
 * 1 to ResultHandler. On 0 the handler swaps in the source's cursor; on 1 it shows an error toast
 * and, until a first success, finishes the activity. Scrolling to the bottom sets a flag and adds
 * a loading footer, and when scrolling then stops the load runs again. The activity owns the
 * cursor, closing it on each swap and in onDestroy.
 */
package com.xm.gorilla.tianya;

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
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.MobCommonAdapter;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.callback.ContentSource;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class TianYaActivity extends Activity {

	private View loadingView;
	private Context context;


	private String params;
	private ContentSource webSite;
	/**
	 * True until the first successful load; after that a failure only shows the toast.
	 */
	private Boolean finishOnError;
	private ListView listView;
	/**
	 * One past the last visible position; for example, first item 10 with 8 visible gives 18.
	 */
	private int lastVisibleItem;

	private ProgressDialog progressDialog;

	private Cursor cursor;
	private MobCommonAdapter adapter;


	/**
	 * Messages run on the thread that built the activity, so refreshList and the dialog calls stay
	 * on the UI thread.
	 */
	private ResultHandler handler = new ResultHandler(this);
	/**
	 * Static with a weak reference so queued messages do not hold the activity; once it is
	 * collected, messages are dropped.
	 */
	static class ResultHandler extends Handler {

		private WeakReference<TianYaActivity> activityRef;

		public ResultHandler(TianYaActivity activity) {
			super();
			//将 TianYaActivity 赋值给弱引用 activityRef
			activityRef = new WeakReference<TianYaActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//在引用不为空的情况下使用它
			TianYaActivity srv = activityRef.get();
			if (srv == null) {
				return;
			}
			switch (msg.what) {
				case 0:
					if (srv.progressDialog.isShowing()) {
						srv.progressDialog.dismiss();
					}
					srv.refreshList();
					break;
				case 1:
					Toast.makeText(srv.context, srv.getString(R.string.http_error),
							Toast.LENGTH_SHORT).show();
					if (srv.progressDialog.isShowing()) {
						srv.progressDialog.dismiss();
					}
					if (srv.finishOnError) {
						srv.finish();
					}
					break;
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("onCreate in...");
		// 获取intent
		Intent intent = this.getIntent();
		// The level extra is only logged.
		Logger.debug("paramType: " + intent.getIntExtra("level", -1));
		params = intent.getStringExtra("params");
		String title = intent.getStringExtra("title");
		int type = intent.getIntExtra("type", -1);

		Logger.debug("params: " + params);
		Logger.debug("mType : " + type);

		// 设置制定的布局
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mobile_common_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_textview);
		TextView titleView = (TextView) findViewById(R.id.textview_tx);
		titleView.setText(title);

		context = this;
		finishOnError = true;
		loadingView = LayoutInflater.from(context).inflate(
				R.layout.loading_item, null);
		PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView = pullToRefreshListView.getRefreshableView();
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Logger.debug("onFirstListItemClick: position");
				if ( cursor != null ){
					int size = cursor.getCount();
					// Positions are shifted down by one before indexing the cursor; positions past
					// the cursor's rows are ignored.
					if (size > position -1){
						cursor.moveToPosition(position -1);
						webSite.onFirstListItemClick(cursor, context);
					}
				}
			}
		});
		pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Set by onScroll when the last row is visible and cleared when the idle state
			// triggers a load.
			private boolean loadMore = false;

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				//滑动到底部时加载更多
				if(loadMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					//重新置为false
					loadMore = false;
					Logger.debug("onScrollStateChanged: get next page");
					loadFirstPage();
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastVisibleItem = firstVisibleItem + visibleItemCount;

				if (lastVisibleItem > 0
						&& lastVisibleItem == totalItemCount){
					if(adapter == null){
						return;
					}
					//设置成拖到底部可刷新的标志
					loadMore = true;
					// The footer is added only when exactly one footer is present, so repeated
					// scroll events do not stack loading views; refreshList removes it once rows
					// arrive.
					if(listView.getFooterViewsCount() == 1){
						listView.addFooterView(loadingView);
						Logger.debug("onScroll is last row");
					}
				}
			}
		});


		// A missing type extra is passed as -1.
		webSite = Gorilla.getInstance().getWebSite(type);
		webSite.init();
		webSite.setType(type);
		// The dialog is cancelable, and cancelling it finishes the activity.
		progressDialog = ProgressDialog.show(this,getString(R.string.loading_tip),getString(R.string.mintus_tip),true,true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				TianYaActivity.this.finish();
			}
		});
		loadFirstPage();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("onDestroy in...");
		// Closes the cursor before the source clears its data.
		closeCursor(cursor);
		webSite.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.debug("onResume in...");
	}





	private void loadFirstPage() {
		Logger.debug("loadFirstList in");
		webSite.loadFirstList(params, new Callbacks.SimpleCallback() {
			@Override
			public void onSucceed() {
				handler.sendEmptyMessage(0);
				finishOnError = false;
			}

			@Override
			public void onFailed() {
				handler.sendEmptyMessage(1);
			}
		});

	}


	private void refreshList() {
		// The old cursor is closed before the new one replaces it; the adapter is always handed
		// the new cursor, even an empty or null one.
		closeCursor(cursor);
		cursor = webSite.getFirstListCursor();
		Logger.debug("cursor size: "+(cursor != null ? cursor.getCount() : 0));
		if (cursor != null && cursor.getCount() > 0) {
			listView.removeFooterView(loadingView);
			if (adapter == null) {
				adapter = new MobCommonAdapter(context, cursor);
				listView.setAdapter(adapter);
				// Sets position 1 as the list's first shown item once, when the adapter is
				// created.
				listView.setSelection(1);
			} else {
				adapter.changeCursor(cursor);
			}
		} else if (adapter != null) {
			adapter.changeCursor(cursor);
		}

	}

	/**
	 * The parameter shadows the field, so whichever cursor is passed is closed, and closing twice
	 * is skipped.
	 */
	private void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}


}
