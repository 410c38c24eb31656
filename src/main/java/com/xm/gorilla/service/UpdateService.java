/*
 * Started service that runs maintenance work chosen by the integer op extra of each start intent.
 * Op 401 clears the stored forum search history on a new background thread; any other value,
 * including a missing extra read as -1, is only logged as an error. Binding is refused.
 */
package com.xm.gorilla.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.xm.gorilla.tianya.TianYaForumCache;
import com.xm.gorilla.util.Logger;

/**
 * 清楚缓存的服务 做一些耗时清楚的操作
 */

public class UpdateService extends Service {

    public int operation;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("onCreate");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Logger.debug("onStartCommand in");
        if(intent != null){
            operation = intent.getIntExtra("op", -1);
            Logger.debug("onStart op--->"+operation);
            switch (operation){
                //清楚天涯搜索记录
                case  401:
                    clearTianYaHistory();
                    break;
                default:
                    Logger.error("wrong op");
            }

        }
        // START_STICKY asks the system to recreate the service after it is killed, and such a
        // restart may pass a null intent, which the check above skips.
        return START_STICKY;
    }

    private void clearTianYaHistory(){
        Logger.debug("clearTianYaHistory in");
        // A new thread per request lets onStartCommand return on the main thread without waiting
        // for the clear.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new TianYaForumCache().clearHistory();
            }
        }).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
