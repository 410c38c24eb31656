/*
 * Holds process-wide state for the app as its Application subclass: on start it copies the bundled
 * index database into the app's databases folder when it is missing or outdated, loads
 * preferences, reads column positions from the index and sets up speech and device ids. Other code
 * reaches it through the static getInstance and static fields, which are filled only after
 * onCreate runs. Preference-backed getters and setters store settings with apply, and the
 * selected-site getters each run a fresh index query keyed by the stored site id. It also maps
 * numeric type codes to content providers and manages the screen wake lock and a download
 * notification.
 */
package com.xm.gorilla;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.sharesdk.framework.ShareSDK;

import com.xm.gorilla.callback.AmhlBbs;
import com.xm.gorilla.callback.BookApi;
import com.xm.gorilla.callback.ContentSource;
import com.xm.gorilla.callback.PageManager;
import com.xm.gorilla.database.ManagerRegistry;
import com.xm.gorilla.site.SinaBlogProvider;
import com.xm.gorilla.tianya.TianYaForumCache;
import com.xm.gorilla.trackbook.TrackBook;
import com.xm.gorilla.util.DeviceUtil;
import com.xm.gorilla.util.FileUtil;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.SoundPlayer;
import com.xm.gorilla.util.SpeechController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class Gorilla extends Application {

    /**
     * Filled by logCurrentVersion during onCreate; stays 0 if the package lookup fails.
     */
    private int versionCode;

    private String deviceUuid40;
    private String deviceUuid32;
    private String uuid16;

    private final String prefsName = "pres";

    /**
     * Null until onCreate assigns it, so anything reading it statically needs the application to
     * have started first.
     */
    public static SharedPreferences prefs;

    /**
     * External storage directory joined with the app name; the book, audio and music paths append
     * a subfolder to it.
     */
    public static String storageRoot;
    public static String indexDbName;

    public static final String logTag = Gorilla.class.getSimpleName();

    public static NotificationManager notificationManager;

    /**
     * Default of 3072 bytes; loadBufferSize replaces it from the "bufSize" preference.
     */
    public static int bufferSize = 3 * 1024;

    private static PowerManager.WakeLock wakeLock;
    public static Map<String, Long> lastAccessTimes;

    private CacheAdapter cacheAdapter;

    @Override
    public String getPackageName() {
        return super.getPackageName();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("onCreate!");
        // Set first so the path getters work for anything created later in onCreate.
        storageRoot = Environment.getExternalStorageDirectory() + "/" + this.getString(R.string.app_name);
        // Must be assigned before updateIndexDatabase and loadBufferSize, since both read it.
        prefs = this.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        indexDbName = "index.db";
        // A copy failure is only printed, so start-up continues and the queries below run against
        // whatever index file is present.
        try {
            updateIndexDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.d("_INDEX_DATABASE_NAME: " + indexDbName);

        logCurrentVersion();

        loadBufferSize();

        // The only assignment of the singleton, so getInstance returns null before this point.
        instance = this;
        wakeLock = null;
        htmlPages = new PageManager();

        indexAdapter = new CacheManager(instance);
        cacheAdapter = new CacheAdapter(instance);
        // The root menu cursor is opened only to learn column positions; getColumnIndex gives -1
        // for any column missing from its result.
        currCursor = indexAdapter.getMenuCursor("root");
        titleIndex = currCursor.getColumnIndex("title");
        typeIndex = currCursor.getColumnIndex("type");
        subMenuIndex = currCursor.getColumnIndex("sub_menu");
        baseUrlIndex = currCursor.getColumnIndex("baseUrl");
        urlIndex = currCursor.getColumnIndex("url");
        absUrlIndex = currCursor.getColumnIndex("absurl");
        paramsIndex = currCursor.getColumnIndex("params");
        levelIndex = currCursor.getColumnIndex("level");
        hashCodeIndex = currCursor.getColumnIndex("hashcode");
        contentIndex = currCursor.getColumnIndex("content");
        idIndex = currCursor.getColumnIndex("_id");
        summaryIndex = currCursor.getColumnIndex("summary");
        moreTextIndex = currCursor.getColumnIndex("moretext");
        menuIndexColumn = currCursor.getColumnIndex("menu_index");
        // The cursor is closed, but currCursor keeps referring to it until setCurrCursor replaces
        // it.
        currCursor.close();

        ttsEngine = new SpeechController(this);

        // The three device ids are computed once here and cached in fields for the plain getters
        // below.
        DeviceUtil du = new DeviceUtil(this);
        uuid16 = du.getDeviceID16();
        deviceUuid40 = du.getDeviceID40();
        deviceUuid32 = du.getDeviceID32();

        Logger.d("onCreate end!");
    }

    public String getUUID16() {
        return uuid16;
    }

    public String getDeviceUUID40() {
        return deviceUuid40;
    }

    public String getDeviceUUID32() {
        return deviceUuid32;
    }

    /**
     * Caches versionCode for getVersionCode and logs the version name; on lookup failure both stay
     * unset and only the stack trace is printed.
     */
    private void logCurrentVersion() {
        PackageManager pm = this.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            String versionName = pi.versionName;
            versionCode = pi.versionCode;
            Logger.d("gorilla current version--->" + versionName);
            Logger.d("gorilla current versionCode--->" + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the version name up on each call rather than using a cached value; returns an empty
     * string on lookup failure.
     */
    public String getCurrentVersion() {
        PackageManager pm = this.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            String versionName = pi.versionName;
            Logger.d("gorilla current version--->" + versionName);
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Fresh lookup on each call, returning -1 on failure, whereas getVersionCode returns the value
     * cached at start-up.
     */
    public int getCurrentCode() {
        PackageManager pm = this.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            int versionCode = pi.versionCode;
            Logger.d("gorilla current code--->" + versionCode);
            return versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getVersionCode() {
        return versionCode;
    }

    private List<TextToSpeech.EngineInfo> ttsEngineInfoList;

    public List<TextToSpeech.EngineInfo> getTtsEngineInfoList() {
        return ttsEngineInfoList;
    }

    public void setTtsEngineInfoList(List<TextToSpeech.EngineInfo> ttsEngineInfoList) {
        this.ttsEngineInfoList = ttsEngineInfoList;
    }

    /**
     * A missing or zero "bufSize" falls back to 3072; a stored 8192 is used as is.
     */
    private void loadBufferSize() {
        bufferSize = prefs.getInt("bufSize", 0);
        if (bufferSize == 0) {
            bufferSize = 3 * 1024;
        }
    }

    private void updateIndexDatabase() throws IOException {
        Logger.d("updateIndexDB in...");
        // The databases folder is derived from the files folder by text replacement, e.g.
        // "/data/data/pkg/files" becomes "/data/data/pkg/databases/".
        String dbFilePath = getFilesDir().getPath().replace("files", "databases/");
        String indexDBFileName = dbFilePath + indexDbName;
        Boolean exist = FileUtil.isFileExist(indexDBFileName);
        Logger.d("updateIndexDB indexDBFileName: " + indexDBFileName);
        // Compared with the stored "indexVersion" preference; changing this string forces a fresh
        // copy on the next start.
        String indexVersion = "8.76";
        // Copies when the stored version differs or the file is absent; on first run the
        // preference reads "" so a copy always happens.
        if (!indexVersion.equals(prefs.getString("indexVersion", "")) || !exist) {
            //delete db file
            if (exist) {
                Logger.d("updateIndexDB deleteFavorite db file ..." + FileUtil.deleteFile(indexDBFileName));
            }
            // The asset carries the same name as the target database file.
            InputStream inputStream = this.getAssets().open(indexDbName);


            FileUtil.createSDDir(getFilesDir().getPath().replace("files", "databases/"));
            OutputStream fos = new FileOutputStream(indexDBFileName);
            byte[] buf = new byte[1024];
            int size;
            // Stops when read reaches end of stream and returns -1, and writes only the bytes
            // actually read in each chunk.
            while ((size = inputStream.read(buf)) > 0) {
                fos.write(buf, 0, size);
            }
            fos.flush();
            fos.close();
            inputStream.close();

            // Recorded only after the copy finishes; if any earlier step throws, the preference is
            // left unchanged and the next start tries again.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("indexVersion", indexVersion);
            editor.apply();
        }
    }

    /**
     * Releases the speech engine, the sharing SDK, the manager registry and the sound player when
     * the application terminates.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        ttsEngine.clear();
        ShareSDK.stopSDK(this);
        ManagerRegistry.clear();
        SoundPlayer.release();
        Logger.d("on onTerminate");
    }

    private static Gorilla instance;

    public static Gorilla getInstance() {
        return instance;
    }

    private SpeechController ttsEngine;

    public SpeechController getTtsEngine() {
        return ttsEngine;
    }

    public String getBookPath() {
        return storageRoot + "/book";
    }

    public String getAudioPath() {
        return storageRoot + "/audio";
    }

    public String getMusicPath() {
        return storageRoot + "/music";
    }

    private PageManager htmlPages;

    /**
     * Sets the keep-screen-on window flag and acquires a dim-screen wake lock; the static field
     * keeps only the latest lock, and wakeUnlock with the same activity clears both.
     */
    public void wakeLock(Activity activity) {
        Logger.i("in wake lock");
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager pm = (PowerManager) activity.getSystemService(POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Gorilla:wakeLock");
        wakeLock.acquire();
    }

    public void wakeUnlock(Activity activity) {
        Logger.i("in wake unlock");
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Releases only a held lock, because releasing one that is not held throws, and nulls the
        // field so a repeat call does nothing.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    public PageManager getHtmlPages() {
        return htmlPages;
    }

    /**
     * Column positions read once in onCreate from the root menu cursor, so code reading index rows
     * can skip name lookups; each is -1 if that column was absent.
     */
    public static int titleIndex;
    public static int typeIndex;
    public static int subMenuIndex;
    public static int baseUrlIndex;
    public static int urlIndex;
    public static int absUrlIndex;
    public static int paramsIndex;
    public static int levelIndex;
    public static int hashCodeIndex;
    public static int contentIndex;
    public static int idIndex;
    public static int summaryIndex;
    public static int moreTextIndex;
    public static int menuIndexColumn;

    private CacheManager indexAdapter;

    public CacheManager getIndexAdapter() {
        return indexAdapter;
    }

    public CacheAdapter getCacheAdapter() {
        return cacheAdapter;
    }

    /**
     * A shared slot for whichever cursor a caller sets; this class itself only assigns it during
     * onCreate.
     */
    private Cursor currCursor;

    public void setCurrCursor(Cursor c) {
        currCursor = c;
    }

    public Cursor getCurrCursor() {
        return currCursor;
    }

    private int position;

    public void setPosition(int posi) {
        position = posi;
    }

    public int getPosition() {
        return position;
    }

    private String currTable;

    public void setCurrTable(String name) {
        currTable = name;
    }

    public String getCurrTable() {
        return currTable;
    }

    /**
     * Null or empty URLs are ignored, so the stored or default value remains.
     */
    public void updateVersionURL(String url) {
        if (url != null && url.length() > 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gorilla_version_url", url);
            editor.apply();
        }
    }

    /**
     * Falls back to the apk_url string resource when no URL has been stored.
     */
    public String getVersionURL() {
        String url = getString(R.string.apk_url);
        return prefs.getString("gorilla_version_url", url);
    }

    public void updateAudioReferUrl(String url) {
        // isNotEmpty rejects both null and "", so neither overwrites a stored referrer.
        if (StringUtils.isNotEmpty(url)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gorilla_audio_refer", url);
            editor.apply();
        }
    }

    public String getAudioReferUrl() {
        return prefs.getString("gorilla_audio_refer", null);
    }

    public void updateTtsType(int type) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("gorilla_tts_v1_type", type);
        editor.apply();
    }

    public int getTtsType() {
        // -1 means no type has been stored yet.
        return prefs.getInt("gorilla_tts_v1_type", -1);
    }

    public void updateTtsPackage(String pkg) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gorilla_tts_package", pkg);
        editor.apply();
    }

    public String getTtsPackage() {
        return prefs.getString("gorilla_tts_package", null);
    }

    public SharedPreferences getSharedPreferences() {
        return prefs;
    }

    /**
     * Maps a type code to a content provider, reusing an existing singleton where one exists and
     * otherwise constructing one; unknown codes are logged and give null.
     */
    public ContentSource getWebSite(int type) {
        Logger.d("getWebSite: " + type);
        ContentSource myWebProvider = null;
        switch (type) {
            case 113:
                myWebProvider = AmhlBbs.getInstance();
                if (myWebProvider == null) {
                    myWebProvider = new AmhlBbs(this, "CacheTable");
                }
                break;
            // Codes 104 and 1040 share the same forum cache provider.
            case 104:
            case 1040:
                myWebProvider = TianYaForumCache.getInstance();
                if (myWebProvider == null) {
                    myWebProvider = new TianYaForumCache(this);
                }
                break;
            // No fallback construction here, so these codes return whatever
            // SinaBlogProvider.getInstance gives, possibly null.
            case 101:
            case 1011:
            case 1012:
                myWebProvider = SinaBlogProvider.getInstance();
                break;
            default:
                Logger.e("getWebSite wrong param!");
        }
        return myWebProvider;
    }

    /**
     * Codes 106 to 110 all map to TrackBook; any other code is logged and returns null.
     */
    public BookApi getBookStory(int type) {
        Logger.d("param: " + type);
        BookApi bookStory = null;
        switch (type) {
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
                // The lookup receives the type, but the fallback constructor does not.
                bookStory = TrackBook.getInstance(type);
                if (bookStory == null) {
                    bookStory = new TrackBook(this);
                }
                break;
            default:
                Logger.e("wrong param type");

        }
        return bookStory;
    }

    /**
     * Hides the soft keyboard attached to the given field's window, with no extra flags.
     */
    public void hideSoftKeyboard(EditText et) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * Caches the NotificationManager statically on first use, then posts an auto-cancelling
     * notification whose text is the given contents followed by the downloading string.
     */
    public static void showDownloadNotification(Context context, int siteType, String contents) {
        if (null == notificationManager)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        PendingIntent contentIntent;
        // The pending intent wraps an empty Intent with request code 0, and only the content text
        // is set.
        contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);

        builder.setContentText(contents + " " + context.getString(R.string.downloading));

        builder.setSmallIcon(R.drawable.ic_gorilla_28_28);
        builder.setContentIntent(contentIntent);

        Notification n = builder.getNotification();
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        // A fixed id of 1, so each new call replaces the previous download notification.
        int NOTIFICATION_ID = 1;
        notificationManager.notify(NOTIFICATION_ID, n);
    }

    /**
     * Cancels the notification whose id equals type, while showDownloadNotification always posts
     * under id 1.
     */
    public static void cancelDownloadNotification(Context context, int type) {
        if (null == notificationManager)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(type);
    }

    private static String siteIndexKey = "novel_site_index";

    public void updateSiteType(int index) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(siteIndexKey, index);
        editor.apply();
    }

    /**
     * Returns 0 when no site index has been stored.
     */
    public int getSiteType() {
        return getSharedPreferences().getInt(siteIndexKey, 0);
    }

    private static String selectedSiteKey = "selected_site_index";

    public void updateSelectedSite(long id) {
        Logger.d("id: " + id);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(selectedSiteKey, id);
        editor.apply();
    }

    /**
     * Returns 0 when no site has been selected.
     */
    public long getSelectedSite() {
        return getSharedPreferences().getLong(selectedSiteKey, 0);
    }

    /**
     * Each selected-site getter reads the stored id, runs its own index query on "_id", reads one
     * column by name and closes the cursor, so every call costs one query.
     */
    public String getTitle() {
        long siteId = getSelectedSite();
        Cursor cursor = indexAdapter.getCursor("_id", String.valueOf(siteId));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        cursor.close();
        Logger.d("title: " + title);
        return title;
    }

    public int getType() {
        long siteId = getSelectedSite();
        Cursor cursor = indexAdapter.getCursor("_id", String.valueOf(siteId));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        cursor.close();
        Logger.d("type: " + type);
        return type;
    }

    public String getParam() {
        long siteId = getSelectedSite();
        Cursor cursor = indexAdapter.getCursor("_id", String.valueOf(siteId));
        String param = cursor.getString(cursor.getColumnIndex("params"));
        cursor.close();
        Logger.d("param: " + param);
        return param;
    }

    /**
     * Reads the same "menu_index" column as getMenuIndex.
     */
    public int getMenu() {
        long siteId = getSelectedSite();
        Cursor cursor = indexAdapter.getCursor("_id", String.valueOf(siteId));
        int menuIndex = cursor.getInt(cursor.getColumnIndex("menu_index"));
        cursor.close();
        Logger.d("menu: " + menuIndex);
        return menuIndex;
    }

    public String getURL() {
        long siteId = getSelectedSite();
        Cursor cursor = indexAdapter.getCursor("_id", String.valueOf(siteId));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        cursor.close();
        Logger.d("url: " + url);
        return url;
    }

    public int getLevel() {
        long siteId = getSelectedSite();
        Cursor cursor = indexAdapter.getCursor("_id", String.valueOf(siteId));
        int level = cursor.getInt(cursor.getColumnIndex("level"));
        cursor.close();
        Logger.d("level: " + level);
        return level;
    }

    public int getHashCode() {
        long siteId = getSelectedSite();
        Cursor cursor = indexAdapter.getCursor("_id", String.valueOf(siteId));
        int hashCode = cursor.getInt(cursor.getColumnIndex("hashcode"));
        cursor.close();
        Logger.d("hashCode: " + hashCode);
        return hashCode;
    }

    public int getMenuIndex() {
        long siteId = getSelectedSite();
        Cursor cursor = indexAdapter.getCursor("_id", String.valueOf(siteId));
        int menuIndex = cursor.getInt(cursor.getColumnIndex("menu_index"));
        cursor.close();
        Logger.d("menuIndex: " + menuIndex);
        return menuIndex;
    }

    public String getAbsURL() {
        long siteId = getSelectedSite();
        Cursor cursor = indexAdapter.getCursor("_id", String.valueOf(siteId));
        String absURL = cursor.getString(cursor.getColumnIndex("absurl"));
        cursor.close();
        Logger.d("absURL " + absURL);
        return absURL;
    }

    /**
     * Returns the "absurl" column of the selected site.
     */
    public String getCategory() {
        return getAbsURL();
    }

    private static String configVersionKey = "config_version";

    public void updateConfigVersion(int version) {
        Logger.d("version: " + version);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(configVersionKey, version);
        editor.apply();
    }

    /**
     * -1 means no config version has been stored yet.
     */
    public int getConfigVersion() {
        return getSharedPreferences().getInt(configVersionKey, -1);
    }

    private static String configTipOnKey = "config_tip_on";

    public void updateConfigTipOn(Boolean tipOn) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(configTipOnKey, tipOn);
        editor.apply();
    }

    public Boolean getConfigTipOn() {
        // False when the tip flag has never been stored.
        return getSharedPreferences().getBoolean(configTipOnKey, false);
    }

    /**
     * A fixed string, independent of the package version returned by getCurrentVersion.
     */
    public static String getTestVersion() {
        return "2.3.8";
    }

}
