/*
 * Stores BookDetail rows through CacheDao, with cursors filtered by selectId, a lookup by url, and
 * a list of all rows ordered by updateAt with the latest first. Deleting by id does nothing if the
 * row is missing.
 */
package com.xm.gorilla.database;

import android.content.Context;
import android.database.Cursor;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import me.gorilla.dao.ThirdListDao;
import me.gorilla.model.BookDetail;

public class ThirdListStore extends CacheDao<BookDetail> {

    public ThirdListStore(Context context) {
        super(context);
    }

    public void deleteAll() {
        deleteAll(BookDetail.class);
    }

    /**
     * Does nothing when no row has this id.
     */
    public void deleteById(long uid) {
        BookDetail item = QueryById(uid, BookDetail.class);
        if (item != null)
            deleteObject(item);
    }

    public void insert(BookDetail item) {
        insertObject(item);
    }

    public Cursor queryBySelectID(Long selectId) {
        return query(BookDetail.class, ThirdListDao.Properties.selectId.columnName, String.valueOf(selectId));
    }

    public Cursor queryBySelectIDByOrder(Long selectId, String order) {
        return query(BookDetail.class, ThirdListDao.Properties.selectId.columnName, String.valueOf(selectId), order);
    }

    public Cursor queryAll() {
        return queryAll(BookDetail.class);
    }

    public BookDetail queryByID(long uid) {
        return QueryById(uid, BookDetail.class);
    }

    /**
     * Returns the first row with this url, or null; the query runs once for the size check and
     * again for the rows.
     */
    public BookDetail queryByUrl(String url) {

        QueryBuilder<BookDetail> queryBuilder = daoSession.getThirdListDao().queryBuilder();
        queryBuilder.where(ThirdListDao.Properties.url.eq(url));
        List<BookDetail> results;
        if (queryBuilder.list().size() > 0) {
            results = queryBuilder.list();
            return results.get(0);
        } else
            return null;

    }

    /**
     * Sorts by the updateAt column, with the most recent first.
     */
    public Cursor queryAllByOrder() {
        return queryAllByOrder(BookDetail.class, ThirdListDao.Properties.updateAt.columnName + " DESC");
    }

}
