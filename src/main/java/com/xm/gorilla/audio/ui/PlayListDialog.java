/*
 * Shows the current play list in a reusable pull-to-refresh dialog and reports the user's choices
 * to the owning activity through that activity's Handler. Data comes from the shared AudioSite:
 * each load, reverse or page-select call passes a SimpleCallback, which posts a code to the
 * activity handler and a code to uiHandler, and uiHandler then swaps in a fresh play-list cursor
 * through refreshList. The Dialog object is built once in the constructor, and open rebuilds its
 * content and listeners on each call. dismiss, the close button and the back key all go through
 * resetDialog, which closes the cursor and drops the adapter.
 */
package com.xm.gorilla.audio.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CursorListAdapter2;
import com.xm.gorilla.audio.AudioSite;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.util.Logger;

public class PlayListDialog {
    private Activity ownerActivity;
    private Handler activityHandler;
    private Dialog dialog;
    private Context context;
    private AudioSite audioSite;
    private ListView listView;
    private CursorListAdapter2 adapter;
    private Cursor cursor;
    /**
     * One past the index of the last visible row, rewritten on every scroll event; only the scroll
     * listener reads it.
     */
    private int lastVisibleItem;
    private ProgressDialog progressDialog;
    /**
     * Cursor row of the item treated as current: it is the row scrolled to on the first fill, taps
     * on it are not forwarded, and reversing the list resets it to 0.
     */
    private int selectedPosition;
    private Button selectAlbumButton;
    /**
     * Passed unchanged as the first argument of the AudioSite load-more and reverse calls in this
     * class.
     */
    private Object request;
    private LayoutInflater inflater;
    /**
     * Footer row shown while another page is expected at the end of the list; it is inflated anew
     * on each open.
     */
    private View loadingView;
    private PullToRefreshListView pullRefreshList;

    /**
     * Only the dialog shell and the inflater are made here; content, listeners and data are set up
     * in open, so open must run before the dialog shows anything.
     */
    public PlayListDialog(Activity activity, Handler handler) {
        this.ownerActivity = activity;
        this.activityHandler = handler;
        dialog = new Dialog(ownerActivity, R.style.dialog);
        inflater = ownerActivity.getLayoutInflater();
        cursor = null;
    }

    public void dismiss() {
        resetDialog();
    }

    /**
     * Clearing adapter makes the next refreshList create a new adapter and scroll to
     * selectedPosition again, instead of only swapping the cursor of an adapter bound to a layout
     * that the next open replaces.
     */
    private void resetDialog() {
        closeCursor(cursor);
        adapter = null;
        dialog.dismiss();
    }

