/*
 * Binds TrackBookSourceParser to the host key "qidian", passing the downloader to the parent
 * constructor.
 */
package com.xm.gorilla.trackbook;

public class QidianTracker extends TrackBookSourceParser{

    public QidianTracker(ChapterDownloader downloader) {
        super(downloader);
    }
    @Override
    String getHost(){
        return "qidian";
    }
}
