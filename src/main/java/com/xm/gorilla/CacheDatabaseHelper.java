/*
 * Creates one SQLite file under Gorilla.storageRoot that holds many tables, all with the same
 * column layout, and wraps insert, update, query and delete for whichever table the caller names.
 * Callers pass in a SQLiteDatabase they opened themselves, so opening and closing stay with the
 * caller. Every Cursor-returning query is already moved to its first row. Schema version 13 drives
 * a drop-and-recreate upgrade, and resetTables clears only the tables listed in menuTableNames.
 */
package com.xm.gorilla;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * A full path is passed as the database name, so SQLiteOpenHelper places the file under
	 * storageRoot rather than in the app's default database folder.
	 */
	private static final String cachePath = Gorilla.storageRoot+"/cache.db";
	/**
	 * Every table created in onCreate and dropped in onUpgrade. A name added here only appears
	 * after a fresh install or a version bump.
	 */
	private String[] tableNames = {"TodayonhistoryTable", "ShortLiteratureTable",
			"HxylTable", "FunEasyTable", "BlogSinaTable",
			"BlogNet163Table", "BlogQtTable", "AmhlTable","GlobalTable","PhoenixTable",
			"TencentTable","ChinaNewsTable","Net163Table","SinaTable","SubKuwoTable","ReadBookTable",
			"CollectBookTable","Mob163Table","BlogSinaMobileTable","CacheTable","Book75kTable","Book75kTableLocal",
			"TianYaLocalTable","TrackBookLocalTable","Local1Table","Local2Table","Local3Table","Local4Table",
			"Local5Table"};
	
	/**
	 * Tables cleared by resetTables. CollectBookTable, Book75kTable, Book75kTableLocal,
	 * TianYaLocalTable, TrackBookLocalTable and Local1Table to Local5Table are absent here, so
	 * their rows survive a reset.
	 */
	private String[] menuTableNames = {"TodayonhistoryTable", "ShortLiteratureTable",
			"HxylTable", "FunEasyTable", "BlogSinaTable",
			"BlogNet163Table", "BlogQtTable", "AmhlTable","GlobalTable","PhoenixTable",
			"TencentTable","ChinaNewsTable","Net163Table","SinaTable","SubKuwoTable","ReadBookTable",
			"Mob163Table","BlogSinaMobileTable","CacheTable"};

	public CacheDatabaseHelper(Context context) {
		// Raising this version runs onUpgrade, which wipes every table.
		super(context, cachePath, null, 13);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String tableName : tableNames) {
			createTable(db, tableName);
		}
	}
	
	private void createTable(SQLiteDatabase db, String tableName) {
		// All tables share this schema. Callers must use the column key exactly as spelled here,
		// including "upadtetime". LONG is not a SQLite type name, so SQLite gives that column
		// numeric affinity.
		db.execSQL("CREATE TABLE " + tableName + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "menu_tag TEXT, "+ "type INTEGER, " + "level INTEGER, "
				+ "hashcode INTEGER, " + "menu_index INTEGER, "
				+ "sub_menu TEXT, " + "parent_index INTEGER, " 
				+ "title TEXT, "
				+ "baseUrl TEXT, "
				+ "url TEXT, "
				+ "params TEXT, "
				+ "absurl TEXT, "
				+ "subindex TEXT, "
				+ "content TEXT, "
				+ "summary TEXT, "
				+ "moretext TEXT, "
				+ "upadtetime LONG);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every table is dropped whatever oldVersion is, so all cached rows are lost on any
		// version change before onCreate rebuilds the tables empty.
		for (String tableName : tableNames) {
			db.execSQL(" DROP TABLE IF EXISTS " + tableName);
		}
		onCreate(db);
	}
	
	public long insert(SQLiteDatabase db, String tableName, ContentValues cv){
		return db.insert(tableName, null, cv);
	}
	
	public void update(SQLiteDatabase db, String tableName, int _id, ContentValues cv){
		// Matches on the autoincrement _id. The id is bound as a string parameter.
		db.update(tableName, cv, "_id=?", new String[]{String.valueOf(_id)});
	}
	
	public void update(SQLiteDatabase db, String tableName, String title, String subMenu, ContentValues cv){
		// Here title is a column name placed into the SQL text, and subMenu is the value bound to
		// it.
		db.update(tableName, cv, title + "=?", new String[]{subMenu});
	}

	public int update(SQLiteDatabase db,String tableName,String columns1, String colValue1,String columns2, String colValue2, ContentValues cv)
	{
		// A row must match both column/value pairs. The count of changed rows is returned.
		return db.update(tableName, cv, columns1+ "=? AND " + columns2 + "=?", new String[]{colValue1,colValue2});
	}

	public Cursor query(SQLiteDatabase db, String tableName){
		// The cursor is moved to its first row so the caller can read at once. On an empty table
		// moveToFirst returns false and the cursor stays before the first row. The caller must
		// close the cursor.
		Cursor cur = db.query(tableName, null, null, null, null, null, null);
		cur.moveToFirst();
		return cur;
	}
	
	public Cursor query(SQLiteDatabase db, String tableName, String orderBy){
		Cursor cur = db.query(tableName, null, null, null, null, null, orderBy);
		cur.moveToFirst();
		return cur;
	}
	
	/**
	 * 查询 具体参数 并排序
	 */
	public Cursor query(SQLiteDatabase db, String tableName, String title, String subMenu, String orderBy){
		// orderBy is used as the ORDER BY text, for example "menu_index ASC". Pass null for no
		// ordering.
		Cursor cur = db.query(tableName, null, title + "=?", new String[]{subMenu}, null, null, orderBy);
		cur.moveToFirst();
		return cur;
	}
	
	public Cursor query(SQLiteDatabase db, String tableName, String title, String subMenu){
		Cursor cur = db.query(tableName, null, title + "=?", new String[]{subMenu}, null, null, null);
		cur.moveToFirst();
		return cur;
	}

	public Cursor query(SQLiteDatabase db, String tableName, String title,String title2, String subMenu, String subMenu2){
		Cursor cur = db.query(tableName, null, title + "=? AND " + title2 + "=?", new String[]{subMenu,subMenu2}, null, null, null);
		cur.moveToFirst();
		return cur;
	}
	
	public void delete(SQLiteDatabase db, String tableName, String columns, String selection){
		db.delete(tableName, columns+"=?", new String[]{selection});
	}
	
	public void deleteAll(SQLiteDatabase db, String tableName){
		db.delete(tableName, null, null);
	}

	/**
	 * 根据数据库字段 与你传入的值 比较
	 */
	public Cursor query(SQLiteDatabase db, String tableName, String title, int subMenu){
		// The int is written straight into the where text. For example, title "level" and subMenu
		// 2 give the clause "level=2".
		Cursor cur = db.query(tableName, null, title + "=" + subMenu, null, null, null, null);
		cur.moveToFirst();
		return cur;
	}
	
	public String queryIdContent(SQLiteDatabase db, String tableName, int _id){
		Cursor cur = db.query(tableName, null, "_id=?", new String[]{String.valueOf(_id)}, null, null, null);
		cur.moveToFirst();
		// This assumes a row exists. If no row has that _id, reading from the empty cursor throws
		// CursorIndexOutOfBoundsException.
		String content = cur.getString(cur.getColumnIndex("content"));
		cur.close();
		return content;
	}
	
	public void resetTable(SQLiteDatabase db, String tableName){
		// Rows are deleted but the table is kept. Because the table uses AUTOINCREMENT, later ids
		// keep counting up from the old maximum.
		deleteAll(db, tableName);
	}
	
	public void resetTables(SQLiteDatabase db){
		for (String tableName : menuTableNames) {
			resetTable(db, tableName);
		}
	}

}
