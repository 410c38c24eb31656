/*
 * Reuses the base parser unchanged, supplying only "w69shu" as its host identifier.
 */
package com.xm.gorilla.trackbook;

public class W69shuSource extends TrackBookSourceParser {
    public W69shuSource(ChapterDownloader book) {
        super(book);
    }

    @Override
    String getHost() {
        return "w69shu";
    }
}
