/*
 * Shows one paged list supplied by the controller that BaseSite.getSite returns, and lets the user
 * have rows read aloud through ReadDialog. onCreate reads the "level"/"params" extras, builds the
 * pull-to-refresh list, registers the headset broadcast and media-button receivers, shows a
 * cancelable progress dialog and requests the first page. Every load callback posts message 0 on
 * success or 1 on failure to FirstListHandler, which then runs refreshList or shows an error and
 * finishes the activity. Reaching the last row while the site reports more pages attaches a
 * loading footer, and the next page is requested once scrolling stops. onDestroy unregisters the
 * receivers, closes the held cursor and clears the site.
 */
package com.xm.gorilla.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.MusicIntentReceiver;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CursorListAdapter2;
import com.xm.gorilla.base.BaseSite;
import com.xm.gorilla.base.ListController;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.site.ReadDialog;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.TtsChecker;

import java.lang.ref.WeakReference;

public class FirstListActivity extends Activity implements View.OnClickListener {

    private Context context;
    private Cursor cursor;
    private View loadingView;
    private ListView listView;
    /**
     * One past the index of the last visible row, e.g. first visible 10 with 5 visible gives 15.
     */
    private int lastVisiblePos;
    private CursorListAdapter2 adapter;
    private ProgressDialog progressDialog;
    /**
     * Holds an Integer when "level" is 0, a String when it is 1, and stays null otherwise; it is
     * handed unchanged to every site load call.
     */
    private Object param;
    private ListController site;
    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there even when load callbacks fire elsewhere.
     */
    private FirstListHandler handler = new FirstListHandler(this);
    private ReadDialog reader;
    private IntentFilter filter;
    private ComponentName mediaReceiverName;

    /**
     * Holds the activity weakly so that queued messages do not keep it alive. Codes 0 and 10000
     * both refresh the list, code 1 reports an HTTP error, and any other code is ignored.
     */
    static class FirstListHandler extends Handler {
        private WeakReference<FirstListActivity> activityRef;

