/*
 * Stores PaidBookRecord rows through CacheDao, with cursors filtered by SelectId or Uid, an
 * existence check on Uid, and paging over Id values. Insert, update, delete and plain queries are
 * delegated to the base class.
 */
package com.xm.gorilla.database;

import android.content.Context;
import android.database.Cursor;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import me.gorilla.dao.SecondListDao;
import me.gorilla.model.PaidBookRecord;

public class SecondListStore extends CacheDao<PaidBookRecord> {

    public SecondListStore(Context context) {
        super(context);
    }

    public void deleteAll() {
        deleteAll(PaidBookRecord.class);
    }

    public void insert(PaidBookRecord item) {
        insertObject(item);
    }

    public Cursor queryBySelectID(Long selectId) {
        return query(PaidBookRecord.class, SecondListDao.Properties.SelectId.columnName, String.valueOf(selectId));
    }

    public Cursor queryBySelectIDByOrder(Long selectId, String order) {
        return query(PaidBookRecord.class, SecondListDao.Properties.SelectId.columnName, String.valueOf(selectId), order);
    }

    public Cursor queryAll() {
        return queryAll(PaidBookRecord.class);
    }

    public PaidBookRecord queryByID(long uid) {
        return QueryById(uid, PaidBookRecord.class);
    }

    /**
     * True when any row's Uid equals uid.
     */
    public Boolean isExist(final long uid) {
        QueryBuilder<PaidBookRecord> qb = daoSession.getSecondListDao().queryBuilder();
        qb.where(SecondListDao.Properties.Uid.eq(uid));
        if (qb.list().size() > 0)
            return true;
        else
            return false;
    }

    /**
     * Returns up to limit rows whose Id is greater than offest; for example offest 20 and limit 10
     * gives at most 10 rows with Id above 20. No sort order is set, so results come in the
     * database's default order.
     */
    public List<PaidBookRecord> query(long offest, int limit) {
        QueryBuilder<PaidBookRecord> qb = daoSession.getSecondListDao().queryBuilder();
        qb.where(SecondListDao.Properties.Id.gt(offest));
        qb.limit(limit);
        return qb.list();
    }

    /**
     * Unlike the SelectId queries above, this one filters on the Uid column.
     */
    public Cursor queryByOrder(long uid, String order) {
        return query(PaidBookRecord.class, SecondListDao.Properties.Uid.columnName, String.valueOf(uid), order);
    }

    public void update(PaidBookRecord item) {
        updateObject(item);
    }

}
