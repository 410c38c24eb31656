/*
 * Reads a book aloud chapter by chapter through the shared speech engine, with subclasses
 * supplying the chapter count, each chapter's title summary and HTML body, and the download
 * action. Each spoken step sets completeWhat and readState before speaking; when speech ends, the
 * listener tells the optional TtsChapterListener and, unless stopRead is set, posts completeWhat
 * to a private looper thread. That thread's handler chains title, body, next chapter, and asks for
 * more pages past the end. contentNum counts down as chapters are read and triggers a download
 * when it drops below AutoReadConfig.MIN_CONTENT_NUM. autoReadInit must run before autoRead;
 * autoReadClear ends the thread.
 */
package com.xm.gorilla.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.novel.TtsChapterListener;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.SpeechController;
import com.xm.gorilla.util.TtsCore;

public abstract class ChapterAutoReader {

    private SpeechController ttsEngine = Gorilla.getInstance().getTtsEngine();
    /**
     * Chapter passed to the last autoRead; autoReadPrevItem cannot move before it.
     */
    private int startChapter;
    private int chapter;
    private int downloadPage;
    private ChapterThread readThread = null;
    private TtsChapterListener novelListener;
    private int contentStartPos;
    /**
     * Set to 1 by autoRead, lowered on each forward move and raised on each backward move;
     * needsMoreContent compares it with AutoReadConfig.MIN_CONTENT_NUM.
     */
    private int contentNum;
    /**
     * Snapshot of autoReadGetChapterCount, taken in autoReadInit and again in each autoRead.
     */
    private int chapterCount;
    /**
     * When true, speech completions are reported to the listener but no further step is posted, so
     * reading halts after the current utterance.
     */
    private Boolean stopRead;
    // 9: 正在读标题, 10: 正在读正文
    private int readState;
    /**
     * Constant false, so readChapter always stores MSG_READ_TITLE_END.
     */
    private static final Boolean DEBUG_SUMMARY_FIRST = false;

    /**
     * Constant false, so the body is never cut down in autoReadContent.
     */
    private static final Boolean DEBUG_CONTENT_TRIM = false;

    /**
     * Offset into the plain-text body at which the next body starts; autoReadContent uses it once
     * and then resets it to 0.
     */
    public int getContentStartPos() {
        Logger.d("contentStartPos: " + contentStartPos);
        return contentStartPos;
    }

    public void setContentStartPos(int contentStartPos) {
        this.contentStartPos = contentStartPos;
    }

    public void setListener(TtsChapterListener listener) {
        this.novelListener = listener;
    }

    public void setStopRead(Boolean stopRead) {
        this.stopRead = stopRead;
    }

    // 朗读完成线程切换
    private int completeWhat;

