/*
 * Each call fetches the session from the DaoSessionHolder singleton anew and returns a greenDAO
 * query builder or DAO from it, so results always come from whatever session the holder has at
 * call time.
 */
package com.xm.gorilla.database;

import de.greenrobot.dao.query.QueryBuilder;

import me.gorilla.dao.AlbumListDao;
import me.gorilla.dao.TipListDao;

/**
 * Static access to the DAOs of the shared session in DaoSessionHolder.
 */
public class DaoProvider {

    public static <T> QueryBuilder<T> queryBuilder(Class<T> cls) {
        return DaoSessionHolder.getInstance().getDaoSession().queryBuilder(cls);
    }

    public static AlbumListDao getAlbumListDao() {
        return DaoSessionHolder.getInstance().getDaoSession().getAlbumListDao();
    }

    public static TipListDao getTipListDao() {
        return DaoSessionHolder.getInstance().getDaoSession().getTipListDao();
    }
}
