/*
 * Base class for a forum site that fetches pages over HTTP on background threads, decodes them
 * with the site's page encoding into the inherited pageSource field, and has parse methods fill
 * two local caches: a list of topics (the first list) and a list of posts in the selected topic
 * (the second list). Paging and selection live in the app's shared preferences as each list's
 * next-page URL and the row IDs of the selected topic and post, so later calls read what earlier
 * calls stored. Screens read the caches back through cursors, and item clicks record the selection
 * before the next step uses it. Registering, replying, posting and searching send URL-encoded
 * forms built by subclass hooks and report results through callbacks.
 */
package com.xm.gorilla.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.Bundle;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.database.BbsFirstCacheStore;
import com.xm.gorilla.database.BbsSecondCacheStore;
import com.xm.gorilla.database.ManagerRegistry;
import com.xm.gorilla.bbs.FirstBbsActivity;
import com.xm.gorilla.bbs.LocalLink;
import com.xm.gorilla.bbs.SecondBbsActivity;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.callback.LoaderListener;
import com.xm.gorilla.util.ResourceLoader;
import com.xm.gorilla.util.Logger;

import me.gorilla.model.ForumPost;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.jsoup.Jsoup;
import org.jsoup.helper.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Subclasses supply the site-specific URLs, form bodies, preference keys and parsers; this class
 * supplies the shared request flow, cache handling and selection state.
 */
public abstract class BbsSite extends BaseSite {
    /**
     * One loader is shared by every request; most methods install a new listener on it just before
     * sending, so the listener set last receives the response.
     */
    public ResourceLoader loader;
    /**
     * Topic rows, queried by row ID or by the selected site's ID as a string.
     */
    public BbsFirstCacheStore bbsFirstCacheManager;
    /**
     * Post rows, queried by row ID, by topic ID, or by topic ID and author.
     */
    public BbsSecondCacheStore bbsSecondCacheManager;

    /**
     * Either the all-posts or the author-only view of the second list; it decides which rows
     * getSecondListCursor returns and which menu label getAuthorStringID gives.
     */
    private int secondListType;
    private static final int SECOND_LIST_ALL_TYPE = 0;
    private static final int SECOND_LIST_AUTHOR_TYPE = 1;
    
    /**
     * Preference key for the URL of the next topic page; its absence means no more pages.
     */
    private static String BBS_FIRST_LIST_NEXT_URL = "bbs_first_list_next_url";
    /**
     * Preference key under which the selected topic's row ID is stored as a long.
     */
    private static String BBS_FIRST_SELECTED_ID_URL = "bbs_first_selected_id_url";
    
    /**
     * Preference key for the URL of the next post page.
     */
    private static String BBS_SECOND_LIST_NEXT_URL = "bbs_second_list_next_url";
    /**
     * Preference key under which the selected post's row ID is stored as a long.
     */
    private static String BBS_SECOND_SELECTED_ID_URL = "bbs_second_selected_id_url";

    
    /**
     * Caches come from the registry rather than being built here, and the post view starts in
     * all-posts mode.
     */
    public BbsSite() {
        Logger.debug("bbs site create.");
        loader = new ResourceLoader();
        bbsFirstCacheManager = ManagerRegistry.getBbsFirstCacheManager();
        bbsSecondCacheManager = ManagerRegistry.getBbsSecondCacheManager();
        setSecondListType(SECOND_LIST_ALL_TYPE);
    }
    
    private int getSecondListType() {
        return secondListType;
    }

    private void setSecondListType(int type) {
        secondListType = type;
    }
     
    /**
     * Toggles between the two views, so two calls in a row return to the starting view. A value
     * outside the two known types is only logged.
     */
    public void setOnlyAuthor() {
        switch (getSecondListType()) {
            case SECOND_LIST_ALL_TYPE:
                setSecondListType(SECOND_LIST_AUTHOR_TYPE);
                break;
            case SECOND_LIST_AUTHOR_TYPE:
                setSecondListType(SECOND_LIST_ALL_TYPE);
                break;
            default :
                Logger.error("wrong type.");
                break;
        }
    }
    
