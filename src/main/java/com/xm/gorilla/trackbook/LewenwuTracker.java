/*
 * Binds TrackBookSourceParser to the host key "lewenwu" and passes the downloader to the parent
 * constructor.
 */
package com.xm.gorilla.trackbook;

public class LewenwuTracker extends TrackBookSourceParser{

    public LewenwuTracker(ChapterDownloader downloader) {
        super(downloader);
    }
    @Override
    String getHost(){
        return "lewenwu";
    }

}
