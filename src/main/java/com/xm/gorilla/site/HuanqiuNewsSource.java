/*
 * Scrapes Huanqiu channel news through one shared instance, with the channel chosen by a menu
 * index read from Gorilla. firstListInit resets paging and captures that index. getFirstListURL
 * and setNewsContentSource both switch on the index, so the list API and the article pages come
 * from the same channel host. firstListParser turns the JSON feed into BookRecords and advances
 * the page. newsContentParser extracts the article section with jsoup, cleans it and saves it on
 * the selected record. firstListInit must run before the URL and parser methods, or every URL is
 * null.
 */
package com.xm.gorilla.site;

import com.alibaba.fastjson.JSON;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.base.ListController;
import com.xm.gorilla.recommend.model.NewsFeed;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.RegexUtil;
import com.xm.gorilla.util.TimeUtil;
import com.xm.gorilla.callback.Callbacks;
import me.gorilla.model.BookRecord;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class HuanqiuNewsSource extends ListController {
    private static HuanqiuNewsSource instance = null;
    /**
     * Zero-based page counter: reset to 0 in firstListInit and incremented after each parsed page.
     */
    private int pageIndex;
    /**
     * Stays at -1 until firstListInit. No switch case matches -1, so both URL builders return null
     * before init.
     */
    private int menuIndex = -1;

    public static HuanqiuNewsSource getInstance() {
        if (instance == null) {
            instance = new HuanqiuNewsSource();
        }
        return instance;
    }

    private HuanqiuNewsSource() {
    }

    @Override
    public String getRootListURL() {
        return null;
    }

    @Override
    public void rootListParser(final Callbacks.SimpleCallback callback) {

    }

    @Override
    public void firstListInit() {
        super.firstListInit();
        pageIndex = 0;
        // Captured once per list, so a later menu change in Gorilla only takes effect at the next
        // init. Until then, list pages and article links stay on the same channel.
        menuIndex = Gorilla.getInstance().getMenuIndex();
    }

    @Override
    public String getFirstListURL() {
        String url;
        // The offset steps by the page size of 20 that each URL passes as limit: page 0 gives
        // offset 0, page 1 gives 20, and page 3 gives 60.
        int offset = 20 * pageIndex;
        // Each case pairs a channel subdomain's list API with a fixed, pre-encoded set of node
        // paths. Cases match by value, so case 15 sitting between 5 and 6 changes nothing.
        switch (menuIndex) {
            case 1://国际
                url = "https://world.huanqiu.com/api/list?node=%22/e3pmh22ph/e3pmh2398%22,%22/e3pmh22ph/e3pmh26vv%22,%22/e3pmh22ph/e3pn6efsl%22,%22/e3pmh22ph/efp8fqe21%22&limit=20&offset=" + offset;
                break;
            case 2://国内
                url = "https://china.huanqiu.com/api/list?node=%22/e3pmh1nnq/e3pmh1obd%22,%22/e3pmh1nnq/e3pn61c2g%22,%22/e3pmh1nnq/e3pn6eiep%22,%22/e3pmh1nnq/e3pra70uk%22,%22/e3pmh1nnq/e5anm31jb%22,%22/e3pmh1nnq/e7tl4e309%22&limit=20&offset=" + offset;
                break;
            case 3://军事
                url = "https://mil.huanqiu.com/api/list?node=%22/e3pmh1dm8/e3pmt7hva%22,%22/e3pmh1dm8/e3pmtdr2r%22,%22/e3pmh1dm8/e3pn62l96%22,%22/e3pmh1dm8/e3pn6f3oh%22&limit=20&offset=" + offset;
                break;
            case 4://台海
                url = "https://taiwan.huanqiu.com/api/list?node=%22/e3pmh1fmg/e3pmh1g6o%22,%22/e3pmh1fmg/e3pmt8gfv%22,%22/e3pmh1fmg/e3pmt8i3n%22,%22/e3pmh1fmg/e3pmt8lic%22,%22/e3pmh1fmg/e3pmunk13%22,%22/e3pmh1fmg/e3pn6elbj%22&limit=20&offset=" + offset;
                break;
            case 5://观点
                url = "https://opinion.huanqiu.com/api/list?node=%22/e3pmub6h5/e3pmub75a%22,%22/e3pmub6h5/e3pn00if8%22,%22/e3pmub6h5/e3pn03vit%22,%22/e3pmub6h5/e3pn4bi4t%22,%22/e3pmub6h5/e3pr9baf6%22,%22/e3pmub6h5/e3prafm0g%22,%22/e3pmub6h5/e3prcgifj%22,%22/e3pmub6h5/e81curi71%22,%22/e3pmub6h5/e81cv14rf%22,%22/e3pmub6h5/e81cv14rf/e81cv52ha%22,%22/e3pmub6h5/e81cv14rf/e81cv7hp0%22,%22/e3pmub6h5/e81cv14rf/e81cvaa3q%22,%22/e3pmub6h5/e81cv14rf/e81cvcd7e%22&limit=20&offset=" + offset;
                break;
            case 15:
                url = "https://uav.huanqiu.com/api/list?node=%22/e3pn5tffs/e3pn5tg0p%22,%22/e3pn5tffs/e3pn5tg0p/e3ptjsfnn%22,%22/e3pn5tffs/e3pn6156o%22,%22/e3pn5tffs/e3poit9nf%22,%22/e3pn5tffs/e3poit9nf/e3ptjtt1d%22,%22/e3pn5tffs/e3pshm06b%22,%22/e3pn5tffs/e3pthq9rg%22,%22/e3pn5tffs/e3ptkjts8%22,%22/e3pn5tffs/e5ar1t85q%22,%22/e3pn5tffs/e7rugtglo%22,%22/e3pn5tffs/e7ruia4rh%22,%22/e3pn5tffs/e7siujt5c%22&limit=20&offset=" + offset;
                break;
            case 6://财经
                url = "https://finance.huanqiu.com/api/list?node=%22/e3pmh1hmp/e3pmh1iab%22,%22/e3pmh1hmp/e3pn46htn%22,%22/e3pmh1hmp/e3pn60gdi%22,%22/e3pmh1hmp/e3pn60gdi/e3pn60h31%22,%22/e3pmh1hmp/e3pn60gdi/e3pru2fi2%22,%22/e3pmh1hmp/e3pn60rs2%22,%22/e3pmh1hmp/e3pn60rs2/e3pn60skq%22,%22/e3pmh1hmp/e3pn60rs2/e3ptlr015%22,%22/e3pmh1hmp/e3pn61831%22,%22/e3pmh1hmp/e3pn61an9%22,%22/e3pmh1hmp/e3pn61chp%22,%22/e3pmh1hmp/e3pn62ihu%22,%22/e3pmh1hmp/e3pn62uuq%22,%22/e3pmh1hmp/e3pn6314j%22,%22/e3pmh1hmp/e3pn6314j/e3pn6323a%22,%22/e3pmh1hmp/e3pn6314j/e3ptma9ah%22,%22/e3pmh1hmp/e3ptkencb%22,%22/e3pmh1hmp/e3ptlrdc9%22,%22/e3pmh1hmp/e3ptlrdc9/e3ptltkc2%22,%22/e3pmh1hmp/e3ptlrdc9/e3ptm2ci2%22,%22/e3pmh1hmp/e7i6qafud%22,%22/e3pmh1hmp/e7i6t8c0j%22,%22/e3pmh1hmp/e7lipkhq1%22,%22/e3pmh1hmp/e7lipkhq1/e7lipkii0%22,%22/e3pmh1hmp/e7lipkhq1/e7o08h1r8%22&limit=20&offset=" + offset;
                break;
            case 7://科技
                url = "https://tech.huanqiu.com/api/list?node=%22/e3pmh164r/e3pmh2hq8%22,%22/e3pmh164r/e3pmh33i9%22,%22/e3pmh164r/e3pmh356p%22,%22/e3pmh164r/e3pmh3dh4%22,%22/e3pmh164r/e3pmtlao3%22,%22/e3pmh164r/e3pmtm015%22,%22/e3pmh164r/e3pmtnh4j%22,%22/e3pmh164r/e3pn1fd3s%22,%22/e3pmh164r/e3pn46ri0%22,%22/e3pmh164r/e3pn4bn46%22,%22/e3pmh164r/e3pn4gh77%22,%22/e3pmh164r/e3pn4qlss%22,%22/e3pmh164r/e3pn6fo08%22,%22/e3pmh164r/e3ptqlvrg%22&limit=20&offset=" + offset;
                break;
            case 8://汽车
                url = "https://auto.huanqiu.com/api/list?node=%22/e3pmh24qk/e3pmh25cs%22,%22/e3pmh24qk/e3pmtj57c%22,%22/e3pmh24qk/e3pmtkgc2%22,%22/e3pmh24qk/e3pn02mp3%22,%22/e3pmh24qk/e3pn4el6u%22,%22/e3pmh24qk/ej8aajlga%22&limit=20&offset=" + offset;
                break;
            case 9://艺术
                url = "https://art.huanqiu.com/api/list?node=%22/e3pokdnam/e3pokdnrj%22&limit=20&offset=" + offset;
                break;
            case 10:
                // Case 10 takes a different form: the list1 endpoint, one unquoted node path and
                // an encoded tags filter instead of a quoted node list.
                url = "https://go.huanqiu.com/api/list1?node=/e3pmh1tuv/e3pmh1ufv/e3pmh1v35&tags=%22%E5%87%BA%E6%B8%B8%22&limit=20&offset=" + offset;
                break;
            case 11://健康
                url = "https://health.huanqiu.com/api/list?node=%22/e3pmt7dq2/e3pmt7edc%22,%22/e3pmt7dq2/e3pmt904n%22,%22/e3pmt7dq2/e3pmt9htm%22,%22/e3pmt7dq2/e3pmtbedk%22,%22/e3pmt7dq2/e3pmtvmsa%22,%22/e3pmt7dq2/e3pn49kc7%22,%22/e3pmt7dq2/e3pn4cagl%22,%22/e3pmt7dq2/e3pn4f81k%22,%22/e3pmt7dq2/e3pn50ich%22,%22/e3pmt7dq2/e3pn61f01%22,%22/e3pmt7dq2/e3pn6edle%22,%22/e3pmt7dq2/e3pn6gvs7%22,%22/e3pmt7dq2/e3prd5mi2%22,%22/e3pmt7dq2/e3ptds3rp%22,%22/e3pmt7dq2/e3ptds3rp/e3ptds4r8%22,%22/e3pmt7dq2/e3ptt66fi%22&limit=20&offset=" + offset;
                break;
            case 12://亲子
                url = "https://qinzi.huanqiu.com/api/list?node=%22/ebggoaf45/ebgmgut3n%22,%22/ebggoaf45/ebgmgut3n/ebgmhivbk%22,%22/ebggoaf45/ebgmi0d9i%22,%22/ebggoaf45/ebgmi0d9i/ebi36o0qb%22,%22/ebggoaf45/ebi37sp8n%22,%22/ebggoaf45/ebi37sp8n/ebi388sjn%22,%22/ebggoaf45/ebi38m5d7%22,%22/ebggoaf45/ebi38m5d7/ebi391j8t%22,%22/ebggoaf45/ebi39m4up%22,%22/ebggoaf45/ebi39m4up/ebi39uvki%22&limit=20&offset=" + offset;
                break;
            case 13://观察
                url = "https://look.huanqiu.com/api/list?node=%22/e3pn4q8sp/e3pn4q9gc%22,%22/e3pn4q8sp/e3pn7ibfm%22,%22/e3pn4q8sp/e3pofukpl%22,%22/e3pn4q8sp/e3pttoksk%22&limit=20&offset=" + offset;
                break;
            case 14:
                url = "https://yrd.huanqiu.com/api/list?node=%22/e3pu6i31u/eecbiskt4%22,%22/e3pu6i31u/eecc32cqf%22,%22/e3pu6i31u/eecc35cit%22,%22/e3pu6i31u/eecc38g1f%22,%22/e3pu6i31u/eecc3c3fq%22,%22/e3pu6i31u/eecc3f0eh%22,%22/e3pu6i31u/eecc3i4cj%22,%22/e3pu6i31u/eecc3lq5n%22,%22/e3pu6i31u/eecc3om9o%22,%22/e3pu6i31u/eecc3rbnu%22&limit=20&offset=" + offset;
                break;
            case 16://海外
                url = "https://oversea.huanqiu.com/api/list?node=%22/e3pmt7bdh/e3pn4bc7q%22,%22/e3pmt7bdh/e3pn5250c%22,%22/e3pmt7bdh/e3pn6g8t8%22&limit=20&offset=" + offset;
                break;
            default:
                // Any index outside 1 to 16 yields a null URL, logged as "url null".
                url = null;
        }
        Logger.i("url " + url);
        return url;
    }

    @Override
    public Boolean hasMoreFirstList() {
        // Always true: the end of the feed is never detected, and each parsed page just moves the
        // offset forward by 20.
        return true;
    }

    @Override
    public void firstListParser(final Callbacks.SimpleCallback callback) {
        String pageSource = getFirstListSource();
        if (StringUtils.isEmpty(pageSource)) {
            Logger.e("pageSource is null!");
            return;
        }
        NewsFeed newsFeed = JSON.parseObject(pageSource, NewsFeed.class);
        // A missing feed or list stores nothing, but pageIndex still advances below. Only an empty
        // page source returns before the increment.
        if (newsFeed != null && newsFeed.getList() != null) {
            List<NewsFeed.NewsItem> newsItemList = newsFeed.getList();
            long selectID = Gorilla.getInstance().getSelectedSite();
            for (NewsFeed.NewsItem newsItem : newsItemList) {
                // Only items whose addltype is exactly "normal" become records. Putting the
                // literal first keeps a null addltype from throwing.
                if ("normal".equals(newsItem.getAddltype())) {
                    String url = setNewsContentSource(newsItem.getAid());
                    String title = newsItem.getTitle();
                    String summary = newsItem.getSummary();
                    String publishTime = newsItem.getCtime();
                    // ctime must be a numeric string. A null or non-numeric value makes
                    // Long.parseLong throw, which ends the loop part way through the page before
                    // pageIndex is incremented.
                    publishTime = TimeUtil.getFormatData(Long.parseLong(publishTime));
                    BookRecord bookRecord = new BookRecord();
                    bookRecord.setSelectID(selectID);
                    bookRecord.setUrl(url);
                    bookRecord.setTitle(title);
                    bookRecord.setSummary(summary);
                    bookRecord.setMore(publishTime);
                    bookRecord.setReply(0);
                    firstListManager.insert(bookRecord);
                }
            }
        }
        // Advancing after any non-empty source, even one that stored nothing, means the next URL
        // asks for the following 20 items.
        pageIndex++;
    }

    /**
     * Despite its name, this returns the article page URL for an aid on the host of the current
     * menuIndex. For an unknown index it logs an error and returns null, and that null is stored
     * as the record's url.
     */
    private String setNewsContentSource(String id) {
        String url;
        Logger.i("menu index " + menuIndex);
        switch (menuIndex) {
            case 1://国际
                url = "https://world.huanqiu.com/article/" + id;
                break;
            case 2://国内
                url = "https://china.huanqiu.com/article/" + id;
                break;
            case 3://军事
                url = "https://mil.huanqiu.com/article/" + id;
                break;
            case 4://台海
                url = "https://taiwan.huanqiu.com/article/" + id;
                break;
            case 5://观点
                url = "https://opinion.huanqiu.com/article/" + id;
                break;
            case 6://财经
                url = "https://finance.huanqiu.com/article/" + id;
                break;
            case 7://科技
                url = "https://tech.huanqiu.com/article/" + id;
                break;
            case 8://汽车
                url = "https://auto.huanqiu.com/article/" + id;
                break;
            case 9://艺术
                url = "https://art.huanqiu.com/article/" + id;
                break;
            case 10:
                url = "https://go.huanqiu.com/article/" + id;
                break;
            case 11://健康
                url = "https://health.huanqiu.com/article/" + id;
                break;
            case 12://亲子
                url = "https://qinzi.huanqiu.com/article/" + id;
                break;
            case 13://观察
                url = "https://look.huanqiu.com/article/" + id;
                break;
            case 14:
                url = "https://yrd.huanqiu.com/article/" + id;
                break;
            case 15:
                url = "https://uav.huanqiu.com/article/" + id;
                break;
            case 16://海外
                url = "https://oversea.huanqiu.com/article/" + id;
                break;
            default:
                url = null;
                Logger.e("wrong menu index");
        }
        return url;
    }

    @Override
    public void commentInit() {

    }

    @Override
    public void commentListParser() {

    }

    @Override
    public void newsContentParser() {
        String pageSource = getNewsContentSource();
        if (StringUtils.isEmpty(pageSource)) {
            Logger.e("pageSource is null!");
            return;
        }
        Document document = Jsoup.parse(pageSource);
        // The whole CSS path must match the page layout. If it does not, first() gives null and
        // the method stores nothing, without a log.
        String query = "html body div.all-con div.container div.b-container div.l-container div.l-con.clear article section";
        Element section = document.select(query).first();
        if (section != null) {
            // The ad container inside the section is removed before the HTML is serialised, so it
            // never reaches the stored content.
            section.select("div#content-ad").remove();
            String content = section.html();
            BookRecord bookRecord = firstListManager.queryByID(getFirstListSelectID());
            if (bookRecord != null && StringUtils.isNotEmpty(content)) {
                // Strips img tags, with or without a closing slash, so the stored content holds only
                // text markup.
                content = RegexUtil.rmSubUtil(content, "<img[^>]*>");
                // The record is updated before contentInit, so the stored copy holds the same
                // cleaned markup that is shown.
                bookRecord.setContent(content);
                firstListManager.updateObject(bookRecord);
                contentInit(content);
            }
        }
    }
}
