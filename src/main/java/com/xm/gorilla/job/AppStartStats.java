/*
 * Sends one start-up report to the music host, but only when the app config's statistic flag is
 * set. The report is a POST to the appStart endpoint carrying the device id. Its outcome is only
 * logged, so callers get nothing back.
 */
package com.xm.gorilla.job;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.common.ServerUrls;
import com.xm.gorilla.callback.LoaderListener;
import com.xm.gorilla.util.ResourceLoader;
import com.xm.gorilla.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class AppStartStats {


    public static void startUp() {
        // 是否统计启动
        AppConfig appConfig = ConfigUpdater.getInstance().getAppConfig();
        // The null checks come before the Boolean is unboxed, so a missing config or an unset flag
        // skips the report instead of throwing.
        if (appConfig != null && appConfig.getStatistic() != null && appConfig.getStatistic()) {

            String url = ServerUrls.getMusicHost() + "/user/appStart";

            ResourceLoader loader = new ResourceLoader();
            Map<String, String> paramDic;
            paramDic = new HashMap<>();
            paramDic.put("deviceId", Gorilla.getInstance().getDeviceUUID32());

            // Both callbacks only write a log line; nothing is retried and the caller is not told
            // the result.
            loader.post(url, paramDic, new LoaderListener.HeaderLoaderCallback() {
                @Override
                public void onSuccess(Header[] headers, byte[] binaryData) {
                    Logger.debug("success");
                }


                @Override
                public void onFailed(Header[] headers, byte[] binaryData) {
                    Logger.error("error");
                }


            });
        }

    }
}
