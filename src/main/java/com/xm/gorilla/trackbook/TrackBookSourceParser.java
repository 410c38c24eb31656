/*
 * Parses JSON pages from a book-tracking source for the book held by a ChapterDownloader. An index
 * page becomes ChapterInfo rows in the chapter index store. A chapter page's body is written to
 * that chapter's cache file, and a chapter's URL can be looked up by index. A volatile running
 * flag, set and cleared under this object's lock, allows only one index parse per instance at a
 * time, and chapterIndexParserStop can end that parse between chapters. chapterParser sets
 * chapterTitle, so getChapterTitle returns the title of the last chapter parsed.
 */
package com.xm.gorilla.trackbook;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.database.ChapterIndexStore;
import com.xm.gorilla.database.ListEntryStore;
import com.xm.gorilla.database.ManagerRegistry;
import com.xm.gorilla.util.FileUtil;
import com.xm.gorilla.util.Logger;

import me.gorilla.model.ChapterInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TrackBookSourceParser {
    /**
     * Set under the lock when an index parse starts and cleared in its finally block or by
     * chapterIndexParserStop; volatile so the running loop sees a stop made from another thread.
     */
    private volatile Boolean running;
    ChapterDownloader book;
    ChapterIndexStore chapterIndexManager =
            ManagerRegistry.getZsChapterIndexManager();
    ListEntryStore sourceListManager =
            ManagerRegistry.getZsSourceListManager();
    /**
     * Holds the title from the last chapterParser call, or the no-content text when that call
     * found no body.
     */
    public String chapterTitle;

    public TrackBookSourceParser(ChapterDownloader book) {
        this.book = book;
        running = false;
    }

    abstract String getHost();

    /**
     * Finds the source list entry for the downloader's current ID and fills its UId into the
     * tracker_source_chapter string resource to build the index URL.
     */
    public String getChapterIndexURL() {
        long id = book.getCurrentID();
        String suffix = sourceListManager.queryByID(id).getUId();

        String url = String.format(Gorilla.getInstance().
                getString(R.string.tracker_source_chapter), suffix);
        Logger.d("url: " + url);
        return url;
    }

    /**
     * Returns false on an empty page, when another index parse is already running, or on a JSON
     * error; returns true otherwise, including after an early stop.
     */
    public Boolean chapterIndexParser(String pageSource) {
        Logger.d("chapterIndexParser in");
        if (pageSource == null || pageSource.length() == 0) {
            Logger.e("pageSource is null!");
            return false;
        }
        // The check and the set share one synchronized block, so two concurrent calls cannot both
        // get past it.
        synchronized (this) {
            if (running) {
                Logger.e("chapterIndexParser is running!");
                return false;
            }
            running = true;
        }
        JSONObject jsonObject = null;
        try {
            String tmp;
            String bookID = book.getBookID();
            Logger.d("book id " + bookID);
            // Resume after the chapters already stored for this book.
            int begin = chapterIndexManager.queryCountByUid(bookID);
            Logger.d("begin " + begin);
            jsonObject = new JSONObject(pageSource);
            // VIP chapters get this tracker_pay text as their "more" field; all other chapters get
            // an empty string.
            String payText = Gorilla.getInstance().getString(R.string.tracker_pay);
            Boolean isVip;
            String summary = jsonObject.optString("name");
            JSONArray bodyArray = jsonObject.getJSONArray("chapters");
            Logger.d("chapterIndexParser totalCount " +
                    bodyArray.length());
            // Only chapters beyond those already stored are inserted: with 40 stored and 45 in the
            // array, indices 40 to 44 are added, and if the stored count is at least the array
            // length, nothing is added.
            for (int i = begin; i < bodyArray.length(); i++) {
                JSONObject chapterObj = (JSONObject) bodyArray.opt(i);
                // Checked before each chapter, so a stop takes effect between inserts and the
                // chapters inserted so far stay in the store.
                if (!running) {
                    break;
                }

                // A missing title, link, currency, unreadble or isVip key throws JSONException,
                // which ends the loop and returns false while keeping earlier inserts.
                tmp = chapterObj.getString("title");

                String tmpUrl = chapterObj.getString("link");
                int currency = chapterObj.getInt("currency");
                Boolean unreadble = chapterObj.getBoolean("unreadble");
                isVip = chapterObj.getBoolean("isVip");
                String more;
                if (isVip) {
                    more = payText;
                } else {
                    more = "";
                }
                String url = book.getMixURL(tmpUrl);
                // The display number is 1-based while chapterId stays 0-based: index 0 is stored
                // as chapter 0 titled "1. <title>".
                String title = (i + 1) + ". " + tmp;
                ChapterInfo ci = new ChapterInfo();
                ci.setUId(bookID);
                ci.setChapterId(i);
                ci.setTitle(title);
                ci.setSummary(summary);
                ci.setLink(url);
                ci.setCurrency(currency);
                ci.setUnreadble(unreadble);
                ci.setIsVip(isVip);
                ci.setMore(more);
                ci.setReadPos(0);
                chapterIndexManager.insert(ci);
            }
            Logger.d("chapter index parser reset!");
        } catch (JSONException ex) {
            Logger.e(ex.getMessage());
            return false;
        } finally {
            // Runs on every exit, including the JSONException return, so a failed parse does not
            // block later calls.
            running = false;
        }
        return true;
    }

    /**
     * Shares the lock with the start check; the current parse breaks out before its next chapter.
     */
    public synchronized void chapterIndexParserStop() {
        running = false;
        Logger.e("isRunningFlag " + running);
    }

    /**
     * Parses the whole index page again and returns the mixed URL of the chapter at index. Returns
     * null for an empty page, an index with no object (opt gives null), or a JSON error.
     */
    public String getChapterURL(int index, String pageSource) {
        Logger.d("getChapterURL");

        if (pageSource == null || pageSource.length() == 0) {
            Logger.e("getChapterURL is null!");
            return null;
        }
        String url = null;
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(pageSource);
            JSONArray bodyArray = jsonObject.getJSONArray("chapters");
            if (null != bodyArray) {
                Logger.d("getChapterURL total " +
                        bodyArray.length());
                JSONObject chapterObj = (JSONObject) bodyArray.opt(index);
                if (chapterObj != null) {
                    String tmpUrl = chapterObj.getString("link");

                    url = book.getMixURL(tmpUrl);
                }
            }
            Logger.d("url: " + url);
        } catch (JSONException ex) {
            Logger.e(ex.getMessage());
        }
        return url;
    }

    /**
     * Returns false only for an empty page or a JSON error; a page whose "ok" is false still
     * returns true after writing the no-content text.
     */
    public Boolean chapterParser(String pageSource, int chapterId) {
        String mChapter = null;
        Logger.e("chapterParser in");
        if (pageSource == null || pageSource.length() == 0) {
            Logger.e("chapterParser is null!");
            return false;
        }
        Logger.d("pageSource " + pageSource);
        JSONObject jsonObject = null;
        Boolean ret = true;
        try {
            jsonObject = new JSONObject(pageSource);
            // A missing "ok" key throws here, so no cache file is written and the call returns
            // false.
            Boolean ok = jsonObject.getBoolean("ok");
            Logger.d("ok " + ok);
            if (ok) {
                mChapter = jsonObject.getJSONObject("chapter")
                        .getString("body");
                chapterTitle =
                        jsonObject.getJSONObject("chapter")
                                .getString("title");
                Logger.d("mChapter " + mChapter);
                Logger.d("mTitle " + chapterTitle);
            } else {
                Logger.e("parser wrong!");
            }
            // When "ok" is false, mChapter is still null, so the no-content text becomes both body
            // and title and the cache file still gets text.
            if (mChapter == null) {
                Logger.e("no content,wrong!");
                mChapter =
                        Gorilla.getInstance()
                                .getString(R.string
                                        .after_book_no_content);
                chapterTitle = mChapter;
            }

            // Writes the text to the chapter's cache file; a JSON error raised before this line
            // means no file is written.
            FileUtil.createFile(book.getCacheFile(chapterId),
                    mChapter);
        } catch (JSONException ex) {
            Logger.e(ex.getMessage());
            ret = false;
        }
        return ret;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }
}
