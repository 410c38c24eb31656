/*
 * Fetches category, novel-list, index and chapter pages over HTTP on background threads. Each
 * response is decoded with the site's page coding into the shared pageSource field and handed to
 * abstract parse hooks that a subclass implements. The current selection lives in the app's shared
 * preferences, so every instance sees the same selection and it persists: novel id, chapter,
 * category, source type and index order. The source type set when a novel is opened steers most
 * lookups to the list, download or bookshelf store: 100 for the novel list, 101 for the download
 * list and 103 for the bookshelf. Chapter text is cached as files under cacheDir, with their paths
 * recorded in the chapter store for the reader, auto-download and export to read back. As a
 * PageTaskProvider it also feeds the download queue from the first row of the downloading list.
 */
package com.xm.gorilla.novel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.callback.AbstractPagedText;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.callback.LoaderListener;
import com.xm.gorilla.database.DownloadingStore;
import com.xm.gorilla.database.FirstListManager;
import com.xm.gorilla.database.HistoryStore;
import com.xm.gorilla.database.ManagerRegistry;
import com.xm.gorilla.database.NovelBookshelfManager;
import com.xm.gorilla.database.NovelDownloadManager;
import com.xm.gorilla.database.RootListStore;
import com.xm.gorilla.database.SecondListStore;
import com.xm.gorilla.util.UrlUtil;
import com.xm.gorilla.util.FileUtil;
import com.xm.gorilla.util.HttpUtil;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.ResourceLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.gorilla.dao.NovelBookshelfDao;
import me.gorilla.dao.NovelDownloadingV1Dao;
import me.gorilla.dao.SecondListDao;
import me.gorilla.model.BookRecord;
import me.gorilla.model.ContentItem2;
import me.gorilla.model.MediaHistory;
import me.gorilla.model.MediaSnapshot;
import me.gorilla.model.ReadRecordExt;
import me.gorilla.model.PaidBookRecord;

import org.apache.http.Header;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.params.ClientPNames;

public abstract class NovelSite extends AbstractPagedText implements PageTaskProvider {
    /**
     * Preference keys; their values sit in the app-wide SharedPreferences, so they outlive this
     * instance and are shared by every NovelSite.
     */
    private static String listNextUrlKey = "novel_list_next_url";
	private static String categoryIdUrlKey = "category_id_url";
	private static String novelIdUrlKey = "novel_id_url";
	private static String novelFromUrlKey = "novel_from_url";
	private static String chapterIdUrlKey = "novel_chapter_id_url";
	private static String chapterPosUrlKey = "novel_chapter_pos_url";	
	private static String downloadUrlKey = "novel_download_url";
	private static String historyUrlKey = "novel_history_url";
	private static String bookshelfUrlKey = "novel_bookshelf_url";	
	/**
	 * Static, and reassigned by every constructor to the book path plus cacheDirName. Chapter temp
	 * files and index page files both land here, and resetNovelList deletes and recreates it.
	 */
	public static File cacheDir;
	private static String cacheDirName = "/cache";
	private static String indexOrderKey = "novel_index_order";
	/**
	 * Last decoded response body; each loader overwrites it before calling a parse hook, and the
	 * hooks read it from here. Loads running at once on the same instance share this one field.
	 */
	protected String pageSource;
	/**
	 * Boxed flags that resetNovelList sets to false; updateRunning guards downloadNovelIndex and
	 * downloadRunning guards downloadAllChapters.
	 */
	private Boolean updateRunning;	
	private Boolean downloadRunning;
	protected RootListStore rootListManager;
	protected FirstListManager firstListManager;	
	protected SecondListStore secondListManager;
	
	private NovelDownloadManager novelDownloadManager;
	protected DownloadingStore novelDownloadingManager;			
	
	private HistoryStore novelHistoryManager;
	private NovelBookshelfManager bookshelfManager;
	protected ResourceLoader httpClient;
	/**
	 * Position inside the current chapter; updateHistoryPos folds it into an existing history row
	 * and then resets it to 0.
	 */
	private int readContentPos;	
	/**
	 * Set by openIndexedChapter's callback so the chapter screen opens once, whichever of
	 * onProgress or onSucceed gets there first.
	 */
	private Boolean opened;
	
	private final String formContentType = "application/x-www-form-urlencoded";
	
	/**
	 * Both handled codes return the NovelSiteParser singleton, so all callers share one instance;
	 * any other value logs and yields null.
	 */
	private static NovelSite getSiteByType(int type) {
		NovelSite site = null;
		
		switch(type) {
		//CY
		case 20009:
		case 20010:
			Logger.debug("Cy");
			return NovelSiteParser.getInstance();
		default:
			Logger.error("wrong type:" + type);
			break;
		}
		
		return site;
	}
	
	/**
	 * Builds the HTTP loader and takes the store managers from ManagerRegistry; the cache
	 * directory itself is only created by resetNovelList.
	 */
	public NovelSite() {
		opened = false;
		
		httpClient = new ResourceLoader();
		
		rootListManager = ManagerRegistry.getRootListManager();		
		firstListManager = ManagerRegistry.getFirstListManager();		
		secondListManager = ManagerRegistry.getSecondListManager();				
		
		novelDownloadManager = ManagerRegistry.getNovelDownloadManager();
		novelDownloadingManager = ManagerRegistry.getNovelDownloadingManager();					
		
		novelHistoryManager = ManagerRegistry.getNovelHistoryManager();
		bookshelfManager = ManagerRegistry.getBookshelfManager();
		
		cacheDir = new File(Gorilla.getInstance().getBookPath() + cacheDirName);		
	}	
	
    protected void initNovelList() {
    	resetNovelList();
    }
    
    public SecondListStore getNovelIndexCacheManager() {
    	return secondListManager;
    }
	
	/**
	 * 0, the default, means ascending chapter id; any other value makes queryChapters and
	 * queryDownloadChapters sort descending and autoReadDownload walk backward.
	 */
	int getIndexOrder() {
		return Gorilla.getInstance().getSharedPreferences().getInt(indexOrderKey, 0);
	}
	
	void setIndexOrder(int order) {
		SharedPreferences pref = Gorilla.getInstance().getSharedPreferences();
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(indexOrderKey, order);
		edit.apply();
	}
	
	Boolean isAscOrder() {
		return (0 == getIndexOrder());
	}
	
	/**
	 * Defaults to 100 when never set, so a fresh install behaves as if the novel was opened from
	 * the list.
	 */
	private int getFromType() {
		return Gorilla.getInstance().getSharedPreferences().getInt(novelFromUrlKey, 100);
	}
	
	void setFromType(int from) {
		SharedPreferences pref = Gorilla.getInstance().getSharedPreferences();
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(novelFromUrlKey, from);
		edit.apply();
	}	
	
	private Boolean isUpdateRunning() {
		return updateRunning;
	}
	
	private void setUpdateRunning(Boolean running) {
		Logger.error("setUpdateRunning    " + running);
		updateRunning = running;
	}

	public Boolean getDownloadRunning() {
		return downloadRunning;
	}

	public void setDownloadRunning(Boolean downloadRunning) {
		this.downloadRunning = downloadRunning;
	}	
	
	/**
	 * Resolves the parser for the app's current site type, or null for a type getSiteByType does
	 * not handle.
	 */
	public static NovelSite getNovelSite() {
		int type = Gorilla.getInstance().getSiteType();
		
		return getSiteByType(type);
	}		
	
	protected void onReset() {}
	
	public int getReadContentPos() {
		return readContentPos;
	}

	public void setReadContentPos(int readContentPos) {
		this.readContentPos = readContentPos;
	}

	public void setPageSource(String pageSource) {
		this.pageSource = pageSource;
	}
	
	public String getPageSource() {
		return pageSource;
	}
	
	/**
	 * Clears the category, list and chapter stores and the saved next-page url. It then wipes the
	 * cache directory, which takes the chapter files and index pages with it, and clears both
	 * running flags. The novel id, category id and source type preferences are left as they are.
	 */
	protected void resetNovelList() {
		Logger.debug("novelListInit");		
		
		rootListManager.deleteAll();	
        
        firstListManager.deleteAll();
        
        clearNextListUrl();
        
        secondListManager.deleteAll();
        
		if (cacheDir.exists()) {
			FileUtil.deleteFile(cacheDir);
		}
		cacheDir.mkdirs();
		
		setDownloadRunning(false);
        setUpdateRunning(false);
	}	
	
	/**
	 * Reads the url column from the index adapter cursor for the current site type and closes the
	 * cursor; getNovelListUrl does the same lookup, so both give the same url.
	 */
	protected String getCategoryUrl() {
		int type = Gorilla.getInstance().getSiteType();
		
		Logger.debug("type: " + type);
		
		Cursor cursor = Gorilla.getInstance().getIndexAdapter().getCursor("type", String.valueOf(type));
		
		String url = cursor.getString(cursor.getColumnIndex("url"));
		
		Logger.debug("url: " + url);	
		
		cursor.close();
		
		return url;	
	}
	
