/*
 * Holds the novel bookshelf as ContentItem2 rows, listed by readAt with the most recently read
 * first. Rows are added and removed through the inherited helpers. A delete by id first loads the
 * row and does nothing when none exists. A URL lookup returns the first match or null.
 */
package com.xm.gorilla.database;

import android.content.Context;
import android.database.Cursor;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import me.gorilla.dao.NovelBookshelfDao;
import me.gorilla.model.ContentItem2;

/**
 * 小說書架
 */
public class NovelBookshelfManager extends CacheDao<ContentItem2> {

	public NovelBookshelfManager(Context context) {
		super(context);
	}
	
	/**
	 * 全部刪除
	 */
	public void deleteAll() {
		deleteAll(ContentItem2.class);
	}
	
	/**
	 * 根據this row id進行刪除
	 * 
	 * @param id
	 */
	public void deleteById(long id) {
		ContentItem2 data = QueryById(id, ContentItem2.class);
		if (data != null) {
			deleteObject(data);
		}
	}
	
	public void insert(ContentItem2 data) {
		insertObject(data);
	}
	
	public ContentItem2 queryByID(long id) {
		return QueryById(id, ContentItem2.class);
	}
	
	public Cursor queryAllByOrder() {
		// The sort clause is readAt DESC, so the latest read comes first.
		return queryAllByOrder(ContentItem2.class, NovelBookshelfDao.Properties.readAt.columnName + " DESC");
	}
	
	public ContentItem2 queryByUrl(String columnValue) {
		QueryBuilder<ContentItem2> qb = daoSession.getNovelBookshelfDao().queryBuilder();
		qb.where(NovelBookshelfDao.Properties.url.eq(columnValue));
		// If several rows share the URL, only the first one listed is returned.
		if (qb.list().size() > 0) {
			List<ContentItem2> list = qb.list();
			return list.get(0);
		} else {
			return null;
		}
	}
}
