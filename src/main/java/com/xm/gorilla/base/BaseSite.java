/*
 * Provides the shared base for content sources: a static lookup that returns the singleton for the
 * current site type, plus default login, posting and draft behaviour that subclasses shape by
 * overriding hook methods that here return null or false. Login and new posts follow one path: a
 * background thread builds a URL-encoded form from hooks, attaches this instance's cookie store to
 * loginLoader and posts it, and the listener decodes the reply with getPageCoding before handing
 * it to loginParser or postNewParser. Credentials, token and draft texts live in the application's
 * SharedPreferences under keys supplied by the scheme hooks. Login state lives only in memory.
 */
package com.xm.gorilla.base;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.loopj.android.http.PersistentCookieStore;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.bbs.Amhl;
import com.xm.gorilla.bbs.TalkBbs;
import com.xm.gorilla.bbs.ZdBBS;
import com.xm.gorilla.callback.AutoReader;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.callback.LoaderListener;
import com.xm.gorilla.ifeng.IFengSource;
import com.xm.gorilla.job.FirstListManager;
import com.xm.gorilla.job.JobBoard;
import com.xm.gorilla.site.AmhlNewsParser;
import com.xm.gorilla.site.ChinaNewsParser;
import com.xm.gorilla.site.DuanwenxueSite;
import com.xm.gorilla.site.HistoryTodaySource;
import com.xm.gorilla.site.HuanqiuNewsSource;
import com.xm.gorilla.site.Mob163Site;
import com.xm.gorilla.site.NetEaseNewsParser;
import com.xm.gorilla.site.QtBlogListProvider;
import com.xm.gorilla.site.SinaMobileListProvider;
import com.xm.gorilla.site.SinaNewsList;
import com.xm.gorilla.site.TencentNews;
import com.xm.gorilla.site.YispaceSource;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.ResourceLoader;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.client.entity.UrlEncodedFormEntity;

public abstract class BaseSite extends AutoReader {
    /**
     * Sent as the content type of every form post made by login and postNew, matching the
     * URL-encoded form entities those methods send.
     */
    public final String CONTENT_TYPE = "application/x-www-form-urlencoded";

    private ResourceLoader loader = new ResourceLoader();
    /**
     * Shared by login and postNew: each call installs its own listener and calls clean before
     * posting, so a reply goes to whichever of the two set the listener last.
     */
    public ResourceLoader loginLoader = new ResourceLoader();
    /**
     * Created once per instance and attached to loginLoader before every post, so cookies received
     * by the login request go out again with later postNew requests.
     */
    private PersistentCookieStore cookieStore;
    private String prevFirstListURL;

    public PersistentCookieStore getCookieStore() {
        return this.cookieStore;
    }

    public String getPageSource() {
        return pageSource;
    }

    /**
     * Written by postNew's success listener just before postNewParser runs, so the parser reads
     * the reply from here rather than from an argument; login never writes it.
     */
    public String pageSource;


    public BaseSite() {
        // The application singleton serves as the context for the library's persistent cookie
        // store.
        cookieStore = new PersistentCookieStore(Gorilla.getInstance());
    }

    // Picks the site implementation matching the current site type.
    public static BaseSite getSite() {
        // Several codes share one source, e.g. type 126 falls into the 124/126/127 group and
        // yields TalkBbs.getInstance(), and both 1221 and 1222 yield JobBoard; each branch returns
        // that class's shared instance, not a new object.
        BaseSite site = null;
        switch (Gorilla.getInstance().getSiteType()) {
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
            case 120:
            case 1200:
                site = SinaMobileListProvider.getInstance();
                break;
            case 111:
                site = TencentNews.getInstance();
                break;
            case 100:
                site = Mob163Site.getInstance();
                break;
            case 1201:
                site = SinaNewsList.getInstance();
                break;
            case 125:
                site = IFengSource.getInstance();
                break;
            case 114:
                site = FirstListManager.getInstance();
                break;
            case 113:
            case 115:
            case 11300:
            case 11301:
                site = Amhl.getInstance();
                break;
            case 1220:
                site = AmhlNewsParser.getInstance();
                break;
            case 118:
                site = DuanwenxueSite.getInstance();
                break;
            case 1221:
                site = JobBoard.getInstance();
                break;
            case 1222:
                site = JobBoard.getInstance();
                break;
            case 129: {
                site = NetEaseNewsParser.getInstance();
                break;
            }
            case 133: {
                site = QtBlogListProvider.getInstance();
                break;
            }
            case 105: {
                site = ChinaNewsParser.getInstance();
                break;
            }
            case 131: {
                site = HuanqiuNewsSource.getInstance();
                break;
            }
            case 112: {
                site = YispaceSource.getInstance();
                break;
            }
            case 1500: {
                site = HistoryTodaySource.getInstance();
                break;
            }
            default:
                // An unknown type is only logged, so getSite returns null and callers must check
                // for it.
                Logger.error("wrong type");
                break;
        }

        return site;
    }

