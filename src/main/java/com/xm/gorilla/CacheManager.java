/*
 * Wraps IndexDatabaseHelper with an open, call and close cycle around each synchronized method.
 * All of them share the one database field. insert is the exception: it neither opens nor closes,
 * so the caller must call open() before it and close() after. Cursors come straight from the
 * helper's query methods.
 */
package com.xm.gorilla;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CacheManager {
	SQLiteDatabase database;
	private Context context;
	private IndexDatabaseHelper indexHelper;
	public CacheManager(Context context) {
		this.context = context;
		indexHelper = new IndexDatabaseHelper(this.context);
	}
	
	public void open(){
		// getReadableDatabase normally returns a writable handle, which update and resetTable
		// depend on.
		database = indexHelper.getReadableDatabase();
	}
	
	public void close(){
		if(database != null){
			database.close();
		}
	}
	
	/**
	 * Not synchronized, and it uses whatever handle the last open() left in database.
	 */
	public long insert(ContentValues cv){
		return indexHelper.insert(database, cv);
	}
	
	public synchronized Cursor getMenuCursor(String tag){
		open();
		Cursor c = indexHelper.query(database, tag);
		close();
		return c;
	}
	
	public synchronized void update(String tag, String content, ContentValues cv){
		open();
		indexHelper.update(database, tag, content, cv);
		close();
	}
	
	public synchronized void resetTable(){
		open();
		indexHelper.resetTable(database);
		close();
	}
	
	public synchronized Cursor getCursor(String title, String subMenu){
		open();
		Cursor c = indexHelper.query(database, title, subMenu);
		close();
		return c;
	}
	
	public synchronized Cursor getCursor(String title, String subMenu,String title2,String subMenu2){
		open();
		Cursor c = indexHelper.query(database, title, subMenu, title2, subMenu2);
		close();
		return c;
	}

}
