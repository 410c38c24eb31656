/*
 * Lets the user pick tracks from an album page and queue them for download. onCreate wires the
 * title bar, buttons and list, then creates a controller for the intent's "type", prepares it and
 * starts the first page load behind a cancellable progress dialog. Each controller load reports
 * back through callbacks that post message 0 (success) or 1 (failure) to the handler, so the
 * result is handled on the main thread. There, success swaps the new cursor into the adapter and
 * refreshes labels, and failure shows an error toast and closes the screen. "Download now" hands
 * the checked rows to the controller and starts DownloadService when at least one row was queued.
 */
package com.xm.gorilla.audio;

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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.data.DownloadAlbumDataSourceFactory;
import com.xm.gorilla.data.DownloadQueue;
import com.xm.gorilla.loader.DataCallbacks;
import com.xm.gorilla.ui.AudioDownLoadAdapter;
import com.xm.gorilla.util.LogUtil;

import java.lang.ref.WeakReference;

public class AudioDownLoadActivity extends Activity {

    /**
     * Built together with the activity, so its messages run on the main thread; it holds the
     * activity only weakly, so a late load callback does not keep a finished activity in memory.
     */
    private DownloadHandler handler = new DownloadHandler(this);
    /**
     * Shared queue from the factory; here it is only asked whether a download is running, which
     * enables or disables the "view downloading" button.
     */
    private DownloadQueue downloadQueue;
    /**
     * Assigned near the end of onCreate, after the listeners that use it are registered; those
     * listeners only reach it when clicked.
     */
    private AudioAlbumController controller;

    private Context context;
    private ListView listView;
    private AudioDownLoadAdapter adapter;
    /**
     * The cursor currently shown in the list; this activity closes the previous one whenever a
     * non-empty replacement arrives.
     */
    private Cursor cursor;
    /**
     * Replaced on every page or album load; cancelling it finishes the activity, not just the
     * load.
     */
    private ProgressDialog loadingDialog;
    private TextView infoText;
    private Button selectAlbumButton;
    private Button downloadNowButton;
    private Button viewDownloadingButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.info("onCreate");
        context = this;
        downloadQueue = DownloadAlbumDataSourceFactory.getDownloadQueue();

        Intent intent = getIntent();
        // Falls back to -1 when the extra is missing; the value is only logged here and passed to
        // createAlbumController further down.
        int type = intent.getIntExtra("type", -1);
        LogUtil.info("type: " + type);

