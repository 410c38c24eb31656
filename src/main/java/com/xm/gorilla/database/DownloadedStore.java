/*
 * Tracks finished downloads as ReadingRecord rows, mostly scoped by the current AudioSite type and
 * an album id. Row removal is tied to the audio files on disk and to the queue held by
 * DownloadingManager. Lookups go through the CacheDao helpers or through a greenDAO QueryBuilder
 * on the downloaded table. Each of the two asynchronous deletes starts a plain Thread, removes the
 * matching DownloadingManager entries before deleting rows, and calls its callback on that worker
 * thread rather than the caller's.
 */
package com.xm.gorilla.database;

import android.content.Context;
import android.database.Cursor;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.audio.AudioSite;
import com.xm.gorilla.callback.Callbacks.CompleteCallback;
import com.xm.gorilla.util.FileUtil;
import com.xm.gorilla.util.Logger;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.List;

import me.gorilla.dao.DownloadedDao;
import me.gorilla.model.ReadingRecord;

public class DownloadedStore extends CacheDao<ReadingRecord>{

	public DownloadedStore(Context context) {
		super(context);
	}
	
	/**
	 * Deletes the whole audio directory before clearing the table. The return value reflects only
	 * the table clear.
	 */
	public Boolean deleteAll() {
		FileUtil.deleteFile(new File(Gorilla.getInstance().getAudioPath()));
		return deleteAll(ReadingRecord.class);
	}
	
	/**
	 * Matches site and albumId together, so the same album id stored under another site type gives
	 * false. The site type is passed as its decimal text.
	 */
	public Boolean isExistByAlbumId(String albumId) {
		String site = String.valueOf(AudioSite.getSite().getSiteType());
		return isExist(ReadingRecord.class, DownloadedDao.Properties.site.columnName, site, DownloadedDao.Properties.albumId.columnName, albumId);
	}

	public Boolean insert(ReadingRecord item) {
		return insertObject(item);
	}

	/**
	 * Filters on the current site and on albumId. Each list() call runs the query again, and the
	 * first row in default order is returned.
	 */
	public ReadingRecord queryByAlbumId(String albumId) {
		int site = AudioSite.getSite().getSiteType();
		QueryBuilder<ReadingRecord> qb = daoSession.getDownloadedDao().queryBuilder();
		qb.where(DownloadedDao.Properties.site.eq(site), DownloadedDao.Properties.albumId.eq(albumId));
		Logger.d("size:" + qb.list().size());
		if (qb.list().size() > 0) {
			return qb.list().get(0);
		}
		else {
			return null;
		}
	}

	/**
	 * Unlike queryByAlbumId, this cursor is not limited to the current site.
	 */
	public Cursor queryByAlbumIdCursor(String albumId) {
		return query(ReadingRecord.class, DownloadedDao.Properties.albumId.columnName, albumId);
	}

	/**
	 * Rows come back in ascending trackId order within the album, across every site.
	 */
	public Cursor queryDownloadByAlbumIdByTrackIdOrder(String albumId) {
		String order = DownloadedDao.Properties.trackId.columnName + " ASC";
		return query(ReadingRecord.class, DownloadedDao.Properties.albumId.columnName, albumId, order);
	}
 
	public List<ReadingRecord> queryAllList() {
		return queryAllList(ReadingRecord.class);
	}

	public void update(ReadingRecord item) {
		updateObject(item);
	}

	/**
	 * Newest first, ordered by createdAt descending.
	 */
	public Cursor queryAllByOrder() {
		String order = DownloadedDao.Properties.createdAt.columnName + " DESC";
		return queryAllByOrder(ReadingRecord.class, order);
	}
	
	/**
	 * On a new thread, each record's site and albumId are removed from downloadingManager, and
	 * then the table is cleared. Unlike deleteAll(), this does not delete audio files, and the
	 * callback fires even when no record exists.
	 */
	public void deleteAll(final DownloadingManager downloadingManager, final CompleteCallback completeCallback) {
    	new Thread(new Runnable() {

			@Override
			public void run() {
				List<ReadingRecord> list = queryAllList();
				if (list != null &&  list.size() > 0) {
					Logger.d("size: " + list.size());
					for (ReadingRecord item : list) {
						downloadingManager.deleteBySiteAlbumId(item.getSite(), item.getAlbumId());
					}
					deleteAll(ReadingRecord.class);
				}
				else {
					Logger.e("no item found!");
				}
				if (completeCallback != null) {
					completeCallback.onFinish();
				}
			}
		}).start();
	}
	
	/**
	 * On a new thread, loads the record by rowid, removes its album from downloadingManager by
	 * albumId alone without the site, and then deletes the row. A missing id skips both steps, but
	 * the callback still runs.
	 */
	public void deleteById(final long id, final DownloadingManager downloadingManager, final CompleteCallback completeCallback) {
    	new Thread(new Runnable() {

			@Override
			public void run() {
				ReadingRecord item = queryById(id);
				if (item != null) {
					String albumId = item.getAlbumId();
					Logger.d("albumId: " + albumId);
					downloadingManager.deleteByAlbumId(albumId);
					deleteObject(item);
				}
				if (completeCallback != null) {
					completeCallback.onFinish();
				}
			}
		}).start();
	}

	/**
	 * Returns null both when no row has this rowid and when the stored title is null.
	 */
	public String getTitleById(long id) {
		ReadingRecord item = queryById(id);
		if (item != null) {
			return item.getTitle();
		}
		return null;
	}

	public ReadingRecord queryById(long id) {
		return QueryById(id, ReadingRecord.class);
	}

}
