/*
 * Checks the job board's form rules and call-button rule, using open, list, waitDialog and type
 * from JobBoardTest. Each bad field is corrected in the same dialog, and submit is pressed again
 * to reach the next rule.
 */
package com.xm.gorilla.job;

import static com.xm.gorilla.job.JobBoardTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;
import com.xm.gorilla.ui.WorkContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The job board's rules: what its forms refuse before sending, and which ads can be called. */
@RunWith(RobolectricTestRunner.class)
public class JobBoardRulesTest {

    /**
     * The reset makes the assertion compare this click's toast and not an earlier one. isShowing
     * proves the form was refused and not closed.
     */
    static void submit(Dialog dialog, int button, int expectedToast) {
        ShadowToast.reset();
        dialog.findViewById(button).performClick();
        MenuRobot.idle();
        assertEquals(dialog.getContext().getString(expectedToast), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    /** Registration needs a mobile number, equal passwords and the sum's answer; an ad needs a mobile number and a text. */
    @Test
    public void registerAndPostFormsRefuseBadInput() {
        // Starts logged out so that the account button opens the login dialog, and from there the
        // register link.
        JobBoard.getInstance().setLogin(false);
        JobActivity board = open(1221);
        MenuRobot.waitFor(() -> MenuRobot.rowTitles(board).size() == 3);
        board.findViewById(R.id.second_bt).performClick();
        waitDialog(R.id.amhl_login_r).findViewById(R.id.amhl_login_r).performClick();
        Dialog register = waitDialog(R.id.confirm_tv);
        // "2888123" is not an accepted mobile number. After a valid 11-digit number, secret1
        // against secret2 fails the password match. With the passwords equal, the empty sum answer
        // is the next refusal.
        type(register, R.id.more_phone_number, "2888123");
        submit(register, R.id.more_register_bt, R.string.wrong_phone_number_tip);
        type(register, R.id.more_phone_number, "13900000021");
        type(register, R.id.password_et, "secret1");
        type(register, R.id.password_verify_et, "secret2");
        submit(register, R.id.more_register_bt, R.string.password_different_tip);
        type(register, R.id.password_verify_et, "secret1");
        submit(register, R.id.more_register_bt, R.string.more_sum_hint);
        // Closed so it isn't left open behind the post form.
        register.dismiss();

        // Set to logged in so that the post button opens the form directly, with no login first.
        JobBoard.getInstance().setLogin(true);
        board.findViewById(R.id.pull_first_bt).performClick();
        Dialog form = waitDialog(R.id.amhl_post_commit);
        type(form, R.id.amhl_post_title, "求职：司机");
        // The 8-digit number is refused. With a valid number, the empty body gives the no-content
        // refusal.
        type(form, R.id.post_job_phone, "28881234");
        submit(form, R.id.amhl_post_commit, R.string.wrong_phone_number_tip);
        type(form, R.id.post_job_phone, "13900000021");
        submit(form, R.id.amhl_post_commit, R.string.amhl_post_new_no_content);
    }

    /** An ad whose number is no 11-digit mobile number shows no call button. */
    @Test
    public void adWithoutAMobileNumberHasNoCallButton() {
        JobActivity board = open(1222);
        MenuRobot.waitFor(() -> MenuRobot.rowTitles(board).size() == 2);
        ListView rows = list(board);
        // Adapter position 2 is passed together with its item id, as a real tap would pass it.
        rows.performItemClick(null, 2, rows.getItemIdAtPosition(2));
        WorkContentActivity ad = MenuRobot.start(WorkContentActivity.class, shadowOf(board).getNextStartedActivity());
        assertTrue(((android.widget.TextView) ad.findViewById(R.id.page1)).getText().toString().contains("28881234"));
        // In this screen the call button is the commentCount view. Its visibility is INVISIBLE,
        // not GONE, when the ad's number is 28881234.
        assertEquals(View.INVISIBLE, ad.findViewById(R.id.commentCount).getVisibility());
    }
}
