/*
 * Holds request settings for the audio catalogue and search calls, and turns chosen subsets of
 * them into URL query strings. Callers set fields through the setters, then call one of the
 * get...Param builders. Each builder clears the shared params list, appends name/value pairs in a
 * fixed order, form-encodes them as UTF-8 with URLEncodedUtils, logs the result and returns it.
 * Fields keep their defaults until set, and values persist between builder calls on the same
 * instance, so a later builder still sees what an earlier caller set.
 */
package com.xm.gorilla.audio;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import com.xm.gorilla.util.Logger;

public class AudioParams {
	/**
	 * The defaults below are what a builder sends for any field never set; an empty string still
	 * produces the key with an empty value, such as key=.
	 */
	String device = "android";
	String key = "";
	String pageId = "";
	int pageSize = 20;
	String statEvent = "";
	String statModule = "";
	String statPage = "";
	
	String albumId = "";
	String sortOrder = "";
	String prePage = "";
	int statPosition = 3;
	//获取栏目参数
	int scale = 2;
	String channel = "and-c5";
	String picVersion = "13";
	String version = "4.3.98";
	String contentType = "album";
	String categoryId = "";
	//搜索
	String core = "";
	String kw = "";
	int page = 1;
	int rows = 20;
	//搜索，作者
	String toUid;
	/**
	 * Null unless set; String.valueOf turns a null Boolean into the text "null", so the isAsc pair
	 * carries that word.
	 */
	Boolean ascending;
	String calcDimension= "";
	String status= "0";
	/**
	 * Null until set, like toUid and rankingListId; URLEncodedUtils writes a pair whose value is
	 * null as the bare name, with no equals sign.
	 */
	String tagName;
	String condition = "condition";//?condition=condition
	Boolean paidFilter;// 是否过滤付费书籍
	/**
	 * Like paidFilter, null until set, and sent by getSearchParam as "null", "true" or "false".
	 */
	Boolean spellchecker;
	String rankingListId;
	
	/**
	 * Scratch list reused by every builder, which is why each builder begins with clear(); without
	 * it the pairs from earlier calls would be encoded again and sent twice.
	 */
	List<NameValuePair> params = new ArrayList<>();
	
	/**
	 * Most setters are package-private, so only classes in this package can change these fields;
	 * only rankingListId and version have public accessors.
	 */
	void setKey(String key) {
		this.key = key;
	}
	
	void setPageId(String pageId) {
		this.pageId = pageId;
	}
	
	void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	void setStatEvent(String statEvent) {
		this.statEvent = statEvent;
	}
	
	void setStatModule(String statModule) {
		this.statModule = statModule;
	}
	
	void setStatPage(String statPage) {
		this.statPage = statPage;
	}
	
	void setStatPosition(int statPosition) {
		this.statPosition = statPosition;
	}
	
	void setScale(int scale) {
		this.scale = scale;
	}
	
	void setAlbumId(String albumId) {
		this.albumId = albumId;
	}
	
	void setPrePage(String prePage) {
		this.prePage = prePage;
	}
	
	void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	
	void setAscending(Boolean ascending) {
		this.ascending = ascending;
	}
	
	void setCalcDimension(String calcDimension) {
		this.calcDimension = calcDimension;
	}
	
	void setStatus(String status) {
		this.status = status;
	}
	
	void setTagName(String tagName) {
		this.tagName = tagName;
	}
	
	void setCore(String core) {
		this.core = core;
	}
	
	void setKw(String kw) {
		this.kw = kw;
	}
	
	void setPage(int page) {
		this.page = page;
	}
	
	void setRows(int rows) {
		this.rows = rows;
	}
	
	void setCondition(String condition) {
		this.condition = condition;
	}
	
	void setPaidFilter(Boolean paidFilter) {
		this.paidFilter = paidFilter;
	}
	void setSpellchecker(Boolean spellchecker) {
		this.spellchecker = spellchecker;
	}
	
	void setToUid(String toUid) {
		this.toUid = toUid;
	}
	
	public String getRankingListId() {
		return rankingListId;
	}

	public void setRankingListId(String rankingListId) {
		this.rankingListId = rankingListId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Worked example with all defaults:
	 * device=android&key=&pageId=&pageSize=20&statEvent=&statModule=&statPage=&statPosition=3.
	 */
	public String getClassicParam() {
		params.clear();  
		params.add(new BasicNameValuePair("device", device));
		params.add(new BasicNameValuePair("key", key));
		params.add(new BasicNameValuePair("pageId", pageId));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("statEvent", statEvent));
		params.add(new BasicNameValuePair("statModule", statModule));
		params.add(new BasicNameValuePair("statPage", statPage));
		params.add(new BasicNameValuePair("statPosition", String.valueOf(statPosition)));
		  
		// Form-encodes each name and value as UTF-8 and joins the pairs with &; spaces become +,
		// so a key of "a b" is sent as key=a+b.
		String param = URLEncodedUtils.format(params, "UTF-8");
		Logger.debug("param: " + param);
		return param;
	}
	
