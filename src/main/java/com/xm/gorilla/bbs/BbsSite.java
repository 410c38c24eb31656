/*
 * Serves as the shared base for forum site adapters: it downloads the "first list" and the "second
 * list" pages, then hands each decoded body to a parser that a subclass supplies, and that parser
 * fills the two cache managers the UI reads through cursors. All list, reply, post, search and
 * register requests go through the one `loader`; login goes through `loginLoader`. The most recent
 * response body is kept in `pageSource`, and the parsers read it straight after it is written.
 * Other state lives in SharedPreferences: next-page URLs, selected item ids, credentials and
 * drafts. `onFirstListItemClick` must run before the second list loads, and
 * `onSecondListItemClick` must run before author filtering or content lookup. Every network method
 * starts a new thread, so listener callbacks never arrive on the caller's thread.
 */
package com.xm.gorilla.bbs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;

import com.loopj.android.http.PersistentCookieStore;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.data.BbsFirstCacheManager;
import com.xm.gorilla.data.BbsSecondCacheManager;
import com.xm.gorilla.data.DownloadAlbumDataSourceFactory;
import com.xm.gorilla.net.DataCallbacks;
import com.xm.gorilla.net.DataCallbacks.LoadCallback;
import com.xm.gorilla.net.DataCallbacks.LoginCallback;
import com.xm.gorilla.net.DataCallbacks.RegisterCallback;
import com.xm.gorilla.net.DataCallbacks.ReplyCallback;
import com.xm.gorilla.net.PageDownloadListener.LoaderListener;
import com.xm.gorilla.util.LogUtil;
import com.xm.gorilla.util.PageDownloader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.gorilla.data.BbsSecondCacheItem;

import org.apache.http.Header;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.jsoup.Jsoup;
import org.jsoup.helper.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;



public abstract class BbsSite {

    /**
     * Decoded body of the latest response, shared by every request type; each success callback
     * writes it and then calls the matching parser, which reads it, so two requests running at
     * once overwrite each other's value.
     */
    public String pageSource;

    /**
     * Subclass hook that reads `pageSource` and inserts rows into `bbsFirstCacheManager`; it
     * should also store or clear the next-page URL so that `hasMoreFirstList` stays correct.
     */
    abstract void firstListParser();

    /**
     * Entry URL of the first list; `loadFirstList` fetches it and records it as the previous URL
     * for `reloadFirstList`.
     */
    abstract String getFirstListURL();

    /**
     * Mode 0 shows every post of the second list; mode 1 shows only the selected post's author,
     * and `setOnlyAuthor` switches between the two.
     */
    private static final int SECOND_LIST_ALL_TYPE = 0;
    private static final int SECOND_LIST_AUTHOR_TYPE = 1;
    /**
     * Single downloader shared by most requests; each method installs its own listener on it just
     * before starting its request.
     */
    public PageDownloader loader;
    /**
     * Separate downloader for login, so a login in progress does not swap the listener of a list
     * load running on `loader`.
     */
    public PageDownloader loginLoader;
    /**
     * Cookies persist through the loopj store built on the app context; the store is attached for
     * first-list loads, login and `postNew`, so a login session reaches those requests.
     */
    private PersistentCookieStore cookieStore;
    /**
     * Builds the form body that `login` POSTs with `getContentType`.
     */
    abstract  UrlEncodedFormEntity geLoginFormEntity(String userName, String passWord);

    abstract String getLoginURL();

    /**
     * Receives the decoded login response and must report the outcome itself; `login` gives
     * success callbacks to this method only.
     */
    abstract void loginParser(String page, DataCallbacks.LoginCallback listener);
    /**
     * Preference keys for stored credentials come from each subclass, so two sites do not read
     * each other's user name, password, uid or author.
     */
    abstract String getUserNameScheme();
    abstract String getPassWordScheme();
    abstract String getUserIDScheme();
    abstract String getAuthorScheme();
    /**
     * Last URL fetched by `loadFirstList` or `loadFirstListMore`; it is null until one of them has
     * run, and `reloadFirstList` fetches it again.
     */
    private String prevFirstListURL;
    private int secondListType;

    public BbsFirstCacheManager bbsFirstCacheManager;
    public BbsSecondCacheManager bbsSecondCacheManager;

    /**
     * These next-URL and selected-id keys are fixed for all subclasses, unlike the credential
     * keys, so values left by one site stay until another site overwrites them.
     */
    private static String BBS_FIRST_LIST_NEXT_URL = "bbs_first_list_next_url";
    private static String BBS_SECOND_LIST_NEXT_URL = "bbs_second_list_next_url";

    private static String BBS_FIRST_SELECTED_ID_URL = "bbs_first_selected_id_url";
    private static String BBS_SECOND_SELECTED_ID_URL = "bbs_second_selected_id_url";


    /**
     * Content type sent with every POST in this class (login, register, reply, post and search).
     */
    public String getContentType() {
        return CONTENT_TYPE;
    }

    private final String CONTENT_TYPE = "application/x-www-form-urlencoded";


