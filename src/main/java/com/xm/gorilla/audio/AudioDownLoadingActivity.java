/*
 * Shows the download queue and controls DownloadService by starting it with intents that carry an
 * integer "flag" (0 on create, 1 to 4 from user actions). The state field mirrors the service: it
 * is mapped from the service's current download at creation, then moved forward by clicks, and
 * updatePauseButton labels the button from it. Progress comes in as broadcasts, received only
 * between onStart and onStop. It is stored in progressMap by download id, the same map passed to
 * the adapter. Progress broadcasts post handler message 3 to redraw rows, while success and
 * delete-all post message 0, which re-queries the queue through updateList and toggles between the
 * list and the empty text.
 */
package com.xm.gorilla.audio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.R;
import com.xm.gorilla.data.DownloadQueue;
import com.xm.gorilla.data.DownloadAlbumDataSourceFactory;
import com.xm.gorilla.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

public class AudioDownLoadingActivity extends Activity {

    /**
     * Weakly linked handler; it moves broadcast and dialog results onto the main thread as
     * messages 0, 1, 3 and 10000.
     */
    private DownloadingHandler handler = new DownloadingHandler(this);
    private DownloadQueue downloadQueue;

    private Context context;
    private PullToRefreshListView refreshList;
    private ListView listView;
    private DownloadingAdapter adapter;
    private Cursor cursor;
    private ProgressDialog loadingDialog;
    private Button pauseResumeButton;
    private Button deleteAllButton;
    // 0: idle, 1: paused, 3: downloading, 4: started
    private int state;
    private TextView emptyText;

    /**
     * Registered in onStart and unregistered in onStop, so broadcasts sent while the screen is
     * stopped are missed; updateList on resume reloads the queue from the data source instead.
     */
    private DownloadProgressReceiver receiver;
    /**
     * Keyed by download id, with the latest progress value from the broadcasts. The adapter gets
     * this same instance, so entries added here show up on its next redraw.
     */
    private LinkedHashMap<Long, Integer> progressMap;

    /**
     * Id taken from the most recent start, progress or success broadcast.
     */
    private Long currentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.info("onCreate");
        context = this;
        cursor = null;
        downloadQueue = DownloadAlbumDataSourceFactory.getDownloadQueue();

