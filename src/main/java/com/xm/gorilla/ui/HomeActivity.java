/*
 * Home screen that lists one menu group and opens the screen each row's type selects. onCreate
 * loads the cursor for the "menu_tag" group from the index manager, scrolls to the stored index
 * read from its first row, and starts a version check. Version callbacks post to HomeHandler: 1
 * shows the update prompt, 2 starts the download with a progress dialog, 3 updates that progress,
 * and 4 installs the downloaded APK. Row taps store the chosen position, update the Gorilla
 * singleton's current cursor, site and type, and launch the next screen through a shared Intent.
 * onDestroy closes the menu cursor and sends flag 4 to each download service that is running.
 */
package com.xm.gorilla.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.test.TestHelper;
import com.umeng.analytics.MobclickAgent;
import com.xm.gorilla.CacheAdapter;
import com.xm.gorilla.CacheManager;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.IndexListAdapter;
import com.xm.gorilla.audio.DownloadService;
import com.xm.gorilla.callback.PageManager;
import com.xm.gorilla.music.MusicActivity;
import com.xm.gorilla.novel.NovelDownloadService;
import com.xm.gorilla.update.UpdateCallback;
import com.xm.gorilla.update.Version;
import com.xm.gorilla.util.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 本类是与用户交互的主界面。
 */
public class HomeActivity extends Activity implements View.OnClickListener {
    /**
     * Created per request; each instance is shut down in its own onInit after its engine data is
     * read.
     */
    private TextToSpeech tts;
    private Gorilla gorilla;
    private Context context;
    /**
     * One Intent object is reused for every launch from this screen, so extras set by an earlier
     * tap remain unless a later tap overwrites them.
     */
    private Intent intent;
    /**
     * Reused for each tap and cleared first, so only menu_index is written.
     */
    private ContentValues values;
    private Cursor menuCursor;
    private CacheManager indexAdapter;
    private CacheAdapter cacheAdapter;
    private ProgressDialog progressDialog;
    private Version version;

    /**
     * Built during construction on the main thread; every Version callback reaches the UI through
     * it.
     */
    HomeHandler handler = new HomeHandler(this);

    static class HomeHandler extends Handler {
        WeakReference<HomeActivity> activityRef;