    /**
     * Deletes every cached topic row, not only the selected site's rows.
     */
    public void firstListInit() {
        bbsFirstCacheManager.deleteAll();
    }
    
    /**
     * False when the stored row has a null URL, for example an entry that cannot be opened as a
     * topic.
     */
    public Boolean firstListItemHasURL(long id) {
        return bbsFirstCacheManager.queryByID(id).getUrl() == null ? false : true;
    }
    
    /**
     * Loads the first topic page on a new thread. The inherited URL is first recorded as the
     * previous URL so reloadFirstList can fetch the same page again. On success the bytes are
     * decoded, parsed into the topic cache and success is reported; an empty page still counts as
     * success here.
     */
    public void loadFirstList(final Callbacks.SimpleCallback callback) {
        Logger.debug("loadFirstList: param ");        
        new Thread(new Runnable() {
            public void run() {
                String url = getFirstListURL();
                setPrevFirstListURL(url);
                // The listener must be installed before get is called, since the shared loader
                // reports this response through whatever listener it holds.
                loader.setOnLoaderListener(new LoaderListener.HeaderLoaderCallback() {
                    public void onSuccess(Header[] headers, byte[] content) {
                        Logger.debug("onSuccess");
                        try {
                            // A charset the platform does not know throws
                            // UnsupportedEncodingException, which is turned into onFailed below.
                            pageSource = new String(content, getPageCoding());
                            Logger.debug("pageSource: " + BbsSite.this.pageSource);
                            firstListParser(callback);
                            callback.onSucceed();
                        } catch (UnsupportedEncodingException e) {
                            Logger.error("error: " + e.getMessage());
                            callback.onFailed();
                        }
                    }

                    public void onFailed(Header[] headers, byte[] content) {
                        Logger.debug("onFailed");
                        callback.onFailed();
                    }
                });
                // The site's cookies go with the request so pages that need a login can be read.
                loader.setCookieStore(getCookieStore());
                loader.get(url);
            }
        }).start();
    }
    
    /**
     * Fetches the stored next-page URL and records it as the previous URL, so a later reload
     * refetches this page. Unlike loadFirstList, an empty decoded page is reported as a failure.
     */
    public void loadFirstListMore(final Callbacks.SimpleCallback callback) {
        Logger.debug("loadFirstListMore: param ");

        new Thread(new Runnable() {
            public void run() {
                String url = getFirstListNextURL();
                setPrevFirstListURL(url);
                loader.setOnLoaderListener(new LoaderListener.HeaderLoaderCallback() {
                    public void onSuccess(Header[] headers, byte[] content) {
                        Logger.debug("onSuccess");
                        try {
                            pageSource = new String(content, getPageCoding());
                            Logger.debug("pageSource: " + BbsSite.this.pageSource);
                            if (pageSource != null && pageSource.length() > 0) {
                                firstListParser(callback);
                                callback.onSucceed();
                            } else {
                                callback.onFailed();
                            }
                        } catch (UnsupportedEncodingException e) {
                            Logger.error("error: " + e.getMessage());
                            callback.onFailed();
                        }
                    }

                    public void onFailed(Header[] headers, byte[] content) {
                        Logger.debug("onFailed");
                        callback.onFailed();
                    }
                });
                loader.setCookieStore(getCookieStore());
                loader.get(url);
            }
        }).start();
    }
    
    /**
     * Topic rows are keyed by the selected site's ID turned into a string, so each site sees only
     * its own rows.
     */
    public Cursor getFirstListCursor() {
        String uid = String.valueOf(Gorilla.getInstance().getSelectedSite());
        return bbsFirstCacheManager.queryByUid(uid);
    }
    
    /**
     * True while a next-page URL is stored; once the key is removed this returns false.
     */
    public Boolean hasMoreFirstList() {
        return getFirstListNextURL() != null;
    }
    
    public String getFirstListNextURL() {
        // Null when the key is absent, which hasMoreFirstList reads as "no more pages".
        String firstListURL =  Gorilla.getInstance().getSharedPreferences().getString(BBS_FIRST_LIST_NEXT_URL, null);
        return firstListURL;
    }
    
