/*
 * Shows one book's title, summary and extra text, and lets the user add or remove it as a favorite
 * or start reading it. The book is identified by the id and type in the launching intent. onCreate
 * binds the BookApi for that type to the id, fills the views from its book cursor and labels the
 * favorite button. Reading runs in two asynchronous steps: the readBook callback posts a message
 * whose handling calls loadChapter for chapter 0, and that outcome opens ContentActivity or
 * NewSourceActivity. Callbacks only dismiss the dialog and post to DetailHandler, which holds the
 * activity weakly and drops messages once it is gone or finishing.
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.callback.BookApi;
import com.xm.gorilla.callback.Callbacks.ChapterLoaderCallback;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class DetailActivity extends Activity implements View.OnClickListener {
    /**
     * BookApi chosen by type; favorites, reading and the book cursor all go through it, and
     * onDestroy closes it.
     */
    private BookApi bookStory;
    /**
     * Row cursor from refreshBookInfo, held open while the activity lives and closed in onDestroy.
     */
    private Cursor cursor;
    /**
     * Taken from the "url" extra and passed on to BookApi and to started activities as "book_id".
     */
    private String bookId;

    private DetailHandler handler;

    private TextView titleView;
    private TextView summaryView;
    private TextView moreTextView;
    private TextView downloadInfoView;
    private String table;
    private Context context;

    private String title;
    private Button favoriteButton;
    private ProgressDialog progressDialog;
    /**
     * From the "type" extra, -1 if absent; selects the BookApi and is forwarded to the activities
     * started from here.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("onCreate in");
        // Window features must be requested before setContentView, so this call precedes it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.track_detail);

        // Created before any click can happen, since toggleFavorite and the load callbacks post
        // through it.
        handler = new DetailHandler(this);
        titleView = (TextView) findViewById(R.id.detail_title);
        summaryView = (TextView) findViewById(R.id.detail_summary);
        moreTextView = (TextView) findViewById(R.id.detail_moretext);
        downloadInfoView = (TextView) findViewById(R.id.detail_download_info);

        Button readButton = (Button) findViewById(R.id.detail_read);
        readButton.setOnClickListener(this);
        favoriteButton = (Button) findViewById(R.id.detail_favorite);
        favoriteButton.setOnClickListener(this);

        Intent intent = getIntent();
        bookId = intent.getStringExtra("url");
        type = intent.getIntExtra("type", -1);

        Logger.d("mBookID: " + bookId);
        context = this;

        bookStory = Gorilla.getInstance().getBookStory(type);
        // The BookApi is bound to this id before refreshBookInfo asks it for the book cursor,
        // which is requested without an id.
        bookStory.setBookID(bookId);
        refreshBookInfo();
        refreshFavoriteButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Relies on onCreate having assigned the cursor through refreshBookInfo.
        cursor.close();
        bookStory.close();
    }

    @Override
    public void onClick(View v) {
        Logger.d("on Click in!");
        switch (v.getId()) {
            case R.id.detail_read:
                readBook();
                break;
            case R.id.detail_favorite:
                toggleFavorite();
                break;
            default:
                Logger.e("wrong view mBookID!");
        }
    }

    /**
     * The label follows local storage: the remove label when localHasBook finds the id, the
     * favorite label otherwise.
     */
    private void refreshFavoriteButton() {
        if (bookStory.localHasBook(bookId)) {
            favoriteButton.setText(getString(R.string.openbooks_remove_favorite));
        } else {
            favoriteButton.setText(getString(R.string.openbooks_favorite));
        }
    }

    /**
     * The current local-store state picks the direction: an absent book is favorited, a present
     * one is deleted, so repeated taps alternate.
     */
    private void toggleFavorite() {
        if (!bookStory.localHasBook(bookId)) {
            Logger.d("favorite book: " + bookId);
            bookStory.favorite(bookId);
            Toast.makeText(context, getString(R.string.tip_favorite), Toast.LENGTH_SHORT).show();
        } else {
            bookStory.deleteFavorite(bookId);
            Toast.makeText(context, getString(R.string.tip_remove_favorite), Toast.LENGTH_SHORT).show();
        }

        // The label refresh is posted rather than called, so it runs when the handler processes
        // the message after this click returns.
        handler.obtainMessage(DetailHandler.MSG_REFRESH_FAVORITE_BUTTON).sendToTarget();
    }

    private void readBook() {
        Logger.d("readBook");

        // Indeterminate and cancelable (the two true flags); each callback dismisses it before
        // posting the outcome.
        progressDialog = ProgressDialog.show(this, getString(R.string.loading_tip),
                getString(R.string.mintus_tip), true, true);

        bookStory.readBook(new SimpleCallback() {
            @Override
            public void onSucceed() {
                progressDialog.dismiss();
                // Success continues to loadChapter through the handler; failure goes to
                // NewSourceActivity.
                handler.sendEmptyMessage(DetailHandler.MSG_BOOK_READ_SUCCESS);
            }

            @Override
            public void onFailed() {
                progressDialog.dismiss();
                handler.sendEmptyMessage(DetailHandler.MSG_BOOK_READ_FAILED);
            }
        });
    }

    /**
     * Always loads chapter 0; success opens the reader at chapter 0, while failure and unreadable
     * both open NewSourceActivity.
     */
    private void loadChapter() {
        Logger.d("loadChapter");

        progressDialog = ProgressDialog.show(this, getString(R.string.loading_tip),
                getString(R.string.mintus_tip), true, true);

        bookStory.loadChapter(0, new ChapterLoaderCallback() {
            @Override
            public void onChapterLoaderSuccess(String text) {
                progressDialog.dismiss();
                handler.sendEmptyMessage(DetailHandler.MSG_LOAD_CHAPTER_SUCCESS);
            }

            @Override
            public void onChapterLoaderFailed() {
                progressDialog.dismiss();
                handler.sendEmptyMessage(DetailHandler.MSG_LOAD_CHAPTER_FAILED);
                Logger.d("onChapterLoaderFailed");
            }

            @Override
            public void onChapterLoaderUnReadable() {
                progressDialog.dismiss();
                handler.sendEmptyMessage(DetailHandler.MSG_LOAD_CHAPTER_FAILED);
            }
        });
    }

    /**
     * Starts the reader at chapter 0 with this book's id, table and type.
     */
    private void openContentActivity() {
        Logger.d("loadContentActivity");
        Intent intent = new Intent();
        intent.setClass(context, ContentActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("chapter_id", 0);
        intent.putExtra("table", table);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private void openNewSourceActivity() {
        Logger.d("loadNewSourceActivity");
        Intent intent = new Intent();
        intent.setClass(context, NewSourceActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("chapter_id", 0);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * Fills the views from the book cursor when it has rows; with an empty cursor the views keep
     * their layout text.
     */
    private void refreshBookInfo() {
        Logger.d("refresh in");
        cursor = bookStory.getBookCursor();
        Logger.d("count: " + cursor.getCount());
        if (cursor.getCount() > 0) {
            title = cursor.getString(cursor.getColumnIndex("title"));
            titleView.setText(title);

            String moreText = cursor.getString(cursor.getColumnIndex("moretext"));
            Logger.d("moreText: " + moreText);
            moreTextView.setText(moreText);

            String summary = cursor.getString(cursor.getColumnIndex("summary"));
            summaryView.setText(summary);
        }
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a destroyed
     * activity reachable.
     */
    private static class DetailHandler extends Handler {
        private WeakReference<DetailActivity> activityRef;

        private static final int MSG_LOAD_CHAPTER_SUCCESS = 0;
        private static final int MSG_LOAD_CHAPTER_FAILED = 1;
        private static final int MSG_FAVORITE_SUCCESS = 2;
        private static final int MSG_FAVORITE_FAILED = 3;

        private static final int MSG_BOOK_READ_SUCCESS = 4;
        private static final int MSG_BOOK_READ_FAILED = 5;
        private static final int MSG_REFRESH_FAVORITE_BUTTON = 6;

        public DetailHandler(DetailActivity activity) {
            activityRef = new WeakReference<DetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DetailActivity activity = activityRef.get();
            // Messages that arrive after the activity is collected or finishing are ignored, so no
            // activity is started from a closing screen.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_REFRESH_FAVORITE_BUTTON:
                    activity.refreshFavoriteButton();
                    break;
                case MSG_LOAD_CHAPTER_SUCCESS:
                    Logger.d("MSG_LOAD_CHAPTER_SUCCESS");
                    activity.openContentActivity();
                    break;
                case MSG_LOAD_CHAPTER_FAILED:
                    activity.openNewSourceActivity();
                    break;
                case MSG_FAVORITE_SUCCESS:
                    Logger.d("MSG_FAVORITE_SUCCESS");
                    activity.favoriteButton.setText(activity.getString(R.string.openbooks_remove_favorite));
                    Toast.makeText(activity.context, activity.getString(R.string.tip_favorite), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_FAVORITE_FAILED:
                    Logger.d("MSG_FAVORITE_FAILED");
                    break;
                case MSG_BOOK_READ_SUCCESS:
                    activity.loadChapter();
                    break;
                case MSG_BOOK_READ_FAILED:
                    activity.openNewSourceActivity();
                    break;
            }
        }
    }
}