        public HomeHandler(HomeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            HomeActivity activity = activityRef.get();
            switch (msg.what) {
                case 1:
                    activity.showUpdateDialog(msg.obj);
                    break;
                case 2:
                    activity.startUpdateDownload();
                    break;
                case 3:
                    // arg1 carries the percentage; startUpdateDownload sets the maximum to 100.
                    activity.progressDialog.setProgress(msg.arg1);
                    break;                
                case 4:
                    activity.installApk((String) msg.obj);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Acts only on the HashMap posted with code 1; the prompt text is the fixed prefix followed by
     * the "log" entry. Confirming posts code 2 instead of calling startUpdateDownload directly,
     * and the negative button only closes the prompt.
     */
    private void showUpdateDialog(Object msg) {
        if (msg instanceof HashMap) {
            HashMap<String, Object> map = (HashMap<String, Object>) msg;
            String newVerson = (String) map.get("version");
            String log = (String) map.get("log");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("发现新版本" + log);
            builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.obtainMessage(2).sendToTarget();
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        }
    }

    /**
     * Reconfigures the ProgressDialog created in onCreate as a horizontal bar from 0 to 100. It is
     * not cancelable by back; only its cancel button stops the Version download and dismisses it.
     * The download starts after the dialog is shown.
     */
    private void startUpdateDownload() {
        progressDialog.setProgress(0);
        progressDialog.setTitle("版本更新中，请耐心等待");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);

        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        version.stop();
                        progressDialog.dismiss();
                    }
                });
        progressDialog.setCancelable(false);
        progressDialog.show();
        version.downloadVersion();
    }

    private void installApk(String path) {
        Logger.debug("apk path " + path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android N, passing a file URI to another app throws, so a content URI from the
        // FileProvider is used, with read permission granted. The authority string must match the
        // provider declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(getApplicationContext(), "com.xm.gorilla.fileProvider", new File(path));
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Before N a plain file URI works, launched in a new task.
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home);
        Logger.debug("onCreate in");
        MobclickAgent.setDebugMode(false);

        context = this;
        intent = new Intent();
        values = new ContentValues();
        Button aboutBtn = (Button) findViewById(R.id.home_about_btn);
        aboutBtn.setOnClickListener(this);

        findViewById(R.id.about_bar).setVisibility(View.GONE);
        String menugruop = getIntent().getStringExtra("menu_tag");
        Logger.debug("menuTag-----" + menugruop);
        gorilla = Gorilla.getInstance();
        indexAdapter = gorilla.getIndexAdapter();
        cacheAdapter = gorilla.getCacheAdapter();
        menuCursor = indexAdapter.getMenuCursor(menugruop);
        // The selection index is read from the first row; ItemClickListener stores each tapped
        // position in the first row's menu_index.
        menuCursor.moveToFirst();
        int menuIndex = menuCursor.getInt(Gorilla.menuIndexColumn);
        Logger.debug("menuIndex-----" + menuIndex);
        IndexListAdapter adapter = new IndexListAdapter(this, menuCursor);
        ListView mlist = (ListView) findViewById(R.id.index_list);
        if (mlist == null) {
            Logger.error("mlist is null");
            // Returning here also skips creating progressDialog and version, so no update check
            // runs.
            return;
        }
        mlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mlist.setOnItemClickListener(new ItemClickListener());
        mlist.setAdapter(adapter);
        mlist.setSelection(menuIndex);
        progressDialog = new ProgressDialog(this);
        // Only three callbacks act: progress posts code 3, a finished download closes the dialog
        // and posts code 4 with the file path, and a newer version posts code 1 with its version
        // and log.
        version = new Version(new UpdateCallback() {

            @Override
            public void onProgressChanged(int progress, boolean indeterminate) {
                Logger.debug("progress " + progress);
                Message msg = new Message();
                msg.what = 3;
                msg.arg1 = progress;
                handler.sendMessage(msg);
            }

            @Override
            public void onFail(String message) {
            }

            @Override
            public void onFileDownloadFinish(int status, String message, String path) {
                progressDialog.dismiss();
                handler.obtainMessage(4, path).sendToTarget();
            }

            @Override
            public void onDownloadStatusChange(int what) {
            }

            @Override
            public void onDownloadFail(String message) {
            }

            @Override
            public void onCheckAPPVersionIsNew(boolean hasNew, String message, String log) {
                Logger.debug("has New Version : " + hasNew);
                if (hasNew) {
                    Logger.debug("Find new version.");
                    Logger.debug("Check version: " + message);
                    Logger.debug("Check log: " + log);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("version", message);
                    map.put("log", log);
                    handler.obtainMessage(1, map).sendToTarget();
                } else {
                    Logger.debug("This is the latest version.");
                }
            }

            @Override
            public void onSubmitFeedBackSuccess(String message) {
            }

            @Override
            public void onGetFileNameAndSize(String fileName, int size) {

            }

        });
        version.checkVersion();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("onResume in");
        MobclickAgent.onResume(this);
        // Sets this screen's menu cursor as Gorilla's current cursor on every resume, not only at
        // creation.
        gorilla.setCurrCursor(menuCursor);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("onDestroy in");
        // The menu cursor is owned here and closed only at destroy, after which the list can no
        // longer read it.
        menuCursor.close();
        stopDownloadService();
        stopNovelDownloadService();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_about_btn:
                // Engine data is only available after TextToSpeech initialises, so AboutActivity
                // is started from onInit with the default engine in "defautTTS". The init status
                // is not checked.
                tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                    public void onInit(int status) {
                        Gorilla.getInstance().setTtsEngineInfoList(tts.getEngines());
                        intent.setClass(context, AboutActivity.class);
                        intent.putExtra("defautTTS", tts.getDefaultEngine());
                        startActivity(intent);
                        tts.shutdown();
                    }
                });
                break;
            case R.id.home_test_btn:
                runTest();
                break;
            default:
                break;
        }

    }

    private void runTest() {
        TestHelper.test();
    }

    /**
     * Sends flag 4 only when the service reports a live instance; startService delivers the Intent
     * to the running service without creating one otherwise.
     */
    private void stopDownloadService() {
        Logger.debug("stopDownloadService in");
        if (DownloadService.getInstance() != null) {
            Intent service = new Intent(HomeActivity.this, DownloadService.class);
            service.putExtra("flag", 4);
            startService(service);
            Logger.debug("reset downloadAlbum service!");
        } else {
            Logger.debug("downloadAlbum service is not launch!");
        }
    }

    private void stopNovelDownloadService() {
        Logger.debug("stopNovelDownloadService in");
        if (NovelDownloadService.getInstance() != null) {
            Intent service = new Intent(HomeActivity.this, NovelDownloadService.class);
            service.putExtra("flag", 4);
            HomeActivity.this.startService(service);
            Logger.debug("reset novel downloadAlbum service!");
        } else {
            Logger.debug("downloadAlbum novel service is not launch!");
        }
    }

    public class ItemClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Writes the tapped position into the row whose _id matches the first row. For
            // example, tapping row 3 stores 3 there, and onCreate will scroll to that row next
            // time.
            values.clear();
            values.put("menu_index", position);
            menuCursor.moveToFirst();
            int _id = menuCursor.getInt(menuCursor.getColumnIndex("_id"));
            indexAdapter.update("_id", Integer.toString(_id), values);
            // The cursor is then moved to the tapped row, and every following read comes from that
            // row.
            menuCursor.moveToPosition(position);
            gorilla.setPosition(position);
            gorilla.setCurrCursor(menuCursor);

            String baseUrl = menuCursor.getString(Gorilla.baseUrlIndex);
            String url = menuCursor.getString(Gorilla.urlIndex);
            String params = menuCursor.getString(Gorilla.paramsIndex);
            int type = menuCursor.getInt(Gorilla.typeIndex);
            String tag = menuCursor.getString(Gorilla.subMenuIndex);
            String title = menuCursor.getString(Gorilla.titleIndex);
            Logger.debug("onListItemClick position--->" + position);
            Logger.debug("onListItemClick baseUrl--->" + baseUrl);
            Logger.debug("onListItemClick url--->" + url);
            Logger.debug("onListItemClick params--->" + params);
            Logger.debug("onListItemClick type--->" + type);
            Logger.debug("onListItemClick title--->" + title);

            // The site id and type are recorded in Gorilla before any screen is launched.
            Gorilla.getInstance().updateSelectedSite(menuCursor.getLong(Gorilla.idIndex));
            Gorilla.getInstance().updateSiteType(type);
            Class<?> cls = null;
            intent.putExtra("title", title);
            intent.putExtra("type", type);
            intent.putExtra("params", params);
            // Type 0 opens a sub-menu, 1 opens cached or fresh content, 114 opens About with
            // engine data, and 134 opens music; any other type launches nothing.
            switch (type) {
                case 0:
                    Logger.debug("onListItemClick tag--->" + tag);
                    intent.putExtra("menu_tag", tag);
                    intent.putExtra("title", title);
                    cls = IndexListActivity.class;
                    intent.setClass(context, cls);
                    startActivity(intent);
                    break;
                case 1:
                    cls = ProgressActivity.class;
                    String menuName = PageManager.PageUrl.getAbsUrl(menuCursor);
                    String table = menuCursor.getString(Gorilla.subMenuIndex);
                    // The hash of the absolute URL is the cache key in the table named by the
                    // row's sub-menu column; it can be negative and is compared as its decimal
                    // string, such as "-42".
                    int hashcode = menuName.hashCode();
                    int count = cacheAdapter.getCount(table, "hashcode", Integer.toString(hashcode));
                    // Cached rows go to CommonListActivity with the hash and table; otherwise
                    // ProgressActivity gets the URL parts and downloads them.
                    if (count > 0) {
                        cls = CommonListActivity.class;
                        Logger.debug("already downloadAlbum, do not need to downloadAlbum!");
                        intent.putExtra("hashcode", hashcode);
                        intent.putExtra("title", title);
                        intent.putExtra("table", table);
                    } else {
                        intent.putExtra("baseUrl", baseUrl);
                        intent.putExtra("url", url);
                        intent.putExtra("params", params);
                    }
                    // The current table is set in both branches before launching.
                    gorilla.setCurrTable(table);
                    intent.setClass(context, cls);
                    startActivity(intent);
                    break;
                case 114:
                    tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                        public void onInit(int status) {
                            Gorilla.getInstance().setTtsEngineInfoList(tts.getEngines());
                            intent.setClass(context, AboutActivity.class);
                            intent.putExtra("defautTTS", tts.getDefaultEngine());
                            startActivity(intent);
                            tts.shutdown();
                        }
                    });
                    break;
                case 134:
                    cls = MusicActivity.class;
                    intent.setClass(context, cls);
                    startActivity(intent);
                    break;
                default:
                    break;
            }

        }
    }
}
