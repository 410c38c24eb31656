/*
 * Generic base for the app's cache stores that turns greenDAO session calls and raw SQLite queries
 * into helpers keyed by an entity class. Each instance takes the process-wide session from
 * DaoSessionHolder in its constructor. Writes go either through that session's entity calls or
 * straight to its database with column-name selections. The insert, update and bulk helpers catch
 * and log exceptions and report failure as false or a silent return, whereas the raw-SQL deletes
 * and the cursor queries let exceptions reach the caller. Returned cursors are left open for the
 * caller to close.
 */
package com.xm.gorilla.database;

import android.content.Context;
import android.database.Cursor;

import com.xm.gorilla.util.Logger;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import me.gorilla.dao.DaoSession;

public class CacheDao<T> {

	
    /**
     * Captured once in the constructor. insertObject, insertMultObject, updateObject and deleteAll
     * ask holder for the session again on each call, so after CloseDataBase they get a reopened
     * one, while the other helpers keep using this captured reference.
     */
    public DaoSession daoSession; 
    public DaoSessionHolder holder; 


    /**
     * Every store built here shares the one holder. init overwrites the holder's context with this
     * one, and setDebug(false) turns off greenDAO's SQL and value logging globally each time any
     * store is created.
     */
    public CacheDao( Context context ){
    	holder = DaoSessionHolder.getInstance(); 
    	holder.init(context);
    	daoSession= holder.getDaoSession(); 

		 holder.setDebug(false);
   
    }

    /**
     * Returns true when the session insert yields a rowid other than -1. Any exception is logged
     * and yields false.
     */
    public boolean insertObject(T object)
    {
    	boolean ret = false;
    	
    	try {  
    		if (holder.getDaoSession().insert(object)!=-1){
    			ret = true;
    		}

       } catch (Exception e ){
    		Logger.e(e.toString());
    	} 
        
        return ret;
    }

	// Inserts or replaces every item inside a single transaction.
	public boolean insertMultObject(final List<T>  list)
	{
		boolean ret = false;
		// A null or empty list returns false without opening a transaction.
		if ( list == null || list.isEmpty() ) {
			return false;
		}

		try {
				// If any item throws, the transaction ends without being marked successful, so the
				// earlier items are rolled back too and the method returns false.
				holder.getDaoSession().runInTx( new Runnable() {
 					@Override
					public void run() {
						for (T leaderboard : list) {
							holder.getDaoSession().insertOrReplace(leaderboard);
 						}
					}
				});
				ret = true;
		} catch (Exception e ){
			Logger.e(e.toString());
		}

		return ret;
	}

   
    public void updateObject(T object)
    {
     	// A null object is ignored. update matches the row by the entity's key, and a failure is
     	// only logged.
     	if ( object == null )
    		return;
    	
       	try {  
       		holder.getDaoSession().update(object);
       	} catch (Exception e ){
    		Logger.e(e.toString());
    	} 
    }
    
   	/**
   	 * cls is not used. The whole list is updated in one transaction through the captured session,
   	 * and an exception rolls back every update and is only logged.
   	 */
   	public void updateMultiObject(final List<T>  list, Class cls)
   	{
		if ( list == null || list.isEmpty() ) {
			Logger.e("wrong param");
			return ;
		}

		try {
			daoSession.runInTx( new Runnable() {
				@Override
				public void run() {
					for (T leaderboard : list) {
						daoSession.update(leaderboard);
					}
				}
           });
		} catch (Exception e ){
			Logger.e(e.toString());
		}
	}

    
	/**
	 * Empties the entity's table. Returns false only when the session call throws.
	 */
	public boolean deleteAll(Class cls)
	{
      	boolean ret = false;
     	
       	try {  
       		holder.getDaoSession().deleteAll(cls);
       		ret = true;
       	} catch (Exception e ){
     		Logger.e(e.toString());
     	} 
	    
		return ret;
	}

	
    /**
     * Deletes by the object's key through the captured session. Errors are logged and swallowed.
     */
    public void deleteObject(T object)
    {
      	try {  
      		daoSession.delete( object );
      	} catch (Exception e ){
    		Logger.e(e.toString());
    	} 
     }