    // 朗读完成监听
    private TtsCore.SynthesisListener speakListener = new TtsCore.SynthesisListener() {

        @Override
        public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {
        }

        @Override
        public void onCompleted(TtsCore.SpeechError arg0) {
            Logger.d("onCompleted!");
            // The listener hears every completion, title or body, even when stopRead blocks the
            // next step.
            if (novelListener != null) {
                novelListener.onCompleted(null);
            }
            if (!stopRead) {
                autoReadSendMessage(completeWhat);
            } else {
                Logger.d("reset by user!");
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle arg3) {
        }

        @Override
        public void onSpeakBegin() {
            // 播放开始
            Logger.d("onSpeakBegin: ");
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakProgress(int nowIndex, int beginPos, int endPos) {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onUpdateCompletedProgress(int playPercent) {
            // Progress is forwarded only while the body is speaking (readState 10), not during the
            // title.
            if (novelListener != null && readState == 10) {
                novelListener.onUpdateCompletedProgress(playPercent);
            }
        }
    };

    class ChapterThread extends Thread {
        private Looper looper;
        private Handler handler;

        /**
         * Returns once run() has made the handler, so autoRead can use it at once.
         */
        public ChapterThread() {
            // The constructor blocks on this thread object until run() has built the handler and
            // called notifyAll; an interrupt ends the wait early and may leave the handler null.
            this.start();
            synchronized (this) {
                while (handler == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }

        @Override
        public void run() {
            Looper.prepare();
            Logger.d("LooperThread run!");
            looper = Looper.myLooper();
            // Built after Looper.prepare so it binds to this thread's queue.
            handler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case AutoReadConfig.MSG_READ_TITLE_END:
                            Logger.d("MSG_READ_TITLE_END");
                            autoReadContent();
                            break;

                        // 小节结束了
                        case AutoReadConfig.MSG_READ_SUMMARY_END:
                            Logger.d("MSG_READ_SUMMARY_END");
                            // The next chapter starts speaking before onChapterEnd is called, so
                            // the listener sees the new chapter number from autoReadGetChapter.
                            autoReadIncreaseChapter();
                            autoReadDecreaseContentNum();
                            readChapter();
                            if (novelListener != null) {
                                novelListener.onChapterEnd();
                            }
                            break;

                        case AutoReadConfig.MSG_READ_LOAD_MORE_ITEM:
                            Logger.d("MSG_READ_LOAD_MORE_ITEM");

                            if (hasMorePages()) {
                                loadMoreReadList();
                            } else {
                                Logger.e("mPage: " + downloadPage + "no more page!");
                                tipMessage(R.string.auto_read_no_more_page);
                            }
                            break;

                        // 缓存命令
                        case 3:
                            // Runs the subclass download on the looper thread, queued by
                            // autoReadContent when contentNum is low.
                            autoReadDownload();
                            break;
                        // 网络错误
                        case 9:
                            tipMessage(R.string.http_error);
                            break;

                        // 缓存类列表更新
                        case 4:
                            downloadContent();
                            // Restarts at the current chapter, which also sets startChapter to it,
                            // sets contentNum back to 1 and rereads the chapter count.
                            autoRead(chapter);
                            break;
                        default:
                            break;
                    }
                }

            };
            // Wakes the constructor's wait; the handler was assigned above, so the loop condition
            // now fails and the constructor returns.
            synchronized (this) {
                notifyAll();
            }
            Looper.loop();
            Logger.d("LooperThread quit!");
        }

        /**
         * Clears handler too, so later sends see null and are dropped with a log line.
         */
        public void quit() {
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
     * Resets position, page counter, stop flag and resume offset; contentNum is left as it was
     * until autoRead sets it.
     */
    public void autoReadInit() {
        Logger.d("autoReadInit in");
        chapter = 0;
        downloadPage = 1;
        stopRead = false;
        // The looper thread is created once and reused across re-initialisations until
        // autoReadClear ends it.
        if (readThread == null) {
            readThread = new ChapterThread();
        }
        chapterCount = this.autoReadGetChapterCount();
        contentStartPos = 0;
    }

    public void autoReadClear() {
        Logger.d("autoReadClear in");
        // readThread becomes null, so autoReadInit must run again before autoRead or the step
        // methods are used.
        readThread.quit();
        readThread = null;
    }

    public int autoReadGetChapter() {
        return chapter;
    }

    public abstract int autoReadGetChapterCount();

    /**
     * Returns the chapter body, which may be HTML; it is converted with Html.fromHtml before
     * speaking.
     */
    public abstract String autoReadGetContent(int pos);

    public abstract String autoReadGetTitleSummary(int pos);

    /**
     * Called on the looper thread in response to message 3.
     */
    public abstract void autoReadDownload();

    public int autoReadGetDownloadCount() {
        return 8;
    }

    public void autoReadIncreaseDownloadPage() {
        this.downloadPage++;
    }

    public void autoReadIncreaseChapter() {
        this.chapter++;
    }

    public void autoReadDecreaseChapter() {
        this.chapter--;
    }

    /**
     * Synchronized because the looper thread and the caller's thread both change contentNum.
     */
    public synchronized void autoReadIncreaseContentNum() {
        contentNum++;
        Logger.e("contentNum: " + contentNum);
    }

    public synchronized void autoReadDecreaseContentNum() {
        contentNum--;
        Logger.e("contentNum: " + contentNum);
    }

    protected Boolean needsMoreContent() {
        Logger.e("contentNum: " + contentNum);
        Logger.e("MIN_CONTENT_NUM: " + AutoReadConfig.MIN_CONTENT_NUM);
        // For example, if MIN_CONTENT_NUM is 2, contentNum 1 asks for a download and contentNum 2
        // does not.
        return contentNum < AutoReadConfig.MIN_CONTENT_NUM;
    }

    public int autoReadGetTotal() {
        return chapterCount;
    }

    /**
     * play the content
     *
     * @param pos
     */
    public void autoRead(int pos) {
        Logger.d("autoRead pos: " + pos);
        // Both the current and the start chapter move to pos, so the previous-chapter limit
        // becomes pos.
        chapter = pos;
        startChapter = pos;
        contentNum = 1;
        // Chapters loaded since autoReadInit count too.
        chapterCount = this.autoReadGetChapterCount();
        // The first chapter is spoken on the calling thread; later steps run on the looper thread.
        if (readThread.getHandler() != null) {
            readChapter();
        }
    }

    public void autoReadPause() {
        ttsEngine.pause();
    }

    public void autoReadResume() {
        ttsEngine.resume();
    }

    public void autoReadStop() {
        ttsEngine.stopSpeaking();
    }

    /**
     * read the next item
     */
    public void autoReadNextItem() {
        Logger.d("readNextItem in");
        Logger.d("mChapter: " + chapter);
        Logger.d("total: " + chapterCount);
        Logger.d("contentNum: " + contentNum);
        // chapter equal to chapterCount - 1 still advances; readChapter then finds it past the end
        // and posts MSG_READ_LOAD_MORE_ITEM.
        if (chapter < chapterCount) {
            // Stops the current utterance first so the old text does not overlap the new chapter.
            ttsEngine.pause();
            ttsEngine.stopSpeaking();
            autoReadIncreaseChapter();
            autoReadDecreaseContentNum();
            readChapter();
        } else {
            Logger.d("readResume no more content!");
            tipMessage(R.string.auto_read_no_more_page);
        }
    }


    public void autoReadPrevItem() {
        Logger.d("readNextItem in");
        Logger.d("mStartReadPos: " + startChapter);
        // For example, after autoRead(3), chapter 3 shows the start-position tip and chapter 5
        // moves back to 4.
        if (chapter > startChapter) {
            ttsEngine.pause();
            ttsEngine.stopSpeaking();
            autoReadDecreaseChapter();
            autoReadIncreaseContentNum();
            readChapter();
        } else {
            Logger.d("readResume no more content!");
            tipMessage(R.string.auto_read_is_start_pos);
        }
    }

    private void readChapter() {
        Logger.d("mChapter: " + chapter);
        Logger.d("total: " + chapterCount);
        // Marks the title phase, so body progress is not forwarded while the title speaks.
        readState = 9;
        if (chapter < chapterCount) {
            //            get title & summary
            String title = autoReadGetTitleSummary(chapter);

            Logger.d("titleSummaryRead: " + title);
            if (title != null && title.length() > 0) {
                if (DEBUG_SUMMARY_FIRST) {
                    completeWhat = 2;
                } else {
                    completeWhat = AutoReadConfig.MSG_READ_TITLE_END;
                }
                ttsEngine.setPage(title);
                ttsEngine.speak(speakListener);
            } else {
                // An empty or null title summary skips straight to the body without speaking.
                readThread.getHandler().sendEmptyMessage(AutoReadConfig.MSG_READ_TITLE_END);
            }
        } else {
            readThread.getHandler().sendEmptyMessage(AutoReadConfig.MSG_READ_LOAD_MORE_ITEM);
        }
    }

    protected Boolean canAutoRead() {
        return true;
    }

    public void autoReadContent() {
        Logger.d("autoReadContent");
        // Marks the body phase before any speech so progress updates start reaching the listener.
        readState = 10;
        if (canAutoRead()) {
            if (needsMoreContent()) {
                Logger.e("need to downloadAlbum more chapter.");
                // The download is queued on the looper and runs after this method returns; the
                // current body is still read now.
                readThread.getHandler().obtainMessage(3)
                        .sendToTarget();
            }
            String content = autoReadGetContent(chapter);
            if (content != null && content.length() > 0) {
                completeWhat = AutoReadConfig.MSG_READ_SUMMARY_END;
                if (DEBUG_CONTENT_TRIM) {
                    content = Html.fromHtml(content).toString().substring(0, 30);
                    Logger.d("content length: " + content.length());
                }
                if (getContentStartPos() > 0) {
                    Logger.d("content start pos: " + getContentStartPos());
                    int start = getContentStartPos();
                    // Both offsets are measured in the plain text after HTML conversion; for
                    // example, start 300 on a 1200-character text speaks characters 300 to 1199,
                    // while start 1500 falls back to 0 and speaks the whole text.
                    int end = (Html.fromHtml(content).toString()).length();
                    Logger.d("start: " + start);
                    Logger.d("end: " + end);
                    if (start > end) {
                        start = 0;
                    }
                    ttsEngine.setPage(Html.fromHtml(content).toString().substring(start, end));
                    // Reset after use so only the first body read after setContentStartPos is cut.
                    setContentStartPos(0);
                } else {
                    ttsEngine.setPage(Html.fromHtml(content).toString());
                }

                ttsEngine.speak(speakListener);
            } else {
                Logger.e("autoReadContent no content!");
                // A missing body ends the chapter, so reading moves on instead of stalling.
                readThread.getHandler().sendEmptyMessage(AutoReadConfig.MSG_READ_SUMMARY_END);
            }
        } else {
            // When canAutoRead returns false the body is skipped and the next chapter starts.
            readThread.getHandler().sendEmptyMessage(AutoReadConfig.MSG_READ_SUMMARY_END);
        }
    }

    /**
     * More pages exist while downloadPage is below the chapter count read at the last autoRead.
     */
    protected Boolean hasMorePages() {
        Logger.i("mDownLoadPage " + downloadPage + " total " + chapterCount);
        // For example, a book loaded with 1 chapter gives false at downloadPage 1, and the
        // no-more-page tip is shown.
        return downloadPage < chapterCount;
    }

    public void autoReadSendMessage(int message) {
        Logger.d("autoReadSendMessage " + message);
        // Dropped with a log line after autoReadClear or before the thread exists.
        if (readThread != null && readThread.getHandler() != null) {
            readThread.getHandler().sendEmptyMessage(message);
        } else {
            Logger.e("autoReadSendMessage was dead");
        }
    }

    public void tipMessage(int res) {
        ttsEngine.showTip(Gorilla.getInstance().getString(res));
    }

    /**
     * Empty hook run on the looper thread for message 4 before reading restarts.
     */
    public void downloadContent() {
        Logger.d("downloadContent");
    }

    /**
     * Only shows the loading tip here; subclasses can load and then post message 4 to resume.
     */
    public void loadMoreReadList() {
        tipMessage(R.string.loading_more_tip);
    }
}
