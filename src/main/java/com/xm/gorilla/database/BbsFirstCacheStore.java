/*
 * Wraps the shared cache DAO for ForumThread rows. It clears the table, inserts single threads,
 * loads a thread by SQLite rowid and returns cursors filtered on the uid column.
 */
package com.xm.gorilla.database;

import android.content.Context;
import android.database.Cursor;

import me.gorilla.dao.BbsFirstCacheDao;
import me.gorilla.model.ForumThread;

public class BbsFirstCacheStore extends CacheDao<ForumThread>  {


	public BbsFirstCacheStore(Context context) {
		super(context);
	}

	public void deleteAll() {
		deleteAll(ForumThread.class);
	}

	public void insert(ForumThread item) {
		insertObject(item);
	}

	public Cursor queryByUid(int uid) {
		return query(ForumThread.class, BbsFirstCacheDao.Properties.uid.columnName, String.valueOf(uid));
	}

	/**
	 * The uid text is bound as it is, and the cursor comes back already moved to its first row.
	 */
	public Cursor queryByUid(String uid) {
		return query(ForumThread.class, BbsFirstCacheDao.Properties.uid.columnName, String.valueOf(uid));
	}

 	public ForumThread queryByID(long id) {
		return QueryById(id, ForumThread.class);
	}

}
