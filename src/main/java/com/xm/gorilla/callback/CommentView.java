/*
 * Declares a comment list: first and further loads with callbacks, cursor, count, parsing,
 * clearing, clicks.
 */
package com.xm.gorilla.callback;

import android.content.Context;
import android.database.Cursor;

public interface CommentView {
	void loadComment(Callbacks.SimpleCallback callback);
	void loadCommentMore(Callbacks.SimpleCallback callback);
	Cursor getCommentCursor();
	String getCommentCount();
	void onCommentClick(Context context);
	Boolean hasMoreComment();
	void clearComment();
	void commentParser();
}
