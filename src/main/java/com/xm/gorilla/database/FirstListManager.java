/*
 * Wraps the inherited CacheDao helpers for BookRecord rows. It offers insert, delete-all, cursor
 * queries by SelectId, by Uid or over every row, and a single-row load by id.
 */
package com.xm.gorilla.database;

import android.content.Context;
import android.database.Cursor;

import me.gorilla.dao.FirstListDao;
import me.gorilla.model.BookRecord;

public class FirstListManager extends CacheDao<BookRecord> {
	public FirstListManager(Context context) {
		super(context);
	}

	/**
	 * 全部刪除
	 */
	public void deleteAll() {
		deleteAll(BookRecord.class);
	}
	
	public void insert(BookRecord data) {
		insertObject(data);
	}
	
	public Cursor queryBySelectID(Long mID) {
		// The id is passed as text. A null Long becomes the string "null" through String.valueOf.
		return query(BookRecord.class, FirstListDao.Properties.SelectId.columnName, String.valueOf(mID));
	}
	
	public Cursor queryBySelectIDByOrder(Long mID, String orderBy) {
		return query(BookRecord.class, FirstListDao.Properties.SelectId.columnName, String.valueOf(mID), orderBy);
	}
	
	public Cursor queryByUid(int mUID) {
		// The int uid is likewise turned into text before it reaches the helper.
		return query(BookRecord.class, FirstListDao.Properties.Uid.columnName, String.valueOf(mUID));
	}
	
	public Cursor queryAll() {
		return queryAll(BookRecord.class);
	}
	
	public BookRecord queryByID(long id) {
		return QueryById(id, BookRecord.class);
	}
}
