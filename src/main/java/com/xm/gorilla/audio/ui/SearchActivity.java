/*
 * Searches audio content by the typed text and shows the results in a list that loads more as the
 * user scrolls to the bottom. Each of the three buttons shows a progress dialog, calls
 * AudioSite.searchInit with its own type number (1, 2 or 3), then search with the shared
 * searchCallback. searchMore reuses the same callback when paging. Results reach SearchHandler:
 * message 0 rebinds the list to the site's search cursor, and message 1 clears the dialog and
 * footer and shows an error while the screen stays open. The scroll listener sets a flag when the
 * last row is visible and asks for the next page only after scrolling stops.
 */
package com.xm.gorilla.audio.ui;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CursorListAdapter2;
import com.xm.gorilla.audio.AudioSite;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class SearchActivity extends Activity {

    private Context context;
    private AudioSite site;
    private View loadingFooter;
    private ListView listView;
    private Cursor cursor;
    private CursorListAdapter2 adapter;
    /**
     * Index just past the last visible row, which is the first visible index plus the visible
     * count; it is rewritten on every scroll event.
     */
    private int visibleEnd;
    private ProgressDialog progressDialog;
    private EditText searchInput;
    /**
     * Shared by all three search buttons and by searchMore, so every search result, first page or
     * later, goes through messages 0 and 1.
     */
    private Callbacks.SimpleCallback searchCallback;
    /**
     * Created at the start of onCreate, before searchCallback, which posts to it.
     */
    private SearchHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        handler = new SearchHandler(this);
        cursor = null;
        setTitle(Gorilla.getInstance().getTitle());
        // requestWindowFeature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Logger.debug("onCreate");
        setContentView(R.layout.audio_search);

        loadingFooter = LayoutInflater.from(context).inflate(R.layout.loading_item, null);
        PullToRefreshListView pullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // No refresh listener is attached, so the end-pull mode does not load anything itself;
        // paging is driven by the scroll listener below.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView = pullListView.getRefreshableView();
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                site.onSearchItemClick(id, context);
            }
        });

        pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Set when the bottom is reached and more results exist, and cleared on the next idle
            // state, so each visit to the bottom triggers at most one searchMore, and only after
            // the scroll settles.
            private boolean loadingMore = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (loadingMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    loadingMore = false;
                    Logger.debug("onScrollStateChanged: get next page");
                    // A successful page arrives as message 0 and is shown through
                    // refreshSearchList, the same path as the first search.
                    site.searchMore(searchCallback);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Example: first visible row 10 and 6 rows visible give 16; if totalItemCount is
                // 16 the last row is on screen. The visibleEnd > 0 test excludes the empty case,
                // where 0 would equal 0.
                visibleEnd = firstVisibleItem + visibleItemCount;
                // adapter is null until the first non-empty search result, so no paging is
                // attempted before then.
                if (visibleEnd > 0 && visibleEnd == totalItemCount && adapter != null) {
                    if (site.hasSearchListMore()) {
                        Logger.debug("-----------------------------");
                        loadingMore = true;
                        // The footer is added only while the list reports exactly one footer view;
                        // once it is added the count rises above one, so later scroll events at
                        // the bottom do not add it again.
                        if (listView.getFooterViewsCount() == 1) {
                            listView.addFooterView(loadingFooter);
                            Logger.debug("onScroll is last row");
                        }
                    }
                }
            }
        });

        searchInput = (EditText) findViewById(R.id.hima_search_editText);
        searchCallback = new Callbacks.SimpleCallback() {

            @Override
            public void onSucceed() {
                Logger.debug("on success");
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailed() {
                Logger.debug("on failed");
                handler.sendEmptyMessage(1);
            }
        };

        Button searchAlbum = (Button) findViewById(R.id.hima_search_album);
        searchAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = searchInput.getText().toString();
                Logger.error("text: " + text);
                // Empty input is ignored: no dialog is shown and no search runs.
                if (text.length() > 0) {
                    progressDialog = ProgressDialog.show(context,
                            getString(R.string.loading_tip),
                            getString(R.string.mintus_tip), true, true);
                    // Cancelling the dialog finishes the activity instead of keeping the search
                    // screen open.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
                    // searchInit runs before search on every press; this button passes 1, and the
                    // other two pass 2 and 3.
                    site.searchInit(1);
                    site.search(text, searchCallback);
                }
            }
        });

        Button searchTrack = (Button) findViewById(R.id.hima_search_track);
        searchTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = searchInput.getText().toString();
                Logger.error("text: " + text);
                if (text.length() > 0) {
                    progressDialog = ProgressDialog.show(context,
                            getString(R.string.loading_tip),
                            getString(R.string.mintus_tip), true, true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
                    site.searchInit(2);
                    site.search(text, searchCallback);
                }
            }
        });

        Button searchAuthor = (Button) findViewById(R.id.hima_search_author);
        searchAuthor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = searchInput.getText().toString();
                Logger.error("text: " + text);
                if (text.length() > 0) {
                    progressDialog = ProgressDialog.show(context,
                            getString(R.string.loading_tip),
                            getString(R.string.mintus_tip), true, true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
                    site.searchInit(3);
                    site.search(text, searchCallback);
                }
            }
        });

        // The listeners above read site only when they fire, which happens after onCreate has
        // assigned it here.
        site = AudioSite.getSite();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("onDestroy");
        // Closes the cursor from the last refresh.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Closes the previous cursor and dismisses the dialog before reading the site's current search
     * cursor.
     */
    private void refreshSearchList() {
        if (cursor != null) {
            cursor.close();
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        cursor = this.site.getSearchCursor();
        // A non-empty result hides the keyboard, removes the loading footer, and then creates the
        // adapter or swaps in the new cursor. An empty or null result is still given to an
        // existing adapter so earlier results are replaced; before the first result the list stays
        // unbound.
        if (cursor != null && cursor.getCount() > 0) {
            Logger.debug("cursor size: " + cursor.getCount());
            hideKeyboard();
            listView.removeFooterView(loadingFooter);
            if (adapter == null) {
                Logger.debug("triTextListCursorAdapter == null");
                adapter = new CursorListAdapter2(context, cursor, true);
                listView.setAdapter(adapter);
                listView.setSelection(1);
            } else {
                Logger.debug("triTextListCursorAdapter != null");
                adapter.changeCursor(cursor);
            }
        } else if (adapter != null) {
            adapter.changeCursor(cursor);
        }
    }

    /**
     * Hides the soft keyboard using the window token of the search field, with no flags.
     */
    private void hideKeyboard() {
        ((InputMethodManager) SearchActivity.this.getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    /**
     * Static with a weak reference, so queued messages do not keep the activity alive.
     */
    static class SearchHandler extends Handler {
        private WeakReference<SearchActivity> activityRef;

        public SearchHandler(SearchActivity activity) {
            activityRef = new WeakReference<SearchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchActivity activity = activityRef.get();
            // Success refreshes the list; failure message 1 closes the dialog and loading footer
            // and shows the error.
            switch (msg.what) {
                case 0:
                    activity.refreshSearchList();
                    break;
                case 1:
                    if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    // Unlike the other list screens, a failure here does not finish the activity,
                    // so the user can edit the text and search again.
                    activity.listView.removeFooterView(activity.loadingFooter);
                    Toast.makeText(activity.context, activity.getString(R.string.http_error), Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }

    }

}
