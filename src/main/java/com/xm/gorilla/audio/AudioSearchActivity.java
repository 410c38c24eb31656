/*
 * Searches through the audio controller picked by the "type" extra and lists the results, paging
 * in more as the user scrolls to the end. Each of the three buttons reads the typed keyword, shows
 * a cancelable progress dialog, resets the controller's search and starts a search of its own
 * kind. All three share one LoadCallback. That callback posts to SearchHandler, which on success
 * swaps the controller's search cursor into the list, and on failure dismisses the dialog and
 * shows an error while leaving the screen open. Scrolling to the last row flags a next-page load,
 * which starts when scrolling goes idle and reports through the same callback.
 */
package com.xm.gorilla.audio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.data.DataCallbacks.LoadCallback;
import com.xm.gorilla.ui.AlbumAdapter;
import com.xm.gorilla.util.LogUtil;

import java.lang.ref.WeakReference;

public class AudioSearchActivity extends Activity {

	private Context context;
	private ListView listView;
	private View footerView;

	private Object params;
	private AlbumAdapter oldAdapter;
	/**
	 * Created in onCreate on the activity's thread, so result messages from loadCallback are
	 * handled there.
	 */
	private SearchHandler handler;
	private AudioAlbumController dataManager;

	private Cursor cursor;
	private EditText searchInput;
	private AlbumAdapter cursorAdapter;
	private int lastVisibleIndex;
	private ProgressDialog loadingDialog;
	private LoadCallback loadCallback;

	/**
	 * Message 0 refreshes the results and message 1 reports a failed load; other codes are ignored.
	 */
	static class SearchHandler extends Handler {
		private WeakReference<AudioSearchActivity> activityRef;

		public SearchHandler(AudioSearchActivity act) {
			activityRef = new WeakReference<AudioSearchActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			// The reference is weak, so a queued message does not keep a finished activity
			// reachable.
			AudioSearchActivity activity = activityRef.get();
			switch (msg.what) {
			case 0:
				activity.refreshResults();
				break;
			case 1:
				activity.onLoadFailed();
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
		context = this;
		handler = new SearchHandler(this);
		cursorAdapter = null;
		cursor = null;

		Intent thisIntent = getIntent();
		String title = thisIntent.getStringExtra("title");
		int type = thisIntent.getIntExtra("type", -1);
		int paramType = thisIntent.getIntExtra("level", -1);
		LogUtil.debug("paramType: " + paramType);

		if (paramType == 0) {
			params = Integer.valueOf(thisIntent.getIntExtra("params", -1));
		} else if (paramType == 1) {
			params = thisIntent.getStringExtra("params");
		} else {
			LogUtil.error("error paramType");
		}

		LogUtil.debug("title: " + title);
		LogUtil.debug("type: " + type);
		setTitle(title);

		// Must come before setContentView, since window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LogUtil.debug("onCreate");
		setContentView(R.layout.audio_search);

		footerView = LayoutInflater.from(context).inflate(
				R.layout.loading_item, null);

		PullToRefreshListView plv = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		plv.setMode(Mode.PULL_FROM_END);
		listView = (ListView) plv.getRefreshableView();

		plv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position p maps to cursor row p - 1, so a click beyond the last row fails the
				// count check and is dropped.
				if (cursor != null && cursor.getCount() > position - 1) {
					cursor.moveToPosition(position - 1);
					dataManager.onSearchItemClick(cursor, context);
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
					loadNextPage();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastVisibleIndex = firstVisibleItem + visibleItemCount;
				// Paging is offered only after a search has built oldAdapter and the controller
				// reports more results. For example, rows 0 to 11 visible out of 12 gives 0 + 12
				// == 12.
				if (lastVisibleIndex > 0 && lastVisibleIndex == totalItemCount
						&& oldAdapter != null && dataManager.hasMoreSearchResults()) {
					LogUtil.debug("-----------------------------");
					// Defers the load to onScrollStateChanged, so it starts once, when scrolling
					// stops.
					pendingNextPage = true;

					// Adds the loading footer only while exactly one footer is present, so
					// repeated end-of-list scroll events add it once.
					if (listView.getFooterViewsCount() == 1) {
						listView.addFooterView(footerView);
						LogUtil.debug("onScroll is last row");
					}
				}
			}
		});

