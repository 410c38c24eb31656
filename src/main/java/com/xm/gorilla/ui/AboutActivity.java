/*
 * Builds the settings and about screen: buttons for a manual update check, the homepage, help, a
 * chat-group link and sharing, a switch for sound playback, and a radio list of the installed
 * text-to-speech engines. Update checks run through Version, whose UpdateCallback methods post
 * numbered messages to AboutHandler so that the dialogs, progress bar and installer run on the
 * main thread in a fixed order: 1 or 5 after a check, 2 when the user accepts, 3 for each progress
 * step, then 4 once the file is saved. The nested MainListActivityOld loads a ContentSource list
 * page by page and shows its cursor through MobCommonAdapter, with load results routed through
 * MainListHandler. A headset broadcast, the title read button or a long press on a row hands
 * reading over to BbsReadDialog.
 */
package com.xm.gorilla.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.MusicIntentReceiver;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.MobCommonAdapter;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.callback.ContentSource;
import com.xm.gorilla.bbs.BbsReadDialog;
import com.xm.gorilla.update.UpdateCallback;
import com.xm.gorilla.update.Version;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.SoundPlayer;
import com.xm.gorilla.util.TtsChecker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * version and progressDialog are only assigned near the end of onCreate, so clicks and handler
 * messages that reach them depend on onCreate having finished.
 */
public class AboutActivity extends Activity implements View.OnClickListener {

    private Context context;
    private Version version;
    private ProgressDialog progressDialog;
    private OnekeyShare shareMenu;
    /**
     * Built when the activity is constructed, on the main thread, so the handler uses the main
     * looper; it holds the activity only through a weak reference, so queued messages do not keep
     * a closed screen alive.
     */
    private AboutHandler handler = new AboutHandler(this);
    /**
     * Package name of the system default engine, read from the extra key "defautTTS" (spelled as
     * in the code); it is null when the caller does not pass that extra.
     */
    private String defaultTtsPackage;
    /**
     * Set by shareVersion to the full, untrimmed version URL text, which is used as the link and
     * the site URL while the visible text may be cut.
     */
    private String shareUrl;

    /**
     * Turns UpdateCallback events into work on the main thread; the case numbers must match the
     * what values posted in onCreate's callback and in showNewVersionDialog.
     */
    static class AboutHandler extends Handler {
        WeakReference<AboutActivity> activityRef;

