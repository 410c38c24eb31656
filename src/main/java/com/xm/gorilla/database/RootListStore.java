/*
 * Stores BookRecord2 rows through CacheDao: insert, a cursor filtered on the selectID column,
 * delete all, and lookup by id.
 */
package com.xm.gorilla.database;

import android.content.Context;
import android.database.Cursor;

import me.gorilla.dao.RootListDao;
import me.gorilla.model.BookRecord2;

public class RootListStore extends CacheDao<BookRecord2> {

    public RootListStore(Context context) {
        super(context);
    }


    public void insert(BookRecord2 item) {
        insertObject(item);
    }

    public Cursor queryBySelectId(Long selectId) {
        // String.valueOf turns a null selectId into the text "null" rather than failing.
        return query(BookRecord2.class, RootListDao.Properties.selectID.columnName, String.valueOf(selectId));
    }

    public Boolean deleteAll() {
        return deleteAll(BookRecord2.class);
    }

    public BookRecord2 queryById(final Long uid) {
        return QueryById(uid, BookRecord2.class);
    }

}
