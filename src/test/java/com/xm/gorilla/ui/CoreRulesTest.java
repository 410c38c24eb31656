/*
 * Checks three rules: the list cache decides whether a row downloads or opens at once, the update
 * check reacts to the installed version code, and ConfigUpdater replaces tips only when the config
 * version changes. The cache test clears the cache tables first, loads once through
 * ProgressActivityTest.load, then expects the second click to skip the download. The config test
 * recreates the updater singleton before each run so it reads the version just stored.
 */
package com.xm.gorilla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;
import com.xm.gorilla.database.ManagerRegistry;
import com.xm.gorilla.database.TipListStore;
import com.xm.gorilla.job.ConfigUpdater;

import me.gorilla.model.CategoryItem;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the start, the menus and the update check rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /** A type 1 row whose list is already in its cache table opens the list at once, without downloading it again. */
    @Test
    public void cachedListRowOpensTheListDirectly() {
        // With the tables empty, the first click has to go through ProgressActivity; otherwise a
        // list cached by an earlier test would change the first assertion.
        Gorilla.getInstance().getCacheAdapter().resetTables();
        HomeActivity home = MenuRobot.openHome("root");
        Intent first = MenuRobot.clickTitle(home, "网易博客精选");
        assertEquals(ProgressActivity.class.getName(), first.getComponent().getClassName());
        // Loading the list once is what fills the cache that the second click depends on.
        ProgressActivityTest.load(first);

        Intent again = MenuRobot.clickTitle(home, "网易博客精选");
        assertEquals(CommonListActivity.class.getName(), again.getComponent().getClassName());
        CommonListActivity list = MenuRobot.start(CommonListActivity.class, again);
        assertEquals(3, ((ListView) list.findViewById(R.id.hxyl_list)).getCount());
    }

    /** The server's version is the installed one: the check says so, offers nothing and keeps the download address. */
    @Test
    public void serverVersionNotNewerSaysAlreadyLatest() throws Exception {
        Gorilla app = Gorilla.getInstance();
        // The installed version code is written by reflection before About opens, so the check
        // that About's button triggers compares against this value.
        Field installed = Gorilla.class.getDeclaredField("versionCode");
        installed.setAccessible(true);
        installed.setInt(app, 877);
        String apkUrl = app.getVersionURL();
        AboutActivity about = AboutActivityTest.openAbout();
        // Clears toasts left over from opening About, so the wait can match only the toast from
        // this click.
        ShadowToast.reset();
        about.findViewById(R.id.about_version_update).performClick();
        MenuRobot.waitFor(() -> about.getString(R.string.app_already_latest).equals(ShadowToast.getTextOfLatestToast()));
        // No alert dialog may appear at all; the "already latest" toast is the only response.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(apkUrl, app.getVersionURL());
    }

    /** ConfigUpdater replaces the tips only when the config's version differs from the stored one. */
    @Test
    public void configReplacesTipsOnlyWhenItsVersionChanges() throws Exception {
        Gorilla app = Gorilla.getInstance();
        TipListStore tips = ManagerRegistry.getAdListManager();
        CategoryItem old = new CategoryItem();
        old.setTitle("旧提示");
        old.setCategory("news");
        old.setOpen(true);
        tips.insert(old);

        // The stored version is 2 and the shipped config also gives 2, so the old tip must
        // survive: equal versions leave the tips alone.
        app.updateConfigVersion(2);
        MenuRobot.runAndJoin(() -> newConfigUpdater().update());
        List<?> kept = tips.queryByCategory("news");
        assertEquals(1, kept.size());
        assertEquals("旧提示", ((CategoryItem) kept.get(0)).getTitle());

        // With the stored version at 1, the versions differ, so the tips are replaced and the
        // stored version is raised to the config's 2.
        app.updateConfigVersion(1);
        MenuRobot.runAndJoin(() -> newConfigUpdater().update());
        assertEquals("长按条目可朗读全文", ((CategoryItem) tips.queryByCategory("news").get(0)).getTitle());
        assertEquals(2, app.getConfigVersion());
    }

    /** The updater as a new start makes it (it reads the stored version when made). */
    private static ConfigUpdater newConfigUpdater() {
        // Clearing the static instance forces getInstance to build a new updater; reusing the old
        // one would keep the version it read before updateConfigVersion was called.
        try {
            Field instance = ConfigUpdater.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A reflection failure here means the test itself is broken, so it is raised as an
            // AssertionError and fails the test.
            throw new AssertionError(e);
        }
        return ConfigUpdater.getInstance();
    }
}
