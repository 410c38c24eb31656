/*
 * Reuses the base parser unchanged, supplying only "w2yt" as its host identifier.
 */
package com.xm.gorilla.trackbook;

public class W2ytSource extends TrackBookSourceParser {
    public W2ytSource(ChapterDownloader book) {
        super(book);
    }

    @Override
    String getHost() {
        return "w2yt";
    }
}