		searchInput = (EditText) findViewById(R.id.hima_search_editText);
		// One callback object serves all three searches and every next-page load, so each result
		// reaches the handler as message 0 or 1.
		loadCallback = new LoadCallback() {
			@Override
			public void onSucceed() {
				LogUtil.debug("on success");
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onFailed() {
				LogUtil.debug("on failed");
				handler.sendEmptyMessage(1);
			}
		};

		// 搜索专辑
		final Button btnAlbum = (Button) findViewById(R.id.hima_search_album);
		btnAlbum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String keyword = searchInput.getText().toString();
				LogUtil.error("text: " + keyword);
				// An empty keyword is ignored: no dialog is shown and no request is made.
				if (keyword.length() > 0) {
					loadingDialog = ProgressDialog.show(context,
							getString(R.string.loading_tip),
							getString(R.string.mintus_tip), true, true);
					loadingDialog.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
					// The controller's search is reset before each new search, including when only
					// the button, and so the kind, changes.
					dataManager.resetSearch();
					// Kind 1 belongs to the album button; the track button passes 2 and the author
					// button 3.
					dataManager.search(
							1,
							keyword,
							loadCallback);
				}
			}
		});

		// 搜索声音
		final Button btnSound = (Button) findViewById(R.id.hima_search_track);
		btnSound.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = searchInput.getText().toString();
				LogUtil.error("text: " + keyword);
				if (keyword.length() > 0) {
					loadingDialog = ProgressDialog.show(context,
							getString(R.string.loading_tip),
							getString(R.string.mintus_tip), true, true);
					loadingDialog.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
					dataManager.resetSearch();
					dataManager.search(
							2,
							keyword,
							loadCallback);
				}
			}
		});

		// 搜索主播
		final Button btnAnchor = (Button) findViewById(R.id.hima_search_author);
		btnAnchor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = searchInput.getText().toString();
				LogUtil.error("text: " + keyword);
				if (keyword.length() > 0) {
					loadingDialog = ProgressDialog.show(context,
							getString(R.string.loading_tip),
							getString(R.string.mintus_tip), true, true);
					loadingDialog.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
					dataManager.resetSearch();
					dataManager.search(
							3,
							keyword,
							loadCallback);
				}
			}
		});
		// Assigned last, but the listeners above read it only when events arrive after onCreate
		// returns.
		dataManager = Gorilla.getInstance().getAudioController(type);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.debug("onDestroy");
		// 关闭查询光标
		if (cursor != null) {
			cursor.close();
		}
	}

	// 加载下一页
	private void loadNextPage() {
		// Continues the current search, and its result arrives through loadCallback just like a
		// fresh search.
		dataManager.loadMoreSearchResults(loadCallback);
	}

	// 刷新查询结果
	private void refreshResults() {
		// 关闭查询光标
		if (cursor != null) {
			cursor.close();
		}

		// 关闭加载动画
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		// 获得当前查询光标
		cursor = dataManager.getSearchCursor();
		LogUtil.debug("refreshAutoSearch: " + cursor.getCount());
		LogUtil.debug("cursor size: " + cursor.getCount());

		if (cursor != null && cursor.getCount() > 0) {
			// The keyboard is hidden only once results exist, so a search with no hits leaves it
			// up.
			hideKeyboard();
			listView.removeFooterView(footerView);
			// The adapter is built on the first non-empty result and afterwards only receives new
			// cursors.
			if (oldAdapter == null) {
				LogUtil.debug("mOldAdapter == null");
				oldAdapter = new AlbumAdapter(context, cursor);
				listView.setAdapter(oldAdapter);
				// Position 1 is the first cursor row, given the one-row offset the click handler
				// uses.
				listView.setSelection(1);
			} else {
				LogUtil.debug("mOldAdapter != null");
				oldAdapter.changeCursor(cursor);
			}
		}
	}

	/**
	 * Unlike the two list screens, a failed load keeps this screen open so another search can be
	 * made.
	 */
	private void onLoadFailed() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Removing the footer lets the next scroll to the end add it again, since that add happens
		// only while one footer remains.
		listView.removeFooterView(footerView);
		Toast.makeText(context, R.string.http_error, Toast.LENGTH_SHORT).show();
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The search box's window token identifies the window whose soft keyboard is closed.
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}
}
