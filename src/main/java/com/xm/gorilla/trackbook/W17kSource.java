/*
 * Reuses the base parser unchanged, supplying only "w17k" as its host identifier.
 */
package com.xm.gorilla.trackbook;

public class W17kSource extends TrackBookSourceParser {
    public W17kSource(ChapterDownloader book) {
        super(book);
    }

    @Override
    String getHost() {
        return "w17k";
    }
}
