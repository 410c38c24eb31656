/*
 * Holds one source entry through a constructor only: the id, link and chapter count come in as
 * arguments, and the text fields start empty, not null.
 */
package com.xm.gorilla.trackbook;

/**
 * One entry of a book's source list as ChapterDownloader.sourceParserV2 reads it back from the
 * ".source" file (_id, lastChapter, link, source, name, updated, chaptersCount).
 */
public class SourceJson {
    private String _id;
    private String lastChapter = "";
    private String link;
    private String source = "";
    private String name = "";
    private String updated = "";
    private int chaptersCount;

    public SourceJson(String id, String link, int chaptersCount) {
        this._id = id;
        this.link = link;
        this.chaptersCount = chaptersCount;
    }
}
