/*
 * Shows the paged audio list held by the shared AudioSite and lets the user open an item, load
 * more rows, switch album page, reverse the order or open batch download. onCreate wires the
 * views, calls thirdListInit and loads the first page behind a cancelable progress dialog. Every
 * AudioSite callback posts a code to ThirdActivityHandler, whose code 0 calls refreshList to swap
 * in the latest cursor and whose code 1 reports a network error and closes the screen. onResume
 * rereads the cursor through reloadData, so rows changed while another screen was open appear on
 * return.
 */
package com.xm.gorilla.audio.ui;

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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CursorListAdapter2;
import com.xm.gorilla.audio.AudioSite;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

/**
 * 音频服务数据列表界面
 */
public class ThirdActivity extends Activity {
    private Cursor cursor;
    private CursorListAdapter2 adapter;
    private ListView listView;
    /**
     * Sum of the first visible index and the visible count from the last scroll event; only the
     * scroll listener reads it.
     */
    private int lastVisibleItem;
    /**
     * Shown for the first load and for album-page changes; refreshList and the error path dismiss
     * it only while it is still showing.
     */
    private ProgressDialog progressDialog;
    private TextView infoText;
    private Button selectAlbumButton;
    private AudioSite audioSite;
    /**
     * Created with the activity and shared by every load and reverse callback.
     */
    private ThirdActivityHandler handler = new ThirdActivityHandler(this);
    private Context context;
    private Button reverseButton;
    private View loadingView;//加载更多视图

    /**
     * A custom Handler that is used to run task call backs on the UI thread.
     * This implementation uses a weak reference to an Activity so memory is not leaked.
     */
    static class ThirdActivityHandler extends Handler {

        /**
         * Holding the activity weakly lets it be collected while messages are still queued.
         */
        private WeakReference<ThirdActivity> activityRef;

