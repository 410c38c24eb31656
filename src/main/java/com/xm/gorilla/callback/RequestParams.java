/*
 * Holds the values for one request and turns them into three forms: JSON strings, URL-encoded
 * query strings, and UTF-8 form entities for POST bodies. Callers set the values a request needs
 * through the setters, then call the getter for that request. Each getter only reads the fields,
 * so one instance can be reused and rebuilt after further setters. Fields that are never set keep
 * their declared defaults, while sign, blogUid and articleId start as null. The query strings and
 * entities include sign and the JSON strings do not; every query string and entity is passed to
 * Logger.d before it is returned.
 */
package com.xm.gorilla.callback;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.util.DeviceUtil;
import com.xm.gorilla.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {

	/**
	 * Signature value sent first in every query string and form entity. It starts as null, so
	 * setSign must be called before those getters.
	 */
	private String sign;
	/**
	 * Channel value sent as chno by every builder except the login, verify and register entities
	 * and getDeviceInfor.
	 */
	private String channelNo = "515_0";
	/**
	 * Starts as null. JSONObject.put removes a key when its value is null, so the JSON builders
	 * leave out blog_uid until setBlog_uid is called.
	 */
	private String blogUid;
	/**
	 * Defaults to "up" and is replaced through setAction. It is sent as action by the list,
	 * comment and search-user builders.
	 */
	private String action = "up";
	/**
	 * Starts as null, like blogUid. It feeds article_id in the comment, article and like builders.
	 */
	private String articleId;
	/**
	 * Sent as appid by the request builders. getDeviceInfor sends its own literal instead.
	 */
	private String appId = "2";
	private String mark = "";
	private String loginUid = "";
	private String appVersion = "2.3.0";
	private String deviceId = "";
	private String size = "";
	/**
	 * Read only by the two article builders, as is_default.
	 */
	private String isDefault = "0";
	/**
	 * Read only by the search-recommend builders, as type.
	 */
	private String type = "1";

	private String num = "20"; // query返回参数个数
	/**
	 * Query text, sent by the search-auto and search-user builders.
	 */
	private String qstr = "";

	/**
	 * Read only by getLoginEntity, where it is sent under the phone key.
	 */
	private String username = "";
	private String pwd = "";

	/**
	 * Sent as appkey by the login, verify and register entities only.
	 */
	private String appKey = "YOUR_APP_KEY"; // appkey
	/**
	 * Sent as entry by the login, verify and register entities. cookieFormat below is sent only by
	 * login.
	 */
	private String entry = "app_blog";
	private String cookieFormat = "1";

	private String act = "1"; // subscribe cancel subscribe
	/**
	 * Used by the verify and register entities. getLoginEntity does not read it.
	 */
	private String phone = "";
	/**
	 * Read only by getRegisterEntity.
	 */
	private String sms = "";	
	
	public void setMark(String mark) {
		this.mark = mark;
	}

	public void setDeviceid(String deviceid) {
		this.deviceId = deviceid;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * The value is stored as it is and replaces the default "up" for every later getter that sends
	 * action.
	 */
	public void setAction(String service) {
		this.action = service;
	}

	public void setArticle_id(String article_id) {
		this.articleId = article_id;
	}

	public void setBlog_uid(String blog_uid) {
		this.blogUid = blog_uid;
	}
	
	public void setQstr(String qstr){
		this.qstr = qstr;
	}
	
	public void setUsername(String username){
		this.username = username;
	}
	
	public void setPwd(String pwd){
		this.pwd = pwd;
	}
	
	public void setLogin_uid(String uid){
		this.loginUid = uid;
	}
	
	public void setAct(String act){
		this.act = act;
	}
	
	public void setPhone(String phone){
		this.phone = phone;
	}
	
	public void setSms(String sms){
		this.sms = sms;
	}
	
	public String getBlog_uid() {
		return this.blogUid;
	}

	public String getAppkey() {
		return appKey;
	}

	/**
	 * The keys are fixed literals and the values are Strings, so the JSON holds exactly these
	 * eight pairs unless a setter stored null, which drops that key. For example, with no setters
	 * called, mark, size and deviceid are sent as empty strings, and action is sent as "up".
	 */
	public String getBlogInfor() {
		JSONObject json = new JSONObject();
		try {
			json.put("chno", channelNo);
			json.put("action", action);
			json.put("login_uid", loginUid);
			json.put("appid", appId);
			json.put("mark", mark);
			json.put("appver", appVersion);
			json.put("size", size);
			json.put("deviceid", deviceId);
		} catch (JSONException e) {
			// On Android, JSONObject.put(String, Object) throws only for a null name or a
			// non-finite number. With constant keys and String values this branch is not reached
			// in practice. If it were, the keys already put would still appear in the returned
			// string.
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Same pairs as getBlogInfor plus blog_uid. blog_uid is left out of the output when blogUid is
	 * still null.
	 */
	public String getAllArticleInfor() {
		JSONObject json = new JSONObject();
		try {
			json.put("chno", channelNo);
			json.put("blog_uid", blogUid);
			json.put("action", action);
			json.put("appid", appId);
			json.put("login_uid", loginUid);
			json.put("mark", mark);
			json.put("appver", appVersion);
			json.put("deviceid", deviceId);
			json.put("size", size);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * Keyed by article_id instead of blog_uid. If setArticle_id was never called, that key is
	 * missing from the result.
	 */
	public String getBlogCommentInfor(){
		JSONObject json = new JSONObject();
		try {
			json.put("chno", channelNo);
			json.put("article_id", articleId);
			json.put("action", action);
			json.put("login_uid", loginUid);
			json.put("appid", appId);
			json.put("mark", mark);
			json.put("appver", appVersion);
			json.put("size", size);
			json.put("deviceid", deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * The only JSON builder that sends is_default. It carries article_id and blog_uid together but
	 * no action, mark or size.
	 */
	public String getBlogArticalInfor(){
		JSONObject json = new JSONObject();
		try{
			json.put("chno", channelNo);
			json.put("article_id", articleId);
			json.put("blog_uid", blogUid);
			json.put("appid", appId);
			json.put("login_uid", loginUid);
			json.put("is_default", isDefault);
			json.put("appver", appVersion);
			json.put("deviceid", deviceId);		
		} catch (JSONException e){
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * Sends type (default "1") and no paging values such as mark or size.
	 */
	public String getBlogSearchRecommendInfor(){
		JSONObject json = new JSONObject();
		try{
			json.put("appid", appId);
			json.put("chno", channelNo);
			json.put("login_uid", loginUid);
			json.put("type", type);
			json.put("appver", appVersion);
			json.put("deviceid", deviceId);		
		} catch (JSONException e){
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * num defaults to "20" and qstr to an empty string. An empty query is therefore still sent as
	 * "qstr":"".
	 */
	public String getBlogSearchAutoInfo(){
		JSONObject json = new JSONObject();
		try{
			json.put("appid", appId);
			json.put("chno", channelNo);
			json.put("login_uid", loginUid);
			json.put("num", num);
			json.put("qstr", qstr);
			json.put("appver", appVersion);
			json.put("deviceid", deviceId);		
		} catch (JSONException e){
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * Combines the list values (action, mark, size) with the query text qstr.
	 */
	public String getBlogSearchBlogUserInfo(){
		JSONObject json = new JSONObject();
		try {
			json.put("chno", channelNo);
			json.put("action", action);
			json.put("appid", appId);
			json.put("login_uid", loginUid);
			json.put("mark", mark);
			json.put("qstr", qstr);
			json.put("appver", appVersion);
			json.put("size", size);
			json.put("deviceid", deviceId);	
		} catch (JSONException e){
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * Uses act rather than action. blog_uid is dropped when blogUid is null.
	 */
	public String getBlogSubscribeInfo(){
		JSONObject json = new JSONObject();
		try {
			json.put("chno", channelNo);
			json.put("act", act);
			json.put("appid", appId);			
			json.put("login_uid", loginUid);
			json.put("blog_uid", blogUid);	
			json.put("appver", appVersion);
			json.put("deviceid", deviceId);	
		} catch (JSONException e){
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * Only article_id identifies the target. With articleId unset, the JSON has no article_id key.
	 */
	public String getBlogLikeInfo(){
		JSONObject json = new JSONObject();
		try {
			json.put("chno", channelNo);
			json.put("article_id", articleId);
			json.put("appid", appId);			
			json.put("login_uid", loginUid);
			json.put("appver", appVersion);
			json.put("deviceid", deviceId);	
		} catch (JSONException e){
			e.printStackTrace();
		}
		return json.toString();
	}	
	
	/**
	 * Sends size first, then the same values as getBlogInfor. JSON key order does not affect a
	 * parser reading by name.
	 */
	public String getBlogSubscribeListInfo(){
		JSONObject json = new JSONObject();
		try {
			json.put("size", size);
			json.put("chno", channelNo);
			json.put("action", action);
			json.put("appid", appId);			
			json.put("login_uid", loginUid);
			json.put("mark", mark);	
			json.put("appver", appVersion);
			json.put("deviceid", deviceId);	
		} catch (JSONException e){
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * Same as getBlogSubscribeListInfo plus blog_uid.
	 */
	public String getBlogLikeListInfo(){
		JSONObject json = new JSONObject();
		try {
			json.put("size", size);
			json.put("chno", channelNo);
			json.put("action", action);
			json.put("appid", appId);			
			json.put("login_uid", loginUid);
			json.put("blog_uid", blogUid);	
			json.put("mark", mark);	
			json.put("appver", appVersion);
			json.put("deviceid", deviceId);	
		} catch (JSONException e){
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Builds the pairs in list order, and URLEncodedUtils.format joins them as name=value with '&'
	 * and UTF-8 percent-encoding. For example, with defaults and sign "s", the result begins
	 * "sign=s&chno=515_0&action=up&login_uid=&appid=2&mark=". An empty value still produces
	 * "name=".
	 */
	public String getBlogURLParam() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("chno", channelNo));
		params.add(new BasicNameValuePair("action", action));
		params.add(new BasicNameValuePair("login_uid", loginUid));
		params.add(new BasicNameValuePair("appid", appId));
		params.add(new BasicNameValuePair("mark", mark));
		params.add(new BasicNameValuePair("appver", appVersion));
		params.add(new BasicNameValuePair("size", size));
		params.add(new BasicNameValuePair("deviceid", deviceId));

		// Encoding is per value, so characters such as '&' or '=' inside a value cannot split a
		// pair. A space becomes '+', so qstr "a b" would appear as "qstr=a+b".
		String paramStr = URLEncodedUtils.format(params, "UTF-8");

		// The full string, sign included, is handed to Logger.d before it is returned.
		Logger.d("param: " + paramStr);

		return paramStr;
	}

	/**
	 * Same as getBlogURLParam with blog_uid inserted after chno.
	 */
	public String getAllArticleURLParam() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("chno", channelNo));
		params.add(new BasicNameValuePair("blog_uid", blogUid));
		params.add(new BasicNameValuePair("action", action));
		params.add(new BasicNameValuePair("login_uid", loginUid));
		params.add(new BasicNameValuePair("appid", appId));
		params.add(new BasicNameValuePair("mark", mark));
		params.add(new BasicNameValuePair("appver", appVersion));
		params.add(new BasicNameValuePair("size", size));
		params.add(new BasicNameValuePair("deviceid", deviceId));

		String paramStr = URLEncodedUtils.format(params, "UTF-8");

		Logger.d("param: " + paramStr);

		return paramStr;
	}
	
	/**
	 * Same layout as getAllArticleURLParam, with article_id in place of blog_uid.
	 */
	public String getBlogCommentURLParam() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("chno", channelNo));
		params.add(new BasicNameValuePair("article_id", articleId));
		params.add(new BasicNameValuePair("action", action));
		params.add(new BasicNameValuePair("login_uid", loginUid));
		params.add(new BasicNameValuePair("appid", appId));
		params.add(new BasicNameValuePair("mark", mark));
		params.add(new BasicNameValuePair("appver", appVersion));
		params.add(new BasicNameValuePair("size", size));
		params.add(new BasicNameValuePair("deviceid", deviceId));

		String paramStr = URLEncodedUtils.format(params, "UTF-8");

		Logger.d("param: " + paramStr);

		return paramStr;
	}
	
	/**
	 * Puts login_uid before chno and sends type. It has no action, mark or size.
	 */
	public String getBlogSearchRecommendURLParam() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("login_uid", loginUid));
		params.add(new BasicNameValuePair("chno", channelNo));
		params.add(new BasicNameValuePair("appid", appId));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("appver", appVersion));
		params.add(new BasicNameValuePair("deviceid", deviceId));

		String paramStr = URLEncodedUtils.format(params, "UTF-8");

		Logger.d("param: " + paramStr);

		return paramStr;
	}
	
	/**
	 * Sends num and qstr. This is the query-string form of getBlogSearchAutoInfo with sign added.
	 */
	public String getBlogSearchAutoURLParam() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("chno", channelNo));
		params.add(new BasicNameValuePair("num", num));
		params.add(new BasicNameValuePair("login_uid", loginUid));
		params.add(new BasicNameValuePair("appid", appId));
		params.add(new BasicNameValuePair("qstr", qstr));
		params.add(new BasicNameValuePair("appver", appVersion));
		params.add(new BasicNameValuePair("deviceid", deviceId));

		String paramStr = URLEncodedUtils.format(params, "UTF-8");

		Logger.d("param: " + paramStr);

		return paramStr;
	}
	
	/**
	 * The query-string form of getBlogSearchBlogUserInfo, with sign first.
	 */
	public String getBlogSearchBlogUserURLParam() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("chno", channelNo));
		params.add(new BasicNameValuePair("action", action));
		params.add(new BasicNameValuePair("login_uid", loginUid));
		params.add(new BasicNameValuePair("appid", appId));
		params.add(new BasicNameValuePair("mark", mark));
		params.add(new BasicNameValuePair("qstr", qstr));
		params.add(new BasicNameValuePair("appver", appVersion));
		params.add(new BasicNameValuePair("size", size));
		params.add(new BasicNameValuePair("deviceid", deviceId));

		String paramStr = URLEncodedUtils.format(params, "UTF-8");

		Logger.d("param: " + paramStr);

		return paramStr;
	}
	
	/**
	 * Sends blog_uid, article_id and is_default together, matching getBlogArticalInfor plus sign.
	 */
	public String getBlogArticalURLParam() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("chno", channelNo));
		params.add(new BasicNameValuePair("blog_uid", blogUid));
		params.add(new BasicNameValuePair("article_id", articleId));
		params.add(new BasicNameValuePair("is_default", isDefault));
		params.add(new BasicNameValuePair("login_uid", loginUid));
		params.add(new BasicNameValuePair("appid", appId));
		params.add(new BasicNameValuePair("appver", appVersion));
		params.add(new BasicNameValuePair("deviceid", deviceId));

		String paramStr = URLEncodedUtils.format(params, "UTF-8");

		Logger.d("param: " + paramStr);

		return paramStr;
	}
	
	/**
	 * Builds the same pairs in the same order as getBlogSubscribeListURLParam and getBlogURLParam.
	 * It does not read act or blogUid, unlike getBlogSubscribeInfo and getSubscribeEntity.
	 */
	public String getBlogSubscribeURLParam() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("chno", channelNo));
		params.add(new BasicNameValuePair("action", action));
		params.add(new BasicNameValuePair("login_uid", loginUid));
		params.add(new BasicNameValuePair("appid", appId));
		params.add(new BasicNameValuePair("mark", mark));
		params.add(new BasicNameValuePair("appver", appVersion));
		params.add(new BasicNameValuePair("size", size));
		params.add(new BasicNameValuePair("deviceid", deviceId));

		String paramStr = URLEncodedUtils.format(params, "UTF-8");

		Logger.d("param: " + paramStr);

		return paramStr;
	}
	
	public String getBlogSubscribeListURLParam() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("chno", channelNo));
		params.add(new BasicNameValuePair("action", action));
		params.add(new BasicNameValuePair("login_uid", loginUid));
		params.add(new BasicNameValuePair("appid", appId));
		params.add(new BasicNameValuePair("mark", mark));
		params.add(new BasicNameValuePair("appver", appVersion));
		params.add(new BasicNameValuePair("size", size));
		params.add(new BasicNameValuePair("deviceid", deviceId));

		String paramStr = URLEncodedUtils.format(params, "UTF-8");

		Logger.d("param: " + paramStr);

		return paramStr;
	}
	
	/**
	 * Same as getBlogSubscribeListURLParam with blog_uid inserted after action.
	 */
	public String getBlogLikeListURLParam() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("chno", channelNo));
		params.add(new BasicNameValuePair("action", action));
		params.add(new BasicNameValuePair("blog_uid", blogUid));
		params.add(new BasicNameValuePair("login_uid", loginUid));
		params.add(new BasicNameValuePair("appid", appId));
		params.add(new BasicNameValuePair("mark", mark));
		params.add(new BasicNameValuePair("appver", appVersion));
		params.add(new BasicNameValuePair("size", size));
		params.add(new BasicNameValuePair("deviceid", deviceId));

		String paramStr = URLEncodedUtils.format(params, "UTF-8");

		Logger.d("param: " + paramStr);

		return paramStr;
	}

	/**
	 * Reads no setter-controlled field except appVersion. Every other value comes from the Build
	 * class, the default Locale, DeviceUtil and the Wi-Fi service, through the application context
	 * from Gorilla.getInstance().
	 */
	public String getDeviceInfor() {
		Build build = new Build();
		String product = build.PRODUCT;
		// The user agent below is assembled from the platform release,
		// Locale.getDefault().toString(), manufacturer, model and product. In the Java source,
		// "\\/" is a backslash followed by a slash.
		String model = build.MODEL;
		//com.sina.sinablog\/2.3.0 (Android 2.3.3; zh-CN; HUAWEI C8500E\/HWC8500E)
		String useragent = "com.sina.sinablog\\/2.3.0" + " (Android " + Build.VERSION.RELEASE + "; "
				+ Locale.getDefault().toString() + "; " + build.MANUFACTURER + " " + build.MODEL + "\\/" + build.PRODUCT
				+ ")";
		String manufacturer = build.MANUFACTURER;
		// Stored and sent under the imei key. The result is whatever DeviceUtil.getDeviceIDbyPhone
		// returns for the application context.
		String imei = DeviceUtil.getDeviceIDbyPhone(Gorilla.getInstance().getApplicationContext());
		WifiManager wifiManager = (WifiManager) Gorilla.getInstance().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		// Taken from the current Wi-Fi connection info that WifiManager returns.
		String mac = wifiManager.getConnectionInfo().getMacAddress();
		
		JSONObject json = new JSONObject();
		try {
			json.put("product", product);
			json.put("model", model);
			json.put("useragent", useragent);
			json.put("manufacturer", manufacturer);
			json.put("imei", imei);
			// appid here is a fixed literal, not the appId field used by the other builders, and
			// plt is fixed as well.
			json.put("appid", "com.sina.sinablog");
			json.put("appver", appVersion);
			json.put("mac", mac);
			json.put("plt", "aphone");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The device JSON is logged in full before it is returned.
		Logger.d("device infor: " + json.toString());
		
		return json.toString();
	}
	
	/**
	 * The constructor declares UnsupportedEncodingException. With the UTF-8 charset it does not
	 * occur in practice, but callers still have to handle it.
	 */
	public UrlEncodedFormEntity getLoginEntity() throws UnsupportedEncodingException {
		List<NameValuePair> entityParams = new ArrayList<NameValuePair>();
		entityParams.add(new BasicNameValuePair("sign", sign));
		entityParams.add(new BasicNameValuePair("appkey", appKey ));
		entityParams.add(new BasicNameValuePair("cookie_format", cookieFormat));
		entityParams.add(new BasicNameValuePair("pwd", pwd));
		// The phone pair carries username, not the phone field that setPhone fills.
		entityParams.add(new BasicNameValuePair("phone", username));
		entityParams.add(new BasicNameValuePair("appver", appVersion));
		entityParams.add(new BasicNameValuePair("entry", entry));
		
		// The body is the same name=value&… form that URLEncodedUtils.format produces, sent with
		// an application/x-www-form-urlencoded content type in UTF-8.
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(entityParams, HTTP.UTF_8);
		Logger.d("entity: " + entity.toString());
		
		return entity;
	}
	
	/**
	 * Sends only the phone number with the app identifiers. It has no pwd or sms.
	 */
	public UrlEncodedFormEntity getVerifyEntity() throws UnsupportedEncodingException {
		List<NameValuePair> entityParams = new ArrayList<NameValuePair>();
		entityParams.add(new BasicNameValuePair("sign", sign));
		entityParams.add(new BasicNameValuePair("appkey", appKey ));
		entityParams.add(new BasicNameValuePair("phone", phone));
		entityParams.add(new BasicNameValuePair("appver", appVersion));
		entityParams.add(new BasicNameValuePair("entry", entry));
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(entityParams, HTTP.UTF_8);
		Logger.d("entity: " + entity.toString());
		
		return entity;
	}
	
	/**
	 * Sends pwd, phone and sms together. All three default to empty strings until their setters
	 * are called.
	 */
	public UrlEncodedFormEntity getRegisterEntity() throws UnsupportedEncodingException {
		List<NameValuePair> entityParams = new ArrayList<NameValuePair>();
		entityParams.add(new BasicNameValuePair("sign", sign));
		entityParams.add(new BasicNameValuePair("appkey", appKey ));
		entityParams.add(new BasicNameValuePair("pwd", pwd));
		entityParams.add(new BasicNameValuePair("phone", phone ));
		entityParams.add(new BasicNameValuePair("sms", sms));
		entityParams.add(new BasicNameValuePair("appver", appVersion));
		entityParams.add(new BasicNameValuePair("entry", entry));
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(entityParams, HTTP.UTF_8);
		Logger.d("entity: " + entity.toString());
		
		return entity;
	}	
	
	/**
	 * Uses act with blog_uid and login_uid. blogUid is still null here unless setBlog_uid was
	 * called first.
	 */
	public UrlEncodedFormEntity getSubscribeEntity() throws UnsupportedEncodingException {
		List<NameValuePair> entityParams = new ArrayList<NameValuePair>();
		entityParams.add(new BasicNameValuePair("sign", sign));
		entityParams.add(new BasicNameValuePair("appid", appId ));
		entityParams.add(new BasicNameValuePair("chno", channelNo));
		entityParams.add(new BasicNameValuePair("blog_uid", blogUid));
		entityParams.add(new BasicNameValuePair("login_uid", loginUid));
		entityParams.add(new BasicNameValuePair("act", act));
		entityParams.add(new BasicNameValuePair("appver", appVersion));
		entityParams.add(new BasicNameValuePair("deviceid", deviceId));
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(entityParams, HTTP.UTF_8);
		Logger.d("entity: " + entity.toString());
		
		return entity;
	}
	
	/**
	 * Identifies the target only by article_id. setArticle_id should be called before this so the
	 * pair has a value.
	 */
	public UrlEncodedFormEntity getLikeEntity() throws UnsupportedEncodingException {
		List<NameValuePair> entityParams = new ArrayList<NameValuePair>();
		entityParams.add(new BasicNameValuePair("sign", sign));
		entityParams.add(new BasicNameValuePair("appid", appId ));
		entityParams.add(new BasicNameValuePair("chno", channelNo));
		entityParams.add(new BasicNameValuePair("article_id", articleId));
		entityParams.add(new BasicNameValuePair("login_uid", loginUid));
		entityParams.add(new BasicNameValuePair("appver", appVersion));
		entityParams.add(new BasicNameValuePair("deviceid", deviceId));
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(entityParams, HTTP.UTF_8);
		Logger.d("entity: " + entity.toString());
		
		return entity;
	}
	
}
