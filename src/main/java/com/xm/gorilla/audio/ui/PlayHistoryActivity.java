/*
 * Shows the audio play history as a list bound to a cursor from the shared AudioSite, and plays,
 * deletes or clears entries. Both onCreate and onResume call historyInit, and onResume reloads the
 * cursor, so the list is rebuilt every time the screen becomes visible. Results that arrive
 * through callbacks come back as message codes to PlayHistoryHandler, which routes them to
 * loadHistoryList, onHistoryReady, deleteHistory or an error toast. The handler is also given to
 * the list adapter; a 10001 message carrying a Long row id deletes that row. The activity owns the
 * cursor field: each reload closes the previous cursor, and onDestroy closes the last one.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.ButtonListAdapter;
import com.xm.gorilla.audio.AudioSite;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

/**
 * 播放历史
 */
public class PlayHistoryActivity extends Activity implements View.OnClickListener {

    /**
     * Holds this activity so the anonymous listeners can pass it to dialogs, toasts and AudioSite
     * calls.
     */
    private Context context;
    private View loadingFooter;
    private ListView listView;
    /**
     * Current history cursor; closeCursor closes it before each replacement and again in
     * onDestroy.
     */
    private Cursor cursor;
    private ButtonListAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Taken from AudioSite.getSite() in onCreate and read again after an item loads successfully,
     * so onHistoryReady uses whatever instance getSite returns at that point.
     */
    private AudioSite site;
    /**
     * Created during field initialisation, which runs on the main thread with the activity, so
     * messages posted from callbacks are handled on that thread.
     */
    private PlayHistoryHandler handler = new PlayHistoryHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("onCreate");
        context = this;
        String title = Gorilla.getInstance().getTitle();
        // requestWindowFeature must run before setContentView; the custom title layout can only be
        // installed afterwards through setFeatureInt.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.mobile_common_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_history);
        ((TextView) findViewById(R.id.textview_tx)).setText(title);
        findViewById(R.id.del_all).setOnClickListener(this);
        // Inflated without a parent and removed once a non-empty cursor arrives; removing a footer
        // that was never added has no effect.
        loadingFooter = LayoutInflater.from(context).inflate(R.layout.loading_item, null);
        PullToRefreshListView pullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Pull-to-refresh is switched off, so the wrapper only hosts the list.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView = pullListView.getRefreshableView();
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long id) {
                Logger.debug("PlayHistoryActivity: position");
                // The dialog is cancellable, and cancelling it finishes the whole screen rather
                // than stopping the pending load.
                progressDialog = ProgressDialog.show(context,
                        getString(R.string.loading_tip),
                        getString(R.string.mintus_tip), true, true);
                progressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                finish();
                            }
                        });
                // The adapter row id is used as the history row id for the lookup in
                // playHistoryItem.
                playHistoryItem(id);
            }
        });

        site = AudioSite.getSite();
        site.historyInit();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("onDestroy");
        closeCursor(cursor);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The history is reloaded on every resume, and because onResume follows onCreate this also
        // covers the first display.
        site.historyInit();
        loadHistoryList();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.del_all) {
            // The list is not reloaded after clearing because the activity finishes straight away.
            site.clearHistory();
            Toast.makeText(this, R.string.hima_clear_history_done, Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }


    private void loadHistoryList() {
        // The old cursor is closed before the new one is fetched, so only one cursor is open at a
        // time.
        closeCursor(cursor);
        cursor = site.getHistoryListCursor();
        // A null cursor is logged as an empty list.
        Logger.debug("cursor size: " + (cursor != null ? cursor.getCount() : 0));
        // A null or empty result leaves the list as it was; the footer is removed only when there
        // are rows.
        if (cursor != null && cursor.getCount() > 0) {
            listView.removeFooterView(loadingFooter);
            // The first non-empty load creates the adapter and hands it the handler; later loads
            // only swap the cursor with changeCursor.
            if (adapter == null) {
                adapter = new ButtonListAdapter(context, cursor, true);
                listView.setAdapter(adapter);
                adapter.setHandler(handler);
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

    private void playHistoryItem(Long rowId) {
        // Looks up the stored record by row id to get its site value, then passes both to
        // AudioSite.onHistoryListClick, whose callback posts message 2 on success or 1 on failure.
        int listSite = site.getHistoryListManager().queryByID(rowId).getSite();
        AudioSite.onHistoryListClick(rowId, listSite, context, new Callbacks.SimpleCallback() {

            @Override
            public void onSucceed() {
                Logger.debug("success");
                site = AudioSite.getSite();
                handler.obtainMessage(2).sendToTarget();
            }

            @Override
            public void onFailed() {
                Logger.error("failed!");
                handler.obtainMessage(1).sendToTarget();
            }

        });
    }

    /**
     * Runs on message 2: it dismisses the loading dialog, then starts playback through the site
     * that was refreshed in onSucceed.
     */
    private void onHistoryReady() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        site.playHistory(context);
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity alive.
     */
    static class PlayHistoryHandler extends Handler {

        private WeakReference<PlayHistoryActivity> activityRef;

        public PlayHistoryHandler(PlayHistoryActivity activity) {
            activityRef = new WeakReference<PlayHistoryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayHistoryActivity activity = activityRef.get();
            // Messages that arrive after the activity has been collected or has started finishing
            // are dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Codes: 0 and 10000 reload the list, 1 reports a load failure and closes the screen,
            // 2 starts playback, 3 reloads after a deletion, and 10001 deletes the row whose id is
            // in msg.obj.
            switch (msg.what) {
                case 0:
                    activity.loadHistoryList();
                    break;
                case 1:
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    Toast.makeText(activity.context, activity.getString(R.string.http_error), Toast.LENGTH_SHORT).show();
                    activity.finish();
                    break;
                case 2:
                    activity.onHistoryReady();
                    break;
                case 3:
                    Toast.makeText(activity.context, R.string.content_deleted,
                            Toast.LENGTH_SHORT).show();
                    activity.loadHistoryList();
                    break;
                case 10001:
                    // msg.obj must be a Long, which is unboxed into deleteHistory's long
                    // parameter.
                    activity.deleteHistory((Long) msg.obj);
                    break;
                case 10000:
                    activity.loadHistoryList();
                    super.handleMessage(msg);
                    return;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Deletes the row immediately, then posts message 3, which shows the deleted toast again and
     * reloads the list on a later pass of the message loop.
     */
    private void deleteHistory(long rowId) {
        site.getHistoryListManager().deleteById(rowId);
        Toast.makeText(PlayHistoryActivity.this, R.string.content_deleted, Toast.LENGTH_SHORT).show();
        handler.obtainMessage(3).sendToTarget();
    }

}
