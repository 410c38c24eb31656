/*
 * Binds TrackBookSourceParser to the host key "my176", passing the downloader to the parent
 * constructor.
 */
package com.xm.gorilla.trackbook;

public class My176Tracker extends TrackBookSourceParser{

    public My176Tracker(ChapterDownloader downloader) {
        super(downloader);
    }
    @Override
    String getHost(){
        return "my176";
    }
}
