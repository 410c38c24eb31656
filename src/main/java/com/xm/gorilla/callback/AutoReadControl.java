/*
 * Declares auto-read controls: list and content loading, pause, resume, stop and item stepping.
 */
package com.xm.gorilla.callback;

import android.database.Cursor;

public interface AutoReadControl {
	void loadMoreReadList();
	Cursor getReadCursor();
	void downloadContent();
	void autoReadResume();
	void autoReadPause();
	void autoReadStop();
	void autoReadNextItem();
	void autoReadPrevItem();
	void autoRead(int pos);
}
