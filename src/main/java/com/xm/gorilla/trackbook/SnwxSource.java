/*
 * Parser for the "snwx" host, registered under that key.
 */
package com.xm.gorilla.trackbook;

public class SnwxSource extends TrackBookSourceParser {
    public SnwxSource(ChapterDownloader downloader) {
        super(downloader);
    }

    @Override
    String getHost() {
        return "snwx";
    }
}
