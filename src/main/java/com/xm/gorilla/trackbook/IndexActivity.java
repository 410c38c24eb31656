/*
 * Lists a book's chapter index and opens the reader at a tapped chapter. onCreate reads the book
 * id, starting chapter and type from the intent, gets the BookApi and fills the list through
 * refreshIndex when the index has rows. Scrolling to the last row while the index count differs
 * from the shown count sets a pending flag; once scrolling goes idle, MSG_GET_NEXT_PAGE re-queries
 * the index. Chapter loads report through IndexHandler: success opens ContentActivity and
 * finishes, failure opens NewSourceActivity, and an unreadable chapter starts a source search. A
 * chosen source is applied by changeSource and then reloads the current chapter.
 */
package com.xm.gorilla.trackbook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CursorListAdapter2;
import com.xm.gorilla.callback.BookApi;
import com.xm.gorilla.callback.Callbacks.ChapterLoaderCallback;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class IndexActivity extends Activity {
    private static final String TAG = "com.xm.gorilla.trackbook.IndexActivity";

    private ListView listView;
    private PullToRefreshListView pullListView;

    private CursorListAdapter2 chapterAdapter;
    /**
     * Loading row appended below the list while more chapters are pending; refreshIndex removes it
     * once rows are present.
     */
    private View footerView;
    private ProgressDialog progressDialog;
    private IndexHandler handler;

    private BookApi bookStory;

    private String bookId;
    /**
     * Starting chapter from the intent; the first fill scrolls to chapterId + 1.
     */
    private int chapterId;
    private int type;

    private Cursor cursor;
    /**
     * Row count of the cursor currently shown; hasChapterCountChanged compares a fresh count
     * against it.
     */
    private int cursorCount = 0;
    private Context context;
    private int indexCount;

    private TrackDialogs sourceSearcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Logger.d("onCreate");

        setContentView(R.layout.mobile_common_list);
        context = this;
        handler = new IndexHandler(this);

        sourceSearcher = new TrackDialogs();

        footerView = LayoutInflater.from(context).inflate(R.layout.loading_item, null);
        pullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Only pulling from the end is enabled.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView = pullListView.getRefreshableView();
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Logger.d("SELECT position: " + position);
                // List positions run one ahead of chapter indices, so tapping position 3 loads
                // chapter 2.
                loadChapter(position - 1);
            }
        });

        pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set when the last row is visible and the index count has changed, and consumed on
            // the next idle scroll state.
            private boolean pendingNextPage = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Refreshing only once scrolling settles keeps the cursor swap from happening
                // during a fling.
                if (this.pendingNextPage && scrollState == SCROLL_STATE_IDLE) {
                    this.pendingNextPage = false;
                    Logger.d("onScrollStateChanged: get next page");
                    handler.sendEmptyMessage(MSG_GET_NEXT_PAGE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Equals totalItemCount only when the last row is on screen; for example first 10,
                // visible 8, total 18 gives 18.
                int lastVisibleIndex = (firstVisibleItem + visibleItemCount);
                // The > 0 check skips an empty list, where 0 == 0 would otherwise count as
                // reaching the end.
                if (lastVisibleIndex > 0 && lastVisibleIndex == totalItemCount) {
                    if (chapterAdapter != null) {
                        // Runs a fresh index query on each scroll callback that shows the last
                        // row.
                        if (hasChapterCountChanged()) {
                            this.pendingNextPage = true;
                            // Adds the loading row only while exactly one footer exists, so
                            // repeated scroll callbacks do not add it twice.
                            if (listView.getFooterViewsCount() == 1) {
                                listView.addFooterView(footerView);
                                Logger.d("onScroll is last row");
                            }
                        }
                    }
                }
            }
        });

        Intent intent = getIntent();
        bookId = intent.getStringExtra("book_id");
        chapterId = intent.getIntExtra("chapter_id", 0);
        type = intent.getIntExtra("type", -1);

        bookStory = Gorilla.getInstance().getBookStory(type);
        Logger.d("mBookID: " + bookId);
        Logger.d("mChapterID: " + chapterId);
        Logger.d("mChapterID: " + type);

        // This cursor is closed and replaced by refreshIndex; only when it has rows is the list
        // filled.
        cursor = bookStory.getChapterIndex();
        indexCount = cursor.getCount();
        Logger.d("index count: " + indexCount);
        if (indexCount > 0) {
            refreshIndex();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d("onDestroy");
        cursor.close();
    }

    private static final int MSG_GET_NEXT_PAGE = 2;
    private static final int MSG_LOAD_CHAPTER_SUCCESS = 0;
    private static final int MSG_LOAD_CHAPTER_FAILED = 1;

    /**
     * Swaps in a fresh index cursor and updates cursorCount; with zero rows the list and footer
     * are left unchanged.
     */
    private void refreshIndex() {

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = bookStory.getChapterIndex();
        cursorCount = cursor.getCount();

        Logger.d("refresh: " + cursorCount);
        if (cursorCount > 0) {
            listView.removeFooterView(footerView);

            // The first fill creates the adapter and scrolls to chapterId + 1, matching the
            // one-position offset used on clicks; chapterId 5 selects position 6.
            if (chapterAdapter == null) {
                chapterAdapter = new CursorListAdapter2(context, cursor, true);
                listView.setAdapter(chapterAdapter);
                listView.setSelection(chapterId + 1);
            } else {

                // Later refreshes reuse the adapter and keep the scroll position.
                chapterAdapter.changeCursor(cursor);
            }
        }
    }

    /**
     * Opens a temporary index cursor only to count it, closes it, and reports whether the count
     * differs from the rows shown.
     */
    private Boolean hasChapterCountChanged() {
        Cursor tempCursor = bookStory.getChapterIndex();
        int tempCursorCount = tempCursor.getCount();
        tempCursor.close();
        return tempCursorCount != cursorCount;
    }

    private static final int MSG_CHANGE_SOURCE_SUCCESS = 6;
    private static final int MSG_CHANGE_SOURCE_FAILED = 7;
    private static final int MSG_CHANGE_SOURCE = 101;
    private static final int MSG_SEARCH_NEW_SOURCE = 3;
    private static final int MSG_ERROR_NET = 5;

    /**
     * Holds the activity weakly and drops any message that arrives after it has been collected.
     */
    private static class IndexHandler extends Handler {
        private WeakReference<IndexActivity> activityRef;

        public IndexHandler(IndexActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IndexActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_SEARCH_NEW_SOURCE:
                    activity.searchSource();
                    break;
                case MSG_CHANGE_SOURCE_SUCCESS:
                    Logger.d("receive MSG_CHANGE_SOURCE_SUCCESS");
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }

                    activity.loadCurrentChapter();
                    break;
                case MSG_CHANGE_SOURCE:
                    // obj carries the chosen source id as a Long.
                    activity.changeSource((Long) msg.obj);
                    break;
                case MSG_CHANGE_SOURCE_FAILED:
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    Toast.makeText(activity.context, activity.getString(R.string.http_error), Toast.LENGTH_SHORT)
                        .show();
                    break;
                case MSG_LOAD_CHAPTER_SUCCESS:
                    Logger.d("MSG_LOAD_CHAPTER_SUCCESS");
                    // arg1 holds the chapter index that loadChapter stored in the message.
                    int chapterId = msg.arg1;
                    Intent intent = new Intent(activity.context, ContentActivity.class);
                    intent.putExtra("book_id", activity.bookId);
                    intent.putExtra("chapter_id", chapterId);
                    intent.putExtra("type", activity.type);
                    activity.startActivity(intent);
                    // Finishing removes the index from the back stack, so leaving the reader does
                    // not return to it.
                    activity.finish();
                    break;
                case MSG_LOAD_CHAPTER_FAILED:
                    Logger.d("MSG_LOAD_CHAPTER_FAILED");
                    activity.openNewSourceActivity(msg.arg1);
                    break;
                case MSG_GET_NEXT_PAGE:
                    activity.refreshIndex();
                    break;
                case MSG_ERROR_NET:
                    Toast.makeText(activity.context, activity.getString(R.string.http_error), Toast.LENGTH_SHORT)
                        .show();
                    break;
            }
        }
    }

    /**
     * After a source change, reloads whichever chapter BookApi reports as current, not the one
     * originally tapped.
     */
    private void loadCurrentChapter() {
        int chapterID = bookStory.getCurrentChapterID();
        Logger.d("loadChapter chapterID:" + chapterID);
        loadChapter(chapterID);
    }

    /**
     * The chapter is final so the callback can copy it into arg1 for the handler.
     */
    private void loadChapter(final int chapter) {
        progressDialog = ProgressDialog.show(this, getString(R.string.loading_tip),
                getString(R.string.mintus_tip), true, true);

        bookStory.loadChapter(chapter, new ChapterLoaderCallback() {
            @Override
            public void onChapterLoaderSuccess(String text) {
                Logger.d("load chapter success!");
                progressDialog.dismiss();
                Message message = handler.obtainMessage();
                message.what = MSG_LOAD_CHAPTER_SUCCESS;
                message.arg1 = chapter;
                message.sendToTarget();
            }

            @Override
            public void onChapterLoaderFailed() {
                Logger.d("load chapter failed!");
                progressDialog.dismiss();
                Message message = handler.obtainMessage();
                message.what = MSG_LOAD_CHAPTER_FAILED;
                message.arg1 = chapter;
                message.sendToTarget();
            }

            @Override
            public void onChapterLoaderUnReadable() {
                Logger.d("onChapterLoaderUnReadable!");
                progressDialog.dismiss();
                // An unreadable chapter starts a source search instead of opening
                // NewSourceActivity.
                handler.sendEmptyMessage(MSG_SEARCH_NEW_SOURCE);
            }
        });
    }

    private void openNewSourceActivity(int chapter) {
        Logger.d("loadNewSourceActivity");
        Intent intent = new Intent();
        intent.setClass(context, NewSourceActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("chapter_id", chapter);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private void searchSource() {
        Logger.d("searchSource in");

        // The handler and MSG_CHANGE_SOURCE are handed over; the handler treats that code as
        // carrying the picked source id as a Long.
        sourceSearcher.searchSource(this, handler, bookStory, MSG_CHANGE_SOURCE);
    }

    private void changeSource(Long sourceId) {
        Logger.d("changeSource: " + sourceId);
        // The callbacks do not dismiss this dialog; the handler does so when it receives the
        // success or failure message.
        progressDialog = ProgressDialog.show(this, getString(R.string.loading_tip),
                getString(R.string.mintus_tip), true, true);

        bookStory.changeSource(sourceId, new SimpleCallback() {
            @Override
            public void onSucceed() {
                handler.sendEmptyMessage(MSG_CHANGE_SOURCE_SUCCESS);
            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(MSG_CHANGE_SOURCE_FAILED);
            }
        });
    }
}
