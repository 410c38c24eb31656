/*
 * Binds TrackBookSourceParser to the host key "faloo", passing the downloader to the parent
 * constructor.
 */
package com.xm.gorilla.trackbook;

public class FalooTracker extends TrackBookSourceParser{

    public FalooTracker(ChapterDownloader downloader) {
        super(downloader);
    }
    @Override
    String getHost(){
        return "faloo";
    }
}
