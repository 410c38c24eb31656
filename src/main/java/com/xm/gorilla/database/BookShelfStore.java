/*
 * Typed store for BookInfo shelf entries on top of the CacheDao base. Lookups by BookId use
 * ZsBookShelfDao's property, either through a greenDAO QueryBuilder from DaoProvider or by passing
 * its column name to the base. getCount loads every row as a list just to take its size.
 */
package com.xm.gorilla.database;

import android.content.Context;
import android.database.Cursor;

import de.greenrobot.dao.query.QueryBuilder;

import com.xm.gorilla.util.Logger;

import me.gorilla.dao.ZsBookShelfDao;
import me.gorilla.model.BookInfo;

public class BookShelfStore extends CacheDao<BookInfo> {

	public BookShelfStore(Context context) {
		super(context);
	}
	
	public void deleteAll() {
		super.deleteAll(BookInfo.class);
	}
	
	public void insert(BookInfo myBookInfo) {
		super.insertObject(myBookInfo);
	}
    
	public void update(BookInfo myBookInfo) {
		super.updateObject(myBookInfo);
	}

	public BookInfo queryByID(long id) {
		return super.QueryById(id,BookInfo.class);
	}
	
    

	/**
	 * True when at least one shelf row has this BookId.
	 */
	public Boolean hasBook(String BookId) {
		QueryBuilder qb = DaoProvider.queryBuilder(BookInfo.class);
		qb.where( ZsBookShelfDao.Properties.BookId.eq(BookId));
		Logger.debug("hasBook size "+qb.list().size());
		return qb.list().size() > 0;
	}

	public int getCount() {
	  return 	super.queryAllList(BookInfo.class).size();
		
	}
	

	
	/**
	 * order is handed to the base's ordered query, which receives BookInfo.class.
	 */
	public Cursor queryByOrder(String order) {
		return super.queryAllByOrder(BookInfo.class, order);
	}
	
	public void deleteByBookID(String BookId) {
		 super.delete(BookInfo.class,ZsBookShelfDao.Properties.BookId.columnName,BookId);
		}
	
	/**
	 * Returns the first BookInfo with this BookId, or null when there is none.
	 */
	public BookInfo queryByBookID(String BookId) {
		QueryBuilder qb = DaoProvider.queryBuilder(BookInfo.class);
		qb.where( ZsBookShelfDao.Properties.BookId.eq(BookId));
		Logger.debug("queryByBookID size "+qb.list().size());
		if(qb.list().size() > 0){
			return (BookInfo) qb.list().get(0);
		}else {
			return  null;
		}
	}
	
	

	
}
