/*
 * Keeps records of audio downloads for the site returned by AudioSite.getSite(). Most queries
 * filter on that site's type plus an isFinish flag, an album id, a track id or a URL. Lookups go
 * either through greenDAO QueryBuilder objects on the downloading DAO or through the inherited
 * column/value helpers, which take the flag as the text "0" or "1". Deleting a record by row id or
 * by album removes its file at the stored path before removing its row. getFileById instead
 * rebuilds a path from the site's folder, the title and the site's suffix.
 */
package com.xm.gorilla.database;

import android.content.Context;
import android.database.Cursor;

import com.xm.gorilla.audio.AudioSite;
import com.xm.gorilla.util.FileUtil;
import com.xm.gorilla.util.Logger;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import me.gorilla.dao.DownloadingDao;
import me.gorilla.model.ChargeableRecord;

public class DownloadingManager extends CacheDao<ChargeableRecord> {
	/**
	 * Value the string-based helpers compare against isFinish. greenDAO stores booleans as 0 or 1,
	 * so "0" selects unfinished downloads.
	 */
	private String finishedFlag = "0";

	public DownloadingManager(Context context) {
		super(context);
		Logger.debug("DownloadingManager in");
	}

	public String getPATH() {
		return AudioSite.getSite().getPath();
	}

	public String getSuffix() {
		return AudioSite.getSite().getSuffix();
	}

	/**
	 * Returns the unfinished downloads of the current site, or null rather than an empty list when
	 * there are none, so callers must check for null.
	 */
	public List<ChargeableRecord> getDownloading() {
		int site = AudioSite.getSite().getSiteType();
		QueryBuilder<ChargeableRecord> downloadingQb = daoSession
				.getDownloadingDao().queryBuilder();
		downloadingQb.where(DownloadingDao.Properties.site.eq(site),
				DownloadingDao.Properties.isFinish.eq(false));

		if (downloadingQb.list().size() > 0) {
			List<ChargeableRecord> mActiveTasks = downloadingQb.list();
			return mActiveTasks;
		} else {
			return null;
		}
	}

	public void update(ChargeableRecord ChargeableRecord) {
		daoSession.getDownloadingDao().update(ChargeableRecord);
	}

	/**
	 * 完成的下载
	 * 
	 * @param columnValue
	 * @param orderBy
	 */
	public Cursor queryFinishedByAlbumId(String columnValue, String orderBy) {
		int site = AudioSite.getSite().getSiteType();
		// Unlike the other flag queries, this passes "1", so only finished downloads of this album
		// on the current site come back. orderBy is handed on to the helper unchanged.
		return query(ChargeableRecord.class, DownloadingDao.Properties.site.columnName,
				String.valueOf(site), DownloadingDao.Properties.isFinish.columnName, "1",
				DownloadingDao.Properties.albumId.columnName, columnValue, orderBy);
	}

	public Boolean isExist() {
		int site = AudioSite.getSite().getSiteType();
		// True when the current site has at least one unfinished download.
		return isExist(ChargeableRecord.class, DownloadingDao.Properties.site.columnName,
				String.valueOf(site), DownloadingDao.Properties.isFinish.columnName,
				finishedFlag);
	}

	public Boolean isExistByTrackId(int trackID) {
		int site = AudioSite.getSite().getSiteType();
		return isExist(ChargeableRecord.class, DownloadingDao.Properties.site.columnName,
				String.valueOf(site), DownloadingDao.Properties.trackId.columnName,
				String.valueOf(trackID));
	};

