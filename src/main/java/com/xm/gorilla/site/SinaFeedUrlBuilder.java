/*
 * Builds request URLs for a set of news feed menus and pulls the JSON payload out of each
 * response. init(menuIndex) must run first: it stamps a time in seconds, sets the shared filter
 * list and page length, and lets a per-menu setup method fill in category, module and time base.
 * getUrl(offset) then sets the load-more flag and dispatches to the matching build method, which
 * also stores the callback name it put in the URL. getCallbackPage reads that stored name to strip
 * the wrapper from the response and records the list type, so calls must go init, getUrl,
 * getCallbackPage, then getListType.
 */
package com.xm.gorilla.site;

import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.RegexUtil;
import com.xm.gorilla.util.UrlUtil;
import org.apache.commons.lang3.RandomStringUtils;

public class SinaFeedUrlBuilder{

    /**
     * Menu number from 1 to 11; any other value makes init, getUrl and getCallbackPage log an
     * error, and the last two then return null.
     */
    private int menuIndex;

    private String cateId;
    private String moduleName;
    /**
     * Seconds since the epoch, fixed once per init call and reused by every URL built afterwards.
     */
    private long timestamp;
    /**
     * Current milliseconds minus 170, fixed at init; the Zepto-style callback names are derived
     * from it.
     */
    private long timeBase;
    /**
     * Sent as the action parameter: 1 for a positive offset, 0 otherwise.
     */
    private int loadMoreFlag;
    private String filterFields;
    private int pageLength;
    /**
     * Name of the last callback written into a URL; getCallbackPage matches on it, so it must come
     * from the same menu and request whose response is being parsed.
     */
    private String callbackName;
    /**
     * Stays null until getCallbackPage has run.
     */
    private String listType;

    /**
     * Response format codes; getCallbackPage picks one per menu.
     */
    public static String listTypeJsonp = "V1";
    public static String listTypePlain = "V2";
    public static String listTypeScript = "V3";

    /**
     * Setup methods only assign the fields their menu uses, so a second init call on the same
     * object keeps any cateId or timeBase left by an earlier menu.
     */
    public void init(int menuIndex){
        this.menuIndex = menuIndex;
        this.timestamp = System.currentTimeMillis()/1000;
        this.filterFields = "url,wapurl,thumbs,thumbscount,title,intro,style,media,videos,type,picscount,dataid,showtags,commentcount";
        // Only the finance URL reads this; the other builders write their length values directly.
        this.pageLength = 18;
        switch(menuIndex){
            case 1:
                setupTopNews();
                break;
            case 2:
                setupFinance();
                break;
            case 3:
                setupEpidemic();
                break;
            case 4:
                setupSports();
                break;
            case 5:
                setupEntertainment();
                break;
            case 6:
                setupAuto();
                break;
            case 7:
                setupTech();
                break;
            case 8:
                setupEdu();
                break;
            case 9:
                setupBanner();
                break;
            case 10:
                setupAllNews();
                break;
            case 11:
                setupMilitary();
                break;
            default:
                Logger.error("wrong menu index" + menuIndex);
        }

    }

    /**
     * Returns the encoded URL for the current menu at the given offset, or null for an unknown
     * menu; each call also replaces callbackName.
     */
    public String getUrl(int offset) {
        String url = null;
        // For example, offset 0 gives action=0 and up=0, while offset 20 gives action=1 and up=20.
        if(offset > 0){
            this.loadMoreFlag = 1;
        }else{
            this.loadMoreFlag = 0;
        }
        switch(menuIndex){
            case 1:
                url = buildTopNewsUrl(offset);
                break;
            case 2:
                url = buildFinanceUrl(offset);
                break;
            case 3:
                url = buildEpidemicUrl(offset);
                break;
            case 4:
                url = buildSportsUrl(offset);
                break;
            case 5:
                url = buildEntertainmentUrl(offset);
                break;
            case 6:
                url = buildAutoUrl(offset);
                break;
            case 7:
                url = buildTechUrl(offset);
                break;
            case 8:
                url = buildEduUrl(offset);
                break;
            case 9:
                url = buildBannerUrl(offset);
                break;
            case 10:
                url = buildAllNewsUrl(offset);
                break;
            case 11:
                url = buildMilitaryUrl(offset);
                break;
            default:
                Logger.error("wrong menu index" + menuIndex);
        }
        return url;
    }

