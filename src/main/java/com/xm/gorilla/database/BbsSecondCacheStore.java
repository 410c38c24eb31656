/*
 * Gives ForumPost cache rows the same clear, insert, rowid lookup and uid filter as the forum
 * thread store, plus a cursor narrowed to one uid and one author together.
 */
package com.xm.gorilla.database;

import android.content.Context;
import android.database.Cursor;

import me.gorilla.dao.BbsSecondCacheDao;
import me.gorilla.model.ForumPost;

public class BbsSecondCacheStore extends CacheDao<ForumPost>{


	public BbsSecondCacheStore(Context context) {
		super(context);
	}

	public void deleteAll() {
		deleteAll(ForumPost.class);
	}

	public void insert(ForumPost item) {
		insertObject(item);
	}

	public Cursor queryByUid(int uid) {
		return query(ForumPost.class, BbsSecondCacheDao.Properties.uid.columnName, String.valueOf(uid));
	}

	public Cursor queryByUid(String uid) {
		return query(ForumPost.class, BbsSecondCacheDao.Properties.uid.columnName, String.valueOf(uid));
	}

	/**
	 * The two conditions are joined with AND, so a post appears only when both its uid and its
	 * exact userName match.
	 */
	public Cursor queryByUidAndAuthor(String uid, String userName) {
		return query(ForumPost.class, BbsSecondCacheDao.Properties.uid.columnName, String.valueOf(uid), BbsSecondCacheDao.Properties.userName.columnName, userName);
	}

	public ForumPost queryByID(long id) {
		return QueryById(id, ForumPost.class);
	}

}
