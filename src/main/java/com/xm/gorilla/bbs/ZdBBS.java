/*
 * Adapts one forum site to the BbsSite framework: it builds that site's URLs and form bodies,
 * scrapes its HTML thread and post pages into the first and second cache managers, and reads its
 * JSON answers to login, registration and new-thread requests. Login takes two requests: login()
 * GETs the login URL, getHashCode(String) stores the FORM_HASH found in that JSON answer, and
 * loginZd then POSTs the form on a new thread for loginParser to read. Replying relies on
 * secondListParser having captured the quick-post form action and hash from the last thread page.
 * Posting a thread relies on latestListParser having found the new-thread link, then beforePostNew
 * reading formHash, the form action and the categories. State is kept in this instance's fields
 * and in shared preferences keys starting with "zd_".
 */
package com.xm.gorilla.bbs;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.base.BbsSite;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.callback.LoaderListener;
import com.xm.gorilla.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import me.gorilla.model.ForumPost;
import me.gorilla.model.ForumThread;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ZdBBS extends BbsSite {

    /**
     * Values returned by the app's menu index; COMMON_INDEX (1) is also reused as the offset that
     * skips the placeholder category option and as the search page number.
     */
    private static final int LATEST_INDEX   = 0;
    private static final int COMMON_INDEX   = 1;

    private static final int LAST_TOPIC     = 100;
    private static final int LAST_POST      = 101;
    private static final int MY_POST        = 102;
    private static final int MORE_MAX_LEN   = 150;

    private static final int STATUS_FAILED  = 0;
    private static final int STATUS_SUCCESS = 1;

    private static final String POST_DRAFT_SUBJECT = "zd_draft_subject";
    private static final String POST_DRAFT_MESSAGE = "zd_draft_message";

    /**
     * Shared instance, created by the first getInstance call.
     */
    private static ZdBBS instance           = null;

    private int mPage;
    private int mFirstListTotalPage;
    private int mSecondPage;
    private int mSecondListTotalPage;
    /**
     * HTML signature line appended to the end of every reply and new-thread message body.
     */
    private String fromGorilla;

    /**
     * Href of the new-thread button on the first list page; beforePostNew GETs this URL, so it
     * stays null until latestListParser has seen the button once.
     */
    private String postNewURL;
    /**
     * Action and FORM_HASH of the quick-post form, both taken from the most recent thread page;
     * they keep their old values when a page has no such form.
     */
    private String replyAction;
    private String replyHashCode;
    private String replyQuoteURL;

    public ZdBBS() {
        super();

        Logger.debug("ZdBBS");

        //声明来自本软件
        StringBuilder sb = new StringBuilder();
        // Builds an anchor whose href is the homepage_url string resource, opening in a new
        // window.
        sb.append("本楼来自：<a href=\"")
                .append(Gorilla.getInstance().getString(R.string.homepage_url))
                .append("\" target=\"_blank\">")
                .append("畅游助手")
                .append("</a>");
        fromGorilla = sb.toString();
    }

    /**
     * The first call creates the object and every later call returns that same object.
     */
    public static ZdBBS getInstance() {
        if (instance == null) {
            instance = new ZdBBS();
        }
        return instance;
    }

    /**
     * 该论坛需要登录.
     */
    @Override
    public Boolean needLogin() {
        return true;
    }

    @Override
    public void firstListInit() {
        super.firstListInit();

        // Resets paging, and turns the category flag off so that getPostNewFormEntity omits
        // typeid1 until beforePostParser finds categories.
        mPage = 1;
        mFirstListTotalPage = 0;
        hasPostCategory = false;
    }

    /**
     * 是否显示发帖按钮
     */
    @Override
    public Boolean isPostBtShow() {
        // Menu index 0 hides the post button and 1 shows it; any other index is logged and also
        // yields false.
        Boolean ret = false;
        switch (Gorilla.getInstance().getMenuIndex()) {
            case LATEST_INDEX:
                ret = false;
                break;
            case COMMON_INDEX:
                ret = true;
                break;
            default:
                Logger.error("wrong type");
                break;
        }

        return ret;
    }

    @Override
    public String getFirstListURL() {
        // The path held by the app singleton for the current board is appended to the plain-HTTP
        // base; a path p gives BASE_URL + p.
        StringBuilder sb = new StringBuilder();
        sb.append(BASE_URL).append(Gorilla.getInstance().getURL());
        return sb.toString();
    }

    /**
     * 最近更新版块的内容解析.
     */
    private void latestListParser() {
        Logger.debug("latestListParser in");
        // The next URL is cleared first so that a last page without a next link leaves no stale
        // next URL behind.
        clearFirstListNextURL();

        // The selected site id tags every cached thread row, so rows are tied to the site they
        // were scraped from.
        String uid = String.valueOf(Gorilla.getInstance().getSelectedSite());
        Logger.debug("uid: " + uid);
        String subjectEle = null;
        String urlEle = null;
        // Declared outside the loop and not reset per row, so a row lacking the username or views
        // element keeps the previous row's text; only the first row falls back to the empty
        // string.
        String summaryEle = "";
        String moreEle = "";
        Document doc = Jsoup.parse(getPageSource());
        // Each matched div.row holds one thread.
        Elements divs = doc.select("div.list-group-item.thread > div.row");
        Logger.debug("divs " + divs.size());
        for (Element div : divs) {
            // The link carrying accesskey x gives both the title text and the thread URL.
            Element _eles = div.select("a[accesskey=x]").first();
            subjectEle = _eles.text();
            urlEle = _eles.attr("href");
            Logger.debug("subject: " + subjectEle);
            Logger.debug("url: " + urlEle);

            _eles = div.select("div.col.username.text-truncate").first();
            if (null != _eles) {
                summaryEle = _eles.text();
            } else {
                Logger.error("not find summaryEle");
            }
            Logger.debug("summary: " + summaryEle);

            _eles = div.select("div.col.views").first();
            if (null != _eles) {
                moreEle = _eles.text();
            } else {
                Logger.error("not find more ele");
            }
            Logger.debug("more " + moreEle);

            //插入数据库
            ForumThread thread = new ForumThread();
            thread.setUid(uid);
            thread.setTitle(subjectEle);
            thread.setSummary(summaryEle);
            thread.setMore(moreEle);
            thread.setUrl(urlEle);
            bbsFirstCacheManager.insert(thread);
        }

        String nextURL = null;
        // The next link is the pagination anchor whose own text equals the story_next_page string,
        // so a change to that string breaks paging.
        Element ele = doc.select("nav > ul.pagination > li.page-item > a[href]:containsOwn("
                + Gorilla.getInstance().getString(R.string.story_next_page) + ")").first();
        if (null != ele) {
            nextURL = ele.attr("href");
            Logger.debug("url: " + nextURL);
            updateFirstListNextURL(nextURL);
        } else {
            Logger.debug("no more next page.");
        }

        // Only updated when the button exists, so a page without it leaves the earlier postNewURL
        // in place.
        ele = doc.select("div.col-lg-4>a.btn.btn-primary.float-right").first();
        if (null != ele) {
            postNewURL = ele.attr("href");
            Logger.debug("postNewURL " + postNewURL);
        } else {
            Logger.error("not found post thread.");
        }
    }

    @Override
    public void firstListParser(Callbacks.SimpleCallback listener) {
        // Parses synchronously, and the callback is not used.
        latestListParser();
    }

    @Override
    public void rootListParser(Callbacks.SimpleCallback callback) {

    }

    @Override
    public void setListSelectID(Long id) {

    }

    @Override
    public void secondListParser() {
        Logger.debug("secondListParser in");
        clearSecondListNextURL();

        // The selected thread's id tags every cached post, linking posts to their thread.
        String uid = String.valueOf(getSelectedFirstID());
        Logger.debug("uid: " + uid);
        // url is not reset per post, so a post without a quote link inherits the previous post's
        // url; summary is reset to null each time.
        String userName = null;
        String summary = null;
        String url = null;
        String nextURL = null;
        Element ele = null;

        Document doc = Jsoup.parse(getPageSource());
        Elements divs = doc.select("div.card div.card-body.postlist > div.media");
        Logger.debug("divs size " + divs.size());
        Element _eles = null;
        for (Element div : divs) {
            //url
            _eles = div.select("div.grey.mod >  a[href]").first();
            if (null != _eles)  {
                url = _eles.attr("href");
                Logger.debug("quoteURL " + url);
            } else {
                Logger.error("not found quoteURL.");
            }

            //summery
            _eles = div.select("div[tabindex=-1]").first();
            if (null != _eles)  {
                summary = _eles.html();
                summary = getEmbedMusic(summary);
                Logger.debug("summary: " + summary);
            } else {
                summary = null;
            }

            //username
            ele = div.select("div.post-meta > span > a").first();
            if (null != ele) {
                userName = ele.text();
                Logger.debug("username: " + userName);
            } else {
                //未找到用户名时使用占位名
                userName = "ooo";
            }

            ForumPost post = new ForumPost();;
            post.setUid(uid);
            post.setUserName(userName);
            // Setters run only for non-null values, so the ForumPost defaults remain otherwise.
            if (null !=  url) {
                post.setUrl(url);
            }
            if (null != summary) {
                post.setSummary(summary);
            }

            //插入数据库
            bbsSecondCacheManager.insert(post);

        }//for (Element div : divs) {

        Logger.debug("end");

        //下一页
        ele = doc.select("nav > ul.pagination").first();
        if (null != ele
                && null != ele.select("a").first()) {
            for (Element _ele : ele.select("a")) {
                if (_ele.text().equals(Gorilla.getInstance().getString(R.string.story_next_page))) {
                    nextURL = _ele.attr("href");
                    Logger.debug("url: " + nextURL);
                    updateSecondListNextURL(nextURL);
                    break;
                }
            }
        }

        //reply
        ele = doc.select("form#quick_post_form").first();
        if (ele != null) {
            replyAction = ele.attr("action");
            Logger.debug("replyAction: " + replyAction);
            ele = ele.select("input[name=FORM_HASH]").first();
            if (ele != null) {
                replyHashCode = ele.attr("value");
                Logger.debug("replyHashCode: " + replyHashCode);
            }
        }
    }

    @Override
    public UrlEncodedFormEntity geLoginFormEntity(String userName, String passWord) {
        Logger.debug("userName: " + userName);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("FORM_HASH", getHashCode()));
        long clienttime = System.currentTimeMillis() / 1000L;
        params.add(new BasicNameValuePair("clienttime", String.valueOf(clienttime)));
        params.add(new BasicNameValuePair("email", userName));
        params.add(new BasicNameValuePair("password", passWord));

        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(params, getPageCoding());
        } catch (UnsupportedEncodingException e) {
            Logger.error("error: " + e.getMessage());
            e.printStackTrace();
        }

        return entity;
    }

    private static final String GROUP_ID_MESSAGE = "zd_group_id";
    /**
     * Returns 0 when nothing has been stored; reply and replyQuote refuse to post when it equals
     * 6.
     */
    private int getGroupID() {
        return Gorilla.getInstance().getSharedPreferences()
                .getInt(GROUP_ID_MESSAGE, 0);
    }
    protected void updateGroupID(int uid) {
        Logger.debug("uid: " + uid);
        SharedPreferences.Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
        editor.putInt(GROUP_ID_MESSAGE, uid);
        editor.apply();
    }

    private static final String HASH_CODE_ID    = "zd_hash_code_id";

    /**
     * Returns null until a login page has yielded a hash.
     */
    private String getHashCode() {
        return Gorilla.getInstance().getSharedPreferences()
                .getString(HASH_CODE_ID, null);
    }
    private void updateHashCode(String hashCode) {
        Logger.debug("hashCode: " + hashCode);
        SharedPreferences.Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
        editor.putString(HASH_CODE_ID, hashCode);
        editor.apply();
    }

    /**
     * 通过login url拿到loginHashCode
     * @param pageContent
     */
    void getHashCode(String pageContent) {
        if (pageContent != null
                && pageContent.length() > 0) {
            try {
                JSONObject jsDocument = new JSONObject(pageContent);
                String loginHashCode = null;
                JSONObject jMessage = jsDocument.optJSONObject("message");
                if (jMessage != null) {
                    String data = jMessage.optString("body");
                    if (data != null && data.length() > 0) {
                        Document doc = Jsoup.parse(data);
                        Element ele = doc.select("input[name=FORM_HASH]").first();
                        if (ele != null) {
                            loginHashCode = ele.attr("value");
                            Logger.debug("loginHashCode: " + loginHashCode);
                            updateHashCode(loginHashCode);
                        } else {
                            Logger.error("wrong");
                        }
                    } else {
                        Logger.error("body error");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.error(e.getMessage());
            }
        }
    }

    /**
     * Runs on a new thread. The typed name and password are saved first so that loginParser can
     * persist them once the server accepts them.
     */
    private void loginZd(final String userName, final String passWord,
                         final Callbacks.RetryLoadCallback listener) {
        Logger.debug("userName: " + userName);
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                setInputUserName(userName);
                setInputPassWord(passWord);

                String url = getLoginURL();
                Logger.debug("url: " + url);

                final UrlEncodedFormEntity formEntity = geLoginFormEntity(userName, passWord);
                loginLoader.setOnLoaderListener(new LoaderListener.HeaderLoaderCallback() {
                    @Override
                    public void onSuccess(Header[] headers, byte[] result) {
                        try {
                            String pageContent = new String(result, getPageCoding());
                            Logger.debug("page: " + pageContent);
                            // An empty body returns without calling any listener method.
                            if (pageContent.length() <= 0) {
                                return;
                            }

                            loginParser(pageContent, listener);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(Header[] headers, byte[] result) {
                        Logger.debug("error");
                        listener.onNetWorkFailed();
                    }
                });
                // The loader is cleaned and given the cookie store again just before POSTing,
                // after the listener has been set.
                loginLoader.clean();
                loginLoader.setCookieStore(getCookieStore());
                loginLoader.post(Gorilla.getInstance(), url, formEntity, getContentType());
            }
        });
        thread.start();
    }

    @Override
    public void login(final String userName, final String passWord,
                      final Callbacks.RetryLoadCallback listener) {
        // A GET of the login URL comes first to obtain the FORM_HASH; both this GET and the later
        // POST use getCookieStore().
        loginLoader.clean();
        loginLoader.setCookieStore(getCookieStore());
        loginLoader.get(getLoginURL(), new LoaderListener.HeaderLoaderCallback() {
            @Override
            public void onSuccess(Header[] headers, byte[] result) {
                try {
                    String pageContent = new String(result, getPageCoding());
                    // loginZd runs even if no hash was found, sending whatever hash is already
                    // stored, possibly null.
                    getHashCode(pageContent);
                    loginZd(userName, passWord, listener);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Header[] headers, byte[] result) {
                listener.onNetWorkFailed();
            }
        });
    }

    @Override
    public void loginParser(String pageContent,
                            Callbacks.RetryLoadCallback listener) {
        Logger.debug("loginParser ");
        JSONObject jsDocument = null;
        JSONObject jsChild = null;
        try {
            jsDocument = new JSONObject(pageContent);
            // getInt throws when status is missing; the catch below then reports the exception
            // message through onFailed.
            int status = jsDocument.getInt("status");
            switch (status) {
                case 0: {
                    String errorMsg = jsDocument.getString("message");
                    //已经登录的话，返回已经登录了，这里做特殊处理
                    if (errorMsg.contains("您已经登陆了。")) {
                        setLogin(true);
                        listener.onSucceed();
                    } else {
                        setLogin(false);
                        listener.onFailed(errorMsg);
                    }
                }
                    break;
                case 1:
                    // Status 1 carries message.user; optString gives "" and optInt gives 0 for
                    // absent fields, so a partial user object still counts as success.
                    jsChild = jsDocument.getJSONObject("message").getJSONObject("user");
                    String zdck = jsChild.optString("zdck");
                    String uid = jsChild.optString("uid");
                    int groupid = jsChild.optInt("groupid");
                    Logger.debug("zdck " + zdck);
                    Logger.debug("uid " + uid);
                    Logger.debug("groupid " + groupid);
                    //执行登录
                    setLogin(true);
                    //保存登陆成功的用户名
                    updateUserName(getInputUserName());
                    //保存登陆成功的密码
                    updatePassWord(getInputPassWord());
                    updateAuthor(zdck);
                    updateUserID(uid);
                    // Stored so that reply can later check the group id.
                    updateGroupID(groupid);

                    listener.onSucceed();
                    break;
                default:
                    // Any status other than 0 or 1 fails with the message text, or "" when absent.
                    String errorMsg = jsDocument.optString("message");
                    Logger.error("error known status");
                    listener.onFailed(errorMsg);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onFailed(e.getMessage());
        }
    }

    @Override
    public void logout(final Callbacks.RetryLoadCallback listener) {
        // Runs on a new thread; redirects are followed, circular ones allowed, at most 3, with the
        // previous list URL as Referer.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String url = getLogoutURL();
                Logger.debug("url: " + url);

                loginLoader.setEnableRedirects(true);
                loginLoader.setParameter("http.protocol.allow-circular-redirects", true);
                loginLoader.setParameter("http.protocol.max-redirects", 3);
                loginLoader.setCookieStore(getCookieStore());
                loginLoader.addHeader("Referer", getPrevFirstListURL());
                loginLoader.get(url, new LoaderListener.HeaderLoaderCallback() {
                    @Override
                    public void onSuccess(Header[] headers, byte[] result) {
                        try {
                            // The page reached after logout is stored as the page source and
                            // parsed as the first list.
                            pageSource = new String(result, getPageCoding());
                            Logger.debug("pageSource: " + pageSource);

                            // Login is cleared before the list is reset and reparsed, so the
                            // refreshed list reflects the logged-out state.
                            setLogin(false);
                            firstListInit();
                            firstListParser(null);

                            listener.onSucceed();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(Header[] headers, byte[] result) {
                        Logger.debug("error");
                        listener.onNetWorkFailed();
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    public void downloadContent() {

    }

    /**
     * 注册
     */
    @Override
    public UrlEncodedFormEntity getRegisterFormEntity(Bundle bundle) {
        // Bundle keys arg1, arg2 and arg3 hold name, password and email; name and password are
        // saved so registerParser can persist them on success.
        String userName = bundle.getString("arg1");
        String passWord = bundle.getString("arg2");
        String email = bundle.getString("arg3");
        setInputUserName(userName);
        setInputPassWord(passWord);
        Logger.debug("userName " + userName);
        Logger.debug("email " + email);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("FORM_HASH", getHashCode()));
        long clienttime = System.currentTimeMillis() / 1000L;
        params.add(new BasicNameValuePair("clienttime", String.valueOf(clienttime)));
        params.add(new BasicNameValuePair("username", userName));
        params.add(new BasicNameValuePair("password", passWord));
        // The same password fills the confirmation field.
        params.add(new BasicNameValuePair("password2", passWord));
        params.add(new BasicNameValuePair("email", email));

        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(params, getPageCoding());
        } catch (UnsupportedEncodingException e) {
            Logger.error("error: " + e.getMessage());
            e.printStackTrace();
        }

        return entity;
    }

    @Override
    public void registerParser(Callbacks.LoadCallback listener) {
        JSONObject jsDocument = null;
        JSONObject jsChild = null;
        try {
            // Reads the stored page source. Status 1 is handled like a login reply and stores
            // name, password, author, user id and group id; any other status clears login and
            // fails with the message.
            jsDocument = new JSONObject(getPageSource());
            int status = jsDocument.optInt("status");
            if (status == 1) {
                String message = jsDocument.optString("message");
                if (message != null && message.length() > 0) {
                    // message is read first as a string to test it is non-empty, then as an object
                    // holding user.
                    jsChild = jsDocument.getJSONObject("message").getJSONObject("user");
                    String zdck = jsChild.optString("zdck");
                    String uid = jsChild.optString("uid");
                    int groupid = jsChild.optInt("groupid");
                    Logger.debug("zdck " + zdck);
                    Logger.debug("uid " + uid);
                    Logger.debug("groupid " + groupid);
                    //执行登录
                    setLogin(true);
                    //保存登陆成功的用户名
                    updateUserName(getInputUserName());
                    //保存登陆成功的密码
                    updatePassWord(getInputPassWord());
                    updateAuthor(zdck);
                    updateUserID(uid);
                    updateGroupID(groupid);

                    listener.onSucceed();
                }
            } else {
                String errorMsg = jsDocument.optString("message");
                setLogin(false);
                Logger.debug(errorMsg);
                listener.onFailed(errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void reply(final String quote, final String message, final Callbacks.ResultCallback listener) {
        Logger.debug("reply in");

        // Checked on the caller's thread before any thread starts; a group id of 6 ends at onError
        // with the zd_invalid_useid string.
        if (getGroupID() == 6) {
            listener.onError(Gorilla.getInstance().getString(R.string.zd_invalid_useid));
            return;
        }

        final Thread thread  = new Thread(new Runnable() {

            @Override
            public void run() {
                // A null or empty reply URL, meaning no quick-post form was parsed, fails at once.
                String url = getReplyURL();
                Logger.debug("url: " + url);
                if (StringUtils.isEmpty(url)) {
                    Logger.error("error, url is null");
                    listener.onFailed();
                    return;
                }

                UrlEncodedFormEntity params = getReplyFormEntity(quote, message);

                loader.setOnLoaderListener(new LoaderListener.HeaderLoaderCallback() {
                    @Override
                    public void onSuccess(Header[] headers, byte[] result) {
                        try {
                            // The answer is treated as the updated thread page: the second list is
                            // reset and refilled, which also refreshes replyAction and
                            // replyHashCode for the next reply.
                            secondListInit();
                            pageSource = new String(result, getPageCoding());
                            Logger.debug("pageContent " + pageSource);
                            if (pageSource != null && pageSource.length() > 0) {
                                secondListParser();
                            }

                            // Called even when the body was empty and nothing was parsed.
                            listener.onSucceed();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(Header[] headers, byte[] result) {
                        listener.onFailed();
                    }
                });
                // The listener is set on the shared loader before post is called.
                loader.post(Gorilla.getInstance(), url, params, getContentType());
            }
        });
        thread.start();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void replyQuote(final String quote, final String message, final Callbacks.ResultCallback listener) {
        Logger.debug("reply in");

        if (getGroupID() == 6) {
            listener.onError(Gorilla.getInstance().getString(R.string.zd_invalid_useid));
            return;
        }

        final Thread thread  = new Thread(new Runnable() {

            @Override
            public void run() {
                // Differs from reply only in the target: the selected post's stored quote link
                // instead of the rewritten quick-post action.
                String url = getReplyQuoteURL();
                Logger.debug("url: " + url);
                if (StringUtils.isEmpty(url)) {
                    Logger.error("error, url is null");
                    listener.onFailed();
                    return;
                }

                UrlEncodedFormEntity params = getReplyFormEntity(quote, message);

                loader.setOnLoaderListener(new LoaderListener.HeaderLoaderCallback() {
                    @Override
                    public void onSuccess(Header[] headers, byte[] result) {
                        try {
                            secondListInit();
                            pageSource = new String(result, getPageCoding());
                            Logger.debug("pageContent " + pageSource);
                            if (pageSource != null && pageSource.length() > 0) {
                                secondListParser();
                            }

                            listener.onSucceed();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(Header[] headers, byte[] result) {
                        listener.onFailed();
                    }
                });
                loader.post(Gorilla.getInstance(), url, params, getContentType());
            }
        });
        thread.start();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void postNewParser(Callbacks.ResultCallback listener) {
        // An HTML page counts as success; otherwise JSON status 1 succeeds, any other status goes
        // to onError with the message, and unparsable text goes to onFailed.
        if (getPageSource().contains("<!DOCTYPE html>")) {
            //返回html页面时当作成功处理
            Logger.debug("postNewParser get html page source.");
            listener.onSucceed();
        } else {
            try {
                JSONObject jsDocument = new JSONObject(getPageSource());
                int retCode = jsDocument.optInt("status");
                if (retCode == 1) {
                    listener.onSucceed();
                } else {
                    String msg = jsDocument.optString("message");
                    if (null != msg) {
                        Logger.debug("msg " + msg);
                        listener.onError(msg);
                    } else {
                        listener.onFailed();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onFailed();
            }
        }
    }

    /**
     * 回复帖子
     * @param quote
     * @param message
     * @return
     */
    /**
     * reply and replyQuote above parse their own answers, so nothing is left to do here.
     */
    @Override
    public void replyParser(Callbacks.ResultCallback callback) {
    }

    @Override
    public UrlEncodedFormEntity getReplyFormEntity(String quote, String message) {
        // Body is "<br />" + message + "<br />" + quote + signature; message "hi" with an empty
        // quote gives "<br />hi<br />" followed by the signature.
        StringBuilder sb = new StringBuilder();
        sb.append("<br />")
                .append(message)
                .append("<br />")
                .append(quote)
                .append(fromGorilla);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Uses the hash from the last secondListParser run, not the stored login hash.
        params.add(new BasicNameValuePair("FORM_HASH", replyHashCode));
        params.add(new BasicNameValuePair("message", sb.toString()));

        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(params, getPageCoding());
        } catch (UnsupportedEncodingException e) {
            Logger.error("error: " + e.getMessage());
            e.printStackTrace();
        }

        return entity;
    }

    @Override
    public String getReplyURL() {
        // Rewrites the quick-post action into the AJAX reply path, e.g. "thread-5-quickpost-1.htm"
        // becomes "thread-5-pid-0-ajax-1.htm". The field itself is changed, so a second call finds
        // nothing to replace and returns the same URL.
        if (replyAction != null) {
            replyAction = replyAction.replace("-quickpost-1.htm", "-pid-0-ajax-1.htm");
        }

        return replyAction;
    }

    @Override
    public String getReplyQuoteURL() {
        // Returns null when the selected id is not in the cache, which makes replyQuote fail.
        ForumPost post = bbsSecondCacheManager.queryByID(getSelectedSecondID());
        if (post == null) {
            Logger.error("error, not found selected item.");
            return null;
        }

        return post.getUrl();
    }

    @Override
    public String getPostNewURL() {
        // The post_thread_form action found by beforePostParser; null after beforePostNewInit
        // until that parse succeeds.
        return postNewURL2;
    }

    /**
     * 发主题
     * @param subject
     * @param message
     * @return
     */
    @Override
    public UrlEncodedFormEntity getPostNewFormEntity(String subject, String message) {
        StringBuilder sb = new StringBuilder();
        // Body is "<br />" + message + "<br />" + signature.
        sb.append("<br />")
                .append(message)
                .append("<br />")
                .append(fromGorilla);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // formHash is not cleared by beforePostNewInit, so it keeps the last value found.
        params.add(new BasicNameValuePair("FORM_HASH", formHash));
        params.add(new BasicNameValuePair("subject", subject));
        // typeid1 sends the option's position, counted with the placeholder at 0, not its value
        // attribute: picking the second real category gives index 1, stored as 2, sent as "2".
        if (hasPostCategory()) {
            params.add(new BasicNameValuePair("typeid1", String.valueOf(selectedPostCategory)));
        }
        params.add(new BasicNameValuePair("message", sb.toString()));

        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(params, getPageCoding());
        } catch (UnsupportedEncodingException e) {
            Logger.error("error: " + e.getMessage());
            e.printStackTrace();
        }

        return entity;
    }

    @Override
    public String getContentURL(Cursor cursor) {
        return null;
    }

    private static final String SECKEY = "YOUR_SECKEY";
    private static final String APPKEY = "YOUR_APPKEY";
    private static final String FORMAT = "json";
    @Override
    public UrlEncodedFormEntity getSearchFormEntity(String keyword) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("seckey", SECKEY));
        params.add(new BasicNameValuePair("appkey", APPKEY));
        params.add(new BasicNameValuePair("keyword", keyword));
        params.add(new BasicNameValuePair("format", FORMAT));
        // The page parameter is always "1", since COMMON_INDEX is 1.
        params.add(new BasicNameValuePair("page", String.valueOf(COMMON_INDEX)));

        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(params, getPageCoding());
        } catch (UnsupportedEncodingException e) {
            Logger.error("error: " + e.getMessage());
            e.printStackTrace();
        }

        return entity;
    }

    @Override
    public void searchParser() {
        // Search results are parsed with the first-list parser, so they are expected in the same
        // thread-row markup.
        firstListParser(null);
    }

    /**
     * Returns the plain text of the first div.message in a post's HTML, or null for a null or
     * empty summary or no match.
     */
    private String getMessage(String summary) {

        String message = null;
        if (summary == null || summary.length() == 0) {
            return message;
        }

        Element ele = Jsoup.parse(summary).select("div.message").first();
        if (ele != null) {
            message = ele.text();
        }

        Logger.error("message " + message);
        return message;
    }

    @Override
    public String getReplyQuote() {
        StringBuilder sb = new StringBuilder();
        ForumPost post = bbsSecondCacheManager.queryByID(getSelectedSecondID());
        // The quote is a blockquote holding a grey span, formatted from post_quote with the
        // poster's name, followed by the message text.
        String contentHtml = getMessage(post.getSummary());
        sb.append("<blockquote>")
                .append("<span class=\"grey\">")
                .append(String.format(Gorilla.getInstance().getString(R.string.post_quote), post.getUserName()))
                .append("</span>")
                .append(contentHtml)
                .append("</blockquote><br />");

        Logger.debug("quote " + sb.toString());
        return sb.toString();
    }

    /**
     * A cheap substring test runs before any parsing. The audio link is appended after the
     * original HTML, leaving the embed in place: a src of "a.mp3" adds an audio anchor to "a.mp3"
     * labelled with emebed_format.
     */
    private String getEmbedMusic(String summary) {
        if (summary != null
                && summary.contains("<embed type=\"application/x-mplayer2\"")) {
            Document doc = Jsoup.parse(summary);
            Element ele = doc.select("embed[type=application/x-mplayer2]").first();
            if (ele != null) {
                String url = ele.attr("src");
                Logger.debug("url " + url);
                if (url != null && url.length() > 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(summary)
                            .append("<a type=\"audio\" href=\"")
                            .append(url)
                            .append("\">")
                            .append(Gorilla.getInstance().getString(R.string.emebed_format))
                            .append("</a>");
                    return sb.toString();
                }
            }
        }

        return summary;
    }

    /**
     * New-thread form state filled by beforePostParser and read by getPostNewURL,
     * getPostNewFormEntity and the category accessors.
     */
    private String formHash = null;
    private String postNewURL2 = null;
    private Boolean hasPostCategory;
    private String[] postCategory;
    private int selectedPostCategory;
    /**
     * Resets everything except formHash; selectedPostCategory 1 stands for the first real option.
     */
    private void beforePostNewInit() {
        hasPostCategory = false;
        postCategory = null;
        selectedPostCategory = 1;
        postNewURL2 = null;
    }

    @Override
    public void beforePostNew(final Callbacks.SimpleCallback listener) {
        Logger.debug("beforePostNew in");

        beforePostNewInit();

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String url = postNewURL;
                Logger.debug("url " + url);
                loader.get(url, new LoaderListener.HeaderLoaderCallback() {
                    @Override
                    public void onSuccess(Header[] headers, byte[] result) {
                        try {
                            String pageContent = new String(result, getPageCoding());
                            Logger.debug("page: " + pageContent);
                            if (beforePostParser(pageContent)) {
                                listener.onSucceed();
                            } else {
                                listener.onFailed();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(Header[] headers, byte[] result) {
                        listener.onFailed();
                    }
                });
            }
        });
        thread.start();
    }

    private Boolean beforePostParser(String pageContent) {
        if (StringUtils.isEmpty(pageContent)) {
            Logger.error("empty page");
            return false;
        }

        Document doc = Jsoup.parse(pageContent);
        // The first input inside the form is taken as the hash, so this depends on input order.
        Element ele = doc.select("form#post_thread_form>input").first();
        if (ele != null) {
            formHash = ele.attr("value");
            Logger.debug("formHash " + formHash);
        }

        ele = doc.select("form#post_thread_form").first();
        if (ele != null) {
            postNewURL2 = ele.attr("action");
            Logger.debug("postNewURL2 " + postNewURL2);

            // Option 0 is the placeholder, so more than one option means at least one real
            // category. With 4 options, postCategory gets the names of options 1 to 3.
            Elements eles = doc.select("div#forumselect.form-row>div.form-group.col>select.form-control>option");
            //去掉多选一。
            Logger.debug("size " + eles.size());
            if (eles.size() > COMMON_INDEX) {
                hasPostCategory = true;

                postCategory = new String[eles.size() - COMMON_INDEX];
                String value = null;
                String content = null;
                for (int i = 1; i < eles.size(); i++) {
                    ele = eles.get(i);
                    value = ele.attr("value");
                    content = ele.text();
                    Logger.debug("value " + value);
                    Logger.debug("content " + content);
                    postCategory[i - 1] = content;
                    if (ele.hasAttr("selected")) {
                        // If several options are marked selected, the last one wins; with none
                        // marked, the value stays 1.
                        selectedPostCategory = i;
                    }
                }
                Logger.debug("selectedPostCategory " + selectedPostCategory);
            } else {
                hasPostCategory = false;
            }
        } else {
            // Without the form, false is returned and postNewURL2 stays null.
            Logger.error("当前论坛发不了帖子");
            return false;
        }

        return true;
    }

    @Override
    public Boolean hasPostCategory() {
        // Returns null until firstListInit or beforePostNewInit assigns a value.
        return hasPostCategory;
    }

    @Override
    public String[] getPostCategory() {
        return postCategory;
    }

    /**
     * 初始化的默认值始终是1.
     * @return
     */
    @Override
    public int getSelectedPostCategory() {
        // Converts the stored option index to a zero-based list index: option 3 gives 2.
        // updateSelectedPostCategory does the reverse.
        return selectedPostCategory - COMMON_INDEX;
    }

    @Override
    public void updateSelectedPostCategory(int index) {
        selectedPostCategory = index + COMMON_INDEX;
    }

    @Override
    public String getSubjectScheme() {
        // Same keys as the draft constants declared near the top.
        return "zd_draft_subject";
    }

    @Override
    public String getMessageScheme() {
        return "zd_draft_message";
    }

    /**
     * This and the other cursor-based read accessors below return null and do nothing.
     */
    @Override
    public Long getID(Cursor cursor) {
        return null;
    }

    @Override
    public String getTitle(Cursor cursor) {
        return null;
    }

    @Override
    public String getMoreText(Cursor cursor) {
        return null;
    }

    @Override
    public String getSummary(Cursor cursor) {
        return null;
    }

    @Override
    public String getReadContent(Cursor cursor) {
        return null;
    }

    @Override
    public Cursor getReadCursor() {
        return null;
    }

    @Override
    public void loadMoreReadList() {

    }

    @Override
    public Boolean isAllowRead(Cursor cursor) {
        return null;
    }

    private static final String USER_NAME_SCHEME    = "zd_user_name";
    @Override
    public String getUserNameScheme() {
        return USER_NAME_SCHEME;
    }

    @Override
    public int getUserNameHint() {
        return R.string.zd_user_hint;
    }

    /**
     * The stored password key is "zd_pass_work"; changing it would lose passwords saved under the
     * old key.
     */
    private static final String PASS_WORD_SCHEME    = "zd_pass_work";
    @Override
    public String getPassWordScheme() {
        return PASS_WORD_SCHEME;
    }

    /**
     * The plain base serves the lists and logout; the secure base serves login and registration.
     */
    private static final String BASE_URL = "http://www.zd.hk/";
    // The name and password go over TLS.
    private static final String SECURE_BASE_URL = "https://www.zd.hk/";
    @Override
    public String getLoginURL() {
        StringBuilder sb = new StringBuilder();
        sb.append(SECURE_BASE_URL)
                .append("user-login-ajax-1.htm");
        return sb.toString();
    }

    @Override
    public String getLogoutURL() {
        StringBuilder sb = new StringBuilder();
        sb.append(BASE_URL)
                .append("user-logout.htm");
        return sb.toString();
    }

    @Override
    public int getPassWordHint() {
        return R.string.zd_password_hint;
    }

    private static final String IS_LOGIN            = "zd_is_login";
    private static final String USER_ID_SCHEME      = "zd_user_id";
    private static final String USER_AUTHOR_SCHEME  = "zd_user_author";
    private static final String REPLY_DRAFT         = "zd_reply_draft";

    @Override
    public String getReplyScheme() {
        return REPLY_DRAFT;
    }

    @Override
    public String getAuthorScheme() {
        return USER_AUTHOR_SCHEME;
    }

    @Override
    public String getUserIDScheme() {
        return USER_ID_SCHEME;
    }

    @Override
    public String getRegisterURL() {
        StringBuilder sb = new StringBuilder();
        sb.append(SECURE_BASE_URL)
                .append("user-create-ajax-1.htm");
        return sb.toString();
    }

    @Override
    public String getSearchURL() {
        // A fixed absolute URL on a separate host, not derived from either base URL.
        return "http://apk.qt06.com/search-index.htm";
    }
}
