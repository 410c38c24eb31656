/*
 * Drives one news site through the list-controller flow: it builds the first-list URL, turns the
 * fetched JSON into stored records, and fills in a stored record's article text from its page.
 * getFirstListURL joins the site base URL, a suffix taken from the first parameter and today's
 * date. firstListParser inserts one record per item of the response's data array through
 * firstListManager. newsContentParser extracts text from the article page with jsoup and writes it
 * to the record picked by getFirstListSelectID. Only one first-list page exists, and the root list
 * is not used.
 */
package com.xm.gorilla.site;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.base.ListController;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.util.Logger;
import me.gorilla.model.BookRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SinaNewsList extends ListController {

	public static SinaNewsList instance = null;

	private SinaNewsList() {
	}

	/**
	 * 获取单例
	 */
	public static SinaNewsList getInstance() {
		// The first call creates the shared instance; later calls return that same object.
		if (instance == null) {
			instance = new SinaNewsList();
		}
		return instance;
	}

	/**
	 * Set from the first parameter each time getFirstListURL runs.
	 */
	private String urlSuffix;

	@Override
	public String getFirstListURL() {
		String mainURL = Gorilla.getInstance().getURL();
		this.urlSuffix = (String) getFirstParam();
		Locale strCurrentLocale = new Locale("zh", "CN");
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMdd", strCurrentLocale);
		// Today's date as eight digits in yyyyMMdd form.
		String deviceID = timeFormat.format(new Date());
		return mainURL + urlSuffix + "&top_time=" + deviceID;
	}

	@Override
	public void firstListParser(SimpleCallback cb) {
		Logger.debug("firstListParser in ...");

		String pageSource = getFirstListSource();
		if (StringUtils.isEmpty(pageSource)) {
			Logger.error("error, no page source.");
			return;
		}

		try {
			// 截取的 JSONObject 从 "{" 开始
			String json = pageSource.substring(Math.max(0, pageSource.indexOf("{")));
			// 获取 JSONObject 对象
			JSONObject jsonObject = new JSONObject(json);
			// 获取data数组对象
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				// An item missing title or url throws JSONException and ends the loop; records
				// inserted before it stay stored.
				JSONObject jsonArrayItemObj = (JSONObject) jsonArray.opt(i);
				// 获取title url值
				String title = jsonArrayItemObj.getString("title");
				String url = jsonArrayItemObj.getString("url");
				Logger.debug("title---->" + jsonArrayItemObj.getString("title"));
				Logger.debug("url---->" + jsonArrayItemObj.getString("url"));

				BookRecord rc = new BookRecord();
				rc.setSelectID(Gorilla.getInstance().getSelectedSite());
				rc.setTitle(title);
				rc.setUrl(url);

				// New records get a one-space summary and a reply count of 0.
				rc.setSummary(" ");
				rc.setReply(0);
				// 数据库插入数据内容
				firstListManager.insert(rc);
			}
		} catch (JSONException e) {
			Logger.error("parseSinaNewsLevel0 err in--->" + e.getMessage());
		}
	}

	@Override
	public Boolean hasMoreFirstList() {
		return false;
	}

	@Override
	protected String getNewsContentEncoding() {
		return "UTF-8";
	}

	@Override
	public void newsContentParser() {

		Logger.debug("newsContentParser in...");
		String pageSource = getNewsContentSource();
		if (StringUtils.isEmpty(pageSource)) {
			Logger.error("error, no page source.");
			return;
		}

		Document doc = Jsoup.parse(pageSource);
		if (doc != null) {
			StringBuffer buf = new StringBuffer();
			boolean has_content = true;

			Elements paragraphs;
			Element content;
			// 网页正文内容在 div.article 中
			Element article = doc.select("div.article").first();
			if (article != null) {
				paragraphs = article.getElementsByTag("p");
				Logger.debug("parserHtml paragraphs size--->" + paragraphs.size());
				if (paragraphs.size() > 0) {
					for (Element element : paragraphs) {
						Logger.debug("paragraphs element--->" + element.text());
						// Empty paragraphs are skipped, and each kept one ends with CRLF.
						if (element.text().length() > 0) {
							buf.append(element.text() + "\r\n");
						}
					}
				} else {
					Logger.info("no paragraph, try to find content element");
					// Both fallbacks search the whole document, not only the article element.
					content = doc.getElementById("content");
					if (content != null) {
						buf.append(content.text());
					} else {
						Logger.info("no content, try to find a elements");
						Elements links = doc.getElementsByTag("a");
						if (links.size() > 0) {
							for (Element link : links) {
								buf.append("    " + link.text() + "\r\n");
							}
						} else {
							Logger.error("no any content find!");
							has_content = false;
						}
					}
				}
			}
			if (has_content) {
				String content_str = buf.toString();

				// The text is saved to the record and only then passed to contentInit, and only
				// when that record is found.
				BookRecord rc = firstListManager.queryByID(getFirstListSelectID());
				if (rc != null) {
					rc.setContent(content_str);
					// 数据库更新数据
					firstListManager.updateObject(rc);
					contentInit(content_str);
				} else {
					Logger.error("error main list not found ");
				}
			}
		}
	}

	@Override
	public void rootListParser(SimpleCallback cb) {
	}

	@Override
	public String getRootListURL() {
		return null;
	}
}