	/**
	 * Sends a fixed version of 6.3.6 rather than the version field, and reads rankingListId
	 * through its getter, which is null unless setRankingListId was called.
	 */
	public String getClassicParamV63() {
		params.clear();  
		params.add(new BasicNameValuePair("device", device));
		params.add(new BasicNameValuePair("pageId", pageId));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("rankingListId", getRankingListId()));
		params.add(new BasicNameValuePair("version", "6.3.6"));
		  
		String param = URLEncodedUtils.format(params, "UTF-8");
		Logger.debug("param: " + param);
		return param;
	}
	
	/**
	 * Second-level list query made of the paging fields plus scale; with the defaults it ends in
	 * pageSize=20&scale=2.
	 */
	public String getSecondListParam() {
		params.clear();  
		params.add(new BasicNameValuePair("device", device));
		params.add(new BasicNameValuePair("key", key));
		params.add(new BasicNameValuePair("pageId", pageId));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("scale", String.valueOf(scale)));
		  
		String param = URLEncodedUtils.format(params, "UTF-8");
		Logger.debug("param: " + param);
		return param;
	}
	
	/**
	 * channel and contentType have no setters in this class, so unless they are assigned directly
	 * they keep and-c5 and album.
	 */
	public String getCategoryListParam() {
		params.clear();  
		params.add(new BasicNameValuePair("categoryId", categoryId));
		params.add(new BasicNameValuePair("channel", channel));
		params.add(new BasicNameValuePair("contentType", contentType));
		params.add(new BasicNameValuePair("device", device));
		params.add(new BasicNameValuePair("statEvent", statEvent));
		params.add(new BasicNameValuePair("statModule", statModule));
		params.add(new BasicNameValuePair("statPage", statPage));
		params.add(new BasicNameValuePair("version", version));
		  
		String param = URLEncodedUtils.format(params, "UTF-8");
		Logger.debug("param: " + param);
		return param;
	}
	
	/**
	 * status defaults to "0" and calcDimension to empty, while tagName stays null until setTagName
	 * is called.
	 */
	public String getCategoryAlbumParam() {
		params.clear();  
		params.add(new BasicNameValuePair("calcDimension", calcDimension));
		params.add(new BasicNameValuePair("categoryId", categoryId));
		params.add(new BasicNameValuePair("device", device));
		params.add(new BasicNameValuePair("pageId", pageId));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("status", status));
		params.add(new BasicNameValuePair("tagName", tagName));
		  
		String param = URLEncodedUtils.format(params, "UTF-8");
		Logger.debug("param: " + param);
		return param;
	}
	
	/**
	 * The sent names differ from the field names: ascending goes out as isAsc and prePage as
	 * pre_page.
	 */
	public String getThirdListParam() {
		params.clear();  
		params.add(new BasicNameValuePair("albumId", albumId));
		params.add(new BasicNameValuePair("device", device));
		params.add(new BasicNameValuePair("pageId", pageId));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("isAsc", String.valueOf(ascending)));
		params.add(new BasicNameValuePair("pre_page", prePage));
		  
		String param = URLEncodedUtils.format(params, "UTF-8");
		Logger.debug("param: " + param);
		return param;
	}
	
	/**
	 * Built only from fields that have defaults; with none changed it yields
	 * channel=and-c5&device=android&picVersion=13&scale=2.
	 */
	public String getCategoryParam() {
		params.clear();  
		params.add(new BasicNameValuePair("channel", channel));
		params.add(new BasicNameValuePair("device", device));
		params.add(new BasicNameValuePair("picVersion", picVersion));
		params.add(new BasicNameValuePair("scale", String.valueOf(scale)));
		  
		String param = URLEncodedUtils.format(params, "UTF-8");
		Logger.debug("param: " + param);
		return param;
	}
	
	
	/**
	 * Keys are added in alphabetical order; with the defaults, page=1 and rows=20, while
	 * paidFilter and spellchecker send "null" until they are set.
	 */
	public String getSearchParam() {
		params.clear();  
		params.add(new BasicNameValuePair("condition", condition));
		params.add(new BasicNameValuePair("core", core));
		params.add(new BasicNameValuePair("kw", kw));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		params.add(new BasicNameValuePair("paidFilter", String.valueOf(paidFilter)));
		params.add(new BasicNameValuePair("rows", String.valueOf(rows)));
		params.add(new BasicNameValuePair("spellchecker", String.valueOf(spellchecker)));
		  
		String param = URLEncodedUtils.format(params, "UTF-8");
		Logger.debug("param: " + param);
		return param;
	}
	
	/**
	 * With toUid unset, the result is the bare name toUid with no value.
	 */
	public String getSearchAuthorParam() {
		params.clear();  
		params.add(new BasicNameValuePair("toUid", toUid));
		  
		String param = URLEncodedUtils.format(params, "UTF-8");
		Logger.debug("param: " + param);
		return param;
	}
	
}
