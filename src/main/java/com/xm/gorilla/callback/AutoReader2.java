/*
 * Reads a cursor-backed list aloud item by item through the shared speech engine, first the row's
 * title, summary and extra text, then the cached article body found by the row's url. Each spoken
 * step sets completeWhat before speaking; when speech finishes, the listener posts that code to a
 * private looper thread. That thread's handler picks the next step: title end leads to the body,
 * body end advances readPos and reads the next row, and running past the last row asks for more
 * pages. autoReadInit must run first to create the thread, and autoRead starts a pass at a given
 * row; readPos, readCursor and completeWhat are shared between the caller's thread, the speech
 * callback and the looper thread.
 */
package com.xm.gorilla.callback;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;

import com.xm.gorilla.CacheAdapter;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.SpeechController;
import com.xm.gorilla.util.TtsCore;

/**
 * Subclasses plug in the list through getReadCursor and may override downloadContent,
 * loadMoreReadList and isReadable; everything else drives the read loop.
 */
public abstract class AutoReader2 {

    /**
     * Taken from the application singleton when the object is built, so one engine is shared with
     * every other reader.
     */
    private SpeechController ttsEngine = Gorilla.getInstance().getTtsEngine();
    /**
     * Row index into readCursor; 0 after autoReadInit, set by autoRead and moved one row at a time
     * by next, previous and the end-of-body message.
     */
    private int readPos;
    /**
     * Starts at 1 in autoReadInit and only grows through autoReadIncreaseDownloadPage;
     * hasMoreReadList compares it with 80.
     */
    private int downloadPage;
    private Cursor readCursor;
    private String cacheTable;
    private CacheAdapter cacheAdapter = Gorilla.getInstance().getCacheAdapter();
    /**
     * Owner of the handler that every asynchronous step is posted to; replaced on each
     * autoReadInit and stopped by autoReadClear.
     */
    private ReadThread readThread;

    // 朗读完成线程切换
    private int completeWhat;
    /**
     * Constant false, so titleSummaryRead always stores MSG_READ_TITLE_END as the completion step.
     */
    private static final Boolean useSummaryFirst = false;

    // 朗读完成监听
    private TtsCore.SynthesisListener speakListener = new TtsCore.SynthesisListener() {

        @Override
        public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {
        }

        @Override
        public void onCompleted(TtsCore.SpeechError arg0) {
            Logger.d("onCompleted!");
            // The error argument is ignored, so a failed utterance still advances to the stored
            // next step; the work runs on the looper thread rather than the speech engine's
            // callback thread.
            autoReadSendMessage(completeWhat);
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
        }
    };

    class ReadThread extends Thread{
        private Looper looper;
        private Handler handler;
        /**
         * start() returns before run() has built the handler, so getHandler can still return null
         * right after construction; autoRead and autoReadSendMessage check for that.
         */
        public ReadThread() {
            this.start();
        }

        @Override
        public void run() {
            // Must run before the Handler is built, since the Handler binds to this thread's
            // looper.
            Looper.prepare();
            Logger.d("LooperThread run!");
            looper = Looper.myLooper();
            handler = new Handler(looper){
                @Override
                public void handleMessage(Message msg) {
                    switch(msg.what){
                        case AutoReadConfig.MSG_READ_TITLE_END:
                            Logger.d("MSG_READ_TITLE_END");
                            autoReadContent();
                            break;

                        case AutoReadConfig.MSG_READ_SUMMARY_END:
                            Logger.d("MSG_READ_SUMMARY_END");
                            // Moves to the next row before reading it; for example, after row 2's
                            // body, readPos becomes 3 and titleSummaryRead speaks row 3 or, if the
                            // cursor has only 3 rows, asks for more.
                            autoReadIncreaseReadPos();
                            titleSummaryRead();
                            break;

                        case AutoReadConfig.MSG_READ_LOAD_MORE_ITEM:
                            Logger.d("MSG_READ_LOAD_MORE_ITEM");

                            if(hasMoreReadList()){
                                loadMoreReadList();
                            }else{
                                Logger.e("mPage: " + downloadPage + "no more page!");
                                tipMessage(R.string.auto_read_no_more_page);
                            }
                            break;

                        // 缓存命令
                        case 3:
                            downloadContent();
                            break;
                        // 网络错误
                        case 9:
                            tipMessage(R.string.http_error);
                            break;

                        // 缓存类列表更新
                        case 4:
                            // Refreshes the download, then restarts at the current readPos, which
                            // reopens the cursor so rows added to the list become readable.
                            downloadContent();
                            autoRead(readPos);
                            break;
                        default:break;
                    }
                }

            };
            // Blocks here handling messages until quit() stops the looper.
            Looper.loop();
            Logger.d("LooperThread quit!");
        }

