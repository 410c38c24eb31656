/*
 * Reads cursor rows aloud one at a time, speaking first the title with its extra text and then the
 * body, and it loads more lists when the rows run out. Each step is chained through a private
 * looper thread. Before speaking, mNextMsg is set; the TTS listener posts it on completion, and
 * the handler runs the next step. So a title's end leads to its content, and the content's end
 * advances mReadPos and reads the next title. autoReadInit must be called before autoRead or
 * autoReadClear, since it creates that thread.
 */
package com.xm.gorilla.callback;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.TtsCore;
import com.xm.gorilla.util.SpeechController;

/*
 * Reads the items of a list aloud through the TTS engine,
 * driven by messages handled on a looper thread.
 */
public abstract class AutoReader {
	/**
	 * When true, each title is followed by a load-more step instead of the item's content.
	 */
	private final static Boolean debug = false;
	/**
	 * When true, only the first 30 characters of the content are spoken.
	 */
	private final static Boolean short_content_debug = false;
	private ReadLooperThread mReadThread;
	private final static int MSG_READ_TITLE_SUMMARY_END = 0;
	private final static int MSG_READ_CONTENT_END = 1;
	private final static int MSG_READ_LOAD_MORE_ITEM = 2;
	private final static int MSG_DOWNLOAD_CONTENT = 3;
	/**
	 * Public codes, so outside code can post them through autoReadSendMessage.
	 */
	public final static int MSG_DOWNLOAD_NEXT_LIST_SUCCESS = 4;
	public final static int MSG_NO_NETWORK = 9;
	/**
	 * hasMoreReadList allows loading while mDownLoadPage is below this. Starting from 1, loading
	 * stops once the page reaches 80.
	 */
	private final static int MAX_PAGE = 80;
	
	/*
	 * Message sent to the read thread when the current speech completes
	 */
	private int mNextMsg;
	
	/**
	 * Row of mReadCursor being read. It may equal the row count, which titleSummaryRead treats as
	 * the cue to load more.
	 */
	private int mReadPos;
	/**
	 * Replaced by each autoRead call, which closes the previous cursor first; autoReadClear closes
	 * it at the end.
	 */
	private Cursor mReadCursor;
	private int mDownLoadPage;	
	private SpeechController mTtsEngine  = Gorilla.getInstance().getTtsEngine(); 
	
	/**
	 * Starts itself in its constructor. handler and looper are set only inside run, so getHandler
	 * returns null until the loop is up, and again after stopLooper.
	 */
	class ReadLooperThread extends Thread {
		private Handler handler;
		private Looper looper;

		ReadLooperThread() {
			start();
		}

