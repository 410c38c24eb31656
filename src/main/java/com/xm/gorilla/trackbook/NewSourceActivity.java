/*
 * Shows a recovery screen for a chapter that could not be read, and offers to retry that chapter
 * or to switch the book to its default source. The chapter id, book id and type come from the
 * launching intent and are passed on unchanged to whichever screen opens next. Each load runs
 * through the BookApi for the type. Its callbacks only dismiss the dialog and post a message, and
 * NewSourceHandler then acts on the main thread. A successful source switch chains into a chapter
 * load. A chapter load that succeeds opens ContentActivity, and one that fails or is unreadable
 * reopens this screen.
 */
package com.xm.gorilla.trackbook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

public class NewSourceActivity extends Activity implements
		android.view.View.OnClickListener {

	private Context context;
	private ProgressDialog progressDialog;
	private NewSourceHandler handler;
	/**
	 * This is -1 when the intent has no type extra. It selects the BookApi and is forwarded to the
	 * next screen.
	 */
	private int type;
	private BookApi bookStory;

	/**
	 * This defaults to -1 when the chapter_id extra is absent, and that value is still passed to
	 * loadChapter.
	 */
	private int chapterId;
	private String bookId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("in");

		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.track_new_source);
		handler = new NewSourceHandler(this);

		context = this;
		Intent intent = getIntent();
		chapterId = intent.getIntExtra("chapter_id", -1);
		bookId = intent.getStringExtra("book_id");
		type = intent.getIntExtra("type", -1);
		// The tip below reads from bookStory straight away, so a BookApi must exist for this type.
		bookStory = Gorilla.getInstance().getBookStory(type);
		
		Logger.debug("mChapterID-----" + chapterId);
		Logger.debug("mBookID-----" + bookId);
		Logger.debug("mType-----" + type);

		TextView tipInfoTextView = (TextView) findViewById(R.id.info_tips);
		String tipInfo = getString(R.string.after_book_on_content);
		String currentChapter = bookStory.getCurrentChapterTitle();
		// A null or empty title leaves only the fixed tip text. Otherwise the title sits on its
		// own line above the tip.
		if (currentChapter != null && currentChapter.length() > 0) {
			tipInfo = currentChapter + "\n" + tipInfo;
		}
		Logger.debug("tipInfo: " + tipInfo);
		tipInfoTextView.setText(tipInfo);

		// try_again retries the same chapter, while change_source first switches to the default
		// source.
		Button bookDetailBtn = (Button) findViewById(R.id.try_again);
		bookDetailBtn.setOnClickListener(this);
		Button changeSourceBtn = (Button) findViewById(R.id.change_source);
		changeSourceBtn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.try_again:
			loadChapter();
			break;

		case R.id.change_source:
			loadBookByDefault();
			break;
		}
	}

	private void loadBookByDefault() {
		Logger.debug("readByDefault");
		// The dialog is cancelable, but cancelling only hides it. The request keeps running and
		// its result is still posted.
		progressDialog = ProgressDialog.show(NewSourceActivity.this, ""
				+ getString(R.string.loading_tip), getString(R.string.mintus_tip), true, true);
		bookStory.readBookByDefault(new SimpleCallback() {

			@Override
			public void onSucceed() {
				Logger.debug("on succeed");
				progressDialog.dismiss();
				// On success the handler reloads the chapter from the new source instead of
				// opening content directly.
				handler.sendEmptyMessage(NewSourceHandler.MSG_LOAD_BOOK_SUCCESS);
			}

			@Override
			public void onFailed() {
				Logger.debug("on failed");
				progressDialog.dismiss();
				handler.sendEmptyMessage(NewSourceHandler.MSG_FAILED);

			}
		});
	}

	private void loadChapter() {
		Logger.debug("loadChapter");
		progressDialog = ProgressDialog.show(NewSourceActivity.this, ""
				+ getString(R.string.loading_tip), getString(R.string.mintus_tip), true, true);
		bookStory.loadChapter(chapterId,
				new ChapterLoaderCallback() {

					@Override
					public void onChapterLoaderSuccess(String content) {
						progressDialog.dismiss();
						handler.sendEmptyMessage(NewSourceHandler.MSG_LOAD_CHAPTER_SUCCESS);
					}

					@Override
					public void onChapterLoaderFailed() {
						progressDialog.dismiss();
						// Failed and unreadable chapters are handled the same way, since both
						// reopen this screen.
						handler.sendEmptyMessage(NewSourceHandler.MSG_LOAD_NEW_SOURCE);
						Logger.debug("onChapterLoaderFailed");
					}

					@Override
					public void onChapterLoaderUnReadable() {
						progressDialog.dismiss();
						handler.sendEmptyMessage(NewSourceHandler.MSG_LOAD_NEW_SOURCE);
					}
				});
	}

	/**
	 * load content activity
	 */
	private void openContentActivity() {
		Logger.debug("loadContentActivity");
		// The three extras use the same keys that onCreate reads, so ContentActivity gets the same
		// book, chapter and type.
		Intent intent = new Intent();
		intent.setClass(context, ContentActivity.class);
		intent.putExtra("book_id", bookId);
		intent.putExtra("chapter_id", chapterId);
		intent.putExtra("type", type);
		startActivity(intent);
		// finish removes this screen, so Back does not return to it.
		finish();
	}

	/**
	 * load new source activity
	 */
	private void openNewSourceActivity() {
		Logger.debug("loadNewSourceActivity");
		// This starts a fresh instance of this same screen with identical extras and finishes the
		// current one, so the tip is read again from bookStory.
		Intent intent = new Intent();
		intent.setClass(context, NewSourceActivity.class);
		intent.putExtra("book_id", bookId);
		intent.putExtra("chapter_id", chapterId);
		intent.putExtra("type", type);
		startActivity(intent);
		finish();
	}

	/**
	 * The class is static and holds only a weak reference, so queued messages do not keep a
	 * destroyed activity reachable.
	 */
	private static class NewSourceHandler extends Handler {
		private WeakReference<NewSourceActivity> activityRef;
		/**
		 * Each callback in the activity posts exactly one of these four distinct codes.
		 */
		public final static int MSG_LOAD_CHAPTER_SUCCESS = 0;
		public final static int MSG_LOAD_NEW_SOURCE = 1;
		public final static int MSG_FAILED = 2;
		public final static int MSG_LOAD_BOOK_SUCCESS = 3;

		public NewSourceHandler(NewSourceActivity act) {
			activityRef = new WeakReference<NewSourceActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			// act is null once the activity has been collected; the message is then dropped.
			NewSourceActivity act = activityRef.get();
			if (act == null) {
				return;
			}
			switch (msg.what) {
			case MSG_LOAD_CHAPTER_SUCCESS:
				Logger.debug("MSG_LOAD_CHAPTER_SUCCESS");
				act.openContentActivity();
				break;
			case MSG_LOAD_NEW_SOURCE:
				act.openNewSourceActivity();
				break;
			// A failed source switch leaves the user on this screen with a toast, free to try
			// again.
			case MSG_FAILED:
				Toast.makeText(act.context, act.getString(R.string.http_error), Toast.LENGTH_SHORT)
						.show();
				break;
			case MSG_LOAD_BOOK_SUCCESS:
				act.loadChapter();
				break;

			default:
				break;
			}
		}
	}

}
