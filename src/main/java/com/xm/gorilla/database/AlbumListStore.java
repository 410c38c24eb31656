/*
 * Typed store for ContentItem rows on top of the CacheDao base, passing ContentItem.class to each
 * inherited call. Lookups by selectID use the column name from AlbumListDao and pass the Long as
 * text. queryListBySelectID instead builds a greenDAO query through DaoProvider and returns one
 * object.
 */
package com.xm.gorilla.database;

import android.content.Context;
import android.database.Cursor;

import de.greenrobot.dao.query.QueryBuilder;

import com.xm.gorilla.util.Logger;

import me.gorilla.dao.AlbumListDao;
import me.gorilla.model.ContentItem;

public class AlbumListStore extends CacheDao<ContentItem> {

	public AlbumListStore(Context context) {
		super(context);
	}

	public void deleteAll() {
		super.deleteAll(ContentItem.class);
	}

	public void insert(ContentItem mContentItem) {
		super.insertObject(mContentItem);
	}

	public Cursor queryAll() {
		return super.queryAll(ContentItem.class);
	}

	public ContentItem queryByID(long id) {
		return super.QueryById(id, ContentItem.class);
	}

	
	public Boolean isExistBySelectID(Long selectId) {
		// String.valueOf turns 42 into "42". A null Long becomes the text "null".
		return super.isExist(ContentItem.class, AlbumListDao.Properties.selectID.columnName, String.valueOf(selectId));

	}
	
	public Cursor queryBySelectID(Long selectId) {
	return super.query(ContentItem.class, AlbumListDao.Properties.selectID.columnName, String.valueOf(selectId));

	}
	
	/**
	 * Returns the first ContentItem whose selectID equals selectId, or null when there is none.
	 */
	public ContentItem queryListBySelectID(Long selectId) {
		QueryBuilder qb = DaoProvider.getAlbumListDao().queryBuilder();
		qb.where(AlbumListDao.Properties.selectID.eq(selectId));
		Logger.debug("size:"+qb.list().size());
		if(qb.list().size() > 0){
			return (ContentItem) qb.list().get(0);
		}else {
			return  null;
		}

	}
	

}
