/*
 * Static helpers for Robolectric tests of the forum screens. They find the ListView inside a
 * screen's pull list, read a row's text, count real rows, and scroll or click as a user would.
 * They also act on the topmost dialog and wait for toasts. Positions passed to row and click count
 * the pull list's header, while rows leaves header and footers out. press, fill and login act only
 * on ShadowDialog's latest dialog, so the dialog that should receive them must be the last one
 * shown.
 */
package com.xm.gorilla.bbs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test support for the forum screens: their pull lists, ForumDialog's forms and menus, toasts. */
public final class ForumScreens {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private ForumScreens() {
    }

    /**
     * The returned ListView includes the pull list's header and footers, and positions on it count
     * them.
     */
    public static ListView list(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    public static String row(ListView list, int position, int field) {
        // Building a row with a null convertView binds a fresh view, so its text can be read
        // without the row being on screen; field must name a TextView inside it.
        android.view.View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(field)).getText().toString();
    }

    /** Rows the adapter holds, without the pull list's header and footers. */
    public static int rows(ListView list) {
        // An adapter count of 5 with one header and one footer gives 3. A list with no adapter yet
        // counts as 0, so waits can poll before loading ends.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Scrolls to the end as a user does: the list's scroll listener sees the last row, then the fling stops. */
    public static void scrollToEnd(ListView list) {
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        // Passing the whole adapter count as the visible count puts the last row in view.
        int count = list.getAdapter().getCount();
        listener.onScroll(list, 0, count, count);
        // The idle state afterwards ends the scroll, as a fling coming to rest does.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    public static void click(ListView list, int position) {
        // The row's view is passed as null; the id comes from the list for that position.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        MenuRobot.idle();
    }

    /** Clicks a button of the dialog on top (ForumDialog's menus and forms). */
    public static void press(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        // Idling lets the click's work, such as a request or a new dialog, run before the caller
        // checks.
        MenuRobot.idle();
    }

    /**
     * Does not idle; the text is only read when a later press commits the form.
     */
    public static void fill(int field, String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(field)).setText(text);
    }

    public static void toast(int text) {
        String expected = Gorilla.getInstance().getString(text);
        // A matching toast left from an earlier step satisfies this at once, so callers reset
        // ShadowToast when the same text is expected twice.
        MenuRobot.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Fills ForumDialog's login form and waits for the screen's "logged in" toast. */
    public static void login() {
        fill(R.id.amhl_username, "小松鼠");
        fill(R.id.amhl_password, "secret");
        // Resetting first keeps an earlier login toast from passing the wait before this login
        // finishes.
        ShadowToast.reset();
        press(R.id.amhl_login);
        toast(R.string.amhl_login_success);
    }
}
