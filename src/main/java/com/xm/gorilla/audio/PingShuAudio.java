/*
 * Scrapes a storytelling audio site with Jsoup to fill three levels of lists: category links from
 * the home page, albums within a category, and chapter links within an album. Each level is stored
 * as records through the inherited list managers. Page text comes from the inherited getContent(),
 * and the selected IDs of the upper lists tag each inserted row with its parent. Playback
 * addresses are resolved either through a helper endpoint on the music host or by fetching the
 * chapter page and rebuilding the mp3 address from its script text. The class is a lazily created
 * singleton.
 */
package com.xm.gorilla.audio;

import com.alibaba.fastjson.JSON;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.common.ServerUrls;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.callback.LoaderListener;
import com.xm.gorilla.enums.AudioReferEnum;
import com.xm.gorilla.audio.response.LinkResponse;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.RegexUtil;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import me.gorilla.model.BookDetail;
import me.gorilla.model.BookRecord;
import me.gorilla.model.ChapterInfo2;
import me.gorilla.model.PaidBookRecord;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PingShuAudio extends AudioSite {
	private static PingShuAudio instance = null;
	/**
	 * Resolved once, when the class loads, from the Gorilla instance's audio path.
	 */
	private static final String pingShuPath = Gorilla.getInstance().getAudioPath() + "/PingShu";

	public static PingShuAudio getInstance() {
		if (instance == null) {
			instance = new PingShuAudio();
		}
		return instance;
	}

	private PingShuAudio() {

	}
	
	@Override
	void parseFirstList() {
		String content = getContent();
		Logger.debug("pageSource: " + content);
		
		if (StringUtils.isEmpty(content)) {
			Logger.error("no page source.");
			return;
		}
		
		// Each group pairs a set of links with the index of the first link to use.
		List<ElementGroup> groups = new LinkedList<>();
		
		Long firstListSelectID = Gorilla.getInstance().getSelectedSite();
		
		Document parse = Jsoup.parse(content);
		
		Elements itemsDh = parse.select("div.dh-3  > ul  > li  > a");
		Logger.debug("itemsDh size " + itemsDh.size());
		if (itemsDh.size() > 0) {
			ElementGroup group1 = new ElementGroup(0, itemsDh);
			groups.add(group1);
		}
		
		// Navigation links start at index 1, so the first link in the nav bar is skipped; both dh
		// menus start at 0.
		Elements itemsNav = parse.select("div.nav > a");
		Logger.debug("itemsNav size " + itemsNav.size());
		if (itemsNav.size() > 0) {
			ElementGroup group1 = new ElementGroup(1, itemsNav);
			groups.add(group1);
		}
		
		Elements itemsDh2 = parse.select("div.dh-2  > ul  > li  > a");
		Logger.debug("itemsDh2 size " + itemsDh2.size());
		if (itemsDh2.size() > 0) {
			ElementGroup group1 = new ElementGroup(0, itemsDh2);
			groups.add(group1);
		}
		
		for(ElementGroup group : groups) {
			// Starting at the group's index drops leading links; for example, a nav bar of five
			// links yields four records.
			for(int i = group.getIndex(); i < group.getElements().size(); i ++) {
				Element element = group.getElements().get(i);
				String title = element.text();
				String url = element.attr("href");
				Logger.debug("title " + title);
				Logger.debug("url " + url);
				BookRecord bookRecord = new BookRecord();
				bookRecord.setUrl(url);
				bookRecord.setTitle(title);
				bookRecord.setSelectID(firstListSelectID);
				getFirstListManager().insert(bookRecord);
			}
		}
	}
	
	private class ElementGroup {
		private Elements elements;
		private int index;
		
		public ElementGroup(int index, Elements elements) {
			this.index = index;
			this.elements = elements;
		}
		public int getIndex() {
			return index;
		}
		public void setIndex(int index) {
			this.index = index;
		}
		public Elements getElements() {
			return elements;
		}
		public void setElements(Elements elements) {
			this.elements = elements;
		}
	}
	
	@Override
	String getSecondListUrl2() {
		BookRecord firstListBook = getFirstListManager().queryByID(getFirstListSelectId());
		String secondListUrl = null;
		if (firstListBook != null) {
			secondListUrl = "https://www.5tps.vip/" + firstListBook.getUrl();
			if (getSecondListPage() > 1) {
				// For later pages the 1.html ending of the stored path is swapped for the page
				// number, so a path ending list_1.html at page 3 becomes list_3.html; page 1 keeps
				// the stored path.
				secondListUrl = secondListUrl.replace("1.html", "") + getSecondListPage() + ".html";
			}
		}
		Logger.debug("url " + secondListUrl);
		return secondListUrl;
	}

	@Override
	void parseSecondList() {
		String content = getContent();
		Logger.debug("pageSource: " + content);
		if (StringUtils.isEmpty(content)) {
			Logger.error("no page source.");
			return;
		}

		Document parse = Jsoup.parse(content);
		Elements items = parse.select("div.pingshu_5tps > ul > li > a");
		Logger.debug("size " + items);
		for (Element element : items) {
			String title = element.text();
			String url = element.attr("href");
			Logger.debug("title " + title);
			Logger.debug("url " + url);
			PaidBookRecord bookRecord = new PaidBookRecord();
			// The album ID is the decimal text of the href's String hash code, so the same link
			// always gives the same ID.
			bookRecord.setAlbumId(String.valueOf(url.hashCode()));
			bookRecord.setUrl(url);
			bookRecord.setTitle(title);
			bookRecord.setIsFinish(false);
			bookRecord.setSelectID(getFirstListSelectId());
			getSecondListManager().insert(bookRecord);
		}
		
		// More pages are assumed only when exactly one anchor with the given title is found inside
		// a table cell paragraph; zero or several matches set hasMore to false.
		Elements nextEles = parse.select("td > p > a[title=\u4e0b\u4e00\u9875]");
		Logger.debug("nextEles " + nextEles.size());
		if (nextEles.size() == 1) {
			setSecondListHasMore(true);
		} else {
			setSecondListHasMore(false);
		}
	}

	@Override
	String getThirdListUrl() {
		String url = "https://www.5tps.vip/" + getAlbumUrl();

		Logger.debug("thirdListUrl " + url);
		return url;
	}

	@Override
	String buildDownloadUrl(int albumID, int trackID) {
		// Ignores albumID and trackID and returns the same album page URL as getThirdListUrl.
		String url = "https://www.5tps.vip/" + getAlbumUrl();

		Logger.debug("thirdListUrl " + url);
		return url;
	}
	
	@Override
	void parseThirdList() {
		String content = getContent();
		Logger.debug("pageSource " + content);

		if (StringUtils.isEmpty(content)) {
			return;
		}
		
		Document parse = Jsoup.parse(content);
		Elements itemEles = parse.select("div.bfdz > ul > li > a");
		Logger.debug("itemEles size " + itemEles.size());
		String albumID = getAlbumId();
		for (Element element : itemEles) {
			String title = element.text();
			String url = element.attr("href");
			String description = element.attr("title");
			Logger.debug("title " + title);
			Logger.debug("url " + url);
			Logger.debug("description " + description);
			BookDetail bookDetail = new BookDetail();
			bookDetail.setSelectID(getSecondListSelectId());
			bookDetail.setUrl(url);
			bookDetail.setTitle(title);
			bookDetail.setSummary(description);
			bookDetail.setIsFree(true);
			bookDetail.setPageId(getThirdListPage());
			// Track and chapter IDs both come from the href's hash code, the same scheme
			// parseSecondList uses for album IDs.
			bookDetail.setTrackId(url.hashCode());
			bookDetail.setChapterId(String.valueOf(url.hashCode()));
			bookDetail.setAlbumId(albumID);
			getThirdListManager().insert(bookDetail);
		}
		// All chapter links come from one page, so after a non-empty page the third list is marked
		// as having no further pages.
		setThirdListHasMore(false);
	}

	@Override
	void parseRootList() {
		
	}

	@Override
	public void getHideURL(String url, final Callbacks.AudioCallback callback) {
		Logger.debug("url " + url);
		if (StringUtils.isEmpty(url)) {
			return;
		}
		// The chapter path is made absolute, then passed as the url query parameter of the helper
		// endpoint on the music host.
		url = "https://www.5tps.vip/" + url;
		
		url = ServerUrls.getMusicHost() + "/ps/getRealUrl" + "?url=" + url;

		getLoader().get(url, new LoaderListener.HeaderLoaderCallback() {

			@Override
			public void onSuccess(Header[] headers, byte[] binaryData) {
				AudioRefer audioRefer = null;
				try {
					// The decoded body is also stored in the inherited content field of this
					// singleton.
					PingShuAudio.this.content = new String(binaryData, "UTF-8");
					LinkResponse linkResponse = JSON.parseObject(PingShuAudio.this.content, LinkResponse.class);
					// A failed or missing response leaves the refer null and calls onFailed.
					if (linkResponse != null && linkResponse.isSuccess()) {
						audioRefer = new AudioRefer();
						// The refer value is copied only when the response type maps to PING_SHU,
						// while the URL is copied for every successful response.
						AudioReferEnum referByType = AudioReferEnum.getReferByType(linkResponse.getData().getType());
						if (referByType.equals(AudioReferEnum.PING_SHU)) {
							audioRefer.setRefer(linkResponse.getData().getRefer());
							
						}
						audioRefer.setUrl(linkResponse.getData().getUrl());
					}
					if (audioRefer == null) {
						callback.onFailed();
					} else {
						callback.onSucceed(audioRefer);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(Header[] headers, byte[] binaryData) {
				callback.onFailed();
			}
		});
	}

	
	public void getRealURL(String url, final Callbacks.AudioCallback callback) {
		if (StringUtils.isEmpty(url)) {
			Logger.error("error no url.");
			return;
		}
		url = "https://www.5tps.vip/" + url;
		// The site's cookie store is set on the shared loader before the request, so the page
		// fetch uses this site's cookies.
		getLoader().setCookieStore(getCookieStore());
		getLoader().get(url, new LoaderListener.HeaderLoaderCallback() {

			@Override
			public void onSuccess(Header[] headers, byte[] binaryData) {
				try {
					// The page is decoded with getCharsetCode(), which is GB2312, before the mp3
					// address is rebuilt from its script.
					String content =  new String(binaryData, PingShuAudio.this.getCharsetCode());
					String realUrl = isHistoryExist(content);
					if (realUrl == null) {
						callback.onFailed();
					} else {
						callback.onSucceed(realUrl);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(Header[] headers, byte[] binaryData) {
				callback.onFailed();
			}
		});
	}

	/**
	 * 判断是否存在播放历史记录，有则用历史地址，没有则用默认生成的地址
	 */
	private String isHistoryExist(String jsCode) {
		// Rebuilds the mp3 address in two steps. First, the text captured after mp3:' is split on
		// + into at least three parts, where part 1 names a variable. Next, that variable's
		// assigned string is found; if it also splits into three parts, its middle part is
		// resolved once more and placed between the outer two. Any missing piece returns null.
		if (StringUtils.isEmpty(jsCode)) {
			return null;
		}
		
		// STEP 1
		String str = RegexUtil.getSubUtilSimple(jsCode, "mp3:'(.*)'");
		Logger.debug(str);
		if (StringUtils.isEmpty(str)) {
			return null;
		}

		// A captured expression of three +-separated parts gives mp3Data[0] as the prefix,
		// mp3Data[1] as the variable name and mp3Data[2] as the suffix.
		String[] mp3Data = str.split("\\+");
		Logger.debug("first mp3Data " + Arrays.asList(mp3Data));
		if (mp3Data.length < 3) {
			return null;
		}

		// STEP 2
		// 找mp3Tmp这个变量的值是什么，如果有History，则用history的链接，否则用本地生成的地址
		str = findJsVariable(mp3Data[1], jsCode);
		Logger.debug(str);
		if (str == null) {
			return null;
		}

		String[] mp3Tmp = str.split("\\+");
		Logger.debug("mp3Tmp " + Arrays.asList(mp3Tmp));

		if (mp3Tmp.length == 3) {
			Logger.error("++++++++++++++++++++++++++++++++GOOD+++++++++++++++++++++++++++++++++++++++++");
			// 此时STEP 2的结果为history里面的数据，则STEP1的mp3Data[1]为history里面的数据
			// 此时，需要把历史地址替换原动态生成的地址，再去寻找STEP1的地址中的变量

			// 如果mp3Data[1]里面的结果为history的话，应该还去解析它，找到真正的链接
			String parseMp3Data = findJsVariable(mp3Tmp[1], jsCode);
			// The resolved inner value goes between its prefix and suffix, and the joined text
			// replaces the variable name in mp3Data[1].
			mp3Data[1] = mp3Tmp[0] + parseMp3Data + mp3Tmp[2];

			Logger.debug(mp3Data[1]);
		}
		else if (mp3Tmp.length == 1) {
			// 取到的为本地生成的地址
			mp3Data[1] = mp3Tmp[0];
		}

		// Only the first three parts are joined, and every single quote left from the JavaScript
		// literals is dropped; for example, 'p/' + abc + '.mp3' becomes p/abc.mp3.
		String result = (mp3Data[0] + mp3Data[1] + mp3Data[2]).replace("'", "");
		Logger.debug("result: " + result);

		return result;
	}

	/**
	 * 找出js中变量对应的值，有多个，找出长度最长的
	 * @param split js的变量名
	 * @param jsCode 哪个js代码
	 * @return 该js代码对应的变量值的字符串
	 */
	private String findJsVariable(String split, String jsCode) {
		// Gives null when nothing matches.
		String result = null;
		List<String> subUtil = RegexUtil.getSubUtil(jsCode, split + " = '(.*?)';");
		if (subUtil.size() > 0) {
			result = subUtil.get(0);
			// Keeps the longest value; on equal lengths the earliest match wins, because only a
			// strictly longer one replaces it.
			for(int j = 1; j < subUtil.size(); j ++) {
				if (subUtil.get(j).length() > result.length()) {
					result = subUtil.get(j);
				}
			}
		}
		return result;
	}

	@Override
	String getFirstListUrl() {
		return "https://www.5tps.vip/";
	}

	@Override
	public String getSuffix() {
		return ".mp3";
	}
	
	@Override
	String getRootListUrl() {
		return "https://www.5tps.vip/";
	}

	@Override
	public String getCharsetCode() {
		return "GB2312";
	}

	@Override
	public String getPath() {
		return pingShuPath;
	}

	@Override
	public Boolean isOnLine() {
		return true;
	}
	
	@Override
	public Boolean isReverseOnlineSupport() {
		return false;
	}

	@Override
	public String getSiteTag() {
		return PingShuAudio.class.getSimpleName();
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public void downloadAlbumParser() {
		String content = getContent();
		Logger.debug("pageSource " + content);

		if (StringUtils.isEmpty(content)) {
			return;
		}
		
		Document parse = Jsoup.parse(content);
		Elements itemEles = parse.select("div.bfdz > ul > li > a");
		Logger.debug("itemEles size " + itemEles.size());
		// Chapters are grouped into download pages of 50.
		int pageSize = 50;
		getAlbumDownload().setPageSize(pageSize);
		getAlbumDownload().setStartPage(1);
		int size = itemEles.size();
		getAlbumDownload().setTotalCount(size);
		// Ceiling division: 120 links give 119 / 50 + 1 = 3 pages, and zero links give 1 page
		// because Java truncates -1 / 50 to 0.
		int page = (size - 1) / pageSize + 1;
		getAlbumDownload().setLastPageNo(page);
		// The album ID is read back from the selected second-list record, which holds the
		// hash-based value stored by parseSecondList.
		String albumId = getSecondListManager().queryByID(getSecondListSelectId()).getAlbumId();
		Logger.debug("albumId " + albumId);
		getAlbumDownload().setAlbumId(albumId);
		int i = 1;
		int pageId = 1;
		for (Element element : itemEles) {
			String title = element.text();
			String url = element.attr("href");
			String description = element.attr("title");
			// The page is bumped before the current link is counted: links 1 to 50 get page 1, and
			// link 51 makes i reach 51, so it and the next 49 get page 2; in general, link k lands
			// on page ceil(k / 50).
			if (i >= pageId * pageSize + 1) {
				pageId++;
			}
			i++;
			Logger.debug("i " + i);
			Logger.debug("pageId " + pageId);
			
			Logger.debug("title " + title);
			Logger.debug("url " + url);
			Logger.debug("description " + description);
			ChapterInfo2 chapterInfo = new ChapterInfo2();
			chapterInfo.setSelectID(getSecondListSelectId());
			chapterInfo.setUrl(url);
			chapterInfo.setTitle(title);
			chapterInfo.setSummary(description);
			chapterInfo.setIsFree(true);
			chapterInfo.setPageId(pageId);
			chapterInfo.setTrackId(url.hashCode());
			chapterInfo.setChapterId(String.valueOf(url.hashCode()));
			chapterInfo.setAlbumId(albumId);
			getDownloadListManager().insert(chapterInfo);
		}
	}
}