    /**
     * id is stored as the row to scroll to and to ignore taps on. Each call inflates a new layout
     * and registers every listener again before the first refreshList and show.
     */
    public void open(int id, int request) {
        Logger.debug("open");
        selectedPosition = id;//准备设置播放列表项选中状态
        Logger.debug("current pos: " + selectedPosition);
        View layout = inflater.inflate(R.layout.audio_play_list, null);
        dialog.setContentView(layout);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                Logger.debug(" keyEvent.getRepeatCount(): " + keyEvent.getRepeatCount());
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Acting only on the first event of a held key keeps key repeats from
                    // resetting again; returning false leaves the back key unconsumed, so the
                    // dialog still runs its own back handling.
                    if (keyEvent.getRepeatCount() == 0) {
                        resetDialog();
                    }
                }
                return false;
            }
        });
        // This context of the inflated layout is later used for the album picker, the progress
        // dialog, the adapter and the error toast.
        context = layout.getContext();
        audioSite = AudioSite.getSite();
        Button button = (Button) layout.findViewById(R.id.closeBtn);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resetDialog();
            }
        });

        button = (Button) layout.findViewById(R.id.reverse_bt);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                reverseList();
            }
        });

        selectAlbumButton = (Button) layout.findViewById(R.id.select_album_bt);
        selectAlbumButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(audioSite.getAlbumInfo(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Menu indices start at 0 and page ids at 1, so choosing the first album
                        // (which = 0) asks for page 1; picking the page already shown reloads
                        // nothing.
                        int pageId = which + 1;
                        if (!audioSite.isCurrentPageId(pageId)) {
                            audioSite.setAlbumSelectPageId(pageId);
                            loadSelectedPage();
                        } else {
                            Logger.debug("same page id");
                        }
                    }
                });
                builder.show();
            }
        });
        // Kept invisible in the dialog, though updateAlbumText still sets its label after each
        // refresh.
        selectAlbumButton.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = LayoutInflater.from(context);
        loadingView = inflater.inflate(R.layout.loading_item, null);
        pullRefreshList = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);
        setLabels(pullRefreshList);
        // Pulling down runs loadDownMore and pulling up runs loadUpMore, each only while AudioSite
        // reports more rows in that direction.
        pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        listView = pullRefreshList.getRefreshableView();
        pullRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> viewGroup, View itemView, final int tempPosition, long id) {
                // Positions here count one leading row before the cursor rows, matching the + 1 in
                // refreshList's setSelection: a tap on position 3 gives row 2, which is sent as
                // code 6 only if the cursor has at least 3 rows and row 2 is not already selected.
                final int index = tempPosition - 1;
                Logger.debug("click pos " + index);
                Logger.debug("current pos " + selectedPosition);
                if (cursor != null && cursor.getCount() > index && index != selectedPosition) {
                    Message message = activityHandler.obtainMessage();
                    message.what = 6;
                    message.obj = index;
                    message.sendToTarget();
                }

            }
        });

        //增加加载更多图片
        pullRefreshList.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Set when the last row is visible while more can load and cleared once scrolling
            // stops, so one scroll to the end triggers one loadUpMore.
            private boolean reachedEnd = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (reachedEnd && scrollState == SCROLL_STATE_IDLE) {
                    reachedEnd = false;
                    Logger.debug("onScrollStateChanged: get next page");
                    loadUpMore();
                }
            }

            @Override
            public void onScroll(
                    AbsListView view,
                    int firstVisibleItem,
                    int visibleItemCount,
                    int totalItemCount
            ) {
                // Example: first visible 10 with 8 visible gives 18; with 18 rows in total the end
                // of the list has been reached.
                lastVisibleItem = firstVisibleItem + visibleItemCount;
                if (lastVisibleItem > 0) {
                    if (lastVisibleItem == totalItemCount) {
                        if (adapter != null && audioSite.playListUpHasMore()) {
                            reachedEnd = true;
                            // Adding only while exactly one footer is present keeps repeated
                            // scroll events at the end from adding loadingView more than once.
                            if (listView.getFooterViewsCount() == 1) {
                                listView.addFooterView(loadingView);
                            }
                        }
                    }
                }
            }
        });

        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (audioSite.playListDownHasMore()) {
                    Logger.error("down");
                    loadDownMore();
                } else {
                    // Code 3 only ends the refresh animation, so the pull indicator stops when
                    // there is nothing to fetch.
                    uiHandler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (audioSite.playListUpHasMore()) {
                    Logger.debug("up");
                    loadUpMore();
                } else {
                    uiHandler.sendEmptyMessage(3);
                }
            }
        });

        // Fills the list before the dialog is shown; a null or empty play-list cursor leaves the
        // list blank until a later refresh.
        refreshList(true);//刷新列表，去掉loadMore功能
        dialog.show();
    }

    private void setLabels(PullToRefreshListView pullRefreshList) {
        // getLoadingLayoutProxy(true, false) addresses the start indicator and (false, true) the
        // end one; both get pull, refreshing and release labels.
        ILoadingLayout loadingLayoutProxy = pullRefreshList.getLoadingLayoutProxy(true, false);
        loadingLayoutProxy.setPullLabel("下拉刷新...");
        loadingLayoutProxy.setRefreshingLabel("正在载入...");
        loadingLayoutProxy.setReleaseLabel("放开刷新...");
        loadingLayoutProxy = pullRefreshList.getLoadingLayoutProxy(false, true);
        loadingLayoutProxy.setPullLabel("上拉刷新...");
        loadingLayoutProxy.setRefreshingLabel("正在载入...");
        loadingLayoutProxy.setReleaseLabel("放开刷新...");
    }

    private void loadUpMore() {
        Logger.debug("loadUpMore in");
        // On success code 7 goes to the activity and code 0 refreshes with the footer removed; on
        // failure code 2 shows an error toast and ends the refresh animation.
        audioSite.loadUpMoreThirdList(request, new Callbacks.SimpleCallback() {
            public void onSucceed() {
                Logger.debug("onSucceed");
                activityHandler.sendEmptyMessage(7);
                uiHandler.sendEmptyMessage(0);
            }

            public void onFailed() {
                uiHandler.sendEmptyMessage(2);
            }
        });
    }

    private void loadDownMore() {
        Logger.debug("loadDownMore in");
        // Same flow as loadUpMore, except that success sends uiHandler code 1, which refreshes
        // without removing the footer.
        audioSite.loadDownMoreThirdList(request, new Callbacks.SimpleCallback() {
            public void onSucceed() {
                Logger.debug("onSucceed");
                activityHandler.sendEmptyMessage(7);
                uiHandler.sendEmptyMessage(1);
            }

            public void onFailed() {
                uiHandler.sendEmptyMessage(2);
            }
        });
    }

    private void loadSelectedPage() {
        // Indeterminate and cancelable; canceling only dismisses it and does not stop the page
        // load.
        progressDialog = ProgressDialog.show(context, context.getString(R.string.loading_tip),
                context.getString(R.string.mintus_tip), true, true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                progressDialog.dismiss();
            }
        });
        Logger.debug("info: " + audioSite.getSelectAlbumInfo());
        // The page is fetched only for an album that is not a downloaded one; on success the
        // callback sends code 11 to the activity before refreshing.
        if (!audioSite.isPlayDownloadAlbum()) {
            audioSite.thirdListLoadByPage(audioSite.getAlbumDownload().getSelectPageId());
            audioSite.loadThirdList(null, new Callbacks.SimpleCallback() {
                public void onSucceed() {
                    Logger.debug("onSucceed");
                    progressDialog.dismiss();
                    activityHandler.sendEmptyMessage(11);
                    uiHandler.sendEmptyMessage(1);
                }

                public void onFailed() {
                    progressDialog.dismiss();
                    uiHandler.sendEmptyMessage(2);
                }
            });
        }
    }

    private void reverseList() {
        audioSite.reversePlayList(request, new Callbacks.SimpleCallback() {
            public void onSucceed() {
                Logger.debug("onSucceed");
                Message message = activityHandler.obtainMessage();
                message.what = 10;
                message.obj = 0;
                message.sendToTarget();
                // The reversed list is marked at row 0, the same row announced to the activity
                // with code 10.
                selectedPosition = 0;
                uiHandler.sendEmptyMessage(0);
            }

            public void onFailed() {
                uiHandler.sendEmptyMessage(2);
            }
        });
    }

    private void updateAlbumText() {
        if (audioSite.getSelectAlbumInfo() != null) {
            selectAlbumButton.setText(audioSite.getSelectAlbumInfo());
        }
    }

    /**
     * The old cursor is closed before the new one is fetched, and only a non-empty result updates
     * the list. The first fill creates the adapter and scrolls to selectedPosition + 1 to allow
     * for the leading row; later fills swap the cursor so the scroll position stays.
     */
    private void refreshList(Boolean removeFooter) {
        closeCursor(cursor);
        cursor = audioSite.getPlayListCursor();
        Logger.debug("cursor size: " + (cursor == null ? "null" : String.valueOf(cursor.getCount())));
        if (cursor != null && cursor.getCount() > 0) {
            if (removeFooter) {
                listView.removeFooterView(loadingView);
            }
            pullRefreshList.onRefreshComplete();
            if (adapter == null) {
                adapter = new CursorListAdapter2(context, cursor, true);
                listView.setAdapter(adapter);
                listView.setSelection(selectedPosition + 1);
            } else {
                adapter.changeCursor(cursor);
            }
            updateAlbumText();
        }
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Handler() binds to the Looper of the thread that constructs the dialog, so list updates
     * posted from AudioSite callbacks run there. Codes: 0 refreshes and drops the footer, 1
     * refreshes and keeps it, 2 shows an error toast, 3 means nothing more to load; 2 and 3 only
     * end the refresh animation.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    refreshList(true);
                    break;
                case 1:
                    refreshList(false);
                    break;
                case 2:
                    Toast.makeText(context, context.getString(R.string.http_error), Toast.LENGTH_SHORT).show();
                    pullRefreshList.onRefreshComplete();
                    break;
                case 3:
                    Logger.debug("MSG_NO_MORE_DATA");
                    pullRefreshList.onRefreshComplete();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
