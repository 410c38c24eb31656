/*
 * Adapts one web forum to the BbsSite contract by turning its HTML into cached list rows and
 * building its form bodies. Jsoup parses the thread list, thread page and search result pages.
 * They become ForumThread rows in bbsFirstCacheManager or ForumPost rows in bbsSecondCacheManager.
 * Parsers read the page source that the loading code stored before calling them. They leave page
 * state on the one shared instance: form hash, reply and new-post URLs, next-page and jump links.
 * Reply and post forms must therefore be built after parsing the page that supplied them. Search
 * chains a GET that scrapes its own form hash into a POST whose response fills the first list.
 */
package com.xm.gorilla.bbs;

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

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Lazy singleton; all scraped state lives in instance fields shared by every caller of
 * getInstance.
 */
public class Amhl extends BbsSite {

    /**
     * Created on the first getInstance call and reused for the life of the process.
     */
    private static Amhl instance = null;
    /**
     * Prefixed to every relative href scraped from pages; it ends in a slash so relative paths
     * append directly.
     */
    private static final String baseURL = "http://amhl.vip/";

    /**
     * Copied from the application's current level at the start of each firstListParser call.
     */
    private int mFid;

    private static final int FID_LATEST_TOPIC = 0;
    private static final int FID_BEST_POST = 1;
    private static final int FID_COLUMN_POST = 10;

    private static final int NO_SHOW_POST = 0;
    private static final int SHOW_POST = 1;

    /**
     * Keys handed to the shared base code through getUserNameScheme and getPassWordScheme.
     */
    private static final String USER_NAME_SCHEME = "amlh_username_scheme";
    private static final String PASS_WORD_SCHEME = "amlh_password_scheme";

    /**
     * Returned by getSubjectScheme; POST_DRAFT_MESSAGE is returned by getMessageScheme.
     */
    private static final String POST_DRAFT_SUBJECT = "amlh_draft_subject";
    private static final String POST_DRAFT_MESSAGE = "amlh_draft_message";
    private static final String REPLY_DRAFT = "amlh_reply_draft";
    private static final String AMHL_IS_LOGIN = "amlh_login";
    /**
     * Returned by getReplyScheme.
     */
    private static final String AMHL_REPLY_DRAFT = "amlh_reply_draft";

    /**
     * Form action of the thread page's fastpostform plus "&inajax=1"; stays empty until
     * secondListParser finds that form.
     */
    private String mReplyURL;
    /**
     * Value of the first input named formhash on the last parsed column or thread page. It is sent
     * with replies and new posts and used in the fallback logout URL. Each such parse overwrites
     * it.
     */
    private String mFormhash;
    /**
     * Filled only by the GET step of search, so a search never replaces the hash used for replies
     * and new posts.
     */
    private String mSearchFormhash;
    /**
     * Pager text of the last thread page, e.g. strong "2" and span "of 5" give "2 of 5" followed
     * by the localized jump suffix.
     */
    private String mJumpTitle;
    /**
     * Set by columnListParser from the fastpostform action, with "&inajax=1" appended.
     */
    private String mPostNewURL;
    /**
     * Taken from the anchor with id "tui" on a latest-topic page; while it is null, getLogoutURL
     * builds a URL from mFormhash.
     */
    private String mLogoutURL;
    /**
     * Signature suffix appended after a CRLF to every reply and new post body, built once from the
     * homepage_url string resource inside a [url] tag.
     */
    private String fromGorilla;

    /**
     * Page number read from the pager's strong element by secondListParser.
     */
    private int currentPage;
    /**
     * Boxed Boolean set to false in the constructor, then true or false by each secondListParser
     * call depending on whether a pager exists.
     */
    private Boolean canJump;
    /**
     * Jump link prefix scraped from the pager's script; getJumpURL appends the page number to it.
     */
    private String jumpURL;

    /**
     * Needs the Gorilla application instance already available, because it reads a string resource
     * to build the signature.
     */
    private Amhl() {
        Logger.debug("Amhl");
        mReplyURL = "";
        mFormhash = "";
        mSearchFormhash = "";
        mPostNewURL = "";
        fromGorilla = " 来自 [url=" + Gorilla.getInstance().getString(R.string.homepage_url) +
                "]畅游助手[/url]";
        canJump = false;
    }

    public static Amhl getInstance() {
        if (instance == null) {
            instance = new Amhl();
        }
        return instance;
    }

