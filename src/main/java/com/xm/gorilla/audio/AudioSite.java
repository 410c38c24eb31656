/*
 * Base class for audio sources that fetch web pages over HTTP, parse them into local database
 * tables, and drive the browse, play, history, favorite and download screens. Each load or search
 * call starts a worker thread and fetches a URL that the subclass builds. The decoded body goes
 * into the shared content field, then the matching abstract parse method runs, then the callback
 * reports. Selection ids and page counters for each list level live in instance fields, and the
 * init methods reset them and clear tables before a list loads. listType picks a handler in
 * listHandlers, so play-list, title and reverse calls follow whichever init or setter last set it,
 * while "play from downloads" is kept in shared preferences rather than a field.
 */
package com.xm.gorilla.audio;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.SparseArray;

import com.loopj.android.http.PersistentCookieStore;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.audio.ui.DownloadedAlbumActivity;
import com.xm.gorilla.audio.ui.FirstListActivity;
import com.xm.gorilla.audio.ui.PlayActivity;
import com.xm.gorilla.audio.ui.SecondActivity;
import com.xm.gorilla.audio.ui.ThirdActivity;
import com.xm.gorilla.callback.AutoReader;
import com.xm.gorilla.callback.Callbacks.AudioCallback;
import com.xm.gorilla.callback.Callbacks.CompleteCallback;
import com.xm.gorilla.callback.Callbacks.ResultHandler;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.callback.LoaderListener.HeaderLoaderCallback;
import com.xm.gorilla.database.AlbumListStore;
import com.xm.gorilla.database.DownloadListStore;
import com.xm.gorilla.database.DownloadedStore;
import com.xm.gorilla.database.DownloadingManager;
import com.xm.gorilla.database.FavoriteListManager;
import com.xm.gorilla.database.FirstListManager;
import com.xm.gorilla.database.HistoryListManager;
import com.xm.gorilla.database.ManagerRegistry;
import com.xm.gorilla.database.RootListStore;
import com.xm.gorilla.database.SecondListStore;
import com.xm.gorilla.database.ThirdListStore;
import com.xm.gorilla.ui.FMPlayActivity;
import com.xm.gorilla.util.FileUtil;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.ResourceLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.gorilla.dao.DownloadListDao;
import me.gorilla.dao.DownloadingDao;
import me.gorilla.dao.FirstListDao;
import me.gorilla.dao.SecondListDao;
import me.gorilla.dao.ThirdListDao;
import me.gorilla.model.BookRecord;
import me.gorilla.model.ChapterInfo2;
import me.gorilla.model.ChargeableRecord;
import me.gorilla.model.ContentItem;
import me.gorilla.model.ContentRecord;
import me.gorilla.model.PaidBookRecord;
import me.gorilla.model.ReadingRecord;
import me.gorilla.model.SimpleRecord;

import org.apache.http.Header;

/**
 * Subclasses supply the list URLs, parsers, storage path, type and charset; the static getSite
 * returns the instance that matches the application's current site type.
 */
public abstract class AudioSite extends AutoReader {

	/**
	 * Search modes stored by searchInit. They decide which table search results are cleared from
	 * (searchInit), read from (getSearchCursor) and opened through (onSearchItemClick).
	 */
	public final int SEARCH_TYPE_LIST = 1;

	public final int SEARCH_TYPE_CONTENT = 2;

	public final int SEARCH_TYPE_FAVORITE = 3;

	/**
	 * Page size that thirdListInit restores. Opening a history entry can replace it with the page
	 * size saved in that record.
	 */
	private final int DEFAULT_PAGE_SIZE = 20;

	/**
	 * Key into listHandlers: 0 first list, 1 favorites, 2 third list, 3 history, 5 downloaded
	 * album. Any other value makes SparseArray.get return null, so every dispatching method would
	 * fail on it.
	 */
	private int listType;

	/**
	 * Page counter sent to the subclass through getFirstListPage when it builds the first-list
	 * URL. It starts at 1 after firstListInit and loadFirstListMore raises it by one.
	 */
	private int firstListPage;

	/**
	 * Boxed, so it stays null until firstListInit or its setter runs. hasMoreFirstList returns
	 * that null as is.
	 */
	private Boolean firstListHasMore;

	private Boolean secondListHasMore;

	private int secondListPage;

	private int thirdListPage;

	private Boolean thirdListHasMore;

	/**
	 * Sort direction of the third list. It is null until thirdListInit, historyInit or setAsc
	 * runs, and getOrder and getThirdListOrder unbox it, so one of those must come first.
	 */
	private Boolean asc;

	/**
	 * Sort direction of downloaded tracks. It is restored from the downloaded record when an album
	 * is opened and read by getDownloadingOrder; it is unboxed there, so it must be set before
	 * that query.
	 */
	private Boolean downloadedAsc;

	private int pageSize;

	/**
	 * Maps the application's site type code to a singleton subclass: several distinct codes lead
	 * to the same source. A code outside the listed ones is logged and null is returned, so
	 * callers get no site for it.
	 */
	public static AudioSite getSite() {
		int siteType = Gorilla.getInstance().getSiteType();
		if (siteType != 132) {
			if (siteType == 1800) {
				return PingShuAudio.getInstance();
			} else if (siteType == 20021) {
				return CyAudioSource.getInstance();
			} else if (siteType == 20022) {
				return CyAudioSource.getInstance();
			} else if (siteType != 1320
					&& siteType != 1321
					&& siteType != 1322
					&& siteType != 1323
					&& siteType != 1324
					&& siteType != 1325) {
				if (siteType == 1600
						|| siteType == 1601
						|| siteType == 1602) {
					return QingtingSite.getInstance();
				} else {
					Logger.e("wrong type");
					return null;
				}
			} else {
				return HimaSource.getInstance();
			}
		} else {
			return HimaSource.getInstance();
		}
	}

	/**
	 * Returns the direction with a leading space so it can be appended straight to a column name.
	 * For example, with asc true a caller building "id" + getOrder() gets "id ASC".
	 */
	public String getOrder() {
		if (asc) {
			return " ASC";
		} else {
			return " DESC";
		}
	}

	private FirstListManager firstListManager;

	private AlbumListStore albumListManager;

	private FavoriteListManager favoriteListManager;

	private RootListStore rootListManager;

	private SecondListStore secondListManager;

	private ThirdListStore thirdListManager;

	private DownloadListStore downloadListManager;

	private AlbumPager albumDownload;

	private DownloadingManager downloadingManager;

	private DownloadedStore downloadedManager;

	private HistoryListManager historyListManager;

	/**
	 * The managers come from the shared registry, so every site instance works on the same tables.
	 * getPath is abstract and runs here, during construction, so a subclass implementation must
	 * not rely on its own instance fields, which are not yet initialized.
	 */
	public AudioSite() {
		Logger.d("AudioSite in");
		cookieStore = new PersistentCookieStore(Gorilla.getInstance());
		loader = new ResourceLoader();
		firstListManager = ManagerRegistry.getFirstListManager();
		albumListManager = ManagerRegistry.getAlbumListManager();
		favoriteListManager = ManagerRegistry.getFavoriteListManager();
		rootListManager = ManagerRegistry.getRootListManager();
		secondListManager = ManagerRegistry.getSecondListManager();
		thirdListManager = ManagerRegistry.getThirdListManager();
		downloadListManager=ManagerRegistry.getDownloadListManager();
		albumDownload = new AlbumPager();
		downloadingManager = ManagerRegistry.getDownloadingManager();
		downloadedManager = ManagerRegistry.getDownloadedManager();
		historyListManager = ManagerRegistry.getHistoryListManager();
		
		// Creates the site's storage directory before any download path under it is used.
		FileUtil.createSDDir(getPath());
		// The list handlers must exist before any method that dispatches on listType is called.
		initListHandlers();
	}

	/**
	 * Shared buffer holding the last decoded response. Each load callback writes it just before
	 * calling the parse method, and parsers read it through getContent, so a parser sees whatever
	 * response arrived last.
	 */
	protected String content;
	protected ResourceLoader loader;
	private PersistentCookieStore cookieStore;

	public ResourceLoader getLoader() {
		return loader;
	}

	public PersistentCookieStore getCookieStore() {
		return cookieStore;
	}

	public Boolean getAsc() {
		return asc;
	}

	public void setAsc(Boolean asc) {
		this.asc = asc;
	}

	public Boolean getDownloadedAsc() {
		return downloadedAsc;
	}

