/*
 * Follows cached pages from a menu row: ProgressActivity downloads and parses a list or an
 * article, then starts CommonListActivity or NewsMorePageActivity. load starts ProgressActivity
 * and waits for the screen it opens; click taps a list row and returns whatever that row started.
 * The cache tables are cleared before every test, so rows always go through ProgressActivity
 * first. The tests also cover copy, share, raw-byte lists, and the error texts for a missing
 * article or one without the expected part.
 */
package com.xm.gorilla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The cached page reader: a type 1 row, ProgressActivity, CommonListActivity, NewsMorePageActivity. */
@RunWith(RobolectricTestRunner.class)
public class ProgressActivityTest {

    /** Runs ProgressActivity until it opens the screen its parsed page names; returns that intent. */
    static Intent load(Intent progress) {
        // The returned intent is the one ProgressActivity started once parsing finished; the
        // caller starts that screen itself.
        Activity screen = MenuRobot.start(ProgressActivity.class, progress);
        // A one-slot array carries the polled intent out of the lambda.
        Intent[] next = new Intent[1];
        MenuRobot.waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Returns null when the row started nothing, so callers that chain further need a row that
     * opens a screen.
     */
    private static Intent click(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.hxyl_list);
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Builds the row view straight from the adapter with no recycled view, so the title can be
     * read without laying out the list.
     */
    private static String rowTitle(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.hxyl_title)).getText()
                .toString();
    }

    @Before
    public void emptyMenuCaches() {
        // As every start does (SplashActivity.initServices): cache.db lives on storage shared by the tests.
        Gorilla.getInstance().getCacheAdapter().resetTables();
    }

    @Test
    public void net163BlogListThenArticleCopyAndShare() {
        // The first type 1 row of the root menu; the -1 passes to clickType as it stands.
        Intent progress = MenuRobot.clickType(MenuRobot.openHome("root"), 1, -1);
        assertEquals(ProgressActivity.class.getName(), progress.getComponent().getClassName());
        Intent listIntent = load(progress);
        assertEquals(CommonListActivity.class.getName(), listIntent.getComponent().getClassName());
        CommonListActivity list = MenuRobot.start(CommonListActivity.class, listIntent);
        ListView rows = list.findViewById(R.id.hxyl_list);
        assertEquals(3, rows.getCount());
        // Row 1 is checked by title, while row 0 is the one opened below.
        assertEquals("外婆的腌菜坛子", rowTitle(rows, 1));

        // The article is not cached yet, so the row goes to ProgressActivity rather than straight
        // to the page.
        Intent article = click(list, 0);
        assertEquals(ProgressActivity.class.getName(), article.getComponent().getClassName());
        Intent pageIntent = load(article);
        assertEquals(NewsMorePageActivity.class.getName(), pageIntent.getComponent().getClassName());
        NewsMorePageActivity page = MenuRobot.start(NewsMorePageActivity.class, pageIntent);
        String text = ((TextView) page.findViewById(R.id.page1)).getText().toString();
        assertTrue(text, text.contains("走到半山腰"));

        page.findViewById(R.id.morepage_clipboard_btn).performClick();
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the whole page text on the clipboard as the first clip item.
        assertEquals(text, clip.getPrimaryClip().getItemAt(0).getText().toString());
        page.findViewById(R.id.morepage_share_btn).performClick();
        // Share opens a list dialog, and its first item leads to a chooser wrapping a send intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent share = shadowOf(page).getNextStartedActivity();
        assertNotNull(share);
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("清晨的雾"));

        // Now cached: the same row opens the article at once.
        Intent again = click(list, 0);
        // The article is now cached, so the same row skips ProgressActivity and opens the page
        // directly.
        assertEquals(NewsMorePageActivity.class.getName(), again.getComponent().getClassName());

        // ShareMenuActivity (nothing opens it) runs on the page just read.
        ShareMenuActivity shareMenu = Robolectric.buildActivity(ShareMenuActivity.class).setup().get();
        assertEquals(5, shareMenu.getListView().getCount());
        assertEquals("qq空间", shareMenu.getListView().getAdapter().getItem(0));
    }

    @Test
    public void sinaBlogListFromRawBytesThenArticle() {
        Intent listIntent = load(MenuRobot.clickTitle(MenuRobot.openHome("root"), "新浪博客文章"));
        CommonListActivity list = MenuRobot.start(CommonListActivity.class, listIntent);
        ListView rows = list.findViewById(R.id.hxyl_list);
        assertEquals(2, rows.getCount());
        // Each row title is the date, two spaces, then the article title.
        assertEquals("2020-03-01  春天的第一场雨", rowTitle(rows, 0));

        NewsMorePageActivity page = MenuRobot.start(NewsMorePageActivity.class, load(click(list, 0)));
        String text = ((TextView) page.findViewById(R.id.page1)).getText().toString();
        assertTrue(text, text.contains("楼下的玉兰"));
    }

    @Test
    public void missingArticleAndArticleWithoutItsTextGiveTheErrorTexts() {
        // 163: the third article is not on the site (404): the download error shows.
        CommonListActivity list = MenuRobot.start(CommonListActivity.class,
                load(MenuRobot.clickTitle(MenuRobot.openHome("root"), "网易博客精选")));
        // Row 2's article is not on the stub site, so ProgressActivity stays open and shows the
        // HTTP error instead of starting a page.
        ProgressActivity progress = MenuRobot.start(ProgressActivity.class, click(list, 2));
        TextView status = progress.findViewById(R.id.tv_contents);
        MenuRobot.waitFor(() -> status.getText().toString().equals(progress.getString(R.string.http_error)));
        // The same error text is also shown as a toast.
        assertEquals(progress.getString(R.string.http_error), ShadowToast.getTextOfLatestToast());

        // Sina: the second article has no sina_keyword_ad_area2 part: nothing is kept, the page says so.
        CommonListActivity sina = MenuRobot.start(CommonListActivity.class,
                load(MenuRobot.clickTitle(MenuRobot.openHome("root"), "新浪博客文章")));
        // The article downloads, but without the sina_keyword_ad_area2 part nothing is kept, and
        // the page shows the download_wrong text in place of a body.
        NewsMorePageActivity page = MenuRobot.start(NewsMorePageActivity.class, load(click(sina, 1)));
        assertEquals(page.getString(R.string.download_wrong), ((TextView) page.findViewById(R.id.page1)).getText().toString());
    }
}