    public Boolean getCanJump() {
        return canJump;
    }

    public void setCanJump(Boolean canJump) {
        this.canJump = canJump;
    }

    /**
     * Reports whether the last parsed thread page had a pager.
     */
    @Override
    public Boolean canJump() {
        return getCanJump();
    }

    @Override
    public String getJumpTitle() {
        return mJumpTitle;
    }

    /**
     * Plain concatenation: if the pager script held
     * window.location='forum.php?tid=5&page='+this.value, jumpURL is baseURL plus
     * "forum.php?tid=5&page=", and page 3 yields that prefix followed by "3".
     */
    @Override
    public String getJumpURL(int page) {
        Logger.debug("page: " + page);
        return jumpURL + page;
    }

    /**
     * Type 11300 shows the post button and type 113 hides it. Any other type logs an error and
     * also returns false.
     */
    @Override
    public Boolean isPostBtShow() {
        int type = Gorilla.getInstance().getType();
        Boolean result = false;
        switch (type) {
            case 113:
                result = false;
                break;
            case 11300:
                result = true;
                break;
            default:
                Logger.error("wrong type");
                break;
        }
        return result;
    }

    /**
     * The first list loads whatever URL the application currently holds; the same URL is used for
     * search.
     */
    @Override
    public String getFirstListURL() {
        return Gorilla.getInstance().getURL();
    }

    /**
     * Builds first-list rows from a latest-topic page, one per tbody whose id starts with
     * "normalthread". Each row's summary joins the labels below with table cells 1 to 4. Example:
     * cells "Misc", "bob", reply link "3" with em "10", and "yesterday" give
     * "版块/群组:Misc;作者:bob;回复/查看 3/10;最后发表:yesterday".
     */
    private void latestTopicListParser() {
        Logger.debug("latestTopicListParser");
        // Labels after the first carry a leading ';' so concatenation needs no extra separators.
        String[] summarySign = {"版块/群组:", ";作者:", ";回复/查看 ", ";最后发表:"};
        // Cleared first so that a page without a next link leaves no stale next URL from the
        // previous page.
        clearFirstListNextURL();
        // Rows are tagged with the selected site id, which groups them in the first cache.
        String uid = String.valueOf(Gorilla.getInstance().getSelectedSite());
        Logger.debug("uid: " + uid);
        Document document = Jsoup.parse(getPageSource());

        //show the content
        Element threadList = document.getElementById("threadlist");
        // The break at the end of the body limits it to a single pass, so this works as a null
        // check on the thread list.
        while (threadList != null) {
            Logger.debug("threadlist!");
            Elements tbodyList = threadList.select("[id^=normalthread]");
            Logger.debug("tbodyList: " + tbodyList.size());

            // An empty thread list still inserts one placeholder row titled with no_post_content
            // and no URL, so the list is never blank.
            if (tbodyList.size() > 0) {
                for (Element threadBlock : tbodyList) {
                    // get threadAnchor block
                    Element threadAnchorL1Ele = threadBlock.select("[class=common]").first();
                    Element threadAnchorEle = threadAnchorL1Ele.select("a[href]").first();
                    String threadAnchorURL = threadAnchorEle.attr("href");
                    String threadTitle = threadAnchorEle.text();
                    Logger.debug("url: " + threadAnchorURL);
                    Logger.debug("title: " + threadTitle);
                    // get the table cells
                    Elements tdList = threadBlock.select("td[class]");
                    String summary =
                            summarySign[0] + tdList.get(1).text() +
                                    summarySign[1] + tdList.get(2).text() +
                                    summarySign[2] + tdList.get(3).select("a[href]").text() +
                                    "/" + tdList.get(3).select("em").text() +
                                    summarySign[3] + tdList.get(4).text();
                    Logger.debug("more: " + summary);
                    ForumThread entity = new ForumThread();
                    entity.setUid(uid);
                    entity.setTitle(threadTitle);
                    entity.setSummary(summary);
                    entity.setMore(" ");
                    entity.setUrl(threadAnchorURL);
                    entity.setUserName(tdList.get(1).text());
                    bbsFirstCacheManager.insert(entity);
                }

            } else {
                String noContent = Gorilla.getInstance().getString(R.string.no_post_content);
                ForumThread entity = new ForumThread();
                entity.setUid(uid);
                entity.setTitle(noContent);
                entity.setMore(" ");
                bbsFirstCacheManager.insert(entity);
            }

            //get next page URL
            Element nextPageAnchor = document.select("div#ct.wp.cl div.mn div.bm.bw0.pgs.cl " +
                    "div.pg a.nxt").first();

            if (nextPageAnchor != null) {
                String nextPageURL = baseURL + nextPageAnchor.attr("href");
                Logger.debug("nextPage url: " + nextPageURL);
                updateFirstListNextURL(nextPageURL);
            }
            break;
        }
        // get logout button url
        Element logoutEle = document.getElementById("tui");
        if (logoutEle != null) {
            mLogoutURL = baseURL + logoutEle.attr("href");
            Logger.debug("mLogoutURL: " + mLogoutURL);
        }
    }

