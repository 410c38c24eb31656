/*
 * Presents the tracks downloaded to the device as a music source, site uid 0 in
 * MusicSite.getMusicSite. It fetches nothing: its rows are local track records, which downloadFile
 * files under the hash of this class's list key, and playing one hands over the stored file path
 * directly.
 */
package com.xm.gorilla.music;

import android.database.Cursor;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.util.Logger;

import me.gorilla.dao.MusicLocalDao;

public class LocalMusicSite extends MusicSite {
    static String localIndexKey = "music_local_index";
    static LocalMusicSite instance;

    static int cachedIndex;

    public static LocalMusicSite getInstance() {
        Logger.debug("getInstance");
        if (instance == null) {
            instance = new LocalMusicSite();
            cachedIndex = Gorilla.getInstance().getSharedPreferences().getInt(localIndexKey, 0);
        }

        return instance;
    }

    @Override
    int getCategoryIndex() {
        return 0;
    }

    @Override
    void setCategoryIndex(int index) {
    }

    @Override
    void fetchRealUrl(final String url, final Callbacks.AudioCallback callback) {
    }

    @Override
    String buildListUrl() {
        return "music_local";
    }

    @Override
    void parseList() {

    }

    @Override
    Boolean parseSearchResult() {
        return null;
    }

    @Override
    String buildSearchUrl(String content) {
        return null;
    }

    @Override
    protected Cursor queryCursor() {
        return localManager.queryByUid(buildListUrl().hashCode());
    }

    @Override
    protected void resolveLocalPath(Cursor cursor, int pos, Callbacks.AudioCallback callback) {
        int lastPos = cursor.getPosition();
        cursor.moveToPosition(pos);
        String path = cursor.getString(MusicLocalDao.Properties.Path.ordinal);
        cursor.moveToPosition(lastPos);

        Logger.debug("path: " + path);
        if (callback != null) {
            callback.onSucceed(path);
        }
    }

    @Override
    public int getStatus(long id) {
        Logger.debug("in Local music");
        return localManager.queryStatusById(id);
    }
}
