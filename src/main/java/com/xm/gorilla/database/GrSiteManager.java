/*
 * Stores ChapterInfo3 rows addressed by a uid and an index within that uid. queryByUid returns the
 * list for a uid. The two UidIndex lookups return the first row matching both values, or that
 * row's URL. Each returns null, not an empty result, when nothing matches.
 */
package com.xm.gorilla.database;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import me.gorilla.dao.GrSiteDao;
import me.gorilla.model.ChapterInfo3;

import com.xm.gorilla.util.Logger;

public class GrSiteManager extends CacheDao<ChapterInfo3> {

	public GrSiteManager(Context context) {
		super(context);
	}
	
	/**
	 * 全部刪除
	 */
	public void deleteAll() {
		deleteAll(ChapterInfo3.class);
	}
	
	public void insert(ChapterInfo3 info) {
		insertObject(info);
	}

	public List<ChapterInfo3> queryByUid(int uid) {
		QueryBuilder<ChapterInfo3> catItemList = daoSession.getGrSiteDao().queryBuilder();
		catItemList.where(GrSiteDao.Properties.uid.eq(uid));
		// Returns null rather than an empty list when the uid has no rows.
		if (catItemList.list().size() > 0) {
			List<ChapterInfo3> list = catItemList.list();
			return list;
		} else {
			return null;
		}
	}
	
	public String queryUrlByUidIndex(int uid, int index) {
		QueryBuilder<ChapterInfo3> catItemList = daoSession.getGrSiteDao().queryBuilder();
		// Both conditions must hold, so (uid 3, index 0) and (uid 4, index 0) are separate
		// entries. If several rows share the pair, the first one listed wins.
		catItemList.where(GrSiteDao.Properties.uid.eq(uid), GrSiteDao.Properties.index.eq(index));
		Logger.debug("size: " + catItemList.list().size());
		if (catItemList.list().size() > 0) {
			List<ChapterInfo3> list = catItemList.list();
			return list.get(0).getUrl();
		} else {
			return null;
		}
	}
	
	public ChapterInfo3 queryGrSiteByUidIndex(int uid, int index) {
		QueryBuilder<ChapterInfo3> catItemList = daoSession.getGrSiteDao().queryBuilder();
		// Same query as queryUrlByUidIndex, but returns the whole row.
		catItemList.where(GrSiteDao.Properties.uid.eq(uid), GrSiteDao.Properties.index.eq(index));
		Logger.debug("size: " + catItemList.list().size());
		if (catItemList.list().size() > 0) {
			List<ChapterInfo3> list = catItemList.list();
			return list.get(0);
		} else {
			return null;
		}
	}
}
