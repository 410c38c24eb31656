/*
 * Clicks every row of every menu group and checks the screen each one opens, using a table from
 * menu type to screen class and level. Every row's type must appear in the table, so adding a menu
 * type without an entry fails the test. Rows with a null screen must show a dialog and start
 * nothing. Rows marked with "?" may show a toast instead of a screen. Every other row must carry
 * its title, type, params and level as extras. Two smaller tests check that a sub-menu row opens
 * its group and that Home records the chosen position and row id.
 */
package com.xm.gorilla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IndexListActivityTest {

    /** Menu type -> screen under com.xm.gorilla, as index.sql's rows open it; level put with it, or -1. */
    private static final Map<Integer, String> SCREEN = new HashMap<>();
    /**
     * Kept in step with SCREEN by map; -1 means no level extra is expected, which matches the
     * default passed to getIntExtra.
     */
    private static final Map<Integer, Integer> LEVEL = new HashMap<>();

    /**
     * Puts the same screen and level for every type given; a type listed twice keeps its last
     * entry.
     */
    private static void map(String screen, int level, int... types) {
        for (int type : types) {
            SCREEN.put(type, screen);
            LEVEL.put(type, level);
        }
    }

    static {
        map("ui.IndexListActivity", -1, 0);
        map("ui.ProgressActivity", -1, 1);
        map("ui.FirstListActivity", 1, 105, 111, 112, 118, 120, 125, 129, 131, 1200, 1201, 1220, 1500);
        // Type 100 opens the same screen as the level 1 types but at level 0, so its params extra
        // is the row's menu_index instead of its params text.
        map("ui.FirstListActivity", 0, 100);
        map("ui.AboutActivity$MainListActivityOld", 0, 101);
        map("bbs.FirstBbsActivity", 1, 113, 124, 1400, 11300);
        map("ui.RootListActivity", 1, 133);
        map("tianya.TianYaActivity", 1, 104);
        map("trackbook.RankingActivity", -1, 106);
        map("trackbook.SearchActivity", -1, 108);
        map("trackbook.TopicActivity", -1, 109);
        map("trackbook.CategoryActivity", -1, 110);
        map("bbs.SearchBbsActivity", -1, 115, 126);
        map("blogsina.BlogSearchActivity", -1, 1010);
        map("job.JobActivity", -1, 1221, 1222);
        map("audio.ui.RootActivity", -1, 1320, 1602);
        map("audio.ui.MyDownloadActivity", -1, 1323);
        map("audio.ui.DownLoadingActivity", -1, 1324);
        map("audio.ui.SecondActivity", -1, 1325);
        map("audio.ui.SearchActivity", -1, 1321, 20022);
        map("audio.ui.FavoriteActivity", -1, 1601);
        map("audio.ui.FirstListActivity", -1, 132, 1600, 1800, 20021);
        map("tools.ExpressToolsActivity", -1, 1700);
        map("novel.NovelSearchActivity", -1, 20009);
        map("novel.NovelCategoryActivity", -1, 20010);
        map("novel.NovelBookshelfActivity", -1, 13503);
        map("novel.NovelDownloadingActivity", -1, 13504);
        // Not logged in: a login dialog instead of a screen.
        map(null, -1, 127, 1401, 1402, 11301, 1011, 1012);
        // Shelf, TianYa history, play history: their screen, or a toast when they are empty.
        map("?trackbook.LocalActivity", -1, 107);
        map("?tianya.TianYaLocalActivity", -1, 1040);
        map("?audio.ui.PlayHistoryActivity", -1, 1322);
    }

    @Test
    public void subMenuRowOpensItsGroup() {
        IndexListActivity root = MenuRobot.openGroup("root");
        Intent next = MenuRobot.clickType(root, 0, -1);
        assertEquals(IndexListActivity.class.getName(), next.getComponent().getClassName());
        // A sub-menu row's params text becomes the tag of the group it opens.
        assertEquals("news", next.getStringExtra("menu_tag"));
    }

    @Test
    public void homeKeepsTheChosenPositionAndTheRowId() {
        HomeActivity home = MenuRobot.openHome("root");
        Intent next = MenuRobot.clickTitle(home, "读书");
        assertEquals(IndexListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("book", next.getStringExtra("menu_tag"));
        Cursor root = Gorilla.getInstance().getIndexAdapter().getMenuCursor("root");
        root.moveToFirst();
        // After the click, the first root row's menu_index holds 3, the position of the clicked
        // row, and the row at that position supplies the selected site id.
        assertEquals(3, root.getInt(root.getColumnIndex("menu_index")));
        root.moveToPosition(3);
        assertEquals(root.getLong(root.getColumnIndex("_id")), Gorilla.getInstance().getSelectedSite());
        assertEquals("读书", Gorilla.getInstance().getTitle());
        root.close();
    }

    @Test
    public void everyRowOpensItsScreenWithItsExtras() {
        for (String group : new String[] {"news", "blog", "bbs", "book", "audio", "job"}) {
            IndexListActivity menu = MenuRobot.openGroup(group);
            ListView list = menu.findViewById(R.id.index_list);
            Cursor rows = Gorilla.getInstance().getIndexAdapter().getMenuCursor(group);
            // moveToPosition returns false once past the last row, which ends the loop; the list
            // position i matches the cursor row.
            for (int i = 0; rows.moveToPosition(i); i++) {
                int type = rows.getInt(rows.getColumnIndex("type"));
                String title = rows.getString(rows.getColumnIndex("title"));
                String params = rows.getString(rows.getColumnIndex("params"));
                // Fails on any row type missing from SCREEN; this also guarantees the LEVEL lookup
                // below finds an entry.
                assertTrue(group + " row " + title + " has type " + type + " of no screen", SCREEN.containsKey(type));
                // Toasts and dialogs from the previous row are cleared so they cannot satisfy this
                // row's checks.
                ShadowToast.reset();
                ShadowDialog.reset();
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                MenuRobot.idle();
                Intent next = org.robolectric.Shadows.shadowOf(menu).getNextStartedActivity();
                String screen = SCREEN.get(type);
                if (screen == null) {
                    assertNull(title, next);
                    assertNotNull(title, ShadowDialog.getLatestDialog());
                } else if (screen.startsWith("?") && next == null) {
                    assertNotNull(title, ShadowToast.getLatestToast());
                } else {
                    screen = screen.replace("?", "");
                    assertEquals(title, "com.xm.gorilla." + screen, next.getComponent().getClassName());
                    assertEquals(title, next.getStringExtra("title"));
                    assertEquals(title, type, next.getIntExtra("type", -1));
                    // Level 0 rows pass their menu_index as an int params extra; all other rows
                    // pass the row's params text unchanged.
                    if (LEVEL.get(type) == 0) {
                        assertEquals(title, rows.getInt(rows.getColumnIndex("menu_index")), next.getIntExtra("params", -1));
                    } else {
                        assertEquals(title, params, next.getStringExtra("params"));
                    }
                    assertEquals(title, (int) LEVEL.get(type), next.getIntExtra("level", -1));
                }
            }
            rows.close();
        }
    }
}
