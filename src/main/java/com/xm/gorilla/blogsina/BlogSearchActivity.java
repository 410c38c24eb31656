/*
 * Search screen for blog entries. It first lists recommended entries, then replaces them with
 * auto-complete results as the user types. Both lists come from SinaBlogProvider as cursors after
 * an asynchronous request. Callbacks post MSG_* codes to SearchHandler, which moves the new cursor
 * into a single MobCommonAdapter on the main thread. Failure codes fall through to default and
 * change nothing.
 */
package com.xm.gorilla.blogsina;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.xm.gorilla.R;
import com.xm.gorilla.adapter.MobCommonAdapter;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.site.SinaBlogProvider;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class BlogSearchActivity extends Activity {

	private Context context;
	/**
	 * Created lazily, on the first result that has rows; later results swap their cursor into it.
	 */
	private MobCommonAdapter adapter;
	private SearchHandler handler;
	private ListView resultList;
	/**
	 * The one cursor the list shows; each refresh closes the previous cursor before taking a new
	 * one.
	 */
	private Cursor cursor;
	private EditText searchEditText;
	private SinaBlogProvider blogManager = SinaBlogProvider.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		handler = new SearchHandler(this);
		adapter = null;
		cursor = null;

		this.setTitle(this.getIntent().getStringExtra("title"));
		// Like any window feature, this must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Logger.debug("onCreate");
		this.setContentView(R.layout.blog_search);
		searchEditText = (EditText) findViewById(R.id.track_search_editText);
		Callbacks.SimpleCallback dataCallback = new Callbacks.SimpleCallback() {

			@Override
			public void onSucceed() {
				Logger.debug("onSucceed");
				handler.sendEmptyMessage(MSG_SEARCH_AUTO);
			}

			@Override
			public void onFailed() {
				Logger.debug("onFailed");
				handler.sendEmptyMessage(MSG_REFRESH_CONTENT_FAILED);

			}
		};
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				Logger.debug("afterTextChanged");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Logger.debug("beforeTextChanged");
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Logger.debug("onTextChanged");
				String text = searchEditText.getText().toString();
				Logger.debug("input text: " + text);
				// Every change that leaves text starts a new request. Clearing the field sends
				// none, so the list keeps its last results.
				if (text.length() > 0) {
					blogManager.searchAuto(text, dataCallback);
				}
			}
		});
		resultList = (ListView) findViewById(R.id.search_result_list);
		Button searchButton = (Button) findViewById(R.id.track_search_editButton);
		loadSearchRecommend();

		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions the shared cursor on the tapped row before handing it over. A success
				// then refreshes the auto-complete list.
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToPosition(position);
					blogManager.onSearchListItemClick(cursor, context, new Callbacks.SimpleCallback() {

						@Override
						public void onSucceed() {
							handler.sendEmptyMessage(MSG_SEARCH_AUTO);
						}

						@Override
						public void onFailed() {
							handler.sendEmptyMessage(MSG_REFRESH_CONTENT_FAILED);
						}
					});
				}

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("onDestroy");
		// Closes the last cursor the screen holds and clears the provider's recommendations, so
		// the next visit starts fresh.
		if (cursor != null) {
			cursor.close();
		}
		blogManager.clearSearchRecommend();
	}

	private static final int MSG_REFRESH_RECOMMEND = 0;
	private static final int MSG_REFRESH_RECOMMEND_FAILED = 1;
	private static final int MSG_SEARCH_AUTO = 2;
	private static final int MSG_REFRESH_CONTENT_FAILED = 3;

	/**
	 * Holds the activity only weakly, so late replies do not keep a closed screen alive.
	 */
	static class SearchHandler extends Handler {
		private WeakReference<BlogSearchActivity> activityRef;

		public SearchHandler(BlogSearchActivity activity) {
			activityRef = new WeakReference<BlogSearchActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the activity is gone is ignored.
			final BlogSearchActivity searchActivity = activityRef.get();
			if (searchActivity == null) {
				return;
			}
			switch (msg.what) {

			case MSG_REFRESH_RECOMMEND:
				searchActivity.refreshRecommend();
				break;
			case MSG_SEARCH_AUTO:
				searchActivity.refreshAutoSuggest();
				break;
			default:
				break;
			}

			super.handleMessage(msg);

		}

	}

	private void loadSearchRecommend() {
		blogManager.onSearchRecommend(new Callbacks.SimpleCallback() {

			@Override
			public void onSucceed() {
				handler.sendEmptyMessage(MSG_REFRESH_RECOMMEND);
			}

			@Override
			public void onFailed() {
				handler.sendEmptyMessage(MSG_REFRESH_RECOMMEND_FAILED);
			}
		});
	}

	/**
	 * A result with zero rows is still handed to an existing adapter, so it never keeps a cursor
	 * that has just been closed.
	 */
	private void refreshRecommend() {
		if (cursor != null) {
			cursor.close();
		}
		cursor = blogManager.getSearchRecommendCursor();
		Logger.debug("refreshAutoSearch: " + cursor.getCount());
		if (cursor.getCount() > 0) {
			if (adapter == null) {
				adapter = new MobCommonAdapter(context, cursor);
				resultList.setAdapter(adapter);
			} else {
				adapter.changeCursor(cursor);
			}

		} else if (adapter != null) {
			adapter.changeCursor(cursor);
		}
	}

	/**
	 * Same swap as refreshRecommend, but it uses the provider's auto-complete cursor.
	 * Recommendations and suggestions share one adapter, so the newest reply wins.
	 */
	private void refreshAutoSuggest() {
		if (cursor != null) {
			cursor.close();
		}
		cursor = blogManager.getSearchAutoCursor();
		Logger.debug("refreshAutoSearch: " + cursor.getCount());
		if (cursor.getCount() > 0) {
			if (adapter == null) {
				adapter = new MobCommonAdapter(context, cursor);
				resultList.setAdapter(adapter);
			} else {
				adapter.changeCursor(cursor);
			}

		} else if (adapter != null) {
			adapter.changeCursor(cursor);
		}
	}

}
