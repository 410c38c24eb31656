/*
 * Caches TrackInfo rows that are looked up by uid, row id and URL. Single-row lookups return the
 * first match or null, and the status read turns a missing row into 0. Writes go through the
 * inherited insert, update and delete-all helpers. Reads use either a Cursor from a helper or a
 * greenDAO QueryBuilder on the session.
 */
package com.xm.gorilla.database;

import android.content.Context;
import android.database.Cursor;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import me.gorilla.dao.GrSiteListCacheDao;
import me.gorilla.model.TrackInfo;

public class GrSiteListCacheManager extends CacheDao<TrackInfo> {

	public GrSiteListCacheManager(Context context) {
		super(context);
	}
	
	public void deleteAll() {
		deleteAll(TrackInfo.class);
	}
	
	public void insert(TrackInfo task) {
		insertObject(task);
	}
	
	public Cursor queryByUid(int UID) {
		return query(TrackInfo.class, GrSiteListCacheDao.Properties.uid.columnName, String.valueOf(UID));
	}
	
	public TrackInfo queryById(long id) {
		QueryBuilder<TrackInfo> catItemList = daoSession.queryBuilder(TrackInfo.class);
		catItemList.where(GrSiteListCacheDao.Properties.id.eq(id));
		if (catItemList.list().size() > 0) {
			List<TrackInfo> list = catItemList.list();
			return list.get(0);
		} else {
			return null;
		}
	}
	
	public TrackInfo queryByURL(String URL) {
		QueryBuilder<TrackInfo> catItemList = daoSession.queryBuilder(TrackInfo.class);
		catItemList.where(GrSiteListCacheDao.Properties.url.eq(URL));
		// When several rows share the URL, only the first one listed is returned.
		if (catItemList.list().size() > 0) {
			List<TrackInfo> list = catItemList.list();
			return list.get(0);
		} else {
			return null;
		}
	}
	
	/**
	 * Returns 0 both for a missing id and for a row whose status is 0, so the two cases look the
	 * same to callers.
	 */
	public int queryStatusById(long id) {
		int s = 0;
		TrackInfo data = queryById(id);
		if (data != null) {
			s = data.getStatus();
		}
		return s;
	}
	
	public void update(TrackInfo data) {	
		updateObject(data);
	}
	
	/**
	 * 查詢URL是否已存在
	 */
	public Boolean isExistByURL(String URL) {
		// Same query as queryByURL, reduced to whether any row matched.
		QueryBuilder<TrackInfo> catItemList = daoSession.queryBuilder(TrackInfo.class);
		catItemList.where(GrSiteListCacheDao.Properties.url.eq(URL));
		if (catItemList.list().size() > 0) {
			return true;
		} else {
			return false;
		}
	}
}
