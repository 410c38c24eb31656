/*
 * Fills the app's layered audio lists from one remote service: root categories, first-list
 * entries, second-list albums, third-list tracks, a download list and a single live-channel item.
 * Each parse method reads the page the base class fetched through getContent(), parses it as HTML
 * with Jsoup or as JSON with fastjson, and inserts records into the manager for its level. Each
 * record is tagged with a selection ID stored in the base class. The global site type from Gorilla
 * chooses between an HTML category path (1602) and a live-channel JSON path (1600) when URLs are
 * built, pages parsed, cursors ordered and items clicked. URL builders depend on earlier
 * selections, so an item at the level above must have been chosen first.
 */
package com.xm.gorilla.audio;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.audio.ui.SecondActivity;
import com.xm.gorilla.callback.Callbacks.AudioCallback;
import com.xm.gorilla.callback.Callbacks.ResultHandler;
import com.xm.gorilla.callback.LoaderListener.HeaderLoaderCallback;
import com.xm.gorilla.ui.FMPlayActivity;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.TimeUtil;

import java.io.UnsupportedEncodingException;

import me.gorilla.dao.FirstListDao;
import me.gorilla.model.BookDetail;
import me.gorilla.model.BookRecord;
import me.gorilla.model.BookRecord2;
import me.gorilla.model.ChapterInfo2;
import me.gorilla.model.ContentItem;
import me.gorilla.model.PaidBookRecord;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Shared through getInstance; the private constructor blocks direct creation, so fields such as
 * pageSize2 are shared by every caller.
 */
public class QingtingSite extends AudioSite {

	/**
	 * Static final, so it is computed once at class initialisation from the audio path at that
	 * moment; getPath returns this fixed value.
	 */
	private final static String dragonflyPath = Gorilla.getInstance()
			.getAudioPath() + "/dragonfly";
	/**
	 * Page size sent in second- and third-list requests, and used in parseSecondList's has-more
	 * test; parseThirdList uses the size echoed in the response instead.
	 */
	private int pageSize2 = 50;
	private static QingtingSite instance = null;

	private QingtingSite() {

	}

	/**
	 * Creates the instance on the first call and returns the same object on every later call.
	 */
	public static QingtingSite getInstance() {

		if (instance == null) {
			instance = new QingtingSite();
		}

		return instance;
	}

	@Override
	void parseRootList() {

		// Stored in the inherited content field; an empty page inserts nothing and leaves the root
		// list unchanged.
		content = getContent();
		Logger.debug("pageSource: " + content);
		if (StringUtils.isEmpty(content)) {
			Logger.error("no page source.");
			return;
		}

		// Every root record is tagged with the selected site so the list can be queried per site.
		Long siteID = Gorilla.getInstance().getSelectedSite();

		Document doc = Jsoup.parse(content);
		Elements items = doc.select("div.nav-item > a");
		Logger.debug("items size " + items.size());

		// the first two navigation entries are skipped
		for (int i = 2; i < items.size(); i++) {
			Element item = items.get(i);
			String title = item.text();
			String url = item.attr("href");
			Logger.debug("title " + title);
			Logger.debug("url " + url);

			BookRecord2 bookRecord = new BookRecord2();
			bookRecord.setUrl(url);
			bookRecord.setTitle(title);
			bookRecord.setSelectID(siteID);
			getRootListManager().insert(bookRecord);
		}

	}

	@Override
	String getFirstListUrl() {

		String rootUrl = null;
		int siteTypeID = Gorilla.getInstance().getSiteType();
		switch (siteTypeID) {
		case 1602:
			rootUrl = "http://m.qingting.fm"
					+ getRootListManager().queryById(getRootListSelectId())
							.getUrl() + "/attrs/0";

			break;

		case 1600:
			// Records an analytics event each time the live-channel URL is built, not each time it
			// is loaded.
			MobclickAgent.onEvent(Gorilla.getInstance(), "fm_living");
			rootUrl = "http://api2.qingting.fm/v6/media/livechannelplaying?"
					+ getFirstListParam()
					+ "&current_time="
					+ TimeUtil.getCurrentlyDate().getTime() / 1000;
			break;

		// Any other site type yields a null URL.
		default:
			rootUrl = null;
			Logger.error("wrong type.");
			break;
		}

		Logger.debug("url " + rootUrl);
		return rootUrl;
	}

