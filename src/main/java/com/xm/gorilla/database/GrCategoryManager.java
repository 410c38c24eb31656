/*
 * Caches category rows (VersionInfo) on the GrCategory DAO and answers lookups by category, by
 * uid, by list position and for the stored version. isInit and getVersion both read the whole
 * table, so the version comes from whichever row the helper lists first. An empty table gives
 * false and 0.
 */
package com.xm.gorilla.database;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import me.gorilla.dao.GrCategoryDao;
import me.gorilla.model.VersionInfo;

import com.xm.gorilla.util.Logger;

public class GrCategoryManager extends CacheDao<VersionInfo> {

	public GrCategoryManager(Context context) {
		super(context);
	}
	/**
	 * Fixed category value that queryByMusic filters on.
	 */
	final String category = "music";
	
	public void deleteAll() {
		deleteAll(VersionInfo.class);
	}
	
	public void insert(VersionInfo task) {
		insertObject(task);
	}
	
	/**
	 * Returns null rather than an empty list when no row has this category.
	 */
	public List<VersionInfo> queryByMusic() {
		QueryBuilder<VersionInfo> catItemList = daoSession.getGrCategoryDao().queryBuilder();
		catItemList.where(GrCategoryDao.Properties.category.eq(category));
		Logger.debug("size: " + catItemList.list().size());
		if (catItemList.list().size() > 0) {
			List<VersionInfo> list = catItemList.list();
			return list;
		} else {
			return null;
		}
	}
	
	public VersionInfo queryByUID(int UID) {
		QueryBuilder<VersionInfo> catItemList = daoSession.getGrCategoryDao().queryBuilder();
		catItemList.where(GrCategoryDao.Properties.uid.eq(UID));
		Logger.debug("size: " + catItemList.list().size());
		// If several rows share the uid, only the first one listed is returned.
		if (catItemList.list().size() > 0) {
			List<VersionInfo> list = catItemList.list();
			return list.get(0);
		} else {
			return null;
		}
	}
	
	public Boolean isInit() {
		List<VersionInfo> list = queryAllList(VersionInfo.class);
		Logger.debug("size: " + list.size());
		return list.size() > 0;
	}
	
	public int getVersion() {
		List<VersionInfo> list = queryAllList(VersionInfo.class);
		Logger.debug("size: " + list.size());
		if (list.size() > 0) {
			// Only the first row's version is read; any other rows are ignored.
			return list.get(0).getVersion();
		} else {
			return 0;
		}
	}

	/**
	 * 根據position得到uid
	 * @param pos
	 * @return
	 */
	public int queryUidByPos(int pos) {
		int uid;
		List<VersionInfo> grCategories = daoSession.getGrCategoryDao().loadAll();
		
		Logger.debug("pos: " + pos);
		Logger.debug("grCategories size: " + grCategories.size());
		
		// Positions follow the order loadAll returns. A pos at or past the size gives uid 0, e.g.
		// pos 5 with 3 rows, and pos must not be negative.
		if (pos < grCategories.size()) {
			uid = grCategories.get(pos).getUid();
		} else {
			uid = 0;
		}
		Logger.debug("uid: " + uid);
		return uid;
	}
}
