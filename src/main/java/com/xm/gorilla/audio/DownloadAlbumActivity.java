/*
 * Lists downloaded albums from a DownloadAlbumDataSource and lets the user open one or delete one
 * or all of them. onCreate wires the title bar, the delete-all confirmation and the item click,
 * creates a controller only to pass its type on, and fills the list directly from the data
 * source's cursor. Deletes go through the data source behind a cancelable progress dialog. Their
 * completion posts message 0 to DownloadAlbumHandler, which re-reads the cursor, and message 100
 * with a Long id asks for a single delete. The adapter receives this handler when it is first
 * created, and the cursor is closed when the activity is destroyed.
 */
package com.xm.gorilla.audio;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.xm.gorilla.download.DownloadAlbumDataSource;
import com.xm.gorilla.download.DownloadAlbumDataSourceFactory;
import com.xm.gorilla.data.DataCallbacks.CompletionListener;
import com.xm.gorilla.util.LogUtil;
import me.gorilla.model.DownloadAlbum;

import java.lang.ref.WeakReference;

public class DownloadAlbumActivity extends Activity {
    PullToRefreshListView listView;
    private ListView list;
    private TextView emptyView;
    private Cursor cursor;
    private DownloadAlbumAdapter adapter;

    private Context context;
    DownloadAlbumDataSource dataSource;
    private ProgressDialog loadingDialog;
    Button deleteAllButton;
    private DownloadAlbumHandler handler = new DownloadAlbumHandler(this);

    /**
     * Holds the activity weakly and is bound to the main looper, because it is created while the
     * activity is constructed. Delete completions and adapter messages therefore run on the main
     * thread.
     */
    static class DownloadAlbumHandler extends Handler {
        private WeakReference<DownloadAlbumActivity> activityRef;

        public DownloadAlbumHandler(DownloadAlbumActivity activity) {
            activityRef = new WeakReference<DownloadAlbumActivity>(activity);
        }

        public void handleMessage(Message msg) {
            DownloadAlbumActivity activity = activityRef.get();
            // Codes 0 and 10000 rebuild the list from the data source, and 1 shows the HTTP error
            // and closes the screen. Code 100 expects obj to be a Long row id, which is unboxed
            // for deleteItem.
            switch (msg.what) {
            case 0:
                activity.refreshList();
                break;
            case 1:
                Toast.makeText(activity.context, activity.getString(R.string.http_error), Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            case 100:
                activity.deleteItem((Long) msg.obj);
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
        // Created first because refreshList at the end of onCreate reads the cursor from it.
        dataSource = DownloadAlbumDataSourceFactory.create();
        context = this;
        final Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        int type = intent.getIntExtra("type", -1);
        LogUtil.log("title: " + title);
        LogUtil.log("type: " + type);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.audio_download_album);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_history);
        ((TextView) findViewById(R.id.textview_tx)).setText(title);

        deleteAllButton = (Button) findViewById(R.id.del_all);
        deleteAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.tips);// 设置对话框标题
                builder.setCancelable(true);
                builder.setMessage(R.string.tips_delete_all_message);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.log(" positive");
                        // A progress dialog covers the delete-all. Cancelling it finishes the
                        // screen; the deleteAll call is not withdrawn here.
                        loadingDialog = ProgressDialog.show(context, getString(R.string.loading_tip),
                                getString(R.string.mintus_tip), true, true);
                        loadingDialog.setOnCancelListener(new OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                finish();
                            }
                        });

                        dataSource.deleteAll(new CompletionListener() {
                            @Override
                            public void onComplete() {
                                // Dismisses the dialog here, then posts message 0 so the list is
                                // rebuilt on the handler's thread.
                                loadingDialog.dismiss();
                                handler.obtainMessage(0).sendToTarget();
                            }
                        });
                    }
                });
                // The negative button has no listener and only closes the confirmation, so nothing
                // is deleted.
                builder.setNegativeButton(R.string.k75_cancel, null);
                builder.show();
            }
        });

        loadingView = LayoutInflater.from(context).inflate(R.layout.loading_item, null);
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Pull-to-refresh is disabled; the list changes only through refreshList.
        listView.setMode(Mode.DISABLED);
        list = listView.getRefreshableView();
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.log("id: " + id);
                // The row id from the adapter is the key for getAlbum, and a null result does
                // nothing. controller is read at click time, after onCreate has set it.
                DownloadAlbum downloadAlbum = dataSource.getAlbum(id);
                if (downloadAlbum != null) {
                    Intent intent = new Intent();
                    intent.putExtra("type", controller.getType());
                    intent.setClass(context, DownloadAlbumTrackActivity.class);
                    intent.putExtra("url", downloadAlbum.getUrl());
                    intent.putExtra("title", downloadAlbum.getTitle());
                    startActivity(intent);
                }
            }
        });

        emptyView = ((TextView) findViewById(R.id.item_info_tx));

        // In this class the controller is used only for its type, which is passed on to the track
        // screen.
        controller = Gorilla.getInstance().createController(type);

        refreshList();
    }

    private AudioAlbumController controller;
    private View loadingView;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.log("onDestroy");
        // Closes the cursor last read by refreshList, which no later refresh will replace.
        closeCursor(cursor);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Deletes one album by id behind a cancelable progress dialog. On completion it dismisses the
     * dialog and posts message 0, which re-reads the cursor.
     */
    private void deleteItem(long id) {
        LogUtil.log("deleteItem here!");
        loadingDialog = ProgressDialog.show(context, getString(R.string.loading_tip), getString(R.string.mintus_tip),
                true, true);
        loadingDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                finish();
            }
        });

        dataSource.deleteItem(id, new CompletionListener() {
            @Override
            public void onComplete() {
                loadingDialog.dismiss();
                handler.obtainMessage(0).sendToTarget();
            }
        });
    }

    /**
     * Closes the previous cursor and reads a fresh one from the data source. A non-empty cursor is
     * bound to the list; a null or empty one shows the empty text and hides the list.
     */
    private void refreshList() {
        closeCursor(cursor);
        cursor = dataSource.getCursor();
        // Logged before the null check; a missing cursor is logged as none.
        LogUtil.log("cursor size: " + (cursor != null ? String.valueOf(cursor.getCount()) : "none"));
        if (cursor != null && cursor.getCount() > 0) {
            list.removeFooterView(loadingView);
            if (adapter == null) {
                adapter = new DownloadAlbumAdapter(context, cursor);
                list.setAdapter(adapter);
                // The handler is handed to the adapter only once, when the adapter is created.
                // Later cursors reuse that adapter and keep the same handler.
                adapter.setHandler(handler);
                list.setSelection(1);
            } else {
                adapter.changeCursor(cursor);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
