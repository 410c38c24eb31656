/*
 * Shows a second-level audio list titled by the launching intent's "title" extra. The first page
 * loads in onCreate, and further pages load as the user scrolls to the end. Both loads go to
 * AudioSite (loadSecondList, then loadSecondListMore, each given null) and report through
 * SecondHandler: message 0 or 10000 rebinds the list to the site's current second-list cursor, and
 * message 1 shows an error and finishes the activity. secondListInit runs before the first load.
 * The site decides whether more pages exist and what a tapped row opens.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CursorListAdapter2;
import com.xm.gorilla.audio.AudioSite;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class SecondActivity extends Activity {

    private Context context;
    private AudioSite site;
    private View loadingFooter;
    private ListView listView;
    private Cursor cursor;
    private CursorListAdapter2 adapter;
    /**
     * Index just past the last visible row (first visible plus visible count), recomputed on each
     * scroll event.
     */
    private int visibleEnd;
    private ProgressDialog progressDialog;
    /**
     * Created at field initialisation on the main thread and holding only a weak reference to this
     * activity.
     */
    private SecondHandler handler = new SecondHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("onCreate");
        context = this;
        // The title comes from the launching intent rather than from Gorilla.
        String title = getIntent().getStringExtra("title");
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.mobile_common_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_textview);
        ((TextView) findViewById(R.id.textview_tx)).setText(title);

        loadingFooter = LayoutInflater.from(context).inflate(R.layout.loading_item, null);
        PullToRefreshListView pullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // No refresh listener is set, so pulling from the end does nothing by itself; the scroll
        // listener below does the paging.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView = pullListView.getRefreshableView();
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                Logger.debug("onSecondListItemClick: position");
                site.onSecondListItemClick(id, context);
            }
        });

        pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Set when the last row shows and the site reports more pages; the next idle scroll
            // state clears it and loads one page.
            private boolean loadingMore = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (loadingMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    loadingMore = false;
                    Logger.debug("onScrollStateChanged: get next page");
                    loadNextPage(); // load more
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Example: first visible 20 and 5 visible give 25, which matches a totalItemCount
                // of 25 and so counts as the bottom. visibleEnd > 0 rules out an empty list.
                visibleEnd = firstVisibleItem + visibleItemCount;
                if (visibleEnd > 0 && visibleEnd == totalItemCount && adapter != null) {
                    if (site.hasMoreSecondList()) {
                        loadingMore = true;
                        // The footer is added only while exactly one footer is reported, so
                        // repeated bottom events add it at most once; refreshSecondList removes it
                        // again.
                        if (listView.getFooterViewsCount() == 1) {
                            listView.addFooterView(loadingFooter);
                            Logger.debug("onScroll is last row");
                        }
                    }
                }
            }
        });
        // secondListInit runs before the dialog and the first load, which read the same site.
        site = AudioSite.getSite();
        site.secondListInit();
        progressDialog = ProgressDialog.show(SecondActivity.this, getString(R.string.loading_tip),
                getString(R.string.mintus_tip), true, true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        // The first page is requested after the dialog exists, because both result paths check
        // progressDialog.
        loadFirstPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("onDestroy");
    }

    private void loadFirstPage() {
        Logger.debug("load page in");
        site.loadSecondList(null, new Callbacks.SimpleCallback() {

            @Override
            public void onSucceed() {
                Logger.debug("onSucceed");
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(1);
            }

        });
    }

    private void loadNextPage() {
        Logger.debug("loadPageMore in");
        // Next pages post the same messages as the first page, so a failed page also finishes the
        // activity.
        site.loadSecondListMore(null, new Callbacks.SimpleCallback() {

            @Override
            public void onSucceed() {
                Logger.debug("onSucceed");
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(1);
            }
        });

    }

    /**
     * Dismisses the dialog if it is still showing; after the first page it is already dismissed,
     * so page refreshes skip that step.
     */
    private void refreshSecondList() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        closeCursor(cursor);
        // The previous cursor is closed first, then the site's current second-list cursor replaces
        // it.
        cursor = site.getSecondListCursor();
        // The count is logged before the null check, so a null cursor is logged as null.
        Logger.debug("cursor size: " + (cursor == null ? "null" : cursor.getCount()));
        // A null or empty cursor leaves the list and footer unchanged; the first non-empty one
        // creates the adapter, and later ones swap in with changeCursor.
        if (cursor != null && cursor.getCount() > 0) {
            listView.removeFooterView(loadingFooter);
            if (adapter == null) {
                adapter = new CursorListAdapter2(context, cursor, true);
                listView.setAdapter(adapter);
                listView.setSelection(1);
            } else {
                adapter.changeCursor(cursor);
            }
        }
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Static with a weak reference, so queued messages do not hold the activity.
     */
    static class SecondHandler extends Handler {
        private WeakReference<SecondActivity> activityRef;

        public SecondHandler(SecondActivity activity) {
            activityRef = new WeakReference<SecondActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SecondActivity activity = activityRef.get();
            // Codes 0 and 10000 refresh the list, code 1 reports failure and finishes, and other
            // codes go only to super.
            switch (msg.what) {
                case 10000:
                    activity.refreshSecondList();
                    break;
                case 0:
                    activity.refreshSecondList();
                    break;
                case 1:
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    Toast.makeText(activity.context, activity.getString(R.string.http_error),
                            Toast.LENGTH_SHORT).show();
                    activity.finish();
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
