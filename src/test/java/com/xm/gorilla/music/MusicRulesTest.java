/*
 * Checks when the music site config is read again and what a missing category page does. Both
 * tests start from MusicRobot.device. count lets assertions treat a null query result as zero
 * rows.
 */
package com.xm.gorilla.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;
import com.xm.gorilla.database.GrSiteManager;
import com.xm.gorilla.database.ManagerRegistry;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The music screen's rules: when the site config is read again, what a category the site lacks gives. */
@RunWith(RobolectricTestRunner.class)
public class MusicRulesTest {

    static int count(List<?> rows) {
        return rows == null ? 0 : rows.size();
    }

    /** The sites and categories are read again only when the server's config version is newer than the stored one. */
    @Test
    public void siteConfigIsReadAgainOnlyForANewerVersion() {
        MusicRobot.device();
        GrSiteManager categories = ManagerRegistry.getGrSiteManager();
        // With only the site rows deleted, init doesn't read the config again, so uid 2 stays
        // empty. After the category table is also cleared, the next init reads again and stores 3
        // rows for uid 2.
        categories.deleteAll();
        MenuRobot.runAndJoin(() -> MusicSiteUpdater.init(Gorilla.getInstance()));
        assertEquals(0, count(categories.queryByUid(2)));

        ManagerRegistry.getGrCategoryManager().deleteAll();
        MenuRobot.runAndJoin(() -> MusicSiteUpdater.init(Gorilla.getInstance()));
        assertEquals(3, count(categories.queryByUid(2)));
    }

    /** A category page the site doesn't have: the loading dialog closes and the error toast shows. */
    @Test
    public void missingCategoryPageGivesTheErrorToast() {
        // Cleared before device, so the init inside device reads the config afresh.
        ManagerRegistry.getGrCategoryManager().deleteAll();
        MusicRobot.device();
        MusicActivity music = MusicRobot.open();
        MusicRobot.waitRows(music, "晨光小路");
        // Category item 2 switches the list, and its first row becomes 山间小溪. Subcategory item 2
        // then asks for a page that the site doesn't have.
        MusicRobot.choose(music, R.id.categoryBt, 2);
        MusicRobot.waitRows(music, "山间小溪");
        // The reset means only the error from this request can end the wait.
        ShadowToast.reset();
        MusicRobot.choose(music, R.id.suCategoryBt, 2);
        MenuRobot.waitFor(() -> music.getString(R.string.http_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
