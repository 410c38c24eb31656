/*
 * Binds TrackBookSourceParser to the host key "aeasou" and passes the downloader straight to the
 * parent constructor.
 */
package com.xm.gorilla.trackbook;

public class AeasouTracker extends TrackBookSourceParser{

    public AeasouTracker(ChapterDownloader downloader) {
        super(downloader);
    }
    
    @Override
    String getHost(){
        return "aeasou";
    }
}
