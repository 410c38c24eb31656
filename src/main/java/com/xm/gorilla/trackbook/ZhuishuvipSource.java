/*
 * Inherits index parsing and chapter URL lookup, but overrides chapter parsing to read the chapter
 * text from the "cpContent" field rather than "body". Otherwise chapter parsing follows the base
 * flow: read "ok", take the text and title, fall back to the no-content string, and write the
 * result to the chapter's cache file.
 */
package com.xm.gorilla.trackbook;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhuishuvipSource extends TrackBookSourceParser {
    public ZhuishuvipSource(ChapterDownloader book) {
        super(book);
    }

    @Override
    public String getHost() {
        return "zhuishuvip";
    }

    @Override
    public Boolean chapterParser(String pageSource, int chapterId) {
        String mChapter = null;
        com.xm.gorilla.util.Logger.e("chapterParser in");
        if (pageSource == null || pageSource.length() == 0) {
            com.xm.gorilla.util.Logger.e("chapterParser is null!");
            return false;
        }
        com.xm.gorilla.util.Logger.d("pageSource " + pageSource);
        JSONObject jsonObject = null;
        Boolean ret = true;
        try {
            jsonObject = new JSONObject(pageSource);
            Boolean ok = jsonObject.getBoolean("ok");
            com.xm.gorilla.util.Logger.d("ok " + ok);
            if (ok) {
                // A missing "cpContent" or "title" key throws JSONException, so no file is written
                // and the call returns false.
                mChapter = jsonObject.getJSONObject("chapter")
                        .getString("cpContent");
                chapterTitle =
                        jsonObject.getJSONObject("chapter")
                                .getString("title");
                com.xm.gorilla.util.Logger.d("mChapter " + mChapter);
                com.xm.gorilla.util.Logger.d("mTitle " + chapterTitle);
            } else {
                com.xm.gorilla.util.Logger.e("parser wrong!");
            }
            // Reached with null text only when "ok" was false; the no-content string then fills
            // both the cached body and chapterTitle.
            if (mChapter == null) {
                com.xm.gorilla.util.Logger.e("no content,wrong!");
                mChapter =
                        Gorilla.getInstance()
                                .getString(R.string
                                        .after_book_no_content);
                chapterTitle = mChapter;
            }

            com.xm.gorilla.util.FileUtil.createFile(book.getCacheFile(chapterId),
                    mChapter);
        } catch (JSONException ex) {
            com.xm.gorilla.util.Logger.e(ex.getMessage());
            ret = false;
        }
        return ret;
    }
}