        LogUtil.info("type: " + getIntent().getIntExtra("type", -1));

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.audio_downloading);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.audio_downloading_titlebar);
        ((TextView) findViewById(R.id.textview_tx)).setText(getString(R.string.download_batch));

        pauseResumeButton = (Button) findViewById(R.id.pause_resume_bt);
        pauseResumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0 and 4 start every download (flag 1), 1 resumes (flag 3) and 3 pauses (flag 2);
                // any other value leaves everything unchanged. For example, state 3 pauses,
                // becomes 1, and the button then reads resume_all.
                switch (state) {
                    case 0:
                        startAllDownloads();
                        state = 3;
                        break;
                    case 1:
                        resumeAllDownloads();
                        state = 3;
                        break;
                    case 3:
                        pauseAllDownloads();
                        state = 1;
                        break;
                    case 4:
                        startAllDownloads();
                        state = 3;
                        break;
                    default:
                        break;
                }
                updatePauseButton();
            }
        });

        deleteAllButton = (Button) findViewById(R.id.delete_all_bt);
        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no rows, or before the first query, nothing is deleted and no dialog
                // appears.
                if (null == cursor || cursor.getCount() <= 0) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.tips);
                builder.setCancelable(true);
                builder.setMessage(R.string.tips_delete_all_message);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LogUtil.info(" positive");
                        // The service is told to delete with flag 4 and the shared queue is
                        // cleared locally; message 0 then re-queries, which normally switches to
                        // the empty view.
                        deleteAllDownloads();
                        downloadQueue.clearAll();
                        handler.obtainMessage(0).sendToTarget();
                    }
                });
                builder.setNegativeButton(R.string.k75_cancel, null);
                builder.show();
            }
        });

        refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        refreshList.setMode(Mode.DISABLED);
        listView = refreshList.getRefreshableView();
        refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A row tap only starts or resumes and never pauses; in state 3 it changes
                // nothing.
                switch (state) {
                    case 0:
                    case 4:
                        startAllDownloads();
                        state = 3;
                        break;
                    case 1:
                        resumeAllDownloads();
                        state = 3;
                        break;
                    default:
                        break;
                }
                updatePauseButton();
            }
        });

        emptyText = (TextView) findViewById(R.id.item_info_tx);
        // Must run before any click, because the button and row handlers branch on state.
        syncStateFromService();

        // Created in onCreate, which runs before onResume, so updateList can hand the map to a new
        // adapter.
        progressMap = new LinkedHashMap<Long, Integer>();
        receiver = new DownloadProgressReceiver();
        // Sends flag 0 each time the screen is created.
        startDownloadService();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.info("onDestroy");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // These four actions are the ones DownloadProgressReceiver handles.
        IntentFilter dfp = new IntentFilter();
        dfp.addAction("my_download_start");
        dfp.addAction("my_download_progress");
        dfp.addAction("my_download_success");
        dfp.addAction("my_download_fail");
        registerReceiver(receiver, dfp);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries on every resume, so changes made while the screen was hidden appear.
        updateList();
    }
    private void refreshAdapter() {
        //fill progress
        adapter.notifyDataSetChanged();
    }

    private void updatePauseButton() {
        // 0, 1 and 4 all offer "resume all", and only 3 offers "pause all"; other values keep the
        // current label.
        switch (state) {
            case 0:
            case 1:
            case 4:
                LogUtil.info("FLAG_PAUSE ");
                pauseResumeButton.setText(R.string.resume_all);
                break;
            case 3:
                LogUtil.info("FLAG_DOWN ");
                pauseResumeButton.setText(R.string.pause_all);
                break;
            default:
                break;
        }
    }

    private void updateList() {
        updatePauseButton();
        // The old cursor is closed before the new query replaces the field.
        closeCursor(cursor);
        cursor = downloadQueue.queryDownloads();
        LogUtil.info("cursor size: " + cursor.getCount());
        // A non-empty queue shows the list and both buttons; an empty one hides them and shows the
        // empty text.
        if (null != cursor && cursor.getCount() > 0) {
            emptyText.setVisibility(View.INVISIBLE);
            refreshList.setVisibility(View.VISIBLE);
            pauseResumeButton.setVisibility(View.VISIBLE);
            deleteAllButton.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new DownloadingAdapter(context, cursor, progressMap);
                listView.setAdapter(adapter);
                // Position 0 is the header row, so 1 is the first queued item.
                listView.setSelection(1);
            } else {
                adapter.changeCursor(cursor);
            }
        } else {
            emptyText.setVisibility(View.VISIBLE);
            refreshList.setVisibility(View.INVISIBLE);
            pauseResumeButton.setVisibility(View.INVISIBLE);
            deleteAllButton.setVisibility(View.INVISIBLE);
        }
    }


    private void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * 0 and 10000 re-query the list, 3 redraws progress, and 1 dismisses the dialog, shows an
     * error toast and finishes.
     */
    static class DownloadingHandler extends Handler {
        private WeakReference<AudioDownLoadingActivity> activityRef;

        public DownloadingHandler(AudioDownLoadingActivity activity) {
            this.activityRef = new WeakReference<AudioDownLoadingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            AudioDownLoadingActivity activity = activityRef.get();
            switch (msg.what) {

                case 0:
                case 10000:
                    activity.updateList();
                    break;
                case 3:
                    activity.refreshAdapter();
                    break;
                case 1:
                    if (activity.loadingDialog.isShowing()) {
                        activity.loadingDialog.dismiss();
                    }
                    Toast toast = Toast.makeText(activity.context, activity.getString(R.string.http_error), Toast.LENGTH_SHORT);
                    toast.show();
                    activity.finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);

        }
    }

    /**
     * Maps the service state to this screen's codes: 0→0, 1→3, 2→1, 3→4; other values leave state
     * unchanged, and no current download means 0. For example, a service state of 2 becomes 1, so
     * the button reads resume_all and a click sends flag 3.
     */
    void syncStateFromService() {
        if (DownloadService.getCurrent() != null) {
            LogUtil.info("is downloading now!");
            switch (DownloadService.getCurrent().getState()) {
                case 0:
                    state = 0;
                    break;
                case 1:
                    state = 3;
                    break;
                case 2:
                    state = 1;
                    break;
                case 3:
                    state = 4;
                    break;
                default:
                    break;
            }
        } else {
            state = 0;
        }
    }

    void startDownloadService() {
        Intent intent = new Intent(AudioDownLoadingActivity.this, DownloadService.class);
        int flag = 0;
        intent.putExtra("flag", flag);
        startService(intent);
    }

    /**
     * Flag 1; sent from states 0 and 4.
     */
    void startAllDownloads() {
        Intent intent = new Intent(AudioDownLoadingActivity.this, DownloadService.class);
        int flag = 1;
        intent.putExtra("flag", flag);
        startService(intent);
    }

    /**
     * Flag 3; sent from state 1.
     */
    void resumeAllDownloads() {
        Intent intent = new Intent(AudioDownLoadingActivity.this, DownloadService.class);
        int flag = 3;
        intent.putExtra("flag", flag);
        startService(intent);
    }

    /**
     * Flag 2; sent only from state 3 by the pause/resume button.
     */
    void pauseAllDownloads() {
        Intent intent = new Intent(AudioDownLoadingActivity.this, DownloadService.class);
        int flag = 2;
        intent.putExtra("flag", flag);
        startService(intent);
    }

    /**
     * Flag 4; sent after the delete-all dialog is confirmed.
     */
    void deleteAllDownloads() {
        Intent intent = new Intent(AudioDownLoadingActivity.this, DownloadService.class);
        int flag = 4;
        intent.putExtra("flag", flag);
        startService(intent);
    }

    /**
     * Inner class, so it updates the activity's fields directly; a receiver registered this way
     * runs on the main thread, the same thread as the handler and adapter.
     */
    class DownloadProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Starts the id at progress 0 without a redraw; the first progress broadcast triggers
            // one.
            if (action.equals("my_download_start")) {
                currentId = intent.getExtras().getLong("id");
                progressMap.put(currentId, 0);
                LogUtil.debug("receive mId: " + String.valueOf(currentId));
            } else if (action.equals("my_download_progress")) {
                int progress = intent.getExtras().getInt("progress");
                currentId = intent.getExtras().getLong("id");
                // Overwrites the previous value for that id, so only the latest progress is kept.
                progressMap.put(currentId, progress);
                handler.obtainMessage(3).sendToTarget();
            } else if (action.equals("my_download_success")) {
                LogUtil.info("download success! remove " + String.valueOf(currentId));
                currentId = intent.getExtras().getLong("id");
                // The finished id's progress entry is dropped, and message 0 re-queries so the
                // item leaves the list.
                progressMap.remove(currentId);
                handler.obtainMessage(0).sendToTarget();
            } else if (action.equals("my_download_fail")) {
                // A failure shows a toast only; progressMap and the list are left unchanged.
                Toast.makeText(AudioDownLoadingActivity.this.context, "下载失败", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
