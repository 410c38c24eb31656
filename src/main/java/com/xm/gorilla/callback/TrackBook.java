/*
 * Fetches book data as JSON from a remote book service, stores it as rows in the app's cache
 * database, and keeps each book's chapter text as files on storage. Used as a parse thread, run()
 * picks a branch by menu index and stores either a ranking list of books or one book's detail row.
 * Constructors that take a book name derive that book's cache paths. loadChapterIndex then chains
 * three steps on worker threads: loadSource fills the chapter downloader from the priority source,
 * loadChapterIndexBySource saves the table of contents to the book's .cache file, and
 * parseChapterIndex parses it. The inner LocalTable turns that saved table of contents into
 * chapter rows, downloads chapter bodies into numbered .txt files, and keeps favorites, read
 * position and chapter counts in the local table.
 */
package com.xm.gorilla.callback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.xm.gorilla.CacheAdapter;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.trackbook.ChapterDownloader;
import com.xm.gorilla.util.FileUtil;
import com.xm.gorilla.util.HttpUtil;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.ResourceLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackBook extends PageManager.ParseThread {
	
	/**
	 * Every constructor overwrites this, so getmInstance returns the TrackBook created most
	 * recently, not necessarily the one in use.
	 */
	private static TrackBook instance = null;
	/**
	 * Default table for rows parsed by run(), and the table most constructors bind to when none is
	 * given.
	 */
	public static String cacheTableName = "CacheTable";
	
	/**
	 * Selects the branch in run(): 0 parses a ranking list, 10 parses one book's detail, and any
	 * other value only logs an error.
	 */
	private int menuIndex;
	
    private String tableName;
    /**
     * Local table rows come in two kinds: favorite rows written by favorite, tagged with menu_tag
     * equal to this table name and params equal to the book id, and chapter rows written by
     * bookCache, tagged with menu_tag equal to the book id.
     */
    private String localTableName = "TrackBookLocalTable";
    /**
     * JSON read by chapterUpdateInfo; while it is null that method only logs an error.
     */
    private String detailSource;
    
    private Context context;
    /**
     * These paths are all derived in splitPageContent from the app book path and bookName, so they
     * stay null until a book is set.
     */
    private  String trackBookDir;
    private  String bookDir;
    private  String cacheDir;
    private  String cacheBookPath;
    private  String cacheIndexFile;
    
    /**
     * Guards loadChapterIndex against starting a second load while one is in flight; it is cleared
     * by the wrapping callback built there.
     */
    private Boolean chapterIndexRunning;

    private ResourceLoader httpClient = new ResourceLoader();
    /**
     * Holds the most recent HTTP response body, decoded as UTF-8. loadSource stores the source
     * list here, and loadChapterIndexBySource then replaces it with the table of contents, which
     * parseChapterIndex reads.
     */
    private String pageSource2;
    private int offset = 0;
    private int chapterId;
    /**
     * The page count is derived from the content length in initChapterContent; both values reset
     * to 0 when there is no content.
     */
    private int currentChapterPageNum;
    private int currentChapterContentLength;
    /**
     * Receives the chosen source's fields in parseSinaBlogList, then supplies the
     * table-of-contents URL and parses the fetched index.
     */
    private ChapterDownloader parser;
    private String bookName;
    private String indexUrl;
    private String params; 
    private LocalTable local;
    
    private String chapterContent;
	
    /**
     * Constructor for the parse-thread path driven by run(). It sets neither a context nor a book
     * name, so methods that build URLs from the context need setContext first.
     */
    public TrackBook(int menu, String url, HtmlParserListener listener) {
    	super(url, listener);
        Logger.debug("TrackBook in!");
        menuIndex = menu;
		instance = this;
    	
		tableName = cacheTableName;
		local = new LocalTable(localTableName);
	}
    
    /**
     * Binds a context and a table but no book, so the cache paths stay unset until setBook runs
     * splitPageContent.
     */
    public TrackBook(String table, Context context){
    	this.context = context;
    	instance = this;
        chapterIndexRunning = false;
        chapterId = 0;
        this.indexUrl = String.format(this.context.getString(R.string.index_url_trackbook), this.bookName);
    	this.tableName = table;
    	local = new LocalTable(localTableName);
    }
    
    /**
     * Minimal binding to the default cache table; no book, paths or LocalTable are set up here.
     */
    public TrackBook(Context context){
    	instance = this;
    	
    	this.context = context;
    	this.tableName = cacheTableName;
    }
    
    /**
     * Sets tableName before initIndex because hasIndex counts rows in that table. Because
     * initIndex may start a background index load, the book's cache directories are created first
     * so the index file can be written.
     */
    public TrackBook(Context context, String name){
    	this.context = context;
    	
    	instance = this;
        this.bookName = name;
        chapterIndexRunning = false;
        chapterId = 0;
        this.indexUrl = String.format(this.context.getString(R.string.index_url_trackbook), this.bookName);
    	this.tableName = cacheTableName;
        
        splitPageContent();
        initIndex();

        local = new LocalTable(localTableName);
    }
    
    /**
     * Same setup as the two-argument book constructor, but uses the given table and does not check
     * for or load the chapter index.
     */
    public TrackBook(Context context, String name, String table){
    	this.context = context;
    	instance = this;

    	this.bookName = name;
        chapterIndexRunning = false;
            
        chapterId = 0;
        this.indexUrl = String.format(this.context.getString(R.string.index_url_trackbook), this.bookName);
        tableName = table;
        
        splitPageContent();

        local = new LocalTable(localTableName);
    }
    
    /**
     * Also recomputes every cache path and creates the cache directories for the new name.
     */
    public void setBook(String name){
    	bookName = name;
    	splitPageContent();
    }
    
    public String getBook(){
    	return bookName;
    }
    
    public static TrackBook getmInstance(){
    	return instance;
    }
    
    public String getmBookTable(){
    	return tableName;
    }
    
    /**
     * Writes are synchronized, but isChapterIndexRunning reads without locking.
     */
    private synchronized void setChapterIndexRunning(Boolean running) {
        chapterIndexRunning = running;
    }
    
    public Boolean isChapterIndexRunning() {
    	return chapterIndexRunning;
    }
    
    /**
     * Example: with book path "/sd/books" and name "X", the index file is
     * "/sd/books/trackbook/cache/X.cache" and chapter files go under
     * "/sd/books/trackbook/cache/X/". Only the cache directory and the per-book cache directory
     * are created here.
     */
    private void splitPageContent() {
        trackBookDir = Gorilla.getInstance().getBookPath() + "/" + "trackbook";        
        bookDir = trackBookDir + "/" + bookName;
        cacheDir = trackBookDir + "/" + "cache";
        cacheBookPath = cacheDir + "/" + bookName;
        cacheIndexFile = cacheDir + "/" + bookName + ".cache";
        
        FileUtil.createSDDir(cacheDir);
        FileUtil.createSDDir(cacheBookPath);
    }
    
    /**
     * Starts a background index load only when the bound table has no rows tagged with this book;
     * no callback is passed, so the result is only logged.
     */
    private void initIndex() 
    {

    	if(!hasIndex()) {
    		Logger.debug("initIndex has no index!");
			loadChapterIndex(null);
		}else{
			Logger.debug("initIndex has index, already!");
		}
    }
    
    /**
     * Stores the raw table-of-contents response in the book's .cache file, which bookCache and
     * download read back later.
     */
    private void writeCacheIndex(String source)
    {
		FileUtil.createFile(cacheIndexFile, source);
    } 
    
    /**
     * Returns the saved table-of-contents text from the .cache file. The callers, bookCache and
     * download, treat a null result as meaning no index has been saved.
     */
    private String parse163BlogContent() {
    	String toc = FileUtil.readFile(cacheIndexFile);
    	Logger.debug("getCacheIndex: " + toc);
		return toc;
    }
    
	/**
	 * Parses pageSource2 on a new thread, so the callback fires on that thread and not on the
	 * caller's.
	 */
	private void parseChapterIndex(final Callbacks.SimpleCallback callback) {
 		new Thread(new Runnable(){
				@Override
				public void run() {
					if( parser.chapterIndexParser(pageSource2) ){
						if(callback != null)
							callback.onSucceed();
					}else{
						if(callback != null)
							callback.onFailed();
					}
				}
				
		 	}).start();
	}
	
    /**
     * Second step of loadChapterIndex. It asks the parser for the table-of-contents URL, and a
     * null URL fails at once. On success the body is written to the cache file before it is
     * parsed, so the saved index exists even if parsing fails.
     */
    private void loadChapterIndexBySource(final Callbacks.SimpleCallback callback) {
    	Logger.debug("loadChapterIndexBySource");
        new Thread(new Runnable(){  
            @Override  
            public void run() {  
            	String chapterIndexURL = parser.getURL();
            	Logger.debug("chapterIndexURL " + chapterIndexURL);
            	if(chapterIndexURL == null){
            		if(callback != null)
            			callback.onFailed();
            		return;
            	}
            	
            	// Fixed user-agent header sent with the request, the same value loadSource uses.
            	String useragent = "ZhuiShuShenQi/3.30.2 (Android 4.2.1; SeeMore Maguro / Google S1; )[preload=false;locale=zh_CN;clientidbase=android-google]";
            	httpClient.get(chapterIndexURL, useragent, new LoaderListener.HeaderLoaderCallback(){

					@Override
					public void onSuccess(Header[] headers, byte[] resourceData) {
						try {
							// "UTF8" is a charset alias Java accepts, so the catch below only runs
							// if that charset is unavailable.
							pageSource2 = new String(resourceData, "UTF8");
							writeCacheIndex(pageSource2);
							parseChapterIndex(callback);
						} catch (UnsupportedEncodingException exception) {
							Logger.debug(exception.getMessage());
							if(callback != null)
								callback.onFailed();
						}
					}

					@Override
					public void onFailed(Header[] headers, byte[] resourceData) {
						if(callback != null)
							callback.onFailed();
					}
            		
               
            	});
            }
        }).start();
    }

    /**
     * Public entry for building a book's chapter index; all work happens on a background thread,
     * and the outcome arrives through the optional callback.
     */
    public void loadChapterIndex(final Callbacks.SimpleCallback callback) 
    {
        new Thread(new Runnable(){
            @Override  
            public void run() {
            	Logger.debug("loadChapterIndex: " + indexUrl);
                
                // The running flag is set here and cleared when the load reports success or
                // failure, so a call made while a load is in progress returns here.
                if (isChapterIndexRunning()) {
                	Logger.debug("loadChapterIndex is running!");
                    return;
                }

                setChapterIndexRunning(true);
                // Wraps the caller's callback so that each success or failure outcome clears the
                // running flag before the caller is notified; every branch below ends by calling
                // this wrapper.
                final Callbacks.SimpleCallback done = new Callbacks.SimpleCallback() {
                	@Override
                	public void onSucceed() {
                		setChapterIndexRunning(false);
                		if(callback != null)
                			callback.onSucceed();
                	}

                	@Override
                	public void onFailed() {
                		setChapterIndexRunning(false);
                		if(callback != null)
                			callback.onFailed();
                	}
                };
	
         			// The book name serves as the source id in the aggregation URL; only on
         			// success does the chain continue to fetch the index.
         			loadSource(bookName, new Callbacks.SimpleCallback() {
	                	@Override
	                    public void onSucceed() {
	                		Logger.debug("loadChapterIndex onSucceed");
	                		loadChapterIndexBySource(done);
	                	}
	                          
	                    @Override
	                    public void onFailed() {
	                    	Logger.debug("loadChapterIndex onFailed");
	                    	done.onFailed();
	                	}
	                });
            	
            }
        }).start();
    }
    
    /**
     * True when the bound table holds at least one row whose menu_tag equals the current book
     * name.
     */
    public Boolean hasIndex()
    {
    	CacheAdapter dbAdapter = getGorilla().getCacheAdapter();
    	int Num = dbAdapter.getCount(tableName, "menu_tag", bookName);
    	if(Num > 0)
    		return true;
    	else
    		return false;
    }
    
	/**
	 * Stored verbatim into the params column of each ranking row written by parseJuyitList.
	 */
	public void setParams(String params) {
		this.params = params;
	} 
	
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		Logger.debug("run ...");
		
		switch(menuIndex){
    	case 0:
    		parseJuyitList();
    		break;
    	case 10:
            parseSinaBlogContent();
    		break;
    	default:
    		Logger.error("wrong mMenuIndex!");
    		break;
    	}
	}
   
	/**
	 * Expects an object with "ranking" whose "books" array holds _id, title, latelyFollower,
	 * shortIntro and retentionRatio. Each book becomes one row. A JSON error stops the remaining
	 * inserts, but rows already inserted stay, and the listener is still notified.
	 */
	private void parseJuyitList(){
		Logger.debug("close top100");
		CacheAdapter dbAdapter = getCacheAdapter();
		String source = getPageSource();
	    if(source == null){
	    	Logger.error("pageSource is null!");
	    	return;
	    }
	    
        try {
            JSONObject jsonObject = new JSONObject(source);
        
            jsonObject = jsonObject.getJSONObject("ranking");
            JSONArray jsonArray = jsonObject.getJSONArray("books");
            
		    // One ContentValues is reused for every row and cleared after each insert, so no
		    // column carries over to the next book.
		    ContentValues values = new ContentValues();
	    	String table = tableName;
		    
		    for(int i = 0; i < jsonArray.length(); ++i) {
		    	// Stops inserting as soon as the parse thread is reset; books inserted before the
		    	// reset remain in the table.
		    	if(!isRunning()){
		    		Logger.error("thread was reset ......");
		    		break;
		    	}
		    	jsonObject = (JSONObject)jsonArray.opt(i);
		    	String url = jsonObject.getString("_id");
		    	String chapterCount = jsonObject.getString("title");
		    	String tracker = jsonObject.getString("latelyFollower");
		    	// The summary is the short intro, a CRLF, then the tracker string formatted with
		    	// the follower count and retention ratio.
		    	String summary = jsonObject.getString("shortIntro") + "\r\n" + 
		    				String.format(getGorilla().getString(R.string.tracker_trackbook), tracker, jsonObject.getString("retentionRatio"));
		    	
		    	Logger.debug("url: " + url);
		    	Logger.debug("title: " + chapterCount);
		    	Logger.debug("tracker: " + tracker);
		    	Logger.debug("summary: " + summary);
		    	Logger.debug("retent: " + jsonObject.getString("retentionRatio"));
		    	
		    	values.put("url", url);
		        values.put("title", chapterCount);
		        values.put("params", params);
		        values.put("summary", summary);
		    	
		    	dbAdapter.insert(table, values);
		    	values.clear();
		    }
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        
		getListener().onHtmlParserStop(null);
	}
	
	/**
	 * Parses a single book-detail object and inserts it as one row into the bound table, then
	 * notifies the listener if one is set.
	 */
	private void parseSinaBlogContent() {
	    Logger.debug("main_list");
	    String id, longIntro, title, wordCount, cat, latelyFollower,
		retentionRatio, serializeWordCount, isSerial, author, updated;
	    CacheAdapter dbAdapter = getCacheAdapter();
	    String source = getPageSource();
	    if(source == null){
	    	Logger.error("pageSource is null!");
	    	return;
	    }
	    
	    String table = tableName;
	    Logger.debug("table: " + table);
	    try {
	    	JSONObject jsonObject = new JSONObject(source);
	    	
		    id = jsonObject.getString("_id");
		    author = jsonObject.getString("author");
		    longIntro = jsonObject.getString("longIntro");
		    title = jsonObject.getString("title");
		    updated = jsonObject.getString("updated");
		    
		    // Defaults to an empty string, so a detail without wordCount shows no size in the
		    // more-text line.
		    wordCount = new String("");
		    if(jsonObject.has("wordCount")){
		    	wordCount = jsonObject.getString("wordCount");
		    	Logger.debug("wordCount: " + wordCount);
		    	int count = Integer.valueOf(wordCount).intValue();
		    	// Example: "8000" stays "8000" plus the word suffix, and exactly 10000 also takes
		    	// this branch. "25000" becomes 2.5, formatted as "2.50", plus the other suffix.
		    	if(count <= 10000){
		    		wordCount = wordCount + Gorilla.getInstance().getString(R.string.content_word);
		    	}else{
		    		float countK = (float)(count * 1.0 / 10000);
		    		DecimalFormat df = new DecimalFormat("#0.00");
		    		wordCount = df.format(countK) + Gorilla.getInstance().getString(R.string.k75_size);
		    	}
		    }
		    cat = jsonObject.getString("cat");
		    latelyFollower = jsonObject.getString("latelyFollower");
		    retentionRatio = jsonObject.getString("retentionRatio");
		    serializeWordCount = jsonObject.getString("serializeWordCount");
		    isSerial = jsonObject.getString("isSerial");

		    Logger.debug("id: " + id);
		    Logger.debug("author: " + author);
		    Logger.debug("longIntro: " + longIntro);
		    Logger.debug("title: " + title);
		    Logger.debug("wordCount: " + wordCount);
		    Logger.debug("cat: " + cat);
		    Logger.debug("latelyFollower: " + latelyFollower);
		    Logger.debug("retentionRatio: " + retentionRatio);
		    Logger.debug("serializeWordCount: " + serializeWordCount);
		    Logger.debug("isSerial: " + isSerial);
		    Logger.debug("updated: " + updated);
		    
		    String moreText = getGorilla().getString(R.string.moretxt_trackbook);
		    moreText = String.format(moreText, author, cat, wordCount);
		    // hashcode column: 1 marks a finished book
		    int isSerialBook = 0;
		    // Only the exact strings "false" and "true" append a status line; any other value
		    // appends nothing and leaves the flag at 0.
		    if(isSerial.equals("false")){
		    	moreText += "\r\n" + getGorilla().getString(R.string.openbooks_end);
		    	isSerialBook = 1;
		    }else if(isSerial.equals("true")){
		    	moreText += "\r\n" + getGorilla().getString(R.string.openbooks_contiune);
		    }
		    
		    // Column mapping: params holds the book _id, content holds the updated timestamp, and
		    // level starts at 0. favorite later copies these same columns into the local table.
		    ContentValues values = new ContentValues();
		    values.put("title", title);
		    values.put("params", id);
		    values.put("level", 0);
		    values.put("moretext", moreText);
		    values.put("summary", longIntro);
		    values.put("hashcode", isSerialBook);
		    values.put("content", updated);
		    	        		
		    dbAdapter.insert(table, values);
    
	    } catch (JSONException e) {
	    	e.printStackTrace();
	    }
	    
	    if(getListener() != null)
	    	getListener().onHtmlParserStop(null);
	}
	
	/**
	 * Sets level to the count and type to 1 on every local-table row whose params equals the book
	 * id.
	 */
	private void updateChapterCount(int count, String bookID) {
	    Logger.debug("chapterCountUpdate: " + count);

	    ContentValues values = new ContentValues();
	    values.put("level", count);
	    values.put("type", 1);
		   	    
	    CacheAdapter dbAdapter = Gorilla.getInstance().getCacheAdapter();
	    dbAdapter.update(localTableName, "params", bookID, values);
	}
	
	/**
	 * Finds the index-th row tagged with this book in the bound table and reports whether the file
	 * named in its content column exists. An index past the end, or a null file name, yields
	 * false.
	 */
	private Boolean isChapterCached(int index)
	{
		Boolean result = false;
		CacheAdapter adapter = getCacheAdapter();
		String table = tableName;
		Cursor chapterCursor;
		
		chapterCursor = adapter.getCursor(table, "menu_tag", bookName);
		
		if(chapterCursor.getCount() > index){
			chapterCursor.moveToPosition(index);
			String fileName = chapterCursor.getString(chapterCursor.getColumnIndex("content"));

			Logger.debug("loadChapter file: " + fileName);   
			chapterCursor.close();
			if(fileName != null)
				result = FileUtil.isFileExist(chapterFilePath(fileName));
		}
		
		return result;
	}
	
    /**
     * Reads {"ok":..., "sources":[...]} from pageSource2 and returns the ok value, or false on
     * empty input or a JSON error. Each source marked priority overwrites the parser's fields, so
     * with several priority sources the last one wins. If ok is true but no source is marked
     * priority, the result is still true and the parser is left unchanged.
     */
    private Boolean parseSinaBlogList() { 
    	if(pageSource2.length() == 0){
        	return false;
        }
    	Boolean result = false;
    	
    	try {    		
    	    JSONObject jsonObject = new JSONObject(pageSource2);
    	    Boolean ok = jsonObject.getBoolean("ok");
    	    result = ok;
    	    
    	    if(ok){
    	    	JSONArray jsonSources = jsonObject.getJSONArray("sources");
    	    	Logger.debug("sources len " + jsonSources.length());
    	    	
    	    	for(int i = 0; i < jsonSources.length(); i++){
    	    		jsonObject = jsonSources.getJSONObject(i);
    	    		if(jsonObject.getBoolean("priority")){  //only priority sources are taken
    	    			String source = jsonObject.getString("source");
        	    		String sourceId = jsonObject.getString("sourceId");
        	    		String updated = jsonObject.getString("updated");
        	    		String bookId = jsonObject.getString("book");
        	    		int chapterCount = jsonObject.getInt("chapterCount");
        	    		Logger.debug("source " + source);
        	    		Logger.debug("sourceId " + sourceId);
        	    		Logger.debug("updated " + updated);
        	    		Logger.debug("chapterCount " + chapterCount);
        	    		Logger.debug("book " + bookId);
        	    		
        	    		parser.setBookID(bookId);
        	    		parser.setmSource(source);
        	    		parser.setmSourceID(sourceId);
        	    		parser.setmUpdated(updated);
    	    		}
            	} 
    	    }
    	} catch (JSONException e) {
    		Logger.debug(e.getMessage());
            result = false;
    	}

		return result;
	}
    
    /**
     * First step of loadChapterIndex. It fetches the source list, and only when parseSinaBlogList
     * succeeds does it call getMoreParams on the parser and report success.
     */
    private void loadSource(final String sourceID, final Callbacks.SimpleCallback callback){
    	Logger.debug("getSource sourceID: " + sourceID);
    	new Thread(new Runnable(){  
            @Override  
            public void run() { 
            	// The aggregation URL template comes from resources and is filled with the source
            	// id.
            	String url = String.format(context.getString(R.string.tracker_aggregation_source), sourceID);
            	
            	String useragent = "ZhuiShuShenQi/3.30.2 (Android 4.2.1; SeeMore Maguro / Google S1; )[preload=false;locale=zh_CN;clientidbase=android-google]";
            	httpClient.get(url, useragent, new LoaderListener.HeaderLoaderCallback(){

				@Override
				public void onSuccess(Header[] headers, byte[] resourceData) {
					try {
						pageSource2 = new String(resourceData, "UTF8");
						Logger.debug(pageSource2);
						if(parseSinaBlogList()){
							parser.getMoreParams();
							if(callback != null)
								callback.onSucceed();
						}else{
							if(callback != null)
								callback.onFailed();
						}
					} catch (UnsupportedEncodingException exception) {
						Logger.debug(exception.getMessage());
						if(callback != null)
							callback.onFailed();
					}
				}

				@Override
				public void onFailed(Header[] headers, byte[] resourceData) {
					if(callback != null)
						callback.onFailed();
				}
            		
               
            	});
            }
        }).start();
        
    }
    
    /**
     * Runs on a new thread. For a chapter whose file already exists, it records the read index
     * when the book is a favorite, reads the file, hands the text to the callback, and then sets
     * the current chapter fields. An index beyond the book's rows fails through the callback.
     */
    public void loadChapter(final int index, final Callbacks.ChapterLoaderCallback callback) {
    	Logger.debug("loadChapter in: " + index);

    	new Thread(new Runnable(){
    		@Override
    	    public void run() {
    			Cursor chapterCursor;
    			String table = tableName;
    			
    			if( isChapterCached(index) ){ //有文件缓存，表示此章节已经下载过
    				if ( local.hasBook(bookName) ) {
    					local.updateReadIndex(bookName, index);
    				}
    				Logger.debug("loadChapter has chapter: " + index);
    				
    				// readChapter also records this index as the current chapterId.
    				String string = readChapter(index);
    				
    				if(callback != null){
    					callback.onChapterLoaderSuccess(string);
					}
				
    				// Runs after the callback, so the page count and length are not yet updated
    				// when the callback sees the text.
    				initChapterContent(string);
    				return;
    			}
    			
    			chapterCursor = getCacheAdapter().getCursor(table, "menu_tag", bookName);
    			
    			Logger.debug("loadChapter index total number: " + chapterCursor.getCount());
    			Logger.debug("loadChapter chapter: " + index);
    			
    			if(chapterCursor.getCount() > index){
    				chapterCursor.moveToPosition(index);
    				String chapterURL = chapterCursor.getString(chapterCursor.getColumnIndex("url"));
    				String fileName = chapterCursor.getString(chapterCursor.getColumnIndex("content"));

    				Logger.debug("loadChapter chapterURL: " + chapterURL);
    				Logger.debug("loadChapter file: " + fileName);
    				
    				chapterCursor.close();
    			}
    			else{
    				
    				if(callback != null)
    					callback.onChapterLoaderFailed();
    				
    			}
    		}
    	}).start();
    }
    
    /**
     * Expects {"chapter":{"body":...}} and writes the body to the chapter's .txt file before
     * handing it to the callback. A null source returns without calling the callback, and so does
     * a JSON error.
     */
    private void parseChapterContent(String chapterID, String source, Callbacks.StringFinishCallback callback) { //解析具体章节内容
		Logger.debug("chapterContentParser in");
		if(source == null){
			Logger.error("pageSource is null!");
			return;
		}
		try {
	    	JSONObject jsonObject = new JSONObject(source);
	    	
	    	jsonObject = jsonObject.getJSONObject("chapter");
		    String content = jsonObject.getString("body");
			
		    if(content != null){
		    	 FileUtil.createFile(chapterFilePath(chapterID), content);
		    }
	    
		    if(callback != null)
		    	callback.onFinish(content);
		    
		    
		} catch (JSONException e) {
	    	e.printStackTrace();
	    }
	}
    
    /**
     * Example: with cacheBookPath ".../cache/X" and name "3", the result is ".../cache/X/3.txt".
     * Chapter files are named by zero-based chapter index.
     */
    private String chapterFilePath(String fileName) {
        return cacheBookPath + "/" + fileName + ".txt";
    }

	/**
	 * The page count is the length divided by Gorilla.bufferSize, plus one. If the buffer size
	 * were 1000, both 2500 and 2000 characters would give 3 pages, and an empty string gives 1. A
	 * null string resets everything to zero.
	 */
	private void initChapterContent(String string) {
		Logger.debug("chapterContentInit in");
        if(string != null){
        	chapterContent = string;
            currentChapterContentLength = chapterContent.length();
            currentChapterPageNum = (currentChapterContentLength / Gorilla.bufferSize) + 1;

            Logger.debug("chapterContentInit: mCurrentChapterContentLength " + currentChapterContentLength);
            Logger.debug("chapterContentInit: mCurrentChapterPageNum " + currentChapterPageNum);
        }else{
        	chapterContent = null;
            currentChapterPageNum = 0;
            currentChapterContentLength = 0;
        }
	}	
	
	/**
	 * Returns the text of the file named by the chapter row's content column, or null with an
	 * error log when the index is past the book's rows.
	 */
	private String readChapter(int chapter) {
        String fileName;
        String table = tableName;
        Logger.debug("table: " + table);
        Logger.debug("chapterID: " + chapter);
        
        CacheAdapter dbAdapter = getCacheAdapter();

        chapterId = chapter;

		String result = null;
        Cursor cursor = dbAdapter.getCursor(table, "menu_tag", bookName);
        
        Logger.debug("count: " + cursor.getCount());
        
        if(cursor.getCount() > chapter){
        	cursor.moveToPosition(chapter);
        	fileName = cursor.getString(cursor.getColumnIndex("content"));
        	
        	Logger.debug("file: " + fileName);
        	
        	fileName = chapterFilePath(fileName);
        	
        	Logger.debug("fileName: " + fileName);
        	
    		result = FileUtil.readFile(fileName);

    		Logger.debug("content: " + result);
		}else{
			Logger.error("wrong chapterID: " + chapter);
		}
        cursor.close();
        
    	return result;
    }
	
	/**
	 * Reads menu_index from the chapterID-th row tagged with this book in the bound table; an
	 * out-of-range id returns 0.
	 */
	public int getReadPos(int chapterID){
		int readPos = 0;
		Logger.debug("getReadPos in");
		
    	String table = tableName;
        CacheAdapter dbAdapter = getCacheAdapter();
        Cursor cursor = dbAdapter.getCursor(table, "menu_tag", bookName);
        
        Logger.debug("count: " + cursor.getCount());
        if(cursor.getCount() > chapterID){
        	cursor.moveToPosition(chapterID);
        	readPos = cursor.getInt(cursor.getColumnIndex("menu_index"));
        	Logger.debug("read pos:" + readPos);
		}else{
			Logger.error("wrong chapterID: " + chapterID);
		}
        cursor.close();
        
    	return readPos;
	}

	public void removeFavorite(String params){
		local.removeFavorite(params);
	}
	
	public LocalTable getLocal(){
		return local;
	}

	/**
	 * Deletes the index file and the whole chapter directory without recreating the directory,
	 * unlike clearCacheChapterFile.
	 */
	public void clearCacheFile(){
		Logger.debug("mIndexCacheFile: " + cacheIndexFile);
		Logger.debug("mCacheBookPath: " + cacheBookPath);
		if(FileUtil.isFileExist(cacheIndexFile))
			FileUtil.deleteFile(cacheIndexFile);
		FileUtil.deleteFile(new File(cacheBookPath));
	}
	
	/**
	 * Recreates the directory right after deleting it, so later chapter writes still have a place
	 * to go.
	 */
	public void clearCacheChapterFile(){
		Logger.debug("clearCacheChapterFile in");
		FileUtil.deleteFile(new File(cacheBookPath));
		FileUtil.createSDDir(cacheBookPath);
	}
	
	/**
	 * Copies the updated timestamp, the finished flag and the given count from detailSource into
	 * the local-table rows whose params equals the book id. A missing key raises a JSON error,
	 * which is logged, and nothing is written.
	 */
	public void chapterUpdateInfo(String bookID, int count) {
		Logger.debug("chapterUpdateInfo in");
		if(detailSource != null){
			try {
				JSONObject jsonObject = new JSONObject(detailSource);
				String updated = jsonObject.getString("updated");
				Boolean isSerial = jsonObject.getBoolean("isSerial");
				Logger.debug("updated: " + updated);
				Logger.debug("isSerial: " + isSerial);
				Logger.debug("count: " + count);
				
				ContentValues values = new ContentValues();
				values.put("content", updated);
				// hashcode column: 1 marks a finished book
				if(isSerial){
					values.put("hashcode", 0);
				}else{
					values.put("hashcode", 1);
				}
				values.put("level", count);
				Gorilla.getInstance().getCacheAdapter().update(localTableName, "params", bookID, values);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			Logger.error("chapterUpdateInfo mDetailSource == null");
		}
	}
	
	/**
	 * Inner class that uses the enclosing TrackBook's book name, context, cache paths and adapter,
	 * so it always acts on the book currently set there.
	 */
	public class LocalTable {
		private String table;
		/**
		 * The caching flag both blocks a second bookCache call and serves as a stop signal:
		 * clearing it ends a running chapter loop at its next check.
		 */
		private Boolean isCaching;
		public LocalTable(String table){
			this.table = table;
			setIsCaching(false);
	        setIsDownloading(false);
		}
	    
		public Boolean getIsCaching(){
	    	return isCaching;
	    }
	    
	    public synchronized void setIsCaching(Boolean caching){
	    	isCaching = caching;
	    }
	    
	    public synchronized void setIsDownloading(Boolean downloading){
	    }
		
		/**
		 * Checks the caching flag on the caller's thread and sets it on the worker. The worker
		 * reads the saved table of contents, which may nest chapters under "mixToc", and inserts
		 * one local row per chapter tagged with the book id. Afterwards level is written as the
		 * final loop index plus one: a full pass over 50 chapters stores 51, while a pass stopped
		 * early stores the stop index plus one.
		 */
		public void bookCache(final String bookID) {
	        Logger.debug("bookCache in");
	        
	        if (getIsCaching()) {
	        	Logger.error("already cache");
	            return;
	        }
	        
	    	new Thread(new Runnable(){
	            @Override  
	            public void run() {  
	            	JSONArray jsonArray;	    
	            	setIsCaching(true);      
	        	    String pageSource = parse163BlogContent();
	        	    // The caching flag is cleared before returning so later bookCache calls can run.
	        	    if(pageSource == null){
	        	    	Logger.error("pageSource is null!");
	        	    	setIsCaching(false);
	        	    	return;
	        	    } 
	        	    
	        	    try {
	    	        	JSONObject jsonObject = new JSONObject(pageSource);
	    	        	
	    	        	if(jsonObject.has("mixToc")){
	    	        		jsonObject = jsonObject.getJSONObject("mixToc");
	    	        		jsonArray = jsonObject.getJSONArray("chapters");
	    	        	}else{
	    	        		jsonArray = jsonObject.getJSONArray("chapters");
	    	        	}
	    	        	List<NameValuePair> params = new ArrayList<NameValuePair>();
	    		    	
	    		    	ContentValues values = new ContentValues();
	    		    	String chapterTable = localTableName;
	    		    	Logger.debug("table: " + chapterTable);
	    		    	
	    		    	// Level is set to 1 before any chapter row is inserted and overwritten
	    		    	// after the loop.
	    		    	updateChapterCount(1, bookID);
	    		    	
	    		    	int length = jsonArray.length();
	    		    	Logger.debug("bookCache: " + length);
	    		    	
	    		    	int index = 0;
	    		    	// Rechecking the flag on every pass lets removeFavorite stop the loop
	    		    	// partway through.
	    		    	for(; (index < length) && getIsCaching(); index++) {
	    		    		jsonObject = (JSONObject)jsonArray.opt(index);
	    		    		String link = jsonObject.getString("link");
	    		    		params.add(new BasicNameValuePair("", link));
	    		    		// With an empty name, URLEncodedUtils.format yields "=" followed by
	    		    		// the form-encoded link, so substring(1) keeps only the encoded link.
	    		    		// Example: "a b/c" becomes "a+b%2Fc".
	    		    		String url = URLEncodedUtils.format(params, "UTF-8").substring(1);
	    		    		url = String.format(context.getString(R.string.chapter_url_trackbook), url);
			    			params.clear();
	 
	    		    		// Prefixes the title with a one-based number: index 0 and title
	    		    		// "Start" give "1. Start".
	    		    		String chapterCount = (index + 1) + ". " + jsonObject.getString("title");
	    		    		String unReadable = jsonObject.getString("unreadble");
					    	
					    	Logger.debug("url: " + url);
					    	Logger.debug("title: " + chapterCount);
					    	Logger.debug("unReadable: " + unReadable);
					    	
					    	values.put("url", url);
					        values.put("title", chapterCount);
					        
					        values.put("summary", "    ");
					        // The zero-based index stored as text becomes the chapter's file name
					        // through chapterFilePath.
					        values.put("content", Integer.toString(index));
					        values.put("menu_tag", bookID);
					        
					    	Gorilla.getInstance().getCacheAdapter().insert(chapterTable, values);
					    	values.clear();
	    		    	}
	    		    	updateChapterCount(index + 1, bookID);
	    			    
	        	    } catch (JSONException e) {
	        	    	e.printStackTrace();
	        	    }
	        	    setIsCaching(false);
	            }
	    	}).start();
	    }
	    
	    /**
	     * The arguments pair menu_tag with the local table name and params with the book id, the
	     * same two values favorite stores.
	     */
	    public boolean hasBook(String bookID) {
	    	Boolean result = false; 
	    	Cursor cursor = getCacheAdapter().getCursor(table, "menu_tag", localTableName, "params", bookID);
	    	
	        result = (cursor.getCount() > 0);
	    	
		    cursor.close();
	         
	    	Logger.debug(bookID + "hasBook :" + result);
	    	return  result;
	    }
	    
	    /**
	     * Writes menu_index on the local-table rows whose params equals the book id.
	     */
	    public void updateReadIndex(String book, int index) {
	    	Logger.debug("updateReadIndex: " + book);
	    	Logger.debug("updateReadIndex: " + index);

	    	ContentValues values = new ContentValues();
	    	values.put("menu_index", index);
		   	    
	    	Gorilla.getInstance().getCacheAdapter().update(localTableName, "params", book, values);
	    }

		/**
		 * Does nothing for a book that is already a favorite. Otherwise it copies the book's
		 * detail row from the enclosing table, matched by params, into a new local row with zeroed
		 * type, level and read index plus the current time.
		 */
		public void favorite(final String book) {
	        Logger.debug("favorite bookName: " + book);
			
	    	if(hasBook(book)) {
	    	    return;
	    	} 
	        
	        Cursor cursor = getCacheAdapter().getCursor(getmBookTable(), "params", book);
	             
	    	Logger.debug("favorite count: " + cursor.getCount());
	        if (cursor.getCount() > 0) {
	        	String title = cursor.getString(cursor.getColumnIndex("title"));
	        	String params = cursor.getString(cursor.getColumnIndex("params"));
	            String moreText = cursor.getString(cursor.getColumnIndex("moretext"));
	            String summary = cursor.getString(cursor.getColumnIndex("summary"));
	            String updateDate = cursor.getString(cursor.getColumnIndex("content"));
	            int isSerial = cursor.getInt(cursor.getColumnIndex("hashcode"));
	                        
	            Long now = Long.valueOf(System.currentTimeMillis());
	                        	            
	            ContentValues values = new ContentValues();
	            values.put("menu_tag", table);
	            values.put("title", title);
	            values.put("type", 0);
	            values.put("params", params);
	            values.put("level", 0);
	            values.put("menu_index", 0);
	            values.put("moretext", moreText);
	            values.put("summary", summary);
	            values.put("upadtetime", now);
	            values.put("hashcode", isSerial);

		        values.put("content", updateDate);
	            
	         	Gorilla.getInstance().getCacheAdapter().insert(table, values);
	        }else{
	        	Logger.error("cursor.getCount() is 0");
	        }
		}
		
		/**
		 * On a new thread: wipes the book's chapter files, creates the favorite and index if
		 * missing, then walks the saved table of contents. It downloads each readable chapter
		 * without a file, one blocking request at a time. Progress is (index+1)*100/length: index
		 * 2 of 8 gives "37%", and the last chapter gives "100%". The finish message and onFinish
		 * are sent even after errors.
		 */
		public void download(final Callbacks.TaskCallback callback) {
	        Logger.debug("downloadAlbum in");

	        new Thread(new Runnable(){
	            @Override 
	            public void run() {
	        		if(callback != null)
	        			callback.OnStart();
	        		
	        		// Deleting the chapter directory first means the existence check below finds
	        		// no files from earlier runs.
	        		clearCacheChapterFile();
					
					if(!hasBook(bookName)) {
	        			Logger.debug("no chapter index!");
	        			if(callback != null){
	        				String string = context.getString(R.string.content_cache_chapter_index);
	        				callback.onProgress(string);
	        			}
                        
	        			favorite(bookName);
	        			// bookCache runs on its own thread, so the loop below does not wait for
	        			// the chapter rows to be inserted.
	        			bookCache(bookName);
	        		}
					
					String pageSource = parse163BlogContent();
	                if (pageSource != null) {
	                	
	            		try {
	    	        	    JSONArray jsonArray;

	            			JSONObject jsonObject = new JSONObject(pageSource);
	            			
	            			if(jsonObject.has("mixToc")){
	    	        		jsonObject = jsonObject.getJSONObject("mixToc");
	    	        		jsonArray = jsonObject.getJSONArray("chapters");
		    	        	}else{
		    	        		jsonArray = jsonObject.getJSONArray("chapters");
		    	        	}
	            			
    			    		HttpUtil httpClient = new HttpUtil();
	                		int length = jsonArray.length();
    			    		for(int index = 0 ; index < length; index++) {
	                    		
	                    		jsonObject = (JSONObject)jsonArray.opt(index);
	                    		String unReadable = jsonObject.getString("unreadble");
	                    		
	                    		Logger.debug(index + " unreadble: " + unReadable);
	                    		// only chapters that are not cached yet and are readable get downloaded
	                    		if( FileUtil.isFileExist(chapterFilePath(Integer.toString(index))) || !unReadable.equals("false") ){
	                    			if(callback != null){
                                		String string = (index + 1) * 100 / length + "%";
                                		callback.onProgress(string);
    	                    		}
	                    		}else{
	                    			String link = URLEncoder.encode(jsonObject.getString("link"), "UTF-8");
	                    			String chapterURL = String.format(context.getString(R.string.chapter_url_trackbook), link);
	                    			Logger.debug(index + " url: " +chapterURL);
	                    			// A null response only logs and reports progress; that chapter
	                    			// stays without a file.
	                    			String string = httpClient.get(chapterURL);
		                    		if (string != null) {
		                    			parseChapterContent(Integer.toString(index), string, null);
		                    			
			                    		if(callback != null){
		                                		String result = (index + 1) * 100 / length + "%";
		                                		callback.onProgress(result);
			                    		}
		                    		} else {
		                                Logger.error("downloadAlbum failed!");
		                                if(callback != null){
		                                	String result = (index + 1) * 100 / length + "%";
			                                callback.onProgress(result);
		                                } 
		                            }
    			    				
	                    		}
		                    }
	            		} catch (JSONException e) {
		            		e.printStackTrace();
		            	} catch (UnsupportedEncodingException e)  
	        	        {  
			            e.printStackTrace();  
			            }
	                } else {
	                    Logger.error("downloadAlbum page index is null!");
	                }
	                
	                if(callback != null){
	                	String result = context.getString(R.string.story_all_downloaded);
	        			callback.onProgress(result);
	            		callback.onFinish();
	                }
	            }
	        }).start();
	    }
		
		/**
		 * Clears the caching flag so a running bookCache loop stops. It then deletes the book's
		 * chapter rows, tagged by menu_tag, and its favorite row, matched by params.
		 */
		public void removeFavorite(final String book) {
			
	    	Logger.debug("deleteFavorite book: " + book);

	        if (getIsCaching()) {
	            setIsCaching(false);
	            Logger.debug("deleteFavorite reset caching");
	        }
	        
	        getCacheAdapter().delete(table, "menu_tag", book);
	    	getCacheAdapter().delete(table, "params", book);

	    	// Removes the files of the enclosing object's current book, as derived by
	    	// splitPageContent, not files named after the book argument.
	    	clearCacheFile();
	    }
	}
}
