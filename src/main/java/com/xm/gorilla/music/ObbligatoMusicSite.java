/*
 * Scrapes song lists and search results from HTML pages with Jsoup, decoding them as GB2312. The
 * list URL is a base address plus the category code that MusicSite looks up in the site table.
 * parseList and parseSearchResult turn table rows into TrackInfo cache rows whose URLs lead to
 * detail pages, and fetchRealUrl later loads a detail page to pull out its MP3 link.
 */
package com.xm.gorilla.music;

import android.content.SharedPreferences;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.util.HttpUtil;
import com.xm.gorilla.util.Logger;

import java.util.ArrayList;
import java.util.List;

import me.gorilla.model.TrackInfo;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ObbligatoMusicSite extends MusicSite{

    private static String obbligatoIndexKey = "music_obbligato_index";

    private static ObbligatoMusicSite instance;

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static ObbligatoMusicSite getInstance(){
        if (instance==null){
            instance  = new ObbligatoMusicSite();
        }
        return instance;
    }

    @Override
    int getCategoryIndex() {
        // Defaults to 0 when no index has been saved.
        return Gorilla.getInstance().getSharedPreferences().getInt(obbligatoIndexKey, 0);
    }

    @Override
    void setCategoryIndex(int index) {
        SharedPreferences.Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
        editor.putInt(obbligatoIndexKey, index);
        editor.apply();
    }

    @Override
    String buildListUrl() {
        return "http://ok.wo99.net/" + getCategoryCode();
    }

    @Override
    void parseList() {
        Logger.debug("----------listParser--------------");
        Logger.debug("page source: " + getPageSource());
        Document doc = Jsoup.parse(getPageSource());
        Element root = doc.select("table[cellpadding=2]").first();
        Elements songElements = root.select("tbody >tr");
        Logger.debug("size: " + songElements.size());
        int uid = buildListUrl().hashCode();
        for (Element element : songElements) {

            Elements nameEles = element.select("td > a");
            Logger.debug("nameEles: " + nameEles.size());
            for (Element singerElement : nameEles) {
                String title = singerElement.text();
                String url = singerElement.attr("href");
                Logger.debug("title: " + title);
                Logger.debug("url: " + url);
                Logger.debug("artist: " + "  ");

                TrackInfo trackInfo = new TrackInfo();

                trackInfo.setUid(uid);
                trackInfo.setTitle(title);
                trackInfo.setUrl(url);
                trackInfo.setArtist("  ");

                // Status 2 when a local record exists for the URL, 0 otherwise, as in the other
                // sources.
                if (isUrlCached(url)) {
                    trackInfo.setStatus(2);
                } else {
                    trackInfo.setStatus(0);
                }

                cacheManager.insert(trackInfo);

            }

        }
    }

    @Override
    void fetchRealUrl(final String url, final Callbacks.AudioCallback audioCallback) {
        Logger.debug("getHideURL: " + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String realURL = "";
                String result = HttpUtil.load(url, getCharset());
                Logger.debug("page: " + result);
                if (result != null && result.length() > 0) {
                    Document doc = Jsoup.parse(result);
                    Element root = doc.select("table[cellpadding=5]").first();


                    // Takes the first link ending in .mp3 inside the download table. A missing
                    // table or link leaves the URL empty.
                    Element downloadElement = root == null ? null : root.select("a[href$=.mp3]").first();
                    if (downloadElement != null) {
                        String title = downloadElement.attr("title");
                        realURL = downloadElement.attr("href");
                        Logger.debug("title: " + title);
                    }
                }
                Logger.debug("realURL " + realURL);
                audioCallback.onSucceed(realURL);
            }
        }).start();

    }

    @Override
    Boolean parseSearchResult() {
        Boolean result = false;
        Document doc = Jsoup.parse(getPageSource());
        Elements songElements = doc.select("table > tbody > tr[height]");
        Logger.debug("size: " + songElements.size());
        if (songElements.size() > 0) {
            result = true;

            int uid = searchKey.hashCode();

            for (Element element : songElements) {

                Elements nameEles = element.select("td > a");
                Logger.debug("nameEles: " + nameEles.size());

                if (nameEles.size() > 1) {
                    Element titleElement = nameEles.get(0);

                    String title = titleElement.text();
                    String url = titleElement.attr("href");
                    Logger.debug("title: " + title);
                    Logger.debug("url: " + url);

                    Element artistElement = nameEles.get(1);

                    String artist = artistElement.text();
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
        return result;
    }

    @Override
    String buildSearchUrl(String content) {
        Logger.debug("content:" + content);

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("txt", content));
        nameValuePairs.add(new BasicNameValuePair("in", "songname"));
        nameValuePairs.add(new BasicNameValuePair("by", "banzou"));
        nameValuePairs.add(new BasicNameValuePair("page", "1"));


        String param = URLEncodedUtils.format(nameValuePairs, getCharset());
        Logger.debug("param: " + param);

        String url = "http://www.wo99.net/search_pjz.php?" + param;
        return url;
    }

    @Override
    protected String getCharset() {
        return "GB2312";
    }
}