    /**
     * Builds first-list rows from a column page and captures the new-post URL, form hash and
     * next-page link. Sticky threads are inserted before normal ones, so the cache keeps the
     * page's order.
     */
    private void columnListParser() {
        Logger.debug("columnListParser in");
        // Each entry ends in "]" so that "[id^=" plus an entry forms a complete selector such as
        // "[id^=stickthread_]".
        String[] stick = {"stickthread_]", "normalthread_]"};
        Document document = Jsoup.parse(getPageSource());
        clearFirstListNextURL();
        String uid = String.valueOf(Gorilla.getInstance().getSelectedSite());
        Logger.debug("uid: " + uid);

        //show the content
        Element threadListEle = document.getElementById("threadlist");
        while (threadListEle != null) {
            //get post url
            Element postFormEle = document.getElementById("fastpostform");
            if (postFormEle != null) {
                String urlAction = postFormEle.attr("action");
                String url = baseURL + urlAction + "&inajax=1";
                Logger.debug("columnListParser url: " + url);
                mPostNewURL = url;
            }
            for (int j = 0; j < stick.length; j++) {
                String selName = "[id^=" + stick[j];
                Elements tbodyList = threadListEle.select(selName);
                Logger.debug("list: " + tbodyList.size());
                for (Element threadBlock : tbodyList) {
                    // get threadAnchor block
                    Element threadAnchorEle = threadBlock.select("a[accesskey=x]").first();
                    String threadTitle = threadAnchorEle.text();
                    String threadSummary = threadAnchorEle.attr("title");
                    // Removing the title text leaves only the extra part, e.g. title attribute
                    // "Foo posted today" with title "Foo" gives " posted today".
                    threadSummary = threadSummary.replace(threadTitle, "");
                    String threadAnchorURL = threadAnchorEle.attr("href");
                    Logger.debug("title: " + threadTitle);
                    Logger.debug("summary: " + threadSummary);
                    Logger.debug("url: " + threadAnchorURL);
                    ForumThread entity = new ForumThread();
                    entity.setUid(uid);
                    entity.setTitle(threadTitle);
                    entity.setSummary(threadSummary);
                    entity.setMore(" ");
                    entity.setUrl(threadAnchorURL);
                    bbsFirstCacheManager.insert(entity);
                }
            }
            // get formhash
            Elements formhashEles = document.select("input[name=formhash]");
            Element formhashEle = formhashEles.first();
            mFormhash = formhashEle.attr("value");
            Logger.debug("mFormhash: " + mFormhash);

            //get next page anchor
            Element divEle = document.select("div#ct.wp.cl div.mn " +
                    "div.bm.bw0.pgs.cl span#fd_page_bottom div.pg a.nxt").first();
            if (divEle != null) {
                String url;
                url = baseURL + divEle.attr("href");
                Logger.debug("next page url: " + url);
                updateFirstListNextURL(url);
            }
            break;
        }
    }

    /**
     * Chooses a parser from the application's type. Types 113 and 11301 use the latest-topic
     * parser and type 11300 uses the column parser. Any other type only logs an error. The
     * callback is not invoked here.
     */
    @Override
    public void firstListParser(Callbacks.SimpleCallback simpleCallback) {
        mFid = Gorilla.getInstance().getLevel();
        Logger.debug("mFid " + mFid);
        int type = Gorilla.getInstance().getType();
        switch (type) {
            case 113:
            case 11301:
                latestTopicListParser();
                break;
            case 11300:
                columnListParser();
                break;
            default:
                Logger.error("wrong type");
                break;
        }
    }

