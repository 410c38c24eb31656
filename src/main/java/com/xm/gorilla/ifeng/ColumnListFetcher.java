/*
 * Builds the paged list-request addresses for a chosen channel and turns each response, with its
 * JSONP wrapper already removed, into BookRecord rows in the first-list store. The channel id
 * picks one of twenty format templates. Id 20 is the sport feed, paged by page number; the others
 * are paged by a cursor made of lastId, startTime and a derived endTime. getFirstListURL resets
 * that cursor, the two parser methods advance it from each response, and getFirstListMoreURL
 * reuses the advanced values, so a page must be parsed before the next more-address is built.
 */
package com.xm.gorilla.ifeng;

import com.alibaba.fastjson.JSON;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.database.CommentListStore;
import com.xm.gorilla.database.FirstListManager;
import com.xm.gorilla.database.ManagerRegistry;
import com.xm.gorilla.ifeng.response.NewsListResponse;
import com.xm.gorilla.ifeng.response.NewsStreamResponse;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.gorilla.model.BookRecord;

/**
 * Holds paging state per instance, so one fetcher follows one channel's list at a time.
 */
public class ColumnListFetcher {
    /**
     * Both parsers insert their rows here; the store is taken from the registry once, when the
     * fetcher is constructed.
     */
    private FirstListManager firstListManager = ManagerRegistry.getFirstListManager();
    private CommentListStore commentListManager = ManagerRegistry.getCommentListManager();
    private IFengSource source;
    /**
     * Keyed by channel id 1 to 20; the templates for ids 1 to 19 take three %d values (cursor id,
     * start time, end time), while the one for 20 takes a single page number.
     */
    private Map<Integer, String> urlTemplates;
    /**
     * Cursor id sent with the first page of every non-sport channel; getFirstListURL restores it
     * each time.
     */
    private static final long FIRST_LAST_ID = 6748371758903988262L;
    /**
     * Replaced by firstListParser with the id of the last item of each parsed page.
     */
    private long lastId = FIRST_LAST_ID;
    /**
     * Epoch milliseconds: wall-clock time when the first page is requested, then the parsed news
     * time of the last item of each page.
     */
    private long startTime;
    /**
     * Always startTime plus the same fixed offset, recomputed before every address is built so
     * that it follows startTime.
     */
    private long endTime;
    /**
     * Sport-only page counter: it starts at 1 and firstListSportParser increments it after each
     * parsed page.
     */
    private int pageNo;
    private int channelId;
    /**
     * Starts true, so a caller asking for more pages before any successful parse is told there are
     * none.
     */
    private boolean endOfList = true;

