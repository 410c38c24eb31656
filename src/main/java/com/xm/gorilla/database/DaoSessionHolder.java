/*
 * Holds the single greenDAO master, session and writable database for the app. These are opened
 * lazily on the first getDaoSession call, from a database file under Gorilla.storageRoot. init
 * must supply a Context before that first request, because getDaoMaster hands the context to
 * SchemaUpgradeHelper. closeDataBase releases the helper and the session, so a later request
 * reopens everything.
 */
package com.xm.gorilla.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.xm.gorilla.Gorilla;

import de.greenrobot.dao.query.QueryBuilder;

import me.gorilla.dao.DaoMaster;
import me.gorilla.dao.DaoSession;

public class DaoSessionHolder {
    /**
     * Computed once when the class loads, so later changes to storageRoot do not move the
     * database.
     */
    private static final String dbPath = Gorilla.storageRoot + "/gorilla.db";
    private static SchemaUpgradeHelper dbHelper;
    private Context context = null;
    private static SQLiteDatabase database = null;
    private static DaoMaster daoMaster = null;
    private static DaoSession daoSession = null;
    private static volatile DaoSessionHolder instance = null;

    /**
     * Only one instance is created, even when two threads both see null.
     */
    public static DaoSessionHolder getInstance() {
        if (instance == null) {
            synchronized (DaoSessionHolder.class) {
                if (instance == null) {
                    instance = new DaoSessionHolder();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public DaoMaster getDaoMaster() {
        if (daoMaster == null) {
            // SchemaUpgradeHelper receives the stored context, which is null if init was never
            // called.
            dbHelper = new SchemaUpgradeHelper(context, dbPath, null);
            database = dbHelper.getWritableDatabase();
            daoMaster = new DaoMaster(database);
        }
        return daoMaster;
    }

    /**
     * Builds the master first if needed, then one session that every store shares until
     * closeDaoSession drops it.
     */
    public DaoSession getDaoSession() {
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster();
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }
    public void setDebug(boolean flag) {
    	QueryBuilder.LOG_SQL = flag;
        QueryBuilder.LOG_VALUES = flag;
    }
    
    /**
     * daoMaster and database are reset, so the next getDaoSession opens the database again.
     */
    public void closeDataBase() {
        // Closing the helper closes its database before the session reference is dropped.
        closeHelper();
        closeDaoSession();
        daoMaster = null;
        database = null;
    }

    public void closeDaoSession() {
        if (daoSession != null) {
            // clear empties the session's cache of loaded entities before the reference is
            // released.
            daoSession.clear();
            daoSession = null;
        }
    }

    public void closeHelper() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

}
