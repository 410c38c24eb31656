/*
 * Binds TrackBookSourceParser to the host key "qingkan" and passes the downloader to the parent
 * constructor.
 */
package com.xm.gorilla.trackbook;

public class QingkanTracker extends TrackBookSourceParser{

    public QingkanTracker(ChapterDownloader downloader) {
        super(downloader);
    }
    @Override
    String getHost(){
        return "qingkan";
    }

}