        public FirstListHandler(FirstListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The reference is cleared once the activity is collected; the message is then dropped.
            FirstListActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    activity.refreshList();
                    break;
                case 1:
                    // The dialog may already be gone after an earlier refresh or a cancel.
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    Toast.makeText(activity.context, activity.getString(R.string.http_error),
                            Toast.LENGTH_SHORT).show();
                    // A failure on any page, including a later one, closes the whole screen.
                    activity.finish();
                    break;
                case 10000:
                    activity.refreshList();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug("onReceive " + action);
            if (action.equals("com.xm.music.headsethook")) {
                Logger.debug("KEYCODE_HEADSETHOOK");
                // The headset action only acts while the reader's auto-read flag is set; otherwise
                // it is only logged.
                if (reader.getAutoReadFlag()) {
                    reader.auto_read();
                } else {
                    Logger.error("New auto read not start.");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("onCreate in...");
        Intent intent = getIntent();
        int type = intent.getIntExtra("level", -1);
        Logger.debug("paramType: " + type);
        if (type == 0) {
            param = intent.getIntExtra("params", -1);
        } else if (type == 1) {
            param = intent.getStringExtra("params");
        } else {
            Logger.error("error paramType");
        }
        String title = intent.getStringExtra("title");
        Logger.debug("title: : " + title);
        Logger.debug("mParam: : " + param);
        this.setTitle(title);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.mobile_common_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.titlebar_button_textview_button);
        Button startBtn = (Button) findViewById(R.id.first_bt);
        startBtn.setText(R.string.content_auto_read);
        startBtn.setOnClickListener(this);
        View menuBtn = findViewById(R.id.second_bt);
        menuBtn.setVisibility(View.INVISIBLE);
        TextView titleTv = (TextView) findViewById(R.id.textview_tx);
        titleTv.setText(title);

        context = this;
        reader = new ReadDialog(this, handler);
        LayoutInflater inflater = LayoutInflater.from(context);
        loadingView = inflater.inflate(R.layout.loading_item, null);
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Only pulling from the bottom is enabled, matching the load-more-at-end behaviour below.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView = pullToRefreshListView.getRefreshableView();
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                site.onFirstListItemClick(id, context);
            }
        });
        pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set by onScroll when the last row is shown and more pages exist; consumed when the
            // scroll state becomes 0 (idle), so each stop issues at most one request.
            private boolean pendingLoad = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (pendingLoad && scrollState == 0) {
                    pendingLoad = false;
                    Logger.debug("onScrollStateChanged: get next page");
                    loadMoreFirstList();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                lastVisiblePos = firstVisibleItem + visibleItemCount;
                // With first 10, visible 5 and total 15 the end is reached. A null adapter means
                // the first page has not arrived yet, so nothing is requested.
                if (lastVisiblePos > 0 && lastVisiblePos == totalItemCount && adapter != null) {
                    if (site.hasMoreFirstList()) {
                        pendingLoad = true;
                        // The loading view is added only while the footer count is 1; once added
                        // the count is 2, so repeated scroll events do not add it again until
                        // refreshList removes it.
                        if (listView.getFooterViewsCount() == 1) {
                            listView.addFooterView(loadingView);
                            Logger.debug("onScroll is last row");
                        }
                    }

                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Logger.debug("long click: " + arg2);
                if (TtsChecker.hasTTS(context)) {
                    // The reader gets the click position minus one, so position 3 becomes 2 and
                    // position 0 becomes -1.
                    reader.newsRead(arg2 - 1);
                }
                return true;
            }
        });
        filter = new IntentFilter();
        filter.addAction("com.xm.music.headsethook");
        // Registered here and unregistered in onDestroy; the pair must stay matched.
        registerReceiver(headsetReceiver, filter);
        mediaReceiverName = new ComponentName(this, MusicIntentReceiver.class);
        AudioManager myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        myAudioManager.registerMediaButtonEventReceiver(mediaReceiverName);

        // The site must be fetched and initialised before loadFirstList, which the last step of
        // onCreate calls.
        site = (ListController) BaseSite.getSite();
        site.firstListInit();
        // The dialog can be cancelled, and cancelling it finishes the activity rather than leaving
        // an empty list.
        progressDialog = ProgressDialog.show(this, getString(R.string.loading_tip),
                getString(R.string.mintus_tip), true, true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                FirstListActivity.this.finish();
            }
        });

        loadFirstList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("onDestroy in...");
        unregisterReceiver(headsetReceiver);
        AudioManager myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        myAudioManager.unregisterMediaButtonEventReceiver(mediaReceiverName);
        // Closes only the last cursor adopted by refreshList.
        closeCursor(cursor);
        site.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("onResume in...");
        site.onFirstListResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.first_bt:
                if (TtsChecker.hasTTS(context)) {
                    // The button starts reading from row 0.
                    reader.newsRead(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both outcomes go through the handler, so refreshList and finish run on the main thread.
     */
    private void loadFirstList() {
        Logger.debug("loadFirstList in");
        site.loadFirstList(param, new SimpleCallback() {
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

    private void loadMoreFirstList() {
        Logger.debug("loadPageMore in");
        // Same message codes as the first load; a failed next page also finishes the activity.
        site.loadFirstListMore(param, new SimpleCallback() {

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
     * Runs on the main thread for both the first load and later pages. changeCursor closes the
     * previous cursor when a new one with rows replaces it; a null or empty result is closed and
     * the adapter keeps its cursor, so each cursor is closed once.
     */
    private void refreshList() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Cursor newCursor = site.getFirstListCursor();
        // A null cursor is logged as size 0.
        Logger.debug("cursor size: " + (newCursor == null ? 0 : newCursor.getCount()));
        if (newCursor != null && newCursor.getCount() > 0) {
            // The loading footer is removed only when rows arrive; on an empty result it stays
            // attached.
            listView.removeFooterView(loadingView);
            cursor = newCursor;
            if (adapter == null) {
                adapter = new CursorListAdapter2(context, cursor, true);
                listView.setAdapter(adapter);
                // Only the first adapter jumps to position 1; later pages keep the current scroll
                // position.
                listView.setSelection(1);
            } else {
                adapter.changeCursor(cursor);
            }
        } else {
            closeCursor(newCursor);
        }
    }
    
    /**
     * Accepts null and skips a cursor that is already closed, so calling it twice is harmless.
     */
    private void closeCursor(Cursor cursor){
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
