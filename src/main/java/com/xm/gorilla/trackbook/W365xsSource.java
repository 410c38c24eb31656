/*
 * Reuses the base parser unchanged, supplying only "w365xs" as its host identifier.
 */
package com.xm.gorilla.trackbook;

public class W365xsSource extends TrackBookSourceParser {
    public W365xsSource(ChapterDownloader book) {
        super(book);
    }

    @Override
    String getHost() {
        return "w365xs";
    }
}