        // Android requires window features to be requested before setContentView, so this call
        // must stay above the layout and title-bar setup.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.audio_download);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_button_textview_button);
        ((TextView) findViewById(R.id.textview_tx)).setText(getString(R.string.download_batch));
        Button btnBack = (Button) findViewById(R.id.first_bt);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewDownloadingButton = (Button) findViewById(R.id.second_bt);
        viewDownloadingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, AudioDownLoadingActivity.class);
                // Forwards the controller's type rather than the raw intent extra.
                intent.putExtra("type", controller.getType());
                startActivity(intent);
            }
        });

        infoText = (TextView) findViewById(R.id.info_tx);
        selectAlbumButton = (Button) findViewById(R.id.select_album_bt);
        selectAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setItems(controller.getPageNames(), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Dialog indexes start at 0 but pages are numbered from 1, so picking the
                        // first entry (which = 0) selects page 1; choosing the page already shown
                        // does nothing.
                        if (!controller.isSamePage(which + 1)) {
                            controller.selectPage(which + 1);
                            // The two true flags make the dialog indeterminate and cancellable.
                            loadingDialog = ProgressDialog.show(context, getString(R.string.loading_tip), getString(R.string.mintus_tip), true, true);
                            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                                  @Override
                                                                  public void onCancel(DialogInterface dialogInterface) {
                                                                      finish();
                                                                  }
                                                              }
                            );
                            LogUtil.info("info: " + controller.getAlbumTitle());
                            loadSelectedAlbum();
                        } else {
                            LogUtil.info("same page id");
                        }
                    }
                });
                builder.show();
            }
        });

        downloadNowButton = (Button) findViewById(R.id.download_now_bt);
        downloadNowButton.setOnClickListener(new View.OnClickListener() {

                                                 @Override
                                                 public void onClick(View v) {
                                                     LogUtil.debug("click now");

                                                     // Returns how many rows were queued; the service is
                                                     // started only for a positive count, while the toast
                                                     // below is shown in every case.
                                                     int size = controller.enqueueDownloads(
                                                             adapter.getSelectedItems(),
                                                             cursor);
                                                     if(size > 0){
                                                         startDownload();
                                                     }
                                                     // The queue may now report a running download, so
                                                     // the "view downloading" button is re-evaluated.
                                                     updateBatchButton();
                                                     Toast.makeText(context, R.string.download_is_in_queune,
                                                             Toast.LENGTH_SHORT).show();
                                                 }
                                             }
        );

        PullToRefreshListView refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Pull-to-refresh is turned off; the widget serves as a plain list.
        refreshList.setMode(Mode.DISABLED);
        listView = refreshList.getRefreshableView();

        refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's holder is read from the view tag, so the checkbox toggled is the one
                // drawn in that row.
                AudioDownLoadAdapter.ItemViewHolder holder = (AudioDownLoadAdapter.ItemViewHolder) view.getTag();
                holder.checkBox.toggle();
                LogUtil.info("is select: " + holder.checkBox.isChecked());
                // the list has a header row, so item positions are shifted by one
                adapter.setSelected(i - 1, holder.checkBox.isChecked());
                adapter.notifyDataSetChanged();
                updateDownloadButton();
            }
        });

        CheckBox selectAllCheckBox = (CheckBox) findViewById(R.id.select_all_cb);
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The checkbox can be changed before the first cursor arrives, when there is no
                // adapter yet.
                if (adapter == null) {
                    return;
                }
                // Passes the cursor so every row, not just the visible ones, gets the new
                // selection.
                adapter.setAllSelected(cursor, checked);
                updateDownloadButton();
                adapter.notifyDataSetChanged();
            }
        });

        controller = Gorilla.getInstance().createAlbumController(type);
        // prepare() runs before loadPage(), which depends on the controller being set up.
        controller.prepare();

        loadingDialog = ProgressDialog.show(this, getString(R.string.loading_tip), getString(R.string.mintus_tip), true, true);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                              @Override
                                              public void onCancel(DialogInterface dialogInterface) {
                                                  finish();
                                              }
                                          }
        );
        // The result does not come back from this call; it arrives as a handler message that ends
        // in onCursorLoaded or in an error exit.
        loadPage();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.info("onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A download can start or finish while another screen is in front, so the button state is
        // rechecked every time this screen returns.
        updateBatchButton();
    }

    private void refreshInfo() {
        // A null text or title leaves the label unchanged instead of clearing it.
        if (controller.getInfoText() != null) {
            infoText.setText(controller.getInfoText());
        }
        if (controller.getAlbumTitle() != null) {
            selectAlbumButton.setText(controller.getAlbumTitle());
        }
        updateDownloadButton();
        updateBatchButton();
    }

    private void updateDownloadButton() {
        // Needs a non-null adapter; it is reached after the adapter exists, from refreshInfo, a
        // row click, or the guarded select-all listener.
        downloadNowButton.setEnabled(adapter.hasSelection());
    }

    private void updateBatchButton() {
        viewDownloadingButton.setEnabled(downloadQueue.isDownloading());
    }

    private void loadPage() {
        LogUtil.info("load page in");
        // The callbacks do no UI work themselves; they only post a message, which moves the work
        // onto the main thread.
        controller.loadPage(new DataCallbacks.LoadCallback() {
            @Override
            public void onSucceed() {
                LogUtil.info("onSucceed");
                handler.sendEmptyMessage(0);

            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(1);
            }
        });
    }

    private void loadSelectedAlbum() {
        LogUtil.info("loadAlbumSelected in");
        // Uses the same 0/1 message protocol as loadPage, but loads the album chosen through
        // selectPage.
        controller.loadAlbumSelected(new DataCallbacks.LoadCallback() {
            @Override
            public void onSucceed() {
                LogUtil.info("onSucceed");
                handler.sendEmptyMessage(0);

            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Runs on the main thread via the handler. The previous cursor is closed only when the
     * controller's new one has rows, and changeCursor swaps it into an existing adapter. An empty
     * result leaves the list and labels as they were.
     */
    private void onCursorLoaded() {
        //hiding the indicating loading dialog
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        Cursor newCursor = controller.getCursor();
        LogUtil.info("cursor size: " + (newCursor == null ? 0 : newCursor.getCount()));
        if (null != newCursor && newCursor.getCount() > 0) {
            closeCursor(cursor);
            cursor = newCursor;
            // The first non-empty cursor creates the adapter; later loads reuse it with the new
            // cursor.
            if (adapter == null) {
                adapter = new AudioDownLoadAdapter(context, cursor);
                listView.setAdapter(adapter);
                // Position 0 is the header row, so selecting 1 scrolls to the first real item.
                listView.setSelection(1);
            } else {
                adapter.changeCursor(cursor);
            }
            refreshInfo();
        } else {
            // An empty result is never shown, so it is closed here and does not leak.
            closeCursor(newCursor);
        }
    }

    private void closeCursor(Cursor cursor) {
        // Accepts null and already-closed cursors, so callers need no checks of their own.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Static so it holds no hidden reference to the activity; the only link is the weak reference
     * below.
     */
    static class DownloadHandler extends Handler {
        private WeakReference<AudioDownLoadActivity> activityRef;

        public DownloadHandler(AudioDownLoadActivity activity) {
            this.activityRef = new WeakReference<AudioDownLoadActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            AudioDownLoadActivity activity = activityRef.get();
            // The activity has been collected, so the message is dropped.
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                // 10000 is handled the same as a successful load.
                case 10000:
                    activity.onCursorLoaded();
                    break;
                case 1:
                    // The dialog is dismissed before finish(), so it is not left attached to a
                    // closing window.
                    if (activity.loadingDialog.isShowing()) {
                        activity.loadingDialog.dismiss();
                    }
                    Toast toast = Toast.makeText(
                            activity.context,
                            activity.getString(R.string.http_error),
                            Toast.LENGTH_SHORT);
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
     * DownloadService receives flag value 5 through the "flag" extra; how it handles that value is
     * decided by the service.
     */
    void startDownload() {
        Intent intent = new Intent(this, DownloadService.class);
        int flag = 5;
        intent.putExtra("flag", flag);
        startService(intent);
    }
}