    /**
     * Uses `Gorilla.getInstance()` as the Android context, so the application instance must exist
     * first; every site starts logged out and in all-posts mode.
     */
    public BbsSite() {
        LogUtil.debug("bbs site create.");
        loader = new PageDownloader();
        loginLoader = new PageDownloader();
        cookieStore = new PersistentCookieStore(Gorilla.getInstance());
        bbsFirstCacheManager = DownloadAlbumDataSourceFactory.getBbsFirstCacheManager();
        bbsSecondCacheManager = DownloadAlbumDataSourceFactory.getBbsSecondCacheManager();
        isLogin = false;
        setSecondListType(SECOND_LIST_ALL_TYPE);
    }

    public PersistentCookieStore getCookieStore() {
        return cookieStore;
    }

    // Toggles the second list between all posts and posts of the selected author.
    public void setOnlyAuthor() {
        switch (getSecondListType()) {
            case SECOND_LIST_ALL_TYPE:
                setSecondListType(SECOND_LIST_AUTHOR_TYPE);
                break;
            case SECOND_LIST_AUTHOR_TYPE:
                setSecondListType(SECOND_LIST_ALL_TYPE);
                break;
            default:
                LogUtil.error("wrong type.");
        }
    }

    /**
     * Maps the stored bbs type to a subclass singleton, with several type values sharing one site;
     * an unknown type logs an error and returns null, so callers must check the result.
     */
    public static BbsSite getBbsSite() {
        BbsSite site = null;
        switch (Gorilla.getInstance().getBbsType()) {
            case 113:
            case 115:
            case 11300:
            case 11301:
                site = Amhl.getInstance();
                break;
            case 121:
                site = Ling.getInstance();
                break;
            case 124:
            case 126:
            case 127:
                site = TalkBbs.getInstance();
                break;
            case 1400:
            case 1401:
            case 1402:
                site = ZdBBS.getInstance();
                break;
            default:
                LogUtil.error("wrong type.");
        }
        return site;
    }

    public String getPageSource() {
        return pageSource;
    }

    abstract String getReplyQuote();

    /**
     * Returns null when nothing is stored yet, and `autoLogin` relies on that null to skip logging
     * in.
     */
    protected String getUserName() {
        return Gorilla.getInstance().getPreferences().getString(getUserNameScheme(), null);
    }

    /**
     * A null name is only logged and leaves any stored value in place, so a saved user name cannot
     * be erased through this method.
     */
    protected void updateUserName(String userName) {
        LogUtil.debug("userName: " + userName);
        if (userName != null) {
            SharedPreferences.Editor editor = Gorilla.getInstance().getPreferences().edit();
            editor.putString(getUserNameScheme(), userName);
            // `apply` writes to disk in the background, but later reads through the same
            // preferences see the new value at once.
            editor.apply();
        } else {
            LogUtil.error("wrong param");
        }
    }

    protected String getPassWord() {
        return Gorilla.getInstance().getPreferences().getString(getPassWordScheme(), null);
    }

    protected void updatePassWord(String passWord) {
        if (passWord != null) {
            SharedPreferences.Editor editor = Gorilla.getInstance().getPreferences().edit();
            editor.putString(getPassWordScheme(), passWord);
            editor.apply();
        } else {
            LogUtil.error("wrong param");
        }
    }

    protected String getUserID() {
        return Gorilla.getInstance().getPreferences().getString(getUserIDScheme(), null);
    }

    /**
     * Unlike `updateUserName` there is no null check; Android treats `putString` with a null value
     * as removing the key.
     */
    protected void updateUserID(String uid) {
        LogUtil.debug("uid: " + uid);
        SharedPreferences.Editor editor = Gorilla.getInstance().getPreferences().edit();
        editor.putString(getUserIDScheme(), uid);
        editor.apply();
    }

    protected String getAuthor() {
        return Gorilla.getInstance().getPreferences().getString(getAuthorScheme(), null);
    }

    protected void updateAuthor(String author) {
        LogUtil.debug("USER_AUTHOR: " + author);
        SharedPreferences.Editor editor = Gorilla.getInstance().getPreferences().edit();
        editor.putString(getAuthorScheme(), author);
        editor.apply();
    }

    /**
     * Reads the cached item without checking it, so `itemID` must exist in the first-list cache.
     */
    public Boolean firstListItemHasURL(long itemID) {
        return bbsFirstCacheManager.getItem(itemID).getUrl() != null;
    }

    /**
     * Charset used to decode every response here; a subclass whose site uses another encoding
     * overrides it, and an unknown name sends the decode into the `UnsupportedEncodingException`
     * branch.
     */
    protected String getPageCoding() {
        return "UTF-8";
    }

