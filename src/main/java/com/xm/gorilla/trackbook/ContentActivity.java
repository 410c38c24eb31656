/*
 * Shows one chapter of a book spread over up to ten text views. It also moves between chapters,
 * jumps to a chapter by id, changes the book's source, imports a story, starts an album download,
 * and reads the chapter aloud through the shared speech engine. Chapter loads and source changes
 * run through mBookStory with callbacks that post integer codes to ContentHandler, so the screen
 * work happens on the thread that owns the handler. mBookStory holds the current chapter, and
 * mChapterID is copied from it before each redraw. After speech completes, the next chapter is
 * loaded quietly and reading restarts (codes 3 and 4) unless stop-after-chapter was set. A
 * broadcast receiver shows download progress and can trigger a redraw or a source search.
 */
package com.xm.gorilla.trackbook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.callback.BookApi;
import com.xm.gorilla.callback.Callbacks.ChapterLoaderCallback;
import com.xm.gorilla.callback.Callbacks.ProgressCallback;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.TtsChecker;
import com.xm.gorilla.util.TtsCore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ContentActivity extends Activity implements View.OnClickListener {
	/**
	 * Set to this activity in onCreate; used for toasts, the TTS check and intents.
	 */
	private Context mContext;

	private Button mAutoReadButton;
	private Button mMoreButton;
	/**
	 * Replaced by each call that starts a load; handler cases dismiss whichever dialog is current,
	 * and only if it is still showing.
	 */
	private ProgressDialog mLoadingDialog;
	private ProgressDialog mImportDialog;
	// 0: stopped, 1: playing, 2: paused
	private int mTtsStatus = 0;
	/**
	 * The ten page views in layout order page1 to page10; refreshChapter indexes it by page
	 * number, so at most ten pages are shown.
	 */
	private ArrayList<TextView> mTextViewArray = new ArrayList<TextView>();
	/**
	 * Last percentage reported by the import callback; case 19 copies it into the dialog, and
	 * showImportResult treats 0 as failure.
	 */
	private int mImportProgress = 0;
	private String mBookID;
	private int mType;
	/**
	 * Key for saved read positions; starts as the intent's chapter_id (-1 if absent) and is later
	 * overwritten from mBookStory.getCurrentChapterID().
	 */
	private int mChapterID;
	private BookApi mBookStory;
	/**
	 * Built during field initialisation, so it is bound to the thread that constructs the
	 * activity.
	 */
	private ContentHandler mHandler = new ContentHandler(this);
	private ScrollView mContentView;
	private TextView mDownloadInfo;
	/**
	 * Boxed flag, set to false in onCreate before any speech so onCompleted can unbox it; message
	 * 22 changes it.
	 */
	private Boolean mStopAfterChapter;
	private TrackDialogs mTrackDialogs;

	/**
	 * Static, holding the activity only weakly, so queued messages do not keep a finished activity
	 * in memory.
	 */
	static class ContentHandler extends Handler {
		private WeakReference<ContentActivity> mActivity;

		public ContentHandler(ContentActivity activity) {
			mActivity = new WeakReference<ContentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Null once the activity is collected; the message is then dropped.
			ContentActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			// Each code names one step; codes 9, 13, 18 and any unlisted code are ignored.
			switch (msg.what) {
			case 0:
				// chapter loaded: show it from the top
				activity.refreshNext();
				break;
			case 3:
				// chapter finished while reading aloud
				activity.loadNextChapterSilently();
				break;
			// mTtsStatus is still 1 here because onCompleted does not change it, so startAutoRead
			// skips restoring a saved position.
			case 4:
				activity.refreshNextAutoRead();
				activity.startAutoRead();
				break;
			case 5:
				// next chapter could not be loaded while reading aloud
				activity.toggleAutoRead();
				// With status still 1, toggleAutoRead has just paused the engine; the dialog is
				// offered mChapterID + 1, the chapter that failed to load.
				activity.mTrackDialogs.reselectChapter(activity,
						activity.mHandler, activity.mChapterID + 1);
				break;
			// The target chapter id travels in arg1.
			case 6:
				int id = msg.arg1;
				Logger.debug("MSG_JUMP_CHAPTER: " + id);
				activity.loadChapterById(id);
				break;
			case 7:
				Logger.debug("MSG_CHAPTER_INDEX");
				activity.openChapterIndex();
				break;
			case 8:
				activity.searchSource();
				break;
			case 9:
			case 13:
			case 18:
				break;
			// Codes 10, 12 and 14 are handled alike; 12 comes from goToNextChapter and
			// changeSource failures, which may already have closed the dialog, hence the isShowing
			// check.
			case 10:
				if (activity.mLoadingDialog.isShowing()) {
					activity.mLoadingDialog.dismiss();
				}
				Toast.makeText(activity.mContext,
						activity.getString(R.string.http_error),
						Toast.LENGTH_SHORT).show();
				break;
			// The source change succeeded, so the current chapter is fetched again from the new
			// source.
			case 11:
				Logger.debug("receive MSG_CHANGE_SOURCE_SUCCESS");
				if (activity.mLoadingDialog.isShowing()) {
					activity.mLoadingDialog.dismiss();
				}
				activity.reloadCurrentChapter();
				break;
			case 12:
				if (activity.mLoadingDialog.isShowing()) {
					activity.mLoadingDialog.dismiss();
				}
				Toast.makeText(activity.mContext,
						activity.getString(R.string.http_error),
						Toast.LENGTH_SHORT).show();
				break;
			case 14:
				if (activity.mLoadingDialog.isShowing()) {
					activity.mLoadingDialog.dismiss();
				}
				Toast.makeText(activity.mContext,
						activity.getString(R.string.http_error),
						Toast.LENGTH_SHORT).show();
				break;
			case 15:
				Toast.makeText(activity.mContext,
						activity.getString(R.string.tracker_change_source_ok_tips),
						Toast.LENGTH_SHORT).show();
				break;
			case 16:
				Toast.makeText(activity.mContext,
						activity.getString(R.string.http_error),
						Toast.LENGTH_SHORT).show();
				break;
			// The value is read from the field when the message is handled, so the dialog shows
			// the latest reported progress.
			case 19:
				activity.mImportDialog.setProgress(activity.mImportProgress);
				break;
			case 20:
				activity.showImportResult();
				break;
			case 21:
				activity.onTimerOut();
				break;
			// obj must be a Boolean, or the cast throws.
			case 22:
				activity.setStopAfterChapter((Boolean) msg.obj);
				break;
			case 100:
				activity.searchFullSource();
				break;
			// Code 101 is the reply code searchSource hands to TrackDialogs; obj must be a Long
			// source id.
			case 101:
				activity.changeSource((Long) msg.obj);
				break;
			case 102:
				if (activity.mLoadingDialog.isShowing()) {
					activity.mLoadingDialog.dismiss();
				}
				Logger.debug("sourceID: " + msg.obj);
				activity.showFullSourceChanged((String)msg.obj);
				break;
			case 103:
				activity.downloadAlbum();
				break;
			case 104:
				activity.redownloadChapter();
				break;
			case 105:
				activity.importStory();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Registered in onCreate and unregistered in onDestroy. start shows the info line, progress
	 * replaces its text with the extra stored under the same key as the action, reset hides it and
	 * redraws (code 0), and isVip hides it and opens the source search (code 8).
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.debug("receive info");
			if (action.equals("com.xm.gorilla.trackbook.start")) {
				Logger.debug("start!");
				mDownloadInfo.setVisibility(View.VISIBLE);
			} else if (action.equals("com.xm.gorilla.trackbook.progress")) {
				String message = intent
						.getStringExtra("com.xm.gorilla.trackbook.progress");
				Logger.debug("downloadAlbum: " + message);
				mDownloadInfo.setText(message);
			} else if (action.equals("com.xm.gorilla.trackbook.reset")) {
				Logger.debug("reset!");
				mDownloadInfo.setVisibility(View.INVISIBLE);
				mHandler.sendEmptyMessage(0);
			} else if (action.equals("com.xm.gorilla.trackbook.isVip")) {
				Logger.debug("is vip");
				mDownloadInfo.setVisibility(View.INVISIBLE);
				mHandler.sendEmptyMessage(8);
			}
		}
	};

	private TtsCore.SynthesisListener speakListener = new TtsCore.SynthesisListener() {

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String msg) {

		}

		@Override
		public void onCompleted(TtsCore.SpeechError error) {
			Logger.debug("onCompleted!");
			if (mStopAfterChapter) {
				Logger.debug("reset, not read!");
				finish();
			} else {
				Logger.debug("carry on read.");
				mBookStory.saveReadPos(mChapterID, 0);
				mHandler.sendEmptyMessage(3);
			}

		}

		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle bundle) {

		}

		@Override
		public void onSpeakBegin() {
			Logger.debug("mChapterID: " + mChapterID);
			Logger.debug("read pos: "
					+ Gorilla.getInstance().getTtsEngine().getPos());
			mBookStory.saveReadPos(mChapterID, Gorilla.getInstance()
					.getTtsEngine().getPos());
		}

		@Override
		public void onSpeakPaused() {

		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {

		}

		@Override
		public void onSpeakResumed() {

		}

		@Override
		public void onUpdateCompletedProgress(int totalBytes) {

		}

	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("onCreate in");
		mContext = this;
		Intent i = getIntent();
		// Missing extras give -1 for chapter and type and null for the book id.
		mChapterID = i.getIntExtra("chapter_id", -1);
		mBookID = i.getStringExtra("book_id");
		mType = i.getIntExtra("type", -1);
		// Every later chapter call goes through the story object picked by this type.
		mBookStory = Gorilla.getInstance().getBookStory(mType);
		Logger.debug("mChapterID-----" + mChapterID);
		Logger.debug("mBookID-----" + mBookID);
		Logger.debug("mType-----" + mType);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTitle(R.string.label_trackbook_content);
		setContentView(R.layout.track_content);

		// Added in page order, because refreshChapter maps page i to element i.
		TextView tv = (TextView) findViewById(R.id.page1);
		mTextViewArray.add(tv);
		tv = (TextView) findViewById(R.id.page2);
		mTextViewArray.add(tv);
		tv = (TextView) findViewById(R.id.page3);
		mTextViewArray.add(tv);
		tv = (TextView) findViewById(R.id.page4);
		mTextViewArray.add(tv);
		tv = (TextView) findViewById(R.id.page5);
		mTextViewArray.add(tv);
		tv = (TextView) findViewById(R.id.page6);
		mTextViewArray.add(tv);
		tv = (TextView) findViewById(R.id.page7);
		mTextViewArray.add(tv);
		tv = (TextView) findViewById(R.id.page8);
		mTextViewArray.add(tv);
		tv = (TextView) findViewById(R.id.page9);
		mTextViewArray.add(tv);
		tv = (TextView) findViewById(R.id.page10);
		mTextViewArray.add(tv);
		Button btn = (Button) findViewById(R.id.story_next_chapter);
		btn.setOnClickListener(this);

		btn = (Button) findViewById(R.id.story_prev_chapter);
		btn.setOnClickListener(this);

		mAutoReadButton = (Button) findViewById(R.id.story_auto_read);
		mAutoReadButton.setOnClickListener(this);
		mMoreButton = (Button) findViewById(R.id.story_more);
		mMoreButton.setOnClickListener(this);
		mContentView = (ScrollView) findViewById(R.id.morepage_content);
		mDownloadInfo = (TextView) findViewById(R.id.detail_download_info);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.xm.gorilla.trackbook.start");
		filter.addAction("com.xm.gorilla.trackbook.progress");
		filter.addAction("com.xm.gorilla.trackbook.reset");
		filter.addAction("com.xm.gorilla.trackbook.isVip");
		registerReceiver(messageReceiver, filter);

		mStopAfterChapter = false;
		mTrackDialogs = new TrackDialogs();
		// First draw, with focus placed on the first page.
		refreshChapter(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.debug("onResume");
		// Paired with wakeUnlock in onPause, so the lock is held only while the activity is in the
		// foreground.
		Gorilla.getInstance().wakeLock(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Gorilla.getInstance().wakeUnlock(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The engine is shared through the Gorilla singleton, so speech is stopped here or it
		// would keep reading after the activity is gone.
		mBookStory.chapterIndexParserStop();
		Gorilla.getInstance().getTtsEngine().stopSpeaking();
		unregisterReceiver(messageReceiver);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.story_auto_read:
			Logger.debug("mTtsStatus: " + mTtsStatus);
			toggleAutoRead();
			break;
		case R.id.story_more:
			mTrackDialogs.show(this, mHandler);
			break;
		case R.id.story_next_chapter:
			goToNextChapter();
			break;
		case R.id.story_prev_chapter:
			goToPrevChapter();
			break;
		default:
			break;
		}
	}

	/**
	 * Cycles 0 to start, 1 to pause (button back to the read label), and 2 to resume (button to
	 * the stop label).
	 */
	private void toggleAutoRead() {
		switch (mTtsStatus) {
		case 0:
			startAutoRead();
			break;
		case 1:
			Gorilla.getInstance().getTtsEngine().pause();
			mTtsStatus = 2;
			mAutoReadButton.setText(getString(R.string.content_auto_read));
			break;
		case 2:
			Gorilla.getInstance().getTtsEngine().resume();
			mTtsStatus = 1;
			mAutoReadButton.setText(getString(R.string.content_auto_stop));
			break;
		default:
			break;
		}
	}

	/**
	 * Only pauses while playing; a paused or stopped reader is left as it is.
	 */
	private void onTimerOut() {
		Logger.debug("timerOut");
		if (mTtsStatus == 1) {
			Logger.debug("pause");
			Gorilla.getInstance().getTtsEngine().pause();
			mTtsStatus = 2;
			mAutoReadButton.setText(getString(R.string.content_auto_read));
		}
	}

	private void setStopAfterChapter(Boolean isStopAfterChapter) {
		Logger.debug("isStopAfterChapter: " + isStopAfterChapter);
		mStopAfterChapter = isStopAfterChapter;
	}

	private void stopAutoRead() {
		// A paused reader is stopped here as well, so status returns to 0.
		if (mTtsStatus != 0) {
			Gorilla.getInstance().getTtsEngine().stopSpeaking();
			mTtsStatus = 0;
			mAutoReadButton.setText(getString(R.string.content_auto_read));
		}
	}

	/**
	 * Load callbacks change mBookStory's current chapter, not mChapterID, so the id is copied
	 * before redrawing with focus on page one.
	 */
	private void refreshNext() {
		Logger.debug("refreshNext");
		mChapterID = mBookStory.getCurrentChapterID();
		refreshChapter(true);
		mContentView.fullScroll(ScrollView.FOCUS_UP);
	}

	/**
	 * Same as refreshNext but without the focus request, so focus does not jump while reading
	 * aloud.
	 */
	private void refreshNextAutoRead() {
		Logger.debug("refreshNextAutoRead");
		mChapterID = mBookStory.getCurrentChapterID();
		refreshChapter(false);
		mContentView.fullScroll(ScrollView.FOCUS_UP);
	}

	/**
	 * Clears the text of all ten views so pages left from a longer previous chapter do not remain;
	 * visibility is not changed.
	 */
	private void clearPageViews() {
		Logger.debug("clearTextView");
		for (int i = 0; i < 10; i++) {
			Logger.debug("clearTextView: " + i);
			mTextViewArray.get(i).setText("");
		}
	}

	/**
	 * For example, with three pages the first three views get the title plus the navigate string
	 * filled with (1, 3), (2, 3) and (3, 3), then the page text; pages past the tenth are dropped
	 * by the break.
	 */
	private void refreshChapter(Boolean isBackToTop) {
		Logger.debug("refresh");
		clearPageViews();
		Logger.debug("mChapterID " + mChapterID);
		mBookStory.chapterContentInit(mChapterID);
		int pageNum = mBookStory.getChapterPageNum();
		String title = mBookStory.getCurrentChapterTitle();
		Logger.debug("title " + title);
		for (int i = 0; i < mBookStory.getChapterPageNum(); i++) {
			if (i >= 10) {
				break;
			}
			String message = mBookStory.getChapterContentByPage(i);
			TextView tv = mTextViewArray.get(i);
			tv.setVisibility(View.VISIBLE);
			// A page containing a newline is shown as plain text; any other page is treated as
			// HTML and joined to its header with a br tag.
			if (message.contains("\n")) {
				tv.setText(title
						+ String.format(this.getString(R.string.content_navigate),
								i + 1, pageNum) + "\n" + message);
			} else {
				String html = title
						+ String.format(this.getString(R.string.content_navigate),
								i + 1, pageNum) + "<br>" + message;
				Logger.debug("html type " + html);
				tv.setText(Html.fromHtml(html));
			}
		}
		// Focusing the first page and sending a hover-enter event moves an accessibility reader to
		// the start of the chapter.
		if (isBackToTop) {
			mTextViewArray.get(0).setFocusable(true);
			mTextViewArray.get(0).setFocusableInTouchMode(true);
			mTextViewArray.get(0).requestFocus();
			mTextViewArray.get(0)
					.sendAccessibilityEvent(
							AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
		}
	}

	/**
	 * Does nothing if no TTS is available or the engine is null; the title is spoken before the
	 * content, and a saved position is applied only when starting from the stopped state.
	 */
	private void startAutoRead() {
		if (TtsChecker.hasTTS(mContext)) {
			if (Gorilla.getInstance().getTtsEngine() != null) {
				String mContent = mBookStory.getChapterContent();
				mContent = mBookStory.getCurrentChapterTitle() + mContent;
				Logger.debug("autoRead: length " + mContent.length());
				Gorilla.getInstance().getTtsEngine().setPage(mContent);
				if (mTtsStatus == 0) {
					int pos = mBookStory.getReadPos(mChapterID);
					Logger.debug("readPos: " + pos);
					Gorilla.getInstance().getTtsEngine().setPos(pos);
				}
				Gorilla.getInstance().getTtsEngine().speak(speakListener);
				mTtsStatus = 1;
				mAutoReadButton.setText(getString(R.string.content_auto_stop));
			}

		}

	}

	/**
	 * No dialog is shown; success posts 4 and failure posts 5, while an unreadable chapter posts
	 * nothing. With 20 chapters and current id 19, 19 < 19 fails and the final-chapter toast is
	 * shown.
	 */
	private void loadNextChapterSilently() {
		Logger.debug("loadNextChapter in");
		mChapterID = mBookStory.getCurrentChapterID();
		Logger.debug("curr id: " + mChapterID);
		int total = mBookStory.getBookChapterNum();
		Logger.debug("total id: " + total);
		if (mChapterID < total - 1) {
			mBookStory.loadNextChapter(new ChapterLoaderCallback() {

				@Override
				public void onChapterLoaderSuccess(String chapter) {
					Logger.debug("get content!");
					mHandler.sendEmptyMessage(4);
				}

				@Override
				public void onChapterLoaderFailed() {
					Logger.debug("loadNextChapter: failed!");
					mHandler.sendEmptyMessage(5);
				}

				@Override
				public void onChapterLoaderUnReadable() {

				}

			});
		} else {
			Toast.makeText(mContext,
					getString(R.string.story_final_chapter),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reading is stopped first, so a redraw never happens under active speech.
	 */
	private void goToNextChapter() {
		stopAutoRead();
		Logger.debug("loadNextChapter in");
		int curr = mBookStory.getCurrentChapterID();
		Logger.debug("curr id: " + curr);
		int total = mBookStory.getBookChapterNum();
		Logger.debug("total id: " + total);
		if (curr < total - 1) {
			// Created with cancelable set to true, so the user can close it while the load runs.
			mLoadingDialog = ProgressDialog.show(this,
					getString(R.string.loading_tip),
					getString(R.string.mintus_tip), true, true);
			mBookStory.loadNextChapter(new ChapterLoaderCallback() {

				@Override
				public void onChapterLoaderSuccess(String chapter) {
					Logger.debug("get content!");
					mLoadingDialog.dismiss();
					mHandler.sendEmptyMessage(0);
				}

				@Override
				public void onChapterLoaderFailed() {
					Logger.debug("loadNextChapter: failed!");
					mLoadingDialog.dismiss();
					mHandler.sendEmptyMessage(12);
				}

				@Override
				public void onChapterLoaderUnReadable() {
					Logger.debug("loadNextChapter, onChapterLoaderUnReadable");
					mLoadingDialog.dismiss();
					// let the user pick another source
					mHandler.sendEmptyMessage(8);
				}

			});
		} else {
			Toast.makeText(mContext,
					getString(R.string.story_final_chapter),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Chapter 0 is the lower bound; on failure or unreadable content only the dialog is handled
	 * and no message is posted.
	 */
	private void goToPrevChapter() {
		Logger.debug("loadPrevChapter in");
		stopAutoRead();
		int curr = mBookStory.getCurrentChapterID();
		Logger.debug("curr id: " + curr);
		if (curr > 0) {
			mLoadingDialog = ProgressDialog.show(this,
					getString(R.string.loading_tip),
					getString(R.string.mintus_tip), true, true);
			mBookStory.loadPrevChapter(new ChapterLoaderCallback() {

				@Override
				public void onChapterLoaderSuccess(String chapter) {
					Logger.debug("content!");
					mLoadingDialog.dismiss();
					mHandler.sendEmptyMessage(0);
				}

				@Override
				public void onChapterLoaderFailed() {
					Logger.debug("loadNextChapter: failed!");
					mLoadingDialog.dismiss();
				}

				@Override
				public void onChapterLoaderUnReadable() {
					Logger.debug("loadPrevChapter, onChapterLoaderUnReadable");
				}

			});
		} else {
			Toast.makeText(mContext,
					getString(R.string.story_first_chapter),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Used after a source change; goes through the bounds check in loadChapterById.
	 */
	private void reloadCurrentChapter() {
		int curr = mBookStory.getCurrentChapterID();
		Logger.debug("loadChapter chapterID:" + curr);
		loadChapterById(curr);
	}

	/**
	 * Reloads the current chapter without the bounds check that loadChapterById applies; success
	 * redraws through code 0.
	 */
	private void redownloadChapter() {
		int curr = mBookStory.getCurrentChapterID();
		Logger.debug("reDownladChapter chapterID: " + curr);
		mLoadingDialog = ProgressDialog.show(this,
				getString(R.string.loading_tip),
				getString(R.string.mintus_tip), true, true);
		mBookStory.loadChapter(curr, new ChapterLoaderCallback() {
			@Override
			public void onChapterLoaderSuccess(String chapter) {
				Logger.debug("load chapter success!");
				Logger.debug("mChapterID: " + mChapterID);
				mLoadingDialog.dismiss();
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onChapterLoaderFailed() {
				Logger.debug("load chapter failed!");
				mLoadingDialog.dismiss();
			}

			@Override
			public void onChapterLoaderUnReadable() {
				Logger.debug("loadChapter, onChapterLoaderUnReadable");
				mLoadingDialog.dismiss();
			}

		});
	}

	/**
	 * On success, code 0 redraws from mBookStory's current chapter rather than from id directly.
	 */
	private void loadChapterById(int id) {
		int totalchapter = mBookStory.getBookChapterNum();
		// Ids outside 0 to total - 1 return silently, with no dialog or toast.
		if (id >= 0 && id < totalchapter) {
			mLoadingDialog = ProgressDialog.show(this,
					getString(R.string.loading_tip),
					getString(R.string.mintus_tip), true, true);
			mBookStory.loadChapter(id, new ChapterLoaderCallback() {
				@Override
				public void onChapterLoaderSuccess(String chapter) {
					Logger.debug("load chapter success!");
					Logger.debug("mChapterID: " + mChapterID);
					mLoadingDialog.dismiss();
					mHandler.sendEmptyMessage(0);
				}

				@Override
				public void onChapterLoaderFailed() {
					Logger.debug("load chapter failed!");
					mLoadingDialog.dismiss();
				}

				@Override
				public void onChapterLoaderUnReadable() {
					Logger.debug("loadChapter, onChapterLoaderUnReadable");
				}

			});
		}
	}

	/**
	 * Horizontal dialog from 0 to 100; progress reaches it through the field and code 19, and
	 * onFinish posts 20 for the result toast.
	 */
	private void importStory() {
		Logger.debug("importStory ");
		mImportDialog = new ProgressDialog(this);
		mImportDialog.setMax(100);
		mImportDialog.setTitle(R.string.tracker_import_story_title);
		mImportDialog.setMessage(getString(R.string.tracker_import_story_message));
		mImportDialog.setCancelable(true);
		mImportDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mImportDialog.setIndeterminate(false);
		mImportDialog.show();
		mBookStory.importStory(new ProgressCallback() {

			@Override
			public void onStart() {
				mImportProgress = 0;
			}

			@Override
			public void onProgress(int progress) {
				mImportProgress = progress;
				Logger.debug("progress: " + mImportProgress);
				mHandler.obtainMessage(19)
						.sendToTarget();
			}

			@Override
			public void onProgress(String info) {
			}

			@Override
			public void onFinish() {
				mImportDialog.dismiss();
				mHandler.obtainMessage(20)
						.sendToTarget();
			}

			@Override
			public void onFailed(String msg) {

			}

		});

	}

	/**
	 * If no progress was ever reported the value stays 0 and failure is shown; any non-zero last
	 * value, even 1, counts as success.
	 */
	private void showImportResult() {
		if (mImportProgress == 0) {
			Toast.makeText(mContext, R.string.tracker_import_story_failed,
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(mContext, R.string.tracker_import_story_success,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Passes the same three extras onCreate reads, with the chapter id taken from mBookStory.
	 */
	private void openChapterIndex() {
		Logger.debug("loadChapterIndex in");
		Logger.debug("mType " + mType);
		Intent i = new Intent(mContext, IndexActivity.class);
		i.putExtra("book_id", mBookID);
		i.putExtra("chapter_id", mBookStory.getCurrentChapterID());
		i.putExtra("type", mType);
		startActivity(i);
	}

	private void searchSource() {
		Logger.debug("searchSource in");
		mTrackDialogs.searchSource(this, mHandler, mBookStory, 101);
	}

	/**
	 * The dialog is closed by the handler: success posts 11 (dismiss and reload), failure posts 12
	 * (dismiss and show the HTTP error).
	 */
	private void changeSource(Long id) {
		Logger.debug("changeSource: " + id);
		mLoadingDialog = ProgressDialog.show(this,
				getString(R.string.loading_tip),
				getString(R.string.mintus_tip), true, true);
		mBookStory.changeSource(id, new SimpleCallback() {
			@Override
			public void onSucceed() {
				mHandler.sendEmptyMessage(11);
			}

			@Override
			public void onFailed() {
				mHandler.sendEmptyMessage(12);
			}
		});
	}
	
	/**
	 * The id is only logged; the toast is the same for every id.
	 */
	private void showFullSourceChanged(String id) {
		Logger.debug("changeFullSource: " + id);
		Toast.makeText(mContext,
				getString(R.string.tracker_change_source_tips),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reached through code 100; it only logs.
	 */
	private void searchFullSource() {
		Logger.debug("searchFullSource in");
	}

	/**
	 * Asks TrackService, through its TAG action, for op 1 on this book and type, with an empty
	 * book name.
	 */
	private void downloadAlbum() {
		Logger.debug("downloadAlbum in!");
		Intent intent = new Intent(this, TrackService.class);
		intent.setAction(TrackService.TAG);
		intent.putExtra("book", mBookID);
		intent.putExtra("bookName", "");
		intent.putExtra("type", mType);
		intent.putExtra("op", 1);
		startService(intent);
	}

}