	public void setDownloadedAsc(Boolean downloadedAsc) {
		this.downloadedAsc = downloadedAsc;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public abstract String getSuffix();

	public abstract int getType();

	public abstract Boolean isOnLine();

	/**
	 * Builds the album's folder under the site path. For example, an album id of 42 gives
	 * getPath() + "/42"; a null item gives the site path itself.
	 */
	public String getPath(ChargeableRecord item) {
		if (item != null) {
			return getPath() + "/" + item.getAlbumId();
		}
		return getPath();
	}

	public abstract String getPath();

	/**
	 * User agent passed with every list request; null here, and subclasses may return their own
	 * value.
	 */
	public String getUA() {
		return null;
	}
	
	/**
	 * Charset used to decode every response body before parsing. A name the platform rejects sends
	 * each load into its UnsupportedEncodingException branch.
	 */
	public String getCharsetCode(){
		return "UTF-8";
	}

	/**
	 * Parameter kept for the subclass URL builders. loadRootList sets it from its argument, while
	 * loadFirstList sets it from the application's parameter.
	 */
	private Object firstListParam;

	public Object getFirstListParam() {
		return firstListParam;
	}

	Object getListParam() {
		return firstListParam;
	}

	String getContent() {
		return content;
	}

	public FirstListManager getFirstListManager() {
		return firstListManager;
	}

	public FavoriteListManager getFavoriteListManager() {
		return favoriteListManager;
	}

	public RootListStore getRootListManager() {
		return rootListManager;
	}

	public Long getFirstListSelectId() {
		return firstListSelectId;
	}

	public void setFirstListSelectId(Long firstListSelectId) {
		this.firstListSelectId = firstListSelectId;
	}

	public DownloadListStore getDownloadListManager() {
		return downloadListManager;
	}

	public DownloadingManager getDownloadingManager() {
		return downloadingManager;
	}

	public DownloadedStore getDownloadedManager() {
		return downloadedManager;
	}

	public HistoryListManager getHistoryListManager() {
		return historyListManager;
	}

	public Long getSecondListSelectId() {
		return secondListSelectId;
	}

	public Long getThirdListSelectId() {
		return thirdListSelectId;
	}

	public SecondListStore getSecondListManager() {
		return secondListManager;
	}

	public ThirdListStore getThirdListManager() {
		return thirdListManager;
	}

	public Long getPlayListSelectId() {
		return playListSelectId;
	}

	/**
	 * @param playListSelectId the playListSelectId to set
	 */
	public void setPlayListSelectId(Long playListSelectId) {
		this.playListSelectId = playListSelectId;
	}

	public Long getRootListSelectId() {
		return rootListSelectId;
	}

	public String getLivingPageSource() {
		return livingPageSource;
	}

	public AlbumListStore getAlbumListManager() {
		return albumListManager;
	}

	public AlbumPager getAlbumDownload() {
		return albumDownload;
	}

	public int getFirstListPage() {
		return firstListPage;
	}

	public void setFirstListPage(int firstListPage) {
		this.firstListPage = firstListPage;
	}

	/**
	 * The URL and parser are subclass hooks; loadRootList calls getRootListUrl on the worker
	 * thread after storing the parameter, so the URL can depend on it.
	 */
	abstract String getRootListUrl();

	public void rootInit() {
		rootListManager.deleteAll();
	}

	/**
	 * Fetches the root list on a new thread, parses it into the root table and then reports
	 * through callback. A failed request calls onFailed. If the charset is rejected, the stack
	 * trace is printed and neither callback method runs.
	 */
	public void loadRootList(final Object param, final SimpleCallback callback) {
		Logger.d("loadFirstList");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stored before getRootListUrl so the subclass can read it through getListParam
				// when building the URL.
				firstListParam = param;
				String url = getRootListUrl();
				loader.get(url, getUA(), new HeaderLoaderCallback() {
					@Override
					public void onSuccess(Header[] headers, byte[] responseBody) {
						Logger.d("success");
						try {
							// content must hold the body before the parser runs, because
							// parseRootList takes its input from that field.
							content = new String(responseBody, getCharsetCode());
							parseRootList();
							callback.onSucceed();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(Header[] headers, byte[] responseBody) {
						Logger.e("failed");
						callback.onFailed();
					}

				});
			}
		}).start();
	}

	abstract void parseRootList();

	/**
	 * Root lists have a single page here: this only logs, and hasMoreRootList always returns
	 * false.
	 */
	public void loadRootListMore(final Object param,
			final SimpleCallback callback) {
		Logger.d("loadRootListMore");
	}

	public Boolean hasMoreRootList() {
		return false;
	}

	/**
	 * Rows are filtered by the site currently selected in the application, so a root list stored
	 * for another site is not shown.
	 */
	public Cursor getRootListCursor() {
		return rootListManager.queryBySelectId(Gorilla.getInstance()
				.getSelectedSite());
	}

	private Long rootListSelectId;

	public Boolean getFirstListHasMore() {
		return firstListHasMore;
	}

	public void setFirstListHasMore(Boolean firstListHasMore) {
		this.firstListHasMore = firstListHasMore;
	}

