/*
 * Keeps the history as ContentRecord rows, listed newest first by updateAt. Lookups by URL or
 * album id are limited to the site type from AudioSite.getSite(), while deletes, id lookups and
 * the count span every site. The existence checks and size each open a cursor through the
 * inherited helpers, read its count and close it before returning.
 */
package com.xm.gorilla.database;

import android.content.Context;
import android.database.Cursor;

import com.xm.gorilla.audio.AudioSite;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import me.gorilla.dao.HistoryListDao;
import me.gorilla.model.ContentRecord;

/**
 * 歷史記錄
 */
public class HistoryListManager extends CacheDao<ContentRecord> {

	public HistoryListManager(Context context) {
		super(context);
	}
	
	/**
	 * 全部刪除
	 */
	public void deleteAll() {
		deleteAll(ContentRecord.class);
	}
	
	/**
	 * 根據this row id進行刪除
	 * 
	 * @param id
	 */
	public void deleteById(long id) {
		// A missing id is ignored and nothing is deleted.
		ContentRecord data = QueryById(id, ContentRecord.class);
		if (data != null) {
			deleteObject(data);
		}
	}
	
	public void insert(ContentRecord data) {
		insertObject(data);
	}
	
	public ContentRecord queryByID(long id) {
		QueryBuilder<ContentRecord> catItemList = daoSession.getHistoryListDao().queryBuilder();
		// Not limited to the current site, unlike the URL and album lookups.
		catItemList.where(HistoryListDao.Properties.id.eq(id));
		if (catItemList.list().size() > 0) {
			List<ContentRecord> list = catItemList.list();
			return list.get(0);
		} else {
			return null;
		}
	}
	
	public Cursor queryAll() {
		return queryAll(ContentRecord.class);
	}
	
	public Cursor queryAllByOrder() {
		// The sort clause is the column name plus DESC, so the newest updateAt comes first.
		return queryAllByOrder(ContentRecord.class, HistoryListDao.Properties.updateAt.columnName + " DESC");
	}
	
	public ContentRecord queryByUrl(String columnValue) {
		int site = AudioSite.getSite().getSiteType();
		QueryBuilder<ContentRecord> qb = daoSession.getHistoryListDao().queryBuilder();
		// The same URL stored for two sites gives two rows; only the one for the current site is
		// found.
		qb.where(HistoryListDao.Properties.site.eq(site), HistoryListDao.Properties.url.eq(columnValue));
		if (qb.list().size() > 0) {
			List<ContentRecord> list = qb.list();
			return list.get(0);
		} else {
			return null;
		}
	}
	
	public ContentRecord queryByAlbumId(String albumId) {
		int site = AudioSite.getSite().getSiteType();
		QueryBuilder<ContentRecord> qb = daoSession.getHistoryListDao().queryBuilder();
		// Matches on site and album together; the first row listed is returned.
		qb.where(HistoryListDao.Properties.site.eq(site), HistoryListDao.Properties.albumId.eq(albumId));
		if (qb.list().size() > 0) {
			List<ContentRecord> list = qb.list();
			return list.get(0);
		} else {
			return null;
		}
	}
	
	public Boolean isExistByAlbumId(String columnValue) {
		int site = AudioSite.getSite().getSiteType();
		// Counts through a cursor rather than a list, and the cursor is closed before the result
		// is returned.
		Cursor c = query(ContentRecord.class, HistoryListDao.Properties.site.columnName, String.valueOf(site), HistoryListDao.Properties.albumId.columnName, columnValue);
		Boolean value = (c.getCount() > 0);
		c.close();
		return value;
	}	
	
	public Boolean isExistByUrl(String columnValue) {
		int site = AudioSite.getSite().getSiteType();
		Cursor c = query(ContentRecord.class, HistoryListDao.Properties.site.columnName, String.valueOf(site), HistoryListDao.Properties.url.columnName, columnValue);
		Boolean value = (c.getCount() > 0);
		c.close();
		return value;
	}
	
	public int size() {
		// Counts rows of every site, not only the current one.
		Cursor c = queryAll();
		int s = c.getCount();
		c.close();
		return s;
	}

}
