/*
 * Records downloaded novels as ReadRecordExt rows and keeps them in step with the novel
 * downloading records reached through ManagerRegistry. Both deletes run on a new background
 * thread. They remove rows here first, report to the callback, and only then clear the matching
 * downloading entries. The callback therefore fires on that thread, before the second cleanup has
 * finished. Inserts and queries run on the caller's thread.
 */
package com.xm.gorilla.database;

import android.content.Context;
import android.database.Cursor;

import com.xm.gorilla.callback.Callbacks.CompleteCallback;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.util.Logger;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import me.gorilla.dao.NovelDownloadedV1Dao;
import me.gorilla.model.ReadRecordExt;

public class NovelDownloadManager extends CacheDao<ReadRecordExt> {
	public NovelDownloadManager(Context context) {
		super(context);
	}

	public void deleteAll(final CompleteCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				deleteAll(ReadRecordExt.class);
				callback.onFinish();
				// Runs after onFinish, so a caller reacting to the callback may still see
				// downloading rows.
				ManagerRegistry.getNovelDownloadingManager().deleteAll();
			}
		}).start();
	}

	public void deleteById(final long id, final SimpleCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ReadRecordExt data = QueryById(id, ReadRecordExt.class);
				if (data != null) {
					deleteObject(data);
					callback.onSucceed();
					// deleteByHash receives the hashCode of this row's URL text, so the matching
					// downloading entry is located through that hash rather than by id.
					ManagerRegistry.getNovelDownloadingManager().deleteByHash(data.getUrl().hashCode());
				} else {
					// Unknown id: nothing is deleted, and onFailed is called instead.
					Logger.error("wrong, not find id.");
					callback.onFailed();
				}
			}
		}).start();
	}

	public void insert(ReadRecordExt data) {
		insertObject(data);
	}

	public ReadRecordExt queryByID(long id) {
		return QueryById(id, ReadRecordExt.class);
	}

	public Cursor queryAllByOrder() {
		return queryAllByOrder(ReadRecordExt.class, NovelDownloadedV1Dao.Properties.updateAtProperty.columnName + " DESC");
	}

	public ReadRecordExt queryByUrl(String columnValue) {
		QueryBuilder<ReadRecordExt> catItemList = daoSession.getNovelDownloadedV1Dao().queryBuilder();
		catItemList.where(NovelDownloadedV1Dao.Properties.urlProperty.eq(columnValue));
		if (catItemList.list().size() > 0) {
			List<ReadRecordExt> list = catItemList.list();
			return list.get(0);
		} else {
			return null;
		}
	}
	
	public Boolean isExistByURL(String url) {
		// True when queryByUrl finds a row.
		return queryByUrl(url) != null;
	}

}
