/*
 * Drives chapter preloading for the shared NovelSite as a started service. Each start command
 * carries a cmd extra: 1 starts a ChapterPreloader from the given chapter, 2 resets it, and any
 * other value is logged. The preloader is created once in onCreate and reset again when the
 * service is destroyed.
 */
package com.xm.gorilla.novel;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.xm.gorilla.util.Logger;

public class PreLoadService extends Service {
    /**
     * Created in onCreate and shared by every command until onDestroy.
     */
    private ChapterPreloader preLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        this.preLoader = new ChapterPreloader();

        Logger.i("on create in");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.preLoader.reset();
        Logger.i("on destroy");
    }

    // cmd 1: start preloading from a chapter, cmd 2: stop preloading
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i("on start command");
        // A missing cmd reads as -1 and is only logged. A null intent reads as -1 too.
        int cmd = intent == null ? -1 : intent.getIntExtra("cmd", -1);
        Logger.i("cmd " + cmd);

        switch (cmd) {
            case 1: {
                // A missing chapter extra reaches the preloader as -1.
                int chapter = intent.getIntExtra("chapter", -1);
                Logger.i("startChapter" + chapter);
                this.preloadChapter(chapter);
                break;
            }
            case 2:
                this.preLoader.reset();
                break;
            default:
                Logger.e("wrong cmd " + cmd);
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only by start
        // commands.
        return null;
    }

    private void preloadChapter(int chapter) {
        // The site is looked up on each command, so every start uses the current shared instance.
        NovelSite site = NovelSite.getNovelSite();
        preLoader.start(site, chapter);
    }

}