    /**
     * Charset used to turn response bytes into text in both login and postNew; a subclass whose
     * pages use another encoding overrides it.
     */
    public String getPageCoding() {
        return "UTF-8";
    }

    public String getUserNameScheme() {
        return null;
    }

    public String getPassWordScheme() {
        return null;
    }

    private String inputUserName;
    private String inputPassWord;

    public void setInputUserName(String inputUserName) {
        this.inputUserName = inputUserName;
    }

    public void setInputPassWord(String inputPassWord) {
        this.inputPassWord = inputPassWord;
    }

    public String getInputUserName() {
        return this.inputUserName;
    }

    public String getInputPassWord() {
        return this.inputPassWord;
    }

    public String getLoginURL() {
        return null;
    }

    /**
     * Returns at once; the result arrives later through callback, from the loader's listener, with
     * onNetWorkFailed on a failed request and whatever loginParser reports on success.
     */
    public void login(final String userName, final String passWord, final Callbacks.RetryLoadCallback callback) {
        Logger.debug("userName: " + userName);
        Logger.debug("passWord: ***");
        Thread loginThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Stored before the request so loginParser and other code can read the submitted
                // values through getInputUserName and getInputPassWord once the reply arrives.
                setInputUserName(userName);
                setInputPassWord(passWord);
                String url = getLoginURL();
                Logger.debug("url: " + url);
                // Subclass hook; with the base defaults both the URL and this entity are null.
                UrlEncodedFormEntity formEntity = geLoginFormEntity(userName, passWord);

                loginLoader.setOnLoaderListener(new LoaderListener.HeaderLoaderCallback() {
                    @Override
                    public void onSuccess(Header[] headers, byte[] response) {

                        try {
                            String page = new String(response, getPageCoding());
                            Logger.debug("page: " + page);

                            // An empty reply skips loginParser, so callback is never called in
                            // that case.
                            if (page.length() > 0) {
                                loginParser(page, callback);
                            }
                        } catch (UnsupportedEncodingException e) {
                            // If getPageCoding names a charset the platform lacks, the stack trace
                            // is printed and no callback method runs.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(Header[] headers, byte[] errorResponse) {
                        Logger.debug("error");
                        callback.onNetWorkFailed();
                    }
                });
                // The loader is cleaned and given the cookie store on every call, so settings left
                // by an earlier login or postNew do not carry over, while session cookies do.
                loginLoader.clean();
                loginLoader.setCookieStore(cookieStore);
                loginLoader.post(Gorilla.getInstance(), url, formEntity, CONTENT_TYPE);
            }
        });
        loginThread.start();
    }

    /**
     * Base version does nothing, so unless a subclass overrides it a successful login reply never
     * reaches callback.
     */
    public void loginParser(String page, Callbacks.RetryLoadCallback loadCallback) {
    }


    /**
     * Kept only in memory and starts false; setLogin and logout are the only writers here.
     */
    private Boolean isLogin = false;

    public Boolean isLogin() {
        return isLogin;
    }

    public void setLogin(Boolean login) {
        isLogin = login;
    }

    public void updateUserName(String userName) {
        Logger.debug("userName: " + userName);

        if (userName != null) {
            SharedPreferences preferences = Gorilla.getInstance().getSharedPreferences();
            SharedPreferences.Editor editor = preferences.edit();
            // Stored under the key from getUserNameScheme; null input is rejected, but an empty
            // string is stored.
            editor.putString(getUserNameScheme(), userName);
            editor.apply();

        } else {
            Logger.error("wrong param");
        }
    }

    public void updatePassWord(String passWord) {
        Logger.debug("passWord: ***");

        if (passWord != null) {
            SharedPreferences preferences = Gorilla.getInstance().getSharedPreferences();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(getPassWordScheme(), passWord);
            editor.apply();

        } else {
            Logger.error("wrong param");
        }
    }

    public void updateToken(String token) {
        Logger.debug("token: ***");

        // Unlike the user name and password updates, isEmpty rejects both null and "", so an empty
        // token is logged as a wrong param and the old token stays.
        if (!StringUtils.isEmpty(token)) {
            SharedPreferences preferences = Gorilla.getInstance().getSharedPreferences();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(getTokenScheme(), token);
            editor.apply();

        } else {
            Logger.error("wrong param");
        }
    }

    public String getUserName() {
        SharedPreferences preferences = Gorilla.getInstance().getSharedPreferences();
        // Returns null when nothing was saved under the scheme key, which autoLogin treats as no
        // stored credentials.
        String userName = preferences.getString(getUserNameScheme(), null);

        return userName;
    }

    public String getPassWord() {
        SharedPreferences preferences = Gorilla.getInstance().getSharedPreferences();
        String pwd = preferences.getString(getPassWordScheme(), null);

        return pwd;
    }

    public String getToken() {
        SharedPreferences preferences = Gorilla.getInstance().getSharedPreferences();
        String pwd = preferences.getString(getTokenScheme(), null);

        return pwd;
    }

    public void clearToken() {
        SharedPreferences preferences = Gorilla.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();

        // Removes only the token; stored user name and password stay, so autoLogin can still run
        // afterwards.
        editor.remove(getTokenScheme());

        editor.apply();

    }

    public UrlEncodedFormEntity geLoginFormEntity(String userName, String passWord) {
        return null;
    }

    public String getLogoutURL() {
        return null;
    }

    /**
     * Makes no network request: it clears the in-memory flag and calls onSucceed on the caller's
     * thread before returning.
     */
    public void logout(Callbacks.RetryLoadCallback callback) {
        setLogin(false);
        callback.onSucceed();
    }

    public Boolean needLogin() {
        return false;
    }

    public void autoLogin(Callbacks.RetryLoadCallback callback) {
        Logger.debug("autoLogin");

        // Both values must be saved; getUserName and getPassWord read preferences again for the
        // login call, and if either is missing onFailed is called at once with an empty message.
        if (getUserName() != null && getPassWord() != null) {
            login(getUserName(), getPassWord(), callback);

        } else {
            callback.onFailed("");
            Logger.debug("no user name or password.");
        }
    }

    /**
     * Subclasses supply the list URL; prevFirstListURL below is a plain holder that this class
     * only stores and returns.
     */
    public abstract String getFirstListURL();

    public void setPrevFirstListURL(String prevFirstListURL) {
        this.prevFirstListURL = prevFirstListURL;
    }

    public String getPrevFirstListURL() {
        return prevFirstListURL;
    }

    public abstract void firstListParser(Callbacks.SimpleCallback callback);

    public abstract void rootListParser(Callbacks.SimpleCallback callback);

    public Boolean isPostBtShow() {
        return false;
    }

    public String getSubjectScheme() {
        return null;
    }

    /**
     * Draft text is written under the key from getSubjectScheme; the message and phone drafts
     * below follow the same save, read and clear pattern with their own scheme keys.
     */
    public void saveSubject2Draft(String content) {
        Logger.debug("content: " + content);
        SharedPreferences preferences = Gorilla.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(getSubjectScheme(), content);
        editor.apply();
    }

    public String getMessageScheme() {
        return null;
    }

    public void clearPostDraftSubject() {
        SharedPreferences preferences = Gorilla.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(getSubjectScheme());
        editor.apply();
    }

    public void saveMessage2Draft(String content) {
        Logger.debug("content: " + content);
        SharedPreferences preferences = Gorilla.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(getMessageScheme(), content);
        editor.apply();
    }

    public void clearPostDraftMessage() {
        SharedPreferences preferences = Gorilla.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(getMessageScheme());
        editor.apply();
    }

    public String getSubjectDraftSub() {
        // Returns null when no subject draft was saved under the scheme key.
        return Gorilla.getInstance().getSharedPreferences().getString(getSubjectScheme(), null);
    }

    public String getMessageDraft() {
        return Gorilla.getInstance().getSharedPreferences().getString(getMessageScheme(), null);
    }

    public String getPhoneScheme() {
        return null;
    }

    public String getPhoneDraft() {
        return Gorilla.getInstance().getSharedPreferences().getString(getPhoneScheme(), null);
    }

    public void savePhone2Draft(String content) {
        Logger.debug("content: " + content);
        SharedPreferences preferences = Gorilla.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(getPhoneScheme(), content);
        editor.apply();
    }

    public void clearPhoneDraft() {
        SharedPreferences preferences = Gorilla.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(getPhoneScheme());
        editor.apply();
    }

    public Boolean hasPostCategory() {
        return false;
    }

    public String getReplyScheme() {
        return null;
    }

    public String getReplyDraft() {
        // Only a reader is defined here; the reply draft is saved elsewhere under the key from
        // getReplyScheme.
        return Gorilla.getInstance().getSharedPreferences().getString(getReplyScheme(), null);
    }

    public String getTokenScheme() {
        return null;
    }

    public String getRegisterConfirm() {
        return null;
    }

    public String[] getPostCategory() {
        return null;
    }

    public int getSelectedPostCategory() {
        // Base defaults keep no category state: the getter always returns 0 and the updater below
        // only logs the position.
        return 0;
    }

    public void updateSelectedPostCategory(int pos) {
        Logger.debug("new pos " + pos);
    }

    public int getPostBodyHint() {
        // Returns string resource ids for input hints rather than text; the same tips resource
        // serves both post body and title.
        return R.string.tips;
    }

    public int getPostTitleHint() {
        return R.string.tips;
    }

    public int getReplyBodyHint() {
        return R.string.amhl_reply_commit_hint;
    }

    public String getReplyQuote() {
        return null;
    }

    /**
     * Same asynchronous pattern as login but with its own URL and form hooks; results go to
     * callback, with onFailed on a failed request.
     */
    public void postNew(final Bundle params, final Callbacks.ResultCallback callback) {
        Logger.debug("post new ");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String url = getPostNewURL();
                Logger.debug("url: " + url);
                UrlEncodedFormEntity formEntity = getPostNewFormEntity(params);

                loginLoader.setOnLoaderListener(new LoaderListener.HeaderLoaderCallback() {
                    @Override
                    public void onSuccess(Header[] headers, byte[] response) {

                        try {
                            // Decoded with getPageCoding; no length check here, so postNewParser
                            // runs even on an empty reply.
                            pageSource = new String(response, getPageCoding());
                            Logger.debug("page: " + pageSource);
                            postNewParser(callback);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(Header[] headers, byte[] errorResponse) {
                        Logger.debug("error");
                        callback.onFailed();
                    }
                });
                loginLoader.clean();
                loginLoader.setCookieStore(cookieStore);
                loginLoader.post(Gorilla.getInstance(), url, formEntity, CONTENT_TYPE);
            }
        });
        thread.start();
    }

    public String getPostNewURL() {
        return null;
    }

    public UrlEncodedFormEntity getPostNewFormEntity(Bundle params) {
        return null;
    }

    /**
     * Base version does nothing, so callback gets no result on success unless a subclass overrides
     * it.
     */
    public void postNewParser(Callbacks.ResultCallback callback) {
    }

    public int getUserNameHint() {
        // Returns resource ids for the login form hints, overridable per source.
        return R.string.amhl_username_tip;
    }

    public int getPassWordHint() {
        return R.string.amhl_password_tip;
    }
}
