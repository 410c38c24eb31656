/*
 * Contract for one content source: loading and paging its first-level list with a cursor over the
 * results, handling clicks on that list, loading, parsing and checking news content by url, and
 * handing out helper objects for albums, forum, comments, paged text and auto reading. Loads
 * report through Callbacks.SimpleCallback; the page argument is an Object, so each source chooses
 * its own page key. getType and setType hold a source kind, and clear releases state.
 */
package com.xm.gorilla.callback;

import android.content.Context;
import android.database.Cursor;

public interface ContentSource {
    public void init();

    public Boolean hasMoreFirstList();

    public Cursor getFirstListCursor();

    public AlbumListView getAlbum();

    public void loadFirstList(Object page, Callbacks.SimpleCallback callback);

    public void loadFirstListMore(Object page, Callbacks.SimpleCallback callback);

    public void firstListParser();

    public void onFirstListClick(Long position, Context context);

    public void onFirstListItemClick(Cursor cursor, Context context);

    public ForumApi getBBS();

    public CommentView getCommentAPI();

    public void newsContentInit();

    public void loadNewsContentList(Object page, Callbacks.SimpleCallback callback);

    public void newsContentParser();

    public Boolean hasNewsContent(String url);

    public void loadNewsContent(String url, Callbacks.SimpleCallback callback);

    public String getFirstListURL();

    public PagedText getContentPageObject();

    public AutoReadControl getAutoReadAPI();

    public int getType();

    public void setType(int type);

    public void clear();
}
