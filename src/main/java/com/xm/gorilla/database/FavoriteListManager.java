/*
 * Stores favorite entries as SimpleRecord rows grouped by a tag, through thin wrappers over the
 * inherited CacheDao helpers for insert, delete and cursor queries by tag, selectId or row id.
 * Duplicate checks are made per tag: isExistByURL and deleteByURL both match tag and url together,
 * so the same URL may sit under different tags.
 */
package com.xm.gorilla.database;

import android.content.Context;
import android.database.Cursor;

import de.greenrobot.dao.query.QueryBuilder;

import me.gorilla.dao.FavoriteListDao;
import me.gorilla.model.SimpleRecord;

public class FavoriteListManager extends CacheDao<SimpleRecord> {
	public FavoriteListManager(Context context) {
		super(context);
	}

	/**
	 * 全部刪除
	 */
	public void deleteAll() {
		deleteAll(SimpleRecord.class);
	}
	
	/**
	 * 根據this row id進行刪除
	 * 
	 * @param columnValue
	 */
	public void deleteById(Long columnValue) {
		deleteById(SimpleRecord.class, columnValue);
	}
	
	/**
	 * 刪除全部tag文件夾內容
	 * 
	 * @param columnValue
	 */
	public void deleteByTag(String columnValue) {
		delete(SimpleRecord.class, FavoriteListDao.Properties.tag.columnName, columnValue);
	}
	
	/**
	 * 刪除此tag文件夾內URL重複的
	 * 
	 * @param mId
	 * @param columnValue
	 */
	public void deleteByURL(String mId, String columnValue) {
		// mId is compared with the tag column, not with an id. Only rows with this URL inside that
		// one tag are removed.
		delete(SimpleRecord.class, FavoriteListDao.Properties.tag.columnName, mId, FavoriteListDao.Properties.url.columnName, columnValue);
	}
	
	/**
	 * 插入新行
	 * 
	 * @param data
	 */
	public void insert(SimpleRecord data) {
		insertObject(data);
	}
	
	/**
	 * 根據tag查詢
	 * 
	 * @param mId
	 */
	public Cursor queryByTag(String mId) {
		return query(SimpleRecord.class, FavoriteListDao.Properties.tag.columnName, mId);
	}
	
	public Cursor queryBySelectID(Long mId) {
		// The Long is turned into text with String.valueOf, so a null id becomes the string
		// "null".
		return query(SimpleRecord.class, FavoriteListDao.Properties.selectId.columnName, String.valueOf(mId));
	}
	
	public Cursor queryBySelectIDByOrder(Long mId, String orderBy) {
		return query(SimpleRecord.class, FavoriteListDao.Properties.selectId.columnName, String.valueOf(mId), orderBy);
	}
	
	public Cursor queryAll() {
		return queryAll(SimpleRecord.class);
	}
	
	public SimpleRecord queryByID(long id) {
		return QueryById(id, SimpleRecord.class);
	}
	
	/**
	 * 查詢tag文件夾下的URL有無重複
	 * 
	 * @param tag
	 * @param url
	 */
	public Boolean isExistByURL(String tag, String url) {
		// Queries the favorite DAO directly rather than through the cursor helpers.
		QueryBuilder<SimpleRecord> FavoriteList = daoSession.getFavoriteListDao().queryBuilder();
		FavoriteList.where(FavoriteListDao.Properties.tag.eq(tag), FavoriteListDao.Properties.url.eq(url));
		// Any match counts, so duplicates already stored still give true.
		if (FavoriteList.list().size() > 0) {
			return true;
		} else {
			return false;
		}
	}
}
