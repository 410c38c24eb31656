/*
 * Lists, searches and resolves songs for one music site by scraping its HTML pages and posting to
 * its song-link service. parseList and parseSearchResult read the text from getPageSource, pick
 * song rows with Jsoup and insert one TrackInfo per row into cacheManager, tagged with a uid
 * hashed from the list URL or the search key. fetchRealUrl takes a stored path of the form
 * "/song/<id>", posts the id on a background thread and reports the first returned songLink
 * through the callback. The category index lives in shared preferences under indexKey, and
 * buildListUrl turns the current category code into the page address.
 */
package com.xm.gorilla.music;

import android.content.SharedPreferences;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.callback.LoaderListener;
import com.xm.gorilla.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import me.gorilla.model.TrackInfo;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BaiduMusicSource extends MusicSite {

    static int index = 0;
    static BaiduMusicSource instance = null;
    /**
     * Preference key for this source's category index; FiveSingMusicSource uses a different key,
     * so each source keeps its own selection.
     */
    static String indexKey = "music_baidu_index";
    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static BaiduMusicSource getInstance(){
        if (instance == null){
            instance = new BaiduMusicSource();
            index = Gorilla.getInstance().getSharedPreferences().getInt(indexKey,0);
        }
        return instance;
    }

    @Override
    int getCategoryIndex() {
        // Reads the preference on every call rather than the static index field, so it reflects
        // the latest setCategoryIndex; returns 0 when nothing was stored.
        return Gorilla.getInstance().getSharedPreferences().getInt(indexKey,0);
    }

    @Override
    void setCategoryIndex(int index) {
        SharedPreferences sp = Gorilla.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor =sp.edit();
        editor.putInt(indexKey, index);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so an immediate getCategoryIndex already sees the new value.
        editor.apply();
    }

    @Override
    String buildListUrl() {
        return "http://music.baidu.com" + getCategoryCode();
    }

    @Override
    void parseList() {
        Logger.debug("----------listParser--------------");
        String html = getPageSource();
        Document doc = Jsoup.parse(html);
        Elements elements = doc.select("div.song-item");

        Logger.debug("size: " + elements.size());

        String baseURL = buildListUrl();
        // Every track from one category page gets the same uid, the hash of its list URL, which
        // groups them apart from search results keyed by searchKey.
        int uid = baseURL.hashCode();

        for (Element e : elements) {
            Element pathElement = e.select("span.song-title > a").first();
            // Rows without a title link are skipped and insert nothing.
            if (pathElement != null) {
                String title = pathElement.text();
                String path = pathElement.attr("href");

                Logger.debug("title: " + title);
                Logger.debug("url: " + path);

                // Relies on each row with a title link also having span.author_list; the artist is
                // read from that span's title attribute, not its text.
                String artist = e.select("span.author_list").first().attr("title");
                Logger.debug("artist: " + artist);

                //save to cachelist
                TrackInfo ti = new TrackInfo();
                ti.setUid(uid);
                ti.setTitle(title);
                ti.setUrl(path);
                ti.setArtist(artist);
                // Status 2 marks a path that isUrlCached already knows; every other track starts
                // at 0.
                if (isUrlCached(path)){
                    ti.setStatus(2);
                }else{
                    ti.setStatus(0);
                }
                cacheManager.insert(ti);

            }
        }
    }

    /**
     * Builds the form body for the song-link POST: only songIds varies, the other fields are
     * fixed, and the pairs are encoded with getCharset(). Returns null when that charset is
     * unsupported, after logging the error.
     */
    private UrlEncodedFormEntity buildSongEntity(String songIDs){
        Logger.debug("songIds " + songIDs);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("songIds",songIDs));
        params.add(new BasicNameValuePair("hq","0"));
        params.add(new BasicNameValuePair("type","mp3"));
        params.add(new BasicNameValuePair("rate",""));
        params.add(new BasicNameValuePair("pt","0"));
        params.add(new BasicNameValuePair("flag","-1"));
        params.add(new BasicNameValuePair("s2p","-1"));
        params.add(new BasicNameValuePair("prerate","-1"));
        params.add(new BasicNameValuePair("bwt","-1"));
        params.add(new BasicNameValuePair("dur","-1"));
        params.add(new BasicNameValuePair("bat","-1"));
        params.add(new BasicNameValuePair("bp","-1"));
        params.add(new BasicNameValuePair("pos","-1"));
        params.add(new BasicNameValuePair("auto","-1"));

        UrlEncodedFormEntity entity = null;

        try {
            entity = new UrlEncodedFormEntity(params, getCharset());
        } catch (UnsupportedEncodingException e) {
            Logger.error("error: " + e.getMessage());
            e.printStackTrace();
        }

        return entity;

    }

    @Override
    void fetchRealUrl(final String url, final Callbacks.AudioCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //http://play.baidu.com/data/music/songlink

                String tmp = url.replace("/song/","");
                Logger.debug("tmp: " + tmp);

                httpClient.setCookieStore(cookieStore);

                UrlEncodedFormEntity entity = buildSongEntity(tmp);

                // The POST below carries cookies from getCookieStore().
                httpClient.setCookieStore(getCookieStore());
                httpClient.post(Gorilla.getInstance(), "http://play.baidu.com/data/music/songlink",
                        entity,"application/x-www-form-urlencoded",new LoaderListener.HeaderLoaderCallback() {
                            @Override
                            public void onSuccess(Header[] head, byte[] response) {
                                Logger.debug("success");

                                try {
                                    String page = new String(response, getCharset());
                                    Logger.debug("page: " + page);

                                    try {
                                        JSONObject json = new JSONObject(page);
                                        // optJSONObject yields null when "data" is absent or not
                                        // an object, which falls through to onFailed.
                                        json = json.optJSONObject("data");
                                        if (json != null) {
                                            JSONArray array = json.optJSONArray("songList");
                                            if (array != null && array.length() > 0) {
                                                json = array.getJSONObject(0);
                                                // optString returns "" when songLink is missing, so
                                                // onSucceed can receive an empty string.
                                                String link = json.optString("songLink");
                                                Logger.debug("songLink: " + link);
                                                callback.onSucceed(link);
                                                // Returning here keeps onFailed below from also
                                                // firing for the same response.
                                                return;
                                            }
                                        }
                                        callback.onFailed();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        callback.onFailed();
                                    }

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                    callback.onFailed();

                                }

                            }

                            @Override
                            public void onFailed(Header[] head, byte[] response) {
                                Logger.debug("failed: ");
                                callback.onFailed();

                            }
                        });


            }
        }).start();


    }

    @Override
    String buildSearchUrl(String content) {

        Logger.debug("content:" + content);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("key",content));
        params.add(new BasicNameValuePair("s","1"));
        String param = URLEncodedUtils.format(params,"UTF-8");
        Logger.debug("param: " + param);

        return "http://music.baidu.com/search?" + param;
    }

    @Override
    Boolean parseSearchResult() {
        Boolean r = false;
        Logger.debug("searchParser");
        String html = getPageSource();
        Document doc = Jsoup.parse(html);

        // class*= matches any class attribute containing song-item as a substring, a looser match
        // than the selector in parseList.
        Elements elements = doc.select("div[class*=song-item]");

        Logger.debug("size: " + elements.size());
        if (elements.size()>0){
            r = true;
        }
        // Declared outside the loop, so a row whose data-songdata fails to parse keeps the
        // previous row's url, or "" on the first row.
        String url = "";
        int uid = searchKey.hashCode();

        for (Element e : elements) {
            Element pathElement = e.select("span.song-title > a").first();
            // The title comes from the link's title attribute here, while parseList uses the link
            // text.
            String title = pathElement.attr("title");
            String js = pathElement.attr("data-songdata");
            Logger.debug("data: " + js);

            try {
                JSONObject json = new JSONObject(js);
                String id = json.optString("id");
                // Produces the same "/song/<id>" form that fetchRealUrl strips; a missing id gives
                // "/song/".
                url = "/song/" + id;
            } catch (JSONException e1) {
                e1.printStackTrace();
            }


            Logger.debug("title: " + title);
            Logger.debug("url: " + url);

            // Artist is the text of the first link inside span.author_list, unlike parseList,
            // which reads the span's title attribute.
            String artist = e.select("span.author_list > a").first().text();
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


        return r;
    }
}
