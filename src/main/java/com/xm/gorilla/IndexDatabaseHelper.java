/*
 * Keeps a single table, index_table, in the database named by Gorilla.indexDbName. It has the
 * cache tables' columns except upadtetime. Callers supply the opened SQLiteDatabase. Query results
 * come back moved to the first row. Both an upgrade and resetTable drop the table and rebuild it
 * through onCreate.
 */
package com.xm.gorilla;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IndexDatabaseHelper extends SQLiteOpenHelper{
	
	public IndexDatabaseHelper(Context context) {
		// Version 1. Raising it makes onUpgrade discard every row.
		super(context, Gorilla.indexDbName, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE index_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "menu_tag TEXT, "+ "type INTEGER, "+"level INTEGER, " + "hashcode INTEGER, "
				+ "menu_index INTEGER, " + "sub_menu TEXT, " + "parent_index INTEGER, " + "title TEXT, "
				+ "baseUrl TEXT, " + "url TEXT, " + "params TEXT, " + "absurl TEXT, " + "subindex TEXT, "
				+ "content TEXT, " + "summary TEXT, " + "moretext TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		db.execSQL(" DROP TABLE IF EXISTS index_table");
		onCreate(db);
		
	}
	
	public long insert(SQLiteDatabase db, ContentValues cv){
		return db.insert("index_table", null, cv);
	}

	public Cursor query(SQLiteDatabase db, String title){
		// The lookup is always on the menu_tag column, whatever the parameter's name suggests.
		Cursor c = db.query("index_table", null, "menu_tag=?", new String[]{title}, null, null, null);
		c.moveToFirst();
		return c;
	}
	
	public Cursor query(SQLiteDatabase db, String title, String subMenu){
		// title names the column and subMenu is the bound value. For example, ("sub_menu", "a")
		// selects rows whose sub_menu is "a".
		Cursor c = db.query("index_table", null, title + "=?", new String[]{subMenu}, null, null, null);
		c.moveToFirst();
		return c;
	}
	
	public Cursor query(SQLiteDatabase db, String title, String subMenu,String title2, String subMenu2){
		// Both column/value pairs must match.
		Cursor c = db.query("index_table", null, title + "=? AND "+ title2 + "=?", new String[]{subMenu,subMenu2}, null, null, null);
		c.moveToFirst();
		return c;
	}
	
	public int update(SQLiteDatabase db, String title, String subMenu, ContentValues cv){
		// Returns the number of rows changed, which is 0 when no row matches.
		return db.update("index_table", cv, title + "=?", new String[]{subMenu});
	}
	
	public void resetTable(SQLiteDatabase db){
		// Dropping the table, instead of deleting its rows, also removes its AUTOINCREMENT
		// counter, so new ids start again from 1.
		db.execSQL(" DROP TABLE IF EXISTS index_table");
		onCreate(db);
	}

}