    /**
     * Returns the text between "window.location='" and "'+this.value" in a pager onkeydown script.
     * If the first marker is absent, indexOf gives -1 and start becomes 16. If the second is
     * absent, substring throws.
     */
    private static String getJump(String wholeData) {
        int start = wholeData.indexOf("window.location='") + "window.location='".length();
        String result = wholeData.substring(start, wholeData.indexOf("'+this.value"));
        Logger.error("result: " + result);
        return result;
    }

    /**
     * Thread URLs are stored relative, so the selected row's URL is prefixed with baseURL.
     */
    @Override
    public String getSecondListURL() {
        ForumThread entity = bbsFirstCacheManager.queryByID(getSelectedFirstID());
        return baseURL + entity.getUrl();
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Parses a thread page, read from the pageSource field, into second-list rows. The first post
     * div is the head post and later ones are replies. It also sets the pager state, the next-page
     * link, the reply URL and the form hash.
     */
    @Override
    public void secondListParser() {
        Logger.debug("secondListParser");
        clearSecondListNextURL();
        String uid = String.valueOf(getSelectedFirstID());
        Logger.debug("uid: " + uid);
        Document document = Jsoup.parse(pageSource);
        Element threadSubjectEle = document.getElementById("thread_subject");
        if (null != threadSubjectEle) {
            String text = threadSubjectEle.text();
            Logger.debug("subject: " + text);
        }
        // Only the first pager is used; with no pager, jumping is disabled and no next-page link
        // is set.
        Element pgDiv = document.select("div.pg").first();
        if (pgDiv != null) {
            Element strongEle = pgDiv.getElementsByTag("strong").first();
            String text = strongEle.text();
            Logger.debug("pg: " + strongEle.text());
            // Integer.valueOf throws NumberFormatException if the strong element holds anything
            // but digits.
            currentPage = Integer.valueOf(text);
            Logger.debug("currentPage " + currentPage);
            Element spanEle = pgDiv.select("span[title]").first();
            String tp = text + " " + spanEle.text() +
                    Gorilla.getInstance().getString(R.string.content_index_jump);
            Logger.debug("summaryPage: " + tp);
            // The pager's page input carries the script from which getJump extracts the jump URL
            // prefix.
            Element inputEle = pgDiv.select("input[onkeydown]").first();
            String scriptData = inputEle.attr("onkeydown");
            jumpURL = baseURL + getJump(scriptData);
            Logger.error("jumpURL " + jumpURL);
            mJumpTitle = tp;
            setCanJump(true);
        } else {
            setCanJump(false);
        }
        // Every div whose id starts with "post_" is treated as a post; later replies are scanned
        // only when at least one exists.
        Elements postListEles = document.select("div[id^=post_]");
        Logger.debug("postList: " + postListEles.size());
        if (postListEles.size() > 0) {
            //get post headPostCode
            Element headPostCode = postListEles.get(0);
            Elements headPostEle = headPostCode.select("div.pcb");
            // Moderation blocks are removed before reading text so they do not leak into the title
            // or body.
            headPostEle.select("div.modact").remove();
            String summary = headPostEle.first().text();
            Logger.debug("summary: " + summary);
            // Title is the text up to and including the first full-width colon, e.g. "bob：hello"
            // gives "bob：". Without a colon, indexOf is -1, the title is empty and the body is
            // left unchanged.
            String title = summary.substring(0, summary.indexOf("：") + 1);
            // The replace runs on the HTML, so the title is stripped only where it appears
            // verbatim in the markup.
            summary = headPostEle.first().html().replace(title, "");
            Logger.debug("title: " + title);
            Logger.debug("summary: " + summary);
            String summaryCode = getEmbedMusic(summary);
            String author = "";
            // The author is recovered from the reply link's script call by stripping its fixed
            // prefix and the "');" suffix, e.g. a call ending in "bob');" yields "bob".
            Element replyAnchorEle = headPostCode.select(".fastre").first();
            if (replyAnchorEle != null) {
                String author_tmp = replyAnchorEle.attr("href");
                author_tmp = author_tmp.replace("javascript:amhl_cf('", "");
                author = author_tmp.replace("');", "");
            } else {
                Logger.error("wrong author!");
            }
            Logger.debug("author: " + author);
            // get 楼主信息
            Element ptiEle = headPostCode.select("div.pti").first();
            if (ptiEle != null) {
                String absURL = ptiEle.select("a[rel=nofollow]").first().attr("href");
                Logger.debug("absURL: " + absURL);
            }
            //insert into DB
            ForumPost entity = new ForumPost();
            entity.setUid(uid);
            entity.setTitle(" ");
            entity.setSummary(summaryCode);
            entity.setUserName(author);
            entity.setMore(" ");
            bbsSecondCacheManager.insert(entity);
            //get other comments
            for (int i = 1; i < postListEles.size(); i++) {
                Element postCode = postListEles.get(i);
                if (postCode.text().length() == 0) {
                    Logger.error("error, no content");
                } else {
                    Elements code = postCode.select("div.pcb");
                    //remove minimize button
                    code.select("div.modact").remove();
                    // get title
                    Element h2Ele = code.select("h2").first();
                    title = " ";
                    if (h2Ele != null) {
                        title = h2Ele.text();
                        code.select("h2").first().remove();
                    } else {
                        Element piEle = postCode.select("div.pi").first();
                        title = piEle.text();
                    }
                    String author_tmp = "";
                    if (code.select(".cm") != null) {
                        // Comment and rating blocks are removed so the stored body holds only the
                        // post itself.
                        code.select(".cm").remove();
                    }
                    if (code.select("[id^=post_rate_div]") != null) {
                        code.select("[id^=post_rate_div]").remove();
                    }
                    summary = code.html();
                    Logger.debug("title: " + title);
                    Logger.debug("summary: " + summary);
                    summaryCode = getEmbedMusic(summary);
                    Element replyAnchorEle_tmp = postCode.select(".fastre").first();
                    if (replyAnchorEle_tmp != null) {
                        String reply_tmp1 = replyAnchorEle_tmp.attr("href");
                        reply_tmp1 = reply_tmp1.replace("javascript:amhl_cf('", "");
                        author_tmp = reply_tmp1.replace("');", "");
                    }
                    Logger.error("author: " + author_tmp);
                    Element ptiEle_tmp = postCode.select("div.pti").first();
                    if (ptiEle_tmp != null) {
                        String floor_link = ptiEle_tmp.select("a[rel=nofollow]").first().attr("href");
                        Logger.debug("absURL: " + floor_link);
                    }
                    //insert into DB
                    ForumPost entity_tmp = new ForumPost();
                    entity_tmp.setUid(uid);
                    entity_tmp.setTitle("");
                    entity_tmp.setSummary(summaryCode);
                    entity_tmp.setUserName(author_tmp);
                    bbsSecondCacheManager.insert(entity_tmp);
                }
            }

            // The next-page link, the anchor with id pagedown, is only looked up when a pager
            // exists.
            if (pgDiv != null) {
                Element strongEle1 = pgDiv.getElementsByTag("strong").first();
                String text1 = strongEle1.text();
                Logger.debug("pg: " + strongEle1.text());
                Element tp1 = pgDiv.select("span[title]").first();
                String tt = text1 + " " + tp1.text();
                Logger.debug("more: " + tt);
                Element anchor1 = document.select("a[id=pagedown]").first();
                //anchor.text() -> Next Page
                if (anchor1 != null) {
                    String pagedown_url = baseURL + anchor1.attr("href");
                    Logger.debug("pagedown url: " + pagedown_url);
                    updateSecondListNextURL(pagedown_url);
                }
            }
            // get reply url
            Element replydiv = document.select("form#fastpostform").first();
            if (replydiv != null) {
                String replyurl = replydiv.attr("action");
                mReplyURL = baseURL + replyurl + "&inajax=1";
            }
            Logger.debug("mReplyURL: " + mReplyURL);
            // get formhash
            Elements formhashEles = document.select("input[name=formhash]");
            Element formhashEle = formhashEles.first();
            mFormhash = formhashEle.attr("value");
            Logger.debug("mFormhash: " + mFormhash);
        }
    }

    /**
     * Fast-login fields are encoded with the site's page coding. If that encoding were
     * unsupported, the error is logged and null is returned.
     */
    @Override
    public UrlEncodedFormEntity geLoginFormEntity(String username, String password) {
        Logger.debug("userName: " + username);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("fastloginfield", "username"));
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("quickforward", "yes"));
        params.add(new BasicNameValuePair("handlekey", "ls"));
        UrlEncodedFormEntity data = null;
        try {
            data = new UrlEncodedFormEntity(params, getPageCoding());
        } catch (UnsupportedEncodingException e) {
            Logger.error("error: " + e.getMessage());
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Scans the response for markers. On failure it sets login false and passes the quoted message
     * on, e.g. "errorhandle_ls('Wrong password', {})" yields "Wrong password". On success it
     * stores the typed credentials before reloading. Otherwise it reloads only if reload="1"
     * appears, and with none of these no callback fires.
     */
    @Override
    public void loginParser(String result, Callbacks.RetryLoadCallback retryLoadCallback) {
        Logger.debug("loginParser in: " + result);
        if (result.contains("errorhandle_ls")) {//login failed
            Logger.debug("login failed!");
            String subStr = "errorhandle_ls('";
            int begin = result.indexOf(subStr);
            Logger.debug("begin: " + begin);
            result = result.substring(begin + subStr.length());
            String message = result.substring(0, result.indexOf("',"));
            Logger.debug("message: " + message);
            setLogin(false);
            retryLoadCallback.onFailed(message);
        } else if (result.contains("succeedhandle_ls")) { //login successfully
            Logger.debug("login success!");
            setLogin(true);
            // user and password is checked
            updateUserName(getInputUserName());
            updatePassWord(getInputPassWord());
            retryLoadCallback.onReload();
        } else {    //reload
            if (result.contains("reload=\"1\"")) {
                Logger.debug("login reload!");
                retryLoadCallback.onReload();
            }
        }
    }

    /**
     * Falls back to a logout URL built from the current mFormhash when no logout link was scraped.
     */
    @Override
    public String getLogoutURL() {
        if (mLogoutURL == null) {
            String test = baseURL + "member.php?mod=logging&action=logout&formhash=" + mFormhash;
            return test;
        }
        return mLogoutURL;
    }

    /**
     * Runs the logout GET through loginLoader with the shared cookie store. Only success clears
     * the login flag and reloads. A network failure reports onNetWorkFailed. A decoding error
     * fires no callback.
     */
    @Override
    public void logout(final Callbacks.RetryLoadCallback listener) {
        Logger.debug("logout");
        loginLoader.setCookieStore(getCookieStore());
        loginLoader.get(getLogoutURL(), new LoaderListener.HeaderLoaderCallback() {

            @Override
            public void onSuccess(Header[] headers, byte[] binaryData) {
                try {
                    pageSource = new String(binaryData, getPageCoding());
                    Logger.debug("pageSource: " + pageSource);
                    setLogin(false);
                    listener.onReload();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Header[] headers, byte[] binaryData) {
                listener.onNetWorkFailed();
            }
        });
    }

    @Override
    public Boolean registerNeedVerification() {
        return true;
    }


    /**
     * Appends a CRLF and the signature to the message. The subject field carries whatever the
     * caller passes, logged here as the quote. usesig=1 is always sent.
     */
    @Override
    public UrlEncodedFormEntity getReplyFormEntity(String subject, String message) {
        message += "\r\n" + fromGorilla;
        Logger.debug("quote: " + subject);
        Logger.debug("message: " + message);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("message", message));
        params.add(new BasicNameValuePair("formhash", mFormhash));
        params.add(new BasicNameValuePair("usesig", "1"));
        params.add(new BasicNameValuePair("subject", subject));
        UrlEncodedFormEntity data = null;
        try {
            data = new UrlEncodedFormEntity(params, getPageCoding());
        } catch (UnsupportedEncodingException e) {
            Logger.error("error: " + e.getMessage());
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public String getReplyURL() {
        return mReplyURL;
    }

    @Override
    public String getPostNewURL() {
        return mPostNewURL;
    }

    /**
     * Same fields as a reply, with the subject first; it depends on mFormhash from the last parsed
     * page.
     */
    @Override
    public UrlEncodedFormEntity getPostNewFormEntity(String subject, String message) {
        message += "\r\n" + fromGorilla;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("subject", subject));
        params.add(new BasicNameValuePair("message", message));
        params.add(new BasicNameValuePair("formhash", mFormhash));
        params.add(new BasicNameValuePair("usesig", "1"));
        UrlEncodedFormEntity data = null;
        try {
            data = new UrlEncodedFormEntity(params, getPageCoding());
        } catch (UnsupportedEncodingException e) {
            Logger.error("error: " + e.getMessage());
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Success means the response contains "succeedhandle_fastpost". A null callback is tolerated.
     */
    @Override
    public void replyParser(Callbacks.ResultCallback callback) {
        String result = getPageSource();
        Logger.debug("replyParser in: " + result);
        if (result.contains("succeedhandle_fastpost")) {
            Logger.debug("reply success!");
            if (callback != null) {
                callback.onSucceed();
            }
        } else {
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    /**
     * Success marker is "succeedhandle_fastnewpost"; unlike replyParser, the callback must not be
     * null.
     */
    @Override
    public void postNewParser(Callbacks.ResultCallback callback) {
        Logger.debug("postNewParser ");
        String result = getPageSource();
        if (result.contains("succeedhandle_fastnewpost")) {
            Logger.debug("post new success.");
            callback.onSucceed();
        } else {
            callback.onFailed();
        }
    }

    /**
     * The quote is the author name stored on the selected second-list row.
     */
    @Override
    public String getReplyQuote() {
        ForumPost entity = bbsSecondCacheManager.queryByID(getSelectedSecondID());
        return entity.getUserName();
    }

    /**
     * Uses mSearchFormhash, so it only works after the GET step in search has scraped that hash.
     */
    @Override
    public UrlEncodedFormEntity getSearchFormEntity(String content) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("formhash", mSearchFormhash));
        params.add(new BasicNameValuePair("srchtxt", content));
        params.add(new BasicNameValuePair("searchsubmit", "yes"));
        UrlEncodedFormEntity data = null;
        try {
            data = new UrlEncodedFormEntity(params, getPageCoding());
        } catch (UnsupportedEncodingException e) {
            Logger.error("error: " + e.getMessage());
            e.printStackTrace();
        }
        return data;
    }

    /**
     * The search page and the first list share the application's current URL, so search GETs and
     * POSTs to the same address.
     */
    @Override
    public String getSearchURL() {
        return Gorilla.getInstance().getURL();
    }

    /**
     * Adds one first-list row per li.pbw result in the result list; a page without "div.mw >
     * div.tl" adds nothing. Each result needs an h3.xs3, a link and at least three paragraphs; the
     * third paragraph becomes the row summary.
     */
    @Override
    public void searchParser() {
        Logger.debug("searchParser in");
        String uid = String.valueOf(Gorilla.getInstance().getSelectedSite());
        Logger.debug("uid: " + uid);
        Document document = Jsoup.parse(getPageSource());
        String testData = "div.mw > div.tl";
        Element pw = document.select(testData).first();
        if (pw == null) {
            return;
        }
        String test2 = "li.pbw";
        Elements result = pw.select(test2);
        for (int i = 0; i < result.size(); i++) {
            Element block = result.get(i);
            String title = block.select("h3.xs3").first().text();
            Logger.debug("title " + title);
            String url = block.select("a[href]").first().attr("href");
            Logger.debug("url: " + url);
            String envTag = "li > p";
            Elements content = block.select(envTag);
            Logger.debug("pEles " + content.size());
            String summary = content.get(0).text() + "\n";
            summary += content.get(1).text();
            Logger.debug("summary: " + summary);
            String more = content.get(2).text();
            Logger.debug("more: " + more);
            ForumThread entity = new ForumThread();
            entity.setUid(uid);
            entity.setTitle(title);
            entity.setSummary(more);
            entity.setMore(" ");
            entity.setUrl(url);
            bbsFirstCacheManager.insert(entity);
        }
    }

    /**
     * Registers the response handler on the shared loader before posting, with a fixed desktop
     * browser user agent and the search page as Referer. An empty response skips parsing but still
     * reports success.
     */
    public void postSearch(final String content, final Callbacks.SimpleCallback listener) {
        Logger.debug("postSearch in");
        Logger.debug("message: " + content);
        final String url = getSearchURL();
        final UrlEncodedFormEntity entity = getSearchFormEntity(content);
        loader.setOnLoaderListener(new LoaderListener.HeaderLoaderCallback() {

            @Override
            public void onSuccess(Header[] headers, byte[] binaryData) {
                try {
                    pageSource = new String(binaryData, getPageCoding());
                    Logger.debug("pageSource: " + pageSource);
                    if (pageSource != null && pageSource.length() > 0) {
                        searchParser();
                    }
                    listener.onSucceed();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Header[] headers, byte[] binaryData) {
                Logger.debug("error");
                listener.onFailed();
            }
        });
        loader.setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:41.0) Gecko/20100101 Firefox/41" + ".0");
        loader.addHeader("Referer", url);
        loader.setCookieStore(getCookieStore());
        loader.post(Gorilla.getInstance(), url, entity, getContentType());
    }

    /**
     * Starts a background thread that GETs the search page with the shared cookies, scrapes its
     * formhash into mSearchFormhash, then chains postSearch. An empty page or a failed request
     * reports failure.
     */
    @Override
    public void search(final String content, final Callbacks.SimpleCallback listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String searchURL = getSearchURL();
                Logger.debug("url: " + searchURL);
                loader.setCookieStore(getCookieStore());
                loader.get(searchURL, new LoaderListener.HeaderLoaderCallback() {

                    @Override
                    public void onSuccess(Header[] headers, byte[] binaryData) {
                        Logger.debug("success");
                        try {
                            String page_source = new String(binaryData, getPageCoding());
                            if (page_source.length() > 0) {
                                Document document = Jsoup.parse(page_source);
                                Element formhashEle = document.select("input[name=formhash]").first();
                                mSearchFormhash = formhashEle.attr("value");
                                Logger.debug("mSearchFormhash: " + mSearchFormhash);
                                postSearch(content, listener);
                            } else {
                                listener.onFailed();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(Header[] headers, byte[] binaryData) {
                        Logger.debug("failed.");
                        listener.onFailed();
                    }
                });
            }
        }).start();
    }

    /**
     * If the HTML contains the fixed classid attribute of an embedded player object, the Filename
     * param's value is read. A non-empty value is prepended as an audio anchor labelled with the
     * emebed_format string. Otherwise, or for null, the input is returned unchanged.
     */
    private String getEmbedMusic(String data) {
        String filePath = "classid=\"clsid:22D6F312-B0F6-11D0-94AB-0080C74C7E95\"";
        if (data != null && data.contains(filePath)) {
            Logger.error("find embed");
            Document document = Jsoup.parse(data);
            Element paramEle = document.select("param[name=Filename]").first();
            if (paramEle != null) {
                String param = paramEle.attr("value");
                Logger.debug("url " + param);
                if (param != null) {
                    if (param.length() > 0) {
                        String header = "<a type=\"audio\" href=\"" + param + "\">" +
                                Gorilla.getInstance().getString(R.string.emebed_format) + "</a><br/>";
                        data = header + data;
                    }
                }
            }
        }
        return data;
    }

    @Override
    public String getAuthorScheme() {
        return null;
    }

    @Override
    public String getContentURL(Cursor cursor) {
        return null;
    }

    @Override
    public Long getID(Cursor cursor) {
        return null;
    }

    /**
     * Fixed login endpoint with its full query string; unlike baseURL it uses https.
     */
    @Override
    public String getLoginURL() {
        String loginURL = "https://amhl.vip/member.php" + "?mod=logging&action=login&loginsubmit=yes" +
                "&infloat=yes&lssubmit=yes&inajax=1";
        return loginURL;
    }

    @Override
    public String getMessageScheme() {
        return POST_DRAFT_MESSAGE;
    }

    @Override
    public String getMoreText(Cursor cursor) {
        return null;
    }

    @Override
    public int getNoNetWorkStringID() {
        return R.string.amlh_http_error;
    }

    /**
     * Every response in this file is decoded, and every form body encoded, with this charset.
     */
    @Override
    public String getPageCoding() {
        return "GB2312";
    }

    @Override
    public int getPassWordHint() {
        return R.string.amhl_password_hint;
    }

    @Override
    public String getPassWordScheme() {
        return PASS_WORD_SCHEME;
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
    public UrlEncodedFormEntity getRegisterFormEntity(Bundle bundle) {
        return null;
    }

    @Override
    public String getRegisterURL() {
        return null;
    }

    @Override
    public String getReplyScheme() {
        return AMHL_REPLY_DRAFT;
    }

    @Override
    public String getSubjectScheme() {
        return POST_DRAFT_SUBJECT;
    }

    @Override
    public String getSummary(Cursor cursor) {
        return null;
    }

    @Override
    public String getTitle(Cursor cursor) {
        return null;
    }

    @Override
    public String getUserIDScheme() {
        return null;
    }

    @Override
    public int getUserNameHint() {
        return R.string.amhl_user_hint;
    }

    @Override
    public String getUserNameScheme() {
        return USER_NAME_SCHEME;
    }

    @Override
    public Boolean isAllowRead(Cursor cursor) {
        return null;
    }

    @Override
    public void loadMoreReadList() {
    }

    @Override
    public void registerParser(Callbacks.LoadCallback callback) {
    }

    @Override
    public void rootListParser(Callbacks.SimpleCallback simpleCallback) {
    }

    @Override
    public void setListSelectID(Long selectedID) {
    }

    @Override
    public void downloadContent() {
    }
}