	@Override
	String getRootListUrl() {
		return "http://m.qingting.fm/categories/0";
	}

	@Override
	void parseFirstList() {

		int siteTypeID = Gorilla.getInstance().getSiteType();
		switch (siteTypeID) {
		case 1602:
			parseFirstListHtml();
			break;

		case 1600:
			getThirdListOrder();
			break;

		default:
			Logger.error("wrong type.");
			break;
		}

	}

	/**
	 * Unlike parseRootList, this keeps every nav link, including the first two, and stores
	 * BookRecord rows in the first-list manager.
	 */
	private void parseFirstListHtml() {
		content = getContent();
		Logger.debug("pageSource: " + content);
		if (StringUtils.isEmpty(content)) {
			Logger.error("no page source.");
			return;
		}

		Document doc = Jsoup.parse(content);
		Elements items = doc.select("div.nav-item > a");
		Logger.debug("size " + items);
		Long bookIndex = Gorilla.getInstance().getSelectedSite();
		for (Element item : items) {
			String title = item.text();
			String url = item.attr("href");
			Logger.debug("title " + title);
			Logger.debug("url " + url);

			BookRecord bookRecord = new BookRecord();
			bookRecord.setUrl(url);
			bookRecord.setTitle(title);
			bookRecord.setSelectID(bookIndex);
			getFirstListManager().insert(bookRecord);
		}

	}

	@Override
	public void onFirstListItemClick(Long id, Context context) {

		setFirstListSelectId(id);
		BookRecord record = getFirstListManager().queryByID(id);
		if (record != null) {
			String title = record.getTitle();
			String url = record.getUrl();

			Logger.debug("title: " + title);
			Logger.debug("url: " + url);
			// Records without a URL, such as the error row from getThirdListOrder, open nothing.
			if (url == null) {
				return;
			}

			Intent intent = new Intent();
			int siteTypeID = Gorilla.getInstance().getSiteType();
			switch (siteTypeID) {
			case 1602:
				intent.setClass(context, SecondActivity.class);
				break;

			case 1600:
				intent.setClass(context, FMPlayActivity.class);
				break;

			default:
				Logger.error("wrong type.");
				break;
			}

			// Only the title is carried in the intent; the chosen row is known through the
			// first-list selection set above.
			intent.putExtra("title", title);
			context.startActivity(intent);
		}

	}