    /**
     * Cuts the JSON out of a raw response for the current menu. For example, with callbackName
     * "jsonp1" and source jsonp1({"data":[]}), the lazy group stops at the first "})" and captures
     * {"data":[], so the closing brace is added back.
     */
    public String getCallbackPage(String pageSource) {
        String page = null;
        switch(menuIndex){
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
                this.listType = listTypeJsonp;
                // Every callback name built here contains only letters, digits and underscores, so
                // it matches itself literally inside the pattern.
                page = RegexUtil.getSubUtilSimple(pageSource, callbackName + "\\((.*?)\\}\\)");
                page += "}";
                break;
            case 3:
                this.listType = listTypeScript;
                // This menu expects a newline right after the opening parenthesis and a payload
                // that ends at ");", so nothing is appended.
                page = RegexUtil.getSubUtilSimple(pageSource, callbackName + "\\(\\n(.*?)\\)\\;");
                break;
            case 9:
                this.listType = listTypePlain;
                // the banner feed is not wrapped in a callback
                page = pageSource;
                break;
            default:
                Logger.error("wrong menu index " + menuIndex);
        }
        return page;
    }

    /**
     * Returns the type recorded by the most recent getCallbackPage call.
     */
    public String getListType(){
        return listType;
    }


    private void setupTopNews(){
        this.cateId = "1o";
        this.moduleName = "wnews";
        this.timeBase = System.currentTimeMillis() - 170;
    }

    private String buildTopNewsUrl(int offset) {
        // For example, with timeBase 1000 and offset 10 the name is "Zepto1020"; offset 0 gives
        // "Zepto1000", so each offset gets its own name within one init.
        this.callbackName = "Zepto" + (timeBase + (offset * 2));
        String url = "https://feeds.sina.cn/api/v1/tianyi?"
                +"cateid="+cateId
                +"&cre=tianyi&zhiding=1"
                +"&mod="+moduleName
                +"&merge=3&statics=1"
                +"&length=20"
                +"&tm="+timestamp
                +"&filters="+filterFields
                +"&wm=&action="+loadMoreFlag
                +"&up="+ offset
                +"&down=0&_=" + System.currentTimeMillis()
                +"&callback="+callbackName;
        return UrlUtil.urlEncode(url);
    }


    private void setupFinance(){
        this.cateId = "y";
        this.moduleName = "wfin";
    }

    private String buildFinanceUrl(int offset) {
        // Twenty random digits plus the current milliseconds, so the name differs on every call.
        this.callbackName = "jQuery"+ RandomStringUtils.randomNumeric(20) +"_" +System.currentTimeMillis();
        // Unlike the other tianyi URLs, the length here comes from pageLength, which is 18 after
        // init.
        String url = "https://feeds.sina.cn/api/v1/tianyi?"
                +"cateid="+cateId
                +"&cre=tianyi&zhiding=1"
                +"&mod="+moduleName
                +"&merge=3&statics=1&impress_id=,"
                +"&tm="+timestamp
                +"&filters="+filterFields
                +"&wm=&action="+loadMoreFlag
                +"&up="+offset
                +"&down=0&length="+pageLength
                +"&_=" + System.currentTimeMillis()
                +"&callback="+callbackName;

        // Prints the raw and the encoded URL to standard output before returning the encoded one.
        System.out.println(url);
        String encodedUrl = UrlUtil.urlEncode(url);
        System.out.println(encodedUrl);
        return encodedUrl;
    }