		@Override
		public void run() {
			Looper.prepare();
			Logger.d("LooperThread run!");
			looper = Looper.myLooper();
			handler = new Handler(looper) {@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_READ_TITLE_SUMMARY_END:
						Logger.d("MSG_READ_TITLE_END");
						autoReadContent();
						break;
					case MSG_READ_CONTENT_END:
						Logger.d("MSG_READ_SUMMARY_END");
						// The position advances before reading, so the next title spoken is the
						// following row.
						autoReadIncreaseReadPos();
						titleSummaryRead();
						break;
					case MSG_READ_LOAD_MORE_ITEM:
						Logger.d("MSG_READ_LOAD_MORE_ITEM");
						if (hasMoreReadList()) {
							loadMoreReadList();
						} else {
							Logger.e("mPage: " + mDownLoadPage + " no more page!");
							tipMessage(R.string.auto_read_no_more_page);
						}
						break;
					case MSG_DOWNLOAD_CONTENT:
						if (needReadContent()) {
							downloadContent();
						}
						break;
					// A new list has arrived: fetch content if needed, then restart at the same
					// position, which reopens the cursor over the new rows.
					case MSG_DOWNLOAD_NEXT_LIST_SUCCESS:
						if (needReadContent()) {
							downloadContent();
						}
						autoRead(mReadPos);
						break;
					case MSG_NO_NETWORK: 
						tipMessage(R.string.http_error);
						break;
					default:
						break;
					}
				}
			};
			Looper.loop();
			Logger.d("LooperThread quit!");
		}

		/**
		 * quit ends Looper.loop so run returns. Nulling the handler makes autoReadSendMessage drop
		 * later messages.
		 */
		void stopLooper() {
			if (looper != null) {
				looper.quit();
				looper = null;
				handler = null;
			}
		}

		public Handler getHandler() {
			return handler;
		}
	}
	
	/**
	 * Resets the read position to 0 and the download page to 1, and starts a fresh read thread.
	 */
	public void autoReadInit() {
		Logger.d("autoReadInit in");
		mReadPos = 0;
		mDownLoadPage = 1;	
		mReadThread = new ReadLooperThread();
	}

	/**
	 * Requires autoReadInit first, since it calls stopLooper on the thread created there.
	 */
	public void autoReadClear() {
		Logger.d("autoReadClear in");
		if (mReadCursor != null) {
			mReadCursor.close();
		}
		mReadThread.stopLooper();
	}

	public int autoReadGetReadPos() {
		return mReadPos;
	}

	public void autoReadIncreaseDownloadPage() {
		mDownLoadPage++;
	}

	private void autoReadIncreaseReadPos() {
		mReadPos++;
	}
	
	private void autoReadDecreaseReadPos() {
		mReadPos --;
	}
	
	public abstract Cursor getReadCursor(); 

	/**
	 * If the handler is not yet set, as right after autoReadInit before the thread reaches its
	 * loop, only the old cursor is closed and nothing is read.
	 */
	public void autoRead(int readPos) {
		Logger.d("autoRead pos: " + readPos);
		mReadPos = readPos;
		synchronized (this) {
			if (mReadCursor != null) {
				mReadCursor.close();
			}	
			if (mReadThread.getHandler() != null) {
				// Content download is queued on the read thread while the title is spoken here on
				// the calling thread.
				mReadThread.getHandler().sendEmptyMessage(MSG_DOWNLOAD_CONTENT);
				mReadCursor = getReadCursor();
				titleSummaryRead();
			}
		}
		
	}
	
	public void readPause() {
		Logger.d("readPause");
		mTtsEngine.pause();
	}

	public void readResume() {
		mTtsEngine.resume();
	}
	
	public void readStop() {
		mTtsEngine.stopSpeaking();
	}


	/**
	 * Example: with 10 rows and mReadPos 9, the position moves to 10, and titleSummaryRead then
	 * posts a load-more message instead of speaking.
	 */
	public void readNextItem() {
		Logger.d("readNextItem in");
		if ( (mReadCursor != null) && (mReadPos < mReadCursor.getCount()) ) {		
			mTtsEngine.pause();
			mTtsEngine.stopSpeaking();
			autoReadIncreaseReadPos();
			titleSummaryRead();
		} else {
			Logger.d("readResume no more content!");
			tipMessage(R.string.auto_read_no_more_page);
		}
	}
	
	/**
	 * Only moves back while mReadPos is above 0; at row 0 it shows the no-more tip instead.
	 */
	public void readPrevItem() {
		Logger.d("readNextItem in");
		if (mReadPos > 0) {		
			mTtsEngine.pause();
			mTtsEngine.stopSpeaking();
			autoReadDecreaseReadPos();
			titleSummaryRead();
		} else {
			Logger.d("readResume no more content!");
			tipMessage(R.string.auto_read_no_more_page);
		}
	}


	
	/**
	 * 获取文章的标题
	 */
	public abstract String getTitle(Cursor cursor);

	/**
	 * 获取文章摘要
	 */
	public abstract String getSummary(Cursor cursor);

	/**
	 * 获取文章内容
	 */
	public abstract String getReadContent(Cursor cursor);

	/**
	 * 获取发布日期等描述文字
	 */
	public abstract String getMoreText(Cursor cursor);

	
	/**
	 * 查看该文章是否允许播放
	 */
	public abstract Boolean isAllowRead(Cursor cursor);

	/**
	 * Always false, so titleSummaryRead never calls getSummary.
	 */
	private Boolean isReadSummary() {
		return false;
	}

	/**
	 * Shares the object lock with autoRead and autoReadContent, so autoRead cannot swap the cursor
	 * mid-read. Title and extra text are joined without a separator. If both are empty, nothing is
	 * spoken and the content step is posted at once. Needs mReadCursor set by autoRead.
	 */
	private synchronized void titleSummaryRead() {
		Logger.d("titleSummaryRead mReadPos: " + mReadPos);
		Logger.d("titleSummaryRead getCount: " + mReadCursor.getCount());
		if (mReadPos < mReadCursor.getCount() ) {
			mReadCursor.moveToPosition(mReadPos);

			String pageText = "";
			String title = getTitle(mReadCursor);
			Logger.d("readTitle title: " + title);
			
			if ( (title != null) && (title.length() > 0) ) {
				pageText += title;
			}

			if (isReadSummary()) {
				String summary = getSummary(mReadCursor);
				if ( (summary != null) && (summary.length() > 0)) {
					pageText += summary;
				}
			}
			String moreText = getMoreText(mReadCursor);
			if ( (moreText != null) && (moreText.length() > 0)) {
				pageText += moreText;
			}
			Logger.d("titleSummaryRead: " + pageText);
			if (pageText.length() > 0) {
				if (debug) {
					mNextMsg = MSG_READ_LOAD_MORE_ITEM;
				} else {
					mNextMsg = MSG_READ_TITLE_SUMMARY_END;
				}
				// mNextMsg is set before speak so the listener posts the right follow-up step.
				mTtsEngine.setPage(pageText);
				mTtsEngine.speak(autoReadListener);
			} else {
				mReadThread.getHandler().sendEmptyMessage(MSG_READ_TITLE_SUMMARY_END);
			}
		} else {
			mReadThread.getHandler().sendEmptyMessage(MSG_READ_LOAD_MORE_ITEM);
		}
	}
	
	public abstract void loadMoreReadList();
	public abstract String getContentURL(Cursor cursor);

	/**
	 * 是否需要读取文章正文内容
	 */
	protected Boolean needReadContent() {
		Logger.e("needReadContent ................");
		return true;
	}
	
	/**
	 * Html.fromHtml turns content into plain text before it is spoken. Empty content skips
	 * straight to the next item. A closed cursor ends the chain, since no message is posted.
	 */
	private synchronized void autoReadContent() {
		Logger.d("autoReadContent");
		if ( needReadContent() ) {
			Logger.e("need to read content.");
			if (!(mReadCursor.isClosed())) {
				String content =getReadContent(mReadCursor);
				Logger.d("content: " + content);
				if ((content != null) && (content.length() > 0)) {
					Logger.d("autoReadContent: " + Html.fromHtml(content).toString());
					mNextMsg = MSG_READ_CONTENT_END;
					if (short_content_debug) {
						mTtsEngine.setPage(Html.fromHtml(content).toString().substring(0, 30));
					} else {
						mTtsEngine.setPage(Html.fromHtml(content).toString());
					}
					mTtsEngine.speak(autoReadListener);
				} else {
					Logger.e("autoReadContent no content!");
					mReadThread.getHandler().sendEmptyMessage(MSG_READ_CONTENT_END);
				}
			} else {
				Logger.e("mReadCursor.isClosed()");
			}		
		} else {
			Logger.e("not need to read content.");
			mReadThread.getHandler().sendEmptyMessage(MSG_READ_CONTENT_END);
		}
	}
	
	public abstract void setListSelectID(Long id);
	public abstract Long getID(Cursor cursor);
	public abstract void downloadContent();
	public Boolean hasMoreReadList() {
		return mDownLoadPage < MAX_PAGE;
	}
	
	/**
	 * Posts through the read thread when it is running and only logs otherwise; the TTS listener
	 * uses this to move the chain on.
	 */
	public void autoReadSendMessage(int msg) {
		Logger.d("autoReadSendMessage " + msg);
		if ( (mReadThread != null) && (mReadThread.getHandler() != null) ) {
			mReadThread.getHandler().sendEmptyMessage(msg);
		} else {
			Logger.e("autoReadSendMessage was dead");
		}
	}
	
	/**
	 * Looks up the string resource via the Gorilla instance and shows it through the TTS engine.
	 */
	private void tipMessage(int msgID) {	
		mTtsEngine.showTip(Gorilla.getInstance().getString(msgID));	
	}
	
	/**
	 * Only onCompleted acts; the other events are ignored.
	 */
	private TtsCore.SynthesisListener autoReadListener = new TtsCore.SynthesisListener() {
		@Override
		public void onSpeakBegin() {
			Logger.d("onSpeakBegin: ");
		}

		@Override
		public void onSpeakPaused() {

		}

		@Override
		public void onSpeakResumed() {

		}

		// Moves the read chain forward whatever the error; once the looper has stopped the message
		// is dropped.
		@Override
		public void onCompleted(TtsCore.SpeechError error) {
			Logger.d("onCompleted!");
			autoReadSendMessage(mNextMsg);
		}

		@Override
		public void onUpdateCompletedProgress(int completeProgress) {

		}

		@Override
		public void onBufferProgress(int progress, int beginPos, int endPos,
				String info) {

		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}

		@Override
		public void onSpeakProgress(int progress, int beginPos, int endPos) {	
		}		
	};
}