    public ColumnListFetcher(IFengSource source) {
        this.source = source;
        // The capacity of 2 is only an initial size; the map grows to hold all twenty templates.
        urlTemplates = new HashMap<>(2);
        urlTemplates.put(1, "http://shankapi.ifeng.com/shanklist/_/getColumnInfo/_/dynamicFragment/%d/%d/20/3-35191-/getColumnInfoCallback?callback=getColumnInfoCallback&_=%d");
        urlTemplates.put(2, "http://shankapi.ifeng.com/shanklist/_/getColumnInfo/_/default/%d/%d/20/1-64-/getColumnInfoCallback?callback=getColumnInfoCallback&_=%d");
        urlTemplates.put(3, "http://shankapi.ifeng.com/shanklist/_/getColumnInfo/_/default/%d/%d/20/1-62-84-/getColumnInfoCallback?callback=getColumnInfoCallback&_=%d");
        urlTemplates.put(4, "http://shankapi.ifeng.com/shanklist/_/getColumnInfo/_/default/%d/%d/20/4-20074-/getColumnInfoCallback?callback=getColumnInfoCallback&_=%d");
        urlTemplates.put(5, "http://shankapi.ifeng.com/shanklist/_/getColumnInfo/_/default/%d/%d/20/2-35005-/getColumnInfoCallback?callback=getColumnInfoCallback&_=%d");
        urlTemplates.put(6, "http://shankapi.ifeng.com/shanklist/_/getColumnInfo/_/default/%d/%d/20/90001/getColumnInfoCallback?callback=getColumnInfoCallback&_=%d");
        urlTemplates.put(7, "http://shankapi.ifeng.com/shanklist/_/getColumnInfo/_/selectedPool/%d/%d/20/20002/getColumnInfoCallback?callback=getColumnInfoCallback&_=%d");
        urlTemplates.put(8, "http://shankapi.ifeng.com/shanklist/_/getColumnInfo/_/selectedPool/%d/%d/20/20003/getColumnInfoCallback?callback=getColumnInfoCallback&_=%d");
        urlTemplates.put(9, "http://shankapi.ifeng.com/shanklist/_/getColumnInfo/_/default/%d/%d/20/17-/getColumnInfoCallback?callback=getColumnInfoCallback&_=%d");
        urlTemplates.put(10, "http://shankapi.ifeng.com/shanklist/_/getColumnInfo/_/default/%d/%d/20/5-35059-/getColumnInfoCallback?callback=getColumnInfoCallback&_=%d");
        urlTemplates.put(11, "http://shankapi.ifeng.com/shanklist/_/getColumnInfo/_/default/%d/%d/20/17-/getColumnInfoCallback?callback=getColumnInfoCallback&_=%d");
        urlTemplates.put(12, "http://shankapi.ifeng.com/shanklist/_/getColumnInfo/_/selectedPool/%d/%d/20/20013/getColumnInfoCallback?callback=getColumnInfoCallback&_=%d");
        urlTemplates.put(13, "http://shankapi.ifeng.com/shanklist/_/getColumnInfo/_/default/%d/%d/20/14-35083-/getColumnInfoCallback?callback=getColumnInfoCallback&_=%d");
        urlTemplates.put(14, "http://shankapi.ifeng.com/shanklist/_/getColumnInfo/_/default/%d/%d/20/33-60139-/getColumnInfoCallback?callback=getColumnInfoCallback&_=%d");
        urlTemplates.put(15, "http://shankapi.ifeng.com/shanklist/_/getColumnInfo/_/default/%d/%d/20/16-60006-/getColumnInfoCallback?callback=getColumnInfoCallback&_=%d");
        urlTemplates.put(16, "http://shankapi.ifeng.com/shanklist/_/getColumnInfo/_/default/%d/%d/20/20-/getColumnInfoCallback?callback=getColumnInfoCallback&_=%d");
        urlTemplates.put(17, "http://shankapi.ifeng.com/shanklist/_/getColumnInfo/_/selectedPool/%d/%d/20/20004/getColumnInfoCallback?callback=getColumnInfoCallback&_=%d");
        urlTemplates.put(18, "http://shankapi.ifeng.com/shanklist/_/getColumnInfo/_/default/%d/%d/20/12-/getColumnInfoCallback?callback=getColumnInfoCallback&_=%d");
        urlTemplates.put(19, "http://shankapi.ifeng.com/shanklist/_/getColumnInfo/_/default/%d/%d/20/18-/getColumnInfoCallback?callback=getColumnInfoCallback&_=%d");
        urlTemplates.put(20, "http://shankapi.ifeng.com/season/sports/index/newStreamInitData_v2/getSelectedPool/20011/%d/getSportsStreamInitData?callback=getSportsStreamInitData&_=120");
    }

    /**
     * Only selects the template and the parser; the cursor and the page number stay as they were
     * until getFirstListURL resets them.
     */
    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    /**
     * Channel 20 is the one whose template uses a page number and whose response is a flat item
     * list, not the cursor and newsstream shape.
     */
    public Boolean isSport() {
        return channelId == 20;
    }

    public boolean isEnd() {
        return endOfList;
    }

    /**
     * Resets paging to the first page: startTime becomes now, lastId the first cursor, pageNo 1. A
     * channel id with no template makes urlTemplates.get return null and String.format fail.
     */
    public String getFirstListURL() {
        startTime = System.currentTimeMillis();
        lastId = FIRST_LAST_ID;
        endTime = startTime + 14480680092442L;
        pageNo = 1;
        String url;
        if (isSport()) { // 体育
            // The sport template has a single %d, filled here with page 1.
            url = String.format(urlTemplates.get(channelId), pageNo);
        } else {
            // The arguments fill the three %d slots in order: cursor id, start time, end time; the
            // last slot is the trailing query parameter.
            url = String.format(urlTemplates.get(channelId), lastId, startTime, endTime);
        }
        Logger.info("url " + url);
        return url;
    }

