/*
 * Loads tracks from the remote service's toplist and keyword search, and resolves a playable
 * stream address for a chosen track. parseList and parseSearchResult turn JSON bodies into
 * TrackInfo rows in cacheManager. Where needed, they first unwrap the body from its JSONP
 * callback. Each row's url field stores the two ids joined as "songid&songmid". fetchRealUrl later
 * splits that field again: it requests the song's page, and only when that succeeds calls
 * fetchPlayUrl, which fetches a key and builds the final mp3 address.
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
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QqMusicProvider extends MusicSite {

  private static QqMusicProvider instance;

  /**
   * Creates the instance on the first call and returns that same instance on every later call.
   */
  public static QqMusicProvider getInstance() {
    if (instance == null) {
      instance = new QqMusicProvider();
    }

    return instance;
  }

  /**
   * Shared-preferences key for the category index; getCategoryIndex reads 0 when nothing has been
   * stored under it yet.
   */
  private static String SEARCH_INDEX_KEY = "music_QQ_index";

  @Override
  int getCategoryIndex() {
    final SharedPreferences sharedPreferences = Gorilla.getInstance().getSharedPreferences();
    return sharedPreferences.getInt(SEARCH_INDEX_KEY, 0);
  }

  /**
   * apply() updates the in-memory preferences at once and writes to disk in the background, so a
   * following getCategoryIndex already sees the new value.
   */
  @Override
  void setCategoryIndex(int categoryIndex) {
    final SharedPreferences sharedPreferences = Gorilla.getInstance().getSharedPreferences();
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putInt(SEARCH_INDEX_KEY, categoryIndex);
    editor.apply();
  }

  /**
   * getCategoryCode() is appended verbatim after the trailing '&' of the fixed query, with no
   * encoding added here.
   */
  @Override
  String buildListUrl() {

    return "http://i.y.qq.com/v8/fcg-bin/fcg_v8_toplist_cp.fcg?tpl=20&page=detail&type=top&g_tk=5381&loginUin=0&hostUin=0&format=json&inCharset=GB2312&outCharset=utf-8&notice=0&platform=yqq&jsonpCallback=toplistSongList1444304392559&needNewCode=0&"
        + getCategoryCode();
  }

  /**
   * Returns the text between the first '(' and the last character, which it drops; e.g.
   * cb({"a":1}) gives {"a":1}. It expects the closing ')' to be the very last character, and with
   * no '(' at all it returns the whole string minus its last character.
   */
  private static String stripCallbackWrapper(String callbackString) {
    int start = callbackString.indexOf("(");
    int end = callbackString.length();
    return callbackString.substring(start + 1, end - 1);
  }

  @Override
  void parseList() {
    Logger.debug("----------listParser--------------");

    try {
      // Every track from one list gets the same uid, the hash code of the list URL, which ties the
      // rows to that list.
      int uid = buildListUrl().hashCode();
      // format=json gives a plain JSON body; a body wrapped in the jsonpCallback is unwrapped.
      String pageSource = getPageSource();
      JSONObject pObject = new JSONObject(pageSource.trim().startsWith("{") ? pageSource : stripCallbackWrapper(pageSource));
      JSONArray pArray = pObject.optJSONArray("songlist");
      Logger.debug("songlist size: " + String.valueOf(pArray.length()));
      for (int i = 0; i < pArray.length(); i++) {

        // Toplist entries keep their song fields under a nested "data" object, while search
        // results hold them directly.
        JSONObject trackObject = pArray.optJSONObject(i).optJSONObject("data");
        final String title = trackObject.optString("songname");
        final String songid = trackObject.optString("songid");
        final String songmid = trackObject.optString("songmid");

        Logger.debug("url: " + songid);
        Logger.debug("songmid: " + songmid);
        Logger.debug("title: " + title);

        // The track url keeps both ids, separated by '&'
        String url = songid + "&" + songmid;
        Logger.debug("url: " + url);

        // Only the first singer's name is kept as the artist.
        String artist = trackObject.optJSONArray("singer").optJSONObject(0).optString("name");
        Logger.debug("artist: " + artist);

        TrackInfo track = new TrackInfo();
        track.setUid(uid);
        track.setTitle(title);
        track.setUrl(url);
        track.setArtist(artist);
        // Search results make the same cached/uncached status choice, so rows from both sources
        // are marked alike.
        if (isUrlCached(url)) {
          track.setStatus(2);
        } else {
          track.setStatus(0);
        }
        cacheManager.insert(track);
      }
    } catch (JSONException e) {
      // Only the JSONObject constructor can throw here, since the loop reads with opt* calls; an
      // unparsable body therefore inserts nothing.
      e.printStackTrace();
    }
  }

  /**
   * Takes the combined "songid&songmid" string, asks the service for a key, and hands the built
   * stream address to audioCallback. The current time in milliseconds serves as guid in both the
   * key request and the final address, so both carry the same value.
   */
  private void fetchPlayUrl(final String songId, final Callbacks.AudioCallback audioCallback) {
    String guidString = String.valueOf(System.currentTimeMillis());
    String url = "http://base.music.qq.com/fcgi-bin/fcg_musicexpress.fcg?json=3&loginUin=0&format=jsonp&inCharset=GB2312&guid=SONGID&outCharset=utf-8&notice=0&platform=yqq&needNewCode=0"
        .replace("SONGID", guidString);
    // The cookie store of the shared httpClient is set from getCookieStore() before each request
    // this class makes.
    httpClient.setCookieStore(getCookieStore());
    httpClient.get(url, new LoaderListener.HeaderLoaderCallback() {
      @Override
      public void onSuccess(Header[] headers, byte[] response) {
        Logger.debug("success");
        try {
          String pageSource = new String(response, getCharset());
          Logger.debug("pageSource: " + pageSource);
          // The key response is JSONP here, so it is unwrapped without the '{' check that
          // parseList uses.
          JSONObject pObject = new JSONObject(stripCallbackWrapper(pageSource));
          String key = pObject.optString("key");
          Logger.debug("key: " + key);

          // Example: songId "123&abc", key K and guid t give
          // .../M800abc.mp3?vkey=K&guid=t&fromtag=59.
          String realUrl = "http://dl.stream.qqmusic.qq.com/M800SONGID.mp3?vkey=SONGKEY&guid=TIMEID&fromtag=59"
              .replace("SONGID", extractSongMid(songId))
              .replace("SONGKEY", key)
              .replace("TIMEID", guidString);
          Logger.debug("realURL: " + realUrl);

          // A parse or encoding failure prints the stack trace and reports failure to the
          // callback.
          audioCallback.onSucceed(realUrl);

        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
          audioCallback.onFailed();
        } catch (JSONException e) {
          e.printStackTrace();
          audioCallback.onFailed();
        }
      }

      @Override
      public void onFailed(Header[] headers, byte[] response) {
        Logger.debug("failed");
        audioCallback.onFailed();
      }
    });
  }

  /**
   * Returns the text before the first '&', e.g. "123&abc" gives "123"; the url must contain '&',
   * because indexOf's -1 would make substring throw.
   */
  private static String extractSongId(String url) {
    int end = url.indexOf("&");
    return url.substring(0, end);
  }

  /**
   * Returns the text after the first '&', e.g. "123&abc" gives "abc"; with no '&' the whole string
   * comes back.
   */
  private static String extractSongMid(String url) {
    int start = url.indexOf("&");
    return url.substring(start + 1, url.length());

  }

  /**
   * Runs on a new thread and requests the song page named by the id before the first '&', e.g.
   * 123_num.html for "123&abc". The page body is ignored: a successful response only leads on to
   * fetchPlayUrl with the full combined string, and a failure goes straight to
   * audioCallback.onFailed.
   */
  @Override
  void fetchRealUrl(final String tmpURL, final Callbacks.AudioCallback audioCallback) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        Logger.debug("url: " + tmpURL);

        String url = "https://y.qq.com/n/yqq/song/xxx_num.html".replace("xxx", extractSongId(tmpURL));

        Logger.debug("tmpURL " + url);
        httpClient.setCookieStore(getCookieStore());
        httpClient.get(url, new LoaderListener.HeaderLoaderCallback() {

          @Override
          public void onSuccess(Header[] headers, byte[] response) {
            Logger.debug("success");
            fetchPlayUrl(tmpURL, audioCallback);
          }

          @Override
          public void onFailed(Header[] headers, byte[] response) {
            Logger.debug("failed.");
            audioCallback.onFailed();
          }
        });
      }
    }).start();
  }

  /**
   * Form-encodes the keyword as w=<keyword> in getCharset() and appends it after the fixed query,
   * which asks for page 1 with 30 results; e.g. keyword abc ends the URL with &p=1&w=abc.
   */
  @Override
  String buildSearchUrl(String keyword) {
    Logger.debug("content:" + keyword);

    List<NameValuePair> params = new ArrayList<>();
    params.add(new BasicNameValuePair("w", keyword));

    String param = URLEncodedUtils.format(params, getCharset());
    Logger.debug("param: " + param);
    return "http://soso.music.qq.com/fcgi-bin/search_cp?catZhida=1&lossless=1&json=1&n=30&t=0&utf8=1&g_tk=5381&loginUin=0&hostUin=0&format=jsonp&inCharset=GB2312&outCharset=utf-8&notice=0&platform=yqq&jsonpCallback=MusicJsonCallback&needNewCode=0&p=1&" + param;
  }

  @Override
  Boolean parseSearchResult() {
    Logger.debug("searchParser");
    Boolean hasData = false;
    try {
      // All search rows share uid = the hash code of searchKey, tying them to the current search.
      int uid = searchKey.hashCode();
      JSONObject jsonObject = new JSONObject(stripCallbackWrapper(getPageSource()));
      int code = jsonObject.optInt("code");

      Logger.debug("code: " + code);

      // Rows are read only when code is 0 and both data and data.song exist; otherwise nothing is
      // inserted and false is returned.
      if (code == 0) {
        JSONObject object = jsonObject.optJSONObject("data");
        if (object != null) {
          object = object.optJSONObject("song");
          if (object != null) {
            JSONArray array = object.optJSONArray("list");
            Logger.debug("list size: " + String.valueOf(array.length()));
            // hasData reflects only whether the list had entries, and is set before any row is
            // built.
            if (array.length() > 0) {
              hasData = true;
            }

            for (int i = 0; i < array.length(); i++) {
              JSONObject trackObject = array.optJSONObject(i);
              final String title = trackObject.optString("songname");
              final String songid = trackObject.optString("songid");
              final String songmid = trackObject.optString("songmid");

              Logger.debug("title: " + title);
              Logger.debug("url: " + songid);

              String url = songid + "&" + songmid;
              Logger.debug("url: " + url);

              String artist = trackObject.optJSONArray("singer").optJSONObject(0).optString("name");
              Logger.debug("artist: " + artist);

              TrackInfo track = new TrackInfo();
              track.setUid(uid);
              track.setTitle(title);
              track.setUrl(url);
              track.setArtist(artist);
              if (isUrlCached(url)) {
                track.setStatus(2);
              } else {
                track.setStatus(0);
              }
              cacheManager.insert(track);
            }
          }
        }
      }
    } catch (JSONException e) {
      // An unparsable body lands here, and the method then returns false.
      e.printStackTrace();
    }
    return hasData;
  }
}
