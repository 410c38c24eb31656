/*
 * Scrapes a news ranking page and its article pages into stored records for the list controller.
 * getFirstListURL builds the page address from the first parameter, and firstListParser turns each
 * link in the first tabContents block into a record. newsContentParser later joins one article's
 * paragraphs and saves them into the selected record. The root list and comment hooks do nothing,
 * and hasMoreFirstList stops paging after one page.
 */
package com.xm.gorilla.site;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.base.ListController;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.util.Logger;
import me.gorilla.model.BookRecord;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NetEaseNewsParser extends ListController {

	/**
	 * 网易新闻解析类，注意一级列表的定义
	 */
	private static NetEaseNewsParser instance;
	
	/**
	 * Set by getFirstListURL from the first parameter and kept between calls.
	 */
	private String listPath;
	
	private NetEaseNewsParser(){}
	
	public static NetEaseNewsParser getInstance(){
		if(instance ==null){
			instance = new NetEaseNewsParser();
		}
		return instance;
	}
	
	@Override
	public String getRootListURL() {
		return null;
	}

	@Override
	public void rootListParser(SimpleCallback simpleCallback) {
	}

	@Override
	public String getFirstListURL() {
		listPath = (String)getFirstParam();
		String rootURL;
		if(listPath.equals("special/002526BH/rank.html")){
			rootURL = "http://money.163.com/";
		}else{
			rootURL = "http://news.163.com/";
		}
		
		return rootURL+listPath;
	}

	@Override
	protected String getFirstListEncoding() {
		return "UTF-8";
	}

	@Override
	public void firstListParser(SimpleCallback simpleCallback) {
		Logger.debug("firstListParser in ...");
		String pageSource = getFirstListSource();
		if (StringUtils.isEmpty(pageSource)) {
			Logger.error("error, no page source.");
			return;
		}
		Document document = Jsoup.parse(pageSource);
		Elements tabContents = document.getElementsByClass("tabContents");
		// Only the first tabContents block is read. If there is none, nothing is inserted and no
		// error is logged.
		if (tabContents.size() > 0) {
			Elements aElements = tabContents.get(0).getElementsByTag("a");
			for(Element aElement :aElements){
				String linkHref = aElement.attr("href");
				String linkText = aElement.text();
				Logger.debug("linkHref element--->"+ linkHref);
				Logger.debug("linkText element--->"+ linkText);
				//在首篇列表中linkHref表示新闻正文的地址，linkText表示标题内容。
				BookRecord bookRecord = new BookRecord();
				bookRecord.setSelectID(Gorilla.getInstance().getSelectedSite());
				bookRecord.setTitle(linkText);
				bookRecord.setUrl(linkHref);
				// Links carry no summary or reply count, so placeholders are stored: a single
				// space and 0.
				bookRecord.setSummary(" ");
				bookRecord.setReply(0);
				firstListManager.insert(bookRecord);
			}

		}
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
		Document document = Jsoup.parse(pageSource);
		if(document!=null){
			StringBuilder stringBuilder=new StringBuilder();
			Elements element = document.select("#content > div.post_body > p");
			Logger.debug("paragraphs size "+element.size());
			if (element.size() > 0) {
				for(Element href :element){
					Logger.debug(href.text());
					// Empty paragraphs are skipped, and each kept one gets a five-space indent and
					// a CRLF, so paragraphs "A" and "B" give "     A\r\n     B\r\n".
					if(href.text().length()>0){
						stringBuilder.append("     ");
						stringBuilder.append(href.text());
						stringBuilder.append("\r\n");
					}
				}
				Logger.debug(stringBuilder.toString());
				final String content = stringBuilder.toString();
				
				// The text is saved into the row chosen through the first-list selection id.
				// contentInit is called only when that row exists; if no paragraphs matched,
				// nothing is stored.
				BookRecord contentRecord = firstListManager.queryByID(getFirstListSelectID());
				if(contentRecord!=null){
					contentRecord.setContent(content);
					firstListManager.updateObject(contentRecord);
					contentInit(content);
				}else{
					Logger.error("error main list not found ");
				}
			}
		}
		
	}

	@Override
	public void commentInit() {
	}
	
	@Override
	public void commentListParser() {
	}

	@Override
	public Boolean hasMoreFirstList() {
		return false;
	}


}
