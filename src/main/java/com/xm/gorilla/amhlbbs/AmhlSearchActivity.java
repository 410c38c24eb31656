/*
 * Runs a text search through an AmhlBbs loader and shows the results in a pull-to-refresh list,
 * fetching further pages when the user scrolls to the end. onCreate reads the table, url and title
 * extras, resets that cache table, creates the loader and calls loadSearch; the search button then
 * calls searchInit and postSearch. Loader callbacks post message codes to SearchHandler, where
 * code 0 leads to showResults, which swaps the loader's current cursor into a single adapter, and
 * code 1 shows an error toast and closes the screen. Reaching the last row arms a flag so that
 * loadNextPage runs once scrolling stops.
 */
package com.xm.gorilla.amhlbbs;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.MobCommonAdapter;
import com.xm.gorilla.callback.AmhlBbs;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class AmhlSearchActivity extends Activity {

    private String tableName;

    private EditText searchInput;

    private Context context;

    private View loadingFooter;

    private ListView listView;

    /**
     * One past the index of the last visible row, recomputed on every onScroll call.
     */
    private int visibleEnd;


    private MobCommonAdapter adapter;
    private Cursor cursor;
    private AmhlBbs searchLoader;
    private ProgressDialog progressDialog;
    /**
     * Created during field initialisation, so it is bound to the looper of the thread that
     * constructs the activity.
     */
    private SearchHandler handler = new SearchHandler(this);


    /**
     * Static and holding only a WeakReference, so a queued message does not keep a finished
     * activity reachable.
     */
    static class SearchHandler extends Handler {
        private WeakReference<AmhlSearchActivity> activityRef;

        public SearchHandler(AmhlSearchActivity activity) {
            activityRef = new WeakReference<AmhlSearchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity may already be gone, in which case the message is dropped.
            AmhlSearchActivity activity = activityRef.get();
            if (activity == null)
                return;
            // Codes: 0 means a search or page succeeded, 1 means the search failed, and 10000
            // redraws results without touching the progress dialog.
            switch (msg.what) {
                case 0:
                    if (activity.progressDialog.isShowing())
                        activity.progressDialog.dismiss();
                    activity.showResults();
                    break;
                case 1:
                    if (activity.progressDialog.isShowing())
                        activity.progressDialog.dismiss();
                    Toast.makeText(activity.context, activity.getString(R.string.http_error), Toast.LENGTH_SHORT).show();
                    // A failed search ends the activity after the toast is shown.
                    activity.finish();
                    break;
                case 10000:
                    activity.showResults();
                    break;
                default:
                    break;


            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug( "onCreate in");

        Intent intent = getIntent();
        // The table name is used both to reset the cache table and to build the loader, so both
        // work on the same table.
        tableName = intent.getStringExtra("table");

        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");

        Logger.debug( "mTable: " + tableName);
        Logger.debug( "mURL: " + url);
        setTitle( title);

        // Must run before setContentView; Android throws if a window feature is requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.amhl_search);
        context = this;

        searchInput = (EditText) findViewById(R.id.amhl_search_editText);

        Button editButton = (Button) findViewById(R.id.amhl_search_editButton);
        editButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              String text = searchInput.getText().toString();
                                              Logger.debug( "input text: " + text);
                                              // Empty input is ignored: no dialog is shown and no
                                              // request is sent.
                                              if (text.length() > 0) {
                                                  progressDialog = ProgressDialog.show(context, getString(R.string.loading_tip), getString(R.string.mintus_tip), true, true);

                                                  // The dialog is cancelable, and cancelling it leaves
                                                  // the whole screen rather than only stopping the
                                                  // wait.
                                                  progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                      @Override
                                                      public void onCancel(DialogInterface dialog) {
                                                          finish();
                                                      }
                                                  });
                                                  searchLoader.searchInit();
                                                  // The callbacks only post message codes, so all UI
                                                  // work happens in SearchHandler.handleMessage.
                                                  searchLoader.postSearch(text, new Callbacks.SimpleCallback() {
                                                      @Override
                                                      public void onSucceed() {
                                                          Logger.debug( "on success");
                                                          handler.sendEmptyMessage(0);
                                                      }

                                                      @Override
                                                      public void onFailed() {
                                                          Logger.debug( "on failed");
                                                          handler.sendEmptyMessage(1);
                                                      }
                                                  });
                                              }
                                          }
                                      }
        );


        // Inflated once and then added or removed as paging starts and results arrive.
        loadingFooter = LayoutInflater.from(context).inflate(R.layout.loading_item, null);
        PullToRefreshListView ptrListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Only pulling up from the bottom of the list is enabled.
        ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // Header and footer counts and setSelection below refer to this inner ListView, not to the
        // wrapper.
        listView = ptrListView.getRefreshableView();
        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug( "onFirstListItemClick: position");
                // Clicks before any results are loaded are ignored.
                if(cursor == null)
                    return;
                else if(cursor.getCount() > (position -1)){
                    // List positions run one ahead of cursor rows: position 3 reads cursor row 2,
                    // and with 5 rows position 6 fails the count check and is skipped.
                    cursor.moveToPosition(position - 1);
                    searchLoader.onSearchItemClick( cursor, context);
                }
            }
        });

        ptrListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set in onScroll when the last row is visible and more pages exist, and cleared in
            // onScrollStateChanged, so only one page is requested each time scrolling comes to
            // rest.
            private boolean loadMore = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (loadMore && scrollState == SCROLL_STATE_IDLE) {
                    loadMore = false;
                    Logger.debug( "onScrollStateChanged: get next page");

                    loadNextPage();

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Example: first visible row 10 with 8 rows showing gives 18; if the adapter also
                // reports 18 items, the last row is on screen.
                visibleEnd = firstVisibleItem + visibleItemCount;
                if (visibleEnd > 0 && visibleEnd == totalItemCount) {
					/* the last row is visible */
                    if (adapter != null && searchLoader.hasSearchListMore()) {

                        Logger.debug("-----------------------------");
                        loadMore = true;
                        // The footer is added only while exactly one footer is present, so
                        // repeated scroll callbacks do not add it twice.
                        if (listView.getFooterViewsCount() == 1) {
                            listView.addFooterView(loadingFooter);
                            Logger.debug("onScroll is last row");
                        }

                    }
                }

            }
        });

        // The table is cleared before the loader is created and the first loadSearch runs.
        Gorilla.getInstance().getCacheAdapter().resetTable(tableName);
        searchLoader = new AmhlBbs(this, tableName);

        // The first load's callbacks only log; nothing is shown until a search succeeds.
        searchLoader.loadSearch( url, new Callbacks.SimpleCallback() {
            @Override
            public void onSucceed() {
                Logger.debug( "success");
            }

            @Override
            public void onFailed() {
                Logger.debug( "failed");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug( "onDestroy in");

    }

    private void showResults(){

        if(progressDialog.isShowing())
            progressDialog.dismiss();

        // The previous cursor is closed before the loader's current cursor replaces it.
        closeCursor(cursor);
        cursor = searchLoader.getSearchCursor();

        // A null cursor is logged as size 0.
        Logger.debug("cursor size: " + (cursor == null ? 0 : cursor.getCount()));
        // Non-empty results hide the keyboard and remove the loading footer; the adapter is
        // created on the first result and only gets a new cursor after that.
        if(cursor != null && cursor.getCount() > 0 ){
            hideKeyboard();
            listView.removeFooterView(loadingFooter);
            if(adapter == null) {
                Logger.debug("mOldAdapter == null");
                adapter = new MobCommonAdapter(context, cursor);
                listView.setAdapter(adapter);
                // Starts at position 1, the same one-row offset used by the item click handler.
                listView.setSelection(1);
            }else{
                Logger.debug("mOldAdapter != null");
                adapter.changeCursor(cursor);
            }
        } else if (adapter != null) {
            adapter.changeCursor(cursor);
        }
    }
    /**
     * On success it reuses message 0, so a new page goes through the same showResults path as a
     * fresh search.
     */
    private void loadNextPage() {
         Logger.debug( "loadSearchListMore");
        searchLoader.searchMore(new Callbacks.SimpleCallback() {
            @Override
            public void onSucceed() {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailed() {
                progressDialog.dismiss();
            }
        });


    }

    /**
     * Accepts null and skips cursors that are already closed.
     */
    private void closeCursor(Cursor cursor) {
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }
    }

    private void hideKeyboard(){
        Gorilla.getInstance().hideSoftKeyboard(searchInput);
    }




}
