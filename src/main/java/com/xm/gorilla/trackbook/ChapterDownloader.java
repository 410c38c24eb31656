/*
 * Keeps a book's list of alternative sources and downloads its chapters into one cache file per
 * chapter index. Source listings parsed from JSON go into a source list store. currentID picks a
 * row there, and that row's source string selects a parser from sourceHosts; per-source calls such
 * as title, URLs, index parsing and stopping are forwarded to that parser. A bulk download is a
 * chain of Handler messages: start parses the chapters array and resets the index, then each step
 * skips an existing file or fetches, writes and reports one chapter, advances the index and posts
 * the next message. The chain ends when the index reaches the total or downloadStop clears the
 * flag.
 */
package com.xm.gorilla.trackbook;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.ushaqi.zhuishushenqi.util.CipherUtil;
import com.xm.gorilla.R;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.callback.LoaderListener;
import com.xm.gorilla.database.ChapterIndexStore;
import com.xm.gorilla.database.ListEntryStore;
import com.xm.gorilla.database.ManagerRegistry;
import com.xm.gorilla.util.FileUtil;
import com.xm.gorilla.util.HttpUtil;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.ResourceLoader;
import com.xm.gorilla.util.TimeUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.gorilla.model.BookUpdate;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterDownloader {
    private Context context;
    /**
     * Issues the per-chapter requests; its success or failure callback is what advances the
     * download index and posts the next step.
     */
    private ResourceLoader httpClient = new ResourceLoader();
    private String updated;
    private String bookId;
    private Boolean hasDataFlag;
    /**
     * The "chapters" array from the last startMixDownload call; downloadIndex indexes into it.
     */
    private JSONArray chapters;
    /**
     * Length of chapters, used both as the loop's end bound and as the denominator of the progress
     * percentage.
     */
    private int downloadTotal;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this object, and every download step runs there. Message codes select the loop: 0
     * leidian, 1 easou, 2 mix. Each step re-posts its own code to keep the loop going.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    continueLeidianDownload();
                    break;
                case 1:
                    continueEasouDownload();
                    break;
                case 2:
                    continueMixDownload();
                    break;
                default:
                    break;
            }
        }

    };
    private ListEntryStore sourceListManager;
    private ChapterIndexStore chapterIndexManager;
    /**
     * Token extracted by findTK and substituted into leidian chapter URLs; it holds "undefined"
     * when no token was found.
     */
    private String tk;
    private Callbacks.TaskCallback progressListener;
    /**
     * Current chapter position, which is also the cache file key. Callbacks read it when the
     * response arrives and only then increment it, so one request is in flight at a time.
     */
    private int downloadIndex;
    /**
     * Parser lookup keyed by host name, matched against the source column of the current source
     * row.
     */
    private Map<String, TrackBookSourceParser> sourceHosts;
    private Boolean ready;
    /**
     * Row id in the source list store that all source lookups use; it starts at 1.
     */
    private long currentID;
    private String chapterName;
    /**
     * Overwritten by getSourceHost, getSourceName and setmSource. After getSourceName it holds a
     * display name, so getType and isLeiDian compare against that until getSourceHost runs again.
     */
    private String source;
    private String sourceId;
    private String content;
    private TrackBook cache;
    /**
     * Stays null until a download starts; startMixDownload sets it and downloadStop clears it.
     */
    private Boolean downloading;

    /**
     * Registers each parser under the host it reports. HashMap.put means a later parser reporting
     * the same host would replace an earlier one.
     */
    public ChapterDownloader(Context context, TrackBook cache) {
        this.context = context;
        this.cache = cache;
        ready = false;
        hasDataFlag = false;
        sourceListManager = ManagerRegistry.getZsSourceListManager();
        chapterIndexManager = ManagerRegistry.getZsChapterIndexManager();
        sourceHosts = new HashMap<String, TrackBookSourceParser>();
        currentID = 1;

        // every known source parser, keyed by the host name it reports
        ZhuishuvipSource zhuishuvipSource = new ZhuishuvipSource(this);
        sourceHosts.put(zhuishuvipSource.getHost(), zhuishuvipSource);
        SanjianggeSource sanjianggeSource = new SanjianggeSource(this);
        sourceHosts.put(sanjianggeSource.getHost(), sanjianggeSource);
        BiqugeTracker biquge = new BiqugeTracker(this);
        sourceHosts.put(biquge.getHost(), biquge);
        ShuhahaSource shuhahaSource = new ShuhahaSource(this);
        sourceHosts.put(shuhahaSource.getHost(), shuhahaSource);
        HunhunTracker hunhunTracker = new HunhunTracker(this);
        sourceHosts.put(hunhunTracker.getHost(), hunhunTracker);
        AeasouTracker easou = new AeasouTracker(this);
        sourceHosts.put(easou.getHost(), easou);
        W365xsSource w365xsSource = new W365xsSource(this);
        sourceHosts.put(w365xsSource.getHost(), w365xsSource);
        XiaoxiaoshuwuSource xiaoxiaoshuwuSource = new XiaoxiaoshuwuSource(this);
        sourceHosts.put(xiaoxiaoshuwuSource.getHost(), xiaoxiaoshuwuSource);
        W69shuSource w69shuSource = new W69shuSource(this);
        sourceHosts.put(w69shuSource.getHost(), w69shuSource);
        SnwxSource snwxSource = new SnwxSource(this);
        sourceHosts.put(snwxSource.getHost(), snwxSource);
        My176Tracker my176Tracker = new My176Tracker(this);
        sourceHosts.put(my176Tracker.getHost(), my176Tracker);

        LewenwuTracker lewenwuTracker = new LewenwuTracker(this);
        sourceHosts.put(lewenwuTracker.getHost(), lewenwuTracker);
        TianyibookSource tianyibookSource = new TianyibookSource(this);
        sourceHosts.put(tianyibookSource.getHost(), tianyibookSource);
        QingkanTracker qingkanTracker = new QingkanTracker(this);
        sourceHosts.put(qingkanTracker.getHost(), qingkanTracker);

        W00xsSource w00xsSource = new W00xsSource(this);
        sourceHosts.put(w00xsSource.getHost(), w00xsSource);

        LuoqiuTracker luoqiuTracker = new LuoqiuTracker(this);
        sourceHosts.put(luoqiuTracker.getHost(), luoqiuTracker);
        QidianTracker qidianTracker = new QidianTracker(this);
        sourceHosts.put(qidianTracker.getHost(), qidianTracker);

        W17kSource w17kSource = new W17kSource(this);
        sourceHosts.put(w17kSource.getHost(), w17kSource);

        W13xsSource w13xsSource = new W13xsSource(this);
        sourceHosts.put(w13xsSource.getHost(), w13xsSource);

        FalooTracker falooTracker = new FalooTracker(this);
        sourceHosts.put(falooTracker.getHost(), falooTracker);

        W2ytSource w2ytSource = new W2ytSource(this);
        sourceHosts.put(w2ytSource.getHost(), w2ytSource);
    }

    /**
     * Maps a chapter index to its cache file through TrackBook; for example, 3 becomes the file
     * name for "3".
     */
    public String getCacheFile(int index) {
        return cache.getCacheFileName(Integer.toString(index));
    }

    public Boolean getHasDataFlag() {
        return hasDataFlag;
    }

    public void setHasDataFlag(Boolean flag) {
        hasDataFlag = flag;
    }

    /**
     * Reads the source column of the current row. When no row exists for currentID, it returns
     * whatever source already held.
     */
    public String getSourceHost() {

        Logger.debug("current id " + currentID);

        if (sourceListManager.queryByID(currentID) != null) {
            source = sourceListManager.queryByID(currentID).getSource();
        }

        Logger.debug("mSource " + source);
        return source;
    }

    /**
     * Returns the uid of the current source row; it requires that row to exist.
     */
    public String getSourceID() {
        return sourceListManager.queryByID(currentID).getUId();
    }

    /**
     * Reads the display name of the current row and also stores it in source.
     */
    public String getSourceName() {

        Logger.debug("current id " + currentID);
        source = sourceListManager.queryByID(currentID).getName();
        Logger.debug("mSource " + source);
        return source;
    }

    public long getCurrentID() {
        Logger.debug("currentID " + currentID);
        return currentID;
    }

    public void setCurrentID(long id) {
        currentID = id;
    }

    /**
     * Points lookups back at row id 1.
     */
    public void setDefaultCurrentID() {
        currentID = 1;
    }

    public void setmSource(String sc) {
        source = sc;

    }

    public String getmSourceID() {
        return sourceId;
    }

    public void setmSourceID(String id) {
        sourceId = id;
    }

    public String getBookID() {
        return bookId;
    }

    public void setBookID(String id) {
        Logger.debug("mBook " + id);
        bookId = id;
    }

    public void setmUpdated(String u) {
        updated = u;
    }

    /**
     * Discards its argument; getChapterCount reads the count from the current source row instead.
     */
    public void setmChapterCount(int count) {
    }

    public int getChapterCount() {
        return sourceListManager.queryByID(currentID).getChaptersCount();
    }

    /**
     * Queries chapter index rows for the id last passed to setBookID.
     */
    public Cursor getChapterIndexCursor() {
        return chapterIndexManager.queryByUid(getBookID());
    }

    public String getChapter() {
        return content;
    }

    /**
     * Resolves the parser from the current row's host and forwards to it; returns null when no
     * parser matches.
     */
    public String getTitle() {
        if (sourceHosts.get(getSourceHost()) != null) {
            return sourceHosts.get(getSourceHost()).getChapterTitle();
        }
        Logger.error("url is null!");
        return null;
    }

    /**
     * The returned values match the handler's message codes: 1 for "easou", and 0 for "leidian",
     * for null, or for any other value.
     */
    public int getType() {

        if (source == null) {
            Logger.error("mSource is null!");
            return 0;
        }
        if (source.equals("easou")) {
            return 1;
        } else if (source.equals("leidian")) {
            return 0;
        } else {
            Logger.error("wrong source ID");
        }
        return 0;
    }

    public String getURL() {

        if (sourceHosts.get(getSourceHost()) != null) {
            return sourceHosts.get(getSourceHost()).getChapterIndexURL();
        }
        Logger.error("url is null!");
        return null;

    }

    /**
     * Converts a UTC timestamp with milliseconds into local time in the "yyyy年MM月dd日 HH:mm"
     * layout.
     */
    private String formatTime(String timeString) {
        return TimeUtil.utc2Local(timeString, "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy年MM月dd日 HH:mm");
    }

    /**
     * Replaces the whole source list: every row is deleted, then one row is inserted per array
     * element. A null page leaves the store untouched. A JSON error raised after the delete leaves
     * the store empty or only partly filled.
     */
    public void sourceParserV2(String pageSource) throws JSONException {
        if (pageSource == null) {
            return;
        }
        sourceListManager.deleteAll();

        JSONArray jsonArray = new JSONArray(pageSource);
        Logger.debug("jsonArray len: " + jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            BookUpdate entry = new BookUpdate();

            // getString throws when one of these required keys is missing. The opt* reads fall
            // back to false, 0 or an empty string.
            String uId = object.getString("_id");
            String lastChapter = object.getString("lastChapter");
            String link = object.getString("link");
            String sourceName = object.getString("source");
            String name = object.getString("name");
            Boolean isCharge = object.optBoolean("isCharge");
            int chaptersCount = object.optInt("chaptersCount");
            String updated = formatTime(object.getString("updated"));
            Boolean starting = object.optBoolean("starting");
            String host = object.optString("host");

            // Names from the zhuishuvip source are wrapped in the tracker_vip format string before
            // they are stored.
            if (sourceName.equals("zhuishuvip")) {
                name = String.format(context.getString(R.string.tracker_vip), name);
            }

            entry.setUId(uId);
            entry.setLastChapter(lastChapter);
            entry.setLink(link);
            entry.setSource(sourceName);
            entry.setName(name);
            entry.setIsCharge(isCharge);
            entry.setChaptersCount(chaptersCount);
            entry.setUpdated(updated);
            entry.setStarting(starting);
            entry.setHost(host);
            sourceListManager.insert(entry);
        }
    }

    /**
     * Returns false for null or empty input, or when "sources" is empty. hasDataFlag is set as
     * soon as "ok" is true, even if the array then turns out to be empty. Each entry with priority
     * true overwrites book, source, sourceId and updated, so the last such entry wins.
     */
    public Boolean sourceParser(String pageSource) throws JSONException {

        if (pageSource == null || pageSource.length() == 0) {
            return false;
        }

        Logger.debug("pageSource " + pageSource);
        JSONObject sources = new JSONObject(pageSource);

        Boolean ok = sources.getBoolean("ok");
        if (ok) {
            setHasDataFlag(true);
            JSONArray jsonArray = sources.getJSONArray("sources");
            Logger.debug("sources len " + jsonArray.length());
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    Boolean isDefaultSource = object.getBoolean("priority");
                    if (isDefaultSource) {

                        String sourceID = object.getString("source");
                        String sourceId = object.getString("sourceId");
                        String updated = object.getString("updated");
                        String book = object.getString("book");
                        int chaptercount = object.getInt("chapterCount");
                        Logger.debug("source " + sourceID);
                        Logger.debug("sourceId " + sourceId);
                        Logger.debug("updated " + updated);
                        Logger.debug("chapterCount " + chaptercount);
                        Logger.debug("book " + book);

                        setBookID(book);
                        setmSource(sourceID);
                        setmSourceID(sourceId);
                        setmChapterCount(chaptercount);
                        setmUpdated(updated);

                    }
                }
            } else {
                ok = false;
            }
        }

        return ok;
    }

    /**
     * Requires source to be non-null, unlike isNeedMoreParams, which checks for null first.
     */
    public Boolean isLeiDian() {
        return source.equals("leidian");
    }

    /**
     * Forwards to the parser chosen by the current row's host; returns null when none matches.
     */
    public String getChapterURL(int index, String linkost) {
        Logger.debug("source " + getSourceHost());
        if (sourceHosts.get(getSourceHost()) != null) {
            return sourceHosts.get(getSourceHost()).getChapterURL(index, linkost);
        }
        Logger.error("url is null!");
        return null;
    }

    /**
     * Only "easou" can build a URL from a sort number and a chapter name; any other source gets
     * null. source must be non-null here.
     */
    public String getChapterURL(String sort, String chapter_name) {

        if (source.equals("easou")) {
            return buildEasouChapterUrl(sort, chapter_name);
        } else {
            Logger.error("wrong source ID");
        }
        return null;

    }

    /**
     * Leidian chapter URLs embed tk, so this must run before buildLeidianChapterUrl for that
     * source.
     */
    public void getMoreParams() {
        if (source.equals("leidian")) {
            loadLeidianTk();
        } else {
            Logger.debug(source + " getMoreParams do nothing!");
        }
    }

    public Boolean isNeedMoreParams() {
        if (source != null && source.equals("leidian")) {
            return true;
        }
        return false;
    }

    /**
     * The stop runs first, while currentID still names the old source, because
     * chapterIndexParserStop resolves its parser through currentID. After that, the book's stored
     * chapter index is deleted and the new row is selected.
     */
    public void changeSource(long id) {
        chapterIndexParserStop();
        chapterIndexManager.deleteByUid(cache.getBookID());
        setCurrentID(id);
    }

    public void close() {
        chapterIndexParserStop();
    }

    /**
     * Stops whichever parser matches the current row; if none matches, it only logs.
     */
    public void chapterIndexParserStop() {
        if (sourceHosts.get(getSourceHost()) != null) {
            sourceHosts.get(getSourceHost()).chapterIndexParserStop();
        } else {
            Logger.error("not found source: ");
        }
    }

    public Boolean chapterIndexParser(String pageSource) {

        if (sourceHosts.get(getSourceHost()) != null) {
            return sourceHosts.get(getSourceHost()).chapterIndexParser(pageSource);
        }
        Logger.error("not found source: " + source);
        return false;
    }

    public Boolean chapterParser(String pageSource, int pageid) {

        if (sourceHosts.get(getSourceHost()) != null) {
            return sourceHosts.get(getSourceHost()).chapterParser(pageSource, pageid);
        }
        Logger.error("not found source: " + source);
        return false;
    }

    /**
     * Uses the mix loop whatever the current source is.
     */
    public void download(String chapterIndex, Callbacks.TaskCallback taskState) {
        startMixDownload(chapterIndex, taskState);
    }

    /**
     * The loop checks this flag only at its next step. A request already in flight still
     * completes, posts once more, and that step then calls onFinish.
     */
    public void downloadStop() {
        downloading = false;
    }

    /**
     * A ":" in sourceId becomes "&nid=", so "12:34" is inserted into the format string as
     * "12&nid=34". The three pairs are appended form-encoded; sort "2" with name "A" gives
     * "sort=2&chapter_name=A&cid=eef_".
     */
    private String buildEasouChapterUrl(String sort, String chapterName) {

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("sort", sort));
        pairs.add(new BasicNameValuePair("chapter_name", chapterName));
        pairs.add(new BasicNameValuePair("cid", "eef_"));

        String bid = sourceId.replace(":", "&nid=");
        String url = String.format(context.getString(R.string.tracker_easou_chapter_url), bid);
        return url + URLEncodedUtils.format(pairs, "UTF-8");
    }


    /**
     * When "success" is false, chapter_name is used as the content, so a file is still written for
     * pageid. Only a JSON error returns false, and in that case no file is written.
     */
    public Boolean easouChapterParser(String pageSource, int pageid) {
        Boolean ok = true;
        Logger.debug("easouChapterParser in");

        if (pageSource == null || pageSource.length() == 0) {
            Logger.error("pageSource is null!");
            return false;
        }

        Logger.debug("pageSource " + pageSource);
        content = null;
        chapterName = null;
        try {
            JSONObject jsonObject = new JSONObject(pageSource);
            Boolean aBoolean = jsonObject.getBoolean("success");
            if (aBoolean) {
                content = jsonObject.getString("content");
                chapterName = jsonObject.getString("chapter_name");
            } else {
                content = jsonObject.getString("chapter_name");
                chapterName = jsonObject.getString("chapter_name");
            }

            if (content == null) {
                Logger.error("no content,wrong!");
                content = context.getString(R.string.after_book_no_content);
                chapterName = content;
            }

            FileUtil.createFile(cache.getCacheFileName(Integer.toString(pageid)), content);

        } catch (JSONException e) {
            Logger.error(e.getMessage());
            ok = false;
        }

        return ok;
    }

    /**
     * Easou step of the loop, driven by message code 1, using the same skip, fetch and advance
     * pattern as the other loops.
     */
    private void continueEasouDownload() {
        String link = null;
        Logger.debug("mDownloadCurrentID " + downloadIndex);
        Logger.debug("mDownloadTotal " + downloadTotal);
        if (downloadIndex >= downloadTotal || !downloading) {
            Logger.debug("downloadAlbum end!");
            progressListener.onFinish();
        } else {
            if (!FileUtil.isFileExist(cache.getCacheFileName(Integer.toString(downloadIndex)))) {

                JSONObject chapter = (JSONObject) chapters.opt(downloadIndex);
                try {
                    String name = chapter.getString("chapter_name");
                    // Easou's sort is 1-based, so chapter index 0 is requested as sort "1".
                    link = buildEasouChapterUrl(Integer.toString(downloadIndex + 1), name);
                } catch (JSONException e) {
                    Logger.error(e.getMessage());
                }

                httpClient.get(link, new LoaderListener.HeaderLoaderCallback() {

                    @Override
                    public void onFailed(Header[] headers, byte[] data) {

                        Logger.error(downloadIndex + " network wrong ");
                        // Failures still advance, so one bad chapter cannot stall the loop. No
                        // file is written, so a later run finds it missing and retries it.
                        downloadIndex++;
                        handler.obtainMessage(1).sendToTarget();
                    }

                    @Override
                    public void onSuccess(Header[] headers, byte[] data) {

                        try {
                            String pageSource = new String(data, "UTF8");
                            easouChapterParser(pageSource, downloadIndex);
                            // Integer division; index 2 of 7 gives 3*100/7 = 42, reported as
                            // "42%", and the last chapter reports "100%".
                            int percent = (downloadIndex + 1) * 100 / downloadTotal;
                            String result = percent + "%";
                            progressListener.onProgress(result);

                        } catch (UnsupportedEncodingException e) {
                            Logger.error((downloadIndex + " downloadAlbum failed ") + e.getMessage());
                        }
                        downloadIndex++;
                        handler.obtainMessage(1).sendToTarget();

                    }
                });

            } else {
                Logger.debug(downloadIndex + " exist");
                int percent = (downloadIndex + 1) * 100 / downloadTotal;
                String result = percent + "%";
                progressListener.onProgress(result);
                downloadIndex++;
                handler.obtainMessage(1).sendToTarget();
            }
        }
    }


    /**
     * Takes the first lowercase-hex value written as tk:'...'; for example, "tk:'a1f0'" yields
     * "a1f0". With no match, the result is "undefined". Either result is also stored in tk.
     */
    public String findTK(String str) {
        String mine = "undefined";
        Pattern pattern = Pattern.compile("tk:'([0-9a-f]+)'");
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            mine = matcher.group(1);
        } else {
            Logger.error("find nothing!");
        }
        tk = mine;
        Logger.debug("matcher: " + mine);
        return mine;
    }

    /**
     * Fetches the page for sourceId and extracts the token from it.
     */
    private void loadLeidianTk() {
        String url = String.format(context.getString(R.string.tracker_leidian_tk_url), sourceId);
        tk = findTK(HttpUtil.load(url));
    }

    /**
     * Fills the format string with sourceId, the chapter id and tk, in that order.
     */
    private String buildLeidianChapterUrl(String chapterid) {
        return String.format(context.getString(R.string.tracker_leidian_chapter_url), sourceId, chapterid, tk);
    }

    /**
     * Writes the cache file only when content is non-empty, so an empty chapter leaves no file and
     * is fetched again on the next run.
     */
    public Boolean leidianChapterParser(String pageSource, int pageid) {
        Boolean ok = true;
        Logger.debug("leidianChapterIndexParser in");

        if (pageSource == null || pageSource.length() == 0) {
            Logger.error("pageSource is null!");
            return false;
        }

        Logger.debug("pageSource " + pageSource);
        content = null;
        chapterName = null;
        try {
            JSONObject jsonObject = new JSONObject(pageSource);
            content = jsonObject.getString("content");
            chapterName = jsonObject.getString("title");
            if (content != null && content.length() > 0) {
                FileUtil.createFile(cache.getCacheFileName(Integer.toString(pageid)), content);
            }
        } catch (JSONException e) {
            Logger.error(e.getMessage());
            ok = false;
        }

        return ok;
    }

    /**
     * Leidian step of the loop, driven by message code 0.
     */
    private void continueLeidianDownload() {
        String link = null;
        Logger.debug("mDownloadCurrentID " + downloadIndex);
        Logger.debug("mDownloadTotal " + downloadTotal);
        if (downloadIndex >= downloadTotal || !downloading) {
            Logger.debug("downloadAlbum end!");
            progressListener.onFinish();
        } else {
            if (!FileUtil.isFileExist(cache.getCacheFileName(Integer.toString(downloadIndex)))) {

                // Unlike easou, leidian uses the 0-based index directly as the chapter id.
                link = buildLeidianChapterUrl(Integer.toString(downloadIndex));

                httpClient.get(link, new LoaderListener.HeaderLoaderCallback() {

                    @Override
                    public void onFailed(Header[] headers, byte[] data) {

                        Logger.error(downloadIndex + " network wrong ");
                        downloadIndex++;
                        handler.obtainMessage(0).sendToTarget();
                    }

                    @Override
                    public void onSuccess(Header[] headers, byte[] data) {

                        try {
                            String pageSource = new String(data, "UTF8");
                            leidianChapterParser(pageSource, downloadIndex);
                            int percent = (downloadIndex + 1) * 100 / downloadTotal;
                            String result = percent + "%";
                            progressListener.onProgress(result);
                        } catch (UnsupportedEncodingException e) {
                            Logger.error((downloadIndex + " downloadAlbum failed ") + e.getMessage());
                        }
                        downloadIndex++;
                        handler.obtainMessage(0).sendToTarget();
                    }
                });

            } else {
                Logger.debug(downloadIndex + " exist");
                int percent = (downloadIndex + 1) * 100 / downloadTotal;
                String result = percent + "%";
                progressListener.onProgress(result);
                downloadIndex++;
                handler.obtainMessage(0).sendToTarget();
            }
        }
    }

    /**
     * Builds the request for one chapter from the "link" of its entry in chapters. Returns null if
     * no download has been started, or if the entry has no link.
     */
    private String getMixDownloadURL(int chapter) {
        Logger.debug("mixGetDownloadChapterURL");
        if (chapters == null) {
            Logger.error("mDownloadArray is null!");
            return null;
        }
        String URL = null;
        try {
            JSONObject object = (JSONObject) chapters.opt(chapter);
            String link = object.getString("link");
            URL = getMixURL(link);
        } catch (JSONException e) {
            Logger.error(e.getMessage());
        }
        return URL;
    }

    /**
     * The link is URL-encoded and prefixed with "/chapter/"; "x/1" becomes "/chapter/x%2F1".
     * CipherUtil derives a parameter from that path, and both values fill tracker_encode_url.
     */
    public String getMixURL(String link) {
        String URL = null;
        try {
            String LinkURL = "/chapter/" + URLEncoder.encode(link, "UTF8");
            String param = CipherUtil.getURIParam(LinkURL);
            URL = String.format(context.getString(R.string.tracker_encode_url), LinkURL, param);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return URL;
    }

    /**
     * When "ok" is true, chapter.body and chapter.title are read; otherwise chapter_name fills
     * both. Either way the result is written to the file for pageid. A JSON error returns false
     * and writes nothing.
     */
    public Boolean mixChapterParser(String pageSource, int pageid) {
        Boolean ok = true;
        Logger.debug("mixChapterParser in");

        if (pageSource == null || pageSource.length() == 0) {
            Logger.error("pageSource is null!");
            return false;
        }

        Logger.debug("pageSource " + pageSource);
        content = null;
        chapterName = null;
        try {
            JSONObject jsonObject = new JSONObject(pageSource);
            Boolean aBoolean = jsonObject.getBoolean("ok");
            if (aBoolean) {
                content = jsonObject.getJSONObject("chapter").getString("body");
                chapterName = jsonObject.getJSONObject("chapter").getString("title");
            } else {
                content = jsonObject.getString("chapter_name");
                chapterName = jsonObject.getString("chapter_name");
            }

            if (content == null) {
                Logger.error("no content,wrong!");
                content = context.getString(R.string.after_book_no_content);
                chapterName = content;
            }

            FileUtil.createFile(cache.getCacheFileName(Integer.toString(pageid)), content);
        } catch (JSONException e) {
            Logger.error(e.getMessage());
            ok = false;
        }

        return ok;
    }

    /**
     * Expects an object of the form {"chapters":[...]}. Stores the listener and resets the index
     * to 0. An empty array or unparsable input calls onFinish at once without posting anything.
     * Otherwise the first step is posted, so it runs on the handler's thread.
     */
    void startMixDownload(String chapterIndex, Callbacks.TaskCallback taskState) {
        Logger.debug("mixDownload");

        if (chapterIndex == null || chapterIndex.length() == 0) {
            Logger.error("chapterIndex is null!");
            return;
        }

        Logger.debug("chapterIndex " + chapterIndex);
        progressListener = taskState;
        try {
            JSONObject mDownload;
            mDownload = new JSONObject(chapterIndex);
            chapters = mDownload.getJSONArray("chapters");

            downloadTotal = chapters.length();
            downloadIndex = 0;
            Logger.debug("mDownloadTotal " + downloadTotal);

            if (downloadTotal > 0) {
                downloading = true;
                handler.obtainMessage(2).sendToTarget();
            } else {
                downloading = false;
                taskState.onFinish();
            }
        } catch (JSONException e) {
            Logger.error(e.getMessage());
            taskState.onFinish();
        }
    }

    /**
     * Mix step of the loop, driven by message code 2.
     */
    private void continueMixDownload() {
        Logger.debug("mDownloadCurrentID " + downloadIndex);
        Logger.debug("mDownloadTotal " + downloadTotal);
        if (downloadIndex >= downloadTotal || !downloading) {
            Logger.debug("downloadAlbum end!");
            progressListener.onFinish();
        } else {
            if (!FileUtil.isFileExist(cache.getCacheFileName(Integer.toString(downloadIndex)))) {

                // A VIP chapter reports onFailed(0) and neither advances nor posts, so the loop
                // halts at that index without calling onFinish.
                if (cache.isVip(downloadIndex)) {
                    Logger.error("is vip ");
                    progressListener.onFailed(0);
                } else {

                    String url = getMixDownloadURL(downloadIndex);
                    Logger.debug("url: " + url);

                    httpClient.get(url, new LoaderListener.HeaderLoaderCallback() {

                        @Override
                        public void onFailed(Header[] headers, byte[] data) {

                            Logger.error(downloadIndex + " network wrong ");
                            downloadIndex++;
                            handler.obtainMessage(2).sendToTarget();
                        }

                        @Override
                        public void onSuccess(Header[] headers, byte[] data) {

                            try {
                                String pageSource = new String(data, "UTF8");
                                // Both parsers see the same page: the current host's parser first,
                                // then mixChapterParser, which writes the cache file for
                                // downloadIndex.
                                ChapterDownloader.this.chapterParser(pageSource, downloadIndex);
                                mixChapterParser(pageSource, downloadIndex);

                                int percent = (downloadIndex + 1) * 100 / downloadTotal;
                                String result = percent + "%";
                                progressListener.onProgress(result);
                            } catch (UnsupportedEncodingException e) {
                                Logger.error((downloadIndex + " downloadAlbum failed ") + e.getMessage());
                            }
                            downloadIndex++;
                            handler.obtainMessage(2).sendToTarget();
                        }
                    });
                }
            } else {
                // A chapter already cached counts toward progress without any network request.
                Logger.debug(downloadIndex + " exist");
                int percent = (downloadIndex + 1) * 100 / downloadTotal;
                String result = percent + "%";
                progressListener.onProgress(result);
                downloadIndex++;
                handler.obtainMessage(2).sendToTarget();
            }
        }
    }
}
