/*
 * Stores reading-history MediaSnapshot rows through NovelHistoryListV1Dao, with inserts and
 * deletes delegated to CacheDao. History is listed by ReadAt with the latest first, and a url
 * lookup returns the first matching row or null.
 */
package com.xm.gorilla.database;

import android.content.Context;
import android.database.Cursor;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import me.gorilla.dao.NovelHistoryListV1Dao;
import me.gorilla.model.MediaSnapshot;

public class HistoryStore extends CacheDao<MediaSnapshot> {

    public HistoryStore(Context context) {
        super(context);
    }

    public void deleteAll() {
        deleteAll(MediaSnapshot.class);
    }

    /**
     * Does nothing when no row has this id.
     */
    public void deleteById(long uid) {
        MediaSnapshot mediaSnapshot = QueryById(uid, MediaSnapshot.class);
        if (mediaSnapshot != null)
            deleteObject(mediaSnapshot);
    }

    public void insert(MediaSnapshot item) {
        insertObject(item);
    }

    public MediaSnapshot queryByID(long uid) {
        return QueryById(uid, MediaSnapshot.class);
    }


    public Cursor queryAllByOrder() {
        return queryAllByOrder(MediaSnapshot.class, NovelHistoryListV1Dao.Properties.ReadAt.columnName+ " DESC");
    }

    /**
     * Returns the first row with this url, or null; the query runs once for the size check and
     * again for the rows.
     */
    public MediaSnapshot queryByUrl(String url) {

        QueryBuilder<MediaSnapshot> queryBuilder = daoSession.getNovelHistoryListV1Dao().queryBuilder();
        queryBuilder.where(NovelHistoryListV1Dao.Properties.Url.eq(url));
        List<MediaSnapshot> results;
        if (queryBuilder.list().size() > 0) {
            results = queryBuilder.list();
            return results.get(0);
        } else
            return null;

    }



}
