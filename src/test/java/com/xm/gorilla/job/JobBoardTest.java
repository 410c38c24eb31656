/*
 * Drives the job board through Robolectric: opening a job row from the "job" menu group, paging
 * its list by simulated scrolls, opening an ad and using its call, copy and share buttons,
 * registering, logging out and in, posting an ad, and reading the list aloud. Static helpers open
 * a board, reach the ListView inside the pull-to-refresh view, wait for a dialog that holds a
 * given view, and fill its text fields. The login tests share the JobBoard singleton's login flag,
 * so each of them clears it before opening a board. Every wait polls a condition because pages,
 * dialogs and logins complete asynchronously.
 */
package com.xm.gorilla.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;
import com.xm.gorilla.ui.WorkContentActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobBoardTest {

    /**
     * Opens the "job" menu group, clicks the row of the given type with menu index -1, and starts
     * JobActivity from the intent that click produced.
     */
    static JobActivity open(int type) {
        return MenuRobot.start(JobActivity.class, MenuRobot.clickType(MenuRobot.openGroup("job"), type, -1));
    }

    /**
     * Scroll listeners and item clicks belong to the ListView inside the pull-to-refresh view, not
     * to the wrapper.
     */
    static ListView list(JobActivity board) {
        return ((PullToRefreshListView) board.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    @Test
    public void hiringListPagesOnScrollAndOpensAnAd() {
        JobActivity board = open(1221);
        MenuRobot.waitFor(() -> MenuRobot.rowTitles(board).size() == 3);
        ListView list = list(board);
        // The scroll listener is driven by hand: first visible 0 and a visible count equal to the
        // total count say the last row is on screen, then the idle state ends the fling, as a
        // user's scroll would.
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        scroll.onScroll(list, 0, list.getCount(), list.getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The first page held 3 rows; the next one adds 2, giving 5.
        MenuRobot.waitFor(() -> MenuRobot.rowTitles(board).size() == 5);
        assertEquals(Arrays.asList("餐厅招聘服务员两名", "书店招店员", "花店招学徒", "面包房招烘焙助理", "快递站招分拣员"),
                MenuRobot.rowTitles(board));

        // Position 2 opens the second title, 书店招店员, so one leading position comes before the rows
        // here.
        list.performItemClick(null, 2, list.getItemIdAtPosition(2));
        // Robolectric records started activities instead of launching them, so the detail screen
        // is started from the recorded intent.
        Intent detail = shadowOf(board).getNextStartedActivity();
        WorkContentActivity ad = MenuRobot.start(WorkContentActivity.class, detail);
        assertEquals("书店招店员一名，会用电脑，周末可休一天。电话 13800000002。",
                ((TextView) ad.findViewById(R.id.page1)).getText().toString());
        // On the ad screen the commentCount button places the call: its ACTION_CALL intent carries
        // a tel: URI with the number taken from the ad text.
        Button call = ad.findViewById(R.id.commentCount);
        call.performClick();
        Intent dial = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
        // For a job ad the copy button puts only the phone number on the clipboard, not the whole
        // ad text.
        ad.findViewById(R.id.morepage_clipboard_btn).performClick();
        ClipboardManager clip = (ClipboardManager) ad.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13800000002", clip.getPrimaryClip().getItemAt(0).getText().toString());
        ad.findViewById(R.id.morepage_share_btn).performClick();
        // Item 0 of the share dialog yields a chooser whose EXTRA_INTENT holds the send intent
        // with the ad text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent share = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("书店招店员一名"));
    }

    /**
     * Requiring the wanted view inside the newest showing dialog keeps a dialog that is about to
     * be replaced (login before register) from being returned.
     */
    static Dialog waitDialog(int viewId) {
        MenuRobot.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    static void type(Dialog dialog, int viewId, String text) {
        ((EditText) dialog.findViewById(viewId)).setText(text);
    }

    @Test
    public void registerLogsInThenLogoutLoginAndAutoLogin() {
        // Clears the shared login flag so the button starts as 登录 whatever an earlier test left.
        JobBoard.getInstance().setLogin(false);
        JobActivity board = open(1221);
        MenuRobot.waitFor(() -> MenuRobot.rowTitles(board).size() == 3);
        Button account = board.findViewById(R.id.second_bt);
        assertEquals("登录", account.getText().toString());
        account.performClick();
        // The login dialog's amhl_login_r button replaces it with the registration dialog.
        waitDialog(R.id.amhl_login_r).findViewById(R.id.amhl_login_r).performClick();
        Dialog register = waitDialog(R.id.confirm_tv);
        // Registration asks an arithmetic check; the answer 8 goes into confirm_et.
        assertEquals("3 + 5 等于多少？", ((TextView) register.findViewById(R.id.confirm_tv)).getText().toString());
        type(register, R.id.more_phone_number, "13900000011");
        type(register, R.id.password_et, "secret1");
        type(register, R.id.password_verify_et, "secret1");
        type(register, R.id.confirm_et, "8");
        register.findViewById(R.id.more_register_bt).performClick();
        // The button turns to 退出 only once registration has also logged the user in.
        MenuRobot.waitFor(() -> "退出".equals(account.getText().toString()));
        assertTrue(ShadowToast.showedToast("注册成功"));

        // While logged in, the same button logs out.
        account.performClick();
        MenuRobot.waitFor(() -> "登录".equals(account.getText().toString()));
        account.performClick();
        Dialog login = waitDialog(R.id.amhl_login);
        // The login dialog comes back filled with the registered number, and logging in succeeds
        // without typing a password, so the registration's credentials are kept.
        assertEquals("13900000011", ((EditText) login.findViewById(R.id.amhl_username)).getText().toString());
        login.findViewById(R.id.amhl_login).performClick();
        MenuRobot.waitFor(() -> "退出".equals(account.getText().toString()));
        assertEquals(board.getString(R.string.amhl_login_success), ShadowToast.getTextOfLatestToast());

        // With the flag cleared, a newly opened board still turns its button to 退出 by itself: it
        // logs in again from the kept credentials.
        JobBoard.getInstance().setLogin(false);
        Button again = open(1222).findViewById(R.id.second_bt);
        MenuRobot.waitFor(() -> "退出".equals(again.getText().toString()));
    }

    @Test
    public void loggedInUserPostsAJobAd() {
        JobBoard.getInstance().setLogin(false);
        JobActivity board = open(1222);
        Button post = board.findViewById(R.id.pull_first_bt);
        assertEquals(board.getString(R.string.cy_job_title), post.getText().toString());
        // Posting while logged out shows the login dialog instead of the post form.
        post.performClick();
        Dialog login = waitDialog(R.id.amhl_login);
        type(login, R.id.amhl_username, "13900000012");
        type(login, R.id.amhl_password, "secret2");
        login.findViewById(R.id.amhl_login).performClick();
        // Waits on the singleton's flag rather than a button text, since this screen's post button
        // keeps its title.
        MenuRobot.waitFor(() -> JobBoard.getInstance().isLogin());

        post.performClick();
        Dialog form = waitDialog(R.id.amhl_post_commit);
        type(form, R.id.amhl_post_title, "求职：图书管理员");
        type(form, R.id.post_job_phone, "13900000012");
        type(form, R.id.amhl_post_body, "会分类上架，求图书馆工作。");
        form.findViewById(R.id.amhl_post_commit).performClick();
        // A successful post is announced as waiting for a check, not as published.
        MenuRobot.waitFor(() -> board.getString(R.string.post_new_success_wait_check).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listIsReadAloud() {
        // Selects speech engine type 1 and creates it; the engine's init listener is then given
        // SUCCESS by hand, as a started engine would report.
        Gorilla.getInstance().updateTtsType(1);
        Gorilla.getInstance().getTtsEngine().changeTts();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // an item is still being read when next is pressed (a voice takes seconds; here it would end at the next looper turn)
        ShadowTextToSpeech.getLastTextToSpeechInstance().setOnUtteranceProgressListener(null);
        JobActivity board = open(1222);
        MenuRobot.waitFor(() -> MenuRobot.rowTitles(board).size() == 2);
        // first_bt starts reading the list from its first row and shows the reading dialog.
        board.findViewById(R.id.first_bt).performClick();
        MenuRobot.idle();
        assertTrue(tts.getLastSpokenText(), tts.getLastSpokenText().startsWith("求职：仓库管理"));
        Dialog reading = ShadowDialog.getLatestDialog();
        // Next moves to the second item while the first is still being read.
        reading.findViewById(R.id.auto_read_next_item).performClick();
        MenuRobot.waitFor(() -> tts.getLastSpokenText().startsWith("求职：家教"));
        // Return closes the reading dialog.
        reading.findViewById(R.id.auto_read_return).performClick();
        MenuRobot.idle();
        assertEquals(false, reading.isShowing());
    }
}
