/*
 * Searches novels by keyword and lists the results from the shared NovelSite. Tapping the search
 * button stores the typed text. When the text is non-empty, it clears the site's novel list and
 * starts a search behind a progress dialog. Search callbacks post codes to a SearchHandler, which
 * re-queries the result cursor, shows an error dialog, or retries the load recorded in loadMode.
 * Picking a row stores its id on the site and opens it only if the site then reports a selected
 * URL.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CursorListAdapter2;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class NovelSearchActivity extends Activity {

    Context context;
    NovelSite site;
    ListView listView;
    View footerView;
    Cursor cursor;
    CursorListAdapter2 adapter;
    EditText searchInput;
    ProgressDialog progressDialog;
    /**
     * Set to 0 for a keyword search and to 1 for a next-page load, so retryLoad repeats the
     * matching one.
     */
    int loadMode;
    /**
     * Last text taken from the search box. A retry reuses it even if the box has changed since.
     */
    String keyword;

    /**
     * Created with the activity on the main thread, where it runs its messages.
     */
    SearchHandler handler = new SearchHandler(this);

    /**
     * Holds the activity weakly; messages arriving after the activity is gone or finishing are
     * dropped. Unknown message codes are ignored.
     */
    static class SearchHandler extends Handler {
        private WeakReference<NovelSearchActivity> activityRef;

        public SearchHandler(NovelSearchActivity activity) {
            this.activityRef = new WeakReference<NovelSearchActivity>(activity);
        }

        // 1000: show results, 1001: load failed, 1002: retry loading
        @Override
        public void handleMessage(Message msg) {
            NovelSearchActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case 1000:
                    activity.showResults();
                    break;
                case 1001:
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    activity.showErrorDialog();
                    break;
                case 1002:
                    activity.retryLoad();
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
        site = NovelSite.getNovelSite();
        Intent intent = getIntent();

        String title = intent.getStringExtra("title");
        Logger.d("title: " + title);
        setTitle(title);

        // Requested before setContentView, as the window requires, so this screen has no title
        // bar.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.novel_search);

        footerView = LayoutInflater.from(context).inflate(
                R.layout.loading_item, null);

        PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Pull gestures are off, and no scroll listener is set, so results come only from searches
        // and retries.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView = refreshListView.getRefreshableView();

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long id) {
                // The id is stored on the site before the selected URL is checked. When there is
                // none, nothing opens and only a log line is written.
                site.setNovelId(id);
                if (site.getSelectedUrl() != null) {
                    site.openNovelFromList(id, context);
                } else {
                    Logger.d("has no novel url!");
                }
            }
        });

        searchInput = (EditText) findViewById(R.id.hima_search_editText);

        Button searchButton = (Button) findViewById(R.id.content_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String str = searchInput.getText().toString();
                Logger.d("text: " + str);
                keyword = str;
                searchNovels();
            }
        });
    }

	private void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	private void showResults() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The keyboard is hidden once results arrive.
		hideKeyboard();

		// The old cursor is closed before the new query replaces it.
		closeCursor(cursor);
		cursor = site.queryNovelListByUrl();
		Logger.d("cursor size: " + cursor.getCount());

		// The first non-empty result creates the adapter and selects position 1, and later ones
		// swap the cursor. An empty result shows a toast and leaves the adapter unchanged.
		if (cursor != null && cursor.getCount() > 0) {
			listView.removeFooterView(footerView);
			if (adapter == null) {
				adapter = new CursorListAdapter2(context,
						cursor, true);
				listView.setAdapter(adapter);
				listView.setSelection(1);
			} else {
				adapter.changeCursor(cursor);
			}
		} else {
			Toast.makeText(this, R.string.no_data, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Loads the next page without a progress dialog and records loadMode 1 for retries.
	 */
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

	private void retryLoad() {
		// loadMode values other than 0 and 1 do nothing.
		if (this.loadMode == 0) {
			this.searchNovels();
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
								handler.obtainMessage(
										1002).sendToTarget();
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

	private void searchNovels() {
		Logger.d("loadList");
		loadMode = 0;
		// An empty keyword starts nothing: no dialog, no reset and no request. loadMode is still
		// set to 0.
		if (keyword.length() > 0) {
			progressDialog = ProgressDialog.show(context,
					getString(R.string.loading_tip),
					getString(R.string.mintus_tip), true, true);
			// Cancelling the progress dialog, for example with the back key, closes the whole
			// search screen.
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
			// The site's previous results are cleared before the new search runs.
			this.site.resetNovelList();
			this.site.searchNovel(this.keyword,
					new Callbacks.FinishCallback() {

						// isCache is ignored, so cached and fresh results both go to showResults.
						// onFinish's result text is unused, since display reads from the cursor.
						@Override
						public void onSucceed(Boolean isCache) {
							Logger.d("on success");
							handler.obtainMessage(
									1000)
									.sendToTarget();
						}

						@Override
						public void onFailed() {
							Logger.d("on failed");
							handler.obtainMessage(1001)
									.sendToTarget();
						}

						@Override
						public void onFinish(String result) {

						}
					});
		}
	}

	private void hideKeyboard(){
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 asks for a plain hide with no extra conditions.
		inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(),0);
	}
}
