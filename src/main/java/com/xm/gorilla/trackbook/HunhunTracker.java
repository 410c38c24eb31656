/*
 * Binds TrackBookSourceParser to the host key "hunhun", passing the downloader to the parent
 * constructor.
 */
package com.xm.gorilla.trackbook;

public class HunhunTracker extends TrackBookSourceParser{

    public HunhunTracker(ChapterDownloader downloader) {
        super(downloader);
    }
    @Override
    String getHost(){
        return "hunhun";
    }

}
