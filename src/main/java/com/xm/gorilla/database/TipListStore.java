/*
 * Typed store for CategoryItem rows on top of the CacheDao base. Inserts, id lookups, full scans
 * and selectID checks are delegated with CategoryItem.class and TipListDao column names. Category
 * filtering instead runs a typed greenDAO QueryBuilder from DaoProvider and returns a List.
 */
package com.xm.gorilla.database;

import android.content.Context;
import android.database.Cursor;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import me.gorilla.dao.TipListDao;
import me.gorilla.model.CategoryItem;

public class TipListStore extends CacheDao<CategoryItem> {

	public TipListStore(Context context) {
		super(context);
	}

	public void deleteAll() {
		super.deleteAll(CategoryItem.class);
	}

	public void insert(CategoryItem mCategoryItem) {
		super.insertObject(mCategoryItem);
	}

	public Cursor queryAll() {
		return super.queryAll(CategoryItem.class);
	}

	public CategoryItem queryByID(long id) {
		return super.QueryById(id, CategoryItem.class);
	}

	/**
	 * Returns every CategoryItem whose category equals the argument, not just the first.
	 */
	public List queryByCategory(String category) {
		QueryBuilder<CategoryItem> qb = DaoProvider.getTipListDao().queryBuilder();
		qb.where( TipListDao.Properties.category.eq(category) );
		return qb.list();
	}
	
	public Boolean isExistBySelectID(Long selectId) {
		// selectId is passed as text. For example, 7 becomes "7".
		return super.isExist(CategoryItem.class, TipListDao.Properties.selectID.columnName, String.valueOf(selectId));

	}

	public Cursor queryBySelectID(Long selectId) {
		return super.query(CategoryItem.class, TipListDao.Properties.selectID.columnName, String.valueOf(selectId));

	}
	

}
