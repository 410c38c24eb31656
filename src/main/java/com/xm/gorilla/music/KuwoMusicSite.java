/*
 * Supplies one music source whose song lists and search results arrive as JSON and whose playable
 * addresses are a stored prefix plus each track's URL. MusicSite drives it: loadList fetches
 * buildListUrl and calls parseList, and loadSearchResults fetches buildSearchUrl and calls
 * parseSearchResult. Both parse paths share parseListPage, which writes TrackInfo rows into the
 * list cache under a uid. The prefix lives in shared preferences, filled by MusicSiteUpdater or
 * lazily by getRealUrl.
 */
package com.xm.gorilla.music;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.music.response.SongListResponse;
import com.xm.gorilla.music.response.StringDataResponse;
import com.xm.gorilla.util.HttpUtil;
import com.xm.gorilla.util.Logger;

import java.util.ArrayList;
import java.util.List;

import me.gorilla.model.TrackInfo;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class KuwoMusicSite extends MusicSite {

    private static KuwoMusicSite instance;

    private static int cachedIndex;

    private int pageNum;

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static KuwoMusicSite getInstance() {
        Logger.debug("getInstance");
        if (instance == null) {
            instance = new KuwoMusicSite();
            cachedIndex = Gorilla.getInstance().getSharedPreferences().getInt("music_kuwo_index", 0);
        }

        return instance;
    }

    /**
     * Stores the prefix that fetchRealUrl puts in front of each track URL; apply updates the
     * in-memory preferences at once and writes to disk later.
     */
    public static void updateRealUrl(String url) {
        SharedPreferences.Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
        editor.putString("KUWO_REAL_URL", url);
        editor.apply();
    }

    /**
     * Returns the stored prefix, and does a blocking HTTP load only when none is stored. A
     * successful result is saved, so later calls skip the request. A failed or unsuccessful
     * response stores nothing and leaves the result null or empty.
     */
    public static String getRealUrl() {
        String realUrl = Gorilla.getInstance().getSharedPreferences().getString("KUWO_REAL_URL", null);
        if (StringUtils.isEmpty(realUrl)) {
            String resp = HttpUtil.load("http://music-api.example/music/kuwo/getRealUrl");
            if (StringUtils.isNotEmpty(resp)) {
                StringDataResponse stringDataResponse = JSON.parseObject(resp, StringDataResponse.class);
                if (stringDataResponse != null && stringDataResponse.isSuccess()) {
                    realUrl = stringDataResponse.getData();
                    updateRealUrl(realUrl);
                }
            }

        }
        return realUrl;
    }

    @Override
    int getCategoryIndex() {
        return Gorilla.getInstance().getSharedPreferences().getInt("music_kuwo_index", 1);
    }

    @Override
    void setCategoryIndex(int index) {
        SharedPreferences.Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
        editor.putInt("music_kuwo_index", index);
        editor.apply();
    }

    @Override
    String getCategoryCode() {
        return String.valueOf(getCategoryIndex());
    }

    @Override
    String buildListUrl() {
        pageNum = 1;
        String url = "http://music-api.example/music" + String.format("/kuwo/getCategoryList?musicId=1&categoryId=%s&pageNum=%d&pageSize=%d", getCategoryCode(), pageNum, 30);
        Logger.debug("list url: ", url);
        return url;
    }

    /**
     * Inserts nothing for an empty page or an unsuccessful response. Each row gets status 2, the
     * value downloadFile stores after saving a file, when a local record exists for its URL, and 0
     * otherwise.
     */
    private void parseListPage(String pageSource, int uid) {
        if (StringUtils.isNotEmpty(pageSource)) {
            SongListResponse songListResponse = JSON.parseObject(getPageSource(), SongListResponse.class);
            if (songListResponse != null && songListResponse.isSuccess()) {
                for (SongListResponse.SongItem dataItem : songListResponse.getData()) {
                    String title = dataItem.getTitle();
                    String url = dataItem.getUrl();
                    String artist = dataItem.getSinger();
                    Logger.debug("title: " + title);
                    Logger.debug("url: " + url);
                    Logger.debug("artist: " + artist);

                    TrackInfo trackInfo = new TrackInfo();
                    trackInfo.setUid(uid);
                    trackInfo.setTitle(title);
                    trackInfo.setUrl(url);
                    trackInfo.setArtist(artist);

                    if (isUrlCached(url)) {
                        trackInfo.setStatus(2);
                    } else {
                        trackInfo.setStatus(0);
                    }

                    cacheManager.insert(trackInfo);
                }
            }
        }
    }

    @Override
    void parseList() {
        parseListPage(getPageSource(), buildListUrl().hashCode());
    }

    @Override
    void fetchRealUrl(final String url, final Callbacks.AudioCallback callback) {
        Logger.debug("getHideURL " + url);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("kw wo default  " + getRealUrl());
                String realUrl = HttpUtil.load(getRealUrl() + url);
                Logger.debug("real url-->" + realUrl);
                callback.onSucceed(realUrl);
            }
        }).start();
    }

    @Override
    Boolean parseSearchResult() {
        Logger.debug("searchParser");
        parseListPage(getPageSource(), searchKey.hashCode());
        return true;
    }

    @Override
    String buildSearchUrl(String content) {
        Logger.debug("content:" + content);

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("keyWord", content));

        String param = URLEncodedUtils.format(nameValuePairs, "UTF-8");
        Logger.debug("param: " + param);

        String url = "http://music-api.example/music/kuwo/search?" + param;
        return url;
    }


}
