/*
 * Shows a novel's chapter index in a list, loaded in pages from the shared NovelSite. Load
 * callbacks and EventBus refresh events only post message codes to an IndexHandler. The handler
 * re-queries the chapter cursor, shows an error dialog, or restarts loading, all on the main
 * thread. When the last row comes into view, the next page is marked as wanted and is fetched once
 * scrolling stops. Picking a chapter opens it through the site, posts a NovelItemClickEvent and
 * closes the screen.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CursorListAdapter2;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.util.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;

public class NovelIndexActivity extends Activity {
    Context context;
    NovelSite site;
    ListView indexListView;
    View footerView;
    Cursor cursor;
    ProgressDialog progressDialog;
    CursorListAdapter2 adapter;
    /**
     * List index to jump to on first display: the incoming position plus one. The click handler
     * undoes the offset with arg2 - 1.
     */
    int startPosition;
    Button orderButton;
    /**
     * Index just past the last visible row, rewritten on every scroll callback.
     */
    int scrollEnd;

    /**
     * Created with the activity, on the main thread, so messages posted from load callbacks are
     * handled there.
     */
    private IndexHandler handler = new IndexHandler(this);

    /**
     * Holds the activity weakly so a queued message does not keep a finished activity alive.
     * Messages arriving after the activity is gone or finishing are dropped.
     */
    static class IndexHandler extends Handler {
        private WeakReference<NovelIndexActivity> activityRef;

        public IndexHandler(NovelIndexActivity activity) {
            activityRef = new WeakReference<NovelIndexActivity>(activity);
        }

        // 1000/1002: refresh list, 1001: load failed, 1003: reload index
        @Override
        public void handleMessage(Message msg) {
            NovelIndexActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case 1000:
                case 1002:
                    activity.refreshList();
                    break;

                case 1001:
                    // progressDialog is set by loadIndexList, which onCreate runs before any load
                    // callback can post a failure.
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    activity.showErrorDialog();
                    break;

                case 1003:
                    activity.reloadIndex();
                    break;
                default:
                    Logger.e("wrong message type!");
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("onCreate");

        context = this;
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");

        // The custom title feature must be requested before setContentView, or the window rejects
        // it.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.mobile_common_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_button_textview);

        TextView textView = (TextView) findViewById(R.id.textview_tx);
        textView.setText(title);

        // Example: an incoming position of 4 gives startPosition 5. With no extra, it is 1.
        startPosition = intent.getIntExtra("position", 0) + 1;
        Logger.d("startPos: " + startPosition);

        footerView = LayoutInflater.from(context).inflate(
                R.layout.loading_item, null);

        PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Pull gestures are off, so paging is driven only by the scroll listener below.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

        indexListView = refreshListView.getRefreshableView();

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long id) {
                Logger.d("id: " + id);
                Logger.d("position: " + arg2);

                // List positions run one higher than chapter positions (see startPosition), so
                // arg2 - 1 maps back: list row 5 opens position 4.
                site.openCacheChapter(id, arg2 - 1, context);

                Logger.e("send event");
                // Subscribers hear about the choice before this screen finishes.
                EventBus.getDefault().post(new NovelItemClickEvent(id));
                finish();
            }
        });

        refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Set when the last row shows and the site has more. The request waits for the idle
            // state, so one fling ends in at most one page load.
            private boolean loadingMore = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (loadingMore && scrollState == SCROLL_STATE_IDLE) {
                    loadingMore = false;
                    Logger.d("onScrollStateChanged: get next page");
                    loadMoreIndex();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Example: first visible 10 and 8 visible give scrollEnd 18. With 18 items in
                // total, the last row is on screen.
                scrollEnd = firstVisibleItem + visibleItemCount;

                if (scrollEnd > 0 && scrollEnd == totalItemCount) {
                    if (site.hasMoreIndexList()) {
                        loadingMore = true;
                        // The footer is added only while the list holds exactly one footer, so
                        // repeated callbacks at the end do not add it twice.
                        if (indexListView.getFooterViewsCount() == 1) {
                            indexListView.addFooterView(footerView);
                            Logger.d("onScroll is last row");
                        }
                    }
                }
            }
        });
        // Registered here and unregistered in onDestroy, so events only arrive while the activity
        // exists.
        EventBus.getDefault().register(this);
        // site must be set before updateOrderButton and before any listener fires, since all of
        // them read it.
        site = NovelSite.getNovelSite();

        // order button
        orderButton = (Button) findViewById(R.id.first_bt);
        updateOrderButton();
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d("on click");
                // Flips the order between 0 and 1. Message 1000 then re-queries the chapters in
                // the new order and relabels the button.
                int order = site.getIndexOrder() == 0 ? 1:0;
                site.setIndexOrder(order);
                handler.obtainMessage(1000).sendToTarget();
            }
        });

        // Site state is reset before the first page is requested.
        site.onReset();

        loadIndexList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d("onDestroy");
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onIndexRefreshEvent(RefreshEvent event){
        Logger.e("onIndexRefreshEvent ---  ");
        handler.obtainMessage(1000).sendToTarget();
    }

    private void updateOrderButton(){
        int order = site.getIndexOrder();
        // The button offers the other order: order 0 shows the reverse label, and any other value
        // shows the normal one.
        if(order == 0) {
            orderButton.setText(R.string.index_order_reverse);
        } else {
            orderButton.setText(R.string.index_order_normal);
        }
    }

    private void loadIndexList() {
        Logger.d("loadList");

        // Indeterminate and cancelable. It is dismissed by refreshList or by the failure message.
        progressDialog = ProgressDialog.show(this, getString(
                R.string.loading_tip), getString(R.string.mintus_tip), true,
                true);
        // onProgress posts 1002, so partial results appear while loading continues. onSucceed
        // posts 1000 for the final refresh.
        site.loadIndex(new Callbacks.CountCallback() {
            @Override
            public void onSucceed() {
                Logger.d("success");
                handler.obtainMessage(1000).sendToTarget();
            }

            @Override
            public void onFailed() {
                Logger.d("failed");
                handler.obtainMessage(1001).sendToTarget();
            }

            @Override
            public void onProgress(int index) {
                Logger.d("update cursor");
                handler.obtainMessage(1002).sendToTarget();
            }
        });
    }

    private void loadMoreIndex() {
        Logger.d("loadList");
        // Unlike the first load, paging shows no progress dialog, and the footer row is the only
        // loading sign.
        site.loadIndexMore(new Callbacks.CountCallback() {
            @Override
            public void onSucceed() {
                Logger.d("success");
                handler.obtainMessage(1000).sendToTarget();
            }

            @Override
            public void onFailed() {
                Logger.d("failed");
                handler.obtainMessage(1001).sendToTarget();
            }

            @Override
            public void onProgress(int index) {
                Logger.d("update cursor");
                handler.obtainMessage(1002).sendToTarget();
            }
        });
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    private void refreshList() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        updateOrderButton();

        // The footer goes once the site reports no further pages.
        if (!site.hasMoreIndexList()) {
            indexListView.removeFooterView(footerView);
        }

        // The previous cursor is closed before the new query replaces it.
        closeCursor(cursor);
        cursor = site.queryChapters();
        Logger.d("cursor size: " + cursor.getCount());

        if (cursor != null && cursor.getCount() > 0) {
            // The first non-empty result creates the adapter and jumps to startPosition. Later
            // results only swap the cursor, so the jump happens once. An empty result leaves the
            // adapter unchanged.
            if (adapter == null) {
                adapter = new CursorListAdapter2(context,
                        cursor, true);
                indexListView.setAdapter(adapter);
                indexListView.setSelection(startPosition);
            } else {
                adapter.changeCursor(cursor);
            }
        }
    }

    private void reloadIndex() {
        // Restarts from the first page with a fresh progress dialog.
        loadIndexList();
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
                                // OK retries through message 1003. Cancel only closes the dialog.
                                handler.obtainMessage(1003).sendToTarget();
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
}
