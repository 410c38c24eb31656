package com.xm.gorilla.database;

import android.content.Context;
import android.database.Cursor;

import com.xm.gorilla.callback.Callbacks.CompleteCallback;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.util.Logger;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import me.gorilla.dao.NovelDownloadDao;
import me.gorilla.model.NovelRecord;

public class NovelDownloadManager extends CacheDao<NovelRecord> {
	public NovelDownloadManager(Context context) {
		super(context);
	}

	/**
	 * Runs on a new thread; callback.onFinish fires before the downloading rows are cleared, so
	 * callers cannot rely on that clearing having happened.
	 */
	public void deleteAll(final CompleteCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				deleteAll(NovelRecord.class);
				callback.onFinish();
				ManagerRegistry.getNovelDownloadingManager().deleteAll();
			}
		}).start();
	}

	/**
	 * The callback runs on the worker thread. Linked downloading rows are matched by the hash of
	 * the url, so a null url throws after onSucceed.
	 */
	public void deleteById(final long id, final SimpleCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				NovelRecord data = QueryById(id, NovelRecord.class);
				if (data != null) {
					deleteObject(data);
					callback.onSucceed();
					ManagerRegistry.getNovelDownloadingManager().deleteByHash(data.getUrl().hashCode());
				} else {
					Logger.error("wrong, not find id.");
					callback.onFailed();
				}
			}
		}).start();
	}

	public void insert(NovelRecord data) {
		insertObject(data);
	}

	public NovelRecord queryByID(long id) {
		return QueryById(id, NovelRecord.class);
	}

	public Cursor queryAllByOrder() {
		return queryAllByOrder(NovelRecord.class, NovelDownloadDao.Properties.updateAt.columnName + " DESC");
	}

	public NovelRecord queryByUrl(String columnValue) {
		QueryBuilder<NovelRecord> catItemList = daoSession.getNovelDownloadDao().queryBuilder();
		catItemList.where(NovelDownloadDao.Properties.url.eq(columnValue));
		if (catItemList.list().size() > 0) {
			List<NovelRecord> list = catItemList.list();
			return list.get(0);
		} else {
			return null;
		}
	}
	
	/**
	 * True when queryByUrl finds at least one row.
	 */
	public Boolean isExistByURL(String url) {
		return queryByUrl(url) != null;
	}

}
