/*
 * Keeps local music as TrackRecord rows that are looked up by uid, row id or URL and carry a
 * status. Single-row lookups return the first match or null. isExistByURL and queryStatusById
 * build on the same queries, and writes use the inherited insert, update and delete helpers. No
 * method here filters by site.
 */
package com.xm.gorilla.database;

import android.content.Context;
import android.database.Cursor;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import me.gorilla.dao.MusicLocalDao;
import me.gorilla.model.TrackRecord;

public class MusicLocalManager extends CacheDao<TrackRecord> {

	public MusicLocalManager(Context context) {
		super(context);
	}
	
	public void deleteAll() {
		deleteAll(TrackRecord.class);
	}
	
	public void insert(TrackRecord task) {
		insertObject(task);
	}
	
	public Cursor queryByUid(int UID) {
		return query(TrackRecord.class, MusicLocalDao.Properties.uid.columnName, String.valueOf(UID));
	}
	
	public TrackRecord queryById(long id) {
		QueryBuilder<TrackRecord> catItemList = daoSession.queryBuilder(TrackRecord.class);
		catItemList.where(MusicLocalDao.Properties.id.eq(id));
		// If the id matched several rows, only the first one listed is returned.
		if (catItemList.list().size() > 0) {
			List<TrackRecord> list = catItemList.list();
			return list.get(0);
		} else {
			return null;
		}
	}
	
	public TrackRecord queryByURL(String URL) {
		QueryBuilder<TrackRecord> catItemList = daoSession.queryBuilder(TrackRecord.class);
		catItemList.where(MusicLocalDao.Properties.url.eq(URL));
		if (catItemList.list().size() > 0) {
			List<TrackRecord> list = catItemList.list();
			return list.get(0);
		} else {
			return null;
		}
	}
	
	/**
	 * 查詢URL是否已存在
	 */
	public Boolean isExistByURL(String URL) {
		QueryBuilder<TrackRecord> catItemList = daoSession.queryBuilder(TrackRecord.class);
		catItemList.where(MusicLocalDao.Properties.url.eq(URL));
		// Same query as queryByURL, reduced to whether any row matched.
		if (catItemList.list().size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public void deleteByURL(String columnValue) {
		// Removes every row with this URL, whatever its uid.
		delete(TrackRecord.class, MusicLocalDao.Properties.url.columnName, columnValue);
	}
	
	/**
	 * A missing row and a row with status 0 both give 0.
	 */
	public int queryStatusById(long id) {
		int s = 0;
		TrackRecord info = queryById(id);
		if (info != null) {
			s = info.getStatus();
		}
		return s;
	}
	
	public void update(TrackRecord task) {
		updateObject(task);
	}
}