    /**
     * Has no try/catch, so a failing delete propagates to the caller. The raw AbstractDao cast
     * lets id be any key type.
     */
    public void deleteById(Class cls,Object id)
    {
      	((AbstractDao) daoSession.getDao(cls)).deleteByKey( id );
    }
    
    /**
     * cls is ignored. Returns false for a null or empty list, or when the transaction throws, in
     * which case none of the deletions persist.
     */
    public boolean deleteMultObject(final List<T>  list, Class cls )
    {
       	boolean ret = false;

       	if ( list == null || list.isEmpty() ) {
			return false;
		}

		try {
			daoSession.runInTx( new Runnable() {
             @Override
                public void run() {
    	            for (T tmp : list) {
    	               daoSession.delete(tmp);
                   }
            	}
          });
         	ret = true;
    	
       } catch (Exception e ){
    		Logger.e(e.toString());
    	} 
        
        return ret;
    }

	public String getTablename(Class cls)
	{
		AbstractDao dao = daoSession.getDao(cls);

		return dao.getTablename();
	}

	/**
	 * alumnID is matched against the SQLite rowid, as in QueryById.
	 */
	public boolean isExistObject(long alumnID,Class cls)
	{
		AbstractDao dao = daoSession.getDao(cls);
		
        // A rowid that matches no row loads null, which gives false.
        return dao.loadByRowId(alumnID) != null;
	}
	
    /**
     * Uses loadByRowId and returns null when no row has that rowid. The cast to T is unchecked, so
     * cls must be the store's own entity class or a ClassCastException surfaces later at the
     * caller.
     */
    public T QueryById(long id,Class cls)
	{  
		return  (T)daoSession.getDao(cls).loadByRowId(id);
	}
    
    /**
     * greenDAO appends sql after its own SELECT of all columns, and args fill its ? marks. A null
     * DAO or an exception gives null rather than an empty list.
     */
    public List<T> QueryObject(Class cls, String sql, String... args) {
       	List list=null ;
     
    	try {
          	if ( daoSession.getDao(cls) ==null )
       				return null;
    		list =  daoSession.getDao(cls).queryRaw( sql, args);
    	} catch (Exception e ){
    		Logger.e(e.toString());
    	} 

    	return  list;
	}

   
	/**
	 * Returns null, not an empty list, when loadAll throws.
	 */
	public List<T> queryAllList(Class cls)
	{
		List list =null;
	    
		try {  
			list = daoSession.getDao(cls).loadAll();
		} catch (Exception e ){
    		Logger.e(e.toString());
    	} 
		
		return list;
	}

	/**
	 * Filters on property equal to source. The second list() call only serves the size check, and
	 * an empty match returns null rather than an empty list.
	 */
	public List<T> queryAllList(Class cls, Property property, Object source)
	{
		QueryBuilder qb = daoSession.queryBuilder(cls);
		qb.where(property.eq(source));
		List<T> result = qb.list();
		if (qb.list().size() > 0) {
			return result;
		}
		else {
			return null;
		}
	}

	/**
	 * Returns the first row whose property equals source, in the query's default order, or null
	 * when nothing matches.
	 */
	public T queryObject(Class cls, Property property, Object source){
		QueryBuilder qb = daoSession.queryBuilder(cls);
		qb.where(property.eq(source));
		List<T> result = qb.list();
		if (qb.list().size() > 0) {
			return result.get(0);
		}
		else {
			return null;
		}
	}
 
	/**
	 * Counts by loading every row into memory. A load failure counts as 0.
	 */
	public int size(Class cls)
	{
		List list = queryAllList(cls); 
		
		return list==null?0:list.size();
	}
  
