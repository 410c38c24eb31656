/*
 * Parser for the "shuhaha" host; the downloader registers it under that key.
 */
package com.xm.gorilla.trackbook;

public class ShuhahaSource extends TrackBookSourceParser {
    public ShuhahaSource(ChapterDownloader downloader) {

        super(downloader);
    }

    @Override
    String getHost() {
        return "shuhaha";
    }
}