        /**
         * Clears handler as well, so later sends see null and are dropped with a log line instead
         * of reaching a dead thread.
         */
        public void quit(){
            if(looper != null) {
                looper.quit();
                looper = null;
                handler = null;
            }
        }

        public Handler getHandler(){
            return handler;
        }
    }



    /**
     * Must be called before autoRead: it resets the position and page counter and starts a fresh
     * looper thread on each call.
     */
    public void autoReadInit() {
        Logger.d("autoReadInit in");
        readPos = 0;
        downloadPage = 1;
        readThread = new ReadThread();
        autoReadInitParam();
    }

    public void autoReadInitParam(){
        // Name of the cache table that autoReadContent searches by url.
        this.cacheTable = "CacheTable";
    }

    /**
     * Releases the cursor and ends the looper; after this, messages from speech callbacks are
     * logged and dropped.
     */
    public void autoReadClear(){
        Logger.d("autoReadClear in");
        if(readCursor != null){
            readCursor.close();
        }
        readThread.quit();
    }

    public int autoReadGetReadPos(){
        return readPos;
    }

    public void autoReadIncreaseDownloadPage(){
        this.downloadPage++;
    }

    public void autoReadIncreaseReadPos(){
        this.readPos++;
    }

    public void autoReadDecreaseReadPos(){
        this.readPos--;
    }

    /**
     * play the content
     * @param pos
     */
    public synchronized void autoRead(int pos) {
        // Closes the old cursor before asking getReadCursor for a new one; posts message 3 first
        // so the download runs on the looper thread, then speaks the row at pos on the calling
        // thread. Nothing is read if the looper's handler does not exist yet.
        Logger.d("autoRead pos: " + pos);
        readPos = pos;
        if(readCursor != null){
            readCursor.close();
        }
        if(readThread.getHandler() != null) {
            readThread.getHandler().sendEmptyMessage(3);
            readCursor = getReadCursor();
            titleSummaryRead();
        }
    }

    public void autoReadPause(){
        Logger.d("readPause");
        ttsEngine.pause();
    }

    public void autoReadResume(){
        ttsEngine.resume();
    }

    public void autoReadStop(){
        ttsEngine.stopSpeaking();
    }

    /**
     * read the next item
     */
    public void autoReadNextItem(){
        Logger.d("readNextItem in");
        // Moving from the last row is allowed: with 5 rows and readPos 4, readPos becomes 5 and
        // titleSummaryRead posts MSG_READ_LOAD_MORE_ITEM.
        if (readCursor != null && readPos < readCursor.getCount()) {
            // Stops the current utterance before moving, so the old text does not keep playing
            // over the new one.
            ttsEngine.pause();
            ttsEngine.stopSpeaking();
            autoReadIncreaseReadPos();
            titleSummaryRead();
        }else{
            Logger.d("readResume no more content!");
            tipMessage(R.string.auto_read_no_more_page);
        }
    }


    public void autoReadPrevItem(){
        Logger.d("readNextItem in");
        // Row 0 is the lower bound; at 0 only the tip is shown.
        if(readPos > 0){
            ttsEngine.pause();
            ttsEngine.stopSpeaking();
            autoReadDecreaseReadPos();
            titleSummaryRead();
        }else{
            Logger.d("readResume no more content!");
            tipMessage(R.string.auto_read_no_more_page);
        }
    }

