/*
 * Provides the data behind a blog reading client. It builds signed HTTP requests, runs them on
 * background threads, parses the JSON replies into rows of one shared cache table, and exposes
 * cursors and flags that the list, article, comment, search and auto-read screens read back. Each
 * request follows the same order: set fields on the shared RequestParams, compute a sign over the
 * matching info string with CpltUtil, store the sign, then read the URL parameters or form entity.
 * A success callback writes the reply body to pageSource, and the parser it calls next reads it
 * from there. Paging marks, the paging direction and the current article are fields that one call
 * sets and a later call uses, so init, item clicks and the load-more calls must run in that order.
 * Login state, user id and cookie token live in SharedPreferences, and the token is sent as a
 * Cookie header when the user is logged in.
 */
package com.xm.gorilla.site;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;

import com.sina.crossplt.CpltUtil;
import com.umeng.analytics.MobclickAgent;
import com.xm.gorilla.CacheAdapter;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.blogsina.BlogContentActivity;
import com.xm.gorilla.callback.AlbumListView;
import com.xm.gorilla.callback.AutoReadControl;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.callback.Callbacks.LoadCallback;
import com.xm.gorilla.callback.Callbacks.ResultCallback;
import com.xm.gorilla.callback.Callbacks.RetryLoadCallback;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.callback.CommentView;
import com.xm.gorilla.callback.ContentSource;
import com.xm.gorilla.callback.ForumApi;
import com.xm.gorilla.callback.LoaderListener.HeaderLoaderCallback;
import com.xm.gorilla.callback.PagedText;
import com.xm.gorilla.callback.RequestParams;
import com.xm.gorilla.ui.AboutActivity;
import com.xm.gorilla.ui.CommentListActivity;
import com.xm.gorilla.util.HttpUtil;
import com.xm.gorilla.util.HttpsUtil;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.ResourceLoader;
import com.xm.gorilla.util.SignUtil;
import com.xm.gorilla.util.TimeUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends PagedText so that a loaded article body can be paged through contentInit and setIsHtml.
 * getAutoReadAPI, getBBS and getCommentAPI all return this same object, so one instance serves
 * every role.
 */
public class SinaBlogProvider extends PagedText implements AutoReadControl,ForumApi,CommentView,ContentSource {

	/**
	 * Created on the first getInstance call and returned unchanged after that.
	 */
	private static SinaBlogProvider instance;
	/**
	 * Static, yet every construction assigns it again from the application object.
	 */
	private static Context appContext;
	/**
	 * A single loader handles every GET and POST sent through the callback style of request.
	 */
	private ResourceLoader httpClient;
	
	/**
	 * One table holds every kind of row: list items, article bodies, comments and search results.
	 * The params, url and menu_tag columns tell them apart, so resetTable on it wipes all of them
	 * together.
	 */
	private String cacheTable ;
	private CacheAdapter cacheAdapter;
	
	/**
	 * Every URL and entity builder reuses this object. Each one sets the fields its info string
	 * covers, then signs, then reads the parameters, so the sign must come after the field
	 * setters.
	 */
	private RequestParams requestParams;
	
	/**
	 * Body of the latest reply, written by each success callback just before the parser that reads
	 * it.
	 */
	private String pageSource;
	
	/**
	 * Both stay null until init sets them to false, and the has-more getters return them exactly
	 * as they are.
	 */
	private Boolean hasMoreFirst;
	private Boolean hasMoreComments;
	
	/**
	 * listType{0:未登录的首页推荐，1：已登录的首页list,2:已登录的我喜欢的文章列表，10：所有文章}
	 * */
	private int listType;
	
	/**
	 * 用于分页加载数据的tag
	 */
	private String endMark;
	/**
	 * Paging mark for comments. onCommentClick resets it to "0", and each comment reply replaces
	 * it with the reply's endMark.
	 */
	private String commentEndMark;
	
	/**
	 * Paging direction sent with list and comment requests: "up" loads from the start, "down"
	 * loads the page after the current mark.
	 */
	private String action;
	
	/**
	 * Read from CpltUtil after setupSDK, and sent with most signed requests.
	 */
	private String deviceId;
	/**
	 * Follow and like state of the open article. It comes from the fetched or cached article and
	 * changes after a successful subscribe or like call.
	 */
	private Boolean subscribed;
	private Boolean liked;
	/**
	 * Identify the article last opened from the first list. Article loading, comments, likes and
	 * subscribe all act on these.
	 */
	private String articleId;
	private String blogUid;
	/**
	 * Blog that list type 10 loads. onOwnerClick copies it from blogUid, and openSearchUser takes
	 * it from a search row.
	 */
	private String allArticleBlogUid;
	
	/**
	 * Put in front of every title in the all-articles list. newsContentParser sets it from
	 * user_nick, and openSearchUser sets it from the row title.
	 */
	private String userNickName;

	/**
	 * Query text and page size for the user search and suggestion requests.
	 */
	private String searchKeyword;
	private String pageSize;
	
	/**
	 * 登录时需要暂存的用户名和密码信息
	 */
	private String loginUserName;
	/**
	 * Copied into preferences by parseLoginResult only after the server accepts the login.
	 */
	private String loginPassWord;
	
	/**
	 * 订阅时的用户ID信息
	 */
	private String subscribeUserId;
	/**
	 * 订阅时的行为信息
	 */
	private String subscribeAction;
	
	private Boolean loaded;
	/**
	 * Gates parseSearchRecommend. A parse sets it true when it starts, and
	 * invalidateSearchRecommend sets it false, which ends the insert loops early and stops
	 * onSearchRecommend from calling onSucceed.
	 */
	private Boolean searchRecommendValid;

	/**
	 * The order of setup matters: setupSDK receives the device info before getDeviceID is read,
	 * and the cache adapter comes from the application object.
	 */
	public SinaBlogProvider() {

		appContext = Gorilla.getInstance().getApplicationContext();
		
		httpClient = new ResourceLoader();

		cacheTable = "CacheTable";
		cacheAdapter = Gorilla.getInstance().getCacheAdapter();

		requestParams = new RequestParams();
		CpltUtil.setupSDK(requestParams.getDeviceInfor());
		deviceId = CpltUtil.getDeviceID();
		loaded = false;
		Logger.d("deviceID: " + deviceId);
	}

	/**
	 * No locking is done here. Every call after the first returns the same provider.
	 */
	public static SinaBlogProvider getInstance() {
		if (instance == null) {
			instance = new SinaBlogProvider();
		}

		return instance;
	}

	@Override
	public void init() {
		
		Logger.d("novelListInit");
		hasMoreFirst = false;
		hasMoreComments = false;
		endMark = "0";
		action = "up";
		cacheAdapter.resetTable(cacheTable);
		
		autoReadInit();
	}

	@Override
	public void clear() {
		Logger.d("clear");
		
		autoReadClear();
	}

	public void test() {

	}
	
	/**
	 * 根据listtype建立首次加载的网络请求的URL
	 */
	@Override
	public String getFirstListURL() {
		
		String  url ;
		// Each case fills RequestParams with the current endMark and action, a page size of 10,
		// the device id and, where it applies, the login uid. It then signs that case's own info
		// string and appends that case's URL parameters. Any other listType returns null.
		switch (listType) {
		
		case 0:
			
        	requestParams.setDeviceid(deviceId);
        	requestParams.setMark(endMark);
        	requestParams.setSize("10");
			requestParams.setAction(action);
        	if(isLogin()){
        		
        		requestParams.setLogin_uid(getUserID());
        	}
        	
        	Logger.d("blog infor: " + requestParams.getBlogInfor());
        	// The sign is computed only after every field above is set, because the info string it
        	// covers is built from those fields.
        	String recommendsign = CpltUtil.getSign(requestParams.getBlogInfor());
        	Logger.d("sign: " + recommendsign);
        	requestParams.setSign(recommendsign);
    	
	    	url = "http://app.blog.sina.com.cn/api/article/article_recommend.php?"+requestParams.getBlogURLParam();
			break;
		case 1:
			requestParams.setAction(action);
			
			if(isLogin()){
			
				requestParams.setLogin_uid(getUserID());
			}
			requestParams.setMark(endMark);
			requestParams.setSize("10");
			requestParams.setDeviceid(deviceId);
           
            Logger.d("subscribe list info: "+requestParams.getBlogSubscribeListInfo());
            String subscribeListSign = CpltUtil.getSign(requestParams.getBlogSubscribeListInfo());
            Logger.d("sign: "+subscribeListSign);
            requestParams.setSign(subscribeListSign);
			url = "http://app.blog.sina.com.cn/api/user/feed_list.php?"+requestParams.getBlogSubscribeListURLParam();
			break;
		case 2:
			requestParams.setAction(action);
			// The favourites list always belongs to the logged-in user: login_uid and blog_uid are
			// both the stored user id.
			requestParams.setLogin_uid(getUserID());
			requestParams.setBlog_uid(getUserID());
			requestParams.setMark(endMark);
			requestParams.setSize("10");
			requestParams.setDeviceid(deviceId);
            Logger.d("subscribe list info: "+requestParams.getBlogLikeListInfo());
            String likeListSign = CpltUtil.getSign(requestParams.getBlogLikeListInfo());
            Logger.d("sign: "+likeListSign);
            requestParams.setSign(likeListSign);
			url = "http://app.blog.sina.com.cn/api/favourite/favourite_list.php?"+requestParams.getBlogLikeListURLParam();
			break;
		case 10:
			requestParams.setMark(endMark);
			// Uses the blog chosen by onOwnerClick or openSearchUser, not the blogUid of the open
			// article.
			requestParams.setBlog_uid(allArticleBlogUid);
			if(isLogin()){
			
				requestParams.setLogin_uid(getUserID());
			}
			requestParams.setAction(action);
			requestParams.setDeviceid(deviceId);
			requestParams.setSize("10");
			Logger.d("all article infor: " + requestParams.getAllArticleInfor());
			String sign = CpltUtil.getSign(requestParams.getAllArticleInfor());
			Logger.d("sign: " + sign);
			requestParams.setSign(sign);
			url = "http://app.blog.sina.com.cn/api/article/article_list.php?"+requestParams.getAllArticleURLParam();
    		break;
		default:
			url = null;
			Logger.e("wrong param type");
			break;
		}
		
		Logger.d("url: "+url);
		return url;
	}
	
