/*
 * Typed store for BookUpdate rows that hands each call to the CacheDao base with BookUpdate.class.
 */
package com.xm.gorilla.database;

import android.content.Context;
import android.database.Cursor;

import me.gorilla.model.BookUpdate;

public class ListEntryStore extends CacheDao<BookUpdate> {

	public ListEntryStore(Context context) {
		super(context);
	}

	public void deleteAll() {
		super.deleteAll(BookUpdate.class);
	}
	public void insert(BookUpdate myBookUpdate) {
		super.insertObject(myBookUpdate);
	}

	public BookUpdate queryByID(long id) {
		return super.QueryById(id, BookUpdate.class);
	}

	/**
	 * Returns a Cursor over all BookUpdate rows, as produced by the base's queryAll.
	 */
	public Cursor queryList() {
		return super.queryAll(BookUpdate.class);
	}
	
}
