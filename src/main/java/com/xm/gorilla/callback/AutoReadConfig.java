/*
 * Collects the auto-reader's message codes and the buffered chapter count that triggers loading
 * more.
 */
package com.xm.gorilla.callback;

/**
 * Message codes of the auto-reader looper (same values as AutoReader's own constants) and the
 * buffered-chapter count below which the reader asks for more chapters.
 */
public class AutoReadConfig {
    public final static int MSG_READ_TITLE_END = 0;
    // ChapterAutoReader sets completeWhat = 1 after the content, so the summary/chapter end is 1.
    public final static int MSG_READ_SUMMARY_END = 1;
    public final static int MSG_READ_LOAD_MORE_ITEM = 2;
    /**
     * A chapter count, not a message code like the values above.
     */
    public final static int MIN_CONTENT_NUM = 3;
}