	/**
	 * Remembers the root row and opens the first-list screen with its title. The id must exist in
	 * the root table, since its title is read without a null check.
	 */
	public void onRootListItemClick(Long id, Context context) {
		rootListSelectId = id;
		String title = rootListManager.queryById(id).getTitle();
		Logger.d("title " + title);
		Intent intent = new Intent(context, FirstListActivity.class);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	/**
	 * Resets paging to page 1 with nothing more to load, empties the first-list and album tables,
	 * and makes the first list the active handler (type 0). It also turns off "play from
	 * downloads" so playback reads online lists.
	 */
	public void firstListInit() {
		Logger.d("firstListInit");
		firstListPage = 1;
		firstListHasMore = false;
		firstListManager.deleteAll();
		albumListManager.deleteAll();
		autoReadInit();
		listType = 0;
		updatePlayDownloadAlbum(false);
	}

	public void setListType(int type) {
		this.listType = type;
	}

	public int getListType() {
		return listType;
	}

	/**
	 * The first-list parameter comes from the application object, not from the caller's argument.
	 */
	public Object getFirstListParams() {
		return Gorilla.getInstance().getParam();
	}

	abstract String getFirstListUrl();

	/**
	 * Same fetch, decode, parse and callback sequence as loadRootList, applied to the first list.
	 * The param argument is not used: the URL parameter is always taken from getFirstListParams.
	 */
	public void loadFirstList(final Object param, final SimpleCallback callback) {
		Logger.d("loadFirstList");
		new Thread(new Runnable() {
			@Override
			public void run() {
				firstListParam = getFirstListParams();
				String url = getFirstListUrl();
				Logger.d("url " + url);
				loader.get(url, getUA(), new HeaderLoaderCallback() {
					@Override
					public void onSuccess(Header[] headers, byte[] responseBody) {
						Logger.d("success");
						try {
							content = new String(responseBody, getCharsetCode());
							parseFirstList();
							callback.onSucceed();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(Header[] headers, byte[] responseBody) {
						Logger.e("failed");
						callback.onFailed();
					}

				});
			}
		}).start();
	}

	abstract void parseFirstList();

	/**
	 * Advances the page before reloading. For example, after firstListInit the page is 1, so the
	 * first call fetches page 2. The parser decides whether more pages remain through
	 * setFirstListHasMore.
	 */
	public void loadFirstListMore(Object param, SimpleCallback callback) {
		Logger.d("loadFirstListMore in");
		firstListPage = firstListPage + 1;
		loadFirstList(param, callback);
	}

	/**
	 * Used as the AutoReader "more" check too. It is null before firstListInit.
	 */
	public Boolean hasMoreFirstList() {
		return getFirstListHasMore();
	}

	/**
	 * Like the root list, rows are filtered by the currently selected site.
	 */
	public Cursor getFirstListCursor() {
		return firstListManager.queryBySelectID(Gorilla.getInstance()
				.getSelectedSite());
	}

	/**
	 * Resolves the title through the handler for the current listType, so the id is looked up in
	 * the first-list table for type 0 and in favorites for type 1.
	 */
	private String getListTitle(Long firstListSelectId) {
		return listHandlers.get(this.listType).getTitle(firstListSelectId);
	}

	private Long firstListSelectId;

	/**
	 * Opens the second-list screen only for a stored row that has a URL; otherwise it logs and
	 * stays put. The selection id is recorded either way.
	 */
	public void onFirstListItemClick(Long id, Context context) {
		firstListSelectId = id;
		BookRecord item = getFirstListManager().queryByID(id);
		if (item != null && item.getUrl() != null) {
			Intent intent = new Intent(context, SecondActivity.class);
			intent.putExtra("title", item.getTitle());
			context.startActivity(intent);
		} else {
			Logger.e("fist list item has no url.");
		}
	}

	/**
	 * The living page URL comes from the current handler: the first-list row for type 0 or the
	 * favorite row for type 1. Other handlers supply their own or none.
	 */
	public String getFMLivingURL() {
		return listHandlers.get(this.listType).getFMLivingURL();
	}

	/**
	 * True when album data is already stored for the current first-list selection; loadFMLiving
	 * then skips the network.
	 */
	private Boolean isAlbumExist() {
		return albumListManager.isExistBySelectID(firstListSelectId);
	}

	/**
	 * Raw decoded living page, kept for livingParser to read.
	 */
	private String livingPageSource;

	/**
	 * If an album row already exists for the selection, the callback succeeds without a network
	 * call. An empty URL logs an error and reports failure with the url_error text.
	 */
	public void loadFMLiving(final ResultHandler callback) {
		Logger.d("loadLiving ");
		if (isAlbumExist()) {
			Logger.d("already exist.");
			callback.onResult(true, null);
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = getFMLivingURL();
				Logger.d("url " + url);
				if (org.apache.commons.lang3.StringUtils.isEmpty(url)) {
					Logger.e("error, no url.");
					callback.onResult(false, Gorilla.getInstance().getString(R.string.url_error));
					return;
				}

				loader.get(url, new HeaderLoaderCallback() {

					@Override
					public void onSuccess(Header[] headers, byte[] responseBody) {
						Logger.d("success");
						try {
							livingPageSource = new String(responseBody, getCharsetCode());
							livingParser(callback);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(Header[] headers, byte[] responseBody) {
						Logger.e("error, on get url.");
						callback.onResult(
								false,
								Gorilla.getInstance().getString(
										R.string.url_error));
					}

				});
			}
		}).start();
	}

	/**
	 * Takes the selection from the cursor's current row, read at the first-list id column, before
	 * loading.
	 */
	public void loadFMLiving(Cursor cursor, final ResultHandler callback) {
		firstListSelectId = getID(cursor);
		loadFMLiving(callback);
	}

	/**
	 * This base version only logs and never calls callback, so the network path of loadFMLiving
	 * reports nothing unless a subclass overrides it and calls onResult.
	 */
	public void livingParser(ResultHandler callback) {
		Logger.d("livingParser in");
	}

	/**
	 * This method and the next two read the album row stored for the current first-list selection
	 * and return null when none exists.
	 */
	public String getLivingTitle() {
		ContentItem item = albumListManager.queryListBySelectID(firstListSelectId);
		if (item != null) {
			return item.getTitle();
		}
		return null;
	}

	public String getLivingSummary() {
		ContentItem item = albumListManager.queryListBySelectID(firstListSelectId);
		if (item != null) {
			return item.getSummary();
		}
		return null;
	}

	public String getLivingMore() {
		ContentItem item = albumListManager.queryListBySelectID(firstListSelectId);
		if (item != null) {
			return item.getMore();
		}
		return null;
	}

	public int getSecondListPage() {
		return secondListPage;
	}

	public void setSecondListPage(int page) {
		this.secondListPage = page;
	}

	/**
	 * @return the secondListHasMore
	 */
	public Boolean getSecondListHasMore() {
		return secondListHasMore;
	}

	/**
	 * @param secondListHasMore
	 *            the secondListHasMore to set
	 */
	public void setSecondListHasMore(Boolean secondListHasMore) {
		this.secondListHasMore = secondListHasMore;
	}

	/**
	 * Clears second-list rows and restarts paging at page 1 before a second-list load.
	 */
	public void secondListInit() {
		secondListManager.deleteAll();
		secondListPage = 1;
		secondListHasMore = false;
	}

	abstract String getSecondListUrl2();

	/**
	 * Fetches the second-list URL from the subclass on a worker thread, then parses and reports.
	 * The param argument is not used by this base implementation.
	 */
	public void loadSecondList(Object param, final SimpleCallback callback) {
		Logger.d("load second list");

		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = getSecondListUrl2();
				loader.get(url, getUA(), new HeaderLoaderCallback() {

					@Override
					public void onSuccess(Header[] headers, byte[] responseBody) {
						Logger.d("success");
						try {
							content = new String(responseBody, getCharsetCode());
							parseSecondList();
							callback.onSucceed();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(Header[] headers, byte[] responseBody) {
						Logger.e("failed");
						callback.onFailed();
					}
				});
			}
		}).start();
	}

	abstract void parseSecondList();

	/**
	 * Raises the page by one and reloads. The rows already stored stay, because only
	 * secondListInit clears the table.
	 */
	public void loadSecondListMore(Object param, SimpleCallback callback) {
		Logger.d("loadSecondListMore in");
		secondListPage = secondListPage + 1;
		loadSecondList(param, callback);
	}

	public Boolean hasMoreSecondList() {
		return secondListHasMore;
	}

	/**
	 * Second-list rows belong to the selected first-list row, so onFirstListItemClick must have
	 * run for the right rows to show.
	 */
	public Cursor getSecondListCursor() {
		return secondListManager.queryBySelectID(getFirstListSelectId());
	}

	private Long secondListSelectId;

	/**
	 * Opens the third-list screen only when the row exists and has a URL. secondListSelectId is
	 * set regardless and later keys the third-list queries.
	 */
	public void onSecondListItemClick(Long id, Context context) {
		secondListSelectId = id;
		PaidBookRecord record = secondListManager.queryByID(id);
		if (record != null && record.getUrl() != null) {
			Intent intent = new Intent(context, ThirdActivity.class);
			intent.putExtra("title", record.getTitle());
			context.startActivity(intent);
		} else {
			Logger.e("error, not found second url.");
		}
	}

	public int getThirdListPage() {
		return thirdListPage;
	}

	public void setThirdListPage(int page) {
		this.thirdListPage = page;
	}

	/**
	 * @return the thirdListHasMore
	 */
	public Boolean getThirdListHasMore() {
		return thirdListHasMore;
	}

	/**
	 * @param thirdListHasMore
	 *            the thirdListHasMore to set
	 */
	public void setThirdListHasMore(Boolean thirdListHasMore) {
		this.thirdListHasMore = thirdListHasMore;
	}

	/**
	 * Makes the third list the active handler (type 2) and resets page to 1, no-more flag,
	 * ascending order and the default page size. It also clears the third-list table and the album
	 * download pager.
	 */
	public void thirdListInit() {
		listType = 2;
		thirdListPage = 1;
		thirdListHasMore = false;
		asc = true;
		pageSize = DEFAULT_PAGE_SIZE;
		thirdListManager.deleteAll();
		albumDownload.init();
	}

	/**
	 * Jumps straight to one page and drops the stored rows. Order and page size are left as they
	 * are.
	 */
	public void thirdListLoadByPage(int page) {
		thirdListPage = page;
		thirdListHasMore = false;
		thirdListManager.deleteAll();
	}

	abstract String getThirdListUrl();

	/**
	 * Fetches the third-list page on a worker thread, parses it and reports. The subclass builds
	 * the URL from thirdListPage, asc and pageSize, which must be set first.
	 */
	public void loadThirdList(Object param, final SimpleCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = getThirdListUrl();
				loader.get(url, getUA(), new HeaderLoaderCallback() {

					@Override
					public void onSuccess(Header[] headers, byte[] responseBody) {
						Logger.d("success");
						try {
							content = new String(responseBody, getCharsetCode());
							parseThirdList();
							callback.onSucceed();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(Header[] headers, byte[] responseBody) {
						Logger.e("failed");
						callback.onFailed();
					}
				});
			}
		}).start();
	}

	public abstract void downloadAlbumParser();
	
	abstract void parseThirdList();

	/**
	 * Paging in both directions only moves the counter and reloads. playListDownHasMore reports
	 * true only above page 1, so a caller that checks it first never goes below page 1.
	 */
	public void loadUpMoreThirdList(Object param, SimpleCallback callback) {
		thirdListPage++;
		loadThirdList(param, callback);
	}

	public void loadDownMoreThirdList(Object param, SimpleCallback callback) {
		thirdListPage--;
		loadThirdList(param, callback);
	}

	/**
	 * True means reversing re-fetches the list from the server in the new order. False means the
	 * stored rows are just re-sorted locally by id.
	 */
	public Boolean isReverseOnlineSupport() {
		return true;
	}

	public void reversePlayList(Object param, SimpleCallback callback) {
		listHandlers.get(getListType()).reversePlayList(param, callback);
	}

	public Boolean hasUpMoreThirdList() {
		return thirdListHasMore;
	}

	/**
	 * With online reverse the server already returned rows in the chosen order, so no ORDER BY is
	 * applied. Otherwise rows are ordered by id in the asc direction.
	 */
	public Cursor getThirdListCursor() {
		if (isReverseOnlineSupport()) {
			return thirdListManager.queryBySelectID(secondListSelectId);
		} else {
			return thirdListManager.queryBySelectIDByOrder(secondListSelectId,
					getThirdListOrder());
		}
	}

	/**
	 * Builds an ORDER BY clause from the id column name and asc, for example the column name
	 * followed by " DESC" when asc is false.
	 */
	private String getThirdListOrder() {
		String order = ThirdListDao.Properties.id.columnName;
		if (asc) {
			order += " ASC";
		} else {
			order += " DESC";
		}
		return order;
	}

	/**
	 * The row must exist, since getIsFree is read without a null check.
	 */
	public Boolean isThirdListItemFree(Long selectId) {
		return thirdListManager.queryByID(selectId).getIsFree();
	}

	/**
	 * Returns the same paid-chapter tip text whatever the id; subclasses may override it.
	 */
	public String getThirdListItemTip(Long selectId) {
		return "付费章节，需要付费后，才能收听";
	}

	private Long thirdListSelectId;

	/**
	 * Makes the clicked track the play selection and turns off "play from downloads" before
	 * opening the player, so the player resolves the track through the third-list handler.
	 */
	public void onThirdListClick(Long thirdListSelectId, Context context) {
		this.thirdListSelectId = thirdListSelectId;
		playListSelectId = this.thirdListSelectId;
		updatePlayDownloadAlbum(false);
		Intent intent = new Intent(context, PlayActivity.class);
		context.startActivity(intent);
	}

	private Long playListSelectId;

	/**
	 * Looks up by URL so a track already queued or saved for download can be played from its local
	 * path.
	 */
	protected Boolean isDownloadingExist(String sourceUrl) {
		return downloadingManager.isExistByURL(sourceUrl);
	}

	/**
	 * Resolution happens on a new thread, so callback runs off the caller's thread. A downloaded
	 * file is used only if its recorded path still exists; otherwise getHideURL resolves the
	 * source URL.
	 */
	public void getRealUrl(final String sourceUrl, final AudioCallback callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = null;
				if (isDownloadingExist(sourceUrl)) {
					url = downloadingManager.queryByURL(sourceUrl).getPath();
				}
				if (url != null && FileUtil.isFileExist(url)) {
					callback.onSucceed(url);
				} else {
					getHideURL(sourceUrl, callback);
				}
			}

		}).start();
	}

	/**
	 * Reads the URL at the given position and then restores the cursor's old position, so a caller
	 * iterating or displaying the cursor is not moved.
	 */
	public void getListItemURL(final Cursor parent, int pos,
			final AudioCallback callback) {
		int oldPos = parent.getPosition();
		parent.moveToPosition(pos);
		String sourceUrl = parent.getString(ThirdListDao.Properties.Url.ordinal);
		parent.moveToPosition(oldPos);
		Logger.d("url: " + sourceUrl);
		getRealUrl(sourceUrl, callback);
	}

	public void playInit() {
		Logger.d("playInit in");
	}

	/**
	 * The base version hands the source URL back unchanged. Subclasses that need a second request
	 * to get the stream address override this and call callback when done.
	 */
	public void getHideURL(final String sourceUrl, final AudioCallback callback) {
		callback.onSucceed(sourceUrl);
	}

	/**
	 * Returns the active handler's cursor positioned on the track to play, or null when that
	 * handler finds no match.
	 */
	public Cursor getPlayCursor() {
		Logger.d("list type: " + getListType());
		return listHandlers.get(getListType()).getPlayCursor();
	}

	/**
	 * Kept in shared preferences under a fixed key, so the choice survives site switches and new
	 * instances. It defaults to false.
	 */
	public Boolean isPlayDownloadAlbum() {
		return Gorilla.getInstance().getSharedPreferences()
				.getBoolean("hiam_is_play_download_album", false);
	}

	public void updatePlayDownloadAlbum(Boolean value) {
		Gorilla.getInstance().getSharedPreferences()
				.edit().putBoolean("hiam_is_play_download_album", value).apply();
	}

	/**
	 * These cursor readers use the first-list column positions. findPlayCursor also applies getID
	 * to third-list and downloaded cursors, reading the column at the same ordinal.
	 */
	public String getURL(Cursor cursor) {
		return cursor.getString(FirstListDao.Properties.Url.ordinal);
	}

	/**
	 * The handler is chosen by the stored listType; the listType argument is only passed on to it.
	 */
	public String getTitle(Cursor cursor, int listType) {
		return listHandlers.get(getListType()).getTitle(cursor, listType);
	}

	@Override
	public String getTitle(Cursor cursor) {
		return cursor.getString(FirstListDao.Properties.Title.ordinal);
	}

	@Override
	public String getSummary(Cursor cursor) {
		return cursor.getString(FirstListDao.Properties.Summary.ordinal);
	}

	@Override
	public String getMoreText(Cursor cursor) {
		return cursor.getString(FirstListDao.Properties.More.ordinal);
	}

	@Override
	public Long getID(Cursor cursor) {
		return cursor.getLong(FirstListDao.Properties.Id.ordinal);
	}

	public Cursor getPlayListCursor() {
		return listHandlers.get(getListType()).getPlayListCursor();
	}

	/**
	 * Downloaded playback has no server pages, so both directions report nothing more. Online
	 * playback above page 1 can page backwards; for example, on page 3 the down check is true and
	 * on page 1 it is false.
	 */
	public Boolean playListUpHasMore() {
		if (isPlayDownloadAlbum()) {
			return false;
		}
		return thirdListHasMore;
	}

	public Boolean playListDownHasMore() {
		if (isPlayDownloadAlbum()) {
			return false;
		}
		if (thirdListPage > 1) {
			return true;
		}
		return false;
	}

	/**
	 * Finds the row with the same third-list id as the last play cursor in a freshly built play
	 * cursor. It returns null when the old cursor is null, no cursor is built or no id matches.
	 */
	public Cursor updatePlayCursor(Cursor lastPlayCursor) {
		if (lastPlayCursor != null) {
			Long id = lastPlayCursor.getLong(ThirdListDao.Properties.id.ordinal);
			Logger.d("oldId: " + id);
			Cursor cursor = getPlayCursor();
			if (cursor != null) {
				Logger.d("size: " + cursor.getCount());
				// The scan starts at whatever row getPlayCursor left the cursor on and walks
				// forward from there.
				do {
					Long tmpID = cursor.getLong(ThirdListDao.Properties.id.ordinal);
					Logger.d("tmpId: " + tmpID);
					if (tmpID.equals(id)) {
						Logger.d("good, find pos:" + cursor.getPosition());
						return cursor;
					}
				} while (cursor.moveToNext());
			}
		}
		Logger.e("error not find right cursor.");
		return null;
	}

	private int searchListPage;

	private String searchContent;

	private int searchType;

	private Boolean searchListHasMore;

	/**
	 * Resets paging and text for a new search, then clears the table that search type's parser
	 * fills. Content search clears nothing, and an unknown type is only logged.
	 */
	public void searchInit(int searchType) {
		searchListPage = 1;
		searchListHasMore = false;
		searchContent = null;
		this.searchType = searchType;
		switch (getSearchType()) {
			case SEARCH_TYPE_LIST :
				secondListManager.deleteAll();
				break;
			case SEARCH_TYPE_CONTENT :
				break;
			case SEARCH_TYPE_FAVORITE :
				firstListManager.deleteAll();
				break;
			default :
				Logger.e("wrong type");
				break;
		}
	}

	public int getSearchListPage() {
		return searchListPage;
	}

	public void setSearchListPage(int pageNo) {
		this.searchListPage = pageNo;
	}

	public String getSearchContent() {
		return searchContent;
	}

	public void setSearchContent(String searchContent) {
		this.searchContent = searchContent;
	}

	public int getSearchType() {
		return searchType;
	}

	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	/**
	 * @return the searchListHasMore
	 */
	public Boolean getSearchListHasMore() {
		return searchListHasMore;
	}

	/**
	 * @param searchListHasMore
	 *            the searchListHasMore to set
	 */
	public void setSearchListHasMore(Boolean searchListHasMore) {
		this.searchListHasMore = searchListHasMore;
	}

	/**
	 * Subclasses build the search URL from searchContent, searchListPage and searchType. The base
	 * returns null.
	 */
	public String getSearchURL() {
		return null;
	}

	public void searchParser() {
		Logger.d("searchParser");
	}

	/**
	 * Content search has no result cursor, so it returns null like an unknown type.
	 */
	public Cursor getSearchCursor() {
		switch (getSearchType()) {
			case SEARCH_TYPE_LIST :
				return getSecondListManager().queryAll();
			case SEARCH_TYPE_FAVORITE :
				return getFirstListManager().queryAll();
			default :
				Logger.e("wrong type");
				break;
		}
		return null;
	}

	public Boolean hasSearchListMore() {
		return searchListHasMore;
	}

	/**
	 * The text is stored before the thread starts so getSearchURL can read it. The parsed results
	 * are written to the table chosen by searchInit.
	 */
	public void search(final String content, final SimpleCallback callback) {
		Logger.d("search: " + searchType);
		Logger.d("content: " + content);
		searchContent = content;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = getSearchURL();
				loader.get(url, getUA(), new HeaderLoaderCallback() {

					@Override
					public void onSuccess(Header[] headers, byte[] responseBody) {
						Logger.d("success");
						try {
							// The parameter named content hides the field, so the field is
							// addressed through AudioSite.this; without that the assignment would
							// target the parameter.
							AudioSite.this.content = new String(responseBody, getCharsetCode());
							searchParser();
							callback.onSucceed();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(Header[] headers, byte[] responseBody) {
						Logger.e("failed");
						callback.onFailed();
					}
				});
			}
		}).start();
	}

	/**
	 * Reuses the stored text with the next page; for example, page 1 becomes page 2. Results add
	 * to the table, since only searchInit clears it.
	 */
	public void searchMore(SimpleCallback callback) {
		searchListPage++;
		search(getSearchContent(), callback);
	}

	/**
	 * Clicks reuse the normal list flows: list results open like second-list rows, favorite
	 * results like first-list rows, and content results do nothing.
	 */
	public void onSearchItemClick(Long selectId, Context context) {
		Logger.d("onSearchItemClick ");
		switch (getSearchType()) {
			case SEARCH_TYPE_LIST :
				onSecondListItemClick(selectId, context);
				break;
			case SEARCH_TYPE_CONTENT :

				break;
			case SEARCH_TYPE_FAVORITE :
				onFirstListItemClick(selectId, context);
				break;
			default :
				Logger.e("wrong type");
				break;
		}
	}

	/**
	 * Makes history the active handler (type 3) and sets ascending order so later order queries
	 * have a value.
	 */
	public void historyInit() {
		listType = 3;
		setAsc(true);
	}

	private int getSiteId(Cursor cursor) {
		return cursor.getInt(ThirdListDao.Properties.SiteId.ordinal);
	}

	public int getHistoryCount() {
		return historyListManager.size();
	}

	private Boolean isHistoryExist(String albumId) {
		return historyListManager.isExistByAlbumId(albumId);
	}

	private String getChapterId(Cursor cursor) {
		return cursor.getString(ThirdListDao.Properties.ChapterId.ordinal);
	}

	/**
	 * Records the playing track against its album. A new album needs exactly one matching row in
	 * the downloaded table (when playing downloads) or in the second list; otherwise nothing is
	 * inserted. An existing album only gets its time, page, order, site id, chapter and title
	 * refreshed.
	 */
	public void add2History(Cursor cursor) {
		if (cursor == null) {
			Logger.e(" playCursor == null ");
			return;
		}

		long currentTime = System.currentTimeMillis();
		int pageID = cursor.getInt(ThirdListDao.Properties.PageId.ordinal);
		String albumId = cursor.getString(ThirdListDao.Properties.AlbumId.ordinal);
		Integer siteID = getSiteId(cursor);
		String chapterId = getChapterId(cursor);
		String title = getTitle(cursor);
		Boolean isAsc = getAsc();
		int pageSize = getPageSize();

		Logger.d("pageID: " + pageID);
		Logger.d("albumId: " + albumId);
		Logger.d("isAsc: " + isAsc);
		Logger.d("pageSize: " + pageSize);
		Logger.d("chapterId: " + chapterId);
		Logger.d("title: " + title);

		if (!isHistoryExist(albumId)) {
			Logger.d("not in play history");
			ContentRecord item = new ContentRecord();
			item.setPlayPos(0);
			Cursor cursorSec = null;
			if (isPlayDownloadAlbum()) {
				cursorSec = downloadedManager.queryByAlbumIdCursor(albumId);
			} else {
				cursorSec = secondListManager.query(PaidBookRecord.class,
						SecondListDao.Properties.AlbumId.columnName, albumId);
			}

			// getCount is read without a null check, so the store queries must return a cursor
			// even when nothing matches.
			Logger.d("cursor size: " + cursorSec.getCount());
			String summary = null;
			String url = null;
			// More or fewer than one matching album row leaves the history unchanged apart from
			// the log line.
			if (cursorSec.getCount() != 1) {
				Logger.e("error, not good.");
			} else {
				summary = cursorSec.getString(SecondListDao.Properties.Summary.ordinal);
				url = cursorSec.getString(SecondListDao.Properties.Url.ordinal);
				Logger.d("title: " + title);
				Logger.d("tags: " + summary);
				Logger.d("url: " + url);
				item.setPageId(pageID);
				item.setIsAsc(isAsc);
				item.setPageSize(pageSize);
				item.setUpdateAt(currentTime);
				item.setTitle(title);
				item.setSummary(summary);
				item.setUrl(url);
				item.setAlbumId(albumId);
				item.setSite(getSiteType());
				// The stored summary ends up as the track title, because this later call replaces
				// the album summary set above.
				item.setSummary(title);
				item.setSiteId(siteID);
				item.setChapterId(chapterId);
				historyListManager.insert(item);
			}
			cursorSec.close();
		} else {
			Logger.d("already in history, update time");
			ContentRecord item = historyListManager.queryByAlbumId(albumId);
			item.setUpdateAt(currentTime);
			item.setPageId(pageID);
			item.setIsAsc(isAsc);
			item.setSiteId(siteID);
			item.setChapterId(chapterId);
			item.setSummary(title);
			historyListManager.updateObject(item);
		}
	}

	private Long historyListSelectId;

	public Long getHistoryListSelectId() {
		return historyListSelectId;
	}

	public void setHistoryListSelectId(Long listSelectId) {
		this.historyListSelectId = listSelectId;
	}

	public Long getDownloadedListSelectId() {
		return downloadedListSelectId;
	}

	public void setDownloadedListSelectId(Long downloadedListSelectId) {
		this.downloadedListSelectId = downloadedListSelectId;
	}
	
	
	/**
	 * Reuses the history id as the second-list selection, which getThirdListCursor queries by.
	 * thirdListInit sets listType to 2, so type 3 is set after it or history dispatch would be
	 * lost.
	 */
	private void prepareHistoryPlay(){
		secondListSelectId = getHistoryListSelectId();
		secondListInit();
		thirdListInit();
		listType = 3;
	}

	/**
	 * Switches the application to the entry's site and prepares history playback on that site's
	 * instance. A downloaded album succeeds at once in local mode with its saved order. Otherwise
	 * the saved order, page size and page are restored and that page is loaded, and callback fires
	 * after parsing. A missing history record leaves callback uncalled.
	 */
	public static void onHistoryListClick(long selectId,int siteType,Context context,final SimpleCallback callback){
		Gorilla.getInstance().updateSiteType(siteType);
		final AudioSite audioSite = AudioSite.getSite();
		Logger.d("id " + selectId);
		audioSite.setHistoryListSelectId(selectId);
		audioSite.prepareHistoryPlay();
		ContentRecord historyRecord = audioSite.getHistoryListManager().queryByID(selectId);
		if (historyRecord != null) {
			ReadingRecord downloadedRecord = audioSite.getDownloadedManager().queryByAlbumId(historyRecord.getAlbumId());
			if (downloadedRecord != null) {
				audioSite.updatePlayDownloadAlbum(true);
				audioSite.setDownloadedAsc(downloadedRecord.getIsAsc());
				Logger.d("play from downloadAlbum album!");
				callback.onSucceed();
			} else {
				// The pager is reset only on the online path; the downloaded path reads finished
				// downloads instead.
				audioSite.getAlbumDownload().init();
				audioSite.updatePlayDownloadAlbum(false);
				audioSite.setAsc(historyRecord.getIsAsc());
				audioSite.setPageSize(historyRecord.getPageSize());
				audioSite.setThirdListPage(historyRecord.getPageId());
				audioSite.loadThirdList(null, callback);
			}
		}
	}
	
	/**
	 * Opens the player and passes the saved play position as "progress" so playback can resume
	 * there. Nothing happens if the selected history record is missing.
	 */
	public void playHistory(Context context){
		Logger.d("playHistory in");
		ContentRecord historyRecord = historyListManager.queryByID(getHistoryListSelectId());
		if (historyRecord != null) {
			Intent intent = new Intent(context, PlayActivity.class);
			intent.putExtra("progress", historyRecord.getPlayPos());
			context.startActivity(intent);
		}
	}

	
	/**
	 * Moves the album's history entry to the track now playing. The play position resets to 0
	 * because the old position belonged to the previous track. Albums without an entry are only
	 * logged.
	 */
	public void updateHistoryTrackID(Cursor playCursor){
		String albumId = playCursor.getString(ThirdListDao.Properties.AlbumId.ordinal);
		if (isHistoryExist(albumId)) {
			String chapterId = getChapterId(playCursor);
			int siteID = getSiteId(playCursor);
			int pageID = playCursor.getInt(ThirdListDao.Properties.PageId.ordinal);
			Logger.d("play chapterId: " + chapterId);
			Logger.d("play pageID: " + pageID);
			Logger.d("play albumId: " + albumId);
			ContentRecord item = historyListManager.queryByAlbumId(albumId);
			item.setChapterId(chapterId);
			item.setPageId(pageID);
			item.setPlayPos(0);
			item.setSiteId(siteID);
			item.setSummary(getTitle(playCursor));
			historyListManager.updateObject(item);
		} else {
			Logger.e("error not saved!");
		}
	}

	/**
	 * Saves the current position for the album's history entry so playHistory can resume from it.
	 * It does nothing beyond logging when the album has no entry.
	 */
	public void updateHistoryProgress(Cursor playCursor, int processDuration) {
		String albumId = playCursor.getString(ThirdListDao.Properties.AlbumId.ordinal);
		if (isHistoryExist(albumId)) {
			ContentRecord item = historyListManager.queryByAlbumId(albumId);
			item.setPlayPos(processDuration);
			historyListManager.updateObject(item);
		} else {
			Logger.e("not saved in history!");
		}
	}

	public void clearHistory() {
		historyListManager.deleteAll();
	}

	/**
	 * Reads the album id at the downloading-table column, so the cursor must come from that table.
	 * All history rows whose column of that name matches the album are deleted.
	 */
	public void clearHistoryTrack(Cursor cursor) {
		String albumId = cursor.getString(DownloadingDao.Properties.AlbumId.ordinal);
		Logger.d("albumId " + albumId);
		if (isHistoryExist(albumId)) {
			Logger.d("yes, %s will be clear in history totalCount!", albumId);
			historyListManager.delete(ContentRecord.class, DownloadingDao.Properties.AlbumId.columnName, albumId);
		} else {
			Logger.d("no totalCount clear");
		}
	}

	public Cursor getHistoryListCursor() {
		return historyListManager.queryAllByOrder();
	}

	private Long downloadedListSelectId;
	
	/**
	 * Builds an ORDER BY on the downloading id column from downloadedAsc, for example the column
	 * name followed by " ASC" when it is true.
	 */
	private String getDownloadingOrder() {
		String order = DownloadingDao.Properties.id.columnName;
		if (downloadedAsc) {
			order += " ASC";
		} else {
			order += " DESC";
		}
		return order;
	}
	
	/**
	 * Empties the downloadable-track list and resets the pager before a new album's pages are
	 * loaded.
	 */
	public void downloadInit(){
		/*clear datas*/
		downloadListManager.deleteAll();
		/*reset page*/
		albumDownload.init();
	}

	public Cursor getDownloadedCursor() {
		return downloadedManager.queryAllByOrder();
	}

	/**
	 * Returns the finished downloads of the selected downloaded album in downloadedAsc order. It
	 * returns null when the record or its album id is missing.
	 */
	public Cursor getDownloadedAlbumCursor() {
		ReadingRecord downloadedRecord = downloadedManager
				.queryById(downloadedListSelectId);
		if (downloadedRecord != null) {
			if (downloadedRecord.getAlbumId() != null) {
				return downloadingManager.queryFinishedByAlbumId(
						downloadedRecord.getAlbumId(), getDownloadingOrder());
			}
		}
		return null;
	}

	public void deleteDownloadedTrack(Long selectId) {
		downloadingManager.deleteById(selectId.longValue());
	}

	/**
	 * Both deletions hand the downloading manager to the downloaded store, which removes related
	 * track rows and reports through callback.
	 */
	public void deleteDownloadedById(long selectId, final CompleteCallback callback) {
		downloadedManager.deleteById(selectId, downloadingManager, callback);
	}

	public void deleteDownloadedAll(final CompleteCallback callback) {
		downloadedManager.deleteAll(downloadingManager, callback);
	}

	/**
	 * The subclass builds the URL for one page of an album's tracks from page id and page size.
	 * getDownloadURL is the public wrapper.
	 */
	abstract String buildDownloadUrl(int pageId, int pageSize);

	public String getDownloadURL(int pageId, int pageSize) {
		return buildDownloadUrl(pageId, pageSize);
	}

	/**
	 * Shows a page of the album for download. If the pager already has pages, it only moves the
	 * start page to the selected one and succeeds without a request. Otherwise it fetches the
	 * selected page with the pager's download size, and downloadAlbumParser fills the download
	 * list.
	 */
	public void loadSelectedAlbum(final SimpleCallback callback) {
		if (albumDownload.hasDownloadedPages()) {
			Logger.d("already downloaded.");
			albumDownload.setStartPage(albumDownload.getSelectPageId());
			callback.onSucceed();
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				final String url = getDownloadURL(albumDownload.getSelectPageId(),
						albumDownload.getDownloadSize());
				loader.get(url, getUA(), new HeaderLoaderCallback() {

					@Override
					public void onSuccess(Header[] headers, byte[] responseBody) {
						Logger.d("success");
						try {
							content = new String(responseBody, getCharsetCode());
							downloadAlbumParser();
							callback.onSucceed();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(Header[] headers, byte[] responseBody) {
						Logger.e("failed");
						callback.onFailed();
					}
				});
			}
		}).start();
	}

	/**
	 * Switches the application to the album's site, makes the downloaded handler active (type 5)
	 * and restores the album's saved order before opening its track screen. Nothing opens if the
	 * id has no record.
	 */
	public static void onDownloadedListClick(long selectId,int siteType,Context context){
		Gorilla.getInstance().updateSiteType(siteType);
		final AudioSite audioSite = AudioSite.getSite();
		audioSite.downloadedInit();
		Logger.d("id " + selectId);
		audioSite.setDownloadedListSelectId(selectId);
		ReadingRecord item = audioSite.getDownloadedManager().queryById(selectId);
		if (item != null) {
			audioSite.setDownloadedAsc(item.getIsAsc());
			Intent intent = new Intent();
			intent.setClass(context, DownloadedAlbumActivity.class);
			intent.putExtra("title", item.getTitle());
			context.startActivity(intent);
		}
	}

	/////////////////////download begin////////////////////////////////////////////////////
	public Boolean isCurrentPageId(int pageID) {
		// True when the page id equals the page currently shown in the download list.
		return (albumDownload.getStartPage() == pageID) ? true : false;
	}

	/**
	 * Only rows of the page currently shown are returned; the page id is compared as text.
	 */
	public Cursor getDownloadCursor() {
		return downloadListManager
				.query(ChapterInfo2.class, DownloadListDao.Properties.PageId.columnName,
						String.valueOf(albumDownload.getStartPage()));
	}

	/**
	 * Returns null until the pager knows a positive track count. Otherwise the count is formatted
	 * into the track-info string resource.
	 */
	public String getDownloadTotal() {
		String total = null;
		if (albumDownload.getTotalCount() > 0) {
			total = String
					.format(Gorilla
							.getInstance()
							.getApplicationContext()
							.getString(R.string.hima_track_info), getAlbumDownload()
							.getTotalCount());
			Logger.d("total: " + total);
		}
		return total;
	}

	/**
	 * Returns text naming the selected page only when the album is paged and a label exists;
	 * otherwise null.
	 */
	public String getSelectAlbumInfo() {
		String info = null;
		if (albumDownload.isPaged() && albumDownload.getSelectedPageLabel() != null) {
			info = String.format(Gorilla.getInstance().getApplicationContext()
					.getString(R.string.hima_select_album_info), getAlbumDownload()
					.getSelectedPageLabel());
		}
		return info;
	}

	public String[] getAlbumInfo() {
		return albumDownload.getPageLabels();
	}

	public void setAlbumSelectPageId(int pageID) {
		albumDownload.setSelectPageId(pageID);
	}

	/**
	 * Queues the selected tracks and, only if at least one was new, records the album as
	 * downloaded. For example, with 5 selected and 2 already queued by URL, 3 are inserted and the
	 * album entry is added or refreshed.
	 */
	public int startDownloading(Map<Integer, Boolean> selected, Cursor downloalTmpCursor) {
		int count = add2Downloading(selected, downloalTmpCursor);
		if (count > 0) {
			addToDownloaded();
		}
		return count;
	}

	/**
	 * Builds one downloading record per selected, stored track whose URL is not already queued,
	 * and inserts them in one batch. It returns how many were inserted and restores the cursor
	 * position.
	 */
	public int add2Downloading(Map<Integer, Boolean> selected, Cursor downloalTmpCursor) {
		int oldPos = downloalTmpCursor.getPosition();
		int siteType = getSiteType();
		List<ChargeableRecord> list = new ArrayList<ChargeableRecord>();
		for (int i = 0; i < downloalTmpCursor.getCount(); i++) {
			// selected is keyed by cursor position and unboxed, so it must hold a value for every
			// position from 0 to count - 1.
			if (selected.get(i)) {
				downloalTmpCursor.moveToPosition(i);
				long id = downloalTmpCursor
						.getLong(DownloadListDao.Properties.Id.ordinal);
				ChapterInfo2 listItem = getDownloadListManager().queryByID(id);
				if (listItem != null) {
					String url = listItem.getUrl();
					Logger.d("url " + url);
					// Duplicates are detected by URL, so selecting the same track twice, or one
					// queued earlier, adds nothing.
					if (!getDownloadingManager().isExistByURL(url)) {
						ChargeableRecord item = new ChargeableRecord();
						item.setAlbumId(getAlbumDownload().getAlbumId());
						item.setTitle(listItem.getTitle());
						item.setSummary(listItem.getSummary());
						item.setUrl(listItem.getUrl());
						item.setPageId(listItem.getPageId());
						item.setTrackId(listItem.getTrackId());
						item.setIsDownloading(false);
						item.setIsFinish(false);
						item.setSite(siteType);
						item.setChapterId(listItem.getChapterId());
						item.setSiteId(listItem.getSiteId());
						item.setChargeType(listItem.getChargeType());
						list.add(item);
					} else {
						Logger.e(url + " is already in table!");
					}
				}
			}
		}

		Logger.d("downloading size: " + list.size());
		if (list.size() > 0) {
			getDownloadingManager().insertMultObject(list);
		}
		downloalTmpCursor.moveToPosition(oldPos);
		return list.size();
	}

	/**
	 * Creates the downloaded-album entry from the second-list row with the pager's album id, with
	 * ascending order and zeroed track and position. With no such row it only logs. An existing
	 * entry just gets a new creation time, which moves it in time-ordered lists.
	 */
	private void addToDownloaded() {
		String albumId = getAlbumDownload().getAlbumId();
		Logger.d("albumId: " + albumId);
		long currentTime = System.currentTimeMillis();
		if (!downloadedManager.isExistByAlbumId(albumId)) {
			Logger.d("add to downloadAlbum album!");
			ReadingRecord item = new ReadingRecord();
			item.setCreatedAt(currentTime);
			item.setTrackId(0);
			item.setPlayPos(0);
			item.setAlbumId(albumId);
			item.setSite(getSiteType());
			PaidBookRecord cItem = secondListManager.queryObject(PaidBookRecord.class,
					SecondListDao.Properties.AlbumId, albumId);
			if (cItem != null) {
				item.setTitle(cItem.getTitle());
				item.setSummary(cItem.getSummary());
				item.setParams(cItem.getParams());
				item.setUrl(cItem.getUrl());
				item.setPageId(0);
				item.setIsAsc(true);
				downloadedManager.insert(item);
			} else {
				Logger.e("fatal error!");
			}
		} else {
			Logger.e(albumId + " is already exist, nothing!");
			ReadingRecord item = downloadedManager.queryByAlbumId(albumId);
			item.setCreatedAt(currentTime);
			downloadedManager.updateObject(item);
		}
	}

	/**
	 * Only selects the downloaded-album handler; selection and order are set by the caller.
	 */
	public void downloadedInit() {
		listType = 5;
	}

	/////////////////////download end////////////////////////////////////////////////////
	//////////////////// download album begin///////////////////////////////////////////
	private Long downloadAlbumSelectId;
	
	/**
	 * Turns on "play from downloads" and records the track for the downloaded handler, whose
	 * getPlayCursor matches this id.
	 */
	public void onDownloadAlbumItemClick(Long selectId, Context context) {
		updatePlayDownloadAlbum(true);
		downloadAlbumSelectId = selectId;
		Intent intent = new Intent(context, PlayActivity.class);
		context.startActivity(intent);
	}

	//////////////////// downloalbum end///////////////////////////////////////////
	@Override
	protected Boolean needReadContent() {
		return false;
	}

	/**
	 * The AutoReader hooks map reading onto the first list: nothing is downloaded or read, and
	 * "more" and the read cursor come from the first list.
	 */
	@Override
	public void downloadContent() {

	}

	@Override
	public Boolean hasMoreReadList() {
		return hasMoreFirstList();
	}

	@Override
	public void loadMoreReadList() {

	}

	@Override
	public Cursor getReadCursor() {
		return getFirstListCursor();
	}

	@Override
	public String getReadContent(Cursor cursor) {
		return null;
	}

	@Override
	public String getContentURL(Cursor cursor) {
		return null;
	}

	@Override
	public Boolean isAllowRead(Cursor cursor) {
		return false;
	}

	/**
	 * AutoReader selection sets the same field as a first-list click.
	 */
	@Override
	public void setListSelectID(Long id) {
		firstListSelectId = id;
	}

	/**
	 * Makes favorites the active handler (type 1), clears stored album data and resets auto-read.
	 * Unlike firstListInit, it keeps the first-list rows and the play-from-downloads flag.
	 */
	public void favoriteInit() {
		Logger.d("favoriteInit");
		albumListManager.deleteAll();
		autoReadInit();
		listType = 1;
	}

	public int getSiteType() {
		return Gorilla.getInstance().getSiteType();
	}

	/**
	 * Saves the album stored for the current selection under this site's tag. It returns false
	 * when no album row exists, or when the URL is empty or already saved for the tag.
	 */
	public Boolean add2Favorite() {
		Logger.d("add2Favorite");
		ContentItem albumItem = albumListManager
				.queryListBySelectID(firstListSelectId);
		if (albumItem == null) {
			Logger.e("error, not found album list.");
			return false;
		}
		if (isFavoriteExist(albumItem.getUrl())) {
			Logger.d("wrong, already exist.");
			return false;
		} else {
			SimpleRecord item = new SimpleRecord();
			item.setTag(getSiteTag());
			item.setSelectID(albumItem.getSelectID());
			item.setTitle(albumItem.getTitle());
			item.setUrl(albumItem.getUrl());
			item.setSummary(albumItem.getSummary());
			item.setMore(albumItem.getMore());
			favoriteListManager.insert(item);
			return true;
		}
	}

	/**
	 * Deletes the favorite with the current album's URL under this site's tag. It does nothing
	 * when the album row is missing or not a favorite.
	 */
	public void removeFormFavorite() {
		Logger.d("removeFormFavorite");
		ContentItem albumItem = albumListManager
				.queryListBySelectID(firstListSelectId);
		if (albumItem == null) {
			Logger.e("error, not found album list.");
			return;
		}
		if (!isFavoriteExist(albumItem.getUrl())) {
			Logger.d("wrong, already exist.");
			return;
		} else {
			favoriteListManager.deleteByURL(getSiteTag(), albumItem.getUrl());
		}
	}

	/**
	 * Tag that scopes favorites to a site. Subclasses override it; every site keeping the base
	 * value shares one favorite set.
	 */
	public String getSiteTag() {
		return "unknow";
	}

	/**
	 * An empty tag or URL counts as not saved, so add2Favorite and removeFormFavorite refuse such
	 * items.
	 */
	private Boolean isFavoriteExist(String url) {
		if (org.apache.commons.lang3.StringUtils.isEmpty(getSiteTag())
				|| org.apache.commons.lang3.StringUtils.isEmpty(url)) {
			Logger.e("error, wrong param " + getSiteTag() + " " + url);
			return false;
		}

		return favoriteListManager.isExistByURL(getSiteTag(), url);
	}

	public Cursor getFavoriteList() {
		return favoriteListManager.queryByTag(getSiteTag());
	}

	/**
	 * The handler decides which table holds the selection: first-list rows for type 0, favorites
	 * for type 1.
	 */
	public Boolean isFavoriteExistSelectID() {
		return listHandlers.get(this.listType).isFavoriteExistSelectID();
	}

	public void clearFavorite() {
		favoriteListManager.deleteByTag(getSiteTag());
	}

	/**
	 * The selection uses the favorite's id, and the title comes from the handler for the current
	 * listType, so favoriteInit should have set type 1 first.
	 */
	public void onFavoriteListItemClick(Long id, Context context) {
		firstListSelectId = id;
		Intent intent = new Intent(context, FMPlayActivity.class);
		intent.putExtra("title", getListTitle(id));
		context.startActivity(intent);
	}

	/**
	 * These two ask the active handler for the album id and album URL: second-list data for type
	 * 2, history data for type 3.
	 */
	public String getAlbumId() {
		Logger.d("getListType() " + getListType());
		return listHandlers.get(getListType()).getAlbumId();
	}

	public String getAlbumUrl() {
		Logger.d("getAlbumUrl() " + getListType());
		return listHandlers.get(getListType()).getSecondListUrl();
	}

	/**
	 * Walks forward from the cursor's current row comparing each row's id, read at the first-list
	 * id ordinal, with selectId. It returns the cursor positioned on the match, or null when the
	 * cursor is null, empty or has no match.
	 */
	private Cursor findPlayCursor(Cursor thirdListCursor, Long selectId) {
		if (thirdListCursor != null && thirdListCursor.getCount() > 0) {
			Logger.d("count: " + thirdListCursor.getCount());
			do {
				Long id = getID(thirdListCursor);
				Logger.d("id " + id);
				if (id.equals(selectId)) {
					Logger.d("good, find trackID");
					Logger.d("good, find pos:" + thirdListCursor.getPosition());
					return thirdListCursor;
				}
			} while (thirdListCursor.moveToNext());
			Logger.e("wrong, not find play cursor.");
		}
		return null;
	}

	/**
	 * The direction is captured before thirdListInit because that call resets asc to true. For
	 * example, when ascending, the captured true is flipped to false after the reset and the list
	 * reloads from page 1. Without online support the flag is just flipped and the local id order
	 * follows it.
	 */
	private void reverseThirdList(Object param, SimpleCallback callback) {
		Boolean isAsc = getAsc();
		if (isReverseOnlineSupport()) {
			thirdListInit();
			setAsc(!isAsc);
			loadThirdList(param, callback);
		} else {
			setAsc(!isAsc);
			callback.onSucceed();
		}
	}

	/**
	 * Strategy table keyed by listType; each entry answers play, title, URL and reverse questions
	 * for one kind of list.
	 */
	private SparseArray<AudioSource> listHandlers;

	/**
	 * Filled once from the constructor. Keys 0, 1, 2, 3 and 5 are registered, so listType 4 or any
	 * other value has no handler.
	 */
	private void initListHandlers() {
		listHandlers = new SparseArray<AudioSource>();
		// First-list handler. Titles, living URLs and favorite checks use the first-list row for
		// the selection, and play lookup searches the first-list cursor for firstListSelectId.
		listHandlers.put(0, new AudioSource() {
			@Override
			public String getTitle(Long selectId) {
				BookRecord item = firstListManager.queryByID(selectId);
				return item != null ? item.getTitle() : null;
			}

			@Override
			public Cursor getPlayListCursor() {
				return getFirstListCursor();
			}

			@Override
			public Cursor getPlayCursor() {
				return findPlayCursor(getFirstListCursor(), firstListSelectId);
			}

			@Override
			public String getFMLivingURL() {
				BookRecord item = firstListManager.queryByID(firstListSelectId);
				return item != null ? item.getUrl() : null;
			}

			@Override
			public Boolean isFavoriteExistSelectID() {
				BookRecord item = firstListManager.queryByID(firstListSelectId);
				if (item == null) {
					Logger.e("error, no first list item.");
					return false;
				} else {
					return isFavoriteExist(item.getUrl());
				}
			}
		});

		// Favorites handler: the same questions answered from the favorite table for this site's
		// tag.
		listHandlers.put(1, new AudioSource() {
			@Override
			public String getTitle(Long selectId) {
				SimpleRecord item = favoriteListManager.queryByID(selectId);
				return item != null ? item.getTitle() : null;
			}

			// Like findPlayCursor, this returns null when no id matches or the favorites cursor
			// is empty.
			@Override
			public Cursor getPlayCursor() {
				Cursor cursor = getFavoriteList();
				Logger.d("count: " + cursor.getCount());
				if (cursor.getCount() == 0) {
					return null;
				}
				do {
					Long id = getID(cursor);
					Logger.d("id " + id);
					if (id.equals(firstListSelectId)) {
						Logger.d("good, find trackID");
						Logger.d("good, find pos:" + cursor.getPosition());
						break;
					}
				} while (cursor.moveToNext());
				// When the loop runs out, moveToNext leaves the cursor after the last row, which
				// marks a miss; a break leaves it on the match.
				if (cursor.isAfterLast()) {
					Logger.e("wrong, not find play cursor.");
					return null;
				}
				return cursor;
			}

			@Override
			public String getFMLivingURL() {
				SimpleRecord item = favoriteListManager.queryByID(firstListSelectId);
				return item != null ? item.getUrl() : null;
			}

			@Override
			public Boolean isFavoriteExistSelectID() {
				SimpleRecord item = favoriteListManager.queryByID(firstListSelectId);
				if (item == null) {
					Logger.d("no favorite list item.");
					return false;
				} else {
					return isFavoriteExist(item.getUrl());
				}
			}
		});

		// Third-list handler. Play lookup matches thirdListSelectId in the third list, and album
		// data comes from the selected second-list row, which must exist.
		listHandlers.put(2, new AudioSource() {
			@Override
			public Cursor getPlayListCursor() {
				return getThirdListCursor();
			}

			@Override
			public Cursor getPlayCursor() {
				return findPlayCursor(getThirdListCursor(), thirdListSelectId);
			}

			@Override
			public String getAlbumId() {
				return secondListManager.queryByID(secondListSelectId)
						.getAlbumId();
			}

			@Override
			public String getSecondListUrl() {
				return secondListManager.queryByID(secondListSelectId).getUrl();
			}

			// When playing downloads, reversing does nothing and callback is not called; only
			// online lists are reversed.
			@Override
			public void reversePlayList(Object param, SimpleCallback callback) {
				if (isPlayDownloadAlbum()) {
					Logger.d("reversePlayList, local downloaded list.");

				} else {
					Logger.d("reversePlayList, update third list");
					reverseThirdList(param, callback);
				}
			}
		});

		// History handler. The album comes from the selected history record. Tracks come from
		// finished downloads when playing downloads, otherwise from the reloaded third list.
		listHandlers.put(3, new AudioSource() {
			@Override
			public Cursor getPlayListCursor() {
				ContentRecord history = historyListManager
						.queryByID(getHistoryListSelectId());
				String albumId = history.getAlbumId();
				Cursor cursor = null;
				if (isPlayDownloadAlbum()) {
					cursor = getDownloadingManager().queryFinishedByAlbumId(albumId,
							getDownloadingOrder());
				} else {
					cursor = getThirdListCursor();
					Logger.d("cursor size " + cursor.getCount());
				}
				return cursor;
			}

			// Matches by chapter id against the history record rather than by row id. It returns
			// null when the record is missing or no chapter matches.
			@Override
			public Cursor getPlayCursor() {
				ContentRecord history = historyListManager
						.queryByID(getHistoryListSelectId());
				if (history != null) {
					Cursor cursor = null;
					if (isPlayDownloadAlbum()) {
						cursor = downloadingManager
								.queryFinishedByAlbumId(history.getAlbumId(),
										getDownloadingOrder());
					} else {
						cursor = getThirdListCursor();
					}
					Logger.d("count: " + cursor.getCount());
					if (cursor.getCount() > 0) {
						do {
							String chapterId = getChapterId(cursor);
							Logger.d("chapterId " + chapterId);
							Logger.d("history chapterId " + history.getChapterId());
							if (chapterId.equals(history.getChapterId())) {
								Logger.d("good, find trackID");
								Logger.d("good, find pos:" + cursor.getPosition());
								return cursor;
							}
						} while (cursor.moveToNext());
					}
					Logger.e("wrong, not find play cursor.");
				}
				return null;
			}

			@Override
			public String getAlbumId() {
				return historyListManager.queryByID(historyListSelectId)
						.getAlbumId();
			}

			@Override
			public String getSecondListUrl() {
				return historyListManager.queryByID(historyListSelectId)
						.getUrl();
			}

			// Local mode flips downloadedAsc, saves it on the album's downloaded record and
			// reports success, or failure when the album or record is missing. Online mode
			// reverses the third list.
			@Override
			public void reversePlayList(Object param, SimpleCallback callback) {
				if (isPlayDownloadAlbum()) {
					Logger.d("reversePlayList, local downloaded list.");
					setDownloadedAsc(!downloadedAsc);
					String albumId = getAlbumId();
					if (albumId != null) {
						ReadingRecord item = downloadedManager
								.queryByAlbumId(albumId);
						if (item != null) {
							item.setIsAsc(downloadedAsc);
							downloadedManager.updateObject(item);
							callback.onSucceed();
						} else {
							callback.onFailed();
						}
					} else {
						callback.onFailed();
					}
				} else {
					Logger.d("reversePlayList, update third list");
					reverseThirdList(param, callback);
					// reverseThirdList runs thirdListInit, which sets listType to 2, so history is
					// made active again right after.
					setListType(3);
				}
			}
		});
		
		// Downloaded-album handler. Tracks are the finished downloads of the selected album in
		// downloadedAsc order, and play lookup matches downloadAlbumSelectId.
		listHandlers.put(5, new AudioSource() {
			@Override
			public Cursor getPlayListCursor() {
				return getDownloadedAlbumCursor();
			}

			@Override
			public Cursor getPlayCursor() {
				return findPlayCursor(getDownloadedAlbumCursor(), downloadAlbumSelectId);

			}

			// Flips the local order and saves it on the selected downloaded record so the album
			// reopens in that order. It fails when the record is missing, though the in-memory
			// flag stays flipped.
			@Override
			public void reversePlayList(Object param, SimpleCallback callback) {
				setDownloadedAsc(!downloadedAsc);
				ReadingRecord item = downloadedManager.queryById(downloadedListSelectId);
				if (item != null) {
					item.setIsAsc(getDownloadedAsc());
					downloadedManager.updateObject(item);
					callback.onSucceed();
				} else {
					callback.onFailed();
				}
			}
		});
	}

}