    private void setupEpidemic(){
        // No cateId is set because the epidemic URL has no cateid parameter.
        this.moduleName = "w2019ncov";
        this.timeBase = System.currentTimeMillis() - 170;
    }

    private String buildEpidemicUrl(int offset) {
        this.callbackName = "Zepto" + (timeBase + (offset * 2));
        // This menu uses a different host and API path, and its query starts with "?&".
        String url = "https://cre.dp.sina.cn/api/v3/get?&"
                + "cre=tianyi&zhiding=1"
                +"&mod="+moduleName
                +"&merge=3&statics=1"
                +"&length=20"
                +"&tm="+timestamp
                +"&filters="+filterFields
                +"&wm=&action="+loadMoreFlag
                +"&up="+ offset
                +"&down=0&_=" + System.currentTimeMillis()
                +"&callback="+callbackName;
        return UrlUtil.urlEncode(url);
    }



    private void setupSports(){
        this.cateId = "2L";
        this.moduleName = "wspt";
        this.timeBase = System.currentTimeMillis() - 170;
    }

    private String buildSportsUrl(int offset) {
        this.callbackName = "Zepto" + (timeBase + (offset * 2));
        String url = "https://feeds.sina.cn/api/v1/tianyi?"
                +"cateid="+cateId
                +"&cre=tianyi&zhiding=1"
                +"&mod="+moduleName
                +"&merge=3&statics=1"
                +"&length=20"
                +"&tm="+timestamp
                +"&filters="+filterFields
                +"&wm=&action="+loadMoreFlag
                +"&up="+ offset
                +"&down=0&_=" + System.currentTimeMillis()
                +"&callback="+callbackName;
        return UrlUtil.urlEncode(url);
    }



    private void setupEntertainment(){
        this.cateId = "1Q";
        this.moduleName = "went";
        this.timeBase = System.currentTimeMillis() - 170;
    }

    private String buildEntertainmentUrl(int offset) {
        this.callbackName = "Zepto" + (timeBase + (offset * 2));
        String url = "https://feeds.sina.cn/api/v1/tianyi?"
                +"cateid="+cateId
                +"&cre=tianyi&zhiding=1"
                +"&mod="+moduleName
                +"&merge=3&statics=1"
                +"&length=20"
                +"&tm="+timestamp
                +"&filters="+filterFields
                +"&wm=&action="+loadMoreFlag
                +"&up="+ offset
                +"&down=0&_=" + System.currentTimeMillis()
                +"&callback="+callbackName;
        return UrlUtil.urlEncode(url);
    }


    private void setupAuto(){
        this.cateId = "m";
        this.moduleName = "wauto";
        this.timeBase = System.currentTimeMillis() - 170;
    }

    private String buildAutoUrl(int offset) {
        // For example, offset 0 gives "jsonp1" and offset 18 gives "jsonp19"; timeBase is set for
        // this menu but not read here.
        this.callbackName = "jsonp" + (offset + 1);

        String url = "https://feeds.sina.cn/api/v1/tianyi?"
                +"cateid="+cateId
                +"&cre=tianyi&zhiding=1"
                +"&mod="+moduleName
                +"&merge=3&statics=1"
                +"&length=18"
                +"&tm="+timestamp
                +"&filters="+filterFields
                +"&wm=&action="+loadMoreFlag
                +"&up="+ offset
                +"&down=0&_=" + System.currentTimeMillis()
                +"&callback="+callbackName;
        return UrlUtil.urlEncode(url);
    }



    private void setupTech(){
        this.cateId = "1z";
        this.moduleName = "wtech";
        this.timeBase = System.currentTimeMillis() - 170;
    }

