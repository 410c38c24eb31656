/*
 * Shows a paged list of tracks for one controller type, using the album row adapter. onCreate
 * builds the list and title bar, creates and prepares an AudioAlbumController, shows a cancelable
 * progress dialog and requests the first track page. Callbacks post codes to ThirdActivityHandler,
 * which refreshes the list from the controller's track cursor or reports an error and finishes.
 * Scrolling to the bottom while more tracks remain loads the next page, onResume re-reads the
 * track cursor each time the screen comes forward, and the title-bar button opens the batch
 * download screen for the same type.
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
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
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

public class AudioThirdActivity extends Activity {

    private ListView listView;
    private View loadingView;

    private Cursor cursor;
    private AlbumAdapter adapter;
    private Object param;
    private AudioAlbumController mAudioController;

    private Context context;
    private ProgressDialog loadingDialog;
    private ThirdActivityHandler handler = new ThirdActivityHandler(this);

    /**
     * The weak reference stops queued messages from holding the activity. The handler is bound to
     * the main looper because the field is initialized while the activity is constructed.
     */
    static class ThirdActivityHandler extends Handler {
        private WeakReference<AudioThirdActivity> activityRef;

        public ThirdActivityHandler(AudioThirdActivity activity) {
            activityRef = new WeakReference<AudioThirdActivity>(activity);
        }

        public void handleMessage(Message msg) {
            AudioThirdActivity activity = activityRef.get();
            // Codes 0 and 10000 refresh the list. Code 1 dismisses the progress dialog, shows the
            // HTTP error and closes the screen.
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
        // type defaults to -1 when absent and is the only extra here that affects loading, since
        // it chooses the controller.
        int type = intent.getIntExtra("type", -1);
        LogUtil.log("title: " + title);
        LogUtil.log("type: " + type);

        // requestWindowFeature has to precede setContentView, and setFeatureInt must follow it, so
        // this order is fixed.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.audio_third);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_button_textview);
        ((TextView) findViewById(R.id.textview_tx)).setText(title);

        loadingView = LayoutInflater.from(context).inflate(R.layout.loading_item, null);

        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        pullToRefreshListView.setMode(Mode.PULL_FROM_END);
        listView = pullToRefreshListView.getRefreshableView();

        pullToRefreshListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.log(": position");
                // Position p opens cursor row p - 1 as a track; a tap on position 1 opens row 0.
                // Positions beyond the cursor's count are ignored.
                if (cursor != null && cursor.getCount() > position - 1) {
                    cursor.moveToPosition(position - 1);
                    mAudioController.openTrackItem(cursor, context);
                }
            }
        });

        // ---------滑动监听 Start----------//
        pullToRefreshListView.setOnScrollListener(new OnScrollListener() {
            // One flag per listener. It is raised at the bottom and cleared when the next idle
            // state triggers loadPageMore, so each stop at the end fetches one page.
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
                // The last row is visible when first + visible == total; for example, 10 + 6 == 16
                // with 16 rows.
                lastVisibleIndex = arg1 + arg2;
                if (lastVisibleIndex > 0 && lastVisibleIndex == arg3) {

                    // The footer is shown only when an adapter already exists and the controller
                    // reports more tracks. Exactly one footer means the loading view is not yet
                    // attached.
                    if (adapter != null && mAudioController.hasMoreTracks()) {
                        needLoadMore = true;
                        if (listView.getFooterViewsCount() == 1) {
                            listView.addFooterView(loadingView);
                            LogUtil.log("onScroll is last row");
                        }
                    }

                }
            }
        });

        // The left title-bar button is relabelled as batch download and starts
        // AudioDownLoadActivity with the controller's type. It reads mAudioController at click
        // time, after onCreate has assigned it.
        Button backButton = (Button) findViewById(R.id.first_bt);
        backButton.setText(R.string.download_batch);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, AudioDownLoadActivity.class);
                intent.putExtra("type", mAudioController.getType());
                startActivity(intent);
            }
        });

        // The controller is prepared with prepareData before loadPage, so the first request runs
        // against a prepared controller.
        mAudioController = Gorilla.getInstance().createController(type);
        mAudioController.prepareData();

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

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs straight after onCreate, so on first start reloadData reads the track
        // cursor while the first page may still be loading. On each later return it rebinds
        // whatever the controller's track cursor holds then.
        reloadData();
    }

    private void loadPage() {
        LogUtil.log("load page in");
        // The callbacks only post codes 0 and 1, which moves list work onto the handler's thread.
        mAudioController.loadTrackPage(param, new LoadCallback() {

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
        // On failure the next page also goes through message 1 and closes the screen.
        mAudioController.loadTrackMore(param, new LoadCallback() {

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
     * Dismisses the progress dialog, closes the previous cursor and binds the controller's track
     * cursor. A null or empty cursor leaves the list and footer unchanged.
     */
    private void refreshList() {
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();

        closeCursor(cursor);
        cursor = mAudioController.getTrackCursor();
        // Logged before the null check; a null cursor is logged as size 0.
        LogUtil.log("cursor size: " + (cursor != null ? cursor.getCount() : 0));
        if (cursor != null && cursor.getCount() > 0) {
            listView.removeFooterView(loadingView);
            // The first non-empty cursor creates the adapter and selects position 1, cursor row 0
            // under the click mapping. Later cursors are swapped into the same adapter.
            if (adapter == null) {
                adapter = new AlbumAdapter(context, cursor);
                listView.setAdapter(adapter);
                listView.setSelection(1);
            } else {
                adapter.changeCursor(cursor);
            }
        }
    }

    /**
     * Does the same rebinding as refreshList but leaves the progress dialog alone, so it is safe
     * to call from onResume while the first load still shows it.
     */
    private void reloadData() {
        LogUtil.log("reLoadData ");
        closeCursor(cursor);
        cursor = mAudioController.getTrackCursor();
        LogUtil.log("cursor size: " + (cursor != null ? cursor.getCount() : 0));
        if (cursor != null && cursor.getCount() > 0) {
            listView.removeFooterView(loadingView);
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
     * Updated on every scroll callback; used only within onScroll.
     */
    private int lastVisibleIndex;
}
