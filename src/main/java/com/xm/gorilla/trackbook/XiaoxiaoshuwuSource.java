/*
 * Reuses the base parser unchanged, supplying only "xiaoxiaoshuwu" as its host identifier.
 */
package com.xm.gorilla.trackbook;

public class XiaoxiaoshuwuSource extends TrackBookSourceParser {
    public XiaoxiaoshuwuSource(ChapterDownloader book) {
        super(book);
    }

    @Override
    String getHost() {
        return "xiaoxiaoshuwu";
    }
}
