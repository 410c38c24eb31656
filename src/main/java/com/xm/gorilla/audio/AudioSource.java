/*
 * Base playback source whose methods mostly return neutral defaults (false, null, or only a log
 * line) for subclasses to override; only getTitle(Cursor, int) does real work, reading one row's
 * title column.
 */
package com.xm.gorilla.audio;

import android.database.Cursor;

import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.util.Logger;

import me.gorilla.dao.FirstListDao;

abstract class AudioSource {

	public Boolean isFavoriteExistSelectID() {
		return false;
	}

	public Cursor getPlayListCursor() {
		return null;
	}

	public Cursor getPlayCursor() {
		return null;
	}

	/**
	 * Moves to pos only when it is below the row count, reads the title column by its DAO ordinal,
	 * then restores the earlier position so a caller iterating the cursor keeps its place; a pos
	 * at or past the count returns the text "wrong".
	 */
	public String getTitle(Cursor cursor, int pos) {
		String title = "";
		Logger.debug("pos: " + pos);
		Logger.debug("count: : " + cursor.getCount());
		if (pos < cursor.getCount()) {
			int last = cursor.getPosition();
			cursor.moveToPosition(pos);
			title = cursor.getString(FirstListDao.Properties.Title.ordinal);
			cursor.moveToPosition(last);
		}
		else {
			Logger.error("wrong, no title!");
			title = "wrong";
		}
		Logger.debug("title: " + title);
		return title;
	}

	public String getTitle(Long id) {
		return null;
	}
	
	public String getAlbumId() {
		Logger.debug("getAlbumId is null");
		return null;
	}
	
	public String getSecondListUrl() {
		Logger.debug("getSecondListUrl is null");
		return null;
	}

	public void reversePlayList(Object list, Callbacks.SimpleCallback callback) {
		Logger.debug("reversePlayList in");
	}

	public String getFMLivingURL() {
		return null;
	}
	

}
