/*
 * Typed store for ChapterInfo rows on top of the CacheDao base. Chapters are grouped by uId and
 * identified within a group by chapterId. Single-chapter and count lookups use greenDAO
 * QueryBuilders from DaoProvider. Cursor lookups and deletes by uId pass ZsChapterIndexDao's
 * column name to the base.
 */
package com.xm.gorilla.database;

import android.content.Context;
import android.database.Cursor;

import de.greenrobot.dao.query.QueryBuilder;

import com.xm.gorilla.util.Logger;

import me.gorilla.model.ChapterInfo;
import me.gorilla.dao.ZsChapterIndexDao;

public class ChapterIndexStore extends CacheDao<ChapterInfo> {

	public ChapterIndexStore(Context context) {
		super(context);
	}
	
	public void deleteAll() {
		super.deleteAll(ChapterInfo.class);
	}
	
	public void insert(ChapterInfo chapterInfo) {
		super.insertObject(chapterInfo);
	}
    
	public void update(ChapterInfo chapterInfo) {
		super.updateObject(chapterInfo);
	}

	public ChapterInfo queryByID(long id) {
		return super.QueryById(id,ChapterInfo.class);
	}
	
    /**
     * Both conditions in where are joined with AND, so a row must match uId and chapterId
     * together. Returns the first match or null.
     */
    public ChapterInfo queryByChapterID(String uId,int chapterId) {
    	QueryBuilder qb = DaoProvider.queryBuilder(ChapterInfo.class);
		qb.where(ZsChapterIndexDao.Properties.UId.eq(uId),ZsChapterIndexDao.Properties.ChapterId.eq(chapterId));
		Logger.debug("queryByChapterID size "+qb.list().size());
		if(qb.list().size() > 0){
			return (ChapterInfo) qb.list().get(0);
		}else {
			return  null;
		}
	}
	/**
	 * Counts the rows for this uId by loading them all into a list.
	 */
	public  int queryCountByUid(String uId){
		QueryBuilder qb = DaoProvider.queryBuilder(ChapterInfo.class);
		qb.where(ZsChapterIndexDao.Properties.UId.eq(uId));
		return qb.list().size();
	}

   public Cursor queryByUid(String uId) {
     return super.query(ChapterInfo.class,ZsChapterIndexDao.Properties.UId.columnName,uId);
	}

	/**
	 * Removes every chapter row for this uId.
	 */
	public void deleteByUid(String uId) {
		  super.delete(ChapterInfo.class, ZsChapterIndexDao.Properties.UId.columnName, uId);
	}


}