    /**
     * Only `reloadFirstList` clears the cache, so `loadFirstList` and `loadFirstListMore` add
     * parsed rows to whatever is already cached.
     */
    protected void firstListInit() {
        bbsFirstCacheManager.clear();
    }
    /**
     * Runs on a new thread: it takes the entry URL, records it as previous, installs a listener,
     * attaches the cookie store and issues a GET. The listener decodes the bytes with
     * `getPageCoding` and passes a non-empty page to `firstListParser`.
     */
    public void loadFirstList(final DataCallbacks.LoadCallback listener) {
        LogUtil.debug("loadFirstList: param ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = getFirstListURL();
                setPrevFirstListURL(url);
                loader.setLoaderListener(new LoaderListener() {

                    @Override
                    public void onLoaderSuccess(Header[] headers, byte[] bytes) {
                        LogUtil.debug("onLoaderSuccess");
                        try {
                            pageSource = new String(bytes, getPageCoding());
                            LogUtil.debug("pageSource: " + pageSource);
                            // An empty body is reported through `onFailed` instead of going to the
                            // parser.
                            if (pageSource != null && pageSource.length() > 0) {
                                firstListParser();
                            } else {
                                listener.onFailed();
                            }
                        } catch (UnsupportedEncodingException e) {
                            LogUtil.error("error: " + e.getMessage());
                            listener.onFailed();
                        }
                        listener.onSucceed();
                    }

                    @Override
                    public void onLoaderFailed(Header[] headers, byte[] bytes) {
                        LogUtil.debug("onLoaderFailed");
                        listener.onFailed();
                    }
                });
                loader.setCookieStore(cookieStore);
                loader.get(url);
            }
        }).start();

    }

    /**
     * Same flow as `loadFirstList`, but it fetches the next-page URL a parser stored earlier; call
     * it only while `hasMoreFirstList` is true, or the GET receives a null URL.
     */
    public void loadFirstListMore(final DataCallbacks.LoadCallback listener) {
        LogUtil.debug("loadFirstListMore: param ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = getFirstListNextURL();
                // Recording the next URL as previous means a later `reloadFirstList` fetches only
                // this page again, not the entry page.
                setPrevFirstListURL(url);
                loader.setLoaderListener(new LoaderListener() {

                    @Override
                    public void onLoaderSuccess(Header[] headers, byte[] bytes) {
                        LogUtil.debug("onLoaderSuccess");
                        try {
                            pageSource = new String(bytes, getPageCoding());
                            LogUtil.debug("pageSource: " + pageSource);
                            if (pageSource != null && pageSource.length() > 0) {
                                firstListParser();
                            } else {
                                listener.onFailed();
                            }
                        } catch (UnsupportedEncodingException e) {
                            LogUtil.error("error: " + e.getMessage());
                            listener.onFailed();
                        }
                        listener.onSucceed();
                    }

                    @Override
                    public void onLoaderFailed(Header[] headers, byte[] bytes) {
                        LogUtil.debug("onLoaderFailed");
                        listener.onFailed();
                    }
                });
                loader.setCookieStore(cookieStore);
                loader.get(url);
            }
        }).start();
    }

    /**
     * Rows are looked up by the app's current uid. The second list, by contrast, is looked up by
     * the selected first-list id.
     */
    protected Cursor getFirstListCursor() {
        String uid = String.valueOf(Gorilla.getInstance().getCurrentUid());
        return bbsFirstCacheManager.query(uid);
    }

    /**
     * Stays true until a parser clears the stored next URL, so a parser that never clears it on
     * the last page keeps "more" enabled.
     */
    protected Boolean hasMoreFirstList() {
        return getFirstListNextURL() != null;
    }

    protected String getFirstListNextURL() {
        SharedPreferences sp = Gorilla.getInstance().getPreferences();
        return sp.getString(BBS_FIRST_LIST_NEXT_URL, null);
    }

    /**
     * Removes the key outright, so a later `getFirstListNextURL` returns null and paging stops.
     */
    protected void clearFirstListNextURL() {
        Gorilla.getInstance().getPreferences().edit().remove(BBS_FIRST_LIST_NEXT_URL).apply();
    }

    protected void updateFirstListNextURL(String nextFirstListURL) {
        SharedPreferences.Editor editor = Gorilla.getInstance().getPreferences().edit();
        editor.putString(BBS_FIRST_LIST_NEXT_URL, nextFirstListURL);
        editor.apply();
    }

    private String getFirstListTitle(long itemID) {
        return bbsFirstCacheManager.getItem(itemID).getTitle();
    }


    /**
     * Overload that returns a cached item's URL by id; like `firstListItemHasURL`, it requires the
     * item to exist.
     */
    public String getFirstListURL(long itemID) {
        return bbsFirstCacheManager.getItem(itemID).getUrl();
    }

    /**
     * Stores the selected id before starting `SecondBbsActivity`, because `getSecondListURL` and
     * `getSecondListCursor` read it back from preferences; the item title travels as the "title"
     * extra.
     */
    public void onFirstListItemClick(long itemID, Context context) {
        LogUtil.debug("onFirstListItemClick");
        updateSelectedFirstID(itemID);
        String title = getFirstListTitle(itemID);
        LogUtil.debug("title: " + title);
        Intent intent = new Intent(context, SecondBbsActivity.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * The "type" extra is the constant 124 here, not the value from `getBbsType()`.
     */
    public void reLoadFirstList(Context context, String title) {
        Intent intent = new Intent();
        intent.putExtra("type", 124);
        intent.putExtra("title", title);
        intent.setClass(context, FirstBbsActivity.class);
        context.startActivity(intent);
    }


    public void setPrevFirstListURL(String url) {
        prevFirstListURL = url;
    }

    public String getPrevFirstListURL() {
        return prevFirstListURL;
    }

    /**
     * Fetches the previous URL again. The cache is cleared only after a non-empty body arrives, so
     * a failed request keeps the old rows. For example, after `loadFirstList` and two
     * `loadFirstListMore` calls, the previous URL is the second next URL, and reloading leaves
     * only that page's rows.
     */
    public void reloadFirstList(final DataCallbacks.LoadCallback listener) {
        LogUtil.debug("reloadFirstList: ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String preUrl = getPrevFirstListURL();
                loader.setLoaderListener(new LoaderListener() {
                    @Override
                    public void onLoaderSuccess(Header[] headers, byte[] bytes) {
                        LogUtil.debug("onLoaderSuccess");
                        try {
                            pageSource = new String(bytes, getPageCoding());
                            LogUtil.debug("pageSource: " + pageSource);
                            if (pageSource != null && pageSource.length() > 0) {
                                firstListInit();
                                firstListParser();
                            } else {
                                listener.onFailed();
                            }
                        } catch (UnsupportedEncodingException e) {
                            LogUtil.error("error: " + e.getMessage());
                            listener.onFailed();
                        }
                        listener.onSucceed();
                    }

                    @Override
                    public void onLoaderFailed(Header[] headers, byte[] bytes) {
                        LogUtil.debug("onLoaderFailed");
                        listener.onFailed();
                    }
                });
                loader.setCookieStore(cookieStore);
                loader.get(preUrl);

            }
        }).start();

    }

    /**
     * The label names the mode the toggle will switch to: in all-posts mode it offers "this
     * author", and in author mode it offers "all". An unknown mode returns 0.
     */
    public int getAuthorStringID() {
        int tip = 0;
        switch (getSecondListType()) {
            case SECOND_LIST_ALL_TYPE:
                tip = R.string.amhl_menu_this_author;
                break;
            case SECOND_LIST_AUTHOR_TYPE:
                tip = R.string.amhl_menu_all_author;
                break;
            default:
                LogUtil.error("wrong type.");
        }
        return tip;
    }

    /**
     * False by default; a subclass that overrides `getJumpURL` should also return true here.
     */
    protected Boolean canJump() {
        return false;
    }

    /**
     * Uses `loader.load(url, listener)` in place of `setLoaderListener` plus `get`, and attaches
     * no cookie store itself. It depends on `getJumpURL` being overridden, since the default
     * returns null.
     */
    protected void jumpPage(final int page, final DataCallbacks.LoadCallback listener) {
        LogUtil.debug("jumpPage");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = getJumpURL(page);
                LogUtil.debug("url: " + url);
                loader.load(url, new LoaderListener() {
                    @Override
                    public void onLoaderSuccess(Header[] headers, byte[] bytes) {
                        try {
                            // The second cache is emptied only inside the success callback, so a
                            // failed jump leaves the current posts cached.
                            bbsSecondCacheManager.clear();
                            pageSource = new String(bytes, getPageCoding());
                            LogUtil.debug("mPageSource " + pageSource);
                            if (pageSource != null && pageSource.length() > 0) {
                                secondListParser();
                            }
                            listener.onSucceed();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoaderFailed(Header[] headers, byte[] bytes) {
                        listener.onFailed();
                    }
                });

            }
        }).start();
    }

    /**
     * Also resets to all-posts mode, so reloading a thread drops an author filter that was active.
     */
    protected void secondListInit() {
        bbsSecondCacheManager.clear();
        setSecondListType(SECOND_LIST_ALL_TYPE);
    }

    protected String getSecondListNextURL() {
        SharedPreferences sp = Gorilla.getInstance().getPreferences();
        return sp.getString(BBS_SECOND_LIST_NEXT_URL, null);
    }

    protected void clearSecondListNextURL() {
        Gorilla.getInstance().getPreferences().edit().remove(BBS_SECOND_LIST_NEXT_URL).apply();
    }

    /**
     * The second-list parser calls this with the next page's URL; `loadSecondListMore` then reads
     * it back, and `hasMoreSecondList` checks whether it is present.
     */
    protected void updateSecondListNextURL(String nextSecondListURL) {
        SharedPreferences.Editor editor = Gorilla.getInstance().getPreferences().edit();
        editor.putString(BBS_SECOND_LIST_NEXT_URL, nextSecondListURL);
        editor.apply();
    }

    public Boolean hasMoreSecondList() {
        return getSecondListNextURL() != null;
    }

    private void setSecondListType(int type) {
        secondListType=type;
    }

    private int getSecondListType() {
        return secondListType;
    }

    /**
     * Looks up the URL of the first-list item picked in `onFirstListItemClick`; if nothing was
     * picked, id 0 is used and the item must still exist.
     */
    protected String getSecondListURL() {
        return bbsFirstCacheManager.getItem(getSelectedFirstID()).getUrl();
    }

    /**
     * Does not clear the cache, so parsed posts are added to any already cached for the selected
     * item; an empty body skips the parser but still reports success.
     */
    public void loadSecondList(final DataCallbacks.LoadCallback listener) {
        LogUtil.debug("loadSecondList");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = getSecondListURL();
                LogUtil.debug("url: " + url);
                loader.load(url, new LoaderListener() {
                    @Override
                    public void onLoaderSuccess(Header[] headers, byte[] bytes) {
                        try {
                            pageSource = new String(bytes, getPageCoding());
                            LogUtil.debug("mPageSource " + pageSource);
                            if (pageSource != null && pageSource.length() > 0) {
                                secondListParser();
                            }
                            listener.onSucceed();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoaderFailed(Header[] headers, byte[] bytes) {
                        listener.onFailed();
                    }
                });

            }
        }).start();
    }

    /**
     * Clears the cache and the author mode on the worker thread before the request starts, so the
     * cache stays empty if the request fails.
     */
    public void reLoadSecondList(final DataCallbacks.LoadCallback listener) {
        LogUtil.debug("refreshSecondList1");
        new Thread(new Runnable() {
            @Override
            public void run() {
                secondListInit();
                String url = getSecondListURL();
                LogUtil.debug("url: " + url);
                loader.load(url, new LoaderListener() {
                    @Override
                    public void onLoaderSuccess(Header[] headers, byte[] bytes) {
                        try {
                            pageSource = new String(bytes, getPageCoding());
                            LogUtil.debug("mPageSource " + pageSource);
                            if (pageSource != null && pageSource.length() > 0) {
                                secondListParser();
                            }
                            listener.onSucceed();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoaderFailed(Header[] headers, byte[] bytes) {
                        listener.onFailed();
                    }
                });
            }
        }).start();

    }

    /**
     * Fetches the next-page URL stored by `updateSecondListNextURL`; callers check
     * `hasMoreSecondList` first so the URL is not null.
     */
    protected void loadSecondListMore(final DataCallbacks.LoadCallback listener) {
        LogUtil.debug("loadSecondListMore");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String nextUrl = getSecondListNextURL();
                LogUtil.debug("url: " + nextUrl);
                loader.load(nextUrl, new LoaderListener() {
                    @Override
                    public void onLoaderSuccess(Header[] headers, byte[] bytes) {
                        try {
                            pageSource = new String(bytes, getPageCoding());
                            LogUtil.debug("mPageSource " + pageSource);
                            if (pageSource != null && pageSource.length() > 0) {
                                secondListParser();
                            }
                            listener.onSucceed();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoaderFailed(Header[] headers, byte[] bytes) {
                        listener.onFailed();
                    }
                });
            }
        }).start();
    }

    /**
     * Subclass hook that reads `pageSource`, inserts posts into `bbsSecondCacheManager` and
     * maintains the second-list next URL.
     */
    abstract void secondListParser();

    /**
     * Posts are grouped under the selected first-list id. In author mode, the author comes from
     * the post chosen in `onSecondListItemClick`, which must exist in the second cache; an unknown
     * mode returns a null cursor.
     */
    protected Cursor getSecondListCursor() {
        Cursor cursor = null;
        String uid = String.valueOf(getSelectedFirstID());
        LogUtil.debug("uid: " + uid);
        switch (getSecondListType()) {
            case SECOND_LIST_ALL_TYPE:
                cursor = bbsSecondCacheManager.query(uid);
                break;
            case SECOND_LIST_AUTHOR_TYPE:
                String author = bbsSecondCacheManager.getItem(getSelectedSecondID()).getAuthor();
                LogUtil.debug("author: " + author);
                cursor = bbsSecondCacheManager.queryByAuthor(uid, author);
                break;
            default:
                LogUtil.error("wrong type.");
        }
        return cursor;
    }

    /**
     * The id is kept in preferences instead of a field, so it outlives the activities that read
     * it.
     */
    private void updateSelectedFirstID(long itemID) {
        SharedPreferences.Editor editor = Gorilla.getInstance().getPreferences().edit();
        editor.putLong(BBS_FIRST_SELECTED_ID_URL, itemID);
        editor.apply();
    }

    /**
     * Returns 0 when no first-list item has been selected yet.
     */
    protected long getSelectedFirstID() {
        SharedPreferences sp = Gorilla.getInstance().getPreferences();
        return sp.getLong(BBS_FIRST_SELECTED_ID_URL, 0);
    }

    /**
     * Only records the selection; later calls such as `getSecondListCursor`,
     * `getSelectedSecondListItemContent` and `getLocalLinks` read it back.
     */
    public void onSecondListItemClick(long itemID) {
        LogUtil.debug("onSecondListItemClick " + itemID);
        updateSelectedSecondID(itemID);
    }

    private void updateSelectedSecondID(long itemID) {
        SharedPreferences.Editor editor = Gorilla.getInstance().getPreferences().edit();
        editor.putLong(BBS_SECOND_SELECTED_ID_URL, itemID);
        editor.apply();

    }

    protected long getSelectedSecondID() {
        return Gorilla.getInstance().getPreferences().getLong(BBS_SECOND_SELECTED_ID_URL, 0);
    }

    /**
     * Returns null when no post is selected. If the content holds anything shaped like a tag,
     * Jsoup parses it and only its text is returned; otherwise the raw string comes back. For
     * example, "<b>Hi</b> there" becomes "Hi there", while "1 < 2" has no closing ">" and is
     * returned unchanged.
     */
    public String getSelectedSecondListItemContent() {
        String page = null;
        BbsSecondCacheItem item = bbsSecondCacheManager.getItem(getSelectedSecondID());
        if (item != null) {
            page = item.getContent();
            LogUtil.debug("page " + page);
            Pattern htmlPattern = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
            Matcher m_html = htmlPattern.matcher(page);
            if (m_html.find()) {
                LogUtil.debug("find");
                Document doc = Jsoup.parse(page);
                page = doc.text();
            } else {
                LogUtil.debug("not find.");
            }
        }
        LogUtil.debug("content: " + page);
        return page;
    }
    /**
     * Parses the whole post through `getLocalLinks` just to count its links, so its cost equals a
     * full extraction.
     */
    protected Boolean hasLocalLinks() {
        int length=getLocalLinks().size();
        return length>0?true:false;
    }
    /**
     * Collects every anchor that has an href from the selected post's HTML, and the post must
     * exist in the second cache. Blank link text falls back to the URL, and a type attribute of
     * "audio" gives type 1, anything else 0. For example, `<a href="x.mp3" type="audio"></a>`
     * yields title "x.mp3", url "x.mp3" and type 1.
     */
    protected List<LocalLink> getLocalLinks() {
        List<LocalLink> localLinks=new ArrayList<>();
        String url=null;
        String text=null;
        String content=bbsSecondCacheManager.getItem(getSelectedSecondID()).getContent();
        if(content !=null && content.length()>0) {
            Document doc = Jsoup.parse(content);
            Elements elements = doc.select("a[href]");

            LogUtil.debug("links size: " + elements.size());
            for (Element element : elements) {
                text = element.text();
                url = element.attr("href");
                // Jsoup returns an empty string for a missing attribute, so links without a type
                // take the type-0 branch.
                String type=element.attr("type");
                if(StringUtil.isBlank(text)){
                    text=url;
                }
                LogUtil.debug("title: " + text);
                LogUtil.debug("url: " + url);
                LocalLink localLink=new LocalLink();
                localLink.setTitle(text);
                localLink.setUrl(url);
                if(type !=null && type.equals("audio")){
                    localLink.setType(1);
                }else{
                    localLink.setType(0);
                }
                localLinks.add(localLink);
            }
        }
        return localLinks;
    }
    /**
     * False by default; sites that require an account override it.
     */
    protected Boolean needLogin() {
        return false;
    }

    /**
     * Changed only through `setLogin`; `logout` clears it, and the base `login` never sets it.
     */
    private Boolean isLogin;
    public Boolean isLogin() {
        return isLogin;
    }

    public void setLogin(Boolean isLogin) {
        this.isLogin = isLogin;
    }

    public int getUserNameHint() {
        return R.string.amhl_username_tip;
    }

    public int getPassWordHint() {
        return R.string.amhl_password_tip;
    }

    /**
     * The credentials last submitted are stored before the request is sent, so `loginParser` and
     * other code can read them while the response is handled.
     */
    private String inputUserName;
    private String inputPassWord;

    public String getInputUserName() {
        return inputUserName;
    }

    public void setInputUserName(String inputUserName) {
        this.inputUserName = inputUserName;
    }
    public String getInputPassWord() {
        return inputPassWord;
    }

    public void setInputPassWord(String inputPassWord) {
        this.inputPassWord = inputPassWord;
    }

    /**
     * Runs on a new thread: it records the input credentials, builds the form, resets
     * `loginLoader`, attaches the cookie store and POSTs. A network failure maps to
     * `onNetWorkFailed`, and a non-empty body goes to `loginParser`, which owns the remaining
     * callbacks.
     */
    public void login(final String userName, final String passWord, final LoginCallback listener) {
        LogUtil.debug("userName: " + userName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                setInputUserName(userName);
                setInputPassWord(passWord);
                String url = getLoginURL();
                LogUtil.debug("url: " + url);
                UrlEncodedFormEntity entity = geLoginFormEntity(userName, passWord);
                loginLoader.setLoaderListener(new LoaderListener() {
                    @Override
                    public void onLoaderSuccess(Header[] headers, byte[] bytes) {
                        try {
                            String page = new String(bytes, getPageCoding());
                            LogUtil.debug("page: " + page);
                            if (page.length() > 0) {
                                loginParser(page, listener);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoaderFailed(Header[] headers, byte[] bytes) {
                        LogUtil.debug("error");
                        listener.onNetWorkFailed();
                    }
                });
                loginLoader.reset();
                loginLoader.setCookieStore(cookieStore);
                loginLoader.post(Gorilla.getInstance(), url, entity, getContentType());
            }
        }).start();
    }

    /**
     * Null by default; the base `logout` never requests it.
     */
    protected String getLogoutURL() {
        return null;
    }

    /**
     * Only clears the local flag and reports success on the caller's thread, with no network
     * request; cookies in the store are left untouched.
     */
    public void logout(LoginCallback listener) {
        setLogin(false);
        listener.onSucceed();

    }

    /**
     * Logs in again with the saved credentials. If either is missing, it calls `onFailed` with an
     * empty message at once on the caller's thread.
     */
    public void autoLogin(DataCallbacks.LoginCallback listener) {
        LogUtil.debug("autoLogin");
        if (getUserName() != null && getPassWord() != null) {
            login(getUserName(), getPassWord(), listener);
        } else {
            listener.onFailed("");
            LogUtil.debug("no user name or password.");
        }
    }


    /**
     * False by default; sites that return true are expected to fill in `registerGetVerification`.
     */
    protected Boolean registerNeedVerification() {
        return false;
    }

    /**
     * Does nothing by default and never calls the listener.
     */
    public void registerGetVerification(LoadCallback listener) {
    }

    /**
     * POSTs the form built from the bundle through the shared `loader` without attaching the
     * cookie store. A non-empty body is passed to `registerParser`, which reads `pageSource` and
     * reports the result.
     */
    public void register(final Bundle bundle, final RegisterCallback listener) {
        LogUtil.debug("register");
        new Thread(new Runnable() {
            @Override
            public void run() {
                UrlEncodedFormEntity entity = getRegisterFormEntity(bundle);
                String url = getRegisterURL();
                loader.setLoaderListener(new LoaderListener() {

                    @Override
                    public void onLoaderSuccess(Header[] headers, byte[] bytes) {
                        try {
                            pageSource = new String(bytes, getPageCoding());
                            LogUtil.debug("pageSource: " + pageSource);
                            LogUtil.debug(pageSource);
                            if (pageSource.length() > 0) {
                                registerParser(listener);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onLoaderFailed(Header[] headers, byte[] bytes) {
                        listener.onNetWorkFailed();

                    }
                });
                loader.post(Gorilla.getInstance(), url, entity, getContentType());

            }
        }).start();
    }

    /**
     * Preference key of the reply draft, used by the save, get and clear methods below.
     */
    abstract String getReplyDraftScheme();

    /**
     * Saving null removes the draft, because Android treats `putString` with null as `remove`.
     */
    protected void saveReply2Draft(String content) {
        LogUtil.debug("message: " + content);
        SharedPreferences.Editor editor = Gorilla.getInstance().getPreferences().edit();
        editor.putString(getReplyDraftScheme(), content);
        editor.apply();
    }

    protected String getReplyDraft() {
        return Gorilla.getInstance().getPreferences().getString(getReplyDraftScheme(), null);
    }

    protected void clearReplyDraft() {
        SharedPreferences.Editor editor = Gorilla.getInstance().getPreferences().edit();
        editor.remove(getReplyDraftScheme());
        editor.apply();
    }
    /**
     * Post drafts keep subject and message under two separate subclass keys, so each can be saved
     * or cleared on its own.
     */
    abstract String getPostDraftSubjectScheme();

    protected String getPostDraftSubject() {
        return Gorilla.getInstance().getPreferences().getString(getPostDraftSubjectScheme(), null);
    }

    protected void savePostSubject2Draft(String content) {
        LogUtil.debug("content: " + content);
        SharedPreferences.Editor editor = Gorilla.getInstance().getPreferences().edit();
        editor.putString(getPostDraftSubjectScheme(), content);
        editor.apply();
    }

    protected void clearPostDraftSubject() {
        SharedPreferences.Editor editor = Gorilla.getInstance().getPreferences().edit();
        editor.remove(getPostDraftSubjectScheme());
        editor.apply();
    }

    abstract String getPostDraftMessageScheme();

    protected String getPostDraftMessage() {
        return Gorilla.getInstance().getPreferences().getString(getPostDraftMessageScheme(), null);
    }

    protected void savePostMessage2Draft(String content) {
        LogUtil.debug("content: " + content);
        SharedPreferences.Editor editor = Gorilla.getInstance().getPreferences().edit();
        editor.putString(getPostDraftMessageScheme(), content);
        editor.apply();
    }

    protected void clearPostDraftMessage() {
        SharedPreferences.Editor editor = Gorilla.getInstance().getPreferences().edit();
        editor.remove(getPostDraftMessageScheme());
        editor.apply();
    }

    protected int getReplyBodyHint() {
        return R.string.amhl_reply_commit_tip;
    }

    /**
     * Subclass decides whether the UI shows the new-post button.
     */
    abstract Boolean isPostBtShow();

    /**
     * Search hooks: the URL and form that `search` POSTs, and the parser that reads `pageSource`
     * afterwards.
     */
    abstract String getSearchURL();

    abstract UrlEncodedFormEntity getSearchFormEntity(String title);

    abstract void searchParser();

    /**
     * Register hooks used by `register`; `registerParser` must call the listener itself.
     */
    abstract UrlEncodedFormEntity getRegisterFormEntity(Bundle bundle);

    abstract String getRegisterURL();

    abstract void registerParser(RegisterCallback listener);

    /**
     * Reply hooks shared by `reply` and `replyQuote`; `replyParser` reads `pageSource` and reports
     * the outcome.
     */
    abstract String getReplyURL();

    abstract UrlEncodedFormEntity getReplyFormEntity(String quoteID, String reply);

    abstract void replyParser(ReplyCallback listener);

    /**
     * Defaults to the plain reply URL; sites that post quoted replies elsewhere override it.
     */
    protected String getReplyQuoteURL() {
        return getReplyURL();
    }

    /**
     * Differs from `reply` only in taking its URL from `getReplyQuoteURL`. Neither method attaches
     * the cookie store itself, and the parser runs even on an empty body.
     */
    protected void replyQuote(String quoteID, String reply, final ReplyCallback listener) {
        LogUtil.debug("replyQuote in");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = getReplyQuoteURL();
                LogUtil.debug("url: " + url);
                UrlEncodedFormEntity entity = getReplyFormEntity(quoteID, reply);
                loader.setLoaderListener(new LoaderListener() {
                    @Override
                    public void onLoaderSuccess(Header[] headers, byte[] bytes) {
                        try {
                            pageSource = new String(bytes, getPageCoding());
                            LogUtil.debug("pageContent " + pageSource);
                            replyParser(listener);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoaderFailed(Header[] headers, byte[] bytes) {
                        listener.onFailed();
                    }
                });
                loader.post(Gorilla.getInstance(), url, entity, getContentType());
            }
        }).start();
    }

    protected void reply(final String quoteID, final String content, final ReplyCallback listener) {
        LogUtil.debug("reply in");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = getReplyURL();
                LogUtil.debug("url: " + url);
                UrlEncodedFormEntity entity = getReplyFormEntity(quoteID, content);
                loader.setLoaderListener(new LoaderListener() {
                    @Override
                    public void onLoaderSuccess(Header[] headers, byte[] bytes) {
                        try {
                            pageSource = new String(bytes, getPageCoding());
                            LogUtil.debug("pageContent " + pageSource);
                            replyParser(listener);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoaderFailed(Header[] headers, byte[] bytes) {
                        listener.onFailed();
                    }
                });
                loader.post(Gorilla.getInstance(), url, entity, getContentType());
            }
        }).start();
    }

    /**
     * New-thread hooks: the URL, the form built from title and content, and the parser that
     * reports through a `ReplyCallback`.
     */
    abstract String getPostNewURL();

    abstract UrlEncodedFormEntity getPostNewFormEntity(String title, String content);

    abstract void postNewParser(ReplyCallback listener);

    /**
     * Unlike the reply methods, it attaches the cookie store before POSTing, so the login session
     * is sent with the new post.
     */
    protected void postNew(final String title, final String content, final ReplyCallback listener) {
        LogUtil.debug("postNew in");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = getPostNewURL();
                LogUtil.debug("url " + url);
                UrlEncodedFormEntity entity = getPostNewFormEntity(title, content);
                loader.setLoaderListener(new LoaderListener() {
                    @Override
                    public void onLoaderSuccess(Header[] headers, byte[] bytes) {
                        try {
                            pageSource = new String(bytes, getPageCoding());
                            LogUtil.debug("pageContent " + pageSource);
                            postNewParser(listener);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoaderFailed(Header[] headers, byte[] bytes) {
                        listener.onFailed();
                    }
                });
                loader.setCookieStore(getCookieStore());
                loader.post(Gorilla.getInstance(), url, entity, getContentType());
            }
        }).start();
    }
    /**
     * Empty hook; `search` does not call it.
     */
    protected void searchInit(){
    }

    /**
     * POSTs the search form on a new thread. A non-empty body goes to `searchParser`, and success
     * is reported even when the body is empty.
     */
    public void search(final String title, final LoadCallback listener) {
        LogUtil.debug("search in");

        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug("search content: " + title);
                String url = getSearchURL();
                UrlEncodedFormEntity entity = getSearchFormEntity(title);
                loader.setLoaderListener(new LoaderListener() {
                    @Override
                    public void onLoaderSuccess(Header[] headers, byte[] bytes) {
                        try {
                            pageSource = new String(bytes, getPageCoding());
                            LogUtil.debug("mPageSource: " + pageSource);
                            if (pageSource != null && pageSource.length() > 0) {
                                searchParser();
                            }
                            listener.onSucceed();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoaderFailed(Header[] headers, byte[] bytes) {
                        LogUtil.debug("error");
                        listener.onFailed();
                    }
                });
                loader.post(Gorilla.getInstance(), url, entity, getContentType());
            }
        }).start();
    }

    /**
     * Search results are read back from the first-list cache by default, so `searchParser`
     * normally writes there.
     */
    protected Cursor getSearchCursor() {
        return getFirstListCursor();
    }

    /**
     * False by default, so search results are shown as a single page.
     */
    protected Boolean hasSearchListMore() {
        return false;
    }

    /**
     * Treats a search result like a first-list item, so `rid` must be an id in the first-list
     * cache; the click then opens the second list for it.
     */
    public void onSearchItemClick(long rid, Context context) {
        onFirstListItemClick(rid,context);
    }


    protected String getJumpTitle() {
        return Gorilla.getInstance().getString(R.string.amhl_jump);
    }

    /**
     * Null by default, which is why `jumpPage` is only usable on sites that override this and
     * `canJump`.
     */
    protected String getJumpURL(int pageNum) {
        return null;
    }

    /**
     * Zero by default; sites that support jumping report their real page here.
     */
    protected int getCurrentPage() {
        return 0;
    }


    /**
     * String resource id for the network-error message; sites may override it.
     */
    protected int getNoNetWorkStringID(){
        return R.string.http_error;
    }
}
