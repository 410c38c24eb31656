/*
 * Shows the books stored locally and reopens a tapped book at its current chapter. Each onResume
 * shows a progress dialog and re-queries getLocalBookByDate, then posts a message whose handling
 * builds a new BookShelfAdapter over that cursor. Tapping a row moves the cursor to that row and
 * hands it to BookApi.onLocalItemClick; on success the handler loads the current chapter and opens
 * ContentActivity. LocalHandler dismisses any showing progress dialog before dispatching each
 * message. The adapter is given the handler, and MSG_REMOVE_ITEM carries a book id string whose
 * removal rebuilds the list or finishes the activity when none are left.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.BookShelfAdapter;
import com.xm.gorilla.callback.BookApi;
import com.xm.gorilla.callback.Callbacks.ChapterLoaderCallback;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class LocalActivity extends Activity {
    private ListView listView;
    private BookShelfAdapter adapter;
    private Context context;
    private BookApi bookStory;
    /**
     * Created at field initialization, so it exists before onCreate and before any adapter is
     * given it.
     */
    private LocalHandler handler = new LocalHandler(this);
    private Cursor cursor;
    private ProgressDialog progressDialog;
    private int chapterId;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", -1);
        setTitle(intent.getStringExtra("title"));

        // Requested before setContentView, as window features must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Logger.d("onCreate in!");
        context = this;
        setContentView(R.layout.mobile_common_list);

        PullToRefreshListView pullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Pull gestures are turned off; the list is reloaded only on resume and after removals.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView = pullListView.getRefreshableView();

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.d("onFirstListItemClick: position");
                // Before the first load there is no cursor, so a tap does nothing.
                if (cursor != null) {
                    // List positions run one ahead of cursor rows; tapping position 1 selects row
                    // 0.
                    cursor.moveToPosition(position - 1);
                    progressDialog = ProgressDialog.show(context, getString(R.string.loading_tip),
                            getString(R.string.mintus_tip), true, true);

                    bookStory.onLocalItemClick(cursor, new SimpleCallback() {
                        @Override
                        public void onSucceed() {
                            progressDialog.dismiss();
                            handler.sendEmptyMessage(LOAD_CURRENT_CHAPTER);
                        }

                        @Override
                        public void onFailed() {
                            progressDialog.dismiss();
                            // No case in the handler matches this code, so the handler only
                            // dismisses any showing dialog.
                            handler.sendEmptyMessage(MSG_CHANGE_SOURCE_FAILED);
                        }
                    });
                }
            }
        };

        listView.setOnItemClickListener(listener);

        bookStory = Gorilla.getInstance().getBookStory(type);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d("onDestroy in!");
        // Drops every pending message so none is handled after destruction.
        handler.removeCallbacksAndMessages(null);
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shown on each resume and dismissed when the handler processes the refresh message posted
        // by loadLocalBooks.
        progressDialog = ProgressDialog.show(this, getString(R.string.loading_tip),
                getString(R.string.mintus_tip), true, true);
        loadLocalBooks();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private static final int LOAD_CURRENT_CHAPTER = 11;
    private static final int MSG_SEARCH_NEW_SOURCE = 6;
    private static final int MSG_CHANGE_SOURCE_FAILED = 12;
    private static final int MSG_INDEX_READ = 1;
    private static final int MSG_LOAD_CHAPTER_SUCCESS = 2;
    private static final int MSG_LOAD_CHAPTER_FAILED = 3;
    private static final int MSG_REFRESH_READHISTORY_SUCCESS = 0;
    private static final int MSG_REFRESH_ITEM = 5;
    private static final int MSG_REMOVE_ITEM = 4;

    static class LocalHandler extends Handler {
        private WeakReference<LocalActivity> activityRef;

        public LocalHandler(LocalActivity activity) {
            activityRef = new WeakReference<LocalActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LocalActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Every message first dismisses the shared dialog, whichever load showed it.
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            switch (msg.what) {
                case MSG_INDEX_READ:
                    Logger.d("good,index read now!");
                    break;
                case MSG_REFRESH_READHISTORY_SUCCESS:
                    activity.setupAdapter();
                    break;
                case LOAD_CURRENT_CHAPTER:
                    activity.loadCurrentChapter();
                    break;
                case MSG_LOAD_CHAPTER_SUCCESS:
                    Logger.d("good,chapter success!");
                    activity.openContentActivity();
                    break;
                case MSG_LOAD_CHAPTER_FAILED:
                    Logger.d("bad,chapter failed!");
                    break;
                case MSG_REMOVE_ITEM:
                    Logger.d("MSG_REMOVE_ITEM!");
                    activity.removeBook((String) msg.obj);
                    Toast.makeText(activity.context, activity.context.getString(R.string.content_deleted),
                            Toast.LENGTH_SHORT).show();
                    break;
                case MSG_REFRESH_ITEM:
                    // Points the existing adapter back at the activity's current cursor.
                    activity.adapter.changeCursor(activity.cursor);
                    break;

                case MSG_CHANGE_SOURCE:
                    activity.changeSource((String) msg.obj);
                    break;
                case MSG_SEARCH_NEW_SOURCE:
                    activity.searchSource();
                    break;
            }
        }
    }

    /**
     * Uses the book chosen by onLocalItemClick; the id is stored in chapterId because
     * openContentActivity sends it. A negative id is only logged.
     */
    private void loadCurrentChapter() {
        Logger.d("loadChapter");
        chapterId = bookStory.getCurrentChapterID(bookStory.getBookID());
        Logger.d("readLocalBook mChapterID " + chapterId);
        if (chapterId < 0) {
            Logger.e("something wrong.");
        } else {
            progressDialog = ProgressDialog.show(this, getString(R.string.loading_tip),
                    getString(R.string.mintus_tip), true, true);

            bookStory.loadChapter(chapterId, new ChapterLoaderCallback() {
                @Override
                public void onChapterLoaderSuccess(String text) {
                    progressDialog.dismiss();
                    handler.sendEmptyMessage(MSG_LOAD_CHAPTER_SUCCESS);
                }

                @Override
                public void onChapterLoaderFailed() {
                    progressDialog.dismiss();
                    handler.sendEmptyMessage(MSG_LOAD_CHAPTER_FAILED);
                }

                @Override
                public void onChapterLoaderUnReadable() {
                    progressDialog.dismiss();
                    handler.sendEmptyMessage(MSG_LOAD_CHAPTER_FAILED);
                }
            });
        }
    }

    private void loadLocalBooks() {
        // The previous cursor is closed when it is replaced, through the adapter if one holds it.
        Cursor oldCursor = cursor;
        cursor = bookStory.getLocalBookByDate();
        if (adapter != null) {
            adapter.changeCursor(cursor);
        } else if (oldCursor != null) {
            oldCursor.close();
        }
        Logger.d("data count: " + cursor.getCount());
        // The adapter is built when the handler processes this message, which also dismisses the
        // resume dialog.
        handler.sendEmptyMessage(MSG_REFRESH_READHISTORY_SUCCESS);
    }

    /**
     * Builds a new adapter over the current cursor each time and hands it the handler; selection 1
     * is the first book row given the one-position offset.
     */
    private void setupAdapter() {
        adapter = new BookShelfAdapter(context, cursor);
        adapter.setHandler(handler);
        listView.setAdapter(adapter);
        listView.setSelection(1);
    }

    private void openContentActivity() {
        Intent intent = new Intent(context, ContentActivity.class);
        intent.putExtra("book_id", bookStory.getBookID());
        intent.putExtra("chapter_id", chapterId);
        intent.putExtra("type", type);
        // The reader is always told to use the local track-book table here.
        intent.putExtra("table", "TrackBookLocalTable");
        startActivity(intent);
    }

    /**
     * Deletes the book, closes and re-queries the cursor, then rebuilds the adapter when books
     * remain; with none left the activity finishes.
     */
    private void removeBook(String bookStoryId) {
        Logger.d("deleteFavorite bookID: " + bookStoryId);
        bookStory.deleteFavorite(bookStoryId);
        cursor.close();
        cursor = bookStory.getLocalBookByDate();

        Logger.d("count: " + cursor.getCount());
        if (cursor.getCount() > 0) {
            adapter = new BookShelfAdapter(context, cursor);
            adapter.setHandler(handler);
            listView.setAdapter(adapter);
            listView.invalidate();
        } else {
            finish();
        }
    }

    /**
     * Same code value as in IndexActivity; here the handler expects obj to be a String source id.
     */
    private static final int MSG_CHANGE_SOURCE = 101;

    private void searchSource() {
        Logger.d("searchSource in");
    }

    private void changeSource(String sourceId) {
        Logger.d("changeSource: " + sourceId);
    }
}
