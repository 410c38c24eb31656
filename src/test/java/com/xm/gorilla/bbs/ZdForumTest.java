/*
 * Drives the forum from its menu group in one long test: login gating, a paged thread list,
 * logout, reply and quote, registration, and a new post in a chosen category. login, list, rows,
 * row, scrollToEnd, click, fill, press and toast come from the static import of ForumScreens. The
 * screens opened early (menu, latest) are reused by later steps. The ZdBBS singleton's login flag
 * carries state from step to step.
 */
package com.xm.gorilla.bbs;

import static com.xm.gorilla.bbs.ForumScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Button;
import android.widget.ListView;

import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;
import com.xm.gorilla.ui.IndexListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZdForumTest {

    @Test
    public void loginReadReplyRegisterAndPost() {
        // Cleared first so that the gated 1402 row below meets a logged-out user, whatever state
        // the singleton held before.
        ZdBBS.getInstance().setLogin(false);
        IndexListActivity menu = MenuRobot.openGroup("bbs");
        // "my threads" asks for a login first
        assertNull(MenuRobot.clickType(menu, 1402, -1));
        login();
        // After login, the same row now returns an Intent instead of null. Started, it shows the
        // user's own threads, expected to be exactly one row.
        FirstBbsActivity mine = MenuRobot.start(FirstBbsActivity.class, MenuRobot.clickType(menu, 1402, -1));
        MenuRobot.waitFor(() -> rows(list(mine)) == 1);

        // the open list pages on; logged out, a thread asks for a login
        FirstBbsActivity latest = MenuRobot.start(FirstBbsActivity.class, MenuRobot.clickType(menu, 1400, -1));
        ListView topics = list(latest);
        MenuRobot.waitFor(() -> rows(topics) == 3);
        assertEquals("海边的风 · 3天前", row(topics, 1, R.id.mob_summary));
        // Scrolling to the end loads the next page, so the count goes from 3 to 4 and the added
        // thread's title can be read.
        scrollToEnd(topics);
        MenuRobot.waitFor(() -> rows(topics) == 4);
        assertEquals("周末海岛一日游攻略", row(topics, 4, R.id.mob_title));
        // While logged in, this button logs out. It shows the logout toast and relabels itself
        // with the login string, and the list reloads to its first 3 rows.
        Button loginButton = latest.findViewById(R.id.first_bt);
        loginButton.performClick();
        toast(R.string.amhl_logout_success_tip);
        assertEquals(latest.getString(R.string.more_login), loginButton.getText().toString());
        MenuRobot.waitFor(() -> rows(topics) == 3);
        click(topics, 1);
        login();
        // Logged in now, the same click on row 1 opens the thread, and the test takes it from the
        // next started activity.
        click(topics, 1);

        // reply and quote: the answer is the thread again
        SecondBbsActivity second = MenuRobot.start(SecondBbsActivity.class, shadowOf(latest).getNextStartedActivity());
        ListView posts = list(second);
        MenuRobot.waitFor(() -> rows(posts) == 3);
        // Opens the reply dialog. idle lets it show before its field is filled.
        second.findViewById(R.id.first_bt).performClick();
        MenuRobot.idle();
        fill(R.id.amhl_reply, "同去！");
        press(R.id.amhl_reply_commit);
        toast(R.string.amhl_reply_success_tip);
        // Cleared so that the quote reply's toast check below can't pass on the first reply's
        // toast.
        ShadowToast.reset();
        MenuRobot.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && rows(posts) == 3);
        // The quote reply starts from the post at row 2, through its MENU_REPLY_QUOTE item.
        click(posts, 2);
        press(R.id.MENU_REPLY_QUOTE);
        fill(R.id.amhl_reply, "我也收藏");
        press(R.id.amhl_reply_commit);
        toast(R.string.amhl_reply_success_tip);
        MenuRobot.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && rows(posts) == 3);

        // register
        latest.findViewById(R.id.second_bt).performClick();
        MenuRobot.idle();
        fill(R.id.amhl_username, "新用户");
        fill(R.id.amhl_password, "pw");
        fill(R.id.amhl_password_confirm, "pw");
        fill(R.id.email, "new@zd.example");
        press(R.id.amhl_login);
        toast(R.string.register_success_tip);

        // a board with posting: new topic in a chosen category
        FirstBbsActivity board = MenuRobot.start(FirstBbsActivity.class, MenuRobot.clickType(menu, 1401, -1));
        MenuRobot.waitFor(() -> rows(list(board)) == 3);
        board.findViewById(R.id.pull_first_bt).performClick();
        // The post form is ready once its category button exists. The default category is 闲聊, and
        // choosing item 1 of the category list turns it to 求助.
        MenuRobot.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.categoryBt) != null);
        Dialog postForm = ShadowDialog.getLatestDialog();
        Button category = postForm.findViewById(R.id.categoryBt);
        assertEquals("闲聊", category.getText().toString());
        fill(R.id.amhl_post_title, "哪里修单车？");
        fill(R.id.amhl_post_body, "求推荐靠谱的单车店。");
        category.performClick();
        MenuRobot.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        MenuRobot.idle();
        assertEquals("求助", category.getText().toString());
        postForm.findViewById(R.id.amhl_post_commit).performClick();
        toast(R.string.post_new_success);
    }
}
