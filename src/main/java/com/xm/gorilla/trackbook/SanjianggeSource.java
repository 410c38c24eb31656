/*
 * Parser for the "sanjiangge" host; the downloader registers it under that key.
 */
package com.xm.gorilla.trackbook;

public class SanjianggeSource extends TrackBookSourceParser {
    public SanjianggeSource(ChapterDownloader downloader) {
        super(downloader);
    }

    @Override
    String getHost() {
        return "sanjiangge";
    }
}