	/**
	 * A missing errorno reads as 0 through getIntValue, so the response is treated as a success.
	 * With errorno 0, each data entry becomes one BookRecord. Otherwise a single record carries
	 * the error message as its title and the code as its summary, so the error shows up as a list
	 * entry.
	 */
	private void getThirdListOrder() {

		String pageSource = getContent();
		if (StringUtils.isEmpty(pageSource)) {
			Logger.error("error, on page source.");
			return;
		}

		Logger.debug("pageSource " + pageSource);

		Long siteID = Gorilla.getInstance().getSelectedSite();
		JSONObject jsonObject = JSONObject.parseObject(pageSource);

		int errorno = jsonObject.getIntValue("errorno");

		if (errorno == 0) {
			Logger.debug("good, no error.");
			JSONArray dataArray = jsonObject.getJSONArray("data");
			Logger.debug("size " + dataArray.size());

			for (int i = 0; i < dataArray.size(); i++) {

				JSONObject object1 = dataArray.getJSONObject(i);
				int id = object1.getIntValue("id");
				String title = object1.getString("title");
				JSONArray programsObject = object1.getJSONArray("programs");

				Logger.debug("programs length " + programsObject.size());

				BookRecord bookListRecord = new BookRecord();
				// Only the first program is used. The summary is the localized playing text filled
				// with its name. More is the host label followed by each broadcaster and a comma,
				// so ["A","B"] gives label + "A,B,".
				if (programsObject.size() > 0) {
					JSONObject object5 = programsObject.getJSONObject(0);

					String duration = object5.getString("duration");
					String broadcasttime = object5.getString("broadcasttime");
					String name = object5.getString("name");
					String summary = String.format(
							Gorilla.getInstance().getString(
									R.string.audio_playing_fm), name);
					JSONArray broadcasters = object5
							.getJSONArray("broadcasters");
					String more = Gorilla.getInstance().getString(
							R.string.audio_host_fm);
					for (int j = 0; j < broadcasters.size(); j++) {

						String str = broadcasters.getString(j);
						more += str + ",";
					}
					Logger.debug("duration " + duration);
					Logger.debug("broadcasttime " + broadcasttime);
					Logger.debug("name " + name);
					Logger.debug("more " + more);
					Logger.debug("summary " + summary);

					bookListRecord.setSummary(summary);
					bookListRecord.setMore(more);
				}

				// The channel ID becomes an API URL on the record; getFirstListCursor later sorts
				// these rows by title.
				String url = "http://api2.qingting.fm/v6/media/channellives/"
						+ id;

				Logger.debug("id " + id);
				Logger.debug("title " + title);
				Logger.debug("url " + url);

				bookListRecord.setSelectID(siteID);
				bookListRecord.setUrl(url);
				bookListRecord.setTitle(title);
				getFirstListManager().insert(bookListRecord);
			}

		} else {

			String errormsg = jsonObject.getString("errormsg");
			Logger.debug("errormsg " + errormsg);

			// No URL is set on this record, and onFirstListItemClick launches nothing for a record
			// whose URL is null.
			BookRecord errorRecord = new BookRecord();
			errorRecord.setSelectID(siteID);
			errorRecord.setTitle(errormsg);
			errorRecord.setSummary(String.valueOf(errorno));
			getFirstListManager().insert(errorRecord);

		}
	}

	@Override
	public Cursor getFirstListCursor() {

		Cursor cursor = null;
		int siteTypeID = Gorilla.getInstance().getSiteType();

		switch (siteTypeID) {
		case 1602:
			cursor = super.getFirstListCursor();
			break;

		case 1600:
			Long siteID = Gorilla.getInstance().getSelectedSite();
			String orderBy = FirstListDao.Properties.Title.columnName + " ASC";
			cursor = getFirstListManager()
					.queryBySelectIDByOrder(siteID, orderBy);
			break;

		default:
			Logger.error("wrong type.");
			break;
		}

		return cursor;
	}

	@Override
	String getSecondListUrl2() {

		// Reads the selected first-list record, so onFirstListItemClick must have set a valid
		// selection first.
		String secondListUrl = getFirstListManager().queryByID(
				getFirstListSelectId()).getUrl();
		secondListUrl = secondListUrl.trim();
		// The leading slash makes list[0] empty, so "/a/b/c/d" splits into ["", "a", "b", "c",
		// "d"] and the URL uses a, b and d. An href with fewer than four segments throws
		// ArrayIndexOutOfBoundsException.
		String[] list = secondListUrl.split("/");

		String url = "http://api2.qingting.fm/v6/media/" + list[1] + "/"
				+ list[2] + "/channels/order/byupdate/0/attr/" + list[4]
				+ "/curpage/" + getSecondListPage() + "/pagesize/" + pageSize2;
		Logger.debug("secondUrl " + url);

		return url;
	}

