/*
 * Lists, searches and resolves songs for a second music site. parseList scrapes table rows from
 * the category page, parseSearchResult reads a JSON search response, and both insert one TrackInfo
 * per entry into cacheManager under a uid hashed from the list URL or the search key. fetchRealUrl
 * turns a track URL's numeric file name into a songinfo query, loads it on a background thread and
 * passes the returned sign value to the callback. The category index is kept in shared preferences
 * under its own key.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FiveSingMusicSource extends MusicSite {
    private static FiveSingMusicSource instance = null;
    private static String indexKey = "music_Creative_index";


    /**
     * Creates the single instance on the first call; no index is loaded here, because
     * getCategoryIndex reads preferences each time.
     */
    public static FiveSingMusicSource getInstance(){
        if (instance == null){
            instance = new FiveSingMusicSource();
        }
        return instance;
    }

    @Override
    int getCategoryIndex() {
        return Gorilla.getInstance().getSharedPreferences().getInt(indexKey,0);
    }

    @Override
    void setCategoryIndex(int index) {
        SharedPreferences sp = Gorilla.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor =sp.edit();
        editor.putInt(indexKey, index);
        editor.apply();
    }

    @Override
    String buildListUrl() {
        return "http://5sing.kugou.com/"+getCategoryCode();
    }

    @Override
    void parseList() {
        Logger.debug("----------listParser--------------");
        String html = getPageSource();
        Document doc = Jsoup.parse(html);
        // Jsoup inserts tbody into parsed tables, so this selector also matches markup whose rows
        // sit directly under the table.
        Elements elements = doc.select("table.ct_list > tbody >tr");


        Logger.debug("size: " +elements.size());

        String baseURL = buildListUrl();
        // All tracks from one category page share this uid.
        int uid = baseURL.hashCode();
        for (Element e : elements){
            Element pathElement = e.select("div.aleft > a").first();
            if (pathElement != null) {
                String title = pathElement.text();

                String path = pathElement.attr("href");
                Logger.debug("title: " + title);
                Logger.debug("url: " + path);

                // Takes the second link among the row's cells as the artist; a row with fewer than
                // two such links throws IndexOutOfBoundsException and ends the parse.
                String artist = e.select("td > a").get(1).text();
                Logger.debug("artist: " + artist);

                //save to cachelist
                TrackInfo ti = new TrackInfo();
                ti.setUid(uid);
                ti.setTitle(title);
                ti.setUrl(path);
                ti.setArtist(artist);
                if (isUrlCached(path)){
                    ti.setStatus(2);
                }else{
                    ti.setStatus(0);
                }
                cacheManager.insert(ti);
            }





        }

    }

    //extract number from http://5sing.kugou.com/mv/1130907.html
    private static String extractFileName(String url){
        // Takes the text between the last "/" and the last "."; a URL with no "." after its last
        // "/" makes substring throw.
        String r = url.substring(url.lastIndexOf("/")+1,url.lastIndexOf("."));
        Logger.debug("result: " + r);
        return r;
    }

    @Override
    void fetchRealUrl(final String url, final Callbacks.AudioCallback callback) {
        Logger.debug("url: " + url);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String realUrl = "";
                String tmp = "bz$" + extractFileName(url) + "$";
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("songinfo",tmp));

                String queryURL = "http://service.5sing.kugou.com/song/find?"+URLEncodedUtils.format(params,"UTF-8");
                Logger.debug("queryURL: "+ queryURL);
                String page = HttpUtil.load(queryURL);
                Logger.debug("page: " + page);
                // A null or empty response skips parsing and leaves realUrl as "".
                if (page != null && page.length()>0) {
                    try {
                        JSONArray array = new JSONArray(page);
                        JSONObject json = array.optJSONObject(0);
                        if (json != null) {
                            realUrl = json.optString("sign");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        realUrl = "";
                    }
                }

                Logger.debug("realURL " + realUrl);
                // onSucceed is the only callback used here: a failed load, bad JSON or a missing
                // sign all arrive as onSucceed("").
                callback.onSucceed(realUrl);
            }
        }).start();



    }

    @Override
    String buildSearchUrl(String content) {

        Logger.debug("content:" + content);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("keyword",content));

        String param = URLEncodedUtils.format(params,"UTF-8");
        Logger.debug("param: " + param);


        return "http://search.5sing.kugou.com/home/json?type=0&filter=3&sort=1&page=1&" + param;
    }

    @Override
    Boolean parseSearchResult() {
        Boolean r = false;
        Logger.debug("searchParser");
        try {
            int uid = searchKey.hashCode();

            String html = getPageSource();
            JSONObject json = new JSONObject(html);
            if(json.optBoolean("matching")){
                JSONArray array = json.optJSONArray("list");
                Logger.debug("list size: " +array.length() );
                if (array.length()>0){
                    r = true;
                }
                for (int i=0;i<array.length();i++){
                    json = array.optJSONObject(i);
                    String title = json.optString("songName");
                    // songurl is stored as the track URL, which fetchRealUrl later cuts down to
                    // its file name.
                    String url = json.optString("songurl");
                    Logger.debug("title: " + title);
                    Logger.debug("url: " + url);

                    String artist = json.optString("originSinger");
                    Logger.debug("artist: " + artist);

                    //save to cachelist
                    TrackInfo ti = new TrackInfo();
                    ti.setUid(uid);
                    ti.setTitle(title);
                    ti.setUrl(url);
                    ti.setArtist(artist);
                    if (isUrlCached(url)){
                        ti.setStatus(2);
                    }else{
                        ti.setStatus(0);
                    }
                    cacheManager.insert(ti);

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return r;
    }
}
