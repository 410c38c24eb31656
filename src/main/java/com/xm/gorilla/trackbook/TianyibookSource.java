/*
 * Reuses the base parser unchanged, supplying only "tianyibook" as its host identifier.
 */
package com.xm.gorilla.trackbook;

public class TianyibookSource extends TrackBookSourceParser {
    public TianyibookSource(ChapterDownloader book) {
        super(book);
    }

    @Override
    String getHost() {
        return "tianyibook";
    }
}
