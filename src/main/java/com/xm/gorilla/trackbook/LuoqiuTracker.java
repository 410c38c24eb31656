/*
 * Binds TrackBookSourceParser to the host key "luoqiu" and passes the downloader to the parent
 * constructor.
 */
package com.xm.gorilla.trackbook;

public class LuoqiuTracker extends TrackBookSourceParser{

    public LuoqiuTracker(ChapterDownloader downloader) {
        super(downloader);
    }
    
    @Override
    String getHost(){
        return "luoqiu";
    }

}