	/**
	 * Selects every mapped column with no filter or order. moveToFirst returns false on an empty
	 * table, yet the cursor is still returned, so callers must check getCount themselves.
	 */
	public Cursor queryAll(Class cls)
	{  
		 Cursor cursor = daoSession.getDatabase().query(daoSession.getDao(cls).getTablename(), 
	               daoSession.getDao(cls).getAllColumns(), null, null, null, null, null);
		 if (cursor != null) {
		  	cursor.moveToFirst();
		  	return cursor;
		 }
		 return null;
	}
	
    /**
     * order is the raw ORDER BY text, such as a column name followed by DESC. A null order leaves
     * the row order to SQLite.
     */
    public Cursor queryAllByOrder(Class cls,String order)
	{  
		 Cursor cursor = daoSession.getDatabase().query(daoSession.getDao(cls).getTablename(),
	               daoSession.getDao(cls).getAllColumns(), null, null, null, null, order);
		 if (cursor != null) {
		  	cursor.moveToFirst();
		  	return cursor;
		 }
		 return null;
	}
    
    /**
     * The projection is null, so every table column is returned. value is bound as an argument,
     * while columnName is concatenated into the SQL and must be a real column. For example,
     * queryByUid(7) selects with "<uid column>=?" and the argument "7".
     */
    public Cursor query(Class cls, String columnName, String value)
	{
		Cursor cursor =daoSession.getDatabase().query(daoSession.getDao(cls).getTablename(), 	                                               
	               null,columnName + "=?",	                             	              
	              new String[]{value}, 
	              null, 
	              null, 
	              null);
		 cursor.moveToFirst();
		 return cursor;
	}
    
    /**
     * The same single-column match, with order appended as the ORDER BY clause.
     */
    public Cursor query(Class cls, String columnName, String value,String order)
	{
		Cursor cursor =daoSession.getDatabase().query(daoSession.getDao(cls).getTablename(), 	                                               
	               null,columnName + "=?",	                             	              
	              new String[]{value}, 
	              null, 
	              null, 
	              order);
		 cursor.moveToFirst();
		 return cursor;
	}

	/**
	 * The selection reads col1=? AND col2=?, and value1 and value2 are bound in that order.
	 */
	public Cursor query(Class cls, String columnName1, String value1,String columnName2, String value2)
	{
		Cursor cursor =daoSession.getDatabase().query(daoSession.getDao(cls).getTablename(), 
	                                               null,
	               columnName1 + "=? AND " + columnName2 + "=?",	                             	              
	              new String[]{value1,value2}, 
	              null, 
	              null, 
	              null);
		 cursor.moveToFirst();
		 return cursor;
	}
	
	/**
	 * A row is selected when either column equals its value.
	 */
	public Cursor queryOr(Class cls, String columnName1, String value1,String columnName2, String value2)
	{
		Cursor cursor =daoSession.getDatabase().query(daoSession.getDao(cls).getTablename(), 
	               null,
	               columnName1 + "=? OR " + columnName2 + "=?",	                             	              
	              new String[]{value1,value2}, 
	              null, 
	              null, 
	              null);
		 cursor.moveToFirst();
		 return cursor;
	}
	
	/**
	 * A row is selected when any one of the three columns equals its value.
	 */
	public Cursor queryOr(Class cls, String columnName1, String value1,String columnName2, String value2, String columnName3, String value3)
	{
		Cursor cursor =daoSession.getDatabase().query(daoSession.getDao(cls).getTablename(), 
	               null,
	               columnName1 + "=? OR " + columnName2 + "=? OR " + columnName3 + "=?",	                             	              
	              new String[]{value1,value2, value3}, 
	              null, 
	              null, 
	              null);
		 cursor.moveToFirst();
		 return cursor;
	}
	
	/**
	 * Both columns must match, and the rows are sorted by order.
	 */
	public Cursor query(Class cls, String columnName1, String value1,String columnName2, String value2,String order)
	{
		Cursor cursor =daoSession.getDatabase().query(daoSession.getDao(cls).getTablename(), 
	               null,
	               columnName1 + "=? AND " + columnName2 + "=?",	                             	              
	              new String[]{value1,value2}, 
	              null, 
	              null, 
	              order);
		 cursor.moveToFirst();
		 return cursor;
	}
	
