/*
 * Lists the current album's favorites and plays the one tapped. The controller is created for
 * Gorilla's current album id and loaded in onCreate. onResume and handler messages call
 * refreshCursor, which swaps in a fresh favorites cursor and switches between the list and the
 * empty text. The clear button asks for confirmation, clears through the controller and then posts
 * message 0 to refresh. The adapter is given the handler; message 101 shows a "content deleted"
 * toast and then refreshes.
 */
package com.xm.gorilla.audio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.umeng.analytics.MobclickAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.data.DownloadAlbumDataSourceFactory;
import com.xm.gorilla.data.FavoriteRepository;
import com.xm.gorilla.util.LogUtil;

import java.lang.ref.WeakReference;

public class AudioFavoriteActivity extends Activity {
    private AudioAlbumController controller;
    /**
     * Holds the activity only weakly; every message ends in refreshCursor, the error dialog or a
     * debug log.
     */
    private FavoriteHandler handler = new FavoriteHandler(this);
    private AudioFavoriteAdapter adapter;

    private Context context;
    private PullToRefreshListView refreshList;
    private ListView listView;
    private FavoriteRepository favoriteRepo;
    private Cursor cursor;
    private TextView emptyText;
    private Button clearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.info("onCreate");
        context = this;

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        LogUtil.info("title: " + title);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.audio_download_album);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_button_textview);
        ((TextView) findViewById(R.id.textview_tx)).setText(title);

        refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        refreshList.setMode(Mode.DISABLED);
        listView = refreshList.getRefreshableView();
        refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // l is the row id supplied by the adapter; it is boxed and passed to playItem as
                // the item to play.
                LogUtil.info("id: " + l);
                // Records an analytics event before playback starts.
                MobclickAgent.onEvent(Gorilla.getInstance(), "fm_living_favorite");
                controller.playItem(Long.valueOf(l), context);
            }
        });

        clearButton = (Button) findViewById(R.id.first_bt);
        clearButton.setText(R.string.hima_clear_history);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.tips);
                builder.setCancelable(true);
                builder.setMessage(R.string.tips_delete_all_message);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LogUtil.info(" positive");
                        controller.clearHistory();
                        // Message 0 re-queries after clearing, so the empty view appears at once.
                        handler.obtainMessage(0).sendToTarget();
                    }
                });
                builder.setNegativeButton(R.string.k75_cancel, null);
                builder.show();
            }
        });

        emptyText = (TextView) findViewById(R.id.item_info_tx);
        favoriteRepo = DownloadAlbumDataSourceFactory.getFavoriteRepository();
        controller = Gorilla.getInstance().createAlbumController(Gorilla.getInstance().getCurrentAlbumId());
        // The controller is loaded before the first refreshCursor, which runs in onResume after
        // onCreate.
        controller.load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is first filled here, and again each time the screen returns.
        refreshCursor();
    }

    private void refreshCursor() {
        // The old cursor is closed before it is replaced.
        closeCursor(cursor);
        cursor = controller.getFavoriteCursor();
        LogUtil.info("mCursor.getCount(): " + (null != cursor ? cursor.getCount() : 0));
        if (null != cursor && cursor.getCount() > 0) {
            LogUtil.info("cursor size: " + cursor.getCount());
            emptyText.setVisibility(View.INVISIBLE);
            refreshList.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new AudioFavoriteAdapter(context, cursor);
                listView.setAdapter(adapter);
                // The handler is handed over only once, when the adapter is first created.
                adapter.setHandler(handler);
                // Position 0 is the header row, so 1 is the first favorite.
                listView.setSelection(1);
            } else {
                adapter.changeCursor(cursor);
            }
        } else {
            emptyText.setVisibility(View.VISIBLE);
            refreshList.setVisibility(View.INVISIBLE);
        }
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    static class FavoriteHandler extends Handler {
        private WeakReference<AudioFavoriteActivity> activityRef;

        public FavoriteHandler(AudioFavoriteActivity activity) {
            this.activityRef = new WeakReference<AudioFavoriteActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioFavoriteActivity activity = activityRef.get();
            // 0 refreshes, 1 opens the error dialog and 101 shows a toast and then refreshes;
            // message 2, posted by the dialog's OK button, falls to the default branch and is only
            // logged.
            switch (msg.what) {
                case 0:
                    activity.refreshCursor();
                    break;
                case 1:
                    activity.showErrorDialog();
                    break;
                case 101:
                    Toast.makeText(activity.context, R.string.content_deleted, Toast.LENGTH_SHORT).show();
                    activity.refreshCursor();
                    break;
                default:
                    LogUtil.debug("wrong message type!");
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.http_error);
        builder.setMessage(R.string.http_error).
                setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.obtainMessage(2).sendToTarget();
                    }
                }).setNegativeButton(R.string.k75_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Android closes the dialog on any button press, so cancel needs no action here.
                return;
            }
        });
        builder.show();
    }
}