    public synchronized void titleSummaryRead(){
        Logger.d("titleSummaryRead mReadPos: " + readPos);
        Logger.d("titleSummaryRead getCount: " + readCursor.getCount());
        // Expects readCursor set by autoRead; when readPos has reached the row count, no text is
        // spoken and the looper is asked to load more instead.
        if(readPos < readCursor.getCount()){
            readCursor.moveToPosition(readPos);
            String title = "";
            String filterTitle;
            filterTitle = readCursor.getString(readCursor.getColumnIndex("title"));
            Logger.d("readTitle title: " + filterTitle);
            // Title, summary and moretext are joined with no separator, each skipped when null or
            // empty; for example, title "A" and summary "B" with empty moretext give "AB".
            if(filterTitle != null && filterTitle.length() > 0){
                title += filterTitle;
            }
            String filterSummary = readCursor.getString(readCursor.getColumnIndex("summary"));
            if(filterSummary != null && filterSummary.length() > 0){
                title += filterSummary;
            }
            String moreText = readCursor.getString(readCursor.getColumnIndex("moretext"));
            if(moreText != null && moreText.length() > 0){
                title += moreText;
            }
            Logger.d("titleSummaryRead: " + title);
            if(title.length() > 0){
                if(useSummaryFirst){
                    completeWhat = 2;
                }else{
                    completeWhat = AutoReadConfig.MSG_READ_TITLE_END;
                }
                ttsEngine.setPage(title);
                ttsEngine.speak(speakListener);
            }else{
                // A row with no text skips straight to the body step without speaking.
                readThread.getHandler().sendEmptyMessage(AutoReadConfig.MSG_READ_TITLE_END);
            }
        }else{
            readThread.getHandler().sendEmptyMessage(AutoReadConfig.MSG_READ_LOAD_MORE_ITEM);
        }
    }

    /**
     * Hook for subclasses; when it returns false the body is skipped and reading moves to the next
     * row.
     */
    protected Boolean isReadable(){
        return true;
    }

    public synchronized void autoReadContent(){
        Logger.d("autoReadContent");
        if(isReadable()){
            // Uses the row that titleSummaryRead last moved readCursor to; the url of that row is
            // the key into the cache table.
            if (!readCursor.isClosed()) {
                String url = readCursor.getString(readCursor.getColumnIndex("url"));
                Cursor cursor = cacheAdapter.getCursor(cacheTable, "url", url);
                if (cursor.getCount() > 0) {
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    if(content != null && content.length() > 0){
                        Logger.d("autoReadContent: " + Html.fromHtml(content).toString());
                        // Set before speaking, so the completion callback advances to the next
                        // row.
                        completeWhat = AutoReadConfig.MSG_READ_SUMMARY_END;
                        // The cached content is HTML; Html.fromHtml turns it into plain text for
                        // speech.
                        ttsEngine.setPage(Html.fromHtml(content).toString());
                        ttsEngine.speak(speakListener);
                    }else{
                        Logger.e("autoReadContent no content!");
                        readThread.getHandler().sendEmptyMessage(AutoReadConfig.MSG_READ_SUMMARY_END);
                    }
                } else {
                    // No cached row for this url: skip to the next item rather than stall.
                    Logger.e("autoReadContent no content!");
                    readThread.getHandler().sendEmptyMessage(AutoReadConfig.MSG_READ_SUMMARY_END);
                }
                // The lookup cursor is closed on both the found and not-found paths.
                cursor.close();
            } else {
                Logger.e("mReadCursor.isClosed()");
            }
        }else{
            readThread.getHandler().sendEmptyMessage(AutoReadConfig.MSG_READ_SUMMARY_END);
        }
    }

    public Boolean hasMoreReadList(){
        // With downloadPage starting at 1, more pages are reported up to page 79; at 80 the reader
        // speaks the no-more-pages tip.
        return downloadPage < 80;
    }

    public void autoReadSendMessage(int message){
        Logger.d("autoReadSendMessage " + message);
        // Dropped with a log line when the thread was never created or has quit.
        if(readThread != null && readThread.getHandler() != null) {
            readThread.getHandler().sendEmptyMessage(message);
        }else{
            Logger.e("autoReadSendMessage was dead");
        }
    }

    public void tipMessage(int res){
        // Resolves the string resource through the application singleton and shows it through the
        // speech engine.
        ttsEngine.showTip(Gorilla.getInstance().getString(res));
    }

    /**
     * Returns null here; autoRead stores whatever this returns as readCursor, and titleSummaryRead
     * and autoReadContent read from it.
     */
    protected Cursor getReadCursor(){
        Logger.d("getReadCursor");
        return null;
    }

    /**
     * Empty hook run on the looper thread for messages 3 and 4.
     */
    public void downloadContent(){
        Logger.d("downloadContent");
    }

    /**
     * Only shows the loading tip here; subclasses can fetch and then post message 4 to resume
     * reading.
     */
    public void loadMoreReadList(){
        tipMessage(R.string.loading_more_tip);
    }
}
