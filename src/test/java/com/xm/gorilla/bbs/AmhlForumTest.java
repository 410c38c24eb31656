/*
 * Exercises the Amhl forum screens with the ForumScreens helpers: topic lists, paging by
 * scrolling, thread pages, per-post menus, login, reply, quote, new topics, search and page jumps.
 * Screens open one another through started intents, which each test launches with MenuRobot.start.
 * Post menus and forms are dialogs worked on through press and fill, which act only on the latest
 * dialog, so a row click must come before its menu button. Row positions count the pull list's
 * header, so position 1 is the first row.
 */
package com.xm.gorilla.bbs;

import static com.xm.gorilla.bbs.ForumScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;
import com.xm.gorilla.ui.IndexListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AmhlForumTest {

    @Test
    public void latestTopicsThreadPagesAndMenus() {
        IndexListActivity menu = MenuRobot.openGroup("bbs");
        // Menu type 113 opens the latest-topics list.
        FirstBbsActivity first = MenuRobot.start(FirstBbsActivity.class, MenuRobot.clickType(menu, 113, -1));
        ListView topics = list(first);
        MenuRobot.waitFor(() -> rows(topics) == 3);
        assertEquals("街坊茶聚：周末去哪里饮茶", row(topics, 1, R.id.mob_title));
        assertTrue(row(topics, 1, R.id.mob_summary).contains("生活版"));
        // Reaching the end loads the next page, so one more topic is appended.
        scrollToEnd(topics);
        MenuRobot.waitFor(() -> rows(topics) == 4);
        assertEquals("新手报到", row(topics, 4, R.id.mob_title));

        click(topics, 1);
        SecondBbsActivity second = MenuRobot.start(SecondBbsActivity.class, shadowOf(first).getNextStartedActivity());
        ListView posts = list(second);
        MenuRobot.waitFor(() -> rows(posts) == 3);
        assertTrue(row(posts, 1, R.id.mob_summary).contains("老街的茶楼"));
        // the first post's links: its embedded audio plays
        click(posts, 1);
        // A post click opens its menu dialog; the links item starts the link list for that post.
        press(R.id.MENU_LOCAL_LINKS);
        LocalLinkListActivity links = MenuRobot.start(LocalLinkListActivity.class, shadowOf(second).getNextStartedActivity());
        // The link list's ListView is the content view's first child and has no header, so
        // position 0 is its first link.
        ListView linkRows = (ListView) ((android.view.ViewGroup) links.findViewById(android.R.id.content)).getChildAt(0);
        click(linkRows, 0);
        press(R.id.MENU_LOCAL_PLAY);
        Intent play = shadowOf(links).getNextStartedActivity();
        assertEquals("http://amhl.vip/data/attachment/forum/teahouse.mp3", play.getDataString());
        assertEquals("audio/*", play.getType());

        Button jump = second.findViewById(R.id.second_bt);
        // The jump button's label mentions 2 once the thread loads.
        assertTrue(jump.getText().toString().contains("2"));
        scrollToEnd(posts);
        MenuRobot.waitFor(() -> rows(posts) == 5);
        assertTrue(row(posts, 5, R.id.mob_summary).contains("零钱"));

        // only this author: 阿明 wrote posts 2 and 5
        click(posts, 2);
        press(R.id.MENU_THIS_AUTHOR);
        MenuRobot.waitFor(() -> rows(posts) == 2);
        // The filtered list keeps that author's two posts, the second being post 5 of the full
        // list.
        assertTrue(row(posts, 2, R.id.mob_summary).contains("零钱"));
        click(posts, 1);
        press(R.id.MENU_COPY);
        ClipboardManager clipboard = (ClipboardManager) second.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the post's text on the clipboard.
        assertEquals("报名！我带两个朋友一起来。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(posts, 1);
        press(R.id.MENU_BROWSER);
        Intent browser = shadowOf(second).getNextStartedActivity();
        // The browser item opens the thread's page URL.
        assertEquals("http://amhl.vip/thread-1-1-1.html", browser.getDataString());

        // back to all authors, then jump to page 1: the list then holds that page alone
        click(posts, 1);
        press(R.id.MENU_THIS_AUTHOR);
        // The this-author item toggles, so a second press restores all five posts.
        MenuRobot.waitFor(() -> rows(posts) == 5);
        jump.performClick();
        MenuRobot.idle();
        fill(R.id.amhl_jump, "1");
        // The jump dialog's confirm button uses the amhl_reply_commit id.
        press(R.id.amhl_reply_commit);
        // Jumping replaces the list with page 1's three posts rather than appending them.
        MenuRobot.waitFor(() -> rows(posts) == 3);
        assertTrue(row(posts, 3, R.id.mob_summary).contains("虾饺"));
    }

    @Test
    public void loginPostReplyQuoteAndLogout() {
        // The Amhl singleton can keep login state across tests, so the test starts logged out.
        Amhl.getInstance().setLogin(false);
        IndexListActivity menu = MenuRobot.openGroup("bbs");
        // the login-gated list asks for a login first, then opens
        assertEquals(null, MenuRobot.clickType(menu, 11301, -1));
        login();
        FirstBbsActivity mine = MenuRobot.start(FirstBbsActivity.class, MenuRobot.clickType(menu, 11301, -1));
        MenuRobot.waitFor(() -> rows(list(mine)) == 1);

        // a board with posting: logout
        FirstBbsActivity board = MenuRobot.start(FirstBbsActivity.class, MenuRobot.clickType(menu, 11300, -1));
        ListView topics = list(board);
        MenuRobot.waitFor(() -> rows(topics) == 2);
        assertEquals("版主置顶，欢迎报名", row(topics, 1, R.id.mob_summary).trim());
        Button loginButton = board.findViewById(R.id.first_bt);
        assertEquals(board.getString(R.string.amhl_logout), loginButton.getText().toString());
        // Logging out flips the button to the login text.
        loginButton.performClick();
        MenuRobot.waitFor(() -> board.getString(R.string.more_login).equals(loginButton.getText().toString()));

        // in a thread: reply asks for a login, then replies; a post's menu quotes it
        click(topics, 1);
        SecondBbsActivity second = MenuRobot.start(SecondBbsActivity.class, shadowOf(board).getNextStartedActivity());
        ListView posts = list(second);
        MenuRobot.waitFor(() -> rows(posts) == 3);
        // Logged out by the board's button, so reply first asks for a login, and the second press
        // opens the reply form.
        second.findViewById(R.id.first_bt).performClick();
        MenuRobot.idle();
        login();
        second.findViewById(R.id.first_bt).performClick();
        MenuRobot.idle();
        fill(R.id.amhl_reply, "我也来！");
        press(R.id.amhl_reply_commit);
        toast(R.string.amhl_reply_success_tip);
        // Resetting the toast lets the quote reply's wait see a fresh success toast instead of
        // this one.
        ShadowToast.reset();
        // A reply leaves the thread at three posts; the wait also needs the reply form closed.
        MenuRobot.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && rows(posts) == 3);
        click(posts, 2);
        press(R.id.MENU_REPLY_QUOTE);
        fill(R.id.amhl_reply, "带上我");
        press(R.id.amhl_reply_commit);
        toast(R.string.amhl_reply_success_tip);
        MenuRobot.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && rows(posts) == 3);

        // back on the board, logged in again: a new topic
        board.findViewById(R.id.pull_first_bt).performClick();
        MenuRobot.idle();
        fill(R.id.amhl_post_title, "周六行山");
        fill(R.id.amhl_post_body, "有人一起去行山吗？");
        press(R.id.amhl_post_commit);
        toast(R.string.post_new_success);
    }

    @Test
    public void searchOpensAThread() {
        IndexListActivity menu = MenuRobot.openGroup("bbs");
        SearchBbsActivity search = MenuRobot.start(SearchBbsActivity.class, MenuRobot.clickType(menu, 115, -1));
        ((EditText) search.findViewById(R.id.amhl_search_editText)).setText("茶");
        search.findViewById(R.id.amhl_search_editButton).performClick();
        ListView found = list(search);
        MenuRobot.waitFor(() -> rows(found) == 2);
        assertEquals("街坊茶聚：周末去哪里饮茶", row(found, 1, R.id.mob_title));
        assertTrue(row(found, 2, R.id.mob_summary).contains("老陈"));
        click(found, 1);
        SecondBbsActivity second = MenuRobot.start(SecondBbsActivity.class, shadowOf(search).getNextStartedActivity());
        MenuRobot.waitFor(() -> rows(list(second)) == 3);
    }

    /**
     * The jump check relies on the thread staying on its first three posts after each failed jump.
     */
    @Test
    public void jumpToAnOverLongOrMissingPageKeepsThePageShown() {
        IndexListActivity menu = MenuRobot.openGroup("bbs");
        FirstBbsActivity first = MenuRobot.start(FirstBbsActivity.class, MenuRobot.clickType(menu, 113, -1));
        MenuRobot.waitFor(() -> rows(list(first)) == 3);
        click(list(first), 1);
        SecondBbsActivity second = MenuRobot.start(SecondBbsActivity.class, shadowOf(first).getNextStartedActivity());
        ListView posts = list(second);
        MenuRobot.waitFor(() -> rows(posts) == 3);
        second.findViewById(R.id.second_bt).performClick();
        MenuRobot.idle();
        // a number too long for a page is refused: the dialog stays open
        fill(R.id.amhl_jump, "99999999999");
        press(R.id.amhl_reply_commit);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Page 9 is accepted and the dialog closes, but the list keeps the page it showed.
        fill(R.id.amhl_jump, "9");
        press(R.id.amhl_reply_commit);
        MenuRobot.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, rows(posts));
        assertTrue(row(posts, 1, R.id.mob_summary).contains("老街的茶楼"));
    }
}
