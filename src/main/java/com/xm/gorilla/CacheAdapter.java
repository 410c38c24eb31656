/*
 * Runs each cache read or write against one SQLite database, opening a handle from
 * CacheDatabaseHelper, passing it to a helper method and closing it again. Every public method is
 * synchronized on the adapter, so one call cannot close the shared handle while another is still
 * using it. Cursor results are handed back to the caller, and the count and existence checks close
 * their own cursors.
 */
package com.xm.gorilla;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xm.gorilla.util.Logger;

public class CacheAdapter {
    private Context context;
    /**
     * Builds and owns the database for this adapter; all real SQL lives in the helper methods
     * called below.
     */
    private CacheDatabaseHelper helper;
    /**
     * Holds the handle from the most recent openDatabase call and is shared by every method, which
     * is why they are all synchronized.
     */
    private SQLiteDatabase db;

    public CacheAdapter(Context context) {
        this.context = context;
        helper = new CacheDatabaseHelper(this.context);
    }

    /**
     * Every operation, writes included, uses the handle that getReadableDatabase returns.
     */
    private void openDatabase() {
        db = helper.getReadableDatabase();
    }

    private void closeDatabase() {
        // The null check covers a close call made before any open has assigned the field.
        if (db != null)
            db.close();
    }

    public synchronized void insert(String tableName, ContentValues values) {
        openDatabase();
        helper.insert(db, tableName, values);
        closeDatabase();
    }

    public synchronized void update(String tableName, int id, ContentValues values) {
        openDatabase();
        helper.update(db, tableName, id, values);
        closeDatabase();
    }

    public synchronized void update(String tableName, String key, String value, ContentValues values) {
        openDatabase();
        helper.update(db, tableName, key, value, values);
        closeDatabase();
    }

    /**
     * Returns whatever int the helper's two-column update reports and logs it before returning.
     */
    public synchronized int update(String tableName, String columnName, String key, String columnName2, String key2, ContentValues values) {
        openDatabase();
        int ret = helper.update(db, tableName, columnName, key, columnName2, key2, values);
        closeDatabase();
        Logger.d("update", "ret: " + ret);
        return ret;
    }

    public synchronized Cursor getMenuCursor(String itemName, String tableName) {
        openDatabase();
        // Filters on the fixed "menu_tag" column, so only the item name varies between calls.
        Cursor c = helper.query(db, tableName, "menu_tag", itemName);
        closeDatabase();
        return c;
    }

    public synchronized Cursor getCursor(String tableName) {
        openDatabase();
        Cursor cursor = helper.query(db, tableName);
        closeDatabase();
        return cursor;
    }

    public synchronized Cursor getCursor(String tableName, String key) {
        openDatabase();
        Cursor cursor = helper.query(db, tableName, key);
        closeDatabase();
        return cursor;
    }

    public synchronized Cursor getCursor(String tableName, String key, String value) {
        openDatabase();
        Cursor cursor = helper.query(db, tableName, key, value);
        closeDatabase();
        return cursor;
    }

    public synchronized Cursor getCursor(String tableName, String key, String value, String key2, String value2) {
        openDatabase();
        // The helper takes both column names first, then both values.
        Cursor cursor = helper.query(db, tableName, key, key2, value, value2);
        closeDatabase();
        return cursor;
    }

    public synchronized Cursor getCursor(String tableName, String key, String value, String orderBy) {
        openDatabase();
        Cursor cursor = helper.query(db, tableName, key, value, orderBy);
        closeDatabase();
        return cursor;
    }

    public synchronized Cursor getHashCodeCursor(String tableName, int value) {
        openDatabase();
        // Matches rows whose "hashcode" column equals the given int.
        Cursor cursor = helper.query(db, tableName, "hashcode", value);
        closeDatabase();
        return cursor;
    }

    public synchronized String getIdContent(String tableName, int id) {
        openDatabase();
        String content = helper.queryIdContent(db, tableName, id);
        closeDatabase();
        return content;
    }

    public synchronized void resetTables() {
        openDatabase();
        helper.resetTables(db);
        closeDatabase();
    }

    public synchronized void resetTable(String tableName) {
        openDatabase();
        helper.resetTable(db, tableName);
        closeDatabase();
    }

    /**
     * Counts every row the unfiltered query returns, then closes the cursor; a null cursor yields
     * 0.
     */
    public synchronized int getCount(String tableName) {
        openDatabase();
        int count = 0;
        Cursor c = helper.query(db, tableName);
        closeDatabase();

        if (c != null) {
            count = c.getCount();
            c.close();
        }
        return count;
    }

    /**
     * Same as the table count but only over rows where the key column equals the value; 0 when the
     * helper gives null.
     */
    public synchronized int getCount(String tableName, String key, String value) {
        openDatabase();
        int count = 0;
        Cursor c = helper.query(db, tableName, key, value);
        closeDatabase();

        if (c != null) {
            count = c.getCount();
            c.close();
        }
        return count;
    }

    /**
     * True only when at least one row matches; a null cursor or zero rows both give false.
     */
    public synchronized boolean isInDB(String tableName, String key, String value) {
        openDatabase();
        Cursor c = helper.query(db, tableName, key, value);
        closeDatabase();

        boolean ret = false;
        if (c != null) {
            if (c.getCount() > 0)
                ret = true;
            c.close();
        }
        return ret;
    }

    /**
     * Returns true once the helper call returns without throwing, whether or not any row was
     * removed.
     */
    public synchronized boolean delete(String tableName, String key, String value) {
        openDatabase();
        helper.delete(db, tableName, key, value);
        closeDatabase();
        return true;
    }
}
