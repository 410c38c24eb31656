/*
 * Binds TrackBookSourceParser to the host key "biquge", passing the downloader to the parent
 * constructor.
 */
package com.xm.gorilla.trackbook;

public class BiqugeTracker extends TrackBookSourceParser{

    public BiqugeTracker(ChapterDownloader downloader) {
        super(downloader);
    }
    @Override
    String getHost(){
        return "biquge";
    }
}