    private String buildTechUrl(int offset) {
        this.callbackName = "Zepto" + (timeBase + (offset * 2));
        String url = "https://feeds.sina.cn/api/v1/tianyi?"
                +"cateid="+cateId
                +"&cre=tianyi&zhiding=1"
                +"&mod="+moduleName
                +"&merge=3&statics=1"
                +"&length=18"
                +"&tm="+timestamp
                +"&filters="+filterFields
                +"&wm=&action="+loadMoreFlag
                +"&up="+ offset
                +"&down=0&_=" + System.currentTimeMillis()
                +"&callback="+callbackName;
        return UrlUtil.urlEncode(url);
    }


    private void setupEdu(){
        this.cateId = "I";
        this.moduleName = "wedu";
        this.timeBase = System.currentTimeMillis() - 170;
    }

    private String buildEduUrl(int offset) {
        this.callbackName = "Zepto" + (timeBase + (offset * 2));
        String url = "https://feeds.sina.cn/api/v1/tianyi?"
                +"cateid="+cateId
                +"&cre=tianyi&zhiding=1"
                +"&mod="+moduleName
                +"&merge=3&statics=1"
                +"&length=18"
                +"&tm="+timestamp
                +"&filters="+filterFields
                +"&wm=&action="+loadMoreFlag
                +"&up="+ offset
                +"&down=0&_=" + System.currentTimeMillis()
                +"&callback="+callbackName;
        return UrlUtil.urlEncode(url);
    }


    private void setupBanner(){
        this.moduleName = "wentbanner";
        this.cateId = "uM";
    }

    /**
     * The banner URL has no callback, time or filter parameters, so callbackName keeps its
     * previous value, and getCallbackPage returns the raw source for this menu anyway.
     */
    private String buildBannerUrl(int offset) {
        String url = "https://feeds.sina.cn/api/v2/tianyi?"
                +"cateid="+cateId
                +"&cre=tianyi"
                +"&app_type=110"
                +"&mod="+moduleName
                +"&merge=3&statics=1"
                +"&action="+loadMoreFlag
                +"&up="+ offset
                +"&down=0";
        return UrlUtil.urlEncode(url);
    }

    private void setupAllNews(){
        this.cateId = "sina_all";
        this.moduleName = "whf";
        this.timeBase = System.currentTimeMillis() - 170;
    }

    private String buildAllNewsUrl(int offset) {
        // Eighteen random digits, so each call produces a new name.
        this.callbackName = "jsonp_"+RandomStringUtils.randomNumeric(18);
        String url = "https://feeds.sina.cn/api/v1/tianyi?"
                +"cateid="+cateId
                +"&cre=tianyi&zhiding=1"
                +"&mod="+moduleName
                +"&merge=3&statics=1"
                +"&length=18"
                +"&length=20&timestamp="+timestamp
                +"&filters="+filterFields
                +"&wm=&action="+loadMoreFlag
                +"&up="+ offset
                +"&down=0"
                +"&callback="+callbackName;
        return UrlUtil.urlEncode(url);
    }


    private void setupMilitary(){
        this.cateId = "F";
        this.moduleName = "wmil";
        this.timeBase = System.currentTimeMillis() - 170;
    }

    private String buildMilitaryUrl(int offset) {
        this.callbackName = "Zepto" + (timeBase + (offset * 2));
        String url = "https://feeds.sina.cn/api/v1/tianyi?"
                +"cateid="+cateId
                +"&cre=tianyi&zhiding=1"
                +"&mod="+moduleName
                +"&merge=3&statics=1"
                +"&length=18"
                +"&length=20"
                +"&tm="+timestamp
                +"&filters="+filterFields
                +"&wm=&action="+loadMoreFlag
                +"&up="+ offset
                +"&down=0&_=" + System.currentTimeMillis()
                +"&callback="+callbackName;
        return UrlUtil.urlEncode(url);
    }



    /**
     * Prints the URL for menu 11 at offset 0.
     */
    public static void main(String[] args){
        SinaFeedUrlBuilder builder = new SinaFeedUrlBuilder();
        builder.init(11);
        System.out.println(builder.getUrl(0));
    }
}
