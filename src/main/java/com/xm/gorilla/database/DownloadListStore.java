/*
 * Keeps ChapterInfo2 rows grouped by a SelectId column. It offers clearing, single inserts, lookup
 * by rowid and cursors over all rows or over one SelectId, either unordered or ordered.
 */
package com.xm.gorilla.database;

import android.content.Context;
import android.database.Cursor;

import me.gorilla.dao.DownloadListDao;
import me.gorilla.model.ChapterInfo2;

public class DownloadListStore extends CacheDao<ChapterInfo2>{
	public DownloadListStore(Context context) {
		super(context);
	}
	
	public void deleteAll() {
		deleteAll(ChapterInfo2.class);
	}

	public void insert(ChapterInfo2 item) {
		insertObject(item);
	}

	/**
	 * albumId is turned into text with String.valueOf and bound as the SelectId argument, so a
	 * null albumId becomes "null" and matches no NULL column.
	 */
	public Cursor queryBySelectID(Long albumId) {
		return query(ChapterInfo2.class, DownloadListDao.Properties.SelectId.columnName, String.valueOf(albumId));
	}

	/**
	 * order is raw ORDER BY text, such as a column name followed by ASC.
	 */
	public Cursor queryBySelectIDByOrder(Long albumId, String order) {
		return query(ChapterInfo2.class, DownloadListDao.Properties.SelectId.columnName, String.valueOf(albumId), order);
	}

	public Cursor queryAll() {
		return queryAll(ChapterInfo2.class);
	}
	
	 public ChapterInfo2 queryByID(long id) {
    	 return QueryById(id, ChapterInfo2.class);
     }

}
