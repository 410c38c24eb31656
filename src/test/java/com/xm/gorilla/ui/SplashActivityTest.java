/*
 * Seeds 61 history rows, starts the app and checks that Home lists as many rows as the root menu
 * cursor holds. It then replays every intent sent to UpdateService on one service instance,
 * counting how many leave `operation` at 401. Next it waits for the config, app config, category
 * and pruning work to settle, and checks what those updates stored. All of this runs through
 * shared singletons: `Gorilla`, `ManagerRegistry`, `ConfigUpdater` and the cache database. Rows
 * left in those stores by one run are seen by the next.
 */
package com.xm.gorilla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;

import com.xm.gorilla.CacheAdapter;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;
import com.xm.gorilla.database.ManagerRegistry;
import com.xm.gorilla.job.ConfigUpdater;
import com.xm.gorilla.service.UpdateService;

import me.gorilla.model.CategoryItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: Gorilla, SplashActivity with its permissions granted, the services it starts, HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startListsRootRowsAndRunsStartServices() throws Exception {
        // 61 TianYa history rows: op 401 prunes the 20 oldest.
        CacheAdapter cache = Gorilla.getInstance().getCacheAdapter();
        for (int i = 0; i < 61; i++) {
            ContentValues row = new ContentValues();
            row.put("menu_tag", "TianYaLocalTable");
            row.put("url", "note" + i);
            // Each row gets a distinct, rising upadtetime: note0 is 1000 and note60 is 1060. This
            // gives the rows a strict age order.
            row.put("upadtetime", 1000L + i);
            cache.insert("TianYaLocalTable", row);
        }

        // `startApp` returns the activity it reached. The assertion demands that the start ends on
        // Home, not on Splash or a permission screen.
        Activity home = MenuRobot.startApp();
        assertTrue(home instanceof HomeActivity);
        ListView menu = home.findViewById(R.id.index_list);
        // Only the counts are compared, not the row contents.
        assertEquals(Gorilla.getInstance().getIndexAdapter().getMenuCursor("root").getCount(), menu.getCount());

        // The host runs the service Splash started, with each intent it was sent.
        Intent sent;
        // One instance handles every intent. So `operation` always holds what the latest
        // `onStartCommand` left there.
        UpdateService service = Robolectric.setupService(UpdateService.class);
        int op401 = 0;
        // Pops the intents the application was asked to start, in order, until the queue is empty.
        // Intents for other components are dropped unhandled.
        while ((sent = shadowOf(Gorilla.getInstance()).getNextStartedService()) != null) {
            if (UpdateService.class.getName().equals(sent.getComponent().getClassName())) {
                // Every replay passes flags 0 and start id 1.
                service.onStartCommand(sent, 0, 1);
                op401 += service.operation == 401 ? 1 : 0;
            }
        }
        // The 41 awaited below is the 61 seeded rows minus the 20 that op 401 removes.
        assertTrue(op401 > 0);

        // ConfigUpdater's config (version and tip), its app config, MusicSiteUpdater's sites, the pruned history.
        MenuRobot.waitFor(() -> Gorilla.getInstance().getConfigVersion() == 2
                && Gorilla.getInstance().getAudioReferUrl() != null
                && ManagerRegistry.getGrCategoryManager().getVersion() > 0
                && cache.getCount("TianYaLocalTable") == 41);
        assertTrue(Gorilla.getInstance().getConfigTipOn());
        List<CategoryItem> tips = ManagerRegistry.getAdListManager().queryByCategory("news");
        // Exactly one item may sit under "news". A duplicate or a missing tip fails here.
        assertEquals(1, tips.size());
        assertEquals("长按条目可朗读全文", tips.get(0).getTitle());
        assertEquals("http://music.appserver.example/music/", Gorilla.getInstance().getAudioReferUrl());
        // AppStartStats reports the next start when this config allows it.
        assertTrue(ConfigUpdater.getInstance().getAppConfig().getStatistic());
        cache.resetTable("TianYaLocalTable"); // cache.db lives on shared storage: leave no history behind
    }
}
