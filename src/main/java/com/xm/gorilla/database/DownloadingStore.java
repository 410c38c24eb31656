/*
 * Stores MediaHistory rows through NovelDownloadingV1Dao and keeps a download directory under the
 * app's book path. Queries split rows by the integer status column: queryDownloading returns
 * statuses 0, 2 and 3, queryDownloadingList returns 0 and 2, and the hash-code cursors return only
 * status 1. Bulk deletes first set each row to status 4 and save it, then delete the file at its
 * path and the row itself. Generic insert, update, delete and query work is delegated to CacheDao.
 */
package com.xm.gorilla.database;

import android.content.Context;
import android.database.Cursor;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.util.Logger;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.List;

import me.gorilla.dao.NovelDownloadingV1Dao;
import me.gorilla.model.MediaHistory;

public class DownloadingStore extends CacheDao<MediaHistory> {
    /**
     * Static, so each new store reassigns it, and getPath returns the directory set by the most
     * recent constructor.
     */
    private static File albumDir;

    public DownloadingStore(Context context) {
        super(context);
        // The directory is "downloadAlbum" under the book path and is created if it is missing;
        // the result of mkdirs is not checked.
        albumDir =  new File(Gorilla.getInstance().getBookPath() + "/downloadAlbum");
        if(!albumDir.exists())
            albumDir.mkdirs();

    }

    public String getPath() {
        return  albumDir.getAbsolutePath();
    }

    public void deleteDownloading() {
        deleteNot(MediaHistory.class, NovelDownloadingV1Dao.Properties.status.columnName, String.valueOf(1));
    }

    public void deleteById(long uid) {
        deleteById(MediaHistory.class, uid);
    }

    /**
     * Deletes the file at the item's path when it exists, then the row; a null item is only logged
     * and a null path skips the file step.
     */
    private void removeItem(MediaHistory item) {
        if (item != null) {
            String temp = item.getPath();
            Logger.debug("path: " + temp);

            if (null != temp) {
                File file = new File(temp);
                if (file.exists()) {
                    file.delete();
                }
            }
            deleteObject(item);
        } else
            Logger.error("wrong item");
    }

    private void removeItems(List<MediaHistory> list) {
        for (MediaHistory item : list) {
            removeItem(item);
        }
    }

    /**
     * Every row is saved with status 4 before any file or row is deleted, so the status change is
     * written first.
     */
    public void deleteAll() {
        List<MediaHistory> list = queryAllList(MediaHistory.class);
        Logger.debug("list size: " + list.size());
        updateListStatus(list, 4);
        removeItems(list);
    }

    private void updateListStatus(List<MediaHistory> list, int status) {
        Logger.debug("list size: " + list.size());
        for (MediaHistory item : list) {
            item.setStatus(status);
            updateObject(item);
        }
    }

    /**
     * Selects rows whose hashCode column equals hash; the second list() call runs the same query
     * again before the rows are marked and removed.
     */
    public void deleteByHash(int hash) {
        Logger.debug("deleteByHash");
        QueryBuilder<MediaHistory> queryBuilder = daoSession.getNovelDownloadingV1Dao().queryBuilder();
        queryBuilder.where(NovelDownloadingV1Dao.Properties.hashCode.eq(hash));
        List<MediaHistory> results = queryBuilder.list();
        if (results.size() > 0) {
            List list = queryBuilder.list();
            if (list.size() > 0) {
                updateListStatus(list, 4);
                removeItems(list);
            }
        }
    }

    public void insert(MediaHistory item) {
        insertObject(item);
    }


    public MediaHistory queryByID(long uid) {
        return QueryById(uid, MediaHistory.class);
    }


    /**
     * Status 0, 2 and 3 are passed as strings to one OR query on the same column.
     */
    public Cursor queryDownloading() {
        Cursor cursor = queryOr(MediaHistory.class, NovelDownloadingV1Dao.Properties.status.columnName, String.valueOf(0),
                NovelDownloadingV1Dao.Properties.status.columnName, String.valueOf(2),
                NovelDownloadingV1Dao.Properties.status.columnName, String.valueOf(3));
        Logger.debug("size: " + cursor.getCount());
        return cursor;
    }

    /**
     * Matches rows with status 1 and the given hash code; the ordered variant below adds a sort
     * clause.
     */
    public Cursor queryDownloadByHashCode(int hashCode) {
        Cursor cursor = query(MediaHistory.class, NovelDownloadingV1Dao.Properties.status.columnName, String.valueOf(1),
                NovelDownloadingV1Dao.Properties.hashCode.columnName, String.valueOf(hashCode));
        Logger.debug("size: " + cursor.getCount());
        return cursor;
    }

    public Cursor queryDownloadByHashCodeByOrder(int hashCode, String order) {
        Cursor cursor = query(MediaHistory.class, NovelDownloadingV1Dao.Properties.status.columnName, String.valueOf(1),
                NovelDownloadingV1Dao.Properties.hashCode.columnName, String.valueOf(hashCode),
                order);
        Logger.debug("size: " + cursor.getCount());
        return cursor;
    }

    /**
     * Unlike queryDownloading this leaves out status 3, and it returns null instead of an empty
     * list when nothing matches; the query runs twice.
     */
    public List<MediaHistory> queryDownloadingList() {
        QueryBuilder<MediaHistory> queryBuilder = daoSession.getNovelDownloadingV1Dao().queryBuilder();
        queryBuilder.whereOr(NovelDownloadingV1Dao.Properties.status.eq(0),
                NovelDownloadingV1Dao.Properties.status.eq(2));
        List<MediaHistory> results;
        if (queryBuilder.list().size() > 0) {
            results = queryBuilder.list();
            return results;
        } else
            return null;
    }

    /**
     * True when any row has this url, whatever its status.
     */
    public Boolean isInByURL(String url) {
        QueryBuilder<MediaHistory> queryBuilder = daoSession.getNovelDownloadingV1Dao().queryBuilder();
        queryBuilder.where(NovelDownloadingV1Dao.Properties.url.eq(url));
        if (queryBuilder.list().size() > 0)
            return true;
        else
            return false;
    }

    /**
     * Returns -1 when no row has this id.
     */
    public int getStatus(long uid) {
        MediaHistory item = queryByID(uid);
        if (item != null)
            return item.getStatus();
        else
            return -1;
    }

    /**
     * Does nothing when no row has this id.
     */
    public void updateStatus(long uid, int status) {
        MediaHistory item = queryByID(uid);
        if (item != null) {
            item.setStatus(status);
            updateObject(item);
        }
    }
}
