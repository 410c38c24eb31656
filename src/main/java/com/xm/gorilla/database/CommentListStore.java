/*
 * Stores ResultItem cache rows. It clears the table, inserts single items, loads an item by rowid
 * and returns cursors over all rows or over rows with a given selectID.
 */
package com.xm.gorilla.database;

import android.content.Context;
import android.database.Cursor;

import me.gorilla.dao.CommentListDao;
import me.gorilla.model.ResultItem;

public class CommentListStore extends CacheDao<ResultItem> {

    public CommentListStore(Context context) {
		super(context);
	}

    public void deleteAll() {
    	deleteAll(ResultItem.class);
     }
    
    public void insert(ResultItem  item) {
    	insertObject(item);
     }
      
    public Cursor queryAll() {
    	return queryAll(ResultItem .class);
    }

    /**
     * A null selectID becomes the text "null" through String.valueOf, so it never matches rows
     * whose column is SQL NULL.
     */
    public Cursor queryBySelectID(Long selectID) {
    	return query(ResultItem.class, CommentListDao.Properties.selectID.columnName, String.valueOf(selectID));
    }

    public ResultItem queryByID(long id) {
    	return QueryById(id, ResultItem.class);
    }

}
