/*
 * Declares album-list loading with a callback, cursor access, parsing and item-click handling.
 */
package com.xm.gorilla.callback;

import android.content.Context;
import android.database.Cursor;

public interface AlbumListView {
	void loadAlbumList(Object param, Callbacks.SimpleCallback callback);
	Cursor getAlbumListCursor();
	Boolean hasAlbumList(String result);
	void albumParser();
	void onAlbumListItemClick(Cursor cursor, Context context);
}