        public AboutHandler(AboutActivity activity) {
            activityRef = new WeakReference<AboutActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AboutActivity activity = activityRef.get();
            switch (msg.what) {
            case 1: // new version found
                // msg.obj is the HashMap built in onCheckAPPVersionIsNew, holding the keys
                // "version" and "log".
                activity.showNewVersionDialog(msg.obj);
                break;
            case 2: // start download
                activity.startDownload();
                break;
            case 3: // download progress
                // arg1 is the progress value passed to onProgressChanged, drawn against the
                // maximum of 100 set in startDownload.
                activity.progressDialog.setProgress(msg.arg1);
                break;
            case 4: // install downloaded apk
                activity.installApk((String) msg.obj);
                break;
            case 5: // already the latest version
                Toast.makeText(activity, R.string.app_already_latest, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Shows the prompt only when obj is a map; the "log" entry is appended straight after the
     * prompt text. Accepting posts message 2 instead of calling startDownload directly, so the
     * download starts from the handler after the dialog click returns; the cancel button has no
     * listener and only closes the dialog.
     */
    private void showNewVersionDialog(final Object obj) {
        if (obj instanceof HashMap<?, ?>) {  
            String log = (String) ((HashMap<?, ?>) obj).get("log"); 
            AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this); 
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
     * Reuses the one ProgressDialog created in onCreate. Resetting progress to 0 with a maximum of
     * 100 lets each arg1 from message 3 map straight onto the bar. Because the dialog is not
     * cancelable, the back key cannot close it; only its cancel button, which stops the Version
     * download and dismisses, or onFileDownloadFinish, closes it. downloadVersion is called after
     * show so the bar is visible before the first progress message.
     */
    private void startDownload() {
        progressDialog.setProgress(0);
        progressDialog.setTitle("版本更新中，请耐心等待");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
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
        if (Build.VERSION.SDK_INT >= 24) {
            Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(), "com.xm.gorilla.fileProvider", new File(path));
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Older releases accept the plain file Uri.
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("onCreate");
        setTitle(R.string.tianya_setting);
        // requestWindowFeature must come before setContentView or it throws; setFeatureInt after
        // it then swaps in the custom title bar layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.about);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        ((TextView) findViewById(R.id.textview_tx)).setText(R.string.tianya_setting);
        context = this;
        Intent i = getIntent();
        // Must be read before setupTtsList runs, since that method labels and compares engines
        // against this value.
        defaultTtsPackage = i.getStringExtra("defautTTS");

        Button update = (Button) findViewById(R.id.about_version_update);
        update.setOnClickListener(this);
        // The button label is formatted from a resource string with the current version number.
        update.setText(String.format(getString(R.string.about_version_info), Gorilla.getInstance().getCurrentVersion()));

        Button history = (Button) findViewById(R.id.about_version_history);
        history.setOnClickListener(this);
        history.setText(String.format(getString(R.string.about_version_history), Gorilla.getTestVersion()));

        Button homepage = (Button) findViewById(R.id.about_homepage);
        homepage.setOnClickListener(this);
        
        Button qq = (Button) findViewById(R.id.about_qq);
        qq.setOnClickListener(this);
        
        Button shareBt = (Button) findViewById(R.id.about_share_bt);
        shareBt.setOnClickListener(this);
        
        Button help = (Button) findViewById(R.id.about_help);
        help.setOnClickListener(this);
        
        // The share menu is set up once; these five platforms are hidden from it, and
        // ShareCustomizer trims the text for each platform at share time.
        shareMenu = new OnekeyShare();
        shareMenu.disableSSOWhenAuthorize();
        shareMenu.addHiddenPlatform(WechatFavorite.NAME);
        shareMenu.addHiddenPlatform(Wechat.NAME);
        shareMenu.addHiddenPlatform(WechatMoments.NAME);
        shareMenu.addHiddenPlatform(SinaWeibo.NAME);
        shareMenu.addHiddenPlatform(QZone.NAME);
        shareMenu.setShareContentCustomizeCallback(new ShareCustomizer());
        
        Switch soundPlay = (Switch) findViewById(R.id.sound_play);
        soundPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.debug("isChecked " + isChecked);
                SoundPlayer.updateFlag(isChecked);
            }
        });
        // The listener is attached first, so if the stored flag differs from the layout default,
        // setChecked fires it and updateFlag writes the same value back.
        soundPlay.setChecked(SoundPlayer.getFlag());

        setupTtsList();

        progressDialog = new ProgressDialog(this);
        // Each callback either posts a message whose what value matches an AboutHandler case or
        // dismisses the progress dialog; it never touches views in any other way.
        version = new Version(new UpdateCallback() {
            @Override
            public void onProgressChanged(int progress, boolean completed) {
                Logger.debug("progress " + progress);
                Message message = new Message();
                message.what = 3;
                message.arg1 = progress;
                handler.sendMessage(message);
            }

            @Override
            public void onFileDownloadFinish(int status, String fileName, String filePath) {
                progressDialog.dismiss();
                // The dialog is dismissed before message 4 opens the installer with the saved file
                // path.
                handler.obtainMessage(4, filePath).sendToTarget();
            }

            @Override
            public void onCheckAPPVersionIsNew(boolean hasNewVersion, String versionName, String log) {
                Logger.debug("has New Version : " + hasNewVersion);
                if (hasNewVersion) {
                    Logger.debug("Find new version.");
                    Logger.debug("Check version: " + versionName);
                    Logger.debug("Check log: " + log);
                    // Version name and change log travel together in msg.obj; the handler only
                    // reads "log".
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("version", versionName);
                    map.put("log", log);
                    handler.obtainMessage(1, map).sendToTarget();
                } else {
                    Logger.debug("This is the latest version.");
                    handler.obtainMessage(5).sendToTarget();
                }
            }

            // The callbacks below do nothing on this screen.
            @Override
            public void onDownloadFail(String reason) {}

            @Override
            public void onDownloadStatusChange(int status) {}

            @Override
            public void onFail(String reason) {}

            @Override
            public void onGetFileNameAndSize(String fileName, int size) {}

            @Override
            public void onSubmitFeedBackSuccess(String result) {}
        });
    }

    /**
     * Adds one RadioButton per installed engine, and the engine whose package equals
     * defaultTtsPackage gets the "system default" label. A button starts checked only when the
     * stored TTS type is 1 and its package equals the stored package; with any other type none is
     * checked. For example, with engines [A, B], stored package B and type 1, the button with id 1
     * starts checked.
     */
    private void setupTtsList() {
        final int ttsType = Gorilla.getInstance().getTtsType();
        final List<TextToSpeech.EngineInfo> engineInfos = Gorilla.getInstance().getTtsEngineInfoList();
        RadioGroup rg = (RadioGroup) findViewById(R.id.tts_rg);
        String tmpPackage = Gorilla.getInstance().getTtsPackage();
        for (int i = 0; i < engineInfos.size(); i++) {
            RadioButton rb = new RadioButton(getApplicationContext());
            if (engineInfos.get(i).name.equals(defaultTtsPackage)) {
                rb.setText("系统默认语音库：" + engineInfos.get(i).label);
            } else {
                rb.setText("系统" + engineInfos.get(i).label);
            }
            // The id is the list index, which the listener uses to index back into engineInfos:
            // buttons get ids 0, 1, 2 and so on.
            rb.setId(i);
            if (ttsType == 1) {
                if (engineInfos.get(i).name.equals(tmpPackage)) {
                    // Checking happens before the listener is attached at the end, so restoring
                    // the stored choice does not re-save it or switch engines.
                    rb.setChecked(true);
                }
            }
            rg.addView(rb, rg.getChildCount());
        }
        // Choosing an engine stores TTS type 1 and the engine's package, then asks the current
        // engine to change before confirming with a toast.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id equals the list index set in the loop, so engineInfos.get(id) is
                // the chosen engine.
                int id = group.getCheckedRadioButtonId();
                Logger.debug("id " + id);
                if (engineInfos.get(id).name != null) {
                    Logger.debug("engine name " + engineInfos.get(id).name);
                    Gorilla.getInstance().updateTtsType(1);
                    Gorilla.getInstance().updateTtsPackage(engineInfos.get(id).name);
                    Gorilla.getInstance().getTtsEngine().changeTts();
                    String tmp = "已经选择" + engineInfos.get(id).label;
                    // When the chosen engine is the system default passed in as "defautTTS", the
                    // confirmation toast is replaced by a warning about the clash.
                    if (defaultTtsPackage != null) {
                        if (defaultTtsPackage.equals(engineInfos.get(id).name)) {
                            tmp = "警告：与默认语音库相同，会有冲突，最好不要选择系统默认语音库。";
                        }
                    }
                    Toast.makeText(context, tmp, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("onDestroy");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.about_version_update:
        {
            Logger.info("manual version update!");
            // The answer comes back through onCheckAPPVersionIsNew as message 1 (new version) or 5
            // (already latest).
            version.checkVersion();
        }
        break;
        case R.id.about_homepage:
            Uri uri = Uri.parse(getString(R.string.homepage_url));
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            break;
        case R.id.about_share_bt:
        {
        	shareVersion();
        }
            break;
        case R.id.about_help:
        {
            Intent intent = new Intent();
            intent.setClass(this, FirstListActivity.class);
            // The help list is opened with level 1, so its "params" extra is a string, the tips
            // URL, using the same extra keys that MainListActivityOld reads; the site type is
            // stored globally before launch.
            Gorilla.getInstance().updateSiteType(114);
            intent.putExtra("level", 1);
            intent.putExtra("params", getString(R.string.tips_url));
            intent.putExtra("title", getString(R.string.about_help));
            startActivity(intent); 
        }
            break;
        case R.id.about_qq:
        {
            Uri uri1 = Uri.parse("https://jq.qq.com/?_wv=1027&k=QQ_GROUP_KEY");
            startActivity(new Intent(Intent.ACTION_VIEW, uri1));
        }
            break;
        default:
            break;
        }

    }
	
    /**
     * Called by the share menu for the platform the user picks; it always starts again from the
     * full version URL text and replaces the text set in shareVersion. Limits are 590 characters
     * for QZone, 140 for SinaWeibo, and 1024 for Wechat and WechatMoments, while QQ and any other
     * name keep the whole text. For example, a 200-character text becomes its first 140 characters
     * on SinaWeibo but stays whole on Wechat.
     */
    private class ShareCustomizer implements ShareContentCustomizeCallback {
		@Override
		public void onShare(Platform platform,
				cn.sharesdk.framework.Platform.ShareParams paramsToShare) {
			String tmp = Gorilla.getInstance().getVersionURL();
			Logger.debug("name--->" + platform.getName());
			if ("QZone".equals(platform.getName())) {
				if (tmp.length() > 590) {
					tmp = tmp.substring(0, 590);
				}
			} else if ("SinaWeibo".equals(platform.getName())) {
				if (tmp.length() > 140) {
					tmp = tmp.substring(0, 140);
				}
			} else if ("Wechat".equals(platform.getName())) {
				if (tmp.length() > 1024) {
					tmp = tmp.substring(0, 1024);
				}
			} else if ("QQ".equals(platform.getName())) {
				// QQ keeps the full text
			} else if ("WechatMoments".equals(platform.getName())) {
				if (tmp.length() > 1024) {
					tmp = tmp.substring(0, 1024);
				}
			}
			paramsToShare.setText(tmp);
		}
    }

	/**
	 * The full text is kept as title URL, link and site URL, while the default share text is cut
	 * to 140 characters; ShareCustomizer later replaces that text for each platform.
	 */
	private void shareVersion() {
		shareMenu.setNotification(R.drawable.ic_gorilla_28_28,
				getString(R.string.app_name));
		shareMenu.setTitle(getString(R.string.title_share));
		String shareText = Gorilla.getInstance().getVersionURL();

		shareUrl = shareText;
		Logger.debug("shareText:" + shareText);
		Logger.debug("mUrl: " + shareUrl);
		shareMenu.setTitleUrl(shareText);
		if (shareText.length() > 140) {
			shareText = shareText.substring(0, 140);
		}
		shareMenu.setText(shareText);
		shareMenu.setUrl(shareUrl);
		shareMenu.setSite(getString(R.string.app_name));
		shareMenu.setSiteUrl(shareUrl);
		shareMenu.show(this);
	}

    /**
     * Reads the extras "level" (0 means an int "params", 1 a string one), "title" and "type",
     * where type selects the ContentSource. onCreate registers the receivers, initialises the
     * source, shows a loading dialog and starts the first load; onDestroy undoes each of these
     * steps in turn.
     */
    public static class MainListActivityOld extends Activity implements View.OnClickListener {
        private Context context;
        private ContentSource webSite;
        private int type;
        private Object params;
        private MobCommonAdapter adapter;
        private ListView listView;
        /**
         * Index just past the last visible row, recomputed on each scroll event.
         */
        private int lastVisibleIndex;
        private View loadingView;
        /**
         * Owned by this activity: it is closed when refreshList replaces it and in onDestroy.
         */
        private Cursor cursor;
        private ProgressDialog loadingDialog;
        private BbsReadDialog newsReader;
        private IntentFilter intentFilter;
        private ComponentName mediaButtonComponent;
        
        private MainListHandler handler = new MainListHandler(this);

        static class MainListHandler extends Handler {
            private WeakReference<MainListActivityOld> activityRef;

            public MainListHandler(MainListActivityOld activity) {
                activityRef = new WeakReference<MainListActivityOld>(activity);
            }

            @Override
            public void handleMessage(Message msg) {
                MainListActivityOld activity = activityRef.get();
                // A message that arrives after the screen was closed or collected is dropped.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                // Both the first load and each following page end here, so refreshList handles
                // either case.
                case 0: // request finished
                    activity.refreshList();
                    break;
                case 1: // request failed
                    if (activity.loadingDialog.isShowing()) {
                        activity.loadingDialog.dismiss();
                    }
                    Toast.makeText(activity.context, activity.getString(R.string.http_error), Toast.LENGTH_SHORT).show();
                    // A failed request, whether for the first page or a later one, closes the
                    // screen.
                    activity.finish();
                    break;
                // Message 10000 is handled the same way as 0.
                case 10000:
                    activity.refreshList();
                    break;
                default:
                    break;
                }
                super.handleMessage(msg);
            }
        }
        
        private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
            @Override  
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();  
                Logger.debug("onReceive " + action);
                if (action.equals("com.xm.music.headsethook")){
                    Logger.debug("KEYCODE_HEADSETHOOK");
                    // Auto reading is advanced only when BbsReadDialog reports that it is running.
                    if (newsReader.getAutoReadFlag()) {
                        newsReader.story_auto_read();
                    } else {
                        Logger.error("New auto read not start.");
                    }
                }
            }  
        };
 
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Logger.debug("onCreate in..."); 
            Intent i = getIntent();
            // With no "level" extra the value is -1, so params stays null and the screen still
            // goes on loading.
            int paramType = i.getIntExtra("level", -1);
            Logger.debug("paramType: " + paramType);
            if (paramType == 0) {
                params = i.getIntExtra("params", -1);
            } else if (paramType == 1) {
                params = i.getStringExtra("params");
            } else {
                Logger.error("error paramType");
            }
            String title = i.getStringExtra("title");
            type = i.getIntExtra("type", -1);
            Logger.debug("title: : " + title); 
            Logger.debug("mType: : " + type); 
            Logger.debug("mParam: : " + params); 
            setTitle(title); 
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            setContentView(R.layout.mobile_common_list);
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_read);
            Button titleRead = (Button) findViewById(R.id.title_read);
            titleRead.setOnClickListener(this);
            ((TextView) findViewById(R.id.textview_tx)).setText(title);
            context = this;
            // The blog lists are a ContentSource (getWebSite(type)), read through its AutoReadControl.
            newsReader = new BbsReadDialog(this, handler);
            loadingView = LayoutInflater.from(context).inflate(R.layout.loading_item, null);
            PullToRefreshListView pullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
            // Pulling from the end is the only mode set; paging itself is triggered by the scroll
            // listener below.
            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            listView = pullListView.getRefreshableView();
            pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Logger.debug("onFirstListItemClick: position"); 
                    if (cursor != null) {
                        // List positions are offset by one from cursor rows: position 1 moves to
                        // cursor row 0, position 3 to row 2.
                        if (cursor.getCount() > (position -1)) {
                            cursor.moveToPosition(position - 1);
                            webSite.onFirstListItemClick(cursor, context);
                        }
                    }
                }
            });
            pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                // Set by onScroll when the last row comes into view and cleared when scrolling
                // stops, so each stop at the bottom asks for exactly one more page. Example: first
                // visible 5 plus 10 visible equals a total of 15 while the source has more, so the
                // flag is set, and the next idle state loads the next page.
                private boolean isLoadingMore = false;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (!isLoadingMore) {
                        return;
                    }
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        isLoadingMore = false;
                        Logger.debug("onScrollStateChanged: get next page"); 
                        loadMoreFirstList();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    lastVisibleIndex = firstVisibleItem + visibleItemCount;
                    if (lastVisibleIndex > 0 && lastVisibleIndex == totalItemCount && adapter != null && webSite.hasMoreFirstList()) {
                        isLoadingMore = true;
                        Logger.debug("isLastRow"); 
                        // The loading footer is added only while exactly one footer is present, so
                        // repeated scroll events at the bottom do not add it twice; refreshList
                        // removes it again.
                        if (listView.getFooterViewsCount() == 1) {
                            listView.addFooterView(loadingView);
                            Logger.debug("onScroll is last row");
                        }
                    }
                }
            });

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Logger.debug("long click: " + position);
                    if (TtsChecker.hasTTS(context)) {
                        // A long press starts reading at the cursor row that matches the pressed
                        // item, one less than its list position.
                        newsReader.read(type, position - 1);
                    }
                    return true;
                }
            });
            
            intentFilter = new IntentFilter();  
            intentFilter.addAction("com.xm.music.headsethook");
            // Each registration here is paired with an unregistration in onDestroy.
            registerReceiver(headsetReceiver, intentFilter); 
            mediaButtonComponent = new ComponentName(this, MusicIntentReceiver.class);
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);  
            // The source must be set and initialised before loadFirstList, and before any click or
            // scroll uses it.
            webSite = Gorilla.getInstance().getWebSite(type);
            webSite.init();
            // Indeterminate and cancelable; cancelling it closes the screen instead of leaving an
            // empty list.
            loadingDialog = ProgressDialog.show(this, getString(R.string.loading_tip), getString(R.string.mintus_tip), true, true);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            loadFirstList();
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            Logger.debug("onDestroy in..."); 
            unregisterReceiver(headsetReceiver);  
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
            // The cursor is closed before the source is cleared.
            closeCursor(cursor);
            webSite.clear();
        }

        @Override
        protected void onResume() {
            super.onResume();
            Logger.debug("onResume in..."); 
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.title_read:
                if (TtsChecker.hasTTS(context)) {
                    newsReader.read(type, 0);
                }
                break;
            default:
                break;
            }
        }

        private void loadFirstList() {
            Logger.debug("loadFirstList in");
            // Success and failure become messages 0 and 1, so the result is handled on the main
            // thread by MainListHandler.
            webSite.loadFirstList(params, new Callbacks.SimpleCallback() {
                @Override
                public void onSucceed() {
                    Logger.debug("onSucceed");
                    handler.sendEmptyMessage(0);
                }
                
                @Override
                public void onFailed() {
                    handler.sendEmptyMessage(1);
                }
            });
        }

        private void loadMoreFirstList() {
            Logger.debug("loadPageMore in");
            // Uses the same messages as the first load, so a failed page closes the screen just
            // like a failed first load.
            webSite.loadFirstListMore(params, new Callbacks.SimpleCallback() {
                @Override
                public void onSucceed() {
                    Logger.debug("onSucceed");
                    handler.sendEmptyMessage(0);
                }
                
                @Override
                public void onFailed() {
                    handler.sendEmptyMessage(1);
                }
            });
        }

        /**
         * Takes the source's current cursor and only uses it when it has rows: the old cursor is
         * closed, the loading footer removed, and the adapter is created the first time (selecting
         * position 1) or handed the new cursor afterwards. A null or empty cursor is closed and
         * the list keeps its old rows; for example, a page that returns 0 rows leaves the loading
         * footer in place.
         */
        private void refreshList() {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            Cursor newCursor = webSite.getFirstListCursor();
            Logger.debug("cursor size: " + (newCursor == null ? 0 : newCursor.getCount())); 
            if (newCursor != null && newCursor.getCount() > 0) {
                closeCursor(cursor);
                cursor = newCursor;
                listView.removeFooterView(loadingView);
                if (adapter == null) {
                    adapter = new MobCommonAdapter(context, cursor);
                    listView.setAdapter(adapter);
                    listView.setSelection(1);
                } else {
                    adapter.changeCursor(cursor);
                }
            } else {
                closeCursor(newCursor);
            }
        }

        /**
         * Accepts null or already closed cursors, so callers need no checks of their own.
         */
        private void closeCursor(Cursor cursor) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
