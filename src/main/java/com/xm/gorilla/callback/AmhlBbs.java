/*
 * Logs in to one forum site over HTTP and turns its GB2312-encoded HTML, parsed with Jsoup, into
 * rows of the app's cache tables, which list screens then read back through cursors. The forum
 * requests attach one shared persistent cookie store, so the session cookie set by login travels
 * with later listing, thread, reply, post and search requests; the work-list and work-detail loads
 * do not attach it. Loaders report back through listeners, and most responses are decoded and
 * parsed on a new thread before the SimpleCallback hears success or failure. Fields such as
 * listURL, formHash, replyURL, lastPageURL and searchNextURL are filled by one parse and read by a
 * later request, so a page has to be loaded before replying, posting or paging from it. Login
 * state, credentials and drafts are kept in SharedPreferences, and history and favourites go to
 * two local cache tables.
 */
package com.xm.gorilla.callback;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;

import com.loopj.android.http.PersistentCookieStore;
import com.xm.gorilla.CacheAdapter;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.amhlbbs.PostContentActivity;
import com.xm.gorilla.amhlbbs.WorkInfoActivity;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.callback.Callbacks.RetryLoadCallback;
import com.xm.gorilla.callback.Callbacks.ResultCallback;
import com.xm.gorilla.callback.Callbacks.LoadCallback;
import com.xm.gorilla.callback.LoaderListener.HeaderLoaderCallback;
import com.xm.gorilla.util.HttpUtil;
import com.xm.gorilla.util.LogUtil;
import com.xm.gorilla.util.ResourceLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Serves as its own ForumApi and AutoReadControl: getBBS and getAutoReadAPI both return this
 * object, and the first-list and read cursors both come from the work rows filed under workURL,
 * while the PagedText base supplies the paged text and auto-read bookkeeping used by contentInit
 * and the autoRead calls.
 */
public class AmhlBbs extends PagedText implements AutoReadControl, ForumApi, ContentSource
{
    /**
     * Overwritten by every constructor call, so getInstance hands back the most recently built
     * object, or null if none has been built yet.
     */
    private static AmhlBbs instance;

    /**
     * Used for resource strings, the cookie store, form POSTs and as the class context of intents
     * started from item clicks.
     */
    private Context context;
    /**
     * Taken once from the Gorilla singleton in the constructor; several methods instead fetch the
     * adapter from Gorilla again on each call, and both reach the same adapter object.
     */
    private CacheAdapter cacheAdapter;
    /**
     * One store shared by the forum loaders, so cookies from a successful login are sent with
     * every later forum request made through this object.
     */
    private PersistentCookieStore cookieStore;
    // 是否还有下一页
    private Boolean hasMore;
    /**
     * A boxed flag that searchInit sets to true and searchParser clears after each results page,
     * so the heading row of a search is stored only for its first page.
     */
    private Boolean isSearchFirstPage;
    // 登陆用用户名
    private String userName;
    // 登陆用密码
    private String passWord;
    // 当前界面url
    private String listURL;
    /**
     * Holds the page kind passed to loadPostList or the forum id passed to loadPostContent;
     * parseList switches on it, and it is copied into search-click intents and saved favourites.
     */
    private int level;
    // 从当前ContentView跳到回复用ReplyView需要用referURL（提交回复需要用到referURL）
    private String referURL;
    // 回复提交用url
    private String replyURL;
    // 工作列表下一页url
    private String nextPageURL;
    // 跳转到最后一页需要使用lastPageURL
    private String lastPageURL;
    // 退出用URL
    private String logoutURL;
    // 发帖成功后需要重新载入列表
    private String reloadURL;
    // 解析html用变量
    private String pageSource;
    // 发帖，回复用formHash
    private String formHash;
    // 帖子总页数
    private int totalPageNum;
    // 登陆需要设定cookie保存时间，秒
    private String cookieTime;
    // 回复时用线程标题
    private String threadSubject;

    /**
     * Set by loadFirstList and written into the menu_tag column of each work row, so getWorkCursor
     * and clearWork select exactly the rows of that list.
     */
    private String workURL;
    /**
     * Filled by parseWorkInfo; when a detail page has no matching field, the value from an earlier
     * page stays.
     */
    private String workPhoneNumber;
    /**
     * URL of the work detail currently being loaded; parseWorkInfo uses it as the key of the row
     * it updates, so it must be set before that parse runs.
     */
    private String newsURL;

    // 发帖、回复时附加在内容后的签名
    private String replyFooter;
    /**
     * Reset to the search endpoint by postSearch and used as both the POST target and the Referer
     * of search and searchMore requests.
     */
    private String searchURL;
    /**
     * Cache table that receives every listing, thread, search and work row; history and favourites
     * use their own fixed tables instead.
     */
    private String table;
    /**
     * Filled only by loadSearch and sent by postSearch, so the search page has to be loaded once
     * before a search is posted.
     */
    private String searchFormHash;
    /**
     * Written into the params column of every search row, which is how getSearchCursor tells this
     * search's rows apart from other rows in the table.
     */
    private String searchKeyword;
    /**
     * Relative link to the next results page, or null when there is none; hasSearchListMore tests
     * exactly this null.
     */
    private String searchNextURL;

    /**
     * A single loader reused by postSearch and searchMore, whose headers, user agent and cookie
     * store are set again before each request.
     */
    private ResourceLoader searchLoader;

    /**
     * Leaves the request-state strings empty rather than null, so logout's length check and the
     * string building in reply and postNew work before any page is parsed; listURL, referURL,
     * nextPageURL, workURL and searchKeyword stay null until their loaders run.
     */
    public AmhlBbs(Context mContext, String table)
    {
        LogUtil.d("AmhlBbs context table");
        searchURL = "http://amhl.vip/search.php?mod=forum";
        replyURL = "";
        lastPageURL = "";
        logoutURL = "";
        reloadURL = "";
        formHash = "";
        searchFormHash = "";
        // Sent as the cookietime login field; 2592000 seconds is 30 days.
        cookieTime = "2592000";
        searchLoader = new ResourceLoader();
        // Needs the Gorilla singleton to exist already, since the adapter is read from it here.
        cacheAdapter = Gorilla.getInstance().getCacheAdapter();
        instance = this;
        context = mContext;
        this.table = table;
        // Starts as the latest-topics kind, the same value parseList treats as the latest topic
        // list.
        level = 0;
        totalPageNum = 1;// 用于跳转，大于2页才出现跳转
        threadSubject = "";

        // The persistent store keeps cookies in the app's storage, so a login can outlast a
        // restart of the app.
        cookieStore = new PersistentCookieStore(context);

        // BBCode link to the homepage resource string; postNew and reply append it to each message
        // after a CRLF.
        replyFooter = " " + "来自 [url=" + Gorilla.getInstance().getString(R.string.homepage_url)
                + "]畅游助手[/url]";

        LogUtil.d("mTable: " + this.table);
    }

    /**
     * Returns the last constructed object rather than creating one, so callers must build one
     * first or get null.
     */
    public static AmhlBbs getInstance()
    {
        LogUtil.d("AmhlBbs getInstance");
        return instance;
    }

