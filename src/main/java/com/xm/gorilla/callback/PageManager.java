/*
 * Turns fetched pages into rows of a local cache and keeps the resulting parse threads keyed by
 * absolute URL. PageUrl maps a base address to an integer site code and builds the absolute URL.
 * ParseThread takes that PageUrl, the page source or raw bytes, and a cursor placed on the current
 * cache row. Its run() calls parse(), which picks a site-specific parser by site code and by the
 * row's type column. List parsers insert one row per article, content parsers write the article
 * text, and the loops stop early once setRunning(false) clears the running flag.
 */
package com.xm.gorilla.callback;

import android.content.ContentValues;
import android.database.Cursor;

import com.xm.gorilla.CacheAdapter;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.ui.CommonListActivity;
import com.xm.gorilla.ui.NewsMorePageActivity;
import com.xm.gorilla.util.DeviceUtil;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PageManager {
	/**
	 * Keyed by each thread's absolute URL, so a second setPage for the same URL replaces the
	 * earlier entry. The map is separate from currPage: setting the current page does not store it
	 * here, and storing a page does not make it current.
	 */
	private Map<String, Object> pageMap = new HashMap<String, Object>();
	private ParseThread currPage = null;
	
	public void setPage(ParseThread page) {
		Logger.debug("setPaged absUrl--->" + page.getPageUrl().getAbsUrl());
		// The key comes from the PageUrl, so the thread must have been built with one.
		pageMap.put(page.getPageUrl().getAbsUrl(), page);
	}
	
	public ParseThread getCurrPage() {
		return currPage;
	}
	
	public void setCurrPage(ParseThread pageString) {
		currPage = pageString;;
	}
	
	/**
	 * Built in one of five ways. The constructors differ in which shared objects they fill, so the
	 * parsers that read table, cacheAdapter, cursor or gorilla only work after a constructor that
	 * set them.
	 */
	public static class ParseThread extends Thread {		
		private PageUrl pageUrl;
		/**
		 * Holds the site code copied from PageUrl.getUrlName(), which parse() switches on.
		 */
		private int pageName;
		private ParseThread parent;
		private ParseThread child;
		private String activity;
		private Gorilla gorilla;
		private CacheAdapter cacheAdapter;
		private String table;
		/**
		 * parse() and the content parsers read the type and id columns at the cursor's current
		 * position, so it must already sit on the row being parsed.
		 */
		private Cursor cursor;
		private String pageSource;
		private String pageContent;
		/**
		 * Number of fragments made by splitPageContent; it stays 0 until a split has run on
		 * non-empty text.
		 */
		private int pageNumber;
		/**
		 * Filled only by parseJuyitList, which keeps its results in memory instead of the cache.
		 */
		private ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		private ArrayList<String> pageContents = new ArrayList<String>();
		private HtmlParserListener listener;
		/**
		 * Checked once per item inside the list loops, so clearing it stops the loop between items
		 * rather than mid-item.
		 */
		private boolean running;
		private String menuTag;
		private int idContent;
		private int hashCode;
		private String commentCount;
		private OnRealUrlListener realUrlListener;
		
		/**
		 * Pulls the current table name and cache adapter from the Gorilla singleton, but leaves
		 * pageUrl, cursor and pageSource unset.
		 */
		public ParseThread() {
			gorilla = Gorilla.getInstance();
			table = gorilla.getCurrTable();
			cacheAdapter = gorilla.getCacheAdapter();
		}
		
		/**
		 * Takes the cursor from the caller but fetches none of gorilla, table or cacheAdapter, so
		 * those stay null.
		 */
		public ParseThread(PageUrl pageUrl, Cursor cursor) {
			this.pageUrl = pageUrl;
			this.pageName = pageUrl.getUrlName();
			this.parent = null;
			this.parent = null;
			this.pageNumber = 0;
			this.cursor = cursor;
			this.listener = null;
			this.running = true;
		}
		
		/**
		 * Unlike the previous constructor, the cursor here is Gorilla's current cursor, along with
		 * its table and adapter.
		 */
		public ParseThread(PageUrl pageUrl, String pageSource, HtmlParserListener listener) {
			this.pageUrl = pageUrl;
			this.pageSource = pageSource;
			this.pageName = pageUrl.getUrlName();
			this.parent = null;
			this.pageNumber = 0;
			this.listener = listener;
			this.running = true;
			gorilla = Gorilla.getInstance();
			table = gorilla.getCurrTable();
			cursor = gorilla.getCurrCursor();
			cacheAdapter = gorilla.getCacheAdapter();
		}
		
		/**
		 * With no PageUrl, pageName stays 0, which parse() sends to its default branch that only
		 * logs an error.
		 */
		public ParseThread(String pageSource, HtmlParserListener listener) {
			this.pageSource = pageSource;
			this.listener = listener;
			this.running = true;
			gorilla = Gorilla.getInstance();
			table = gorilla.getCurrTable();
			cacheAdapter = gorilla.getCacheAdapter();	
		}
		
		/**
		 * Splits at once, so getPageNumber() and getPageContent(int) are ready as soon as the
		 * constructor returns.
		 */
		public ParseThread(String pageContent) {
			this.pageContent = pageContent;
			splitPageContent();
		}

		public String getTable() {
			return table;
		}
		
		public Gorilla getGorilla() {
			return gorilla;
		}
		
		public CacheAdapter getCacheAdapter() {
			return cacheAdapter;
		}
		
		public HtmlParserListener getListener() {
			return this.listener;
		}
		
		public boolean isRunning() {
			return running;
		}
		
		public int getIdContent() {
			return idContent;
		}
		
		public String getMenuTag() {
			return menuTag;
		}	
		
		public int getHashCode() {
			return hashCode;
		}
		
		public int getPageNumber() {
			return pageNumber;
		}
		
		public String getPageContent(int pageNo) {
			// Valid indices run from 0 to getPageNumber() - 1; any other index makes ArrayList
			// throw IndexOutOfBoundsException.
			return pageContents.get(pageNo);
		}

		public ParseThread getParent() {
			return parent;
		}
		
		public void setParent(ParseThread parent) {
			this.parent = parent;
		}

		public void setChild(ParseThread child) {
			this.child = child;
		}

		public String getActivity() {
			return activity;
		}
		
		public String getCommentCount() {
			return commentCount;
		}
		
		public void setonGetRealUrlListener(OnRealUrlListener listener) {
			this.realUrlListener = listener;
		}
		
		/**
		 * The listener must have been set through setonGetRealUrlListener first, since it is
		 * called without a null check.
		 */
		public void getRealUrl(String absUrl) {
			Logger.debug("getRealUrl ...");
			getPageName();
			// The item's absolute URL is the stream itself; the listener set for it is told.
			realUrlListener.onGetRealUrl(absUrl);
		}
			
		/**
		 * get current item's position
		 */	
		public int getCurrItem() {
			// This is the position of the shared cursor, which getItemUrl and the next/previous
			// helpers move.
			return cursor.getPosition();
		}
		
		/**
		 * Returns false when the position lies outside the cursor's rows, as Cursor.moveToPosition
		 * does.
		 */
		public boolean setCurrItem(int position) {
			return cursor.moveToPosition(position);
		}
		
		public String getCurrItemTitle() {
			if (cursor != null) {
				return cursor.getString(Gorilla.titleIndex);
			}
			return null;
		}
		
		public String getItemTitle(int position) {
			if (cursor != null) {
				// Remembers the position and moves back after reading, so looking up a title
				// leaves the current item unchanged. getItemUrl, by contrast, leaves the cursor on
				// the row it read.
				int curr = cursor.getPosition();
				cursor.moveToPosition(position);
				String title = cursor.getString(Gorilla.titleIndex);
				cursor.moveToPosition(curr);
				return title;
			}
			return null;
		}
		
		/**
		 * move to pointed item and get its url
		 */			
		public String getItemUrl(int position) {
			// Moving the cursor is a side effect here, so after a successful call getCurrItem()
			// returns this position.
			if (cursor != null && position < this.getSize()) {
				this.setCurrItem(position);
				return cursor.getString(Gorilla.urlIndex);
			}
			return null;
		}
		
		/**
		 * get next item's url
		 */			
		public String getNextItemUrl() {
			// With 10 rows and the cursor on row 3 this reads row 4. On the last row (9), 9 < 10
			// still holds, but getItemUrl(10) fails its own size check and returns null.
			if (this.getCurrItem() < this.getSize()) {
				return this.getItemUrl(this.getCurrItem() + 1);
			}
			return null;
		}
		
		/**
		 * get previous item's url
		 */				
		public String getPrevItemUrl() {
			// On row 0 it returns null without touching the cursor; otherwise getItemUrl moves it
			// back one row.
			if (this.getCurrItem() > 0) {
				return this.getItemUrl(this.getCurrItem() - 1);
			}
			return null;
		}
		
		/**
		 * get list size 
		 */	
		public int getSize() {
			// Returns 0 with no cursor, which makes getItemUrl return null for every position.
			if (cursor != null) {
				return cursor.getCount();
			}
			return 0;
		}
		
		public PageUrl getPageUrl () {
			return pageUrl;
		}
		

		public String getPageSource() {
			return pageSource;
		}
		
		public void setPageSource(String content) {
			pageSource = content;
		}

		public String getPageContent() {
			return pageContent;
		}
		
		public int getPageName () {
			return pageName;
		}
	
		public String toString() {
			int pageName = getPageName();
			return null;
		}
		
		@Override 
		public void run() {
			super.run();
			// Runs the parser on this thread with the listener given at construction, so starting
			// the thread keeps parsing off the caller's thread.
			this.parse(listener);
		}
		
		/**
		 * Synchronized so that writes from another thread go through the monitor. The loops read
		 * the field directly between items.
		 */
		public synchronized void setRunning(boolean isRunning) {
			Logger.debug("setRunning ---> " + isRunning);
			running = isRunning;
		}
		
		public boolean parse(HtmlParserListener listener) {
			this.listener = listener;
			// Used only for site 115: its list parser runs only when no parent thread has been
			// set.
			ParseThread parent = getParent();
			// The row's type column picks the list or content parser. Sites 113 and 114 use 1 for
			// a list and 10 for content; sites 115 and 125 use 101 for a list and 10 for content.
			int typePage = cursor.getInt(Gorilla.typeIndex);
			Logger.debug("parse typePage---> " + typePage);
			// Stays false for any site/type pair without a parser, which is what callers get back.
			boolean result = false;
			switch (getPageName()) {
			case 113: // sina blog					
				switch (typePage) {
				case 1: // list
	    			result = parseSinaBlogList();
					break;
				case 10: // content
					result = parseSinaBlogContent();
					break;
				default:
					break;
				}
				break;
			case 114: // 163 blog
				switch (typePage) {
				case 1: // list
					result = parse163BlogList();
					break;
				case 10: // content
					result = parse163BlogContent();
					break;
				default:
					break;
				}
				break;					
			case 115: // juyit
				// Example: site 115 with no parent and type 101 runs parseJuyitList and then
				// parseSinaMobList, and the second result is the one returned.
				if (parent == null) result = parseJuyitList();
				// falls through to the mobile api handling
			case 125: // sina mob api
				switch (typePage) {
				case 101: //list
					result = parseSinaMobList();
					break;
				case 10: // content
					result = parseBlogSinaMobContent();
					break;
				default:
					break;
				}
				break;					
			default:
				Logger.error("parser not know type");
				break;
			}
			return result;
			
		}

		// splits the page content into fragments of Gorilla.bufferSize characters
		private void splitPageContent() {
			if (pageContent == null) {
				Logger.error("page content is null");
				return;
			}
			
			// Fragments are appended to pageContents, which this method does not clear, while
			// pageNumber is overwritten. Empty text leaves both unchanged.
			int size = pageContent.length();
			if (size > 0) {
				// The fragment count is length / Gorilla.bufferSize + 1, rounded down and then plus
				// one. For example, with a bufferSize of 1000, a 2500-character text gives 3
				// fragments of 1000, 1000 and 500 characters. An exact multiple such as 2000 also
				// gives 3 fragments, and the last one is an empty string.
				pageNumber = size / Gorilla.bufferSize + 1;
				for (int i = 0; i < pageNumber; i++) {
					// desc is the number of characters left from this fragment's start, and len is
					// the smaller of that and bufferSize. For 2500 characters and a bufferSize of
					// 1000, the step i = 2 gives desc 500, so it takes substring(2000, 2500).
					int desc = size - Gorilla.bufferSize * i;
					int len = Integer.valueOf(Gorilla.bufferSize > desc ?  desc : Gorilla.bufferSize);
					String fragmentContent = new String(pageContent.substring(Gorilla.bufferSize * i, (Gorilla.bufferSize * i) + len));
					pageContents.add(fragmentContent);
					Logger.debug("page position:=" + Gorilla.bufferSize * i);
					Logger.debug("page length:=" + len);
					Logger.debug("page number:=" + pageNumber);
					Logger.debug("page Content:=" + fragmentContent);						
				}
			}
		}
		
		/**
		 * Reads every item with class news-item-innner inside the element with id content. The
		 * title comes from the h2, the link from the h2's first anchor, the summary from the first
		 * p, and the extra text from the second and third p joined by two spaces. A missing
		 * container, anchor or paragraph throws instead of skipping the item.
		 */
		private boolean parse163BlogList() {
			Logger.debug("parse163BlogLevel0 in...");
			String baseUrl = this.getPageUrl().getBaseUrl();
			// Every row from one list carries the hash of the list's absolute URL, which ties the
			// rows back to the page they came from.
			hashCode = pageUrl.getAbsUrl().hashCode();

			String subMenu = table;
			Logger.debug("subMenu--->" + subMenu);
			activity = CommonListActivity.class.getName();
		    
	    	Document doc = null;
	    	doc = Jsoup.parse(pageSource);
	    	Element content = doc.getElementById("content");
	    	Elements items = content.getElementsByClass("news-item-innner");
	    	Element item;
	    	String title, url, summary, moretext;
	    	
	    	Elements uElement;
	    	Elements aElement;
	    	Elements pElement;
	    	// One ContentValues is reused and cleared at the start of each item, so no keys carry
	    	// over from the previous row.
	    	ContentValues cv = new ContentValues();
	    	
	    	for (int pos = 0; pos < items.size(); pos++) {
	    		if (!running) {
		    		Logger.error("thread was stoped ......");
		    		break;
		    	}
	    		item = items.get(pos);
	    		uElement = item.getElementsByTag("h2");
	    		title = uElement.text();
	    		aElement = uElement.get(0).getElementsByTag("a");
	    		url = aElement.get(0).attr("href");
	    		
	    		pElement = item.getElementsByTag("p");
	    		summary = pElement.get(0).text();
	    		moretext = pElement.get(1).text() + "  " + pElement.get(2).text();
	    		
				cv.clear();
				cv.put("menu_tag", subMenu);
				// Type 10 is the value parse() maps to the content parser, so a row inserted here
				// is later opened through parse163BlogContent.
				cv.put("type", 10);
				cv.put("level", 0);    						
				cv.put("hashcode", hashCode); 
				cv.put("title", title);
				cv.put("baseUrl", baseUrl);
				cv.put("url", url);
				cv.put("params", "");
				cv.put("content", "");
				cv.put("summary", summary);
				cv.put("moretext", moretext);
				
				cacheAdapter.insert(table, cv);
				
	    	}
		
			return true;
		}
		
		private boolean parse163BlogContent() {
			Logger.debug("parse163BlogContent in...");

			activity = NewsMorePageActivity.class.getName();
	    	
	    	if (pageSource != null && pageSource.length() > 0) {
	    		Document doc = null;
	    		doc = Jsoup.parse(pageSource);
	    		if (doc != null) {
	    			StringBuffer sb = new StringBuffer();
	        		// Matches the whole class attribute string, so an element with the same
	        		// classes in another order or with an extra class is not found. If nothing
	        		// matches, get(0) throws.
	        		Elements contents = doc.getElementsByAttributeValue("class", "bct fc05 fc11 nbw-blog ztag");
	        		Element realContent = contents.get(0);
		    		Elements paragraphs = realContent.getElementsByTag("p");
		    		Logger.debug("parserHtml paragraphs size--->" + paragraphs.size());
		    		
		    		// Non-empty paragraphs each become an indented line ending in CRLF. When there
		    		// are no p tags, the non-empty div texts are joined with no separator instead.
		    		if (paragraphs.size() > 0) {
		        		for (Element paragraph : paragraphs) {
		        			Logger.debug("paragraphs element--->" + paragraph.text());
		        			if (paragraph.text().length() > 0) {
		        				sb.append("        " + paragraph.text() + "\r\n");
		        			}
		        		}		    			
		    		} else {
		    			Elements textDivs = realContent.getElementsByTag("div");
		        		for (Element paragraph : textDivs) {
		        			if (paragraph.text().length() > 0) {
		        				sb.append(paragraph.text());
		        			}
		        		}		    			
		    		}

					ContentValues cv = new ContentValues();
					cv.put("content", sb.toString());
					
					// The row id comes from the cursor's current row, so the update goes to the
					// article the cursor points at. The id is also kept for getIdContent().
					idContent = cursor.getInt(Gorilla.idIndex);
					cacheAdapter.update(table, idContent, cv);
		    		    		
	    		}		
	    	}

			return true;
		}
		
		private boolean parseJuyitList() {
			// Fails only on missing or empty source. Anything past this check returns true.
			if (pageSource == null || pageSource.length() == 0) {
				Logger.error("no page source content");
				return false;
			}
    		Logger.debug("parseJuyitLevel0 in...");
    		Logger.debug("page content--->" + pageSource);
    		String baseUrl = this.getPageUrl().getBaseUrl();
    	    
	    	Document doc = null;
	    	doc = Jsoup.parse(pageSource);
	    	Element item;
	    	Elements listBox = doc.getElementsByClass("list_box");
	    	// Anything but exactly one list_box element is treated as nothing to parse, and the
	    	// method still returns true.
	    	if (listBox == null || listBox.size() != 1) {
	    		return true;
	    	}
	    	Element uElement = listBox.get(0);
        	Elements items = uElement.getElementsByTag("li");
	    	
	    	String title, url, summary;
	    	Elements pElement;
	    	Elements aElement;

	    	for (int index = 0; index < items.size(); index++) {
	    		if (!running) {
		    		Logger.error("thread was stoped ......");
		    		break;
		    	}
	    		
	    		
	    		item = items.get(index);
	    		
	    		pElement = item.getElementsByTag("p");
	    		aElement = pElement.get(0).getElementsByTag("a");
	    		// The title is the anchor's title attribute rather than its text, while the
	    		// summary is the whole first paragraph's text.
	    		title = aElement.get(0).attr("title");
	    		url = aElement.get(0).attr("href");
	    		summary = pElement.get(0).text();
	    		
				Logger.debug("title --->" + title);
				Logger.debug("url --->" + url);
				Logger.debug("summary --->" + summary);
				
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", title);
				map.put("summary", summary);
				map.put("url", url);
				// The href is stored unchanged as both url and absurl, with no base address joined
				// to it.
				map.put("absurl", url);
				map.put("baseUrl", baseUrl);
				map.put("params", "");
				
				this.items.add(map);
	    	}    	
			
			return true;
		}
	

		private boolean parseSinaBlogContent() {
			Logger.debug("parseSinaBlogContent in...");
			// Decodes the PageUrl's raw bytes as UTF-8 and overwrites pageSource, so setRawData
			// must have been called before parsing. A decoding failure returns false.
			byte[] rawData = this.getPageUrl().getRawData();
	    	try {
				pageSource = new String(rawData, "UTF8");
			} catch (UnsupportedEncodingException e) {
				Logger.error("error parseBlogSinaLevel0 utf8");
				return false;
			}		
	    	activity = NewsMorePageActivity.class.getName();
	    	if (pageSource.length() > 0) {
	    		Document doc = null;
	    		doc = Jsoup.parse(pageSource);
	    		if (doc != null) {
	    			StringBuffer sb = new StringBuffer();
	        		Elements contents = doc.getElementsByClass("articalContent");
	        		if (contents.size() > 0) {
		        		Element realContent = contents.get(0).getElementById("sina_keyword_ad_area2");
		        		if (realContent != null) {
		            		// Only direct children of the ad-area element are read. Those that are
		            		// p, span or div and have text each become a line indented three
		            		// spaces.
		            		Elements paragraphs = realContent.children();
				    		Logger.debug("parserHtml paragraphs size--->" + paragraphs.size());
				    		
				    		if (paragraphs.size() > 0) {
				        		for (Element paragraph : paragraphs) {
				        			if ((paragraph.tagName().equals("p") || paragraph.tagName().equals("span")  || paragraph.tagName().equals("div")) && paragraph.text().length() > 0) {
				        				sb.append("   " + paragraph.text() + "\r\n");
				        			}
				        		}		    			
				    		}
		        		}

					}

					// Runs even when no article container was found, so the row's content is then
					// set to an empty string.
					ContentValues cv = new ContentValues();
					cv.put("content", sb.toString());
					
					idContent = cursor.getInt(Gorilla.idIndex);
					cacheAdapter.update(table, idContent, cv);		    		    		
	    		}		
	    	}
			return true;
			
		}
		
		private boolean parseSinaBlogList() {
    		Logger.debug("parseSinaBlogLevel0 in...");
			byte[] rawData = this.getPageUrl().getRawData();
	    	try {
				// This list page is decoded as GB2312, unlike the UTF-8 content page of the same
				// site code.
				pageSource = new String(rawData, "GB2312");
			} catch (UnsupportedEncodingException e) {
				Logger.error("error parseBlogSinaLevel0 GB2312");
				return false;
			}		
    		
    		String baseUrl = this.getPageUrl().getBaseUrl();
			String title;
			String url;
			String moretext;
			hashCode = pageUrl.getAbsUrl().hashCode();
			
			String subMenu = this.table;
			activity = CommonListActivity.class.getName();
		    
	    	Document doc = null;
	    	doc = Jsoup.parse(pageSource);
	    	// Takes the first element with class table1 and throws if there is none.
	    	Element e = doc.getElementsByClass("table1").get(0);

	    	Elements items = e.getElementsByTag("tr");
			Element item;

			Elements tds;
			String dateRead, dateReplay, articleTitle;

			ContentValues cv = new ContentValues();
	    	// Starts at 1, so the table's first row is never read.
	    	for (int i = 1; i < items.size(); i++) {
	    		if (!running) {
		    		Logger.error("thread was stoped ......");
		    		break;
		    	}
	    		
	    		item = items.get(i);
	    		tds = item.getElementsByTag("td");
	    		dateRead = tds.get(0).text();
	    		articleTitle = tds.get(1).text();
	    		url = tds.get(1).getElementsByTag("a").get(0).attr("href");
	    		dateReplay = tds.get(2).text();
	    		// With cells A, B, C, D and E, the title becomes "A  B" and moretext becomes "C  E
	    		// D". The fourth and fifth cells appear in reverse order.
	    		moretext = tds.get(4).text() + "  " + tds.get(3).text();
	    		title = dateRead + "  " + articleTitle;
				moretext = dateReplay + "  " + moretext;
				cv.clear();
				cv.put("menu_tag", subMenu);
				cv.put("type", 10);
				cv.put("level", 0);  
				
				cv.put("hashcode", hashCode);  
				
				// Only this list parser sets parent_index; the other list rows leave it out.
				cv.put("parent_index", 0);
				cv.put("title", title);
				cv.put("baseUrl", baseUrl);
				cv.put("url", url);
				cv.put("params", "");
				cv.put("content", "");			
				cv.put("moretext", moretext);
				
				cacheAdapter.insert(table, cv);
				
	    	}
	    	return true;
		}
		
		
		/**
		 * Parse the 163 mobile api article content
		 * @return
		 */
		public boolean parseMob163Content() {
			// Reads the JSON object stored under the key given by the URL params. It builds text
			// from the title, a formatted reply-count line and every p of the body, inserts a row
			// holding that text and the URL hash, and then splits the text for paging. It returns
			// false only for a null source; a JSON error is logged, and it still returns true and
			// notifies the listener with a null board id.
			Logger.debug("parseMob163Content ...");
			if (pageSource == null) {
				Logger.error("pageSource is null!");
				return false;
			}
			
			StringBuffer sb = new StringBuffer();
			String option = pageUrl.getParams();

			hashCode = pageUrl.getAbsUrl().hashCode();
			String boardId = null;
			try {
				JSONObject o3 = new JSONObject(pageSource);
				JSONObject object = o3.getJSONObject(option);
				String replyCount = object.getString("replyCount");
				String content = object.getString("body");
				String docid = object.getString("docid");
				String board = object.getString("replyBoard");
				String title = object.getString("title");
				
				boardId = board + "/" + docid;
				String comments = String.format(gorilla.getString(R.string.reply_count), replyCount);
				// A reply count of exactly "0" leaves commentCount null, so callers can tell that
				// there are no comments.
				if (replyCount.equals("0")) commentCount = null; else commentCount = comments;
				
				sb.append(title + "\r\n");
				sb.append(comments + "\r\n");
				
				Document body = Jsoup.parse(content);
				Elements paragraphs = body.getElementsByTag("p");
	    		for (Element paragraph : paragraphs) {
	    			sb.append(paragraph.text() + "\r\n");
	    		}		
	    		content = sb.toString();
				
				ContentValues cv = new ContentValues();
				cv.put("content", content);  
				cv.put("hashcode", hashCode);                
				
				cacheAdapter.insert(table, cv);
				
				pageContent = content;
				// pageContent must be set before the split, because splitPageContent reads that
				// field.
				splitPageContent();
				
			} catch (JSONException e2) {
				Logger.error("parseMob163Content err in--->" + e2.getMessage());
			}
			
	    	// The value sent is reply board and docid joined by a slash.
	    	if (listener != null) listener.onHtmlParserStop(boardId);
			return true;
		}
				
		
		/**
		 * Reads data.feed_list and starts at index 1, so the first feed entry is skipped. For each
		 * entry it builds an article request URL from the entry's uid and article_id plus this
		 * device's IP and device id, all URL-encoded, and inserts a type-10 row. It returns false
		 * only for a null source.
		 */
		private boolean parseSinaMobList() {
			Logger.debug("parseBlogSinaMobLevel0 ...");
			if (pageSource == null) {
				Logger.error("pageSource is null!");
				return false;
			}
				
			Logger.debug("data:  " + pageSource);
			
			String option = pageUrl.getParams();
			String subMenu = this.table;
			
			hashCode = pageUrl.getAbsUrl().hashCode();
		
    		// The local IP and device id are computed once, before the loop, and shared by every
    		// row.
    		String uid, articleTitle, articleId, articleDescription, userNick, articleTime,
    		userIp = NetworkUtil.getLocalIpAddress(), 
    		deviceId = new DeviceUtil(gorilla.getApplicationContext()).getDeviceID40();
    		
    		String title, url, summary, moretext;
    		
    		Logger.debug("params: " + option);
    		Logger.debug("subMenu: " + subMenu);
    		Logger.debug("user_ip: " + userIp);
    		
    		ContentValues cv = new ContentValues();
    		try {
    			JSONObject o3 = new JSONObject(pageSource);
				JSONObject object = o3.getJSONObject("data");
				JSONArray ja = object.getJSONArray("feed_list");
				JSONObject item;
				int length = ja.length();
				String tmp;
				
				for (int index = 1; index < length; index++) {
					if (!running) {
			    		Logger.error("thread was stoped ......");
			    		break;
			    	}
					item = (JSONObject) ja.opt(index);
					uid = item.getString("uid");
					articleTitle = item.getString("article_title");
					articleId = item.getString("article_id");
					articleDescription = item.getString("article_description");
					userNick = item.getString("user_nick");
					articleTime = item.getString("article_time");
					Logger.debug("uid: " + uid);
					Logger.debug("article_title: " + articleTitle);
					Logger.debug("article_id: " + articleId);
					Logger.debug("article_description: " + articleDescription);
					Logger.debug("user_nick: " + userNick);
					Logger.debug("article_time: " + articleTime);
					// An encoding failure skips only the current entry; the loop goes on with the
					// next one.
					try {

						url = "http://api.open.blog.sina.com.cn/blog/v2.0/article" + "?" +
								"login_uid=" + URLEncoder.encode(uid, "UTF-8") + "&" +
								"article_id=" + URLEncoder.encode(articleId, "UTF-8") + "&" +
								"user_ip=" + URLEncoder.encode(userIp, "UTF-8") + "&" +
								"__app_key=" + URLEncoder.encode("YOUR_APP_KEY", "UTF-8") + "&" +
								"device_id=" + URLEncoder.encode(deviceId, "UTF-8") + "&" +
								"version=" + URLEncoder.encode("02000000", "UTF-8") + "&" +
								"system_id=" + URLEncoder.encode("2", "UTF-8") + "&" +
								"app_channel_id=" + URLEncoder.encode("62050", "UTF-8");
						

						title = articleTitle;
						summary = articleDescription;
						tmp = articleTime;
						moretext = userNick + " " + tmp;
						
						cv.clear();
						cv.put("menu_tag", subMenu);
						cv.put("type", 10);
						cv.put("level", 0);  
						
						cv.put("hashcode", hashCode);  
						
						cv.put("title", title);
						// The stored url already begins with the scheme, so
						// PageUrl.getAbsUrl(Cursor) returns it unchanged and never joins this
						// baseUrl to it.
						cv.put("baseUrl", "http://api.open.blog.sina.com.cn/blog/v2.0/article" + "?");
						cv.put("url", url);			
						cv.put("summary", summary);
						cv.put("moretext", moretext);
						
						cacheAdapter.insert(table, cv);
						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}   			
			} catch (JSONException e1) {
				Logger.error("parseBlogSinaMobLevel0 err in--->" + e1.getMessage());
			}
    		
	    	// Called after the loop whether it finished, stopped on the running flag or hit a JSON
	    	// error, with the list URL's hash as a string.
	    	if (listener != null) listener.onHtmlParserStop(Integer.toString(hashCode));
			return true;
		}
		
		/**
		 * Builds the article text from the title, a "nick|date" line and the body. It takes p
		 * texts if there are any, otherwise div texts, otherwise the whole parsed body text, one
		 * line each. It then inserts the text with the URL hash and splits it for paging, the same
		 * way parseMob163Content does.
		 */
		public boolean parseBlogSinaMobContent() {
			Logger.debug("parseBlogSinaMobContent ...");
			if (pageSource == null) {
				Logger.error("pageSource is null!");
				return false;
			}
			
			StringBuffer sb = new StringBuffer();
			hashCode = pageUrl.getAbsUrl().hashCode();
			
			try {
				JSONObject o3 = new JSONObject(pageSource);
				JSONObject data = o3.getJSONObject("data");
				String articleTitle = data.getString("article_title");
				String userNick = data.getString("user_nick");
				String articlePubdate = data.getString("article_pubdate");
				String articleContent = data.getString("article_body");
				sb.append(articleTitle + "\r\n");
				sb.append(userNick + "|" + articlePubdate + "\r\n");
				Document content = Jsoup.parse(articleContent);
				Elements paragraphs = content.getElementsByTag("p");
				if (paragraphs.size() > 0) {
					for (Element paragraph : paragraphs) {
		    			sb.append(paragraph.text() + "\r\n");
		    		}		    						
				} else {
					Elements textDivs = content.getElementsByTag("div");
					if (textDivs.size() > 0) {
						for (Element paragraph : textDivs) {
			    			sb.append(paragraph.text() + "\r\n");
			    		}			
					} else {
						sb.append(content.text() + "\r\n");
					}
					
				}
				
				String c = sb.toString();
				
				ContentValues cv = new ContentValues();
				cv.put("content", c);  
				cv.put("hashcode", hashCode);                
				
				cacheAdapter.insert(table, cv);
				
				pageContent = c;
				splitPageContent();
				
			} catch (JSONException e) {
				Logger.error("parseBlogSinaMobContent err in--->" + e.getMessage());
			}
			
	    	if (listener != null) listener.onHtmlParserStop(Integer.toString(hashCode));
	    	
			return true;
			
		}
	}
	
	/**
	 * Callback through which getRealUrl hands over the article's address.
	 */
	public interface OnRealUrlListener {
		public void onGetRealUrl(String realUrl);
	}
		
	/**
	 * Classifies a page by substring tests on the base address, in order, and the first match
	 * wins. For example, an address that contains both the substring tested for 113 and the one
	 * tested for 100 gets 113 and never reaches the date-stamped code 100 path.
	 */
	public static class PageUrl {
		private String baseUrl;
		private String url;
		private String params;
		private int urlName;
		private int urlType;
		private String cookie;
		private String absUrl;
		private byte[] rawData;
		private Gorilla gorilla;
		
		public PageUrl(String baseUrl, String url, String params) {
			this.baseUrl = baseUrl;
			this.url = url;
			this.params = params;
			urlName = 0;
			// urlType starts at 0xffffff, and nothing in this class changes it.
			urlType = 0xffffff;
			cookie = null;
			Logger.debug("Url baseUrl---> " + baseUrl);
			if (baseUrl.contains("blog.163")) {
				urlName = 114;
			} else if (baseUrl.contains("blog.sina")) {
				urlName = 113;
			} else if (baseUrl.contains("api.mp.sina.com.cn")){
				urlName = 125;
			} else if (baseUrl.contains("sina.com")) {
				// For code 100 a relative url goes through formatAbsUrl, which also appends to
				// params, so the absolute URL changes with the day.
				if (url.startsWith("http://")) {
					absUrl = url;
				} else {
					absUrl = formatAbsUrl();			
				}
				urlName = 100;
			} else if (baseUrl.contains("c.m.163.com")) {
				urlName = 124;
			} else if (baseUrl.contains("news.163.com")) {
				urlName = 112;
			} else if (baseUrl.contains("money.163.com")) {
				urlName = 112;
			} else if (baseUrl.contains("huanqiu.com")) {
				urlName = 102;
			} else if (baseUrl.contains("ifeng.com")) {
				urlName = 103;
			} else if (baseUrl.contains("chinanews.com")) {
				urlName = 105;
			} else if (baseUrl.contains("todayonhistory.com")) {
				urlName = 107;
			} else if (baseUrl.contains("kuwo.cn")) {
				urlName = 111;
			} else if (baseUrl.contains("juyit.com")) {
				urlName = 115;
			} else if (baseUrl.contains("hxyl.net")) {
				urlName = 116;
			} else if (baseUrl.contains("www.amhl.net/xinwen/")) {
				urlName = 106;
			} else if (baseUrl.contains("www.amhl.net/wenku/")) {
				urlName = 106;
			} else if (baseUrl.contains("www.qt.hk")) {
				urlName = 117;
			} else if (baseUrl.contains("c.3g.163.com") || baseUrl.contains("http://c.m.163.com/")) {
				urlName = 124;
			}
			// Every code except 100, listed or not, builds absUrl the same way; the default branch
			// only adds an error log. With base "B/", url "list" and params "?p=1" the result is
			// "B/list?p=1". The parts are joined with no separator, so each part must carry its
			// own delimiters.
			switch (urlName) {
				case 100: 
					urlName = 100;
					break;
				case 101:
				case 102:// huanqiu
				case 103:// ifeng
				case 105:// chinanews
				case 106:// amhl
				case 107:// todayonhistory
				case 110:
				case 111:// kuwo
				case 112:// 163 news
				case 113:// sina blog
				case 114:// 163 blog					
				case 115:// juyit
				case 116:// hxyl
				case 117:// qt.hk
				case 124: // 163 mobile website
				case 125: // sina mob api
					if (url.startsWith("http://")) {
						absUrl = url;
					} else {
						absUrl = baseUrl + url + params;
					}					
					break;
				default: 
					Logger.error("unknow page type!");
					if (url.startsWith("http://")) {
						absUrl = url;
					} else {
						absUrl = baseUrl + url + params;			
					}					
					break;
			}
			Logger.debug("page type--->" + urlName);
		}
		
		/**
		 * Applies the same rule to the cursor's current row. It returns null when the cursor or
		 * the url column is null.
		 */
		public static String getAbsUrl(Cursor cursor) {
			String absUrl = null;
			if (cursor == null) {
				Logger.error("getAbsUrl cursor is null");
				return absUrl;
			}
			
			// get url parts
			String baseUrl = cursor.getString(Gorilla.baseUrlIndex);
			
			String url = cursor.getString(Gorilla.urlIndex);
			String params = cursor.getString(Gorilla.paramsIndex);
			if (url == null) {
				Logger.error("getAbsUrl url is null, url shold not be null forever!");
			} else {
				if (url.startsWith("http://")) {
					absUrl = url;
				} else {
					absUrl = baseUrl + url + params;
				}				
			}
			return absUrl;
		}
		
		public String getBaseUrl() {
			return baseUrl;
		}
		
		public String getUrl() {
			return url;
		}
		
		public String getParams() {
			return params;
		}
		
		public String getAbsUrl() {
			return absUrl;
		}
		
		public int getUrlName() {
			return urlName;
		}
		
		public int getUrlType() {
			return urlType;
		}
		
		public String getCookie() {
			return cookie;
		}
		
		/**
		 * Appends "&top_time=" and today's date as eight yyyyMMdd digits in the zh-CN locale. The
		 * date is written into the params field itself, so getParams() afterwards includes it.
		 */
		private String formatAbsUrl() {
			String d;
			Date date = new Date();
			Locale locale = new Locale("zh", "CN");
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", locale);
	        d = sdf.format(date); 
			params = params + "&top_time=" + d;
			String absUrl = baseUrl + url + params;
			Logger.debug("formateAbsUrl absUrl--->" + absUrl);
			return absUrl;
		}
		
	    /**
	     * Read only by the two byte-decoding parsers, which each apply their own charset.
	     */
	    public void setRawData(byte[] rawData) {
	    	this.rawData = rawData;
	    }
	    
	    public byte[] getRawData() {
	    	return rawData;
	    }
	    
	    public void setGorilla(Gorilla gorilla) {
			this.gorilla = gorilla;
		}
		
		public Gorilla getGorilla() {
			return gorilla;
		}
		
	}

}
