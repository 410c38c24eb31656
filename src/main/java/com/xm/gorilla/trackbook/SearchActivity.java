/*
 * Lets the user search books of one source type, with suggestions while typing and a full search
 * on demand. Each text change with non-empty input starts an auto search. The IME send action, the
 * Enter key, the search button, or tapping a suggestion each start a fuzzy search behind a
 * progress dialog. Both kinds of search post to SearchHandler, which replaces the result cursor
 * from bookStory and rebinds a single adapter, so suggestions and full results share one list.
 * Tapping a row that bookStory reports as a search result asks it to handle the click, then calls
 * loadDetailActivity with the same cursor.
 */
package com.xm.gorilla.trackbook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.MobCommonAdapter;
import com.xm.gorilla.callback.BookApi;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class SearchActivity extends Activity {

	private static final String TAG = SearchActivity.class.getName();
	private EditText searchInput;
	private ListView resultList;
	private Context context;
	private SearchActivity.SearchHandler handler;

	private BookApi bookStory;
	private MobCommonAdapter adapter;
	/**
	 * The activity owns this cursor and closes it before each replacement and in onDestroy. The
	 * item click sets its position, and openDetailActivity reads that position later.
	 */
	private Cursor resultCursor;
	private ProgressDialog progressDialog;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String actTitle = intent.getStringExtra("title");
		type = intent.getIntExtra("type", -1);
		setTitle(actTitle);

		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		Logger.debug(TAG, "onCreate in!");
		context = this;
		handler = new SearchHandler(this);
		// refreshSearchResults treats a null adapter as a list that is not yet bound.
		adapter = null;
		resultCursor = null;

		setContentView(R.layout.track_search);

		searchInput = (EditText) findViewById(R.id.track_search_editText);
		resultList = (ListView) findViewById(R.id.search_result_list);
		Button searchBtn = (Button) findViewById(R.id.track_search_editButton);

		// Auto searches show no dialog, so this callback only posts the outcome.
		final SimpleCallback autoCallback = new SimpleCallback() {

			@Override
			public void onFailed() {
				Logger.debug("onFailed");
				handler.sendEmptyMessage(SearchHandler.MSG_SEARCH_FAILED);
			}

			@Override
			public void onSucceed() {
				Logger.debug(TAG, "onSucceed");
				handler.sendEmptyMessage(SearchHandler.MSG_SEARCH_SUCCESS);
			}

		};
		// This callback is used only after a progress dialog has been shown, so it dismisses the
		// dialog before posting.
		final SimpleCallback fuzzyCallback = new SimpleCallback() {

			@Override
			public void onFailed() {
				Logger.debug("onFailed");
				progressDialog.dismiss();
				handler.sendEmptyMessage(SearchHandler.MSG_SEARCH_FAILED);
			}

			@Override
			public void onSucceed() {
				Logger.debug("onSucceed");
				progressDialog.dismiss();
				handler.sendEmptyMessage(SearchHandler.MSG_SEARCH_SUCCESS);
			}
		};
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Logger.debug("beforeTextChanged");
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Logger.debug("onTextChanged");
				String content = searchInput.getText().toString();
				Logger.debug("input text: " + content);
				// Clearing the field starts no search, and the last results stay on screen.
				if (content.length() > 0) {
					bookStory.searchAuto(content, autoCallback);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				Logger.debug("afterTextChanged");
			}
		};

		searchInput.addTextChangedListener(textWatcher);
		searchInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// event may be null for IME actions, so it is checked before its key code
						// is read.
						if (actionId == EditorInfo.IME_ACTION_SEND
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							Logger.debug("is enter, or search!");
							Logger.debug("onTextChanged");
							String content = searchInput.getText().toString();
							Logger.debug("input text: " + content);
							// A hardware Enter delivers a down and an up event. Only the down
							// event, or a null event, starts a search, so one press searches once,
							// and true consumes both events.
							if (content.length() > 0
									&& (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
								progressDialog = ProgressDialog.show(SearchActivity.this, "加载中", "加载中，请稍后……", true, true);
								bookStory.searchFuzzy(content, fuzzyCallback);
							}
							return true;
						}
						return false;
					}
				});

		// This makes the action key report IME_ACTION_SEND, the id the listener above checks.
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
		searchInput.setInputType(InputType.TYPE_CLASS_TEXT);

		View.OnClickListener btnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.debug("onTextChanged");
				String content = searchInput.getText().toString();
				Logger.debug("input text: " + content);
				if (content.length() > 0) {
					progressDialog = ProgressDialog.show(SearchActivity.this, "加载中", "加载中，请稍后……", true, true);
					bookStory.searchFuzzy(content, fuzzyCallback);
					// Only this path hides the soft keyboard after starting the search.
					Gorilla.getInstance().hideSoftKeyboard(searchInput);
				}
			}
		};
		searchBtn.setOnClickListener(btnClickListener);

		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (resultCursor != null) {
					// No header is added to this list, so the click position is the cursor row
					// itself.
					resultCursor.moveToPosition(position);
					// bookStory decides per row whether it is a full result, which is opened
					// through onItemClick, or a suggestion.
					if (bookStory.hasSearchResult(resultCursor)) {
						progressDialog = ProgressDialog.show(SearchActivity.this, "" + getString(R.string.loading_tip), ""
								+ getString(R.string.mintus_tip));
						bookStory.onItemClick(resultCursor, new SimpleCallback() {

							@Override
							public void onSucceed() {
								progressDialog.dismiss();
								handler.sendEmptyMessage(SearchHandler.MSG_OPEN_DETAIL);
							}
							
							@Override
							public void onFailed() {
								progressDialog.dismiss();
								handler.sendEmptyMessage(SearchHandler.MSG_OPEN_DETAIL_FAILED);
							}
						});
					} else {
						// an auto-complete suggestion: search again with its title
						int columnIndex = resultCursor
								.getColumnIndex("title");
						String content = resultCursor.getString(columnIndex);
						Logger.debug("setOnItemClickListener content: "
								+ content);
						if (content.length() > 0) {
							progressDialog = ProgressDialog.show(SearchActivity.this, "" + getString(R.string.loading_tip), ""
									+ getString(R.string.mintus_tip));
							
							bookStory.searchFuzzy(content, fuzzyCallback);
						}
					}
				}
			}
		};
		resultList.setOnItemClickListener(itemClickListener);

		// This is assigned last, after the listeners that use it are set up. They only run on
		// later user events, by which time it is set.
		bookStory = Gorilla.getInstance().getBookStory(type);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("onDestroy in!");
		if (resultCursor != null) {
			resultCursor.close();
		}
	}
	
	private void openDetailActivity() {
		// resultCursor is still at the row chosen in the item click, unless a newer search has
		// replaced it in the meantime.
		bookStory.loadDetailActivity(context, resultCursor);
	}

	private void refreshSearchResults() {
		if (resultCursor != null) {
			resultCursor.close();
		}
		// getCount is called on the result at once, so getSearchResult must return a cursor, not
		// null.
		resultCursor = bookStory.getSearchResult();
		Logger.debug("refreshAutoSearch: " + resultCursor.getCount());
		// An empty result still replaces an existing list, so the adapter never keeps the cursor
		// that was just closed.
		if (resultCursor.getCount() > 0 || adapter != null) {
			if (adapter == null) {
				adapter = new MobCommonAdapter(context, resultCursor);
				resultList.setAdapter(adapter);
			} else {
				adapter.changeCursor(resultCursor);
			}
		}
	}

	/**
	 * The class is static and holds a weak reference, so queued messages do not keep the activity
	 * reachable.
	 */
	static class SearchHandler extends Handler {
		private WeakReference<SearchActivity> activityRef;

		public static final int MSG_SEARCH_SUCCESS = 0;
		public static final int MSG_SEARCH_FAILED = 1;
		public final static int MSG_OPEN_DETAIL = 2;
		public final static int MSG_OPEN_DETAIL_FAILED = 3;

		public SearchHandler(SearchActivity activity) {
			activityRef = new WeakReference<SearchActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SearchActivity act = activityRef.get();
			if (act == null) {
				return;
			}
			switch (msg.what) {
			case MSG_SEARCH_SUCCESS:
				act.refreshSearchResults();
				break;
			// Both auto and fuzzy failures land here. A fuzzy search's dialog was already
			// dismissed in its callback.
			case MSG_SEARCH_FAILED:
				Toast.makeText(act.context, act.getString(R.string.http_error), Toast.LENGTH_SHORT).show();
				break;
			case MSG_OPEN_DETAIL:
				act.openDetailActivity();
				break;
			case MSG_OPEN_DETAIL_FAILED:
				Toast.makeText(act.context, act.getString(R.string.http_error), Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			// Handler's base implementation does nothing, so this call adds no behaviour after the
			// switch.
			super.handleMessage(msg);
		}
	}

}
