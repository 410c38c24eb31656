/*
 * Loads a ranked book list for one source type and shows it in a list with pull gestures disabled.
 * onCreate reads the title, a params string and the type from the intent, initialises the BookApi,
 * shows a dialog and calls loadList. The load callbacks post to an anonymous Handler, which builds
 * or updates the adapter from bookStory's first-list cursor. Tapping an item moves that shared
 * cursor to the row, asks bookStory to handle the click and, on success, passes the same cursor to
 * loadDetailActivity. The activity owns the cursor and closes it when the list refreshes and in
 * onDestroy.
 */
package com.xm.gorilla.trackbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

public class RankingActivity extends Activity {
	private static final String TAG = RankingActivity.class.getName();

	private Context context;
	private ProgressDialog progressDialog;
	private ListView listView;
	private BookApi bookStory;
	private Cursor cursor;
	private MobCommonAdapter adapter;

	private String params;
	private int type;

	/**
	 * It accepts null and already closed cursors, so it is safe to call before the first load and
	 * again in onDestroy.
	 */
	private void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(TAG, "onCreate in ...");

		Intent intent = getIntent();
		String actTitle = intent.getStringExtra("title");
		this.params = intent.getStringExtra("params");
		this.type = intent.getIntExtra("type", -1);
		Logger.debug(TAG, "mParam: " + params);
		Logger.debug(TAG, "mIndex: " + type);
		setTitle(actTitle);

		// Android requires this to be called before setContentView, which follows.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		context = this;
		setContentView(R.layout.mobile_common_list);
		PullToRefreshListView pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView = pullRefreshListView.getRefreshableView();
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Logger.debug(TAG, "onFirstListItemClick: position");
				if (cursor != null) {
					// the pull-to-refresh header takes position 0
					cursor.moveToPosition(position - 1);
					onListItemClicked(cursor);
				}
			}
		};
		pullRefreshListView.setOnItemClickListener(itemClickListener);

		bookStory = Gorilla.getInstance().getBookStory(type);
		bookStory.init();
		// The dialog is not indeterminate but is cancelable, and the cancel listener below acts on
		// that.
		progressDialog = ProgressDialog.show(RankingActivity.this, ""
				+ getString(R.string.loading_tip),
				"" + getString(R.string.mintus_tip), false, true);
		// Backing out of the first load finishes the activity. The load itself is not stopped, so
		// its message may still reach the handler.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		loadList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug(TAG, "onDestroy in ...");
		closeCursor(cursor);
	}

	/**
	 * load list from website
	 */
	private void loadList() {
		Logger.debug(TAG, "loadFirstList in");
		bookStory.loadFirstList(params, new SimpleCallback() {

			@Override
			public void onSucceed() {
				Logger.debug(TAG, "onSucceed");
				progressDialog.dismiss();
				handler.sendEmptyMessage(MSG_LOAD_SUCCESS);
			}

			@Override
			public void onFailed() {
				progressDialog.dismiss();
				handler.sendEmptyMessage(MSG_FAILED);
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
        @SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOAD_SUCCESS:// load website ok
				Logger.debug(TAG, "get parser reset message!");
				refreshList();
				break;
			// A failed first load shows the error and closes the screen, because there is no list
			// to show.
			case MSG_FAILED:
				Toast.makeText(context, "" + getString(R.string.http_error),
						Toast.LENGTH_SHORT).show();
				finish();
				break;

			case MSG_LOAD_CONTENT:
				openDetailActivity();
				break;

			// A failed item click only shows the error and leaves the list usable.
			case MSG_CATALOG_CONTENT_GET:
				Toast.makeText(context, "" + getString(R.string.http_error),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * refresh ranked list UI
	 */
	private void refreshList() {
		// The previous cursor is closed before a new one is taken from bookStory.
		closeCursor(cursor);
		cursor = bookStory.getFirstListCursor();
		// A null or empty result leaves the adapter untouched.
		if (cursor != null && cursor.getCount() > 0) {
			Logger.debug(TAG, "cursor size: " + cursor.getCount());
			if (adapter == null) {
				adapter = new MobCommonAdapter(context, cursor);
				listView.setAdapter(adapter);
				// This runs only on the first bind. Position 1 is the first data row after the
				// header.
				listView.setSelection(1);
			} else {
				adapter.changeCursor(cursor);
			}

		}
	}

	/**
	 * 响应用户的此时选择
	 * 
	 * @param cursor
	 *            : list cursor
	 */
	private void onListItemClicked(Cursor cursor) {
		progressDialog = ProgressDialog.show(context, "" + getString(R.string.loading_tip), ""
				+ getString(R.string.mintus_tip));
		// The click listener has already moved this.cursor to the chosen row, so the field and the
		// parameter refer to the same cursor at the same row.
		bookStory.onItemClick(this.cursor, new SimpleCallback() {

			@Override
			public void onSucceed() {
				progressDialog.dismiss();
				handler.sendEmptyMessage(MSG_LOAD_CONTENT);
			}
			
			@Override
			public void onFailed() {
				progressDialog.dismiss();
				handler.sendEmptyMessage(MSG_CATALOG_CONTENT_GET);
			}
		});
	}

	/**
	 * load detail activity
	 */
	private void openDetailActivity() {
		// This relies on cursor still sitting at the clicked row. A refresh in between would
		// replace it.
		bookStory.loadDetailActivity(context, cursor);
	}

	/**
	 * Message codes for the anonymous handler. Code 1 is not used, and each value is distinct.
	 */
	private static final int MSG_LOAD_SUCCESS = 0;
	private static final int MSG_FAILED = 2;
	private static final int MSG_LOAD_CONTENT = 3;
	private static final int MSG_CATALOG_CONTENT_GET = 4;

}