	public Boolean isExistByURL(String columnValue) {
		int site = AudioSite.getSite().getSiteType();
		QueryBuilder<ChargeableRecord> FavoriteList = daoSession
				.queryBuilder(ChargeableRecord.class);
		FavoriteList.where(DownloadingDao.Properties.site.eq(site),
				DownloadingDao.Properties.url.eq(columnValue));
		// Any match counts, so several rows with the same URL still give true.
		if (FavoriteList.list().size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public ChargeableRecord queryByURL(String columnValue) {
		int site = AudioSite.getSite().getSiteType();
		QueryBuilder<ChargeableRecord> FavoriteList = daoSession
				.queryBuilder(ChargeableRecord.class);
		FavoriteList.where(DownloadingDao.Properties.site.eq(site),
				DownloadingDao.Properties.url.eq(columnValue));
		// When several rows share the URL on this site, only the first one listed is returned.
		if (FavoriteList.list().size() > 0) {
			List<ChargeableRecord> FavoriteRe = FavoriteList.list();
			return FavoriteRe.get(0);
		} else {
			return null;
		}
	}

	public Cursor getDownloadingCursor() {
		// Not limited to one site: it selects unfinished rows of every site. The count is logged
		// and the open cursor goes to the caller.
		Cursor c = query(ChargeableRecord.class, DownloadingDao.Properties.isFinish.columnName,
				finishedFlag);
		Logger.debug("size: " + c.getCount());
		return c;
	}

	public void deleteAllDownloading() {
		// Not limited to one site: every unfinished row goes, whichever site it belongs to.
		delete(ChargeableRecord.class, DownloadingDao.Properties.isFinish.columnName,
				finishedFlag);
	}

	public void deleteByAlbumId(String columnValue) {
		int site = AudioSite.getSite().getSiteType();
		QueryBuilder<ChargeableRecord> FavoriteList = daoSession
				.getDownloadingDao().queryBuilder();
		FavoriteList.where(DownloadingDao.Properties.site.eq(site),
				DownloadingDao.Properties.albumId.eq(columnValue));
		List<ChargeableRecord> FavoriteRe = FavoriteList.list();
		if (FavoriteRe != null) {
			for (ChargeableRecord row : FavoriteRe) {
				// Resolves to the ChargeableRecord overload, so each row's file is deleted before
				// its row.
				deleteById(row);
			}
		}
	}

	public void deleteBySiteAlbumId(Integer site, String columnValue) {
		QueryBuilder<ChargeableRecord> FavoriteList = daoSession
				.queryBuilder(ChargeableRecord.class);
		// Same as deleteByAlbumId, but the site is passed in rather than read from AudioSite.
		FavoriteList.where(DownloadingDao.Properties.site.eq(site),
				DownloadingDao.Properties.albumId.eq(columnValue));
		List<ChargeableRecord> FavoriteRe = FavoriteList.list();
		if (FavoriteRe != null) {
			for (ChargeableRecord row : FavoriteRe) {
				deleteById(row);
			}
		}
	}

	public String getFileById(long id) {
		String file = null;
		ChargeableRecord data = daoSession.getDownloadingDao().loadByRowId(id);
		if (data != null) {
			String albumID = data.getAlbumId();
			String trackID = String.valueOf(data.getTrackId());
			String titleOri = data.getTitle();
			// The path is rebuilt from the title rather than read from the stored path that
			// deleteById uses. For example, folder /a, title Song and suffix .mp3 give
			// /a/Song.mp3.
			file = getPATH() + "/" + titleOri + getSuffix();

			Logger.debug("albumId: " + albumID);
			Logger.debug("trackId: " + trackID);
			Logger.debug("file: " + file);

			// Null is returned both when the row is missing and when the file is not on disk.
			if (!FileUtil.isFileExist(file)) {
				file = null;
			}
		}
		return file;
	}

	public void deleteById(long id) {
		// A missing row id does nothing. Otherwise the file at the stored path is deleted first,
		// then the row.
		ChargeableRecord data = daoSession.getDownloadingDao().loadByRowId(id);
		if (data != null) {
			String path = data.getPath();
			Logger.debug("file: " + path);
			FileUtil.deleteFile(path);
			deleteObject(data);
		}
	}

	public void deleteById(ChargeableRecord value) {
		if (value != null) {
			String path = value.getPath();
			FileUtil.deleteFile(path);
			deleteObject(value);
		}
	}
}