	/**
	 * All three columns must match, and the rows are sorted by order.
	 */
	public Cursor query(Class cls, String columnName1, String value1,String columnName2, String value2, String columnName3, String value3,String order)
	{
		Cursor cursor =daoSession.getDatabase().query(daoSession.getDao(cls).getTablename(), 
	               null,
	               columnName1 + "=? AND " + columnName2 + "=? AND " + columnName3 + "=?",	                             	              
	              new String[]{value1,value2, value3}, 
	              null, 
	              null, 
	              order);
		 cursor.moveToFirst();
		 return cursor;
	}

	 /**
	  * Deletes straight through SQLite rather than the DAO, so the session's identity scope is not
	  * told about the removed rows. Exceptions propagate.
	  */
	 public void delete(Class cls, String columnName, String value)
		{
			 daoSession.getDatabase().delete(daoSession.getDao(cls).getTablename(),                   
		               columnName + "=?",	                             	              
		              new String[]{value}); 
			 
		}
	 
	 /**
	  * Removes rows where either column equals its value.
	  */
	 public void deleteOr(Class cls, String columnName1, String value1, String columnName2, String value2)
		{
			 daoSession.getDatabase().delete(daoSession.getDao(cls).getTablename(),                   
		               columnName1 + "=? OR " + columnName2 + "=?",	                             	              
		              new String[]{value1,value2}); 
			 
		}
	 
	 /**
	  * Removes only rows where both columns match.
	  */
	 public void delete(Class cls, String columnName1, String value1, String columnName2, String value2)
		{
			 daoSession.getDatabase().delete(daoSession.getDao(cls).getTablename(),                   
			               columnName1 + "=? AND " + columnName2 + "=?",	                             	              
			              new String[]{value1,value2}); 
				 
		}
	 
	 public void deleteOr(Class cls, String columnName1, String value1, String columnName2, String value2, String columnName3, String value3)
		{
			 daoSession.getDatabase().delete(daoSession.getDao(cls).getTablename(),                   
		               columnName1 + "=? OR " + columnName2 + "=? OR " + columnName3 + "=?",	                             	              
		              new String[]{value1,value2, value3}); 
			 
		}
	 
	 /**
	  * Keeps only rows whose column equals value1. Rows where the column is NULL are kept as well,
	  * because NULL<>? is never true in SQL.
	  */
	 public void deleteNot(Class cls, String columnName1, String value1)
		{
			 daoSession.getDatabase().delete(daoSession.getDao(cls).getTablename(),                   
		               columnName1 + "<>?",	                             	              
		              new String[]{value1}); 
			 
		}

	 /**
	  * Runs a full query just to count the matches and closes the cursor before returning, so the
	  * result is never null.
	  */
	 public Boolean isExist(Class cls, String columnName, String value)
		{
			 Cursor cursor = daoSession.getDatabase().query(daoSession.getDao(cls).getTablename(), 	                                               
		               null,columnName + "=?",	                             	              
		              new String[]{value}, 
		              null, 
		              null, 
		              null);
			Boolean exist = cursor.getCount() > 0;
			cursor.close();
			return exist;
			
		}
	 
	 /**
	  * Both columns must match for the result to be true.
	  */
	 public Boolean isExist(Class cls, String columnName1, String value1, String columnName2, String value2)
		{
			 Cursor cursor = daoSession.getDatabase().query(daoSession.getDao(cls).getTablename(), 	                                               
		               null,columnName1 + "=? AND " + columnName2 + "=?",	                             	              
		              new String[]{value1,value2}, 
		              null, 
		              null, 
		              null);
			Boolean exist = cursor.getCount() > 0;
			cursor.close();
			return exist;
			
		}
    
	 /**
	  * Closes the database shared by every store, not only this one, because all stores use the
	  * same holder.
	  */
	 public void CloseDataBase(){
    	 holder.closeDataBase();
     }

   
}
