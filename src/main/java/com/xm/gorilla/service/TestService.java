/*
 * Started service that only logs when it is created and when a start command arrives, keeps the
 * default restart behaviour and refuses binding by returning null.
 */
package com.xm.gorilla.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.xm.gorilla.util.Logger;

public class TestService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("on start command");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