    /**
     * apply writes to disk in the background, but the in-memory preferences change at once, so an
     * immediate read already sees the key gone.
     */
    public void clearFirstListNextURL() {
        Gorilla.getInstance().getSharedPreferences().edit().remove(BBS_FIRST_LIST_NEXT_URL).apply();
    }

    /**
     * Parsers store the link to the following page here so loadFirstListMore knows what to fetch.
     */
    public void updateFirstListNextURL(String url) {
        Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
        editor.putString(BBS_FIRST_LIST_NEXT_URL, url);
        editor.apply();
    }

    /**
     * Used only as the title extra for the post screen.
     */
    private String getFirstListTitle(long id) {
        return bbsFirstCacheManager.queryByID(id).getTitle();
    }
    
    public String getFirstListURL(long id) {
        return bbsFirstCacheManager.queryByID(id).getUrl();
    }
    
    /**
     * The stored ID later selects the topic URL in getSecondListURL and the topic filter in
     * getSecondListCursor.
     */
    private void updateSelectedFirstID(long id) {
        Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
        editor.putLong(BBS_FIRST_SELECTED_ID_URL, id);
        editor.apply();
    }
    
    /**
     * Returns 0 when no topic has been selected yet.
     */
    public long getSelectedFirstID() {
        long id = Gorilla.getInstance().getSharedPreferences().getLong(BBS_FIRST_SELECTED_ID_URL, 0);
        return id;
    }
    