    /**
     * Builds the next-page address from the cursor or the page number left by the previous parse;
     * it resets nothing, so calling it twice without a parse between yields the same address.
     */
    public String getFirstListMoreURL() {
        endTime = startTime + 14480680092442L;
        String url;
        if (isSport()) { // 体育
            url = String.format(urlTemplates.get(channelId), pageNo);
        } else {
            url = String.format(urlTemplates.get(channelId), lastId, startTime, endTime);
        }
        Logger.info("url " + url);
        return url;
    }

    /**
     * Parses the sport feed: only items of type "article" become rows, each tagged with the
     * selected site id and the channel id as text, with the news time stored as the summary. A
     * null response or null data returns without touching the paging state.
     */
    public void firstListSportParser(String source) {
        NewsListResponse response = JSON.parseObject(source, NewsListResponse.class);
        if (null == response || null == response.getData()) {
            return;
        }
        List<NewsListResponse.NewsListItem> data = response.getData();
        String channelId = String.valueOf(this.channelId);
        Long selectID = Gorilla.getInstance().getSelectedSite();
        for (NewsListResponse.NewsListItem item : data) {
            if ("article".equals(item.getType())) {
                BookRecord record = new BookRecord();
                String title = item.getTitle();
                String date = item.getNewsTime();
                String contentUrl = item.getUrl();
                record.setSelectID(selectID);
                record.setTitle(title);
                record.setParams(channelId);
                record.setSummary(date);
                record.setUrl(contentUrl);
                firstListManager.insert(record);
            }
        }
        // This feed has no end flag, so after any parsed page the list is reported as not ended,
        // and the page advances even when no articles were found.
        endOfList = false;
        pageNo++;
        Logger.debug("is end " + endOfList);
    }

    /**
     * Parses a cursor-paged column response. One CommentCountLoader request fetches the comment
     * counts for every item on the page before the loop, so the lookups inside the loop make no
     * further requests. The reply address, skey and reply text are stored only when the count is
     * above zero; IFengSource later reads the address and skey to build comment-request addresses.
     */
    public void firstListParser(String source) {
        NewsStreamResponse response = JSON.parseObject(source, NewsStreamResponse.class);
        if (null == response || null == response.getData()) {
            return;
        }
        List<NewsStreamResponse.NewsStreamData.NewsStreamItem> data = response.getData().getNewsstream();
        String channelId = String.valueOf(this.channelId);
        Long selectID = Gorilla.getInstance().getSelectedSite();
        CommentCountLoader commentCountLoader = new CommentCountLoader();
        commentCountLoader.parse(data);
        for (NewsStreamResponse.NewsStreamData.NewsStreamItem item : data) {
            if ("article".equals(item.getType())) {
                BookRecord record = new BookRecord();
                String title = item.getTitle();
                String date = item.getNewsTime();
                String contentUrl = item.getUrl();
                int replyCount = commentCountLoader.getCount(item.getCommentUrl());
                // Example: a count of 3 fills the reply_count resource with "3". A count of zero
                // is also formatted and shown in the summary, but stores no reply address.
                String replyCountStr = String.format(Gorilla.getInstance().getString(R.string.reply_count),
                        String.valueOf(replyCount));
                if (replyCount > 0) {
                    Logger.debug("commentsUrl: " + item.getCommentUrl());
                    record.setReplyURL(item.getCommentUrl());
                    record.setParamString2(item.getSkey());
                    record.setReplyInfo(replyCountStr);
                }
                String info = date + "  " + replyCountStr;
                record.setReply(replyCount);
                record.setSelectID(selectID);
                record.setTitle(title);
                record.setParams(channelId);
                record.setSummary(info);
                record.setUrl(contentUrl);
                firstListManager.insert(record);
            }
        }
        // Taken from the last item of any type, not only articles. An empty newsstream list keeps
        // the cursor as it was.
        if (!data.isEmpty()) {
            NewsStreamResponse.NewsStreamData.NewsStreamItem lastOne = data.get(data.size() - 1);
            // Ids arrive as text and are parsed as long; the result becomes the first %d of the
            // next address.
            lastId = Long.parseLong(lastOne.getId());
            // The news time is read with this pattern, and its epoch milliseconds become the next
            // page's start time, from which the end time is then derived.
            startTime = TimeUtil.getDate(lastOne.getNewsTime(), "yyyy-MM-dd HH:mm:ss").getTime();
            Logger.debug("startTime" + startTime);
        }
        // Read even when the item list is empty, so an empty last page still ends the paging.
        endOfList = response.getData().isIsEnd();
        Logger.debug("is end " + endOfList);
    }
}
