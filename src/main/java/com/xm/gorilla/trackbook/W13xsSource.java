/*
 * Reuses the base parser unchanged, supplying only "w13xs" as its host identifier.
 */
package com.xm.gorilla.trackbook;

public class W13xsSource extends TrackBookSourceParser {
    public W13xsSource(ChapterDownloader book) {
        super(book);
    }

    @Override
    String getHost() {
        return "w13xs";
    }
}