    /**
     * The selection is stored before the activity starts, because the post screen loads through
     * getSecondListURL, which reads this ID. For example, clicking row 12 stores 12, and the next
     * second-list load fetches the URL cached on row 12.
     */
    public void onFirstListItemClick(long id, Context context) {
        Logger.debug("onFirstListItemClick");
        updateSelectedFirstID(id);
        
        String title = getFirstListTitle(id);
        Logger.debug("title: " + title);
        Intent intent = new Intent(context, SecondBbsActivity.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Starts a new topic-list screen with a type extra of 124 and the given title; it sends no
     * request itself, unlike reloadFirstList.
     */
    public void reLoadFirstList(Context context, String title) {
        Intent firstBbs = new Intent();
        firstBbs.putExtra("type", 124);
        firstBbs.putExtra("title", title);
        firstBbs.setClass(context, FirstBbsActivity.class);
        context.startActivity(firstBbs);
    }
    
    /**
     * Refetches the page last loaded by loadFirstList or loadFirstListMore. The topic cache is
     * cleared only after a non-empty page arrives, so a failed or empty fetch leaves the old rows
     * in place; it does not change the previous URL.
     */
    public void reloadFirstList(final Callbacks.SimpleCallback callback) {
        Logger.debug("reloadFirstList: ");        
        new Thread(new Runnable() {
            public void run() {
                String url = getPrevFirstListURL();
                loader.setOnLoaderListener(new LoaderListener.HeaderLoaderCallback() {
                    public void onSuccess(Header[] headers, byte[] content) {
                        Logger.debug("onSuccess");
                        try {
                            pageSource = new String(content, getPageCoding());
                            Logger.debug("pageSource: " + BbsSite.this.pageSource);
                            if (pageSource != null && pageSource.length() > 0) {
                                firstListInit();
                                firstListParser(callback);
                                callback.onSucceed();
                            } else {
                                callback.onFailed();
                            }
                        } catch (UnsupportedEncodingException e) {
                            Logger.error("error: " + e.getMessage());
                            callback.onFailed();
                        }
                    }

                    public void onFailed(Header[] headers, byte[] content) {
                        Logger.debug("onFailed");
                        callback.onFailed();
                    }
                });
                loader.setCookieStore(getCookieStore());
                loader.get(url);
            }
        }).start();
    }
    
    /**
     * Clears every cached post and returns to the all-posts view, so a fresh topic never opens
     * filtered by an earlier author.
     */
    public void secondListInit() {
        bbsSecondCacheManager.deleteAll();
        setSecondListType(SECOND_LIST_ALL_TYPE);
    }
    
    /**
     * Null when the key is absent, which hasMoreSecondList reads as "no more pages".
     */
    public String getSecondListNextURL() {
        String url =  Gorilla.getInstance().getSharedPreferences().getString(BBS_SECOND_LIST_NEXT_URL, null);
        return url;
    }
    
    public void clearSecondListNextURL() {
        Gorilla.getInstance().getSharedPreferences().edit().remove(BBS_SECOND_LIST_NEXT_URL).apply();
    }

    /**
     * Parsers store the link to the following post page here for loadSecondListMore.
     */
    public void updateSecondListNextURL(String url) {
        Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
        editor.putString(BBS_SECOND_LIST_NEXT_URL, url);
        editor.apply();
    }
    
    public Boolean hasMoreSecondList() {
        return getSecondListNextURL() != null;
    }
    
    /**
     * The URL of the topic row whose ID was stored by the last topic click.
     */
    public String getSecondListURL() {
        return bbsFirstCacheManager.queryByID(getSelectedFirstID()).getUrl();
    }

    /**
     * Fetches the selected topic's first page and parses it into the post cache. This path passes
     * the listener with the request instead of setting it beforehand. An empty page skips parsing
     * but still reports success.
     */
    public void loadSecondList(final Callbacks.SimpleCallback callback) {
        Logger.debug("loadSecondList");
        new Thread(new Runnable() {
            public void run() {
                String url = getSecondListURL();
                Logger.debug("url: " + url);
                loader.get(url, new LoaderListener.HeaderLoaderCallback() {
                    public void onSuccess(Header[] headers, byte[] content) {
                        try {
                            pageSource = new String(content, getPageCoding());
                            Logger.debug("pageSource " + pageSource);
                            if (pageSource != null && pageSource.length() > 0) {
                                secondListParser();
                            }
                            callback.onSucceed();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    public void onFailed(Header[] headers, byte[] content) {
                        callback.onFailed();
                    }
                });
            }
        }).start();
    }
    
    /**
     * Clears the post cache and resets the view on the worker thread before fetching, so the list
     * is empty even if the request then fails.
     */
    public void reLoadSecondList(final Callbacks.SimpleCallback callback) {
        Logger.debug("refreshSecondList1");
        new Thread(new Runnable() {
            public void run() {
                //first clean list.
                secondListInit();
                String url = getSecondListURL();
                Logger.debug("url: " + url);
                loader.get(url, new LoaderListener.HeaderLoaderCallback() {
                    public void onSuccess(Header[] headers, byte[] content) {
                        try {
                            pageSource = new String(content, getPageCoding());
                            Logger.debug("pageSource " + BbsSite.this.pageSource);
                            if (pageSource != null && pageSource.length() > 0) {
                                secondListParser();
                            }
                            callback.onSucceed();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    public void onFailed(Header[] headers, byte[] content) {
                        callback.onFailed();
                    }
                });
            }
        }).start();
    }
    
    /**
     * Fetches the stored next post page; the cache is not cleared, so the parsed posts join those
     * already cached.
     */
    public void loadSecondListMore(final Callbacks.SimpleCallback callback) {
        Logger.debug("loadSecondListMore");
        new Thread(new Runnable() {
            public void run() {
                String url = getSecondListNextURL();
                Logger.debug("url: " + url);
                loader.get(url, new LoaderListener.HeaderLoaderCallback() {
                    public void onSuccess(Header[] headers, byte[] content) {
                        try {
                            pageSource = new String(content, getPageCoding());
                            Logger.debug("pageSource " + BbsSite.this.pageSource);
                            if (pageSource != null && pageSource.length() > 0) {
                                secondListParser();
                            }
                            callback.onSucceed();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    public void onFailed(Header[] headers, byte[] content) {
                        callback.onFailed();
                    }
                });
            }
        }).start();
    }
    
    /**
     * The topic filter is the selected topic ID as a string. In author-only mode the author is the
     * user name on the selected post, so with topic 12 selected and that post written by "x", only
     * rows matching ("12", "x") are returned.
     */
    public Cursor getSecondListCursor() {
        String uid = String.valueOf(getSelectedFirstID());
        Logger.debug("uid: " + uid);
        Cursor cursor;
        switch (getSecondListType()) {
            case SECOND_LIST_ALL_TYPE:
                cursor = bbsSecondCacheManager.queryByUid(uid);
                break;
            case SECOND_LIST_AUTHOR_TYPE:
                // Requires a post to have been selected through onSecondListItemClick; the default
                // ID 0 is used otherwise.
                String author = bbsSecondCacheManager.queryByID(getSelectedSecondID()).getUserName();
                Logger.debug("author: " + author);
                cursor = bbsSecondCacheManager.queryByUidAndAuthor(uid, author);
                break;
            default :
                Logger.error("wrong type.");
                cursor = null;
                break;
        }
        return cursor;
    }

    private void updateSelectedSecondID(long id) {
        Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
        editor.putLong(BBS_SECOND_SELECTED_ID_URL, id);
        editor.apply();
    }
    
    /**
     * Only records the selection; the content, links and author filter then read it.
     */
    public void onSecondListItemClick(long id) {
        Logger.debug("onSecondListItemClick " + id);
        updateSelectedSecondID(id);
    }
    
    /**
     * Returns 0 when no post has been selected yet.
     */
    public long getSelectedSecondID() {
        long id = Gorilla.getInstance().getSharedPreferences().getLong(BBS_SECOND_SELECTED_ID_URL, 0);
        return id;
    }
    
    /**
     * Returns the selected post's summary, or null if no row matches. If it holds anything shaped
     * like a tag, Jsoup reduces it to plain text; otherwise it is returned unchanged. For example,
     * "<p>Hi <b>there</b></p>" becomes "Hi there", while "Hi there" passes through as is.
     */
    public String getSelectedSecondListItemContent() {
        String content = null;
        ForumPost post = bbsSecondCacheManager.queryByID(getSelectedSecondID());
        if (post != null) {
            content = post.getSummary();
            Logger.debug("page " + content);
            // Matches any "<...>" run, case-insensitively; one match is enough to send the whole
            // text through the HTML parser.
            Pattern p = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(content);
            if (m.find()) {  
                Logger.debug("find");
                content = Jsoup.parse(content).text();
            } else {
                Logger.debug("not find.");
            }
        }
        Logger.debug("content: " + content);
        return content;    
    }
    
    /**
     * True when getLocalLinks finds at least one anchor in the selected post.
     */
    public Boolean hasLocalLinks() {
        Boolean ret = false;
        List<LocalLink> links = getLocalLinks();
        if (links.size() > 0) {
            ret = true;
        } 
        return ret;
    }
    
    /**
     * Parses the selected post's summary as HTML and turns every anchor that has an href into a
     * link. An empty or null summary gives an empty list.
     */
    public List<LocalLink> getLocalLinks() {
        List<LocalLink> links = new ArrayList<LocalLink>();
        String content = bbsSecondCacheManager.queryByID(getSelectedSecondID()).getSummary();
        
        if (content != null && content.length() > 0) {
            Document doc = Jsoup.parse(content);
            Elements link = doc.select("a[href]");
            Logger.debug("links size: " + link.size());
            for (Element e:link) {
                String title = e.text();
                String url = e.attr("href");
                String type = e.attr("type");
                // A blank link text falls back to the URL, so <a href="/f.mp3"></a> gets the title
                // "/f.mp3".
                if(StringUtil.isBlank(title)) {
                    title = url;
                }
                Logger.debug("title: " + title);
                Logger.debug("url: " + url);  
                LocalLink localLink = new LocalLink();
                localLink.setTitle(title);
                localLink.setUrl(url);
                // An anchor with type="audio" becomes type 1; any other value, or no type
                // attribute, becomes type 0.
                if(type != null && type.equals("audio")) {
                    localLink.setType(1);
                } else {
                    localLink.setType(0);
                }
                links.add(localLink);
            }
        }
        
        return links;
    }
    
    /**
     * The key comes from the subclass, so each site keeps its own user ID; null when none was
     * stored.
     */
    public String getUserID() {
        return Gorilla.getInstance().getSharedPreferences().getString(getUserIDScheme(), null);
    }
    
    /**
     * Stored under the subclass's key, where getUserID reads it back.
     */
    public void updateUserID(String uid) {
        Logger.debug("uid: " + uid);
        Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
        editor.putString(getUserIDScheme(), uid);
        editor.apply();
    }
    
    /**
     * Null when no author name was stored for this site.
     */
    public String getAuthor() {
        return Gorilla.getInstance().getSharedPreferences().getString(getAuthorScheme(), null);
    }

    public void updateAuthor(String author) {
        Logger.debug("USER_AUTHOR: " + author);
        Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
        editor.putString(getAuthorScheme(), author);
        editor.apply();
    }
    
    /**
     * By default registration needs no verification step; a site that needs one overrides this and
     * registerGetVerification.
     */
    public Boolean registerNeedVerification() {
        return false;
    }

    /**
     * Empty by default, matching registerNeedVerification returning false.
     */
    public void registerGetVerification(Callbacks.SimpleCallback callback) {
        
    }
    
    /**
     * Builds the form body and URL on the worker thread, then posts it URL-encoded. A non-empty
     * reply page is given to registerParser, which reports the outcome through the callback; a
     * failed request reports onNetWorkFailed.
     */
    public void register(final Bundle bundle, final Callbacks.LoadCallback callback) {
        Logger.debug("register");
        new Thread(new Runnable() {
            public void run() {
                UrlEncodedFormEntity formEntity = getRegisterFormEntity(bundle);
                String url = getRegisterURL();
                loader.setOnLoaderListener(new LoaderListener.HeaderLoaderCallback() {
                    public void onSuccess(Header[] headers, byte[] content) {
                        try {
                            pageSource = new String(content, getPageCoding());
                            Logger.debug("pageSource: " + BbsSite.this.pageSource);
                            Logger.debug(pageSource);
                            if (pageSource.length() > 0) {
                                registerParser(callback);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    public void onFailed(Header[] headers, byte[] content) {
                        callback.onNetWorkFailed();
                    }
                });
                loader.post(Gorilla.getInstance(), url, formEntity, "application/x-www-form-urlencoded");
            }
        }).start();
    }
    
    /**
     * Keeps an unsent reply under the subclass's draft key so it can be restored later.
     */
    public void saveReply2Draft(String content) {
        Logger.debug("message: " + content);
        Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
        editor.putString(getReplyScheme(), content);
        editor.apply();        
    }
    
    
    /**
     * Removes the draft key so no old draft is offered again.
     */
    public void clearReplyDraft() {
        Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
        editor.remove(getReplyScheme());
        editor.apply();
    }
    
    /**
     * The default needs no preparation before a new post, so it reports success at once; a site
     * that must fetch something first can override it.
     */
    public void beforePostNew(Callbacks.SimpleCallback callback) {
        Logger.debug("beforePostNew in");
        if (callback != null) {
            callback.onSucceed();
        } else {
            callback.onFailed();
        }
    }
    
    /**
     * Posts the reply form to the site's reply URL. Every decoded page, even an empty one, goes to
     * replyParser, which reports the result through the callback.
     */
    public void reply(final String title, final String content, final Callbacks.ResultCallback callback) {
        Logger.debug("reply in");
        new Thread(new Runnable() {
            public void run() {
                String url = getReplyURL();
                Logger.debug("url: " + url);
                
                UrlEncodedFormEntity formEntity = getReplyFormEntity(title, content);
                loader.setOnLoaderListener(new LoaderListener.HeaderLoaderCallback() {
                    public void onSuccess(Header[] headers, byte[] content) {
                        try {
                            pageSource = new String(content, getPageCoding());
                            Logger.debug("pageContent " + pageSource);
                            replyParser(callback);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    public void onFailed(Header[] headers, byte[] content) {
                        callback.onFailed();
                    }
                });
                loader.post(Gorilla.getInstance(), url, formEntity, "application/x-www-form-urlencoded");
            }
        }).start();
    }
    
    /**
     * Quoted replies go to the same URL as plain replies unless a subclass overrides this.
     */
    public String getReplyQuoteURL() {
        return getReplyURL();
    }
    
    /**
     * Same flow as reply but sent to getReplyQuoteURL; the form body comes from the same builder,
     * so it differs from a plain reply only where a subclass overrides the URL.
     */
    public void replyQuote(final String title, final String content, final Callbacks.ResultCallback callback) {
        Logger.debug("replyQuote in");
        new Thread(new Runnable() {
            public void run() {
                String url = getReplyQuoteURL();
                Logger.debug("url: " + url);
                
                UrlEncodedFormEntity formEntity = getReplyFormEntity(title, content);
                loader.setOnLoaderListener(new LoaderListener.HeaderLoaderCallback() {
                    public void onSuccess(Header[] headers, byte[] content) {
                        try {
                            pageSource = new String(content, getPageCoding());
                            Logger.debug("pageContent " + pageSource);
                            replyParser(callback);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    public void onFailed(Header[] headers, byte[] content) {
                        callback.onFailed();
                    }
                });
                loader.post(Gorilla.getInstance(), url, formEntity, "application/x-www-form-urlencoded");                
            }
        }).start();
    }
    
    /**
     * Posts a new topic form; unlike reply, the site's cookies are attached before sending, and
     * postNewParser reports the result.
     */
    public void postNew(final String title, final String content, final Callbacks.ResultCallback callback) {
        Logger.debug("postNew in");
        new Thread(new Runnable() {
            public void run() {
                String url = getPostNewURL();
                Logger.debug("url " + url);
                
                UrlEncodedFormEntity formEntity = getPostNewFormEntity(title, content);
                loader.setOnLoaderListener(new LoaderListener.HeaderLoaderCallback() {
                    public void onSuccess(Header[] headers, byte[] content) {
                        try {
                            pageSource = new String(content, getPageCoding());
                            Logger.debug("pageContent " + pageSource);
                            postNewParser(callback);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    public void onFailed(Header[] headers, byte[] content) {
                        callback.onFailed();
                    }
                });
                loader.setCookieStore(getCookieStore());
                loader.post(Gorilla.getInstance(), url, formEntity, "application/x-www-form-urlencoded");
            }
        }).start();
    }
    
    public void searchInit() {
        // Results go into the first-list cache, so each search starts from an empty list.
        firstListInit();
    }
    
    /**
     * Posts the search form and has searchParser store the results. An empty page skips parsing
     * but still reports success. The callback's byte array is named context here.
     */
    public void search(final String content, final Callbacks.SimpleCallback callback) {
        Logger.debug("search in");
        new Thread(new Runnable() {
            public void run() {
                Logger.debug("search content: " + content);
                String url = getSearchURL();
                UrlEncodedFormEntity formEntity = getSearchFormEntity(content);
                loader.setOnLoaderListener(new LoaderListener.HeaderLoaderCallback() {
                    public void onSuccess(Header[] headers, byte[] context) {
                        try {
                            pageSource = new String(context, getPageCoding());
                            Logger.debug("pageSource: " + pageSource);
                            if (pageSource != null && pageSource.length() > 0) {
                                searchParser();
                            }
                            callback.onSucceed();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    public void onFailed(Header[] headers, byte[] context) {
                        Logger.debug("error");
                        callback.onFailed(); 
                    }
                });
                loader.post(Gorilla.getInstance(), url, formEntity, "application/x-www-form-urlencoded");
            }
        }).start();
    }
    
    /**
     * Search results share the topic cache and filter, so they must be stored under the selected
     * site's ID to appear.
     */
    public Cursor getSearchCursor() {
        return getFirstListCursor();
    }
    
    /**
     * Search has no paging by default.
     */
    public Boolean hasSearchListMore() {
        return false;
    }
    
    /**
     * A search hit opens like a topic: its ID is stored and the post screen starts.
     */
    public void onSearchItemClick(long id, Context context) {
        onFirstListItemClick(id, context);
    }

    /**
     * Page jumping is off by default; a site that supports it overrides this, getJumpURL and
     * getCurrentPage together.
     */
    public Boolean canJump() {
        return false;
    }
    
    /**
     * Null by default, since canJump is false.
     */
    public String getJumpURL(int pageNum) {
        return null;   
    }
    
    /**
     * Page 0 by default, meaning no page is known.
     */
    public int getCurrentPage() {
        return 0;
    }
    
    /**
     * Title shown for the jump-to-page prompt, taken from string resources.
     */
    public String getJumpTitle() {
        return Gorilla.getInstance().getString(R.string.amhl_jump);
    }
    
    /**
     * Fetches the requested page of the current topic. The post cache is cleared only inside the
     * success handler, just before parsing, so a failed request keeps the current page, while a
     * successful one replaces it instead of appending.
     */
    public void jumpPage(final int page, final Callbacks.SimpleCallback callback) {
        Logger.debug("jumpPage");
        new Thread(new Runnable() {
            public void run() {
                String url = getJumpURL(page);
                Logger.debug("url: " + url);
                loader.get(url, new LoaderListener.HeaderLoaderCallback() {
                    public void onSuccess(Header[] headers, byte[] content) {
                        try {
                            bbsSecondCacheManager.deleteAll(); 
                            pageSource = new String(content, getPageCoding());
                            Logger.debug("pageSource " + pageSource);
                            if (pageSource != null && pageSource.length() > 0) {
                                secondListParser();
                            }
                            callback.onSucceed();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    public void onFailed(Header[] headers, byte[] content) {
                        callback.onFailed();
                    }
                });
            }
        }).start();
    }
    
    //Custom
    public abstract UrlEncodedFormEntity getSearchFormEntity(String searchContent);
    /**
     * Returns the address the search form is posted to.
     */
    public abstract String getSearchURL();
    /**
     * Reply target; it also serves quoted replies through getReplyQuoteURL.
     */
    public abstract String getReplyURL();
    /**
     * Preference key under which getUserID and updateUserID keep this site's user ID.
     */
    public abstract String getUserIDScheme();
    /**
     * Preference key under which getAuthor and updateAuthor keep this site's author name.
     */
    public abstract String getAuthorScheme();
    public abstract UrlEncodedFormEntity getRegisterFormEntity(Bundle bundle);
    public abstract String getRegisterURL();
    public abstract UrlEncodedFormEntity getReplyFormEntity(String title, String content);
    public abstract UrlEncodedFormEntity getPostNewFormEntity(String title, String content);
    /**
     * Each parser reads the pageSource just decoded by its caller; the ones given a callback
     * report the outcome themselves.
     */
    public abstract void registerParser(Callbacks.LoadCallback callback);
    public abstract void replyParser(Callbacks.ResultCallback callback);
    /**
     * Called by loadSecondList, reLoadSecondList, loadSecondListMore and jumpPage; it fills the
     * post cache and can store the next post URL.
     */
    public abstract void secondListParser();
    /**
     * Fills the topic cache with search results, which getSearchCursor then reads.
     */
    public abstract void searchParser();
    
    /**
     * The same form content type the posting methods send.
     */
    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }
    
    /**
     * String resource shown when a request fails for lack of network.
     */
    public int getNoNetWorkStringID() {
        return R.string.http_error;
    }

    /**
     * The label names the view a toggle would switch to: in all-posts mode it offers "this
     * author", and in author-only mode it offers "all". An unknown type returns 0.
     */
    public int getAuthorStringID() {
        int id = 0;
        switch (getSecondListType()) {
            case SECOND_LIST_ALL_TYPE:
                id = R.string.amhl_menu_this_author;
                break;
            case SECOND_LIST_AUTHOR_TYPE:
                id = R.string.amhl_menu_all_author;
                break;
            default :
                Logger.error("wrong type.");
                break;
        }
        return id;
    }
}
