/*
 * Shows a paged list of albums for one controller type. onCreate reads the title, the type and a
 * level-dependent parameter from the intent, builds the list, and asks an AudioAlbumController for
 * the first page while a cancelable progress dialog is up. Load results arrive through
 * LoadCallback and are posted as message codes to SecondActivityHandler, which rebuilds the list
 * from the controller's album cursor or shows an error and finishes. Scrolling to the last row
 * while more albums exist adds a loading footer and fetches the next page once scrolling stops,
 * and tapping a row moves the shared cursor there so the controller can open it.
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
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.data.DataCallbacks.LoadCallback;
import com.xm.gorilla.ui.AlbumAdapter;
import com.xm.gorilla.util.LogUtil;

import java.lang.ref.WeakReference;

public class AudioSecondActivity extends Activity {
    private ListView listView;
    private View loadingView;

    private Cursor cursor;
    private AlbumAdapter adapter;
    private Object param;
    private AudioAlbumController mAudioController;

    private Context context;
    private ProgressDialog loadingDialog;
    private SecondActivityHandler handler = new SecondActivityHandler(this);

    /**
     * Holds the activity only weakly, so queued load messages do not keep a finished activity in
     * memory. It is created in a field initializer, so it binds to the looper of the thread that
     * constructs the activity, the main thread, and every refresh triggered from a callback runs
     * there.
     */
    static class SecondActivityHandler extends Handler {
        private WeakReference<AudioSecondActivity> activityRef;

        public SecondActivityHandler(AudioSecondActivity activity) {
            activityRef = new WeakReference<AudioSecondActivity>(activity);
        }

        public void handleMessage(Message msg) {
            AudioSecondActivity activity = activityRef.get();
            // Codes 0 and 10000 both rebuild the list. Code 1 is the failure path: it closes the
            // progress dialog, shows the HTTP error text and closes the screen. Any other code
            // only reaches the base handler.
            switch (msg.what) {
            case 0:
                activity.refreshList();
                break;
            case 1:
                if (activity.loadingDialog.isShowing())
                    activity.loadingDialog.dismiss();
                Toast.makeText(activity.context, activity.getString(R.string.http_error), Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            case 10000:
                activity.refreshList();
                break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.log("onCreate");
        context = this;
        final Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        int type = intent.getIntExtra("type", -1);
        int paramType = intent.getIntExtra("level", -1);
        LogUtil.log("paramType: " + paramType);
        // level selects how params is read: 0 reads it as an int with -1 as the default, and 1
        // reads it as a string. Any other value leaves param null, and it is still passed to
        // loadPage.
        if (paramType == 0) {
            param = intent.getIntExtra("params", -1);
        } else if (paramType == 1) {
            param = intent.getStringExtra("params");
        } else {
            LogUtil.error("error paramType");
        }
        LogUtil.log("title: " + title);
        LogUtil.log("type: " + type);
        LogUtil.log("mParam: " + param);

        // The custom title feature must be requested before setContentView, and the title layout
        // can only be set after it, so these three calls keep this order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.mobile_common_list);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_textview);
        ((TextView) findViewById(R.id.textview_tx)).setText(title);

        loadingView = LayoutInflater.from(context).inflate(R.layout.loading_item, null);

        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Pulling is allowed only from the end of the list; paging itself is driven by the scroll
        // listener below.
        pullToRefreshListView.setMode(Mode.PULL_FROM_END);
        listView = pullToRefreshListView.getRefreshableView();

        pullToRefreshListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.log("onFirstListItemClick: position");
                // List position p maps to cursor row p - 1, so a tap on position 3 opens row 2.
                // The count check skips positions past the last row.
                if (cursor != null && cursor.getCount() > position - 1) {
                    cursor.moveToPosition(position - 1);
                    mAudioController.openAlbumItem(cursor, context);
                }
            }
        });

        // ---------滑动监听 Start----------//
        pullToRefreshListView.setOnScrollListener(new OnScrollListener() {
            // Set when the last row comes into view and consumed when the list next stops, so one
            // fling to the bottom requests a single page.
            private boolean needLoadMore = false;

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                if (needLoadMore && arg1 == OnScrollListener.SCROLL_STATE_IDLE) {
                    needLoadMore = false;
                    LogUtil.log("onScrollStateChanged: get next page");
                    loadPageMore();
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
                // First visible index plus visible count equals the total only when the last row
                // is on screen; for example, 5 + 7 == 12 with 12 items.
                lastVisibleIndex = arg1 + arg2;
                if (lastVisibleIndex > 0 && lastVisibleIndex == arg3) {
                    if (adapter != null && mAudioController.hasMoreAlbums()) {
                        needLoadMore = true;
                        // Adding the footer raises the count above one, so later scroll callbacks
                        // at the bottom do not attach the loading view again. refreshList removes
                        // it once new rows arrive.
                        if (listView.getFooterViewsCount() == 1) {
                            listView.addFooterView(loadingView);
                            LogUtil.log("onScroll is last row");
                        }
                    }
                }
            }
        });

        pullToRefreshListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                LogUtil.log("onSecondListItemClick: position");
                if (cursor != null && cursor.getCount() > arg2 - 1) {
                    cursor.moveToPosition(arg2 - 1);
                    mAudioController.openAlbumItem(cursor, context);
                }
            }
        });

        // The controller comes from the type extra (default -1) and is prepared before any page is
        // requested. The click and scroll listeners read this field only at event time, after
        // onCreate has set it.
        mAudioController = Gorilla.getInstance().createController(type);
        mAudioController.prepare();

        // Indeterminate and cancelable. Cancelling it finishes the activity instead of waiting for
        // the load.
        loadingDialog = ProgressDialog.show(this, getString(R.string.loading_tip), getString(R.string.mintus_tip),
                true, true);
        loadingDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                finish();
            }
        });

        loadPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.log("onDestroy");
    }

    private void loadPage() {
        LogUtil.log("load page in");
        // Both callbacks only post a message code, so the list is touched on the handler's thread
        // whatever thread the controller calls back on.
        mAudioController.loadAlbumPage(param, new LoadCallback() {

            @Override
            public void onSucceed() {
                LogUtil.log("onSucceed");
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(1);
            }
        });
    }

    private void loadPageMore() {
        LogUtil.log("loadPageMore in");
        // Uses the same codes as loadPage, so a failed next page also ends the activity through
        // message 1.
        mAudioController.loadAlbumMore(param, new LoadCallback() {

            @Override
            public void onSucceed() {
                LogUtil.log("onSucceed");
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Dismisses the loading dialog, swaps in the controller's current album cursor and binds it.
     * The old cursor is closed before the field is overwritten. A null or empty cursor leaves the
     * list and its loading footer as they are.
     */
    private void refreshList() {
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();

        closeCursor(cursor);
        cursor = mAudioController.getAlbumCursor();
        // The size is logged before the null check below; a null cursor is logged as null.
        LogUtil.log("cursor size: " + (cursor != null ? cursor.getCount() : "null"));
        if (cursor != null && cursor.getCount() > 0) {
            listView.removeFooterView(loadingView);
            // The first non-empty cursor creates the adapter and jumps to position 1, which the
            // click mapping treats as cursor row 0. Later cursors go to the existing adapter.
            if (adapter == null) {
                adapter = new AlbumAdapter(context, cursor);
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
     * Written on each scroll callback and read only inside onScroll.
     */
    private int lastVisibleIndex;
}