        public ThirdActivityHandler(ThirdActivity activity) {

            activityRef = new WeakReference<ThirdActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes 0 and 10000 both refresh the list; code 1 dismisses any progress dialog, shows
            // the error toast and finishes the activity, so any failed load or reverse leaves this
            // screen.
            ThirdActivity activity = activityRef.get();
            switch (msg.what) {
                case 0:
                    activity.refreshList();
                    break;
                case 1:
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    Toast.makeText(activity.context, activity.getString(R.string.http_error), Toast.LENGTH_SHORT).show();
                    activity.finish();
                    break;
                case 10000://刷新列表
                    activity.refreshList();
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("onCreate");
        context = this;
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        Logger.debug("title: " + title);
        // A custom title must be requested before setContentView, and its layout is set with
        // setFeatureInt only after the content view.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.audio_third);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_button_textview_button);
        TextView titleTextView = (TextView) findViewById(R.id.textview_tx);
        titleTextView.setText(title);

        LayoutInflater inflater = LayoutInflater.from(context);
        loadingView = inflater.inflate(R.layout.loading_item, null);
        PullToRefreshListView pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Only pulling from the end is enabled here; there is no pull-down refresh.
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        listView = pullRefreshList.getRefreshableView();
        pullRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                Logger.debug(": position");
                // The row id, not the position, picks the item, so extra header or footer rows do
                // not shift it; an item that is not free shows AudioSite's tip instead of opening.
                if (audioSite.isThirdListItemFree(id)) {
                    audioSite.onThirdListClick(id, context);
                } else {
                    Toast.makeText(context, audioSite.getThirdListItemTip(id), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //增加加载更多图片
        pullRefreshList.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Set by onScroll at the end of the list and cleared when scrolling stops, so one
            // scroll to the bottom loads one page.
            private boolean reachedEnd = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (reachedEnd && scrollState == SCROLL_STATE_IDLE) {
                    reachedEnd = false;
                    Logger.debug("onScrollStateChanged: get next page");
                    loadMorePage();
                }
            }

            @Override
            public void onScroll(
                    AbsListView view,
                    int firstVisibleItem,
                    int visibleItemCount,
                    int totalItemCount
            ) {
                // Example: first visible 20 with 6 visible gives 26; with 26 rows in total the
                // last row is on screen.
                lastVisibleItem = firstVisibleItem + visibleItemCount;
                if (lastVisibleItem > 0) {
                    if (lastVisibleItem == totalItemCount) {
                        if (adapter != null && audioSite.hasUpMoreThirdList()) {
                            reachedEnd = true;
                            // Adding only when exactly one footer exists keeps repeated
                            // end-of-list events from adding loadingView again.
                            if (listView.getFooterViewsCount() == 1) {
                                listView.addFooterView(loadingView);
                                Logger.debug("onScroll is last row");
                            }
                        }
                    }
                }
            }
        });

        infoText = (TextView) findViewById(R.id.info_tx);
        selectAlbumButton = (Button) findViewById(R.id.select_album_bt);
        selectAlbumButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(audioSite.getAlbumInfo(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Menu index 0 is page id 1; picking the current page again does nothing.
                        int pageId = which + 1;
                        if (!audioSite.isCurrentPageId(pageId)) {
                            audioSite.setAlbumSelectPageId(pageId);
                            progressDialog = ProgressDialog.show(context, getString(R.string.loading_tip),
                                    getString(R.string.mintus_tip), true, true);
                            // Canceling here closes the whole activity, as with the first-load
                            // dialog.
                            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialogInterface) {
                                    finish();
                                }
                            });
                            Logger.debug("info: " + audioSite.getSelectAlbumInfo());
                            // The chosen page is set in AudioSite before loadFirstPage, so the
                            // reload fetches that page; refreshList then dismisses the progress
                            // dialog.
                            audioSite.thirdListLoadByPage(audioSite.getAlbumDownload().getSelectPageId());
                            loadFirstPage();
                        } else {
                            Logger.debug("same page id");
                        }
                    }
                });
                builder.show();
            }
        });

        Button downloadButton = (Button) findViewById(R.id.first_bt);
        downloadButton.setText(R.string.content_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, BatchDownLoadActivity.class);
                startActivity(intent);
            }
        });

        reverseButton = (Button) findViewById(R.id.second_bt);
        reverseButton.setText(R.string.cy_reverse);
        reverseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No request object is passed; success refreshes the list, and failure closes the
                // activity through code 1.
                audioSite.reversePlayList(null, new Callbacks.SimpleCallback() {
                    public void onSucceed() {
                        Logger.debug("onSucceed");
                        handler.sendEmptyMessage(0);
                    }

                    public void onFailed() {
                        handler.sendEmptyMessage(1);
                    }
                });
            }
        });

        // The listeners above read audioSite only when invoked, after onCreate has set it here.
        audioSite = AudioSite.getSite();

        // Prepares AudioSite's list state before the first page is requested.
        audioSite.thirdListInit();

        // Canceling this first-load dialog finishes the activity.
        progressDialog = ProgressDialog.show(this, getString(R.string.loading_tip),
                getString(R.string.mintus_tip), true, true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });

        loadFirstPage();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, while the first page may still be loading; a null
        // or empty cursor then leaves the list as it is.
        reloadData();
    }

    /**
     * Loads with no request object; success posts code 0 and failure code 1, so a failed load
     * finishes the activity.
     */
    private void loadFirstPage() {
        Logger.debug("load page in");
        audioSite.loadThirdList(null, new Callbacks.SimpleCallback() {
            public void onSucceed() {
                Logger.debug("onSucceed");
                handler.sendEmptyMessage(0);
            }

            public void onFailed() {
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Fetches the next page when the end of the list is reached, posting the same codes as
     * loadFirstPage.
     */
    private void loadMorePage() {
        Logger.debug("loadPageMore in");
        audioSite.loadUpMoreThirdList(null, new Callbacks.SimpleCallback() {
            public void onSucceed() {
                Logger.debug("onSucceed");
                handler.sendEmptyMessage(0);
            }

            public void onFailed() {
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Each label changes only when AudioSite returns non-null text; otherwise the previous text
     * stays.
     */
    private void updateHeader() {
        if (audioSite.getDownloadTotal() != null) {
            infoText.setText(audioSite.getDownloadTotal());
        }
        if (audioSite.getSelectAlbumInfo() != null) {
            selectAlbumButton.setText(audioSite.getSelectAlbumInfo());
        }
    }

    /**
     * The new cursor is fetched before the old one is closed, so a null or empty result leaves the
     * current rows on screen and only closes the unused cursor. loadingView is removed before the
     * data changes; the first fill creates the adapter and selects position 1, later fills swap
     * the cursor and keep the scroll position.
     */
    private void refreshList() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Cursor newCursor = audioSite.getThirdListCursor();
        Logger.debug("cursor size: " + (newCursor == null ? 0 : newCursor.getCount()));
        if (newCursor != null && newCursor.getCount() > 0) {
            closeCursor(cursor);
            cursor = newCursor;
            //在更新新数据前先移除
            listView.removeFooterView(loadingView);
            if (adapter == null) {
                adapter = new CursorListAdapter2(context, cursor, true);
                listView.setAdapter(adapter);
                listView.setSelection(1);
            } else {
                adapter.changeCursor(cursor);
            }
            updateHeader();
        } else {
            closeCursor(newCursor);
        }
    }

    /**
     * Same cursor swap as refreshList, but it neither dismisses the progress dialog nor updates
     * the header texts.
     */
    private void reloadData() {
        Logger.debug("reLoadData ");
        Cursor newCursor = audioSite.getThirdListCursor();
        Logger.debug("cursor size: " + (newCursor == null ? 0 : newCursor.getCount()));
        if (newCursor != null && newCursor.getCount() > 0) {
            closeCursor(cursor);
            cursor = newCursor;
            //在更新新数据前先移除
            listView.removeFooterView(loadingView);
            if (adapter == null) {
                adapter = new CursorListAdapter2(context, cursor, true);
                listView.setAdapter(adapter);
                listView.setSelection(1);
            } else {
                adapter.changeCursor(cursor);
            }
        } else {
            closeCursor(newCursor);
        }
    }

    /**
     * Skips null and already closed cursors, so it can be called on any stored or freshly fetched
     * cursor.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

}