    // 加载列表
    public void loadPostList(int type, String url, final SimpleCallback callback)
    {
        // Stores the kind and URL before the request because parseList picks its parser from level
        // and the parsers key every row by listURL.hashCode(); calling again before the response
        // arrives would change both for the pending parse.
        LogUtil.d("loadPostList: " + type);
        level = type;
        listURL = url;
        // A fresh loader per call, so concurrent list loads do not share listeners or headers.
        ResourceLoader loader = new ResourceLoader();
        loader.setLoaderListener(new LoaderListener()
        {
            @Override
            public void onLoader(int status, Header[] headers, final byte[] body)
            {
                // The numeric statuses match the logged labels: 3 start, 1 OK, 2 error, 4 finish;
                // only OK and error ever reach the callback.
                switch (status)
                {
                    case 3:
                        LogUtil.d("HTTP_STATUS_START");
                        break;
                    case 1:
                        LogUtil.d("HTTP_STATUS_OK");
                        // Parsing and the callback run on this new thread, so a callback that
                        // touches views has to move back to the UI thread itself.
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    // Decodes into the shared pageSource field; if the charset
                                    // were missing, pageSource would keep the text of the previous
                                    // page.
                                    pageSource = new String(body, "GB2312");
                                } catch (UnsupportedEncodingException e)
                                {
                                    e.printStackTrace();
                                }
                                // parseList returns true for any kind it does not parse, so those
                                // loads succeed without adding rows.
                                if (parseList())
                                {
                                    if (callback != null)
                                    {
                                        callback.onSucceed();
                                    }
                                } else
                                {
                                    if (callback != null)
                                    {
                                        callback.onFailed();
                                    }
                                }
                            }
                        }).start();
                        break;
                    // A transport error goes straight to onFailed on the loader's thread, with no
                    // parse and no new thread.
                    case 2:
                        LogUtil.d("HTTP_STATUS_ERROR");
                        if (callback != null)
                        {
                            callback.onFailed();
                        }
                        break;
                    case 4:
                        LogUtil.d("HTTP_STATUS_FINISH");
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onLoader(PageManager.PageUrl pageUrl, String result, int status)
            {

            }
        });
        // The cookie store has to be attached before get so the session cookie goes out with the
        // request.
        loader.setCookieStore(cookieStore);
        loader.get(url);
    }

    // 解析列表：0为最新帖子列表，10为版块帖子列表，其他不解析
    private Boolean parseList()
    {
        // Starts as true, so kinds other than 0 and 10 report success.
        Boolean ret = true;
        switch (level)
        {
            case 0:
                ret = parseLatestTopics();
                break;
            case 10:
                ret = parseColumnList();
                break;
            default:
                break;
        }
        return ret;
    }

    // 解析新闻列表
    private Boolean parseLatestTopics()
    {
        // Adds one type-0 row per normal thread, then type-1 page links and a type-3 jump row, all
        // keyed by listURL.hashCode(). It returns true even when the threadlist element is absent,
        // in which case nothing is stored.
        LogUtil.d("latestTopicListParser");
        // Labels spliced between cell texts; cells Board, user, reply link 3, em 10 and today give
        // "版块/群组:Board;作者:user;回复/查看 3/10;最后发表:today".
        String[] preText = new String[4];
        preText[0] = "版块/群组:";
        preText[1] = ";作者:";
        preText[2] = ";回复/查看 ";
        preText[3] = ";最后发表:";

        Document doc = Jsoup.parse(pageSource);

        String url;
        String title;
        String intro;
        Elements authorEles;

        // 内容
        Element contentEle = doc.getElementById("threadlist");
        // Only a page with a threadlist element produces rows or page links here.
        if (contentEle != null)
        {
            LogUtil.d("threadlist!");
            // The id prefix match picks the normalthread rows, so sticky threads are not listed on
            // this page.
            Elements tbodyList = contentEle.select("[id^=normalthread]");
            LogUtil.d("tbodyList: " + tbodyList.size());
            // Every row from this page shares this key, which lets the list screen select the
            // page's rows and nothing else.
            int hashcode = listURL.hashCode();
            // One ContentValues is reused and cleared after each insert so keys from one row never
            // carry into the next.
            ContentValues values = new ContentValues();
            for (Element bodyItem : tbodyList)
            {
                // Takes the first cell whose class is exactly common and its first link; that
                // link's href and text become the row's url and title.
                Element tmpEle = bodyItem.select("[class=common]").first();
                Element preUrl = tmpEle.select("a[href]").first();

                url = preUrl.attr("href");
                title = preUrl.text();
                LogUtil.d("url: " + url);
                LogUtil.d("title: " + title);

                // Indexes count only cells that carry a class attribute, so cell 1 is the board, 2
                // the author, 3 the reply/view counts and 4 the last post.
                authorEles = bodyItem.select("td[class]");
                intro = preText[0] + authorEles.get(1).text() + preText[1] + authorEles.get(2).text() + preText[2]
                        + authorEles.get(3).select("a[href]").text() + "/" + authorEles.get(3).select("em").text()
                        + preText[3] + authorEles.get(4).text();
                LogUtil.d("more: " + intro);

                values.put("hashcode", hashcode);
                values.put("title", title);
                values.put("type", 0);
                values.put("url", url);
                values.put("moretext", intro);
                Gorilla.getInstance().getCacheAdapter().insert(table, values);
                values.clear();
            }

            // The pager block; when it is missing, no navigation rows are added.
            Element pageEle = doc.select("div.pg").first();
            Element tmpEle;
            if (pageEle != null)
            {
                // The strong tag marks the current page; when it is present the full pager is
                // parsed, otherwise only a next link is looked for.
                tmpEle = pageEle.getElementsByTag("strong").first();
                if (tmpEle != null)
                {
                    String pg = tmpEle.text();
                    LogUtil.d("pg: " + tmpEle.text());

                    // The span with a title holds the page total; for current page 2 and span text
                    // " / 5 页", pg becomes "2  / 5 页" and is stored as moretext.
                    tmpEle = pageEle.select("span[title]").first();
                    pg += " " + tmpEle.text();
                    LogUtil.d("total: " + pg);

                    // The next and previous links are searched in the whole document, not just the
                    // pager; the next row takes its title from the link text, the previous row
                    // from the title attribute.
                    tmpEle = doc.select("a[id=pagedown]").first();
                    if (tmpEle != null)
                    {
                        title = tmpEle.text();
                        url = tmpEle.attr("href");
                        LogUtil.d("pagedown title: " + url);
                        values.put("url", url);
                        LogUtil.d("pagedown title: " + title);
                        values.put("hashcode", hashcode);
                        values.put("type", 1);
                        values.put("title", title);
                        values.put("moretext", pg);
                        Gorilla.getInstance().getCacheAdapter().insert(table, values);
                        values.clear();
                    }

                    tmpEle = doc.select("a[id=pageup]").first();
                    if (tmpEle != null)
                    {
                        title = tmpEle.attr("title");
                        url = tmpEle.attr("href");
                        LogUtil.d("pageup title: " + url);
                        values.put("url", url);
                        LogUtil.d("pageup title: " + title);
                        values.put("hashcode", hashcode);
                        values.put("type", 1);
                        values.put("title", title);
                        values.put("moretext", pg);
                        Gorilla.getInstance().getCacheAdapter().insert(table, values);
                        values.clear();
                    }
                    // In this branch the jump row is added whatever the page count, unlike
                    // parseNewsContent, which adds it only above two pages.
                    title = context.getString(R.string.amhl_jump) + "\n";
                    values.put("hashcode", hashcode);
                    values.put("type", 3);
                    values.put("title", title);
                    Gorilla.getInstance().getCacheAdapter().insert(table, values);
                    values.clear();

                } else
                {
                    // 只有下一页
                    tmpEle = pageEle.getElementById("pagedown");
                    // Without a current-page marker, only the next link is turned into a row, with
                    // a newline added to its title and no moretext.
                    if (tmpEle != null)
                    {
                        title = tmpEle.text() + "\n";
                        url = tmpEle.attr("href");

                        LogUtil.d("pagedown title: " + title);
                        LogUtil.d("pagedown url: " + url);
                        values.put("hashcode", hashcode);
                        values.put("title", title);
                        values.put("type", 1);
                        values.put("url", url);
                        Gorilla.getInstance().getCacheAdapter().insert(table, values);
                        values.clear();
                    }
                }
            }
        }
        LogUtil.d("end!");
        return true;
    }

    // 解析论坛列表
    private Boolean parseColumnList()
    {
        // Stores an optional type-2 quick-post entry, then sticky threads followed by normal
        // threads as type-0 rows, then pager rows, and refreshes formHash. It returns false only
        // when the threadlist element is missing.
        LogUtil.d("columnListParser in");
        String quickReplyXML = "";
        String[] linkStr = new String[2];
        // The closing bracket is part of each string because the selector is built as "[id^=" plus
        // this text, giving "[id^=stickthread_]" and "[id^=normalthread_]".
        linkStr[0] = "stickthread_]";
        linkStr[1] = "normalthread_]";

        Document doc = Jsoup.parse(pageSource);

        Boolean ret = false;

        // 内容
        Element articleListEle = doc.getElementById("threadlist");
        String title = "";
        String summary = "";
        Elements listTable;
        if (articleListEle != null)
        {
            int hashcode = listURL.hashCode();
            ret = true;

            ContentValues values = new ContentValues();

            // 快速发帖
            Element tmpEle = doc.getElementById("fastpostform");
            // The quick-post form exists only where the forum lets the user post, so the entry row
            // appears only then.
            if (tmpEle != null)
            {

                // The form action with "&inajax=1" added is kept as the url of the type-2 row.
                quickReplyXML = tmpEle.attr("action") + "&inajax=1";
                LogUtil.d("columnListParser url: " + quickReplyXML);
                values.put("hashcode", hashcode);
                values.put("title", context.getString(R.string.amhl_new_content));
                values.put("url", quickReplyXML);
                values.put("type", 2);
                Gorilla.getInstance().getCacheAdapter().insert(table, values);
                values.clear();
            }

            // Pass 0 takes sticky threads and pass 1 normal ones, so the sticky rows are inserted
            // first.
            for (int j = 0; j < 2; j++)
            {
                listTable = articleListEle.select("[id^=" + linkStr[j]);
                LogUtil.d("list: " + listTable.size());
                for (Element bodyItem : listTable)
                {
                    // The link with accesskey x is the thread title link; its href and text become
                    // the row's url and title.
                    tmpEle = bodyItem.select("a[accesskey=x]").first();
                    title = tmpEle.text();
                    // The summary is the title attribute minus the link text; a title attribute
                    // "Hello world - tips" with link text "Hello world" leaves " - tips".
                    summary = tmpEle.attr("title").replace(title, "");
                    String url = tmpEle.attr("href");
                    LogUtil.d("title: " + title);
                    LogUtil.d("summary: " + summary);
                    LogUtil.d("url: " + url);
                    values.put("hashcode", hashcode);
                    values.put("title", title);
                    values.put("summary", summary);
                    values.put("url", url);
                    values.put("type", 0);
                    Gorilla.getInstance().getCacheAdapter().insert(table, values);
                    values.clear();
                }
            }

            // 更新表单提交用参数
            formHash = doc.select("input[name=formhash]").first().attr("value");
            // formHash is overwritten on every parse of a board page, and postNew sends whatever
            // value the most recent list or thread parse left here.
            LogUtil.d("mFormhash: " + formHash);

            Element pageEle = doc.select("div.pg").first();
            String moreText;
            if (pageEle != null)
            {
                tmpEle = pageEle.getElementsByTag("strong").first();
                // Missing current-page or total parts fall back to empty strings here, so moretext
                // can be empty or just the current page number.
                String pg = tmpEle != null ? tmpEle.text() : "";
                LogUtil.d("pg: " + pg);

                tmpEle = pageEle.select("span[title]").first();
                pg += tmpEle != null ? " " + tmpEle.text() : "";
                moreText = pg;
                LogUtil.d("total: " + pg);

                tmpEle = doc.select("a[id=pagedown]").first();
                if (tmpEle != null)
                {
                    title = tmpEle.text();
                    String url = tmpEle.attr("href");
                    LogUtil.d("pagedown title: " + url);
                    values.put("url", url);
                    LogUtil.d("pagedown title: " + title);
                    values.put("hashcode", hashcode);
                    values.put("type", 1);
                    values.put("title", title);
                    values.put("moretext", moreText);
                    Gorilla.getInstance().getCacheAdapter().insert(table, values);
                    values.clear();
                }

                tmpEle = doc.select("a[id=pageup]").first();
                if (tmpEle != null)
                {
                    title = tmpEle.attr("title");
                    String url = tmpEle.attr("href");
                    LogUtil.d("pageup title: " + url);
                    values.put("url", url);
                    LogUtil.d("pageup title: " + title);
                    values.put("hashcode", hashcode);
                    values.put("type", 1);
                    values.put("title", title);
                    values.put("moretext", moreText);
                    Gorilla.getInstance().getCacheAdapter().insert(table, values);
                    values.clear();
                }

                // The jump row is added whenever a pager exists, and this last insert leaves its
                // values uncleared because the map is not used again.
                title = context.getString(R.string.amhl_jump) + "\n";
                values.put("hashcode", hashcode);
                values.put("type", 3);
                values.put("title", title);
                Gorilla.getInstance().getCacheAdapter().insert(table, values);
            }
        }
        return ret;
    }

    // 加载内容
    public void loadPostContent(Boolean withReferer, int fid, String url, final SimpleCallback callback)
    {
        // Works like loadPostList but parses a thread page: level takes the forum id and listURL
        // the thread URL, which later serves as the reply Referer and the favourites key.
        LogUtil.d("loadPostList: " + fid);
        LogUtil.d("url: " + url);
        level = fid;
        listURL = url;
        ResourceLoader loader = new ResourceLoader();
        loader.setLoaderListener(new LoaderListener()
        {
            @Override
            public void onLoader(int status, Header[] headers, final byte[] body)
            {
                switch (status)
                {
                    case 3:
                        LogUtil.d("HTTP_STATUS_START");
                        break;
                    case 1:
                        LogUtil.d("HTTP_STATUS_OK");
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The page is decoded into a local string here, so the shared
                                // pageSource is left alone.
                                String result = "";
                                try
                                {
                                    result = new String(body, "GB2312");
                                } catch (UnsupportedEncodingException e)
                                {
                                    e.printStackTrace();
                                }
                                if (parseNewsContent(result))
                                {
                                    if (callback != null)
                                    {
                                        callback.onSucceed();
                                    }
                                } else
                                {
                                    if (callback != null)
                                    {
                                        callback.onFailed();
                                    }
                                }

                            }
                        }).start();
                        break;
                    case 2:
                        LogUtil.d("HTTP_STATUS_ERROR");
                        if (callback != null)
                        {
                            callback.onFailed();
                        }
                        break;
                    case 4:
                        LogUtil.d("HTTP_STATUS_FINISH");
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onLoader(PageManager.PageUrl pageUrl, String result, int status)
            {

            }
        });
        loader.setCookieStore(cookieStore);
        // The Referer comes from setReferURL, so with withReferer true that setter has to be
        // called before this load.
        if (withReferer)
        {
            loader.addHeader("Referer", getReferURL());
        }
        loader.get(url);
    }

    // 解析内容
    private Boolean parseNewsContent(String result)
    {
        // Stores the first post as a type-0 row carrying the subject in content and the page
        // summary in menu_tag, each later post as a type-0 row, then pager rows, and refreshes
        // lastPageURL, replyURL, formHash and logoutURL. With no post elements it returns false
        // and changes none of those fields.
        LogUtil.d("newsContentParser in");

        Boolean ret = false;
        Document doc;
        Element tmpEle;
        String subject = "";

        // A single-page thread keeps "..." as its page summary.
        String moreText = "...";
        int hashcode = listURL.hashCode();
        ContentValues values = new ContentValues();
        doc = Jsoup.parse(result);

        // 标题
        tmpEle = doc.getElementById("thread_subject");
        if (tmpEle != null)
        {
            subject = tmpEle.text();
            LogUtil.d("subject: " + subject);
        }
        // 跳转
        Element pageEle = doc.select("div.pg").first();
        if (pageEle != null)
        {
            tmpEle = pageEle.getElementsByTag("strong").first();
            String pg = tmpEle.text();
            LogUtil.d("pg: " + tmpEle.text());
            tmpEle = pageEle.select("span[title]").first();

            moreText = pg + " " + tmpEle.text();
            LogUtil.d("summaryPage: " + moreText);
            // threadSubject is updated only on threads that have a pager.
            threadSubject = subject;
        }

        // Matches only post blocks that are direct children of postlist whose id starts with
        // post_.
        Elements bodyEle = doc.select("div#postlist > div[id^=post_]");
        LogUtil.d("postList: " + bodyEle.size());
        if (bodyEle.size() > 0)
        {
            ret = true;

            // 首楼
            Element firstEle = bodyEle.get(0);
            Elements tmpEles = firstEle.select("div.pcb");
            // Moderator action blocks are removed before the text is read, so their labels do not
            // appear in the post body.
            tmpEles.select("div.modact").remove();
            String text = tmpEles.first().text();
            LogUtil.d("more: " + text);
            // Splits at the first full-width colon: "Tom：hello there" gives title "Tom：" and more
            // "hello there"; without a colon indexOf is -1, so title is empty and more is the
            // whole text.
            String title = text.substring(0, text.indexOf("：") + 1);
            String more = text.substring(title.length(), text.length());
            LogUtil.d("title: " + title);
            LogUtil.d("more: " + more);

            Element fastreEle = firstEle.select(".fastre").first();
            String author;
            if (fastreEle != null)
            {
                // Strips the script wrapper from the reply link, so "javascript:amhl_cf('Tom');"
                // yields Tom; a post without that link gets an empty author.
                author = fastreEle.attr("href").replace("javascript:amhl_cf('", "").replace("');", "");
            } else
            {
                author = "";
                LogUtil.e("wrong author!");
            }
            LogUtil.d("author: " + author);

            Element ptiEle = firstEle.select("div.pti").first();
            if (ptiEle != null)
            {
                // The first nofollow link in the post's info block is stored as absurl.
                String absURL = ptiEle.select("a[rel=nofollow]").first().attr("href");
                LogUtil.d("absURL: " + absURL);
                values.put("absurl", absURL);
            }

            values.put("hashcode", hashcode);
            values.put("type", 0);
            values.put("title", title);
            values.put("summary", more);
            values.put("sub_menu", author);
            values.put("content", subject);
            values.put("menu_tag", moreText);
            Gorilla.getInstance().getCacheAdapter().insert(table, values);
            values.clear();

            // 评论
            for (int i = 1; i < bodyEle.size(); i++)
            {
                // Index 0 was the first post, so the loop covers the replies only.
                Element postList = bodyEle.get(i);
                tmpEles = postList.select("div.pcb");
                tmpEles.select("div.modact").remove();
                // A reply's h2 heading becomes its title and is removed from the body so it is not
                // repeated in the summary; without one, the text of the pi block is the title.
                Element ppiEl = tmpEles.select("h2").first();
                if (ppiEl != null)
                {
                    title = ppiEl.text();
                    ppiEl = tmpEles.select("h2").first();
                    ppiEl.remove();
                } else
                {
                    title = postList.select("div.pi").first().text();
                }
                // Read after the removals, so the summary holds only the reply body.
                more = tmpEles.text();
                LogUtil.d("title: " + title);
                LogUtil.d("summary: " + more);
                Element fastreEle1 = postList.select(".fastre").first();
                if (fastreEle1 != null)
                {
                    author = fastreEle1.attr("href").replace("javascript:amhl_cf('", "").replace("');", "");
                } else
                {
                    author = "";
                }
                LogUtil.d("author: " + author);

                // absurl is set only when the info block exists, and the clear after each insert
                // keeps one reply's link from reaching the next.
                ptiEle = postList.select("div.pti").first();
                if (ptiEle != null)
                {
                    String title3 = ptiEle.select("a[rel=nofollow]").first().attr("href");
                    LogUtil.d("absURL: " + title3);
                    values.put("absurl", title3);
                }
                values.put("hashcode", hashcode);
                values.put("type", 0);
                values.put("title", title);
                values.put("summary", more);
                values.put("sub_menu", author);
                Gorilla.getInstance().getCacheAdapter().insert(table, values);
                values.clear();
            }

            // 翻页按钮
            if (pageEle != null)
            {
                tmpEle = pageEle.getElementsByTag("strong").first();
                String pg = tmpEle.text();
                LogUtil.d("pg: " + tmpEle.text());

                tmpEle = pageEle.select("span[title]").first();
                pg += " " + tmpEle.text();
                LogUtil.d("more: " + pg);
                // Strips spaces, slashes and the page character from the total text, so " / 12 页"
                // becomes 12; any other character left over makes Integer.valueOf throw on the
                // parse thread and no callback fires.
                totalPageNum = Integer.valueOf(tmpEle.text().replace(" ", "").replace("/", "").replace("页", ""));
                LogUtil.d("mTotalPageNum: " + totalPageNum);
                tmpEle = doc.select("a[id=pagedown]").first();
                if (tmpEle != null)
                {
                    String title2 = tmpEle.text();
                    String url = tmpEle.attr("href");
                    LogUtil.d("pagedown url: " + url);
                    values.put("url", url);
                    LogUtil.d("pagedown title: " + title2);
                    values.put("hashcode", hashcode);
                    values.put("type", 1);
                    values.put("title", title2);
                    values.put("moretext", pg);
                    // Pager rows carry the subject too, so a cursor on any row of the page can
                    // show the thread title.
                    values.put("content", subject);
                    Gorilla.getInstance().getCacheAdapter().insert(table, values);
                    values.clear();
                }

                tmpEle = doc.select("a[id=pageup]").first();
                if (tmpEle != null)
                {// 上一页
                    String title2 = tmpEle.attr("title");
                    String url = tmpEle.attr("href");
                    LogUtil.d("pageup url: " + url);
                    values.put("url", url);

                    LogUtil.d("pageup title: " + title2);
                    values.put("hashcode", hashcode);
                    values.put("type", 1);
                    values.put("title", title2);
                    values.put("moretext", pg);
                    values.put("content", subject);
                    Gorilla.getInstance().getCacheAdapter().insert(table, values);
                    values.clear();
                }
                // The jump row is only offered above two pages.
                if (totalPageNum > 2)
                {
                    title = context.getString(R.string.amhl_jump) + "\n";
                    values.put("hashcode", hashcode);
                    values.put("type", 3);
                    values.put("title", title);
                    Gorilla.getInstance().getCacheAdapter().insert(table, values);
                }

                // 最后一页
                tmpEle = pageEle.select("a[tabindex=-1]").last();
                // The last tabindex -1 link in the pager is taken as the last page and made
                // absolute.
                lastPageURL = getURL(tmpEle.attr("href"));
            } else
            {// 只有1页
                // With no pager the current page is also the last page.
                lastPageURL = listURL;
            }
            LogUtil.d("mLastPageURL: " + lastPageURL);

            // 发表评论api
            tmpEle = doc.select("form#fastpostform").first();
            // The quick-reply form action becomes an absolute URL with "&inajax=1"; a page without
            // that form leaves replyURL empty.
            replyURL = tmpEle != null ? "http://amhl.vip/" + tmpEle.attr("action") + "&inajax=1" : "";
            LogUtil.d("mReplyURL: " + replyURL);

            // 更新表单提交用参数
            formHash = doc.select("input[name=formhash]").first().attr("value");
            // Refreshed on each thread parse, so reply and postNew send the hash from the page
            // that was loaded last.
            LogUtil.d("mFormhash: " + formHash);

            // 退出
            tmpEle = doc.getElementById("tui");
            // logoutURL keeps its previous value when the page has no logout link.
            if (tmpEle != null)
            {
                logoutURL = getURL(tmpEle.attr("href"));
                LogUtil.d("mLogoutURL: " + logoutURL);
            }
        }

        // true here means at least one post was found and stored.
        return ret;
    }

    // 提交新帖（话题）
    public void postNew(String columnURL, String title, String message, final SimpleCallback callback)
    {
        // Appends the footer after a CRLF, then posts subject, message, the formHash left by the
        // last list or thread parse and usesig=1, with listURL as the Referer.
        message += "\r\n" + replyFooter;

        LogUtil.d("url: " + columnURL);
        LogUtil.d("subject: " + title);
        LogUtil.d("message: " + message);

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("subject", title));
        nameValuePairs.add(new BasicNameValuePair("message", message));
        nameValuePairs.add(new BasicNameValuePair("formhash", formHash));
        nameValuePairs.add(new BasicNameValuePair("usesig", "1"));// 签名
        UrlEncodedFormEntity entity = null;
        ResourceLoader loader = new ResourceLoader();
        try
        {
            // UTF-8 is a charset every Java platform must support, so this catch does not run in
            // practice.
            entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

            loader.setLoaderListener(new LoaderListener()
            {
                @Override
                public void onLoader(int status, Header[] headers, final byte[] body)
                {
                    switch (status)
                    {
                        case 3:
                            LogUtil.d("HTTP_STATUS_START");
                            break;
                        case 1:

                            LogUtil.d("HTTP_STATUS_OK");
                            new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    String result = "";
                                    try
                                    {
                                        result = new String(body, "GB2312");
                                    } catch (UnsupportedEncodingException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    // The result check runs on the new thread and also decides the
                                    // callback.
                                    parsePostNewResult(result, callback);
                                }
                            }).start();
                            break;
                        case 2:
                            LogUtil.d("HTTP_STATUS_ERROR");
                            if (callback != null)
                            {
                                callback.onFailed();
                            }
                            break;
                        case 4:
                            LogUtil.d("HTTP_STATUS_FINISH");
                            break;
                        default:
                            break;
                    }

                }

                @Override
                public void onLoader(PageManager.PageUrl pageUrl, String result, int status)
                {

                }
            });
            loader.setCookieStore(cookieStore);
            loader.addHeader("Referer", listURL);
            // columnURL is used as given, so the caller supplies the full submit address.
            loader.post(context, columnURL, entity, "application/x-www-form-urlencoded");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    // 登陆
    @Override
    public void login(String userName, String passWord, final RetryLoadCallback callback)
    {
        // Keeps the credentials in fields so parseLoginResult can save them only after the server
        // accepts them.
        LogUtil.d("login in");
        LogUtil.d("userName: " + userName);
        this.userName = userName;
        this.passWord = passWord;
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("username", userName));
        // cookietime asks the server for a session cookie of that lifetime, which the shared
        // cookie store then keeps.
        nameValuePairs.add(new BasicNameValuePair("cookietime", cookieTime));
        nameValuePairs.add(new BasicNameValuePair("password", passWord));
        nameValuePairs.add(new BasicNameValuePair("quickforward", "yes"));
        nameValuePairs.add(new BasicNameValuePair("handlekey", "ls"));
        UrlEncodedFormEntity entity = null;
        ResourceLoader loader = new ResourceLoader();
        try
        {
            entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            loader.setLoaderListener(new LoaderListener()
            {
                @Override
                public void onLoader(int status, Header[] headers, final byte[] body)
                {
                    switch (status)
                    {
                        case 3:
                            LogUtil.d("HTTP_STATUS_START");
                            break;
                        case 1:

                            LogUtil.d("HTTP_STATUS_OK");
                            new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    String result = "";
                                    try
                                    {

                                        result = new String(body, "GB2312");
                                        LogUtil.d("pageSource: " + result);
                                    } catch (UnsupportedEncodingException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    parseLoginResult(result, callback);
                                }
                            }).start();
                            break;
                        case 2:
                            LogUtil.d("HTTP_STATUS_ERROR");
                            // A network error also marks the user as logged out and reports
                            // onNetWorkFailed, which lets callers tell it apart from a refused
                            // login.
                            updateIsLogin(false);
                            if (callback != null)
                            {
                                callback.onNetWorkFailed();
                            }
                            break;
                        case 4:
                            LogUtil.d("HTTP_STATUS_FINISH");
                            break;
                        default:
                            break;
                    }

                }

                @Override
                public void onLoader(PageManager.PageUrl pageUrl, String result, int status)
                {

                }
            });
            loader.setCookieStore(cookieStore);
            // The member page is sent as Referer, and the form goes to the site's AJAX login
            // endpoint, whose reply parseLoginResult reads.
            loader.addHeader("Referer", "http://amhl.vip/member.php");
            loader.post(context, "https://amhl.vip/member.php?mod=logging&action=login&loginsubmit=yes&infloat=yes&lssubmit=yes&inajax=1", entity,
                    "application/x-www-form-urlencoded");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void verifyCode(String code, SimpleCallback callback)
    {

    }

    // 退出登陆
    @Override
    public void logout(final SimpleCallback callback)
    {
        // logoutURL is filled only by parseNewsContent, so logout fails at once, with no request,
        // until a thread page has been parsed.
        LogUtil.d("logout");
        if (logoutURL.length() == 0)
        {
            LogUtil.e("mLogoutURL is null");
            callback.onFailed();
            return;
        }
        LogUtil.d("mLogoutURL: " + logoutURL);
        ResourceLoader loader = new ResourceLoader();
        loader.setLoaderListener(new LoaderListener()
        {
            @Override
            public void onLoader(int status, Header[] headers, final byte[] body)
            {
                switch (status)
                {
                    case 3:
                        LogUtil.d("HTTP_STATUS_START");
                        break;
                    case 1:

                        LogUtil.d("HTTP_STATUS_OK");
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    String result = new String(body, "GB2312");
                                    LogUtil.d("pageSource: " + result);
                                } catch (UnsupportedEncodingException e)
                                {
                                    e.printStackTrace();
                                }
                                // Any OK response counts as success; the saved login flag is not
                                // changed here.
                                if (callback != null)
                                {
                                    callback.onSucceed();
                                }
                            }
                        }).start();
                        break;
                    case 2:
                        LogUtil.d("HTTP_STATUS_ERROR");
                        if (callback != null)
                        {
                            callback.onFailed();
                        }
                        break;
                    case 4:
                        LogUtil.d("HTTP_STATUS_FINISH");
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onLoader(PageManager.PageUrl pageUrl, String result, int status)
            {

            }
        });
        loader.setCookieStore(cookieStore);
        loader.get(logoutURL);
    }

    // 检查分页是否有效
    @Override
    public Boolean isValidateColumn(String fid)
    {
        // Accepts every id.
        return true;
    }

    // 解析登陆结果
    private void parseLoginResult(String result, RetryLoadCallback callback)
    {
        // Checks the markers in order: error, success, reload; a reply with none of them fires no
        // callback.
        LogUtil.d("loginParser in: " + result);
        if (result.contains("errorhandle_ls"))
        {
            LogUtil.d("login failed!");
            // The message lies between "errorhandle_ls('" and the next "',";
            // "errorhandle_ls('Wrong password', {})" yields Wrong password.
            int begin = result.indexOf("errorhandle_ls('");
            LogUtil.d("begin: " + begin);
            String message = result.substring(begin + "errorhandle_ls('".length());
            int end = message.indexOf("',");
            message = message.substring(0, end);
            LogUtil.d("message: " + message);
            updateIsLogin(false);
            if (callback != null)
            {
                callback.onFailed(message);
            }
        } else if (result.contains("succeedhandle_ls"))
        {
            LogUtil.d("login success!");
            // Name, password and the login flag are saved only on success.
            updateUserName(userName);
            updatePassWord(passWord);
            updateIsLogin(true);
            if (callback != null)
            {
                callback.onSucceed();
            }
        } else if (result.contains("reload=\"1\""))
        {
            // A reload reply reports onReload and leaves the stored login flag unchanged.
            LogUtil.d("login reload!");
            if (callback != null)
            {
                callback.onReload();
            }

        }
    }

    // 回复
    public void reply(String subject, String message, final SimpleCallback callback)
    {
        // Posts to replyURL from the last parseNewsContent, with that parse's formHash and listURL
        // as the Referer, so the thread has to be loaded before replying.
        message += "\r\n" + replyFooter;
        LogUtil.d("subject: " + subject);
        LogUtil.d("message: " + message);
        LogUtil.d("mURL: " + listURL);
        LogUtil.d("mReplyURL: " + replyURL);

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("message", message));
        nameValuePairs.add(new BasicNameValuePair("formhash", formHash));
        nameValuePairs.add(new BasicNameValuePair("usesig", "1"));// 签名
        nameValuePairs.add(new BasicNameValuePair("subject", subject));
        UrlEncodedFormEntity entity = null;
        ResourceLoader loader = new ResourceLoader();
        try
        {
            // UTF-8 is always available, so the catch below does not run in practice.
            entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            loader.setLoaderListener(new LoaderListener()
            {
                @Override
                public void onLoader(int status, Header[] headers, final byte[] body)
                {
                    switch (status)
                    {
                        case 3:
                            LogUtil.d("HTTP_STATUS_START");
                            break;
                        case 1:

                            LogUtil.d("HTTP_STATUS_OK");
                            // 解析回复结果
                            new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    String result = "";
                                    try
                                    {
                                        result = new String(body, "GB2312");
                                        LogUtil.d("pageSource: " + result);
                                    } catch (UnsupportedEncodingException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    parseReplyResult(result, callback);
                                }
                            }).start();
                            break;
                        case 2:
                            LogUtil.d("HTTP_STATUS_ERROR");
                            if (callback != null)
                            {
                                callback.onFailed();
                            }
                            break;
                        case 4:
                            LogUtil.d("HTTP_STATUS_FINISH");
                            break;
                        default:
                            break;
                    }

                }

                @Override
                public void onLoader(PageManager.PageUrl pageUrl, String result, int status)
                {

                }
            });
            loader.setCookieStore(cookieStore);
            loader.addHeader("Referer", listURL);
            // An empty replyURL, left when the thread page had no reply form, is passed to post
            // unchanged.
            loader.post(context, replyURL, entity, "application/x-www-form-urlencoded");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    // 解析新增帖子结果
    private void parsePostNewResult(String result, SimpleCallback callback)
    {
        // On success, the new thread's address is cut from between "window.location.href = '" and
        // "?mobile" into reloadURL; a reply with the marker but without "?mobile" makes substring
        // throw on the parse thread, so no callback fires.
        LogUtil.d("postNewResultParser in: " + result);
        if (result.contains("succeedhandle_fastnewpost"))
        {
            LogUtil.d("post new success.");
            // For "...window.location.href = 'thread-page?mobile=1'", the text after the quote
            // starts "thread-page?mobile", so reloadURL becomes "thread-page".
            String tmpStr = "window.location.href = '";
            int postBegin = result.indexOf(tmpStr);
            String tmpResult = result.substring(postBegin + tmpStr.length());
            LogUtil.d("tmp: " + tmpResult);
            postBegin = tmpResult.indexOf("?mobile");
            reloadURL = tmpResult.substring(0, postBegin);
            LogUtil.d("mReloadURL: " + reloadURL);
            if (callback != null)
            {
                callback.onSucceed();
            }
        } else
        {
            if (callback != null)
            {
                callback.onFailed();
            }
        }
    }

    // 解析结果
    private void parseReplyResult(String result, SimpleCallback callback)
    {
        // Only the fastpost success marker counts as success; anything else, including an error
        // page, reports failure.
        LogUtil.d("replyParser in: " + result);
        if (result.contains("succeedhandle_fastpost"))
        {
            LogUtil.d("reply success!");
            if (callback != null)
            {
                callback.onSucceed();
            }
        } else
        {
            if (callback != null)
            {
                callback.onFailed();
            }
        }
    }

    // 加载搜索页面，获取搜索用formhash
    public void loadSearch(String url, final SimpleCallback callback)
    {
        // GETs the search page and keeps its first formhash input in searchFormHash, which
        // postSearch needs, so this has to finish first.
        LogUtil.d("loadSearch in");
        ResourceLoader loader = new ResourceLoader();
        // This loader reports through onSuccess and onFailed rather than the numeric statuses used
        // elsewhere.
        loader.setOnLoaderListener(new HeaderLoaderCallback()
        {
            @Override
            public void onSuccess(Header[] headers, byte[] pageSource)
            {
                LogUtil.d("success");
                String result = "";
                try
                {
                    result = new String(pageSource, "GB2312");
                    LogUtil.d("pageSource: " + result);

                    final String finalResult = result;
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Reading the formhash assumes the page has that input; parsing runs
                            // on a new thread before the callback.
                            Document doc = Jsoup.parse(finalResult);
                            Element formEle = doc.select("input[name=formhash]").first();
                            searchFormHash = formEle.attr("value");
                            LogUtil.d("mSearchFormhash: " + searchFormHash);
                            if (callback != null)
                            {
                                callback.onSucceed();
                            }
                        }
                    }).start();

                } catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Header[] headers, byte[] pageSource)
            {
                LogUtil.d("failed!");
                if (callback != null)
                {
                    callback.onFailed();
                }
            }
        });
        loader.setCookieStore(cookieStore);
        loader.get(url);
    }

    public void postSearch(final String keywords, final SimpleCallback callback)
    {
        // Everything runs on a new thread, so the request setup does not block the caller.
        LogUtil.d("postSearch in");
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Clearing the next link and storing the keyword first makes searchParser tag rows
                // with this search and gives a fresh page state.
                searchNextURL = null;
                searchKeyword = keywords;
                searchURL = "http://amhl.vip/search.php?mod=forum";
                LogUtil.d("mSearchURL: " + searchURL);
                LogUtil.d("message: " + keywords);

                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("formhash", searchFormHash));
                nameValuePairs.add(new BasicNameValuePair("srchtxt", keywords));
                nameValuePairs.add(new BasicNameValuePair("searchsubmit", "yes"));
                UrlEncodedFormEntity entity = null;
                try
                {
                    // The form is encoded in GB2312, the same charset the pages are decoded with.
                    entity = new UrlEncodedFormEntity(nameValuePairs, "GB2312");

                    searchLoader.setOnLoaderListener(new HeaderLoaderCallback()
                    {
                        @Override
                        public void onSuccess(Header[] headers, byte[] body)
                        {
                            LogUtil.d("success");
                            try
                            {
                                pageSource = new String(body, "GB2312");
                                LogUtil.d("pageSource: " + pageSource);
                                // An empty body counts as failure; otherwise the page is parsed
                                // into rows before onSucceed.
                                if (pageSource != null && pageSource.length() > 0)
                                {
                                    searchParser();
                                    callback.onSucceed();
                                } else
                                {
                                    callback.onFailed();
                                }
                            } catch (UnsupportedEncodingException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(Header[] headers, byte[] pageSource)
                        {
                            LogUtil.d("failed");
                            callback.onFailed();
                        }
                    });
                    // A fixed desktop browser user-agent string is sent with the search requests.
                    searchLoader.setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:41.0) Gecko/20100101 Firefox/41.0");
                    searchLoader.addHeader("Referer", searchURL);
                    searchLoader.setCookieStore(cookieStore);
                    searchLoader.post(context, searchURL, entity, "application/x-www-form-urlencoded");
                } catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    @Override
    public void searchInit()
    {
        // Has to be called before the first postSearch so searchParser stores the heading row.
        isSearchFirstPage = true;
    }

    @Override
    public void searchParser()
    {
        // Reads pageSource, so it must run right after a search response is decoded into that
        // field.
        LogUtil.d("searchParser in");

        ContentValues values = new ContentValues();
        String moreText = "    ";
        Document document = Jsoup.parse(pageSource);
        Element contentEle = document.select("div.mw > div.tl").first();
        // With no result block it returns before touching searchNextURL, which postSearch and
        // searchMore have already set to null, so no more pages are reported.
        if (contentEle == null)
        {
            return;
        }


        Element titleEle = contentEle.select("div.sttl.mbn").first();
        // The heading row has no url, so onSearchItemClick ignores it; its summary is four spaces.
        if (titleEle != null && isSearchFirstPage)
        {
            String title = titleEle.text();
            LogUtil.d("title: " + title);
            values.put("params", searchKeyword);
            values.put("title", title);
            values.put("summary", moreText);
            values.put("type", 1);
            cacheAdapter.insert(table, values);
        }

        Elements articleEles = contentEle.select("li.pbw");
        for (int i = 0; i < articleEles.size(); i++)
        {
            Element articleEle = articleEles.get(i);
            // Each result item gives its title from the h3, its url from the first link and its
            // text from its paragraphs.
            String title = articleEle.select("h3.xs3").first().text();
            LogUtil.d("title " + title);
            String url = articleEle.select("a[href]").first().attr("href");
            LogUtil.d("url: " + url);

            // Needs at least three paragraphs: the first line and the second are joined by a
            // newline into the summary, and the third is stored as moretext.
            Elements tmpEles = articleEle.select("li > p");
            LogUtil.d("pEles " + tmpEles.size());
            String time = tmpEles.get(0).text() + "\n";
            String summary = time + tmpEles.get(1).text();
            LogUtil.d("summary: " + summary);
            String keyword = tmpEles.get(2).text();
            LogUtil.d("more: " + keyword);
            values.put("params", searchKeyword);
            values.put("title", title);
            values.put("url", url);
            values.put("summary", summary);
            values.put("moretext", keyword);
            values.put("type", 1);
            cacheAdapter.insert(table, values);
        }
        // Only a next link inside the pager counts; without one searchNextURL becomes null.
        Element pageNextEle = contentEle.select("div.pg > a#pagedown.nxt").first();
        if (pageNextEle != null)
        {
            LogUtil.d("mSearchNextURL != null");
            searchNextURL = pageNextEle.attr("href");
            LogUtil.d("mSearchNextURL " + searchNextURL);
        } else
        {
            LogUtil.d("mSearchNextURL = null");
            searchNextURL = null;
        }
        // Cleared after every page, so only the first page of a search gets a heading row.
        isSearchFirstPage = false;
    }

    @Override
    public Cursor getSearchCursor()
    {
        // Returns every row tagged with the current keyword, including rows from earlier searches
        // with the same words until init resets the table.
        return cacheAdapter.getCursor(table, "params", searchKeyword);
    }

    @Override
    public Boolean hasSearchListMore()
    {
        LogUtil.d("hasSearchListMore " + searchNextURL);
        // False while a searchMore request is in flight, because searchMore clears the link before
        // sending.
        return searchNextURL != null;
    }

    @Override
    public void searchMore(final SimpleCallback callback)
    {
        // Loads the stored next link on a new thread, then parses it like a first page and fires
        // the callback.
        LogUtil.d("searchMore ");
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String url = "http://amhl.vip/" + searchNextURL;
                LogUtil.d("url: " + url);
                // Cleared before the request so a second call cannot fetch the same page; the
                // parse sets it again when a further page exists.
                searchNextURL = null;
                searchLoader.setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:41.0) Gecko/20100101 Firefox/41.0");
                searchLoader.addHeader("Referer", searchURL);
                searchLoader.setCookieStore(cookieStore);
                searchLoader.get(url, new HeaderLoaderCallback()
                {
                    @Override
                    public void onSuccess(Header[] headers, byte[] body)
                    {
                        try
                        {
                            pageSource = new String(body, "GB2312");
                            LogUtil.d("pageSource " + pageSource);
                            searchParser();
                            callback.onSucceed();
                        } catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void onFailed(Header[] headers, byte[] body)
                    {
                        callback.onFailed();
                    }
                });
            }
        }).start();
    }

    @Override
    public void loadNewsContentList(Object o, SimpleCallback callback)
    {

    }

    @Override
    public void onSearchItemClick(Cursor cursor, Context context)
    {
        // Opens the thread of the clicked search row, passing the table, the current level and the
        // absolute URL.
        LogUtil.d("onItemClick");
        String urlPre = cursor.getString(cursor.getColumnIndex("url"));
        LogUtil.d("url " + urlPre);
        // The heading row has a null url, so clicking it does nothing.
        if (urlPre != null)
        {
            String url = getURL(urlPre);
            LogUtil.d("url: " + url);
            Intent intent = new Intent();
            intent.putExtra("table", table);
            intent.putExtra("level", level);
            intent.putExtra("url", url);
            // The intent's class is set against this object's context, while the activity is
            // started from the context passed in.
            intent.setClass(AmhlBbs.this.context, PostContentActivity.class);
            context.startActivity(intent);
        }

    }

    @Override
    public Boolean isLogin()
    {
        // Defaults to false when the flag was never saved.
        return Gorilla.getInstance().getSharedPreferences().getBoolean("amlh_login", false);

    }

    @Override
    public String getUserName()
    {
        // Returns null until a successful login has saved a name.
        return Gorilla.getInstance().getSharedPreferences().getString("amlh_username", null);
    }

    @Override
    public String getPassWord()
    {
        return Gorilla.getInstance().getSharedPreferences().getString("amlh_password", null);
    }

    @Override
    public void updateUserName(String userName)
    {
        SharedPreferences.Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
        editor.putString("amlh_username", userName);
        // apply writes in the background, so an immediate read still sees the new value in memory.
        editor.apply();
    }

    @Override
    public void updatePassWord(String passWord)
    {
        SharedPreferences.Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
        editor.putString("amlh_password", passWord);
        editor.apply();
    }

    @Override
    public void updateIsLogin(Boolean isLogin)
    {
        SharedPreferences.Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
        editor.putBoolean("amlh_login", isLogin);
        editor.apply();
    }


    public void save2Favorites(Cursor cursor)
    {
        // Uses the current listURL as the favourite's key; an existing entry only gets a new
        // update time, otherwise the first row's content and menu_tag, which parseNewsContent
        // fills with subject and page summary, become title and summary.
        LogUtil.d("save2Favorites");
        ContentValues values = new ContentValues();

        String url = getURL();
        LogUtil.d("url: " + url);
        long time = System.currentTimeMillis();
        Boolean savedInDB = Gorilla.getInstance().getCacheAdapter().isInDB("Local2Table", "url", url);
        if (savedInDB)
        {
            LogUtil.d("already in database");
            values.put("upadtetime", time);
            Gorilla.getInstance().getCacheAdapter().update("Local2Table", "url", url, values);
            return;
        }
        // Reads row 0 because only the first-post row carries the subject and page summary.
        cursor.moveToPosition(0);
        String title = cursor.getString(cursor.getColumnIndex("content"));
        LogUtil.d("title: " + title);
        String summary = cursor.getString(cursor.getColumnIndex("menu_tag"));
        LogUtil.d("summary: " + summary);
        LogUtil.d("fid: " + level);
        values.put("menu_tag", "Local2Table");
        values.put("title", title);
        values.put("type", 0);
        values.put("url", url);
        values.put("summary", summary);
        values.put("level", level);
        values.put("upadtetime", time);
        Gorilla.getInstance().getCacheAdapter().insert("Local2Table", values);
    }

    public void updateFavorites(String url)
    {
        // Only the update time changes; a URL not yet in favourites is simply not matched.
        ContentValues values = new ContentValues();
        values.put("upadtetime", System.currentTimeMillis());
        Gorilla.getInstance().getCacheAdapter().update("Local2Table", "url", url, values);

    }

    public void removeFavorites(String url)
    {
        // Deletes only after checking the URL is present, so a missing URL is a no-op.
        LogUtil.d("url: " + url);
        Boolean savedInDB = Gorilla.getInstance().getCacheAdapter().isInDB("Local2Table", "url", url);
        if (savedInDB)
        {
            LogUtil.d("delete");
            Gorilla.getInstance().getCacheAdapter().delete("Local2Table", "url", url);
        }
    }

    public void save2History(Cursor cursor)
    {
        // Defaults to forum id 0 and takes the title from the title column.
        save2History(cursor, 0, false);
    }

    public void save2History(Cursor cursor, int fid, Boolean titleFromContent)
    {
        // Reads the cursor's current row, so the caller positions it first; a URL already in
        // history only gets its moretext and time refreshed.
        LogUtil.d("save2History in");
        ContentValues values = new ContentValues();
        String url = cursor.getString(cursor.getColumnIndex("url"));
        long time = System.currentTimeMillis();
        String more = cursor.getString(cursor.getColumnIndex("moretext"));
        LogUtil.d("url: " + url);
        LogUtil.d("time: " + time);
        LogUtil.d("more: " + more);

        Boolean savedInDB = Gorilla.getInstance().getCacheAdapter().isInDB("Local1Table", "url", url);
        if (savedInDB)
        {
            LogUtil.d("already in database");
            values.put("moretext", more);
            values.put("upadtetime", time);
            Gorilla.getInstance().getCacheAdapter().update("Local1Table", "url", url, values);
            return;
        }
        String title;
        // titleFromContent picks the content column, where thread rows keep their subject, instead
        // of the title column.
        if (titleFromContent)
        {
            title = cursor.getString(cursor.getColumnIndex("content"));
        } else
        {
            title = cursor.getString(cursor.getColumnIndex("title"));
        }
        LogUtil.d("title: " + title);
        LogUtil.d("fid: " + fid);
        values.put("menu_tag", "Local1Table");
        values.put("title", title);
        values.put("type", 0);
        values.put("url", url);
        values.put("moretext", more);
        values.put("level", fid);
        values.put("upadtetime", time);
        Gorilla.getInstance().getCacheAdapter().insert("Local1Table", values);
    }

    // 历史记录超过100条时删除最早的40条
    public void clearHistory()
    {
        // Oldest entries go first by update time; with 101 rows the first 40 by ascending time are
        // deleted, leaving 61.
        LogUtil.d("clearHistory in");
        int count = Gorilla.getInstance().getCacheAdapter().getCount("Local1Table");
        LogUtil.d("count: " + count);
        LogUtil.d("MAX_HISTORY_COUNT: 100");
        LogUtil.d("DEL_HISTORY_COUNT: 40");
        if (count > 100)
        {
            Cursor cursorHistory = Gorilla.getInstance().getCacheAdapter().getCursor("Local1Table", "menu_tag",
                    "Local1Table", "upadtetime ASC");
            // Deleting by url removes every history row with that URL, not just the row at this
            // position.
            for (int i = 0; i < 40; i++)
            {
                cursorHistory.moveToPosition(i);
                String url = cursorHistory.getString(cursorHistory.getColumnIndex("url"));
                LogUtil.d("delete url: " + url);
                Gorilla.getInstance().getCacheAdapter().delete("Local1Table", "url", url);
            }
            cursorHistory.close();
        }
    }

    @Override
    public Cursor getReadCursor()
    {
        // The read list is the work list filed under workURL.
        LogUtil.d("getReadCursor");
        return getFirstListCursor();
    }

    @Override
    public void downloadContent()
    {
        // On a new thread, fetches every row from the read position on whose content is still
        // empty, parsing each page into its row.
        super.downloadContent();
        LogUtil.d("downloadContent in:");
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The cursor is read once, so rows filled during the loop are not revisited.
                Cursor cursor = getReadCursor();
                int start = autoReadGetReadPos();
                LogUtil.d("readPos: " + start);
                int total = cursor.getCount();
                LogUtil.d("total count: " + total);
                for (int i = start; i < total; i++)
                {
                    cursor.moveToPosition(i);
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    // Rows that already have content are skipped, so running this again does not
                    // fetch them twice.
                    if (content == null || content.length() == 0)
                    {
                        newsURL = cursor.getString(cursor.getColumnIndex("url"));
                        LogUtil.d("url: " + newsURL);
                        pageSource = HttpUtil.load(newsURL, "GB2312");
                        LogUtil.d("pageSource: " + pageSource);
                        // The download counter advances only when the page body is not empty;
                        // newsContentParser writes the content back to the row matching newsURL.
                        if (pageSource != null && pageSource.length() > 0)
                        {
                            newsContentParser();
                            autoReadIncreaseDownloadPage();
                        }
                    }
                }
                cursor.close();
            }
        }).start();
    }

    public String getNewsURL()
    {
        return newsURL;
    }

    public String getWorkInfoPhoneNumber()
    {
        return workPhoneNumber;
    }

    @Override
    public void loadMoreReadList()
    {
        // Loads the next work page and sends message 4 on success or 9 on failure to the auto-read
        // control.
        super.loadMoreReadList();
        loadFirstListMore(nextPageURL, new SimpleCallback()
        {
            @Override
            public void onSucceed()
            {
                LogUtil.d("onSucceed");
                autoReadSendMessage(4);
            }

            @Override
            public void onFailed()
            {
                autoReadSendMessage(9);
            }
        });
    }
    
    @Override
    public Boolean hasMoreReadList()
    {
        // Null until init or a work-list parse sets it.
        LogUtil.d("mHasMoreFirstList " + hasMore);
        return hasMore;
    }
    
    @Override
    public String getPostDraftMessage()
    {
        // The draft is stored under this key and read back here.
        return Gorilla.getInstance().getSharedPreferences().getString("amlh_reply_draft", null);
    }
    
    @Override
    public void savePostMessage2Draft(String message)
    {
        // An empty or null message does not overwrite an old draft; clearPostDraftMessage removes
        // it instead.
        if (message != null && message.length() > 0)
        {
            SharedPreferences.Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
            editor.putString("amlh_reply_draft", message);
            editor.apply();
        }
    }

    public static void savePostSubjectDraft(String subject)
    {
        // Like the message draft, an empty subject leaves the saved one in place.
        if (subject != null && subject.length() > 0)
        {
            SharedPreferences.Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
            editor.putString("amhl_post_draft_title", subject);
            editor.apply();
        }
    }

    public static String getPostTitleDraft()
    {
        return Gorilla.getInstance().getSharedPreferences().getString("amhl_post_draft_title", null);
    }

    public static void clearPostSubjectDraft()
    {
        // Removes the key, so getPostTitleDraft returns null afterwards.
        SharedPreferences.Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
        editor.remove("amhl_post_draft_title");
        editor.apply();
    }

    public static void savePostMessageDraft(String content)
    {
        if (content != null && content.length() > 0)
        {
            SharedPreferences.Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
            editor.putString("amhl_post_draft_body", content);
            editor.apply();
        }
    }

    public static String getPostBodyDraft()
    {
        return Gorilla.getInstance().getSharedPreferences().getString("amhl_post_draft_body", null);
    }

    public static void clearPostMessageDraft()
    {
        SharedPreferences.Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
        editor.remove("amhl_post_draft_body");
        editor.apply();
    }

    public String getLastPageURL()
    {
        return lastPageURL;
    }

    public String getReloadURL()
    {
        return reloadURL;
    }

    public void setReferURL(String value)
    {
        // Read only by loadPostContent when it is asked to send a Referer.
        referURL = value;
    }

    private String getReferURL()
    {
        return referURL;
    }

    public String getURL()
    {
        // The page most recently requested by loadPostList or loadPostContent, also used as the
        // favourites key.
        return listURL;
    }

    public static String getURL(String subURL)
    {
        // Prefixes the forum root to a relative href exactly as it appears in the parsed pages.
        subURL = "http://amhl.vip/" + subURL;

        return subURL;
    }

    // 加载工作列表页
    public void loadWorPage(final String url, final SimpleCallback callback)
    {
        // Fetches a work-list page on a new thread, parses it into rows tagged with workURL, then
        // reports success.
        LogUtil.d("loadWorPage: url " + url);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                ResourceLoader loader = new ResourceLoader();
                loader.get(url, new HeaderLoaderCallback()
                {
                    @Override
                    public void onSuccess(Header[] headers, byte[] body)
                    {
                        LogUtil.d("onSuccess");
                        try
                        {
                            String pageSource = new String(body, "GB2312");
                            parseWorkList(pageSource);
                        } catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }
                        // onSucceed runs after the parse even if decoding failed and nothing was
                        // stored.
                        callback.onSucceed();
                    }

                    @Override
                    public void onFailed(Header[] headers, byte[] body)
                    {
                        LogUtil.d("onFailed");
                        callback.onFailed();
                    }
                });
            }
        }).start();

    }

    private void parseWorkList(String result)
    {
        // Parses the list_article block: each label becomes a type-0 row, and the pager decides
        // hasMore and nextPageURL.
        ContentValues values = new ContentValues();

        Document document = Jsoup.parse(result);
        String url, title, more;
        // The page is expected to have a list_article element and a page block inside it.
        Element label = document.getElementById("list_article");
        Elements labels = label.getElementsByTag("label");
        for (Element lab : labels)
        {
            Element span = lab.getElementsByAttributeValue("accesskey", "x").get(0);

            // 文章链接
            url = span.attr("href");
            title = span.text();
            // The second paragraph of each label becomes the row's moretext.
            more = lab.getElementsByTag("p").get(1).text();

            LogUtil.d("parseAmhl linkHref..." + url);
            LogUtil.d("parseAmhl linkText..." + title);
            LogUtil.d("parseAmhl intro..." + more);
            // Tagging with workURL is what ties these rows to getWorkCursor and clearWork; every
            // key is set again on each pass, so the reused values need no clear.
            values.put("menu_tag", workURL);
            values.put("title", title);
            values.put("url", url);
            values.put("moretext", more);
            values.put("type", 0);
            Gorilla.getInstance().getCacheAdapter().insert(table, values);

        }
        Elements page = label.getElementsByClass("page");
        // A link whose title starts with 下一页 marks a next page; its href is stored as found and
        // later passed to loadWorPage unchanged.
        Elements us = page.get(0).select("a[title^=下一页]");
        Element li = us.first();
        if (li != null)
        {
            hasMore = true;
            nextPageURL = li.attr("href");
        } else
        {
            hasMore = false;
            nextPageURL = null;
        }
    }

    public Cursor getWorkCursor()
    {
        LogUtil.d("mTable: " + table);
        LogUtil.d("mWorkURL: " + workURL);
        // Selects only rows whose menu_tag equals the current workURL.
        return Gorilla.getInstance().getCacheAdapter().getCursor(table, "menu_tag", workURL);
    }

    public void clearWork()
    {
        // Removes only the rows of the current work list.
        Gorilla.getInstance().getCacheAdapter().delete(table, "menu_tag", workURL);
    }

    // 查询工作信息是否加载过了 加载过了就不用再加载了
    public Boolean hasContent(final String url)
    {
        LogUtil.d("", "hasContent: " + url);
        LogUtil.d("", "mTable: " + table);
        // Looks up cached rows for the URL; when the first one already has content, it is shown
        // through contentInit and no reload is needed.
        Cursor cursor = Gorilla.getInstance().getCacheAdapter().getCursor(table, "url", url);

        int len = cursor.getCount();
        LogUtil.d("len: " + len);
        if (len > 0)
        {
            String content = cursor.getString(cursor.getColumnIndex("content"));
            cursor.close();
            // A row with empty content counts as not loaded, so the caller fetches the page.
            if (content == null || content.length() <= 0)
            {
                return false;
            } else
            {
                LogUtil.d("content: " + content);
                contentInit(content);
                return true;
            }
        } else
        {
            cursor.close();
            return false;
        }
    }

    public void loadWorkInfoContent(String url, final SimpleCallback callback)
    {
        LogUtil.d("loadWorkInfoContent: " + url);
        // Stored before the thread starts because parseWorkInfo updates the row keyed by newsURL.
        newsURL = url;

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                ResourceLoader loader = new ResourceLoader();
                loader.get(newsURL, new HeaderLoaderCallback()
                {
                    @Override
                    public void onSuccess(Header[] headers, byte[] body)
                    {
                        String result = "";
                        try
                        {
                            result = new String(body, "GB2312");
                            LogUtil.d("pageSource: " + result);
                            parseWorkInfo(result);
                            // onSucceed is reached only after decoding and parsing complete.
                            callback.onSucceed();
                        } catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(Header[] headers, byte[] body)
                    {
                        callback.onFailed();
                    }
                });
            }
        }).start();
    }

    private void parseWorkInfo(String result)
    {
        LogUtil.d("parserWorkInfo");
        // An empty or null page is skipped without touching the cache.
        if (result != null && result.length() > 0)
        {
            Document doc = Jsoup.parse(result);

            if (doc != null)
            {
                // The element with attribute for=am1 holds the whole detail text, which becomes
                // the content.
                Element section = doc.select("[for=am1]").first();
                String title = section.text();
                LogUtil.d("content: " + title);

                Elements strong = section.select("[class=a2 b2]");
                for (int i = 0; i < strong.size(); i++)
                {
                    LogUtil.d("i: " + i + "content: " + strong.get(i).text());

                    // 11位的文本视为电话号码
                    if (strong.get(i).text().length() == 11)
                    {
                        // When several fields are 11 characters long, the last one wins.
                        workPhoneNumber = strong.get(i).text();
                    }
                }
                LogUtil.d("mWorkPhoneNumber: " + workPhoneNumber);

                // The text is shown as paged content before it is cached.
                contentInit(title);

                ContentValues values = new ContentValues();
                values.put("content", title);
                values.put("absurl", newsURL);
                // Writes content and absurl into every row whose url equals newsURL, which is how
                // hasContent and downloadContent later find it.
                Gorilla.getInstance().getCacheAdapter().update(table, "url", newsURL, values);
            }
        }
    }
    @Override
    public void firstListParser() {

    }

    @Override
    public void secondListParser() {

    }

    @Override
    public void newsContentParser() {
        // Work details are parsed from whatever pageSource holds, as downloadContent fills it.
        parseWorkInfo(pageSource);
    }

    @Override
    public String getReplyDraft() {
        return null;
    }

    @Override
    public void clearReplyDraft() {

    }

    @Override
    public void saveReply2Draft(String message) {

    }

    @Override
    public void clearPostDraftMessage() {
        // Removes the draft saved by savePostMessage2Draft.
        SharedPreferences.Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
        editor.remove("amlh_reply_draft");
        editor.apply();
    }

    @Override
    public String getPostDraftSubject() {
        return null;
    }

    @Override
    public void savePostSubject2Draft(String subject) {

    }

    @Override
    public void clearPostDraftSubject() {

    }

    @Override
    public void init() {
        // Resets paging so hasMoreFirstList reads false until a work page is parsed.
        hasMore = false;
        nextPageURL = null;
        // Empties the whole cache table, including any forum and search rows stored in it.
        cacheAdapter.resetTable(table);
        autoReadInit();
    }

    @Override
    public void newsContentInit() {

    }

    @Override
    public void clear() {
        // Only the auto-read state is cleared; cached rows stay.
        autoReadClear();
    }

    @Override
    public void reLoadSecondList(SimpleCallback callback) {

    }

    @Override
    public void loadFirstList(Object o, SimpleCallback callback) {
        // The argument must be a String URL; it is kept in workURL before loading so parseWorkList
        // tags the rows with it.
        workURL = (String) o;
        loadWorPage(workURL, callback);
    }


    @Override
    public void reLoadFirstList(Context mContext, String hashcode) {

    }

    @Override
    public String getFirstListURL() {
        return null;
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public void updateToken(String token) {

    }

    @Override
    public String getUserID() {
        return null;
    }

    @Override
    public int getSecondListCount() {
        return 0;
    }

    @Override
    public void updateUserID(String userID) {

    }

    @Override
    public void updateAuthor(String author) {

    }

    @Override
    public void updateHistory(int position) {

    }

    @Override
    public void onHistoryListItemClick(Cursor cursor, Context context) {

    }

    @Override
    public void setCheckAuthor(Boolean checkAuthor) {

    }

    @Override
    public Boolean getCheckAuthor() {
        return null;
    }

    @Override
    public Cursor getHistoryCursor() {
        return null;
    }

    @Override
    public String getAuthor() {
        return null;
    }

    @Override
    public int getPos() {
        return 0;
    }

    @Override
    public void loadFirstListMore(Object o, SimpleCallback callback) {
        // The argument is not used; the next link comes from the last parseWorkList, so a page
        // must have been parsed first.
        loadWorPage(nextPageURL, callback);
    }

    @Override
    public void loadSecondList(SimpleCallback callback) {

    }

    @Override
    public void loadSecondListMore(SimpleCallback callback) {

    }

    @Override
    public void loadNewsContent(String url, SimpleCallback callback) {

    }

    @Override
    public void postNew(String message, final String sub, final ResultCallback callback) {

    }

    @Override
    public void postReply(String currentUrl, String message, final ResultCallback callback) {

    }

    @Override
    public void search(String keywords, SimpleCallback callback) {

    }

    @Override
    public void secondListClear() {

    }

    @Override
    public void secondListInit() {

    }

    @Override
    public void update(SimpleCallback callback) {

    }

    @Override
    public Boolean hasNewsContent(final String url) {
        return null;
    }

    @Override
    public void register(Bundle bundle, LoadCallback callback)
    {

    }

    @Override
    public Boolean hasMoreSecondList()
    {
        return null;
    }

    @Override
    public Boolean hasMoreFirstList()
    {
        // Null before init or a first parse, true only when the last work page had a next link.
        return hasMore;
    }

    @Override
    public String getReplyQuote() {
        return null;
    }

    @Override
    public String getSecondListTitle() {
        return null;
    }

    @Override
    public int getType()
    {
        return 0;
    }

    @Override
    public void setType(int value) {

    }

    @Override
    public String getSecondListAuthor()
    {
        return null;
    }

    @Override
    public void onSecondListItemClick(Cursor cursor, Context context) {

    }

    @Override
    public void onSecondListItemLongClick(Cursor cursor, Context context) {

    }

    @Override
    public ForumApi getBBS() {
        // The same object serves as the forum API.
        return this;
    }

    @Override
    public String getSecondListURL() {
        return null;
    }

    @Override
    public PagedText getContentPageObject() {
        return null;
    }

    @Override
    public AlbumListView getAlbum() {
        return null;
    }

    @Override
    public CommentView getCommentAPI() {
        return null;
    }

    @Override
    public void onFirstListClick(Long position, Context context) {

    }

    @Override
    public Cursor getSecondListCursor() {
        return null;
    }

    @Override
    public AutoReadControl getAutoReadAPI()
    {
        // The same object serves as the auto-read control.
        return this;
    }

    @Override
    public Cursor getFirstListCursor()
    {
        // The first list is the work list, like getReadCursor.
        return getWorkCursor();
    }

    @Override
    public void onFirstListItemClick(Cursor cursor, Context context)
    {
        // Opens the work detail for the clicked row with its url as stored.
        LogUtil.d("loadItem");
        String url = cursor.getString(cursor.getColumnIndex("url"));
        LogUtil.d("url: " + url);
        // Certain URL substrings send a matching analytics event before the detail opens.
        if (url.contains("YingPinQiuZhi"))
        {
            com.umeng.analytics.MobclickAgent.onEvent(this.context, "get_work");
        }
        else if (url.contains("AnMoZhaoPi"))
        {
            com.umeng.analytics.MobclickAgent.onEvent(this.context, "hire_man");
        }
        // The raw url is passed on, and the detail screen loads it.
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.setClass(context, WorkInfoActivity.class);
        context.startActivity(intent);
    }

}