	/**
	 * Runs on a new thread. On success the body is decoded with getPageCoding into pageSource and
	 * onPageParsed runs before success is reported. An unsupported coding or a failed request
	 * reports failure.
	 */
	public void loadCategoryList(Callbacks.SimpleCallback callback) {
		Logger.debug("load novel category list");
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String url = getCategoryUrl();
				
				httpClient.get(url, getReferer(), new LoaderListener.HeaderLoaderCallback() {					
					@Override
					public void onSuccess(Header[] headers, byte[] content) {
						Logger.debug("success");
						try {
							pageSource = new String(content,getPageCoding());
							Logger.debug("length: " + pageSource.length());
							onPageParsed();
							callback.onSucceed();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							callback.onFailed();
						}						
					}
					
					@Override
					public void onFailed(Header[] headers, byte[] content) {
						Logger.error("failed");
						callback.onFailed();						
					}				
				});
			}
		}).start();		
	}
    
	protected String getNovelListUrl() {
		int type = Gorilla.getInstance().getSiteType();
		
		Logger.debug("type: " + type);
		
		Cursor cursor = Gorilla.getInstance().getIndexAdapter().getCursor("type", String.valueOf(type));
		
		String url = cursor.getString(cursor.getColumnIndex("url"));		
		
		Logger.debug("url: " + url);
		
		cursor.close();
		
		return url;		
	}
	
	/**
	 * The hash of the list url is the uid that groups list rows: parseNovelList receives it and
	 * queryNovelList filters by it.
	 */
	private int getNovelListHash() {
		final String url = getNovelListUrl();
		
		return url.hashCode();		
	}
	
	/**
	 * The first page here and later pages from loadNovelListMore pass the same base list hash to
	 * parseNovelList, so all pages fill one group of rows.
	 */
	public void loadNovelList(Callbacks.SimpleCallback callback) {
		Logger.debug("loadNovelList");
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String url = getNovelListUrl();
				
				httpClient.get(url, getReferer(), new LoaderListener.HeaderLoaderCallback() {					
					@Override
					public void onSuccess(Header[] headers, byte[] content) {
						Logger.debug("success");
						try {
							pageSource = new String(content,getPageCoding());
							Logger.debug("length: " + pageSource.length());
							parseNovelList(getNovelListHash());
							callback.onSucceed();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							callback.onFailed();
						}							
					}
					
					@Override
					public void onFailed(Header[] headers, byte[] content) {
						Logger.error("failed");
						callback.onFailed();						
					}					
				});
			}
		}).start();
	}	
	
	/**
	 * Categories are grouped by the hash of the category url, the same url that loadCategoryList
	 * fetches.
	 */
	protected Cursor queryCategories() {		
		int uid = getCategoryUrl().hashCode();		

		return rootListManager.queryBySelectId((long) uid);	
	}
	
	Cursor queryNovelList() {		
		int uid = getNovelListHash();		

		return firstListManager.queryByUid(uid);	
	}
	
	/**
	 * Uses getListBaseUrl, which defaults to the list url; insertEmptySearchResult files its
	 * placeholder under this same hash, so the placeholder shows up here.
	 */
	Cursor queryNovelListByUrl() {
		int uid = getListBaseUrl().hashCode();		

		return firstListManager.queryByUid(uid);	
	}	
	
	protected Boolean hasNextListUrl() {
		return (getNextListUrl() != null);	
	}	
	
	/**
	 * Both return false here; a subclass can override them to offer more pages.
	 */
	public Boolean hasMoreCategoryList() {
		return false;
	}	
	
	public Boolean hasMoreIndexList() {
		return false;
	}
	
	/**
	 * The next-page url persists in preferences; hasNextListUrl stays true until clearNextListUrl
	 * or resetNovelList removes it.
	 */
	protected void saveNextListUrl(String url) {
		SharedPreferences pref = Gorilla.getInstance().getSharedPreferences();
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(listNextUrlKey, url);
		edit.apply();
	}
	
	protected String getNextListUrl() {
		return Gorilla.getInstance().getSharedPreferences().getString(listNextUrlKey, null);
	}	
	
	protected void clearNextListUrl() {
		Gorilla.getInstance().getSharedPreferences().edit().remove(listNextUrlKey).apply();
	}	
	
	/**
	 * The url comes from saveNextListUrl, but the parsed rows are filed under the base list hash,
	 * not a hash of this url.
	 */
	protected void loadNovelListMore(Callbacks.SimpleCallback callback) {
		Logger.debug("loadNovelListMore");
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String url = getNextListUrl();
				
				Logger.debug("load novel list more url:", url);
				
				httpClient.get(url, getReferer(), new LoaderListener.HeaderLoaderCallback() {					
					@Override
					public void onSuccess(Header[] headers, byte[] content) {
						Logger.debug("success");
						try {
							pageSource = new String(content,getPageCoding());
							Logger.debug("length: " + pageSource.length());
							parseNovelList(getNovelListHash());
							callback.onSucceed();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							callback.onFailed();
						}							
					}
					
					@Override
					public void onFailed(Header[] headers, byte[] content) {
						Logger.error("failed");
						callback.onFailed();						
					}					
				});
			}
		}).start();		
	}	
	
	private void setCategoryId(long categoryId) {
		SharedPreferences pref = Gorilla.getInstance().getSharedPreferences();
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong(categoryIdUrlKey, categoryId);
		edit.apply();
	}
	
	long getCategoryId() {
		return Gorilla.getInstance().getSharedPreferences().getLong(categoryIdUrlKey, 0);
	}

	protected void setNovelId(long novelId) {
		SharedPreferences pref = Gorilla.getInstance().getSharedPreferences();
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong(novelIdUrlKey, novelId);
		edit.apply();		
	}

	public long getSelectedNovelID() {
		return Gorilla.getInstance().getSharedPreferences().getLong(novelIdUrlKey, 0);
	}	
	
	/**
	 * Writes the chapter total onto the list record of the selected novel.
	 */
	private void saveNovelTotal(int total) {
		Logger.debug("total: " + total);
		long novelId = getSelectedNovelID ();
		
		BookRecord record = firstListManager.queryByID(novelId);
		record.setTotal(total);
		firstListManager.updateObject(record);		
	}	
	
	/**
	 * Source 100 updates the list record and 103 the bookshelf item; any other type, including
	 * 101, only logs.
	 */
	protected void updateNovelTotal(int total) {
       Logger.debug("updateNovelTotal: " + total);
        
       switch (getFromType()) {
 	    case 100:   	    
		    saveNovelTotal(total);	   				  
		    break;
				
		case 103:			
			ContentItem2 item = queryBookshelfSelected();
			if (item != null) {
				item.setTotal(total);
				bookshelfManager.updateObject(item);					
			}
			break;				
			
		default:
			Logger.error("wrong from: " + getFromType());
			break;					
       }
	}
	
	/**
	 * Counts the downloading rows whose hash equals the hash of the download record's url; with no
	 * download record the count is 0.
	 */
	private int getDownloadedCount() {
		long novelId = getSelectedNovelID ();		
		ReadRecordExt record = novelDownloadManager.queryByID(novelId);
		int count = 0;
		
		if (record != null) {
			int urlHash = record.getUrl().hashCode();
			Logger.debug("hash code: " + urlHash);			
			Cursor cursor = novelDownloadingManager.queryDownloadByHashCode(urlHash);				
			count = cursor.getCount();
			cursor.close();	
		}
		Logger.debug("total: " + count);
		
		return count;
	}
	
	private int getNovelTotal() {
		int total = 0;
		long novelId = getSelectedNovelID ();		
		BookRecord record = firstListManager.queryByID(novelId);
		
		if (record != null) {
			total = record.getTotal();
		}	    
	    Logger.info("total " + total);
	    
	    return total; 		
	}	
	
	/**
	 * Chapter total by source: the list record's stored total for 100, the number of downloaded
	 * rows for 101, or the bookshelf item's total for 103. Unknown types and a missing bookshelf
	 * item give 0.
	 */
	protected int getChapterCount() {
		int total = 0;
		
		switch (getFromType()) {
		    case 100:
		    	total = getNovelTotal();
			    break;
			    
		    case 101:
		    	total = getDownloadedCount();
		    	break;		    	
				
		    case 103:		    
		    	ContentItem2 item = queryBookshelfSelected();
		    	if (item != null) {			
		       	    total = item.getTotal();
		    	}					
		    	break;				
			
		    default:
			    Logger.error("wrong from: " + getFromType());
			    break;					
	    }
		
		Logger.debug("total: " + total);
		
		return total;
	}	
	
	/**
	 * Static because it only touches preferences: it stores the chapter id and the list position.
	 * The position goes in with putLong, so it must be read back as a long.
	 */
	protected static void saveReadPos(long chapterId, int readPos) {
        SharedPreferences pref = Gorilla.getInstance().getSharedPreferences();
		SharedPreferences.Editor edit = pref.edit();
		
		edit.putLong(chapterIdUrlKey, chapterId);
		edit.putLong(chapterPosUrlKey, readPos);

		edit.apply();       
	}	
	
	public long getSelectedChapterId() {
		return Gorilla.getInstance().getSharedPreferences().getLong(chapterIdUrlKey, 0);
	}
	
	private String getCategoryTitle(long id) {
		return rootListManager.queryById(id).getTitle();
	}
	
	protected String getNovelTitle(long novelId) {
		return firstListManager.queryByID(novelId).getTitle();
	}
	
	private String getDownloadTitle(long novelId) {
		return novelDownloadManager.queryByID(novelId).getTitle();
	}	
	
	/**
	 * Title by source; 103 with no matching bookshelf item, or an unknown type, returns null.
	 */
	protected String getSelectedTitle() {
		String title = null;
		long id = getSelectedNovelID();
		
		switch (getFromType()) {
		case 100:		
			title = getNovelTitle(id);
			break;
		    
		case 101:
		    title = getDownloadTitle(id);
		    break;
		    
		case 103:			
			ContentItem2 item = queryBookshelfSelected();
			if (item != null) {			
				title = item.getTitle();
			}					
				
			break;				
			
		default:
			Logger.error("wrong from: " + getFromType());
			break;					
		}
		
		return title;
	}	
	
	private int getNovelUrlHash() {
		long id = getSelectedNovelID();
		return firstListManager.queryByID(id).getUrl().hashCode();
	}
	
	private int getDownloadUrlHash() {
		long id = getSelectedNovelID();
		return novelDownloadManager.queryByID(id).getUrl().hashCode();
	}
	
	/**
	 * Hash of the selected url by source; 0 for an unknown type or a missing bookshelf item.
	 */
	protected int getSelectedUrlHash() {
		int hash = 0;
		
		switch (getFromType()) {
		case 100:
			    hash = getNovelUrlHash();
			    break;
			    
		case 101:
			    hash = getDownloadUrlHash();
			    break;
			    
		case 103:			
			ContentItem2 item = queryBookshelfSelected();
			if (item != null) {			
				hash = item.getUrl().hashCode();
			}					
				
			break;				
			
		default:
			Logger.error("wrong from");
			break;					
		}
		
		return hash;
	}	
	
	private int getNovelSiteType() {
		int type;
		
		long novelId = getSelectedNovelID();
		type = firstListManager.queryByID(novelId).getNovelSite();		
		
		return type;
	}	
	
	private int getDownloadSiteType() {
		int type;
		
		long novelId = getSelectedNovelID();
		type = novelDownloadManager.queryByID(novelId).getNovelSite();		
		
		return type;
	}	
	
	/**
	 * Same dispatch as getSelectedUrlHash, but returns the record's novel site type; 0 when
	 * nothing matches.
	 */
	protected int getSelectedSiteType() {
		int type = 0;		

		switch (getFromType()) {
		case 100:		
			type = getNovelSiteType();
			break;
		    
		case 101:
		    type = getDownloadSiteType();
		    break;
		    
		case 103:			
			ContentItem2 item = queryBookshelfSelected();
			if (item != null) {			
				type = item.getNovelSite();
			}					
				
			break;				
			
		default:
			Logger.error("wrong from");
			break;					
		}
		
		return type;
	}	
	
	/**
	 * Stores the category id in preferences before the list screen starts, so that screen can read
	 * it.
	 */
	protected void openCategory(long id, Context context) {
		Logger.debug("category list item click");
		Logger.debug("categoryId " + id);
		setCategoryId(id);
		String title = getCategoryTitle (id);		
		Logger.debug("title " + title);
		Intent intent = new Intent(context, NovelListActivity.class);
		intent.putExtra("title", title);
		context.startActivity(intent);		
	}
	
	/**
	 * Opening from the list fixes the source type to 100, and most later lookups in this class
	 * branch on that value.
	 */
	protected void openNovelFromList(long id, Context context) {
		Logger.debug("onNovelListItemClick");
		Logger.debug("novelID " + id);
		setNovelId(id);
		String title = getNovelTitle (id);
		Logger.debug("title " + title);
		setFromType(100);
		Intent intent = new Intent(context, NovelIndexActivity.class);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}
	
	/**
	 * Both list records (100) and bookshelf items (103) lead to NovelIndexActivity, while
	 * downloads (101) lead to NovelDownloadIndexActivity. Nothing opens when the record is
	 * missing.
	 */
	public void openNovelIndex(Context context) {
	    switch (getFromType()) {
 	        case 100:
	    	    openNovelDetail(context);	    	   	    
			    break;
				
		    case 101:
			    openDownloadIndex(context);
			    break;
			    
		    case 103:
		    	openBookshelfNovel(context);
		    	break;
			
		    default:
			    Logger.error("wrong from: " + getFromType());
			    break;					
	    }
	}	
	
	private void openBookshelfNovel(Context context) {
		ContentItem2 item = queryBookshelfSelected();		
		if (item != null) {
			String title = item.getTitle();
			
			Intent intent = new Intent(context, NovelIndexActivity.class);
			intent.putExtra("title", title);
			context.startActivity(intent);					
		}		
	}	
	
	private void openNovelDetail(Context context) {
		long novelId = getSelectedNovelID();
		BookRecord record = firstListManager.queryByID(novelId);
		
		if (record != null) {
			String title = record.getTitle();
			
			Intent intent = new Intent(context, NovelIndexActivity.class);
			intent.putExtra("title", title);
			context.startActivity(intent);			
		}		
	}
	
	private void openDownloadIndex(Context context) {
		Logger.debug("openDownloadIndex");
		long novelId = getSelectedNovelID();
		Logger.debug("novelID: " + novelId);
		ReadRecordExt record = novelDownloadManager.queryByID(novelId);
		
		if (record != null) {
			String title = record.getTitle();
			
			Intent intent = new Intent(context, NovelDownloadIndexActivity.class);
			intent.putExtra("title", title);
			context.startActivity(intent);			
		} else {
			Logger.error("openDownloadIndex, wrong.");
		}		
	}
	
	/**
	 * Switches the app's site type first so the chosen parser matches the download. It then resets
	 * that parser's stores and selects the download with type 101 before opening its index.
	 */
	public static void onDownloadListItemClick(long id, int siteType, Context context) {
		Logger.debug("onDownloadListItemClick");		

		Gorilla.getInstance().updateSiteType(siteType);
		Logger.debug("novelID " + id);
		NovelSite site = getSiteByType(siteType);
		site.resetNovelList();
		site.setNovelId(id);
		site.setFromType(101);		
	    ReadRecordExt record = ManagerRegistry.getNovelDownloadManager().queryByID(id);
		if (record != null) {
			String title = record.getTitle();			
			Intent intent = new Intent(context, NovelDownloadIndexActivity.class);
			intent.putExtra("title", title);
			context.startActivity(intent);				
		}
	}	
	
	/**
	 * True when the chapter store already holds rows for the selected novel id; loadIndex and
	 * downloadNovelIndex then skip the network.
	 */
	private Boolean isIndexCached() {
		long novelId = getSelectedNovelID();
		return secondListManager.isExist(novelId);
	}
	
	/**
	 * The id argument is not used; the result is readChapter() followed by the given url, so a
	 * prefix P and a url U give PU.
	 */
	protected String buildIndexUrl(Long id, String url) {
		String indexUrl = readChapter();		
		
		return indexUrl + url;
	}
	
	protected String buildPageUrl(String url) {
		String indexUrl = readChapter() + url;
		return indexUrl;
	}
	
	protected String getSelectedNovelUrl() {
		long novelId = getSelectedNovelID();
		BookRecord record = firstListManager.queryByID(novelId);
		
		return (record != null)? record.getUrl() : null;
	}
	
	public String getUrlFromHistoryNovel() {
		long novelId = getSelectedNovelID();
		Logger.debug("novelID: " + novelId);
		MediaSnapshot record = novelHistoryManager.queryByID(novelId);		
		String url = (record != null)? record.getUrl() : null;		
		Logger.debug("url: " + url);
		
		return url;		
	}	
	
	public String getUrlFromDownloadNovel() {
		long novelId = getSelectedNovelID();
		Logger.debug("novelID: " + novelId);
		ReadRecordExt record = novelDownloadManager.queryByID(novelId);		
		String url = (record != null)? record.getUrl() : null;		
		Logger.debug("url: " + url);
		
		return url;
	}	
	
	/**
	 * The selected novel's url comes from the list record for 100, the download record for 101, or
	 * the bookshelf item for 103. It is null when the record is missing or the type is unknown.
	 */
	protected String getSelectedUrl() {
		String url = null;
		
		switch (getFromType()) {
		case 100:
			url = getSelectedNovelUrl();
			
			break;
			
		case 101:
			url = getUrlFromDownloadNovel();
			break;	
			
		case 103:			
			ContentItem2 item = queryBookshelfSelected();
			if (item != null) {			
				url = item.getUrl();
			}					
				
			break;				
			
		default:
			Logger.error("wrong from: " + getFromType());
			break;					
		}
		
		Logger.debug("url: " + url);
		
		return url;		
	}	
	
	/**
	 * A site id exists only for list (100) and bookshelf (103) entries; 101 and other types log
	 * and return null, as does a record whose site is null.
	 */
	protected Long getSelectedSiteId() {
		Long id = null;
		
		switch (getFromType()) {
		case 100:
			long novelId = getSelectedNovelID();
			BookRecord record = firstListManager.queryByID(novelId);
			id = ((record != null) && (record.getSite() != null)) ? record.getSite().longValue() : null;			
			break;
			
		case 103:			
			ContentItem2 item = queryBookshelfSelected();
			if (item != null) {			
				id = (item.getSite() != null) ? item.getSite().longValue() : null;
			}					
				
			break;				
			
		default:
			Logger.error("wrong from: " + getFromType());
			break;					
		}
		
		Logger.debug("siteId: " + id);
		
		return id;				
	}	
	
	/**
	 * Index pages are cached as cacheDir/<hash of selected url>.html; readIndexPage reads that
	 * same name as UTF-8, so both must run while the same novel is selected.
	 */
	private void saveIndexPage(String pageSource) {
		String tmp = getSelectedUrl().hashCode() + ".html";
		Logger.debug("tmp: " + tmp);
		File cacheFile = new File(Gorilla.getInstance().getBookPath() + cacheDirName + "/" + tmp);
		Logger.debug("cache file: " + cacheFile.getAbsolutePath());
		FileUtil.createFile(cacheFile, pageSource);
	}
	
	private String readIndexPage() {
		String tmp = getSelectedUrl().hashCode() + ".html";
		Logger.debug("tmp: " + tmp);
		File cacheFile = new File(Gorilla.getInstance().getBookPath() + cacheDirName + "/" + tmp);
		Logger.debug("path: " + cacheFile.getAbsolutePath());
		String pageSource = FileUtil.readFile(cacheFile, "UTF-8");
		
		return pageSource;
	}	
	
	/**
	 * True only for 101; 100 gives false silently, and any other type logs and gives false.
	 */
	public Boolean isUpdate() {
		Boolean flag = false;
		
		switch (getFromType()) {
		case 100:
			break;
			
		case 101:			
			flag = true;
			
			break;				
			
		default:
			Logger.error("wrong from");
			break;					
		}		
		
		return flag;
	}	
	
    /**
     * If the index is already stored, success is reported without a request. Otherwise the fetched
     * page is cached to disk, notifyIndexLoaded receives the callback, and then onSucceed follows.
     */
    public void loadIndex(Callbacks.CountCallback callback) {
		Logger.debug("loadIndex");
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isIndexCached()) {
					Logger.debug("is exist!");
					callback.onSucceed();
					return;
				}
				final String url = buildIndexUrl(getSelectedSiteId(), getSelectedUrl());
				Logger.debug("index url " + url);
				// The loader gives no callback for a null url, which would leave the caller waiting.
				if (url == null) {
					callback.onFailed();
					return;
				}

				httpClient.get(url, getReferer(), new LoaderListener.HeaderLoaderCallback() {					
					@Override
					public void onSuccess(Header[] headers, byte[] content) {
						Logger.debug("success");
						
						try {
							pageSource = new String(content, getPageCoding());
							Logger.debug("length: " + pageSource.length());
							saveIndexPage(pageSource);
							notifyIndexLoaded(callback);										
							// onSucceed comes after notifyIndexLoaded, so any onProgress calls the
							// hook makes reach openIndexedChapter first.
							callback.onSucceed();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							callback.onFailed();
						}				
					}
					
					@Override
					public void onFailed(Header[] headers, byte[] content) {
						Logger.error("failed");
						callback.onFailed();						
					}
				});		
			}
		}).start();
    }
    
    /**
     * Like loadIndex, but it always fetches, builds the url with buildPageUrl, and skips the
     * stored-index check.
     */
    public void loadIndexMore(Callbacks.CountCallback callback) {
		Logger.debug("loadIndex");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String url = buildPageUrl(getSelectedUrl());
				Logger.debug("url " + url);

				httpClient.get(url, getReferer(), new LoaderListener.HeaderLoaderCallback() {					
					@Override
					public void onSuccess(Header[] headers, byte[] content) {
						Logger.debug("success");
						
						try {
							pageSource = new String(content, getPageCoding());
							Logger.debug("length: " + pageSource.length());
							saveIndexPage(pageSource);
							notifyIndexLoaded(callback);										
							callback.onSucceed();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							callback.onFailed();
						}				
					}
					
					@Override
					public void onFailed(Header[] headers, byte[] content) {
						Logger.error("failed");
						callback.onFailed();						
					}
				});		
			}
		}).start();    	
    }    
    
	/**
	 * Ordering by id ascending or descending means a list position points at a different chapter
	 * once setIndexOrder changes.
	 */
	protected Cursor queryChapters() {
		long id = getSelectedNovelID();	
		String order = null;
		Logger.debug("novel: " + id);
		
		if (getIndexOrder() == 0) {
			order = SecondListDao.Properties.Id.columnName + " ASC";
		} else {
			order = SecondListDao.Properties.Id.columnName + " DESC";
		}
		return secondListManager.queryByOrder(id, order); 	
	}

	/**
	 * Saves the chapter id and position before launching, and passes the position as the type
	 * extra.
	 */
	protected void openCacheChapter(long id, int pos, Context context) {
		Logger.debug("onCacheNovelIndexItemClick");
		Logger.debug("id " + id);
		saveReadPos(id, pos);
		String title = secondListManager.queryByID(id).getTitle();
		Logger.debug("title " + title);
		Intent intent = new Intent(context, NovelChapterActivity.class);
		intent.putExtra("title", title);		
		intent.putExtra("type", pos);
		context.startActivity(intent);
	}
	
	/**
	 * The title comes from the download cursor at the same position, so pos must be an index in
	 * the download order.
	 */
	protected void openDownloadChapter(long id, int pos, Context context) {
		Logger.debug("onDownloadNovelIndexItemClick");
		Logger.debug("id " + id);
		saveReadPos(id, pos);
		String title = getDownloadChapterTitle(pos);
		Logger.debug("title " + title);
		Intent intent = new Intent(context, NovelChapterActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("type", pos);
		context.startActivity(intent);
	}	
	
	protected void resetReadContentPos() {
		setReadContentPos(0);
	}
	
	/**
	 * pos is a row index in the order queryChapters currently uses; each positional getter opens,
	 * moves and closes its own cursor.
	 */
	public long getNovelChapterId(int pos) {
		Logger.debug("readPos: " + pos);
		
		Cursor cursor = queryChapters();
		cursor.moveToPosition(pos);
		long id = cursor.getLong(SecondListDao.Properties.Id.ordinal);
		Logger.debug("id: " + id);

		cursor.close();

		return id;
	}
	
	protected String getChapterUrl(int pos) {
		Logger.debug("readPos: " + pos);
		
		Cursor cursor = queryChapters();
		cursor.moveToPosition(pos);
		String url = cursor.getString(SecondListDao.Properties.Url.ordinal);
		Logger.debug("url: " + url);
		
		cursor.close();		
		
		return url;		
	}
	
	protected String getChapterTitle(int pos) {
		Logger.debug("readPos: " + pos);
		
		Cursor cursor = queryChapters();
		cursor.moveToPosition(pos);
		String title = cursor.getString(SecondListDao.Properties.Title.ordinal);
		Logger.debug("Title: " + title);

		cursor.close();		
		
		return title;
	}	
	
	protected String getDownloadChapterTitle(int pos) {
		Logger.debug("readPos: " + pos);
		
		Cursor cursor = queryDownloadChapters();		
		cursor.moveToPosition(pos);
		String title = cursor.getString(SecondListDao.Properties.Title.ordinal);
		Logger.debug("Title: " + title);

		cursor.close();		
		
		return title;
	}
	
	/**
	 * Sources 100 and 103 read the chapter store and 101 reads the download store; unknown types
	 * give null.
	 */
	protected String getChapterTitleByType(int pos) {
		String title = null;
		
		Logger.debug("readPos: " + pos);
		
		switch (getFromType()) {
		case 100:   	    
		case 103:				
			title = getChapterTitle(pos);
			
			break;
			
		case 101:	
			title = getDownloadChapterTitle(pos);
			
			break;				
				
		default:
			Logger.error("wrong from: " + getFromType());
			break;					
		}	
		
		return title;
	}	
	
	/**
	 * Turns pos into the chapter id in the current order, then stores the file path and sets
	 * hasContent on that row, so later reads at the same pos find the file.
	 */
	private void saveChapterPath(int pos, String path) {
		Logger.debug("readPos: " + pos);
		Logger.debug("path: " + path);
		Cursor cursor = queryChapters();
		cursor.moveToPosition(pos);
		long id = cursor.getLong(SecondListDao.Properties.Id.ordinal);
		cursor.close();
		Logger.debug("id: " + id);			
		
		PaidBookRecord record = secondListManager.queryByID(id);
		record.setPath(path);
		record.setHasContent(true);
		secondListManager.updateObject(record);		
	}	
	
	/**
	 * The chapter url is readChapter(), then the selected novel url, then the chapter's own url;
	 * parts A, B and C give ABC.
	 */
	public String getRealChapterURL(String urlReplace) {
		String url = readChapter() + getSelectedUrl() +  urlReplace;
		
		return url;
	}	
	
	/**
	 * Only 100 and 101 are checked; 103 and other types log and count as missing, so auto-download
	 * fetches them.
	 */
	private Boolean hasChapterContent(int readPos) {
		Boolean flag = false;
		
		switch (getFromType()) {
		case 100:
			    flag = hasChapterPath(readPos);			    
			    break;
			    
		case 101:
			    flag = hasDownloadChapterPath(readPos);
			    break;
			
		default:
			Logger.error("wrong from!");
			break;
		}			
		
		return flag;
	}	
	
	/**
	 * A chapter counts as cached when its path column is non-null and non-empty.
	 */
	private Boolean hasChapterPath(int pos) {
		Cursor cursor = queryChapters();
		cursor.moveToPosition(pos);
		String path = cursor.getString(SecondListDao.Properties.Path.ordinal);
		cursor.close();		
		
		if ((path != null) && (path.length() > 0)) {
			return true;
		}					
				
		return false;		
	}
	
	/**
	 * Cursor for the current source; 103 and unknown types return null, which exportStoryFile
	 * checks for.
	 */
	private Cursor queryCurrentChapters() {
		Cursor cursor = null;
		
		switch (getFromType()) {
		case 100:
			    cursor = queryChapters();
			    break;
			    
		case 101:
			   cursor = queryDownloadChapters();
			   break;					   
			
		default:
			Logger.error("wrong from: " + getFromType());
			break;
		}
		
		return cursor;
	}   
	
	/**
	 * Outside 101 the hash stays 0 and an error is logged; the sort order follows the same
	 * preference as queryChapters.
	 */
	protected Cursor queryDownloadChapters() {
		long novelId = getSelectedNovelID();
		int hash = 0;
		String order = null;
        			
		if (getFromType() == 101) {			
			hash = novelDownloadManager.queryByID(novelId).getUrl().hashCode();
		} else {
			Logger.error("wrong from.");
		}
		
		if (getIndexOrder() == 0) {
			order = SecondListDao.Properties.Id.columnName + " ASC";
		} else {
			order = SecondListDao.Properties.Id.columnName + " DESC";
		}	
			
		return novelDownloadingManager.queryDownloadByHashCodeByOrder(hash, order);					
	}	
	
	private Boolean hasDownloadChapterPath(int pos) {
		Cursor cursor = queryDownloadChapters();
		cursor.moveToPosition(pos);
		String path = cursor.getString(NovelDownloadingV1Dao.Properties.Path.ordinal);
		cursor.close();		
		
		if ((path != null) && (path.length() > 0)) {
			return true;
		}					
		
		return false;		
	}				
	
	private String readChapterFile(int pos) {
		Cursor cursor = queryChapters();
		cursor.moveToPosition(pos);
		String path = cursor.getString(SecondListDao.Properties.Path.ordinal);
		cursor.close();
		Logger.debug("path: " + path);
		
		if ((path != null) && (path.length() > 0)) {
			return FileUtil.readFile(path);
		}		
		return null;
	}
	
	/**
	 * The hasContent column is read as a string and counts only when it equals "1";
	 * downloadChapterPage uses this to choose between the chapter url and the source url.
	 */
	Boolean hasContentFlag(int pos){		
		Cursor cursor = queryChapters();
		cursor.moveToPosition(pos);
		String hasContent = cursor.getString(SecondListDao.Properties.HasContent.ordinal);
		cursor.close();		
		
		Logger.debug("hasContent: " + hasContent);
		return ("1".equals(hasContent));
	}
	
	String getSourceUrl(int pos) {
		Cursor cursor = queryChapters();
		cursor.moveToPosition(pos);
		String tmp = cursor.getString(SecondListDao.Properties.SourceUrl.ordinal);
		cursor.close();
		
		Logger.debug("sourceUrl: " + tmp);
		return tmp;		
	}
	
	private String readDownloadChapterFile(int pos) {
		Cursor cursor = queryDownloadChapters();
		cursor.moveToPosition(pos);
		String path = cursor.getString(NovelDownloadingV1Dao.Properties.Path.ordinal);
		cursor.close();
		Logger.debug("path: " + path);

		if ((path != null) && (path.length() > 0)) {			
			return FileUtil.readFile(path);
		}		
		return null;
	}	
	
	/**
	 * Content for auto-read: the chapter file for 100 and 103, the download file for 101, and null
	 * when no path is stored.
	 */
	private String readChapterContent(int pos) {
		String content = null;
		
		switch (getFromType()) {
		case 100:   	    
				content = readChapterFile(pos);			   
			 
			    break;
			    
		case 101:
			    content = readDownloadChapterFile(pos);
			    
			    break;
			    
		case 103:				
			content = readChapterFile(pos);
			
			break;			
			
		default:
			Logger.error("wrong from: " + getFromType());
			break;					
		}			
		
		return content;		
	}	
	
	/**
	 * Serves a cached file when one exists. Otherwise it fetches the chapter url and runs
	 * parseChapterContent, then writes the result to a new temp file in cacheDir and records its
	 * path, so the next call reads from disk. A null parse result reports failure; a failed file
	 * write is only printed, and success is still reported.
	 */
	protected void loadOnlineChapter(int readPos, Callbacks.SimpleCallback callback) {
		Logger.debug("loadOnlineChapter");
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				if  (hasChapterPath(readPos)) {
				    contentInit(readChapterFile(readPos));
				    updateReadPos(readPos);
				    callback.onSucceed();				    
				    
				    return;
				}
				
				final String url = getRealChapterURL(getChapterUrl(readPos));
				Logger.debug("url " + url);

				httpClient.get(url, getReferer(), new LoaderListener.HeaderLoaderCallback() {					
					@Override
					public void onSuccess(Header[] headers, byte[] content) {
						Logger.debug("success");
						
						try {
							pageSource = new String(content, getPageCoding());
							Logger.debug("length: " + pageSource.length());
							String chapterContent = parseChapterContent(pageSource);
							
							if (chapterContent != null) {	
								File cacheFile = null;
								
								try {
									// createTempFile picks a new unique name in cacheDir, so
									// repeated loads never overwrite an earlier chapter file.
									cacheFile = File.createTempFile("Cache", ".html", cacheDir);
									FileUtil.createFile(cacheFile, chapterContent);
									saveChapterPath(readPos, cacheFile.getPath());
								} catch (IOException e) {
									e.printStackTrace();
								}	
								
								updateReadPos(readPos);
								callback.onSucceed();								
							} else {
								callback.onFailed();
							}				
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							callback.onFailed();
						}				
					}					
					
					@Override
					public void onFailed(Header[] headers, byte[] content) {
						Logger.error("failed");
						callback.onFailed();						
					}					
				});
			}
		}).start();		
	}
	
	/**
	 * List (100) and bookshelf (103) entries build a form from the stored site id, the chapter url
	 * and the page text; 101 and unknown types return null.
	 */
	public UrlEncodedFormEntity getChapterEntity(String content, int readPos) {
		UrlEncodedFormEntity entity = null;
		
		switch (getFromType()) {
		case 100: 
			entity = buildEntityFromIndex(content, readPos);			
	
			break;
			 
		case 103:		  	    
		    entity = buildEntityFromBookshelf(content, readPos);
		
		    break;			
						
		default:
			Logger.error("wrong from: " + getFromType());
		case 101:
			break;
		}			
		
		return entity;
	}	
	
	/**
	 * The form carries siteId, chapterId (the chapter's url) and content (the raw page);
	 * String.valueOf turns a null site into the text "null".
	 */
	private UrlEncodedFormEntity buildEntityFromIndex(String pageSource, int readPos) {
		long novelId = getSelectedNovelID();
		BookRecord record = firstListManager.queryByID(novelId);
		if (record == null) {
			Logger.error("not find novel!");
			return null;			
		}
		
    	// 建立表單列表
		Map<String, String> params = new HashMap<String, String>();
		String chapterUrl = getChapterUrl(readPos); 
		params.put("siteId", String.valueOf(record.getSite()));
		params.put("chapterId", chapterUrl);
		params.put("content", pageSource);
		
		UrlEncodedFormEntity entity = null;
		try {
			entity = UrlUtil.getEntity(params);
		} catch (UnsupportedEncodingException e) {
			Logger.error("error", e.getMessage());		   			
		}	
		
		return entity;
	}			
	
	private UrlEncodedFormEntity buildEntityFromBookshelf(String pageSource, int readPos) {
		ContentItem2 item = queryBookshelfSelected();
		
		if (item == null) {
			Logger.error("not find novel!");
			return null;			
		}
		
    	// 建立表單列表
		Map<String, String> params = new HashMap<String, String>();
		String chapterUrl = getChapterUrl(readPos); 
		params.put("siteId", String.valueOf(item.getSite()));
		params.put("chapterId", chapterUrl);
		params.put("content", pageSource);
		
		UrlEncodedFormEntity entity = null;
		try {
			entity = UrlUtil.getEntity(params);
		} catch (UnsupportedEncodingException e) {
			Logger.error("error", e.getMessage());		   			
		}	
		
		return entity;
	}	
	
	/**
	 * GB2312 unless the list record (100) or bookshelf item (103) supplies a coding, which is then
	 * used as stored.
	 */
	public String getChapterPageCoding() {
		String type = "GB2312";
		
		switch (getFromType()) {
		case 100:
   	        long id = getSelectedNovelID();
    	    BookRecord record = firstListManager.queryByID(id);
    	    
    	    if (record != null) {
    		    type = record.getPageCoding();		    	  	    	   
    	    }
			    
			break;
			    
		case 101:
			break;
			
		case 103:
			ContentItem2 item = queryBookshelfSelected();
			if (item != null) {			
				type = item.getPageCoding();
			}

			break;

		default:
			Logger.error("wrong from: " + getFromType());
			break;					
		}		
		
		Logger.info("page coding ", type);
		
		return type;
	}	    		
    
	/**
	 * Like loadOnlineChapter, but the raw page is loaded from chapterUrl with the record's coding
	 * and posted as a form to getParserUrl. The reply is decoded, parsed and cached the same way,
	 * and a cached file short-cuts the whole path.
	 */
	protected void loadChapterWithPage(int readPos, String chapterUrl, Callbacks.SimpleCallback callback) {
		Logger.debug("load chapter with page!");
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				if  (hasChapterPath(readPos)) {
				    contentInit(readChapterFile(readPos));
				    updateReadPos(readPos);
				    callback.onSucceed();
				    				    
				    return;
				}				
				
				// Nothing is posted when the page loads empty; the callback then reports failure.
				String pageContent = HttpUtil.load(chapterUrl, getChapterPageCoding());
				
				if (org.apache.commons.lang3.StringUtils.isNotEmpty(pageContent)) {
					final String url = getParserUrl();
					Logger.debug("url " + url);
					final UrlEncodedFormEntity entity = getChapterEntity(pageContent, readPos);
		    	
					httpClient.post(Gorilla.getInstance(), url, entity, formContentType, new LoaderListener.HeaderLoaderCallback() {
						
						@Override
						public void onSuccess(Header[] headers, byte[] content) {
							Logger.debug("success");
							
							try {
								pageSource = new String(content, getPageCoding());
								Logger.debug("length: " + pageSource.length());
								String chapterContent = parseChapterContent(pageSource);
								
								if (chapterContent != null) {	
									File cacheFile = null;
									
									try {
										cacheFile = File.createTempFile("Cache", ".html", cacheDir);
										FileUtil.createFile(cacheFile, chapterContent);	
										saveChapterPath(readPos, cacheFile.getPath());
									} catch (IOException e) {
										e.printStackTrace();
									}									
									
									updateReadPos(readPos);
									callback.onSucceed();									
								} else {
									callback.onFailed();
								}				
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								callback.onFailed();
							}										
						}
						
						@Override
						public void onFailed(Header[] headers, byte[] content) {
							Logger.error("failed");
							callback.onFailed();							
						}
					});
				} else {
					callback.onFailed();
				}				
			}
		}).start();
	}			
	
	/**
	 * Runs on the caller's thread, unlike the online loaders.
	 */
	private void loadDownloadChapter(int readPos, Callbacks.SimpleCallback callback) {
		Logger.debug("loadDownloadChapter");
		
		// The downloaded source reads only local files. A missing path logs and the callback
		// receives failure.
		if  (hasDownloadChapterPath(readPos)) {
		    contentInit(readDownloadChapterFile(readPos));
		    updateReadPos(readPos);
		    callback.onSucceed();
		}
		else {		   			
			Logger.error("not find chapter");
			callback.onFailed();
		}			
	}	
	
	/**
	 * Sources 100 and 103 go online or to the cache, and 101 reads downloaded files; unknown types
	 * log and do not call the callback.
	 */
	protected void loadChapter(int readPos, Callbacks.SimpleCallback callback) {
	    Logger.debug("loadChapter");
	    
	    switch (getFromType()) {
	    case 100:   	    
	    case 103:				
		    loadOnlineChapter(readPos, callback);
		    
	    	break;
		
	    case 101:	
	    	loadDownloadChapter(readPos, callback);
	    	
	    	break;
			
	    default:
		    Logger.error("wrong from: " + getFromType());
		    break;					
	    }			    	
	}
	
    /**
     * Auto-read hooks from AbstractPagedText delegate to the source-aware helpers above.
     */
    @Override
    public int autoReadGetChapterCount() {
    	return getChapterCount();
    }	
    
    @Override
    public String autoReadGetTitleSummary(int pos) {
    	return getChapterTitleByType(pos);
    }
    
    @Override
    public String autoReadGetContent(int readPos) {
    	return readChapterContent(readPos);
    }
    
	/**
	 * Null by default; a subclass can override it to supply the endpoint used by
	 * loadChapterWithPage and downloadChapterPage.
	 */
	public String getParserUrl() {
		return null;
	}    	
    
	/**
	 * notifyIndexLoaded receives the CountCallback whose onProgress openIndexedChapter relies on;
	 * parseNovelList receives the list uid that queryNovelList filters by.
	 */
	abstract void notifyIndexLoaded(Callbacks.CountCallback callback);
	
	abstract void parseNovelList(int uid);
	
	/**
	 * Only 100 defers to the base class; downloads never need more, and 103 or other types log and
	 * return false.
	 */
	@Override
	protected Boolean needsMoreContent() {
		Boolean flag = false;
		
		switch (getFromType()) {
	    case 100:   	    
		    flag = super.needsMoreContent();
		    
	    	break;
		
	    case 101:	
	    	flag = false;
	    	
	    	break;
			
	    default:
		    Logger.debug("wrong from: " + getFromType());
		    break;					
	    }
		
		return flag;		
	}
	
	/**
	 * The local type starts at 101 and becomes 100 when the row's hasContent flag is set. For 100
	 * the real chapter url is fetched directly; for 101 the stored source url is loaded and posted
	 * to the parser url. Returns the response text, or null when a url or the page is missing.
	 */
	public String downloadChapterPage(int readPos) {
		String parsedContent = null;
		int type = 101;				
		
		String sourceUrl = null;
		
		if (hasContentFlag(readPos)) {
			type = 100;
		}
		
		switch (type) {
	    case 100:  
	    case 103:	
    		String chapterUrl = getRealChapterURL(getChapterUrl(readPos));
    		Logger.info("chapter url ", chapterUrl);
    		
    		if (chapterUrl != null) {
    		    parsedContent = HttpUtil.load(chapterUrl);
    		}				    
		    
	    	break;
		
	    case 101:
	    	sourceUrl = getSourceUrl(readPos);
	    	Logger.info("source url ", sourceUrl);
	    	
	    	if (sourceUrl != null) {
	    		String pageContent = HttpUtil.load(sourceUrl, getChapterPageCoding());
	    		String parserUrl = getParserUrl();
	    		
	    		 Logger.info("parser url " + parserUrl);    	
	    				
	    		 if (org.apache.commons.lang3.StringUtils.isNotEmpty(pageContent)) {	    			 
	    			 parsedContent = HttpUtil.doPost(parserUrl, getChapterEntity(pageContent, readPos));
	    		 }
	    	}
	    	
	    	break;
			
	    default:
		    Logger.debug("wrong from: " + getFromType());
		    break;					
	    }	    	
		
		return parsedContent;	
	}
	
	/**
	 * Downloads ahead from the chapter after the current one, up to autoReadGetDownloadCount
	 * chapters and stopping before the total. For example, chapter 3, total 10 and a count of 5
	 * visit positions 4 to 8. Every visited position raises the content count, but only newly
	 * saved chapters raise the download page count.
	 */
	private void startForwardDownload() {    	
		new Thread(new Runnable() {
			@Override
			public void run() {
				int startPos = autoReadGetChapter() + 1;
				int endPos = autoReadGetTotal();				
				Logger.debug("autoReadDownload startPos: " + startPos);
				Logger.debug("autoReadDownload total: " + endPos);				
				
		    	for (int i = 0; (i < autoReadGetDownloadCount()) && (startPos < endPos); i++) {  
		    		if  (!hasChapterContent(startPos)) {
		    			// The downloaded text lands in the shared pageSource field before it is
		    			// parsed.
		    			pageSource = downloadChapterPage(startPos);			    			
		    		
			    	    String chapterContent = parseChapterContent(pageSource);
		    
					    if ((chapterContent != null) && (chapterContent.length() > 0)) {
					    	File cacheFile = null;
					    	try {
							    cacheFile = File.createTempFile("Cache", ".html", cacheDir);
							    FileUtil.createFile(cacheFile, chapterContent);							
							    saveChapterPath(startPos, cacheFile.getPath());
					    	} catch (IOException e) {
								e.printStackTrace();
							}
						    autoReadIncreaseDownloadPage();							    
					    }
		    		} else {
		    			Logger.debug("chapter is exist!");
		    		}
					
					startPos++;
					autoReadIncreaseContentNum();
		    	}
			}
		}).start();
	}
	
	/**
	 * Starts from the same position as the forward walk but counts down and stops when the
	 * position reaches 0, so position 0 is not visited; chapter 3 with a count of 5 visits 4, 3, 2
	 * and 1.
	 */
	private void startBackwardDownload() {    	
		new Thread(new Runnable() {
			@Override
			public void run() {
				int startPos = autoReadGetChapter() + 1;
				int endPos = autoReadGetTotal();				
				Logger.debug("autoReadDownload startPos: " + startPos);
				Logger.debug("autoReadDownload total: " + endPos);				
				
		    	for (int i = 0; (i < autoReadGetDownloadCount()) && (startPos > 0); i++) {  
		    		if  (!hasChapterContent(startPos)) {
		    			pageSource = downloadChapterPage(startPos);			    			
		    		
			    	    String chapterContent = parseChapterContent(pageSource);
		    
					    if ((chapterContent != null) && (chapterContent.length() > 0)) {
					    	File cacheFile = null;
					    	try {
							    cacheFile = File.createTempFile("Cache", ".html", cacheDir);
							    FileUtil.createFile(cacheFile, chapterContent);							
							    saveChapterPath(startPos, cacheFile.getPath());
					    	} catch (IOException e) {
								e.printStackTrace();
							}
						    autoReadIncreaseDownloadPage();							    
					    }
		    		} else {
		    			Logger.debug("chapter is exist!");
		    		}
					
					startPos--;
					autoReadIncreaseContentNum();
		    	}
			}
		}).start();
	}	 
    
    /**
     * Walks in the same direction as the chapter order preference.
     */
    @Override
    public void autoReadDownload() {
    	if (isAscOrder()) {
    		startForwardDownload();
    	} else {
    		startBackwardDownload();
    	}
    }	
	
	/**
	 * The download record's isEnd flag, or false when there is no record.
	 */
	private Boolean isSelectedEnd() {
		Boolean isEnd = false;
		long novelId = getSelectedNovelID();
		ReadRecordExt record = novelDownloadManager.queryByID(novelId);	
		
		return (record != null) ? record.getIsEnd() : isEnd;
	}	
	
	private Boolean isEndOfDownload() {
		Boolean isEnd = false;
		if (getFromType() != 101) {
			Logger.error("wrong from");
		} else {
			isEnd = isSelectedEnd();			
		}

		Logger.debug("isEnd: " + isEnd);		
		return isEnd;
	}
	
	/**
	 * Refuses when the download is marked ended or an update is already running. Otherwise, on a
	 * new thread, it reuses the stored index and cached page, or fetches and caches the index
	 * page. It then reports success and calls saveDownloadedIndex, clearing the running flag on
	 * each exit path.
	 */
	private void downloadNovelIndex(final Callbacks.ResultHandler resultHandler) {
		if (isEndOfDownload()) {
			resultHandler.onResult(false, Gorilla.getInstance().getString(R.string.novel_is_end));
		} else {
    		if (isUpdateRunning()) {
    			resultHandler.onResult(false, Gorilla.getInstance().getString(R.string.content_downloading));
    		} else {
    		    new Thread(new Runnable() {
			        @Override
			        public void run() {
    			        setUpdateRunning(true);
    			    	if (isIndexCached()) {
    			    		Logger.debug("is exist!");
    			    		resultHandler.onResult(true, Gorilla.getInstance().getString(R.string.story_download_ongoing));
    			    		String pageSource = readIndexPage();
    			    		saveDownloadedIndex(pageSource);
        			        setUpdateRunning(false);
    			    		return;
    			    	}				
    			    	final String url = buildIndexUrl(getSelectedSiteId(), getSelectedUrl());
    			    	Logger.debug("url " + url);
    		    
    			    	httpClient.get(url, getReferer(), new LoaderListener.HeaderLoaderCallback() {					
					        @Override
    				        public void onSuccess(Header[] headers, byte[] content) {
					    	    Logger.debug("success");
					    		
						    	try {
							    	pageSource = new String(content, getPageCoding());
					    			Logger.debug("length: " + pageSource.length());
					    			saveIndexPage(pageSource);
					    			resultHandler.onResult(true, Gorilla.getInstance().getString(R.string.story_download_ongoing));		    			
							    	saveDownloadedIndex(pageSource);	
							    	setUpdateRunning(false);
						    	} catch (UnsupportedEncodingException e) {
							    	e.printStackTrace();
							    	resultHandler.onResult(false, e.getMessage());							
							    	setUpdateRunning(false);
						    	}				    			
						    }
			    			
				    	    @Override
			    		    public void onFailed(Header[] headers, byte[] content) {
				    		    Logger.error("failed");
				    		    resultHandler.onResult(false, Gorilla.getInstance().getString(R.string.url_error));
				    		    setUpdateRunning(false);
        					}									
    	    		    });
    	    	    }
		        }).start();
    		}			
		}		
	}
	
	abstract String parseChapterContent(String pageContent);
	
	abstract void saveDownloadedIndex(String pageContent);
	
	/**
	 * Refuses when a download is running or a download record with this novel's url already
	 * exists. Otherwise the handler hears success at once, while a new thread adds the download
	 * record and builds the download index from the cached index page.
	 */
	private void downloadAllChapters(final Callbacks.ResultHandler resultHandler) {
		if (getDownloadRunning()) {
			resultHandler.onResult(false, Gorilla.getInstance().getString(R.string.content_downloading));
		} else {
		    if (isDownloadQueued()) {
				resultHandler.onResult(false, Gorilla.getInstance().getString(R.string.download_is_in_queune));
				return;
		    }

		    new Thread(new Runnable() {
    
			    @Override
			    public void run() {
				    setDownloadRunning(true);
				    addDownloadTask();	
				    String pageContent = readIndexPage();
    			    saveDownloadedIndex(pageContent);
    			    setDownloadRunning(false);
			    }
		    }).start();
		    resultHandler.onResult(true, Gorilla.getInstance().getString(R.string.story_download_ongoing));
        }
	}
	
 	/**
 	 * 100 queues the whole novel and 101 refreshes a download's index; other types only log, and
 	 * the handler is not called.
 	 */
 	public void downloadAll(final Callbacks.ResultHandler resultHandler) {			
 		switch (getFromType()) {
		    case 100:
			    downloadAllChapters(resultHandler);
			    break;
			    
		    case 101:
			    downloadNovelIndex(resultHandler);
			    break;
	    
		    default:
			    Logger.error("wrong from: " + getFromType());
			    break;				
		} 		
	}	    	 	
	
	/**
	 * A novel counts as downloaded when a download record shares its list record's url.
	 */
	private Boolean isNovelDownloaded() {
		long novelId = getSelectedNovelID();		
		BookRecord record = firstListManager.queryByID(novelId);
		if (novelDownloadManager.queryByUrl(record.getUrl()) != null) {
			return true;
		} else {
			return false;
		}		
	}
	
	private Boolean isDownloadQueued() {
		Boolean downloaded = false;		

		if (getFromType() != 100) {
			Logger.error("wrong from!");
			return downloaded;
		}
		
		return isNovelDownloaded();
	}	
	
	/**
	 * Copies the list record into a new download record with zeroed read positions; every download
	 * row gets the same uid, the hash of downloadUrlKey.
	 */
	private void insertDownloadFromNovel() {
		long novelId = getSelectedNovelID();		
		BookRecord record = firstListManager.queryByID(novelId);
		if (record != null) {
    		ReadRecordExt item = new ReadRecordExt();
    		int urlHashCode = downloadUrlKey.hashCode();
    		item.setUid(urlHashCode);
    		item.setNovelSite(record.getNovelSite());
    		item.setTitle(record.getTitle());
    		item.setSummary(record.getSummary());
    		item.setMore(record.getMore());
    		item.setUrl(record.getUrl());
   		    item.setAuthor(record.getAuthor());
    		item.setIsEnd(record.getIsEnd());
    		item.setTotal(record.getTotal());
		    item.setReadPos(0);
		    item.setReadChapterPos(0);
		    item.setCreatedAt(System.currentTimeMillis());
    		novelDownloadManager.insert(item);	
		}			
	}
	
	private void addDownloadTask() {
	    if (getFromType() != 100) {
		    Logger.error("wrong from.");
		    
		    return;
	    }
	    
		insertDownloadFromNovel();		
	}	
	
	/**
	 * Picks the parser for the first row of the downloading list, or null when the list is empty.
	 */
	public static NovelSite getDownloadingSite() {
		List<MediaHistory> list = ManagerRegistry.getNovelDownloadingManager().queryDownloadingList();
		
		if ((list != null) && (list.size() > 0)) {
		    return NovelSite.getSiteByType(list.get(0).getNovelSite());
		} else {
			return null;
		}
	}
	
	@Override
	public String getPath() {
		return novelDownloadingManager.getPath();
	}
	
	@Override
	public Boolean hasData() {
		List<MediaHistory> list = novelDownloadingManager.queryDownloadingList();
		
		if ((list != null) && ((list.size() > 0))) {
			Logger.debug("yes, has more data!");
			return true;
		} else {
			Logger.debug("no more data!");
			return false;
		}
	}	
	
	/**
	 * The task is always the first row of the downloading list; the list query decides which rows
	 * remain in it.
	 */
	@Override
	public Object getNextObject() {
		List<MediaHistory> list = novelDownloadingManager.queryDownloadingList();
		MediaHistory next = null;			
			
		if ((list != null) && (list.size() > 0)) {				
		    next = list.get(0);				
		}			
			
		return next;
	}
	
	/**
	 * A null object gives id 0.
	 */
	@Override
	public Long getID(Object object) {
		MediaHistory history = (MediaHistory)object;
		
		return (history != null) ? history.getId() : Long.valueOf(0L);	
	}	
	
	@Override
	public String getNextURL(Object object) {
		MediaHistory history = (MediaHistory)object;
		String url = (history != null) ? history.getUrl() : null;	
		Logger.debug("url: " + url);
		
		return url;
	}	
	
	/**
	 * The file name is the hash of the row url plus the extension as written; onSuccess rebuilds
	 * the same path under getPath().
	 */
	@Override
	public String getNextFileName(Object object) {
		MediaHistory history = (MediaHistory)object;
		String filename = null;
		
		if (history != null) {
		    filename = history.getUrl().hashCode() + ".hmtl";	
		    Logger.debug("fileName " + filename);
		}
		
		return filename;
	}	

	/**
	 * Status codes written here and in onSuccess and onFailed are 2 on start, 1 on success and 3
	 * on failure.
	 */
	@Override
	public void onStart(Object object) {
		MediaHistory history = (MediaHistory)object;
		history.setStatus(2);
		
		novelDownloadingManager.updateObject(history);
	}	
	
	/**
	 * After the file is saved, it is read back with the parser for the row's site type and
	 * rewritten with the parsed chapter text, and its path is recorded on the row.
	 */
	@Override
	public void onSuccess(Object object) {
		MediaHistory history = (MediaHistory)object;
		history.setStatus(1);
		String filePath = getPath() + "/" + getNextFileName(object);
		Logger.debug("path " + filePath);
		history.setPath(filePath);
		
		int novelSiteType = history.getNovelSite();
		Logger.debug("novelSite " + novelSiteType);
		NovelSite site = getSiteByType(novelSiteType);
		
		String chapterContent = site.parseChapterContent(FileUtil.readFile(new File(filePath), site.getPageCoding()));
		FileUtil.createFile(filePath, chapterContent);
		
		history.setSummary(" ");					
		novelDownloadingManager.updateObject(history);		
	}	 
	
	@Override
	public void onFailed(Object object) {
		MediaHistory history = (MediaHistory)object;
		history.setStatus(3);
		novelDownloadingManager.updateObject(history);		
	}		
	
	/**
	 * When the chapter is unchanged, the new in-chapter position is added to the stored one;
	 * either way 8 is then subtracted, and any result of 8 or less becomes 0. For example, a
	 * stored 5 plus 10 in the same chapter gives 15, saved as 7; a new chapter with 6 saves 0.
	 */
	private void saveHistoryReadPos(MediaSnapshot record, int readPos, int readChapterPos) {
		if (record != null) {
			record.setUpdateAt(System.currentTimeMillis());
			int tmpReadChapterPos = (readPos == record.getReadPos())? (record.getReadChapterPos() + readChapterPos) : readChapterPos;
			tmpReadChapterPos = (tmpReadChapterPos > 8) ? (tmpReadChapterPos - 8) : 0;
			Logger.debug("auto read pos: " + readChapterPos);
			Logger.debug("auto read tmp: " + tmpReadChapterPos);
			
			record.setReadChapterPos(tmpReadChapterPos);
			record.setReadPos(readPos);		
	        novelHistoryManager.updateObject(record);			
		} else {
			Logger.error("wrong, no history find.");
		}
	}
	
	/**
	 * Unlike the history version it does not add to the stored value: 20 saves 12, and 8 or less
	 * saves 0.
	 */
	private void saveBookshelfReadPos(ContentItem2 bookshelfItem, int readPos, int readChapterPos) {
		bookshelfItem.setUpdateAt(System.currentTimeMillis());
		int tmpReadChapterPos = readChapterPos > 8 ? readChapterPos - 8 : 0;
		Logger.debug("auto read pos: " + readChapterPos);
		Logger.debug("auto read tmp: " + tmpReadChapterPos);
			
		bookshelfItem.setReadChapterPos(tmpReadChapterPos);
		bookshelfItem.setReadPos(readPos);		
	    bookshelfManager.updateObject(bookshelfItem);			
	}	
	
	/**
	 * Finds the history row by the url of the list record (100), the download record (101) or the
	 * bookshelf item (103).
	 */
	private MediaSnapshot queryHistoryForSelected() {
		MediaSnapshot historyItem = null;
		
		long novelId = getSelectedNovelID();
		BookRecord record = null;
		ReadRecordExt downloadRecord = null;	
		
		switch (getFromType()) {
		case 100:
			record = firstListManager.queryByID(novelId);
			historyItem = novelHistoryManager.queryByUrl(record.getUrl());		
			break;
			
		case 101:
			downloadRecord = novelDownloadManager.queryByID(novelId);
			historyItem = novelHistoryManager.queryByUrl(downloadRecord.getUrl());		
			break;
			
		case 103:				
		    ContentItem2 bookshelfItem = queryBookshelfSelected();
		    historyItem = (bookshelfItem != null)? novelHistoryManager.queryByUrl(bookshelfItem.getUrl()) : null;					
		    break;			
			
		default:
			Logger.error("wrong from: " + getFromType());
			break;					
		}			
		
		return historyItem;
	}		
	
	/**
	 * Creates a history row from the list record, with the chapter position and an in-chapter
	 * position of 0; all history rows share the uid hash of historyUrlKey.
	 */
	private void saveHistoryForSelected(int readPos) {
		Logger.debug("readPos " + readPos);
		long novelId = getSelectedNovelID();		
		BookRecord record = firstListManager.queryByID(novelId);
		if (record != null) {
			Logger.debug("add to history!");	
			int uid = historyUrlKey.hashCode();			
			MediaSnapshot item = new MediaSnapshot();
    		item.setUid(uid);
    		item.setNovelSite(record.getNovelSite());
    		item.setTitle(record.getTitle());
    		item.setSummary(record.getSummary());
    		item.setMore(record.getMore());
    		item.setUrl(record.getUrl());
   		    item.setAuthor(record.getAuthor());
    		item.setIsEnd(record.getIsEnd());    		
    		item.setTotal(record.getTotal());
		    item.setReadPos(readPos);
		    item.setReadChapterPos(0);
		    item.setReadAt(System.currentTimeMillis());
    		item.setSite(record.getSite());
    		item.setPageCoding(record.getPageCoding());
    		novelHistoryManager.insert(item);	
		} else {
			Logger.error("wrong");
		}		
	}	
	
	/**
	 * Same as saveHistoryForSelected, but copies from the download record and sets no site or page
	 * coding.
	 */
	private void saveHistoryFromDownload(int readPos) {
		Logger.debug("readPos " + readPos);
		long novelId = getSelectedNovelID();		
		ReadRecordExt record = novelDownloadManager.queryByID(novelId);
		if (record != null) {
			Logger.debug("add to history!");

			MediaSnapshot item = new MediaSnapshot();
    		item.setUid(historyUrlKey.hashCode());
    		item.setNovelSite(record.getNovelSite());
    		item.setTitle(record.getTitle());
    		item.setSummary(record.getSummary());
    		item.setMore(record.getMore());
    		item.setUrl(record.getUrl());
   		    item.setAuthor(record.getAuthor());
    		item.setIsEnd(record.getIsEnd());
    		item.setTotal(record.getTotal());
		    item.setReadPos(readPos);
		    item.setReadChapterPos(0);
		    item.setReadAt(System.currentTimeMillis());
    		novelHistoryManager.insert(item);	
		} else {
			Logger.error("wrong");
		}		
	}		
	
	private boolean isInBookshelf(String url) {
		ContentItem2 item = bookshelfManager.queryByUrl(url);
		
		return (item != null) ? true : false;
	}
	
	/**
	 * Only a novel opened from the list is added: 103 returns early and other types log and
	 * return. The record needs a non-empty url that no bookshelf row already has, which keeps one
	 * row per url.
	 */
	public void add2BookShelf(int readPos) {
		long novelId = getSelectedNovelID();
		BookRecord record = null;	
		
		switch (getFromType()) {
		case 100:
			record = firstListManager.queryByID(novelId);
			break;
			
		case 103:
			Logger.info("from bookshelf, no need to add to bookshelf again!");
			return;
			
		default:
			Logger.error("wrong from: " + getFromType());
			return;					
		}			
		
		if (record != null && org.apache.commons.lang3.StringUtils.isNotEmpty(record.getUrl())) {		
		    Logger.debug("add to bookshelf read pos : " + readPos);	
		
		    if (!isInBookshelf(record.getUrl())) {
		        int uid = bookshelfUrlKey.hashCode();			
		        ContentItem2 item = new ContentItem2();
		        item.setUid(uid);
		        item.setNovelSite(record.getNovelSite());
		        item.setTitle(record.getTitle());
		        item.setSummary(record.getSummary());
		        item.setMore(record.getMore());
		        item.setUrl(record.getUrl());
		        item.setAuthor(record.getAuthor());
		        item.setIsEnd(record.getIsEnd());
		        item.setTotal(record.getTotal());
		        item.setReadPos(readPos);
		        item.setReadChapterPos(0);
		        item.setReadAt(System.currentTimeMillis());
		        item.setSite(record.getSite());
		        item.setPageCoding(record.getPageCoding());
                bookshelfManager.insert(item);	
		    } else {
		    	Logger.info(record.getTitle() + " is already in bookshelf!");
		    }
        }			
	}
	
	private void updateBookshelfReadPos(int readPos) {
    	ContentItem2 item = queryBookshelfSelected();		
    	
    	if (item != null) {
    		Logger.info("update bookshelf read position! chapter " + readPos + "read content pos: " + getReadContentPos());
    		saveBookshelfReadPos(item, readPos, getReadContentPos());
    	} 				
	}	
	
	/**
	 * For 100 the bookshelf row is matched by the list record's url; for 103 the selected id is
	 * the bookshelf row id. 101 and other types give null.
	 */
	private ContentItem2 queryBookshelfSelected() {
		long novelId = getSelectedNovelID();
		ContentItem2 item = null;	
		
		switch (getFromType()) {
		case 100:
			BookRecord record = firstListManager.queryByID(novelId);
			item =  ((record != null) && (record.getUrl() != null)) ? bookshelfManager.queryByUrl(record.getUrl()) : null;		
			break;	
			
		case 103:
			item = bookshelfManager.queryByID(novelId);		
			break;
			
		default:
			Logger.error("wrong from " + getFromType());
			break;						
		}	
		
		return item;		
	}
	
	/**
	 * An existing history row is updated and the in-chapter position reset to 0. Without one, a
	 * new row is made from the list (100) or download (101) record. Other types only log.
	 */
	private void updateHistoryPos(int readPos) {		
		Logger.debug("update history read pos chapter:" + readPos);			
		
		switch (getFromType()) {
		case 100:			
		case 101:
			MediaSnapshot historyItem = queryHistoryForSelected();
     		
    		if (historyItem != null) {
    			saveHistoryReadPos(historyItem, readPos, getReadContentPos());			
    			setReadContentPos(0);
    		} else if (getFromType() == 100) {				
			    saveHistoryForSelected(readPos);				    			    			
    		} else {
				saveHistoryFromDownload(readPos);
    		}
		    
			break;
			
		default:
			Logger.debug("wrong from: " + getFromType());
			break;					
		}						
	}	
	
	/**
	 * History is updated before the bookshelf; when a history row exists, the content position is
	 * reset to 0 first, so the bookshelf update then reads 0.
	 */
	public void updateReadPos(int readPos) {	
		Logger.debug("updateReadPos chapter:" + readPos);	
		updateHistoryPos(readPos);
		updateBookshelfReadPos(readPos);
	}
	
	/**
	 * Only for 103: returns the bookshelf item's stored in-chapter position when it was saved for
	 * this same chapter, else 0.
	 */
	public int getContentReadPos(int readPos) {
		Logger.debug("getContentReadPos pos: " + readPos);		
		int contentReadPos = 0;
		
		if (getFromType() != 103) {
			Logger.error("wrong from: " + getFromType());
		} else {
			ContentItem2 item = queryBookshelfSelected();
			if ((item != null) && (item.getReadPos() == readPos)) {
				contentReadPos = item.getReadChapterPos();
			}
		}
		
		Logger.error("read Content Pos: " + contentReadPos);	
		
		return contentReadPos;
	}
	
	/**
	 * Column index of the chapter file path in the cursor that queryCurrentChapters returns.
	 */
	private int getChapterColumnOrdinal() {
		int ordinal = 0;
		
		switch (getFromType()) {
		case 100:
		case 103:
			ordinal = NovelBookshelfDao.Properties.Path.ordinal;			
			break;	
			
		case 101:
			ordinal = NovelDownloadingV1Dao.Properties.Path.ordinal;
			break;
			
		default:
			Logger.error("wrong from: " + getFromType());
			break;						
		}		
		
		return ordinal;
	}	
	
    /**
     * On a new thread, writes each chapter file that exists, in cursor order and followed by CRLF,
     * into EXPORT_DIR/<title>.txt. It reports i*100/total after each file; with 4 chapters the
     * values are 25, 50, 75 and 100. A zero total skips the loop, so no division happens, and
     * onFinish follows even when opening the file fails.
     */
    private void exportStoryFile(final Callbacks.ProgressCallback callback) {
	    new Thread(new Runnable() {
				
		    @Override
		    public void run() {
		 	    callback.onStart();
			    String filePath = FileUtil.EXPORT_DIR + getSelectedTitle() + ".txt";
			    Logger.debug("filePath: " + filePath);
			    
			    int chapterPathOrdinal = getChapterColumnOrdinal();
			
			    File cacheFile = new File(filePath);
			    FileOutputStream out;
			    try {
				    out = new FileOutputStream(cacheFile);
			
					Cursor cursor = queryCurrentChapters();
					if (cursor != null) {
						int total = cursor.getCount();
						Logger.debug("total: " + total);
						int i = 1;
					    // The query leaves the cursor on its first row, so it is moved back before
					    // it; the loop then moves to each row before reading it.
					    cursor.moveToPosition(-1);
					    while (cursor.moveToNext()) {
					    	Logger.debug("count: " + i);
						    String cachePath = cursor.getString(chapterPathOrdinal);
						    Logger.debug("cacheFile: " + cachePath);
							if (FileUtil.isFileExist(cachePath)) {
								String content = FileUtil.readFile(cachePath) + "\r\n";
					    	    out.write(content.getBytes());
					    	    int progressValue = i * 100 / total;
					    	    callback.onProgress(progressValue);
					    	    i++;
							}	
					    }
					    cursor.close();
					}						   
					out.close();
			    } catch (FileNotFoundException e) {
				    e.printStackTrace();
			    } catch (IOException e) {
				    e.printStackTrace();
			    }

			    callback.onFinish();
		    }
	    }).start();			
    }
    
    /**
     * Only 101 writes the text file; 100 reports failure with a string resource, and other types
     * log without calling the callback.
     */
    public void importStory(final Callbacks.ProgressCallback callback) {    	
    	switch (getFromType()) {
		case 100:
			callback.onFailed(Gorilla.getInstance().getString(R.string.tracker_import_story_failed));
							    
		    break;
	    		
		case 101:
			exportStoryFile(callback);
					
			break;
					
		default:
			Logger.error("wrong from: " + getFromType());
			break;						
		}    	    	
    }	
    
    private Boolean isHistoryInDownload() {
    	Boolean isInDownloadQueue = false;
    	
    	Logger.debug("isHistoryInDownload: " + isInDownloadQueue);
    	
    	return isInDownloadQueue;
    }
    
    /**
     * Reads the chapter title at readPos from the chapter store and passes it with readPos to
     * NovelChapterActivity.
     */
    private void openHistoryChapter(Context context, int readPos) {
		Logger.debug("success");
		Cursor cursor = queryChapters();
		Logger.debug("cursor count: " + cursor.getCount());			
		Logger.debug("pos; " + readPos);
		cursor.moveToPosition(readPos);
		String title = cursor.getString(SecondListDao.Properties.Title.ordinal);
		Logger.debug("title: " + title);
		
		Intent intent = new Intent(context, NovelChapterActivity.class);
		intent.putExtra("title", title);		
		intent.putExtra("type", readPos);
		context.startActivity(intent);		 	
        
    }
    
    /**
     * Loads the index and opens the chapter at pos as soon as a progress count exceeds it, or at
     * the final success otherwise; opened keeps the two paths from opening it twice.
     */
    private void openIndexedChapter(final Context context, final int pos, final Callbacks.SimpleCallback callback) {
    	opened = false;    	
    	
    	loadIndex(new Callbacks.CountCallback() {					
			
			@Override
			public void onProgress(int count) {
				Logger.debug("count: " + count);
				if ((pos < count) && (!opened)) {
				    openHistoryChapter(context, pos);
				    opened = true;
				    callback.onSucceed();							
				}
			}
			
			@Override
			public void onSucceed() {
				Logger.debug("success");
				if (!opened) {
				    openHistoryChapter(context, pos);
				    opened = true;
				    callback.onSucceed();							
				}							
			}
			
			@Override
			public void onFailed() {							
				callback.onFailed();
			}
		});    	
    }
    
    private void openDownloadedChapter(Context context, int readPos, Callbacks.SimpleCallback callback) {
		Logger.debug("fromDownload");
		Cursor cursor = queryDownloadChapters();
		Logger.debug("cursor count: " + cursor.getCount());			
		Logger.debug("pos; " + readPos);
		cursor.moveToPosition(readPos);
		String title = cursor.getString(NovelDownloadingV1Dao.Properties.Title.ordinal);
		Logger.debug("title: " + title);
		
		Intent intent = new Intent(context, NovelChapterActivity.class);
		intent.putExtra("title", title);		
		intent.putExtra("type", readPos);
		context.startActivity(intent);		
		callback.onSucceed();
    }
    
    /**
     * Switches the app's site type, selects the history row's novel id and clears the stores, then
     * opens the saved chapter position through the index load.
     */
    static void openHistoryItem(long id, int siteType, final Context context, final Callbacks.SimpleCallback callback) {
		Logger.debug("onHistoryListClick");
		Logger.debug("id " + id);

		Gorilla.getInstance().updateSiteType(siteType);
		NovelSite site = getSiteByType(siteType);
		site.setNovelId(id);
		site.resetNovelList();			
		MediaSnapshot record = ManagerRegistry.getNovelHistoryManager().queryByID(id);
		final int readPos = record.getReadPos();
		
		if (site.isHistoryInDownload()) {
			site.openDownloadedChapter(context, readPos, callback);
		} else {
			site.openIndexedChapter(context, readPos, callback);				
		}
	}
    
    /**
     * Sets type 103 before the bookshelf lookup, because queryBookshelfSelected reads the row by
     * id only for 103; with no row nothing opens and the callback is not called.
     */
    static void openBookshelfItem(long id, int siteType, final Context context, final Callbacks.SimpleCallback callback) {
		Logger.debug("id " + id);		
		Gorilla.getInstance().updateSiteType(siteType);	
		NovelSite site = getSiteByType(siteType);
		site.setNovelId(id);
		site.resetNovelList();		
		site.setFromType(103);
		
		ContentItem2 item = site.queryBookshelfSelected();
		
		if (item != null) {
			site.openIndexedChapter(context, (int)item.getReadPos(), callback);
		} else {
			Logger.error("not file book from bookshelf!");
		}		
	}
    
    /**
     * Sets type 100 so later selections come from the list. On a new thread it then posts the
     * subclass-built search form to the list base url with redirects on, at most 3 and circular
     * allowed. The decoded reply goes to onSearchLoaded before success is reported.
     */
    protected void searchNovel(final String keyword, final Callbacks.FinishCallback callback) {
    	setFromType(100);
    	
    	new Thread(new Runnable() {
			@Override
			public void run() {				
				final String url =  getListBaseUrl();
				// 建立表單列表	
                UrlEncodedFormEntity entity = buildSearchEntity(keyword);
				
    	    	httpClient.clean();
                httpClient.setEnableRedirects(true);
                httpClient.setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
                httpClient.setParameter(ClientPNames.MAX_REDIRECTS, 3);                      	
				
    	    	httpClient.post(Gorilla.getInstance(), url, entity, formContentType, new LoaderListener.HeaderLoaderCallback() {
					
					@Override
					public void onSuccess(Header[] headers, byte[] content) {
						Logger.debug("success");
						try {
							pageSource = new String(content,getPageCoding());
							Logger.debug("pageSource " + pageSource);
							onSearchLoaded();				
							callback.onSucceed(false);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							callback.onFailed();
						}
					}
					
					@Override
					public void onFailed(Header[] headers, byte[] content) {
						Logger.debug("failed");
						callback.onFailed();						
					}
				});	    	    	
		  }
    	}).start();
    }
    
    abstract void onSearchLoaded();
    
    /**
     * Inserts a placeholder list row with localized title and summary under the list base url
     * hash, so queryNovelListByUrl shows it when a search finds nothing.
     */
    void insertEmptySearchResult() {
		Logger.debug("no search item.");
		final String title = Gorilla.getInstance().getString(R.string.hima_no_content);
		final String summary = Gorilla.getInstance().getString(R.string.hima_input_search_again);
		int type = Gorilla.getInstance().getSiteType();
		final int uid = getListBaseUrl().hashCode();	
		
		BookRecord record = new BookRecord();
		record.setUid(uid);
		record.setNovelSite(type);
		record.setTitle(title);
		record.setSummary(summary);
		record.setMore(" ");
		record.setTotal(0);
		record.setReadPos(0);
		firstListManager.insert(record);
    }  
    
    abstract UrlEncodedFormEntity buildSearchEntity(String keyword);
    
	protected String getListBaseUrl() {
		return getNovelListUrl();
	}       
	
	/**
	 * Defaults are no referer and GB2312 decoding for every fetched page; a subclass may override
	 * either.
	 */
	protected String getReferer() {
		return null;		
	}
	
	protected String getPageCoding() {
		return "GB2312";
	}
	
	/**
	 * readChapter gives the prefix used to build index, page and chapter urls.
	 */
	abstract String readChapter();
	
	protected void onPageParsed() {
		
	}
}
