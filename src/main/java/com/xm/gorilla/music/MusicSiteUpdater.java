/*
 * Keeps the local table of music sources and their categories in step with a remote configuration.
 * init starts a worker thread that asks for the remote config version and compares it with the
 * version held by the category table. Only a larger remote version triggers a fetch of the full
 * config, which replaces both tables and may update KuwoMusicSite's stored address prefix.
 * MusicSite reads these rows for titles, category lists and category codes.
 */
package com.xm.gorilla.music;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.xm.gorilla.database.GrCategoryManager;
import com.xm.gorilla.database.GrSiteManager;
import com.xm.gorilla.database.ManagerRegistry;
import com.xm.gorilla.music.response.IntDataResponse;
import com.xm.gorilla.music.response.KuwoResponse;
import com.xm.gorilla.util.HttpUtil;
import com.xm.gorilla.util.Logger;

import me.gorilla.model.ChapterInfo3;
import me.gorilla.model.VersionInfo;

import org.apache.commons.lang3.StringUtils;

public class MusicSiteUpdater {
    static Context appContext;

    /**
     * Returns at once while the update runs in the background, so rows may still be old or missing
     * right after the call.
     */
    public static void init(Context context) {
        appContext = context;
        updateSiteConfig();
    }

    /**
     * False on an empty or unsuccessful response, or when the remote version is not greater than
     * the stored one; a remote 7 against a stored 7 means no update.
     */
    private static boolean needsSiteUpdate() {
        boolean needsUpdate = false;
        GrCategoryManager categoryManager = ManagerRegistry.getGrCategoryManager();

        String resp = HttpUtil.load("http://music-api.example/music/site/getMusicConfigVersion", "utf-8");
        if (StringUtils.isNotEmpty(resp)) {
            IntDataResponse intDataResponse = JSON.parseObject(resp, IntDataResponse.class);
            if (intDataResponse != null && intDataResponse.isSuccess()) {
                int newVersion = intDataResponse.getData();

                int oldVersion = categoryManager.getVersion();
                Logger.debug("oldVersion: " + oldVersion);

                if (newVersion > oldVersion) {
                    needsUpdate = true;
                }
            }
        }

        return needsUpdate;

    }

    private static void updateSiteConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GrCategoryManager categoryManager = ManagerRegistry.getGrCategoryManager();
                GrSiteManager siteManager = ManagerRegistry.getGrSiteManager();

                if (needsSiteUpdate()) {
                    String resp = HttpUtil.load("http://music-api.example/music/site/getMusicSiteInfo", "utf-8");
                    if (StringUtils.isNotEmpty(resp)) {
                        KuwoResponse kuwoResponse = JSON.parseObject(resp, KuwoResponse.class);
                        if (kuwoResponse != null && kuwoResponse.isSuccess() && kuwoResponse.getData() != null) {
                            KuwoResponse.KuwoData kuwoData = kuwoResponse.getData();
                            if (StringUtils.isNotEmpty(kuwoData.getKuWoRealUrl())) {
                                KuwoMusicSite.updateRealUrl(kuwoData.getKuWoRealUrl());
                            }

                            // Both tables are cleared only after a successful response, so a
                            // failed request keeps the previous config. Clearing before inserting
                            // also drops sites and categories the new config no longer lists.
                            categoryManager.deleteAll();
                            siteManager.deleteAll();

                            for (KuwoResponse.KuwoData.KuwoMusicSite musicSite : kuwoData.getMusicSiteVoList()) {
                                int uid = musicSite.getMusicId();
                                String title = musicSite.getName();
                                Logger.debug("uid: " + uid);
                                Logger.debug("title: " + title);
                                Logger.debug("type: " + "music");

                                // Each site becomes one category row keyed by its musicId, the uid
                                // that getMusicSite and getTitle use, and every row carries the
                                // config's version.
                                VersionInfo versionInfo = new VersionInfo();
                                versionInfo.setVersion(kuwoData.getVersion());
                                versionInfo.setUid(uid);
                                versionInfo.setTitle(title);
                                versionInfo.setType("music");

                                categoryManager.insert(versionInfo);
                                for (KuwoResponse.KuwoData.KuwoMusicSite.KuwoCategory category : musicSite.getCategoryVoList()) {
                                    int index = category.getCategoryId();
                                    String sub_title = category.getName();
                                    String url = category.getUrl();
                                    Logger.debug("index: " + index);
                                    Logger.debug("sub_title: " + sub_title);
                                    Logger.debug("url: " + url);

                                    // Each category becomes a site row under its site's uid. Its
                                    // categoryId is the index that subclasses save as their
                                    // category index, and its url is the code getCategoryCode
                                    // returns.
                                    ChapterInfo3 chapterInfo3 = new ChapterInfo3();
                                    chapterInfo3.setUid(uid);
                                    chapterInfo3.setIndex(index);
                                    chapterInfo3.setSub_title(sub_title);
                                    chapterInfo3.setUrl(url);

                                    siteManager.insert(chapterInfo3);

                                }
                            }
                        }

                    }
                }
            }
        }).start();

    }

}
