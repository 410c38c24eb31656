/*
 * Checks where forum lists stop loading and which forms are refused before anything is sent. For
 * the ZD list and a TianYa thread, the end of the list is reached by scrolling until the last page
 * is in. The test then feeds the scroll listener the same last-row-visible scroll again and
 * asserts that the footer count does not change. For registration and new topics it fills
 * ForumDialog's forms and reads the refusal toast while the form dialog stays open.
 */
package com.xm.gorilla.bbs;

import static com.xm.gorilla.bbs.ForumScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;
import com.xm.gorilla.ui.IndexListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The forums' rules: where a topic list ends, and which registrations and posts are refused before sending. */
@RunWith(RobolectricTestRunner.class)
public class ForumRulesTest {

    /** ZD's next page is its "下一页" link; page 2 has only "上一页", so reaching its end asks for nothing more. */
    @Test
    public void zdListEndsOnThePageWithoutNextLink() {
        IndexListActivity menu = MenuRobot.openGroup("bbs");
        // Menu type 1400 opens ZD's latest list; one scroll to the end appends its second page.
        FirstBbsActivity latest = MenuRobot.start(FirstBbsActivity.class, MenuRobot.clickType(menu, 1400, -1));
        ListView topics = list(latest);
        MenuRobot.waitFor(() -> rows(topics) == 3);
        scrollToEnd(topics);
        MenuRobot.waitFor(() -> rows(topics) == 4);
        int footers = topics.getFooterViewsCount();
        assertEquals(1, footers);
        int count = topics.getAdapter().getCount();
        // Only onScroll is called here, with the last row visible, as scrollToEnd does first.
        shadowOf(topics).getOnScrollListener().onScroll(topics, 0, count, count);
        assertEquals(footers, topics.getFooterViewsCount());
    }

    /** A TianYa thread ends with the last page its header counts: once that page is in, reaching the end asks for nothing more. */
    @Test
    public void tianYaThreadEndsWithItsLastPage() {
        IndexListActivity menu = MenuRobot.openGroup("bbs");
        com.xm.gorilla.tianya.TianYaActivity board = MenuRobot.start(com.xm.gorilla.tianya.TianYaActivity.class,
                MenuRobot.clickType(menu, 104, -1));
        MenuRobot.waitFor(() -> rows(list(board)) == 3);
        click(list(board), 1);
        com.xm.gorilla.tianya.TianYaContentList thread = MenuRobot.start(com.xm.gorilla.tianya.TianYaContentList.class,
                shadowOf(board).getNextStartedActivity());
        ListView replies = list(thread);
        MenuRobot.waitFor(() -> rows(replies) == 3);
        scrollToEnd(replies);
        // Each scroll to the end brings in a further page, going from 3 to 5 to 6 replies.
        MenuRobot.waitFor(() -> rows(replies) == 5);
        scrollToEnd(replies);
        MenuRobot.waitFor(() -> rows(replies) == 6);
        int footers = replies.getFooterViewsCount();
        assertEquals(1, footers);
        int count = replies.getAdapter().getCount();
        // With the header's last page in, the same scroll adds no footer.
        shadowOf(replies).getOnScrollListener().onScroll(replies, 0, count, count);
        assertEquals(footers, replies.getFooterViewsCount());
    }

    /** Amhl offers no registration here; ZD's form is refused while a field is empty or the passwords differ. */
    @Test
    public void registrationIsRefusedOrCheckedBeforeSending() {
        IndexListActivity menu = MenuRobot.openGroup("bbs");
        FirstBbsActivity amhl = MenuRobot.start(FirstBbsActivity.class, MenuRobot.clickType(menu, 11300, -1));
        MenuRobot.waitFor(() -> rows(list(amhl)) == 2);
        amhl.findViewById(R.id.second_bt).performClick();
        // Amhl's registration button only shows the not_funciton toast and opens no form.
        assertEquals(amhl.getString(R.string.not_funciton), ShadowToast.getTextOfLatestToast());

        FirstBbsActivity zd = MenuRobot.start(FirstBbsActivity.class, MenuRobot.clickType(menu, 1400, -1));
        MenuRobot.waitFor(() -> rows(list(zd)) == 3);
        zd.findViewById(R.id.second_bt).performClick();
        MenuRobot.idle();
        fill(R.id.amhl_username, "新用户");
        fill(R.id.amhl_password, "pw1");
        // All fields are filled, but the passwords differ.
        fill(R.id.amhl_password_confirm, "pw2");
        fill(R.id.email, "new@zd.example");
        press(R.id.amhl_login);
        assertEquals(zd.getString(R.string.password_different_tip), ShadowToast.getTextOfLatestToast());
        fill(R.id.amhl_password_confirm, "pw1");
        // The passwords now match, but the email is empty, which draws the all-fields tip.
        fill(R.id.email, "");
        press(R.id.amhl_login);
        assertEquals(zd.getString(R.string.intput_all_content_tip), ShadowToast.getTextOfLatestToast());
        // Both refusals leave the registration form open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A new topic without a body is refused and its form stays open. */
    @Test
    public void newTopicWithoutBodyIsRefused() {
        // Starts logged out, so the first post press shows the login dialog.
        Amhl.getInstance().setLogin(false);
        IndexListActivity menu = MenuRobot.openGroup("bbs");
        FirstBbsActivity board = MenuRobot.start(FirstBbsActivity.class, MenuRobot.clickType(menu, 11300, -1));
        MenuRobot.waitFor(() -> rows(list(board)) == 2);
        board.findViewById(R.id.pull_first_bt).performClick();
        MenuRobot.idle();
        login();
        board.findViewById(R.id.pull_first_bt).performClick();
        // Waits until the latest dialog is the new-topic form and no longer the login one.
        MenuRobot.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.amhl_post_commit) != null);
        fill(R.id.amhl_post_title, "周六行山");
        // Only the title is filled, so the body is empty when committing.
        press(R.id.amhl_post_commit);
        assertEquals(board.getString(R.string.amhl_post_new_no_content), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