	/**
	 * Runs on a new thread. param must be an Integer list type. It is stored in listType before
	 * the URL is built, so the parser and getFirstListCursor later work on the same type. A
	 * non-empty body is parsed into the cache and onSucceed fires; an empty body calls onFailed.
	 * An UnsupportedEncodingException calls neither callback.
	 */
	@Override
	public void loadFirstList(final Object param, final Callbacks.SimpleCallback callback) {

		Logger.d("param: "+param);
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				listType = (Integer) param;
				
				String url = getFirstListURL();
				
				// Records an analytics event named after the list being opened. The all-articles
				// list matches none of these names and is not counted.
				if(url.contains("article_recommend.php"))
					MobclickAgent.onEvent(appContext, "sina_blog_recommend");
				else if(url.contains("feed_list.php"))
					MobclickAgent.onEvent(appContext, "sina_blog_feed_list");
				else if(url.contains("favourite_list.php"))
					MobclickAgent.onEvent(appContext, "sina_blog_favourite");
				

				if(isLogin()){
					
					// The stored cookie token makes the request count as the logged-in user.
					httpClient.addHeader("Cookie", getToken());
				}
				
				httpClient.get(url, new HeaderLoaderCallback() {

					@Override
					public void onSuccess(Header[] headers, byte[] b) {
						
						try {
							// The body is decoded as UTF-8 before any parser reads pageSource.
							pageSource = new String(b, "UTF8");
							Logger.d("source: "+pageSource);
							
							if (pageSource.length() > 0) {

								// parse data and save them to cache database.
								firstListParser();
								callback.onSucceed();
							} else {

								callback.onFailed();
							}

						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailed(Header[] headers, byte[] b) {
						callback.onFailed();
					}

				});
			}
		}).start();
	}

	/**
	 * Switches to "down" so that the next request continues from the endMark left by the previous
	 * parse. action stays "down" until init, onOwnerClick, openSearchUser or onCommentClick sets
	 * it back to "up".
	 */
	@Override
	public void loadFirstListMore(Object param, Callbacks.SimpleCallback callback) {
		Logger.d("load fist list more");
		action = "down";
		loadFirstList(param,callback);
	}

	/**
	 * 博文列表具体内容解析
	 * 解析数据列表
	*/
	private void parseRecommendList() {
		
		// Handles list types 0 and 1. The next endMark comes from endMarkNew, and each feed_list
		// entry becomes one row with listType in params. hasMoreFirst becomes true whenever a data
		// object is present, even if its list is empty, and false when data is missing. A
		// JSONException leaves the flag unchanged and keeps any rows inserted before it.
		Logger.d("recommendParser");
		String more = "";

		// One ContentValues is reused for every row. Each pass puts the same six keys, so no value
		// carries over from the previous entry.
		ContentValues values = new ContentValues();
	
		try {
			JSONObject json = new JSONObject(pageSource).optJSONObject("data");
			if (json != null) {
				
				// This mark is sent with the next "down" request to fetch the following page.
				endMark = json.optString("endMarkNew");
				JSONArray array = json.optJSONArray("feed_list");
				Logger.d("array size: "+array.length());
				for (int i = 0; i < array.length(); i++) {

					JSONObject object = (JSONObject) array.opt(i);

					String title = "";
					more = "";
					
					String feedUserNick = object.optString("feed_user_nick");
					Logger.d("author: "+feedUserNick);
					String feedTime = object.optString("feed_time");
					String period = TimeUtil.getTimeDifference(feedTime);
					Logger.d("feed_time: "+feedTime);
					Logger.d("period: "+period);
					String articleTitle = object.getString("article_title");
					// Joins nick, relative time and title with spaces. For example, nick "a",
					// period "p" and title "t" give "a p t".
					title = feedUserNick + " "+ period + " " + articleTitle;
					
					String summary = object.getString("content");
					
					int hits = object.optInt("hits_num");
					// Only counts above zero are added, each followed by its label. For example,
					// 120 hits, 0 comments and 3 likes give "120" plus the hit label, then "3"
					// plus the like label, with no separator added between them.
					if (hits > 0) {

						more = String.valueOf(hits)
								+ appContext.getString(R.string.sina_blog_hit);
					}
					
					int comments = object.optInt("comment_num");
					if (comments > 0) {

						more += String.valueOf(comments)
								+ appContext.getString(R.string.sina_blog_comment);
					}
					
					int likes = object.optInt("like_num");
					if (likes > 0) {

						more += String.valueOf(likes)
								+ appContext.getString(R.string.sina_blog_like);
					}
					
					String aticleId = object.optString("article_id");
					String blogUid = object.optString("blog_uid");

					Logger.d("more text: " + more);
					Logger.d("title: " + title);
					Logger.d("digest: " + summary);
					Logger.d("article_id: " + aticleId);
					Logger.d("blog_uid: " + blogUid);

					values.put("params", String.valueOf(listType));
					values.put("title", title);
					// The article id goes in the url column and the blog uid in baseUrl.
					// onFirstListItemClick and downloadContent read them back from there.
					values.put("url", aticleId);
					values.put("baseUrl", blogUid);
					values.put("summary", summary);
					values.put("moretext", more);
					cacheAdapter.insert(cacheTable, values);
				}
				hasMoreFirst = true;
			
			} else {
				hasMoreFirst = false;
			}

			Logger.d("mHasMoreFirstList: " + hasMoreFirst);

		} catch (JSONException e) {

			Logger.e("mainListParser err" + e.getMessage());
		}

	}

	/**
	 * 解析喜欢列表
	 * */
	private void parseLikeList(){
		
		// Parses the favourites reply. Rows carry the source article's id, blog and nick, and
		// moretext is one space because no counts are shown for this list.
		Logger.d("likeListParser");

		ContentValues values = new ContentValues();
	
		try {
			JSONObject json = new JSONObject(pageSource).optJSONObject("data");
			if (json != null) {
				
				// Stored as a string for the next request, while the same key is read again below
				// as a number.
				endMark = json.optString("endMark");
				JSONArray array = json.optJSONArray("fav_list");
				Logger.d("array size: "+array.length());
				for (int i = 0; i < array.length(); i++) {

					JSONObject object = (JSONObject) array.opt(i);

					String title = "";
					
					String feedUserNick = object.optString("src_user_nick");
					Logger.d("author: "+feedUserNick);
					String feedTime = object.optString("fav_time");
					String period = TimeUtil.getTimeDifference(feedTime);
					Logger.d("feed_time: "+feedTime);
					Logger.d("period: "+period);
					String articleTitle = object.getString("src_article_title");
					title = feedUserNick + " "+ period + " " + articleTitle;
					
					String summary = object.getString("abstract");
					
					
					String aticleId = object.optString("src_article_id");
					String blogUid = object.optString("src_blog_uid");

					String moreText = " ";
					
					Logger.d("more text: " + moreText);
					Logger.d("title: " + title);
					Logger.d("digest: " + summary);
					Logger.d("article_id: " + aticleId);
					Logger.d("blog_uid: " + blogUid);

					values.put("params", String.valueOf(listType));
					values.put("title", title);
					values.put("url", aticleId);
					values.put("baseUrl", blogUid);
					values.put("summary", summary);
					values.put("moretext", moreText);
					cacheAdapter.insert(cacheTable, values);
				}
				
				// This local int hides the endMark field and reads the same key as a number to
				// work out how many items have been shown.
				int endMark = json.optInt("endMark");
				int total = json.optInt("fav_count");
				// Counts the earlier pages at 10 items each. Mark 3 gives (3-1)*10 = 20 shown, so
				// with fav_count 25 more remain, and with 20 none do.
				int shown = (endMark - 1) * 10;
				Logger.d("article_count: "+ shown);
				Logger.d("fav_count: "+total);
				
				if (shown < total) {

					hasMoreFirst = true;
				} else {

					hasMoreFirst = false;
				}
			
			} else {
				hasMoreFirst = false;
			}

			Logger.d("mHasMoreFirstList: " + hasMoreFirst);

		} catch (JSONException e) {

			Logger.e("mainListParser err" + e.getMessage());
		}

	}
	
	
	
	/**
	 * 所有文章列表
	 * */
	private void parseAllArticleList(){
		
		// Parses list type 10 for one blog. A title is userNickName, the publish date, a newline,
		// then the article title. baseUrl is always allArticleBlogUid, because these entries carry
		// no blog uid.
		Logger.d("allArticleParser:");
		String moretext;
		ContentValues values = new ContentValues();

        try {

            JSONObject obj = new JSONObject(pageSource);
            endMark = obj.optJSONObject("data").optString("endMark");
            JSONArray array = obj.optJSONObject("data").optJSONArray("article_list");
            Logger.d("array size: "+array.length());
            
            for(int i = 0; i < array.length(); i++){
                JSONObject arrayObj = (JSONObject) array.opt(i);

                String title = arrayObj.optString("article_title");
                String date  = arrayObj.optString("article_pubdate");
                title = userNickName + " "+ date+"\n" + title;
                
                String digest = arrayObj.optString("content");
                Logger.d("article_title: "+arrayObj.optString("article_title"));
                Logger.d("title: "+title);
                Logger.d("summary: "+arrayObj.optString("content"));
                
                
                moretext = "";
                int hits = arrayObj.optInt("hits_num");
				if (hits > 0) {

					moretext = String.valueOf(hits)
							+ appContext.getString(R.string.sina_blog_hit);
				}
				
				int comments = arrayObj.optInt("comment_num");
				if (comments > 0) {

					moretext += String.valueOf(comments)
							+ appContext.getString(R.string.sina_blog_comment);
				}
				
				int likes = arrayObj.optInt("like_num");
				if (likes > 0) {

					moretext += String.valueOf(likes)
							+ appContext.getString(R.string.sina_blog_like);
				}
                String aticleId = arrayObj.optString("article_id");
                String blogUid = allArticleBlogUid;
                
				Logger.d("more text: " + moretext);
                Logger.d("article_id: "+aticleId);
                Logger.d("blog_uid: "+blogUid);
                
                values.put("params", String.valueOf(listType));
                values.put("title", title);
                values.put("url", aticleId);
                values.put("baseUrl", blogUid);
                values.put("summary", digest);
                values.put("moretext", moretext);
                cacheAdapter.insert(cacheTable, values);
            }
            
            int articleCount   = obj.optJSONObject("data").optInt("article_count");
            Logger.d("article_count: "+articleCount);
            // True only when article_count is above 10: 10 gives false, 11 gives true. The count
            // is not compared with how many rows are already loaded.
            if (articleCount >= 10 && articleCount!=10) {

                hasMoreFirst = true;
            } else {

            	hasMoreFirst = false;
            }

            Logger.d("mHasMoreFirstList: " + hasMoreFirst);

        } catch (JSONException e) {

            Logger.e("mainListParser err" + e.getMessage());
        }
	}
	
	/**
	 * Dispatches on the listType that loadFirstList stored. Types 0 and 1 share one parser because
	 * both replies list entries under feed_list.
	 */
	@Override
	public void firstListParser() {

		switch (listType) {
		case 0:
		case 1:
			
			parseRecommendList();
			break;
		case 2:
			parseLikeList();
			break;
		case 10:
			
			parseAllArticleList();
			break;
		default:
			
			Logger.e("wrong type");
			break;
		}
	}

	@Override
	public Boolean hasMoreFirstList() {
		Logger.d("has more: "+hasMoreFirst);
		return hasMoreFirst;
	}

	/**
	 * Returns only rows whose params equals the current listType, so lists of different types can
	 * share the table.
	 */
	@Override
	public Cursor getFirstListCursor() {
		return cacheAdapter.getCursor(cacheTable,"params",String.valueOf(listType));
	}
	
	/**
	 * Makes the clicked row the current article. articleId and blogUid are read from the url and
	 * baseUrl columns, subscribed is cleared until content arrives, and BlogContentActivity starts
	 * with the article id and getType().
	 */
	@Override
	public void onFirstListItemClick(Cursor cursor,Context context) {

		Logger.d("onFirstListItemClick");
		articleId = cursor.getString(cursor.getColumnIndex("url"));
		blogUid = cursor.getString(cursor.getColumnIndex("baseUrl"));
		Logger.d("mArticalID: "+articleId);
		Logger.d("mBlogID: "+blogUid);
		subscribed = false;
		Intent intent = new Intent();
		intent.setClass(context, BlogContentActivity.class);
		intent.putExtra("url", articleId);
		intent.putExtra("type", getType());
		context.startActivity(intent);
	}

	/**
	 * 点击文章里的用户名，显示用户所有文章
	 */
	public void onOwnerClick(Context context) {

		// Opens the all-articles list for the owner of the current article, so it relies on
		// blogUid from the last item click. Paging restarts with an empty mark in the "up"
		// direction. The params extra 10 is the listType that the all-articles branches of
		// getFirstListURL and firstListParser handle.
		Logger.d("onOwnerClick");
		
		allArticleBlogUid = blogUid;
       
        Logger.d("mAllAticleBlogID: "+allArticleBlogUid);
        Logger.d("mUserNickName: " + userNickName);
        
        action = "up";
        endMark = "";
        Intent intent = new Intent();
        intent.setClass(context, AboutActivity.MainListActivityOld.class);
        intent.putExtra("title", context.getString(R.string.sina_blog_all_artical));
        intent.putExtra("level", 0);
        intent.putExtra("type", getType());
        intent.putExtra("params", 10);
        context.startActivity(intent);
	}

	/**
	 * Signs the request for the article chosen by the last onFirstListItemClick.
	 */
	private String buildArticleInfoUrl(){
		return buildArticleInfoUrl(articleId, blogUid);
	}

	/**
	 * Builds the signed article-info request for any article. downloadContent passes each row's id
	 * and uid here, which leaves them set in the shared RequestParams.
	 */
	private String buildArticleInfoUrl(String id, String uid){
		
		requestParams.setArticle_id(id);
		requestParams.setBlog_uid(uid);
		if(isLogin()){
		
		    requestParams.setLogin_uid(getUserID());
		}
		String sign = CpltUtil.getSign(requestParams.getBlogArticalInfor());
		Logger.d("artical infor: " + requestParams.getBlogArticalInfor());
		Logger.d("sign: " + sign);
		requestParams.setSign(sign);
		String url = "http://app.blog.sina.com.cn/api/article/article_info.php?"+requestParams.getBlogArticalURLParam();
		return url;
	}
	
	/**
	 * The request is built from the current articleId and blogUid. onSucceed fires after any
	 * decoded reply, including an empty one that skips parsing. onFailed fires only when the
	 * loader reports a failure.
	 */
	@Override
	public void loadNewsContent(String url, final SimpleCallback callback) {
		
		Logger.d("loadNewsContent");
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				String url = buildArticleInfoUrl();
				Logger.d("url: "+url);
				if(isLogin()){
					
					httpClient.addHeader("Cookie", getToken());
				}
				httpClient.get(url, new HeaderLoaderCallback() {

					@Override
					public void onSuccess(Header[] headers, byte[] b) {
						
						try {
							pageSource = new String(b, "UTF8");
							Logger.d(pageSource);
							
							if (pageSource.length() > 0) {

								// parse data and save them to cache database.
								newsContentParser();
							}
							callback.onSucceed();

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(Header[] headers, byte[] b) {
						callback.onFailed();
					}
					
				});
			}
		}).start();
	}
	
	private void setSubscribed(Boolean sub){
		
		Logger.d("isSubscribe: " + sub);
        subscribed = sub;
	}
	
	/**
	 * Stays null until onFirstListItemClick, newsContentParser or hasNewsContent sets it.
	 */
	public Boolean isSubscribe() {

		Logger.d("isSubscribe: " + subscribed);
		return subscribed;
	}
	
	private void setLiked(Boolean lik){
		
		Logger.d("isLike: " + lik);
		liked = lik;
	}
	public Boolean isLike() {

		return liked;
	}

	@Override
	public void newsContentParser() {
		newsContentParser(articleId);
	}

	/**
	 * Turns an article-info reply into the cached article. The HTML content, a reply-count label
	 * and the follow and favourite flags are written onto the row whose url equals id, and the
	 * content is loaded into the pager. Follow state goes in menu_index and favourite state in
	 * parent_index, the columns that hasNewsContent reads back. A JSONException leaves the row and
	 * flags unchanged.
	 */
	private void newsContentParser(String id) {
		Logger.d("newsContentParser in");
		ContentValues values = new ContentValues();
		int isAttention = 0;
	    int isFavourite = 0;
		try {
			JSONObject object = new JSONObject(pageSource).optJSONObject("data");
			
			String comment_count = object.getString("comment_count");
			
			userNickName = object.optString("user_nick");
			Logger.d("nick name: "+userNickName);
			String content = object.getString("article_title")+"<br>"+object.getString("article_body");
         	// reply_count is a format string filled with the count text, for example "12".
         	String parent   = appContext.getString(R.string.reply_count);
         	String subMenu = String.format(parent, comment_count);
         	
         	// sub_menu is written only when the count is not "0", so an article without comments
         	// gets no label from this parse.
         	if(!comment_count.equals("0"))
         	
         	    values.put("sub_menu", subMenu);

         	isAttention = object.optInt("is_attention");
         	isFavourite = object.optInt("is_favourite");
	         
           	Logger.d("is_attention: "+isAttention);
        	Logger.d("is_like: "+isFavourite);
         	
        	values.put("menu_index", isAttention);
        	values.put("parent_index", isFavourite);
         	
			values.put("content", content);
			cacheAdapter.update(cacheTable,"url",id,values);
			
			// downloadContent also calls this method, so each article it fetches is loaded into
			// the pager and the follow and like flags in turn.
			contentInit(content);
			setIsHtml(true);
			
			setSubscribed((isAttention == 1)?true:false);
			setLiked((isFavourite == 1)?true:false);
			Logger.d("is subscribe: "+isSubscribe());
		} catch (JSONException e) {
         	
			Logger.e("parseMob163Content err in--->"+e.getMessage());
		}
	}
	
	/**
	 * Restores a cached article. The follow and like flags are always taken from the row. The
	 * pager is filled and true is returned only when the content column is non-empty; otherwise
	 * false tells the caller to fetch the article.
	 */
	@Override
	public Boolean hasNewsContent(String url) {
		
		Logger.d("tag,", "param: "+url);
		Cursor cursor = cacheAdapter.getCursor(cacheTable,"url",url);
		String content = cursor.getString(cursor.getColumnIndex("content"));
		int isSubscribe = cursor.getInt(cursor.getColumnIndex("menu_index"));
		int isLike 		= cursor.getInt(cursor.getColumnIndex("parent_index"));
		
		Logger.d("content: "+content);
		Logger.d("is_subscribe: "+isSubscribe);
		Logger.d("is_like: "+isLike);
		
		setSubscribed((isSubscribe == 1)?true:false);
		
		setLiked((isLike == 1)?true:false);
		
		cursor.close();
		if(content != null && content.length() > 0){
			Logger.d("content: "+content);
			contentInit(content);
			setIsHtml(true);
			return true;
		}else
			return false;
	}

	@Override
	public void newsContentInit() {

	}

	@Override
	public PagedText getContentPageObject() {
		return getContentPage();
	}

	/**
	 * Returns true regardless of hasMoreFirst.
	 */
	@Override
	public Boolean hasMoreReadList() {
		return true;
	}

	/**
	 * Auto-read walks the same rows as the visible first list of the current listType.
	 */
	@Override
	public Cursor getReadCursor() {
		Logger.d("getReadCursor");
	
	    return getFirstListCursor();
	}

	/**
	 * Prefetches article bodies on a new thread, from the current auto-read position to the end of
	 * the list, and skips rows that already have content. Each fetch goes through HttpUtil.load,
	 * so articles are fetched one after another. Each non-empty reply is parsed into its own row
	 * and raises the auto-read download page count.
	 */
	@Override
	public void downloadContent() {
		super.downloadContent();
		Logger.d("downloadContent in:");
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				Cursor cursor = getReadCursor();
				Logger.d("readPos: "+autoReadGetReadPos());
				Logger.d("total count: "+cursor.getCount());
				
				for(int i = autoReadGetReadPos(); i < cursor.getCount(); i ++){
					
					cursor.moveToPosition(i);
					String content = cursor.getString(cursor.getColumnIndex("content"));
					
					if(content != null && content.length() > 0){
						
					}else{
						
						String id  = cursor.getString(cursor.getColumnIndex("url"));
						String uid = cursor.getString(cursor.getColumnIndex("baseUrl"));
						Logger.d("mArticalID: "+id);
						Logger.d("mBlogID: "+uid);
						String url = buildArticleInfoUrl(id, uid);
						Logger.d("url: "+url);
						// No Cookie header is added on this path. The result is checked for null
						// and for emptiness before it is parsed.
						pageSource = HttpUtil.load(url,"UTF8");
						Logger.d("pageSource: "+pageSource);
						if(pageSource != null && pageSource.length() > 0){
							
							newsContentParser(id);
							autoReadIncreaseDownloadPage();
						}
					}
				}
				cursor.close();
			}
		}).start();
	}

	/**
	 * Loads the next page of the current list type for auto-read. It reports the result to the
	 * auto-read handler as message 4 on success and message 9 on failure.
	 */
	@Override
	public void loadMoreReadList() {
		super.loadMoreReadList();
		
		loadFirstListMore(listType, new Callbacks.SimpleCallback() {
			
			@Override
			public void onSucceed() {
				
				Logger.d("onSucceed");
				autoReadSendMessage(4);
			}
			
			@Override
			public void onFailed() {
				
	            autoReadSendMessage(9);
			}
		});
	}

	/**
	 * Returns the reply-count label that newsContentParser stored on the current article's row.
	 */
	@Override
	public String getCommentCount() {
		Cursor cursor = cacheAdapter.getCursor(cacheTable,"url",articleId);
		String count = cursor.getString(cursor.getColumnIndex("sub_menu"));
		cursor.close();
		return count;
	}
	
	/**
	 * Restarts comment paging at mark "0" in the "up" direction, then opens the comment list for
	 * the current articleId.
	 */
	@Override
	public void onCommentClick(Context context) {
		Logger.d("onCommentClick: "+articleId);
		commentEndMark = "0";
		action = "up";
		Intent intent = new Intent(context,CommentListActivity.class);
		intent.putExtra("type", getType());
		context.startActivity(intent);
	}
	
	/**
	 * Requests pages of 20 comments for the current article. No login uid or device id is set for
	 * this request.
	 */
	private String buildCommentListUrl(){
		
		requestParams.setArticle_id(articleId);
		requestParams.setMark(commentEndMark);
		requestParams.setSize("20");
		requestParams.setAction(action);
		
		Logger.d("blog comment infor: " + requestParams.getBlogCommentInfor());
		String sign = CpltUtil.getSign(requestParams.getBlogCommentInfor());
		Logger.d("sign: " + sign);
		requestParams.setSign(sign);
		String url = "http://app.blog.sina.com.cn/api/comment/comment_list.php?"+requestParams.getBlogCommentURLParam();
		return url;
	}

	/**
	 * No Cookie header is added. As in loadNewsContent, onSucceed fires after any decoded reply,
	 * including an empty body that skips commentParser.
	 */
	@Override
	public void loadComment(final SimpleCallback callback) {
		Logger.d("load comment in");
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				String url = buildCommentListUrl();
				Logger.d("url: "+url);
				
				httpClient.get(url, new HeaderLoaderCallback() {

					@Override
					public void onSuccess(Header[] headers, byte[] b) {
						
						try {
							pageSource = new String(b, "UTF8");
							Logger.d(pageSource);
							
							if (pageSource.length() > 0) {

								// parse data and save them to cache database.
								commentParser();
							}
							callback.onSucceed();

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(Header[] headers, byte[] b) {
						callback.onFailed();
					}
					
				});
			}
		}).start();
	}

	/**
	 * Appends one row per comment and links it to the article by putting articleId in params,
	 * which is what getCommentCursor and clearComment filter on.
	 */
	@Override
	public void commentParser() {
		
		Logger.d("commentParser ...");
		
		ContentValues values = new ContentValues();
		
		try {
			JSONObject object = new JSONObject(pageSource);
			JSONObject obj = object.optJSONObject("data");
			int total = obj.optInt("comment_total_count");
			// More comments are reported only when the total is above 20, one page. 20 gives false
			// and 21 gives true, whichever page has been loaded.
			if (total >= 20 && total!=20) {

				hasMoreComments = true;
			} else {

				hasMoreComments = false;
			}
			
			Logger.d(" total count: "+total+" has more ? "+hasMoreComments);
            // Stored for the next "down" request made by loadCommentMore.
            commentEndMark = obj.optString("endMark");
            JSONArray array = obj.optJSONArray("comment_list");
            Logger.d("data size: " + array.length());
            for (int i = 0; i < array.length(); i++) {

                JSONObject dataOjb = (JSONObject) array.opt(i);
                String user_nick = dataOjb.optString("user_nick");
                String comment_content  = dataOjb.optString("comment_content");
                String comment_pubdate = dataOjb.optString("comment_pubdate");
                // Each comment becomes three indented lines: nick, text, date.
                String summary = "    "+user_nick+"\n"+"    "+comment_content+"\n"+"    "+comment_pubdate+"\n";
                
                Logger.d("user_nick: "+user_nick);
                Logger.d("comment_content: "+comment_content);
                Logger.d("comment_pubdate: "+comment_pubdate);
                Logger.d("summary: "+summary);
                // Comment rows carry the table name in menu_tag.
                values.put("menu_tag", cacheTable);
                values.put("params", articleId);
                values.put("summary", summary);

                cacheAdapter.insert(cacheTable, values);
            }
		} catch (JSONException e) {
	         	
				Logger.e("parseNormalComment err in--->"+e.getMessage());
		}
	}

    /**
     * Deletes every row whose params equals the current articleId, which removes the comments
     * loaded for that article.
     */
    @Override
    public void clearComment(){
    	
    	cacheAdapter.delete(cacheTable, "params", articleId);
    }

	/**
	 * Asks for the page after commentEndMark by switching to "down". The direction stays "down"
	 * until onCommentClick or another reset sets "up".
	 */
	@Override
	public void loadCommentMore(SimpleCallback callback) {
		action = "down";
		loadComment(callback);
	}

	@Override
	public Boolean hasMoreComment() {
		return hasMoreComments;
	}

	@Override
	public Cursor getCommentCursor() {
		return cacheAdapter.getCursor(cacheTable,"params",articleId);
	}
	

    /**
     * Signs the recommended-blogs request with the device id and, when logged in, the user id.
     */
    private String buildSearchRecommendUrl() {
        //guide_attention
        requestParams.setDeviceid(deviceId);
        if (isLogin()) {

            requestParams.setLogin_uid(getUserID());
        }

        Logger.d("blog search recommend infor: "
                + requestParams.getBlogSearchRecommendInfor());
        String recommendsign = CpltUtil.getSign(requestParams
                .getBlogSearchRecommendInfor());
        Logger.d("sign: " + recommendsign);
        requestParams.setSign(recommendsign);

        String url = "http://app.blog.sina.com.cn/api/other/guide_attention.php?"
                + requestParams.getBlogSearchRecommendURLParam();
        return url;
    }

    /**
     * Fetches and caches recommended blogs. onSucceed fires only if searchRecommendValid is still
     * true after parsing; when searchAuto has cleared it in the meantime, neither callback fires.
     */
    public void onSearchRecommend(final SimpleCallback callback) {

        Logger.d("onSearchRecommend ");
        new Thread(new Runnable() {

            @Override
            public void run() {

                String url = buildSearchRecommendUrl();
                Logger.d("url: " + url);

                if (isLogin()) {

                    httpClient.addHeader("Cookie", getToken());
                }

                httpClient.get(url, new HeaderLoaderCallback() {

                    @Override
                    public void onSuccess(Header[] headers, byte[] b) {

                        try {
                            pageSource = new String(b, "UTF8");
                            parseSearchRecommend();
                            if (searchRecommendValid) {

                                callback.onSucceed();
                                Logger.e("...............................");
                            }else{
                                Logger.e("++++++++++++++++++++++++++++++++");
                            }

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(Header[] headers, byte[] b) {
                        callback.onFailed();
                    }
                });
            }
        }).start();
    }

    private void invalidateSearchRecommend() {
        // stops a running recommend parse from inserting further rows
        searchRecommendValid = false;
    }

    /**
     * The top-level category array names keys inside data, and each key holds an array of users
     * that become type-0 rows. Both loops stop as soon as searchRecommendValid turns false.
     */
    private void parseSearchRecommend() {

        try {

            ContentValues values = new ContentValues();
            JSONObject obj = new JSONObject(pageSource);
            JSONObject dataObj = obj.optJSONObject("data");
            // Set before the loops, so a new parse can run after an earlier one was invalidated.
            searchRecommendValid = true;

            JSONArray catArray = obj.optJSONArray("category");
            for (int i = 0; i < catArray.length() && searchRecommendValid; i++) {

                String category = catArray.optString(i);
                Logger.d("category: " + category);
                if (category.length() > 0) {

                    // Each category's users are read from data under the category name.
                    JSONArray array = dataObj.optJSONArray(category);
                    for (int j = 0; j < array.length() && searchRecommendValid; j++) {

                        JSONObject object = array.optJSONObject(j);

                        String userNick = object.optString("user_nick");
                        String resume = object.optString("resume");
                        String blogUid = object.optString("blog_uid");
                        int blogType = object.optInt("vip_type");

                        if (resume.length() == 0) {

                            resume = " ";
                        }

                        // Here only vip_type 1 adds the VIP suffix; the user search adds it for
                        // any positive vip_type.
                        if (blogType == 1) {

                            userNick += " VIP";
                        }
                        Logger.d("user_nick: " + userNick);
                        Logger.d("resume: " + resume);

                        Logger.d("blog_uid: " + blogUid);

                        values.put("type", Integer.valueOf(0));
                        values.put("title", userNick);
                        values.put("summary", resume);
                        values.put("url", blogUid);
                        // The request URL also serves as the tag that getSearchRecommendCursor and
                        // clearSearchRecommend match.
                        values.put("menu_tag",
                                "http://app.blog.sina.com.cn/api/other/guide_attention.php?");
                        cacheAdapter.insert(cacheTable, values);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public Cursor getSearchRecommendCursor() {
        return cacheAdapter.getCursor(
                cacheTable,
                "menu_tag",
                "http://app.blog.sina.com.cn/api/other/guide_attention.php?");
    }

    public void clearSearchRecommend(){
        cacheAdapter.delete(
                cacheTable,
                "menu_tag",
                "http://app.blog.sina.com.cn/api/other/guide_attention.php?");
    }
    
    /**
     * Opens the all-articles list for a search row. The row's url column holds the blog uid, and
     * its title becomes the nick in front of every title, including any VIP suffix added during
     * parsing.
     */
    private void openSearchUser(Cursor cursor,Context context){

        Logger.d("onSearchRecommendListItemClick");
        allArticleBlogUid = cursor.getString(cursor.getColumnIndex("url"));
        userNickName = cursor.getString(cursor.getColumnIndex("title"));
        
        Logger.d("mAllAticleBlogID: "+allArticleBlogUid);
        Logger.d("mUserNickName: " + userNickName);
        
        action = "up";
        endMark = "";
        Intent intent = new Intent();
        intent.setClass(context, AboutActivity.MainListActivityOld.class);
        intent.putExtra("title", context.getString(R.string.sina_blog_all_artical));
        intent.putExtra("level", 0);
        intent.putExtra("type", getType());
        intent.putExtra("params", 10);
        context.startActivity(intent);
    }

    /**
     * A type-0 row is a blog user and opens that blog's articles. A type-1 row is a suggestion and
     * runs a user search with its text. Any other type does nothing.
     */
    public void onSearchListItemClick(Cursor cursor, Context context,Callbacks.SimpleCallback callback) {
        
        switch(cursor.getInt(cursor.getColumnIndex("type"))){
        case 0:
            
            openSearchUser(cursor,context);
            break;
        case 1:
            
            searchBlogUsers(cursor,callback);
            break;
        default:
            break;
        }
    }

    /**
     * Reads action, endMark, the keyword and pageSize, all of which searchBlogUsers sets just
     * before.
     */
    private String buildSearchBlogUserUrl(){
        
        requestParams.setDeviceid(deviceId);
        requestParams.setAction(action);
        requestParams.setMark(endMark);
        requestParams.setQstr(searchKeyword);
        requestParams.setSize(pageSize);
        Logger.d("blog search blog user info: "
                + requestParams.getBlogSearchBlogUserInfo());
        String sign = CpltUtil.getSign(requestParams
                .getBlogSearchBlogUserInfo());
        Logger.d("sign: " + sign);
        requestParams.setSign(sign);
        String url = "http://app.blog.sina.com.cn/api/search/search_bloguser.php?"
                + requestParams.getBlogSearchBlogUserURLParam();
        return url;
    }
    
    /**
     * Searches users for a suggestion's text, always from the first page: empty mark, "down"
     * direction, 20 per page. A parse exception skips onSucceed, and a transport failure calls
     * onFailed.
     */
    private void searchBlogUsers(Cursor cursor,final Callbacks.SimpleCallback callback) {

        searchKeyword = cursor.getString(cursor.getColumnIndex("title"));
        Logger.d("search content: " + searchKeyword);

        action = "down";
        endMark = "";
        pageSize = "20";
        new Thread(new Runnable() {

            @Override
            public void run() {

                String url = buildSearchBlogUserUrl();
                Logger.d("url: " + url);
                httpClient.get(url, new HeaderLoaderCallback() {

                    @Override
                    public void onSuccess(Header[] headers, byte[] b) {

                        // Runs before parsing, so every earlier list, article and search row is
                        // dropped and only the user results remain.
                        cacheAdapter.resetTable(cacheTable);
                        try {

                            pageSource = new String(b, "UTF-8");

                            parseSearchBlogUsers();
                            callback.onSucceed();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailed(Header[] headers, byte[] b) {
                        callback.onFailed();
                    }

                });
            }

        }).start();
    }

    /**
     * Writes each user as a type-0 row tagged searchTAG, so getSearchAutoCursor lists the users
     * and onSearchListItemClick opens them.
     */
    private void parseSearchBlogUsers() throws JSONException {

        /**
         * parse the content
         */
        ContentValues values = new ContentValues();
        JSONObject obj = new JSONObject(pageSource);
        JSONArray array = obj.optJSONObject("data").optJSONArray("list");
        Logger.d("list length: " + array.length());
        for (int i = 0; i < array.length(); i++) {

            JSONObject object = array.optJSONObject(i);
            String nickName = object.optString("nickname");
            String resume   = object.optString("resume");
            String uid      = object.optString("uid");
            int vipType     = object.optInt("vip_type");

            // Treats an empty resume and the literal text "null" the same way and stores a single
            // space.
            if(resume.equals("null") || resume.length() == 0){
            	
            	resume = " ";
            	
            }
            
            if(vipType > 0){
            	
            	nickName += " VIP";
            }
            
            Logger.d("nickname: " + nickName);
            Logger.d("resume: " + resume);
            Logger.d("uid: " + uid);

            values.put("menu_tag", "searchTAG");
            values.put("type", Integer.valueOf(0));
            values.put("title", nickName);
            values.put("summary", resume);
            values.put("url", uid);
            cacheAdapter.insert(cacheTable, values);
        }

    }
    
    /**
     * Signs only the device id and the keyword.
     */
    private String buildSearchAutoUrl(){
        
        requestParams.setDeviceid(deviceId);
        requestParams.setQstr(searchKeyword);
        Logger.d("blog search auto infor: " + requestParams.getBlogSearchAutoInfo());
        String sign = CpltUtil.getSign(requestParams.getBlogSearchAutoInfo());
        Logger.d("sign: " + sign);
        requestParams.setSign(sign);

        String url = "http://app.blog.sina.com.cn/api/search/search_bloguser_suggest.php?"
                + requestParams.getBlogSearchAutoURLParam();
        return url;
    }
    
    /**
     * Fetches suggestions for key on a new thread. It first invalidates any recommend parse still
     * running, so recommended rows stop being added. On success it resets the whole cache table
     * and stores the suggestions. onSucceed fires after any decoded reply, even one that failed to
     * parse.
     */
    public void searchAuto(final String key, final Callbacks.SimpleCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                searchKeyword = key;
                invalidateSearchRecommend();
                String url = buildSearchAutoUrl();
                Logger.d("url: " + url);
                
                httpClient.get(url, new HeaderLoaderCallback() {

                    @Override
                    public void onSuccess(Header[] headers, byte[] b) {

                        cacheAdapter.resetTable(cacheTable);
                        try {

                            pageSource = new String(b, "UTF-8");

                            parseSearchAuto();

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onSucceed();
                    }

                    @Override
                    public void onFailed(Header[] headers, byte[] b) {
                        callback.onFailed();
                    }

                });
            }

        }).start();
    }

    
    /**
     * Expects data.data to be an array of strings. Each string becomes a type-1 row tagged
     * searchTAG with a blank summary. A missing data object adds nothing.
     */
    private void parseSearchAuto() throws JSONException {

        /**
         * parse the content
         */
        ContentValues values = new ContentValues();
        JSONObject obj = new JSONObject(pageSource).optJSONObject("data");
        if (obj != null) {

            JSONArray array = obj.optJSONArray("data");
            Logger.d("data list: " + array.length());

            for (int i = 0; i < array.length(); i++) {

                String suggestion = array.optString(i);

                Logger.d("content: " + suggestion);

                values.put("menu_tag", "searchTAG");
                values.put("type", Integer.valueOf(1));
                values.put("title", suggestion);
                values.put("summary", " ");
                cacheAdapter.insert(cacheTable, values);
            }
        }
    }

    public Cursor getSearchAutoCursor() {
        return cacheAdapter.getCursor(cacheTable,
                "menu_tag",
                "searchTAG");
    }
  
    /**
     * 取到用户登录状态，默认为未登录
     * @return
     */
    @Override
    public Boolean isLogin(){
    	// parseLoginResult writes this flag on an accepted login, and the failure paths of login
    	// and its parsing clear it.
    	return Gorilla.getInstance().getSharedPreferences().getBoolean("sinablog_login", false);
    }
    /**
     * 取到用户登录名
     * @return
     */
    @Override
    public String getUserName(){
       return Gorilla.getInstance().getSharedPreferences().getString("sinablog_user_name", null);
    }
    /**
     * 取到用户登录密码
     * @return
     */
    @Override
    public String getPassWord(){
	   return Gorilla.getInstance().getSharedPreferences().getString("sinablog_pass_work", null);
    }
    
    /**
     * All preference writes here use apply, so a read made straight afterwards sees the new value
     * while the disk write finishes later.
     */
    @Override
    public void updateUserName(String userName){
    	
    	Logger.d("userName: "+userName);
       SharedPreferences.Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
       editor.putString("sinablog_user_name", userName);
       editor.apply();
    }
    
    @Override
    public void updatePassWord(String passWord){
    	
       SharedPreferences.Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
       editor.putString("sinablog_pass_work", passWord);
       editor.apply();
    }
    
    @Override
    public void updateIsLogin(Boolean isLogin){
    	
        SharedPreferences.Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
	    editor.putBoolean("sinablog_login", isLogin);
	    editor.apply();
    }

    /**
     * 点赞或取消点赞
     * 
     * isLike为true，取消点赞
     */
    public void like(final SimpleCallback callback) {
    	
    	// Always sends the stored user id and cookie token, whatever the login flag says. The
    	// delete endpoint is used when the article is liked and the add endpoint otherwise, and
    	// parseLikeResult updates liked only when the server returns code "0".
    	Logger.d("subscribe in");
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				requestParams.setLogin_uid(getUserID());
		    	requestParams.setArticle_id(articleId);
				requestParams.setDeviceid(deviceId);
	            
				Logger.d("like info: "+requestParams.getBlogLikeInfo());
				String sign = CpltUtil.getSign(requestParams.getBlogLikeInfo());
				Logger.d("sign: "+sign);
				requestParams.setSign(sign);
				UrlEncodedFormEntity mEntity = null;
				try {
					
					mEntity = requestParams.getLikeEntity();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				String token = getToken();
				httpClient.addHeader("Cookie", token);
				
				String url;
				
				if(isLike())
				
				    url = "http://app.blog.sina.com.cn/api/favourite/favourite_del.php";
				else
				    url = "http://app.blog.sina.com.cn/api/favourite/favourite_add.php";
				
				Logger.d("url: "+url);
				
				httpClient.post(appContext, url, mEntity, "application/x-www-form-urlencoded; charset=utf-8", new HeaderLoaderCallback() {
					
					@Override
					public void onSuccess(Header[] headers, byte[] b) {
						
						try {
							pageSource = new String(b, "UTF-8");
							
							Logger.d("source: "+pageSource);
							parseLikeResult();
							callback.onSucceed();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(Header[] headers, byte[] b) {
						Logger.e("failed. ^_^");
						callback.onFailed();
					}
				});
			}
		}).start();
    }
    /**
     * Code "0" toggles liked, so false becomes true after an add. Any other code leaves it
     * unchanged. subscribeAction is only logged here.
     */
    private void parseLikeResult() throws JSONException{
    	
    	Logger.d("likeAddParser in");
    	
        JSONObject obj = new JSONObject(pageSource);
        String code = obj.optString("code");
        
        Logger.d("code: " + code);
        Logger.d("mAct: " + subscribeAction);
        if (code.equals("0")) {
            
        	setLiked(!isLike());
        }
         
        Logger.d("is like: "+isLike());
	}
	
	/**
	 * 订阅或取消订阅功能
	 * 
	 * isSubscribe为true，取消订阅
	 */
	public void subscribe(final SimpleCallback callback) {
        
		// Sends act 2 when already subscribed and 1 otherwise, and keeps the choice in
		// subscribeAction for parseSubscribeResult. It posts the choice with the stored user id,
		// the article owner's blogUid, the device id and the cookie token.
		Logger.d("subscribe in");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
	             
				if (isSubscribe()) {
				    
					//action = [1:关注操作，2:取消关注操作]
					subscribeAction = "2";
				} else {
	               
					subscribeAction = "1";
				}
				
				Logger.d("mAct;" + subscribeAction);
				subscribeUserId = getUserID();
				requestParams.setAct(subscribeAction);
				requestParams.setLogin_uid(subscribeUserId);
				requestParams.setBlog_uid(blogUid);
				requestParams.setDeviceid(deviceId);
	            
				Logger.d("subscribe infor: "+requestParams.getBlogSubscribeInfo());
				String subSign = CpltUtil.getSign(requestParams.getBlogSubscribeInfo());
				Logger.d("sign: "+subSign);
				requestParams.setSign(subSign);
				UrlEncodedFormEntity mEntity = null;
				try {
					mEntity = requestParams.getSubscribeEntity();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				String token = getToken();
				httpClient.addHeader("Cookie", token);
				
				String url = "http://app.blog.sina.com.cn/api/user/attention.php";
				httpClient.post(appContext, url, mEntity, "application/x-www-form-urlencoded; charset=utf-8", new HeaderLoaderCallback() {
					
					@Override
					public void onSuccess(Header[] headers, byte[] b) {
						
						try {
							pageSource = new String(b, "UTF-8");
							
							Logger.d("source: "+pageSource);
							parseSubscribeResult();
							callback.onSucceed();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(Header[] headers, byte[] b) {
						Logger.e("failed. ^_^");
						callback.onFailed();
					}
				});
			}
		}).start();
	}
	
	/**
	 * Sets subscribed from the act that was sent rather than toggling it, and only when code is
	 * "0". Any other code leaves the state unchanged.
	 */
	private void parseSubscribeResult() throws JSONException{
		
		Logger.d("subscribeParser in");
     
        JSONObject obj = new JSONObject(pageSource);
        String code = obj.optString("code");
        
        Logger.d("code: " + code);
        Logger.d("mAct: " + subscribeAction);
        if (code.equals("0")) {
            
            if (subscribeAction.equals("1")) {

                setSubscribed(true);
            } else if (subscribeAction.equals("2")) {

                setSubscribed(false);
            }
        }
         
        Logger.d("is subscribe: "+isSubscribe());
	}
	/**
	 * 获取订阅列表
	 */
	private String buildSubscribeListUrl(){
		// Signs the same info string that subscribe uses, with the paging fields that
		// loadSubscribeList sets just before.
		requestParams.setAction(action);
		requestParams.setLogin_uid(getUserID());
		requestParams.setMark(endMark);
		requestParams.setSize(pageSize);
		requestParams.setDeviceid(deviceId);

		Logger.d("subscribe infor: "+requestParams.getBlogSubscribeInfo());
		String subSign = CpltUtil.getSign(requestParams.getBlogSubscribeInfo());
		Logger.d("sign: "+subSign);
		requestParams.setSign(subSign);
		
		String url = "http://app.blog.sina.com.cn/api/user/attention.php"+requestParams.getBlogSubscribeURLParam();
		return url;
	}

	
	
	/**
	 *  获取订阅列表
	 */
	public void loadSubscribeList(final SimpleCallback callback) {
		
		// Resets paging to the first page of 10 in the "up" direction, attaches the cookie token
		// and sends the request. On success the body is stored in pageSource and logged.
		Logger.d("loadSubscribeList in");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				action = "up";
				endMark = "0";
				pageSize = "10";
				String token = getToken();
				httpClient.addHeader("Cookie", token);
				String url = buildSubscribeListUrl();
				Logger.d("url: "+url);
				httpClient.get(url, new HeaderLoaderCallback() {
					
					@Override
					public void onSuccess(Header[] headers, byte[] b) {
						
						try {
							pageSource = new String(b, "UTF-8");
							
							Logger.d("source: "+pageSource);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(Header[] headers, byte[] b) {
						Logger.e("failed. ^_^");
					}
				});
			}
		}).start();
	}
	
	/**
	 * 登陆
	 */
	public void autoLogin( ) {
		
		// When the login flag is set and both stored credentials exist, this replays them on a new
		// thread, which refreshes the uid and cookie token. The callback only logs the outcome.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				if(isLogin()){
					
					String userName = getUserName();
					String passWord = getPassWord();
					Logger.d("userName: "+userName);
					if(userName != null && passWord != null)
						login(userName,passWord,new RetryLoadCallback() {
							
							@Override
							public void onSucceed() {
								Logger.d("log in success!");
							}
							
							@Override
							public void onFailed(String msg) {
								Logger.d("message: "+msg);
								Logger.d("log failed!!");
							}

							@Override
							public void onReload() {
								Logger.d("login need to reload!");
							}

							@Override
							public void onNetWorkFailed() {
								Logger.d("login onNetWorkFailed!");
							}
						});
				}
			}
		}).start();
	}
	/**
	 * 登陆
	 */
	@Override
	public void login(final String userName,final String passWord,final RetryLoadCallback callback) {
		
		// Keeps the credentials in loginUserName and loginPassWord, so parseLoginResult can store
		// them once the server accepts the login. The post goes over HTTPS. A transport failure
		// reports the sina_login_failed string and clears the login flag, and an exception thrown
		// while sending is only printed.
		Logger.d("userName: "+userName);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				loginUserName = userName;
				loginPassWord = passWord;
				
				requestParams.setUsername(userName);
				requestParams.setPwd(passWord);
				requestParams.setSign(SignUtil.getSinaBlogSign(requestParams.getAppkey(),"1"));
				try {
					HttpsUtil.doHttpsPost("https://appblog.sina.com.cn/api/passport/v1/login.php",
							requestParams.getLoginEntity(),
							"application/x-www-form-urlencoded; charset=utf-8",
							new HeaderLoaderCallback() {

								@Override
								public void onSuccess(Header[] headers,
										byte[] b) {
									
									try {
										pageSource = new String(b, "UTF-8");
										//parse the login result
										parseLoginResult(callback);
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailed(Header[] headers, byte[] b) {
									callback.onFailed(appContext.getString(R.string.sina_login_failed));
									updateIsLogin(false);
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Success needs both err 0 and a data object. In that case the uid, token, login flag, user
	 * name and password are stored in that order and then onSucceed fires. Otherwise onFailed
	 * receives the server's msg and the login flag is cleared.
	 */
	private void parseLoginResult(RetryLoadCallback callback) throws JSONException{
		
		Logger.d("longin Parser ");
	    
	    JSONObject object = new JSONObject(pageSource);
	    JSONObject data   = object.optJSONObject("data");
	    int err = object.optInt("err");
	    if (data != null && err == 0) {
	    	
	        String uid  = data.optString("uid");
	        Logger.d("uid: "+uid);
	        updateUserID(uid);
	        
	        JSONObject cookie = data.optJSONObject("cookie");
	        
	        if(cookie != null ){
	   
		        // Each entry in the cookie list is a Set-Cookie style string. Only the part before
		        // the first ';' is kept, and the kept parts are joined with "; ".
		        JSONArray array = cookie.optJSONArray("sina.com.cn");
		        Logger.d("size: "+array.length());
		        String cookies = "";
		        for (int i = 0; i < array.length(); i++) {
	
	                String content = array.optString(i);
	                if(content != null && content.length() > 0){
	   
	                	// keep only the name=value part of each cookie
	                	content= content.substring(0,content.indexOf(";"))+"; ";
	                	cookies += content;
	                }
	            }
		        // Drops the trailing "; ". For example, entries "a=1; path=/" and "b=2; path=/"
		        // give "a=1; b=2", the value later sent as the Cookie header.
		        String token = cookies.substring(0, cookies.length()-2);
		        updateToken(token);
	        }
	        updateIsLogin(true);
	        updateUserName(loginUserName);
	        updatePassWord(loginPassWord);
	        callback.onSucceed();
	    }else{
	    	
	    	callback.onFailed(object.optString("msg"));
	    	updateIsLogin(false);
	    }
	}

	/**
	 * 验证码获取
	 */
	@Override
	public void verifyCode(final String phone,final SimpleCallback callback) {

		// Requests an SMS code for phone. onSucceed fires only when the body parses as JSON,
		// whatever it contains, and onFailed fires on a transport failure.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Logger.d("verifyCode phone: "+phone);
				requestParams.setPhone(phone);
				requestParams.setSign(SignUtil.getSinaBlogSign(requestParams.getAppkey(),"1"));
				try {
					HttpsUtil.doHttpsPost("https://appblog.sina.com.cn/api/passport/v1/sms.php",
							requestParams.getVerifyEntity(),
							"application/x-www-form-urlencoded; charset=utf-8",
							new HeaderLoaderCallback() {

								@Override
								public void onSuccess(Header[] headers,
										byte[] b) {
									
									try {
										pageSource = new String(b, "UTF-8");
										Logger.d("mPage "+pageSource);
										parseVerifyResult();
										callback.onSucceed();
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

                                @Override
                                public void onFailed(Header[] headers,
                                        byte[] content) {
                                    Logger.e("failed");
                                    callback.onFailed();
                                }
                            });
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
	}

	private void parseVerifyResult() throws JSONException{
		
		 // only checks that the response is valid JSON
		 new JSONObject(pageSource);
	}
	/**
	 * 注册
	 */
	@Override
	public void register(final Bundle args,final LoadCallback callback) {

		// Reads the phone, password and SMS code from Bundle keys arg1, arg2 and arg3, signs with
		// the app key and posts over HTTPS. A transport failure calls onNetWorkFailed rather than
		// onFailed.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				String phone    = args.getString("arg1");
				String passWord = args.getString("arg2");
				String smscode  = args.getString("arg3");
				
				requestParams.setPhone(phone);
                requestParams.setPwd(passWord);
                requestParams.setSms(smscode);
				requestParams.setSign(SignUtil.getSinaBlogSign(requestParams.getAppkey(),"1"));
				try {
					HttpsUtil.doHttpsPost("https://appblog.sina.com.cn/api/passport/v1/register.php",
							requestParams.getRegisterEntity(),
							"application/x-www-form-urlencoded; charset=utf-8",
							new HeaderLoaderCallback() {

								@Override
								public void onSuccess(Header[] headers,
										byte[] b) {
									
									try {
										pageSource = new String(b, "UTF-8");
										Logger.d("mPage "+pageSource);
										parseRegisterResult(callback);
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

                                @Override
                                public void onFailed(Header[] headers,
                                        byte[] content) {
                                    Logger.e("failed");
                                    callback.onNetWorkFailed();
                                }
                            });
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
	}

    /**
     * err 0 means success. Any other value goes to onFailed with the server's msg, and a missing
     * err reads as 0.
     */
    private void parseRegisterResult(LoadCallback callback) throws JSONException{
        
         JSONObject obj   = new JSONObject(pageSource);
         int err = obj.optInt("err");
         if(err != 0)
        	 
        	 callback.onFailed(obj.optString("msg"));
         else
        	 callback.onSucceed();
    }
    
    /**
     * Null until a login stores a uid. The favourites list, like and subscribe send it without
     * checking the login flag.
     */
    @Override
   	public String  getUserID(){
		return Gorilla.getInstance().getSharedPreferences().getString("sinablog_user_id", null);
	}	
	@Override
	public void  updateUserID(String uid){
		
		Logger.d("uid: "+uid);
		SharedPreferences.Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
	    editor.putString("sinablog_user_id", uid);
	    editor.apply();
	}

	/**
	 * The cookie string built by parseLoginResult. It is null until a login returns a cookie
	 * object.
	 */
	@Override
	public String  getToken(){
		return Gorilla.getInstance().getSharedPreferences().getString("sinablog_user_token", null);
	}

	@Override
	public void  updateToken(String token){
		
		SharedPreferences.Editor editor = Gorilla.getInstance().getSharedPreferences().edit();
	    editor.putString("sinablog_user_token", token);
	    editor.apply();
	}
    /**
     * The update, logout, posting, draft, second-list, history and search-list members from the
     * interfaces have no behaviour here: they do nothing or return null or 0.
     */
    @Override
    public void update(SimpleCallback callback) {
        
    }
    @Override
    public void logout(SimpleCallback callback) {
        
    }
    @Override
    public void postNew(String subject, String message,ResultCallback callback) {
        
    }
    @Override
    public void saveReply2Draft(String messgae) {
        
    }
    @Override
    public void clearReplyDraft(){
        
    }
    @Override
    public String getReplyDraft() {
        return null;
    }
    @Override
    public void savePostMessage2Draft(String message) {
        
    }
    @Override
    public void clearPostDraftMessage() {
        
    }
    @Override
    public String getPostDraftMessage() {
        return null;
    }
    @Override
    public void savePostSubject2Draft(String subject) {
        
    }
    @Override
    public void clearPostDraftSubject() {
        
    }
    @Override
    public String getPostDraftSubject() {
        return null;
    }
    @Override
    public void postReply(String reply, String params,ResultCallback callback) {
        
    }
    @Override
    public void reLoadFirstList(Context context,String action) {
        
    }
    @Override
    public void loadSecondList(SimpleCallback callback) {
        
    }
    @Override
    public void loadSecondListMore(SimpleCallback callback) {
        
    }
    @Override
    public void reLoadSecondList(SimpleCallback callback) {
        
    }
    @Override
    public Boolean hasMoreSecondList() {
        return null;
    }
    @Override
    public String getSecondListURL() {
        return null;
    }
    @Override
    public int getSecondListCount() {
        return 0;
    }
    @Override
    public String getSecondListTitle() {
        return null;
    }
    @Override
    public String getSecondListAuthor() {
        return null;
    }
    @Override
    public Cursor getSecondListCursor() {
        return null;
    }
    @Override
    public void secondListParser() {
        
    }
    @Override
    public void secondListInit() {
        
    }
    @Override
    public void secondListClear() {
        
    }
    @Override
    public void onFirstListClick(Long url, Context context) {
        
    }
    @Override
    public void onSecondListItemLongClick(Cursor cursor, Context context) {
        
    }
    @Override
    public void onSecondListItemClick(Cursor cursor, Context context) {
        
    }
    @Override
    public void onHistoryListItemClick(Cursor cursor, Context context) {
        
    }
    @Override
    public Cursor getHistoryCursor() {
        return null;
    }
    @Override
    public void search(String keyword,
            SimpleCallback callback) {
        
    }
    @Override
    public void searchMore(
            SimpleCallback callback) {
        
    }
    @Override
    public void searchInit() {
        
    }
    @Override
    public void searchParser() {
        
    }
    @Override
    public Boolean hasSearchListMore() {
        return null;
    }
    @Override
    public Cursor getSearchCursor() {
        return null;
    }
    @Override
    public void updateHistory(int which) {
        
    }
    @Override
    public void setType(int type) {
        
    }
    /**
     * A constant type id, sent as the "type" extra with every activity this class starts.
     */
    @Override
    public int getType() {
        return 101;
    }
    @Override
    public String getAuthor() {
        return null;
    }
    @Override
    public void setCheckAuthor(Boolean check) {
        
    }
    @Override
    public Boolean getCheckAuthor() {
        return null;
    }
    @Override
    public Boolean isValidateColumn(String column) {
        return null;
    }
    @Override
    public void updateAuthor(String author) {
        
    }
    @Override
    public void onSearchItemClick(Cursor cursor, Context context) {
        
    }
    @Override
    public void loadNewsContentList(Object params,SimpleCallback callback) {
        
    }
    @Override
    public AlbumListView getAlbum() {
        return null;
    }
    
    @Override
    public String getReplyQuote() {
        return null;
    }
    @Override
    public int getPos() {
        return 0;
    }
    /**
	 * Auto read service API
	 * */
	@Override
	public AutoReadControl getAutoReadAPI(){
		// Returns the provider itself, since it implements AutoReadControl directly.
		return this;
	}
	/**
	 * Bbs control API
	 * */
	@Override
	public ForumApi getBBS(){
		return this;
	}

	/**
	 * Comment API
	 * */
	@Override
	public CommentView getCommentAPI(){
		return this;
	}
}
