/*
 * Reuses the base parser unchanged, supplying only "w00xs" as its host identifier.
 */
package com.xm.gorilla.trackbook;

public class W00xsSource extends TrackBookSourceParser {
    public W00xsSource(ChapterDownloader book) {
        super(book);
    }

    @Override
    String getHost() {
        return "w00xs";
    }
}