	@Override
	void parseSecondList() {

		content = getContent();
		Logger.debug("pageSource " + content);

		if (StringUtils.isEmpty(content)) {
			return;
		}

		JSONObject jsonObject = JSON.parseObject(content);
		int errorNo = jsonObject.getIntValue("errorno");
		if (errorNo == 0) {

			// With errorno 0, total must be present, because the Integer from getInteger is
			// unboxed here.
			int total = jsonObject.getInteger("total");
			Logger.debug("total " + total);

			JSONArray jsonArray = jsonObject.getJSONArray("data");
			Logger.debug("data size " + jsonArray.size());

			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				String title = object.getString("title");
				String description = object.getString("description");
				String updateTime = object.getString("update_time");
				int isFinished = object.getIntValue("is_finished");
				String id = object.getString("id");

				Logger.debug("title " + title);
				Logger.debug("description " + description);
				Logger.debug("update_time " + updateTime);
				Logger.debug("is_finished " + isFinished);
				Logger.debug("id " + id);

				PaidBookRecord chapterInfo2 = new PaidBookRecord();
				chapterInfo2.setAlbumId(id);
				chapterInfo2.setUrl(id);
				chapterInfo2.setTitle(title);
				chapterInfo2.setSummary(description);
				chapterInfo2.setMore(updateTime);
				// Only the value 1 counts as finished; a missing field reads as 0 and so as
				// unfinished.
				chapterInfo2.setIsFinish(isFinished == 1);
				chapterInfo2.setSelectID(getFirstListSelectId());
				getSecondListManager().insert(chapterInfo2);
			}

			// With pageSize2 50 and total 120, page 2 gives 100 < 120, so more remains; page 3
			// gives 150, so the list ends.
			if (getSecondListPage() * pageSize2 < total) {
				setSecondListHasMore(true);
			} else {
				setSecondListHasMore(false);
			}

		}
	}

	@Override
	String getThirdListUrl() {
		// Third-list pages use the current third-list page number and the same pageSize2 as the
		// second list.
		return buildDownloadUrl(getThirdListPage(), pageSize2);
	}

	@Override
	String buildDownloadUrl(int pageId, int pageSize) {
		// Sort order 0 is used when ascending and 1 otherwise. For example, descending, page 2,
		// size 50 ends in "/programs/order/1/curpage/2/pagesize/50".
		int type = 0;
		if (!getAsc()) {
			type = 1;
		}
		String url = "http://api2.qingting.fm/v6/media/channelondemands/"
				+ getAlbumUrl() + "/programs/order/" + type + "/curpage/"
				+ pageId + "/pagesize/" + pageSize;
		Logger.debug("url " + url);
		return url;
	}

	@Override
	void parseThirdList() {

		String pageSource = getContent();
		Logger.debug("pageSource " + pageSource);

		if (StringUtils.isEmpty(pageSource)) {
			return;
		}

		JSONObject jsonObject = JSON.parseObject(pageSource);
		int pageSize = jsonObject.getIntValue("pagesize");
		int pageId = jsonObject.getIntValue("page");
		Logger.debug("pageSize " + pageSize);

		int errorNo = jsonObject.getIntValue("errorno");
		if (errorNo == 0) {

			int total = jsonObject.getInteger("total");
			Logger.debug("total " + total);

			JSONArray jsonArray = jsonObject.getJSONArray("data");
			Logger.debug("data size " + jsonArray.size());

			String albumId = getAlbumId();
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				String title = object.getString("title");
				String updateTime = object.getString("update_time");
				String saleStatus = object.getString("sale_status");
				int trackId = object.getIntValue("id");

				Boolean isFree;
				String summary;
				String url = null;
				// A substring test, so any status text containing "free" counts as free.
				if (saleStatus.contains("free")) {
					isFree = true;
					summary = Gorilla.getInstance().getString(R.string.is_free);
					// Only the first bitrates_url entry is used. If mediainfo or the bitrate list
					// is missing, the track is still marked free but its URL stays null.
					JSONObject mediaInfo = object.getJSONObject("mediainfo");
					if (mediaInfo != null) {
						JSONArray bitRates = mediaInfo
								.getJSONArray("bitrates_url");
						if (bitRates != null && bitRates.size() > 0) {
							JSONObject bitRate = bitRates.getJSONObject(0);
							url = "http://od.qingting.fm/"
									+ bitRate.getString("file_path");
						}
					}
				} else {
					url = null;
					isFree = false;
					summary = Gorilla.getInstance().getString(
							R.string.is_not_free);
				}

				Logger.debug("title " + title);
				Logger.debug("update_time " + updateTime);
				Logger.debug("sale_status " + saleStatus);
				Logger.debug("id " + trackId);
				Logger.debug("url " + url);

				BookDetail bookDetail = new BookDetail();
				bookDetail.setSelectID(getSecondListSelectId());
				bookDetail.setUrl(url);
				bookDetail.setTitle(title);
				bookDetail.setSummary(summary);
				bookDetail.setMore(updateTime);
				bookDetail.setIsFree(isFree);
				bookDetail.setPageId(pageId);
				bookDetail.setTrackId(trackId);
				// The numeric track ID is stored twice, as trackId and as its string form for
				// chapterId.
				bookDetail.setChapterId(String.valueOf(trackId));
				bookDetail.setAlbumId(albumId);
				getThirdListManager().insert(bookDetail);

			}

			// The page size echoed in the response is used here. With page 1, pagesize 50 and
			// total 30, the test gives 50 >= 30, so no more pages.
			if (getThirdListPage() * pageSize < total) {
				setThirdListHasMore(true);
			} else {
				setThirdListHasMore(false);
			}

		}

	}

	public void getHideURLBackup(final String url1, final AudioCallback callback) {

		Logger.debug("url " + url1);
		if (StringUtils.isEmpty(url1)) {
			return;
		}

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				// The request is started from a new thread, and the callback runs on whatever
				// thread the loader answers on. On failure the callback reports a failure. If
				// decoding fails, the callback is never invoked.
				loader.get(url1, new HeaderLoaderCallback() {

					@Override
					public void onSuccess(Header[] headers, byte[] response) {
						try {
							String result = new String(response, "UTF-8");
							Logger.debug(result);
							String url = isHistoryExist(result);
							callback.onSucceed(url);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(Header[] headers, byte[] response) {
						callback.onFailed();
					}
				});
			}
		});

		thread.start();

	}

	// Returns the playable file URL from the response, or null.
	private String isHistoryExist(String result) {

		String finalUrl = null;
		if (StringUtils.isEmpty(result)) {
			return finalUrl;
		}

		JSONObject jsonObject = JSON.parseObject(result);
		// Success is keyed on "code" here, not "errorno" as elsewhere; a missing code reads as 0
		// and is treated as success.
		int errorNo = jsonObject.getIntValue("code");
		if (errorNo == 0) {
			JSONObject dataObject = jsonObject.getJSONObject("data");
			if (dataObject != null) {
				String url = dataObject.getString("file_path");
				if (url != null) {
					finalUrl = "http://od.qingting.fm/" + url;
					Logger.debug("file_path " + finalUrl);
				}
			}
		}

		return finalUrl;
	}

	@Override
	public void downloadAlbumParser() {

		String pageSource = getContent();
		Logger.debug("pageSource " + pageSource);
		if (StringUtils.isEmpty(pageSource)) {
			return;
		}

		JSONObject jsonObject = JSON.parseObject(pageSource);
		int pageSize = jsonObject.getIntValue("pagesize");
		getAlbumDownload().setPageSize(pageSize);

		int pageId = jsonObject.getIntValue("page");
		getAlbumDownload().setStartPage(pageId);

		int total = jsonObject.getIntValue("total");
		getAlbumDownload().setTotalCount(total);

		// Ceiling division for the page count. Total 120 at page size 50 gives 119/50+1 = 3, total
		// 100 gives 2. Total 0 gives 1, since Java truncates -1/50 to 0. A pagesize of 0, as in
		// an error response, gives 0 pages.
		int totalPage = pageSize > 0 ? (total - 1) / pageSize + 1 : 0;
		getAlbumDownload().setLastPageNo(totalPage);

		// The album ID is the selected second-list record's URL, which parseSecondList set to the
		// album's id.
		String albumId = getSecondListManager().queryByID(
				getSecondListSelectId()).getUrl();
		Logger.debug("albumId " + albumId);
		getAlbumDownload().setAlbumId(albumId);

		int errorNo = jsonObject.getIntValue("errorno");
		if (errorNo == 0) {

			JSONArray jsonArray = jsonObject.getJSONArray("data");
			Logger.debug("data size " + jsonArray.size());

			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				String title = object.getString("title");
				String updateTime = object.getString("update_time");
				String saleStatus = object.getString("sale_status");
				// Tracks that are not free are skipped entirely and never reach the download list.
				if (saleStatus.contains("free")) {

					int trackId = object.getIntValue("id");
					String summary = Gorilla.getInstance().getString(
							R.string.is_free);

					JSONObject mediaInfo = object.getJSONObject("mediainfo");
					if (mediaInfo != null) {

						JSONArray bitRates = mediaInfo
								.getJSONArray("bitrates_url");
						if (bitRates != null && bitRates.size() > 0) {

							JSONObject bitRate = bitRates.getJSONObject(0);
							String url = "http://od.qingting.fm/"
									+ bitRate.getString("file_path");
							ChapterInfo2 downloadRecord = new ChapterInfo2();
							downloadRecord.setAlbumId(albumId);
							downloadRecord.setTitle(title);
							downloadRecord.setUrl(url);
							downloadRecord.setSummary(summary);
							downloadRecord.setMore(updateTime);
							downloadRecord.setPageId(pageId);
							downloadRecord.setTrackId(trackId);
							downloadRecord.setChapterId(String.valueOf(trackId));
							downloadRecord.setIsFree(true);
							getDownloadListManager().insert(downloadRecord);

						}
					}
				}
			}
		}
	}

	@Override
	public String getPath() {
		return dragonflyPath;
	}

	@Override
	public void livingParser(ResultHandler resultHandler) {

		super.livingParser(resultHandler);
		String livingPageSource = getLivingPageSource();
		Logger.debug("pageSource " + livingPageSource);
		if (StringUtils.isEmpty(livingPageSource)) {
			Logger.error("error, no page source.");
			return;
		}

		String title = "";
		String url = null;
		String more = "";
		int id;

		JSONObject jsonObject = JSONObject.parseObject(livingPageSource);
		int errorNo = jsonObject.getIntValue("errorno");
		if (errorNo == 0) {

			JSONObject dataObject = jsonObject.getJSONObject("data");
			if (dataObject != null) {

				id = dataObject.getIntValue("id");
				title = dataObject.getString("title");
				String description = dataObject.getString("description");
				String update_time = dataObject.getString("update_time");
				String audience_count = dataObject.getString("audience_count");

				// More joins audience count, a localized label and update time, so "15" gives "15"
				// + label + update time.
				more = audience_count
						+ Gorilla.getInstance().getString(
								R.string.audio_audience_fm) + update_time;

				Logger.debug("id " + id);
				Logger.debug("title " + title);
				Logger.debug("description " + description);
				Logger.debug("update_time " + update_time);
				Logger.debug("audience_count " + audience_count);
				Logger.debug("more " + more);

				url = "http://api2.qingting.fm/v6/media/channellives/" + id;

				ContentItem albumInfo = new ContentItem();
				albumInfo.setSelectID(getFirstListSelectId());
				albumInfo.setUrl(url);
				albumInfo.setTitle(title);
				albumInfo.setSummary(description);
				albumInfo.setMore(more);
				// The channel ID is kept as a string; getListItemURL formats it into the playable
				// stream URL.
				albumInfo.setParamString1(String.valueOf(id));
				getAlbumListManager().insert(albumInfo);

				resultHandler.onResult(true, null);
			}

		} else {
			Logger.error("error, errorno " + errorNo);
			String errormsg = Gorilla.getInstance().getString(
					R.string.audio_server_error_fm)
					+ jsonObject.getString("errormsg");
			resultHandler.onResult(false, errormsg);
		}
	}

	@Override
	public void getListItemURL(Cursor cursor, int position,
			final AudioCallback callback) {

		int siteTypeID = Gorilla.getInstance().getSiteType();
		switch (siteTypeID) {
		case 1600:
		case 1601:
			Long id = getID(cursor);
			ContentItem contentItem = getAlbumListManager().queryListBySelectID(
					id);
			if (contentItem != null) {
				setFirstListSelectId(id);

				String url = String.format(Gorilla.getInstance().getString(
						R.string.audio_living_fm), contentItem.getParamString1());
				Logger.debug("url: " + url);
				callback.onSucceed(url);
			} else {
				// No live item is stored for this row, so failure is reported and the selection is
				// left unchanged.
				callback.onFailed();
			}
			break;

		default:
			super.getListItemURL(cursor, position, callback);
			break;
		}
	}

	@Override
	public String getSuffix() {
		return ".m4a";
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public Boolean isOnLine() {
		return true;
	}

	@Override
	public String getSiteTag() {
		// The tag is the simple class name, so it follows any rename of this class.
		return QingtingSite.class.getSimpleName();
	}

}
