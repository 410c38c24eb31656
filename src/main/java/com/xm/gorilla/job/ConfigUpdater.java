/*
 * Refreshes app configuration from two remote endpoints on background threads. One gives the
 * config version, the tip switch and the tip list; the other gives the audio refer URL and the
 * statistic flag. The tip config is applied only when its version differs from the one captured
 * when the singleton was built, and then the stored tip list is wiped and refilled from the JSON.
 * The audio config is pushed into Gorilla and cached, and getAppConfig returns whatever the cache
 * holds under that key.
 */
package com.xm.gorilla.job;

import com.alibaba.fastjson.JSON;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.common.ServerUrls;
import com.xm.gorilla.callback.LoaderListener;
import com.xm.gorilla.cy.response.BaseResponse;
import com.xm.gorilla.database.ManagerRegistry;
import com.xm.gorilla.database.TipListStore;
import com.xm.gorilla.util.CacheStore;
import com.xm.gorilla.util.HttpUtil;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.ResourceLoader;

import me.gorilla.model.CategoryItem;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUpdater {

    /**
     * Created lazily on the first getInstance call; every later call returns the same object, with
     * its store, its cache and its captured version.
     */
    private static ConfigUpdater instance;

    private TipListStore adManager;
    /**
     * Captured once in the constructor; nothing in this class reassigns it, so parseConfig always
     * compares against this value.
     */
    private int configVersion;
    private CacheStore cache;

    public static ConfigUpdater getInstance() {
        if (instance == null) {
            instance = new ConfigUpdater();
        }
        return instance;

    }

    /**
     * Reads the version, the tip store and the cache from Gorilla, so Gorilla and its application
     * context must be ready before the first getInstance call.
     */
    private ConfigUpdater(){

        this.configVersion = Gorilla.getInstance().getConfigVersion();
        this.adManager = ManagerRegistry.getAdListManager();
        cache = CacheStore.get(Gorilla.getInstance().getApplicationContext());

    }

    /**
     * Starts the audio fetch and then the config fetch, each on its own thread, and returns at
     * once; the two may finish in either order.
     */
    public void update() {
        Logger.debug("update ");
        fetchAudioRefer();
        fetchConfig();
    }

    /**
     * A failed or blank download skips parseConfig, so the stored tips and version stay as they
     * were.
     */
    private void fetchConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://www.appserver.example/config.json";
                String content = HttpUtil.load(url);
                if (StringUtils.isNotEmpty(content)) {
                    Logger.debug("pageSource " + content);
                    parseConfig(content);
                }
            }
        }).start();
    }

    private void parseConfig(String pageSource) {
        if (StringUtils.isEmpty(pageSource)) {
            Logger.error("error, no page source.");
            return;
        }

        try {
            JSONObject configJSON = new JSONObject(pageSource);

            int version = configJSON.optInt("version");
            Logger.debug("version " + version);
            // Example: a stored version of 3 and a fetched version of 4 rewrites the tips, while a
            // fetched 3 only logs. A missing "version" reads as 0 through optInt.
            if (version != configVersion) {
                Gorilla.getInstance().updateConfigVersion(version);

                // optBoolean returns false when tip_on is missing, so a config without that key
                // switches tips off.
                Boolean tipOn = configJSON.optBoolean("tip_on");
                Logger.debug("tipOn " + tipOn);
                Gorilla.getInstance().updateConfigTipOn(tipOn);
                Gorilla.getInstance().updateConfigVersion(version);

                // Clearing happens before tip_list is read, so a config that lacks tip_list leaves
                // the store empty, with the new version already saved.
                adManager.deleteAll();
                // get (not opt): a config without tip_list ends in the JSONException below, not a NullPointerException.
                JSONArray jsonArray = configJSON.getJSONArray("tip_list");

                Logger.debug("jsonArray " + jsonArray.length());

                // optJSONObject gives null for entries that are not objects, and those are
                // skipped; missing fields inside an object become 0, false or an empty string.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        Boolean open = jsonObject.optBoolean("open");
                        String category = jsonObject.optString("category");
                        int type = jsonObject.optInt("type");

                        String title = jsonObject.optString("title");
                        String summary = jsonObject.optString("summary");
                        String more = jsonObject.optString("more");
                        int position = jsonObject.optInt("position");

                        Logger.debug("open " + open);
                        Logger.debug("category " + category);
                        Logger.debug("type " + type);
                        Logger.debug("title " + title);
                        Logger.debug("summary " + summary);
                        Logger.debug("more " + more);
                        Logger.debug("position " + position);
                        CategoryItem item = new CategoryItem();
                        item.setOpen(open);
                        item.setCategory(category);
                        // The tip's type goes into CategoryItem's generic paramInt1 slot.
                        item.setParamInt1(type);
                        item.setTitle(title);
                        item.setSummary(summary);
                        item.setMore(more);
                        item.setPosition(position);
                        adManager.insert(item);

                    }
                }
            } else {
                Logger.debug("config is the same version. ");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the user config URL from the music host and loads it as UTF-8 through ResourceLoader,
     * started from a new thread.
     */
    private void fetchAudioRefer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String host = ServerUrls.getMusicHost();
                String url = host + "/user/config";
                Logger.info("url " + url);

                new ResourceLoader().getUTF8(url, new LoaderListener.StringLoaderCallback() {
                    @Override
                    public void onSuccess(String body) {
                        Logger.debug(body);
                        // The body is parsed into BaseResponse, whose data is the AppConfig; a
                        // null or unsuccessful response changes nothing, and a load failure is
                        // only logged.
                        BaseResponse response = JSON.parseObject(body, BaseResponse.class);
                        if (response != null && response.isSuccess()) {
                            String url = response.getData().getAudioRefer();
                            Logger.info("audio refer "+url);
                            Gorilla.getInstance().updateAudioReferUrl(url);
                            // Kept for getAppConfig (AppStartStats reads the statistic flag).
                            cache.put(AppConfig.class.getSimpleName(), response.getData());
                        }
                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        Logger.debug(errorMessage);
                    }
                });
            }
        }).start();
    }

    /**
     * Reads back the object cached under the key "AppConfig"; the cast assumes only AppConfig
     * values are stored under that key.
     */
    public AppConfig getAppConfig(){
        return (AppConfig) cache.getAsObject(AppConfig.class.getSimpleName());
    }

}
