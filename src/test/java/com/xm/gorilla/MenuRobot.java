/*
 * Drives the app's screens in Robolectric tests as a user would. It opens IndexListActivity or
 * HomeActivity with a menu_tag extra, or it launches the package's launcher activity and follows
 * it to the next screen. The click helpers read the open screen's menu_tag, query Gorilla's index
 * adapter for that menu's rows, click the matching position in index_list and return the intent
 * the click started, which start() can then build. Work runs on the main looper, so idle() and
 * waitFor() pump queued tasks, and runAndJoin() waits for threads the app starts.
 */
package com.xm.gorilla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.ui.HomeActivity;
import com.xm.gorilla.ui.IndexListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import standin.WebStandIn;

/** Test support: walks the app's menus as a user does, with the web stand-in up. */
public final class MenuRobot {

    /**
     * Private because the class only has static helpers.
     */
    private MenuRobot() {
    }

    /** The menu group as HomeActivity or a type 0 row opens it. */
    public static IndexListActivity openGroup(String menuTag) {
        // Runs before the activity is built, so anything the screen does during setup() finds
        // WebStandIn already started.
        WebStandIn.start();
        Intent intent = new Intent(Gorilla.getInstance(), IndexListActivity.class).putExtra("menu_tag", menuTag);
        // setup() drives the activity through its start-up lifecycle before get() returns it.
        return Robolectric.buildActivity(IndexListActivity.class, intent).setup().get();
    }

    /** The home screen on a menu group, as SplashActivity opens it ("root"). */
    public static HomeActivity openHome(String menuTag) {
        WebStandIn.start();
        Intent intent = new Intent(Gorilla.getInstance(), HomeActivity.class).putExtra("menu_tag", menuTag);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** Starts the app from its launcher as the host does: its permissions granted, the launcher
     *  screen (SplashActivity) run until it opens the next screen; returns that screen, started. */
    public static Activity startApp() throws Exception {
        WebStandIn.start();
        android.app.Application app = Gorilla.getInstance();
        android.content.pm.PackageManager pm = app.getPackageManager();
        // Grants every permission the manifest requests, so permission checks made by the launcher
        // screen succeed.
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The first screen comes from the package manager's launch intent rather than a fixed
        // class, so the test follows whatever the manifest declares.
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Uses a one-slot array because the lambda can only capture effectively final locals; the
        // lambda stores the intent it finds there.
        Intent[] next = new Intent[1];
        // The launcher screen may start the next one later, so this polls until an intent appears
        // or waitFor gives up after 15 seconds.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
    }

    /** Clicks the first row of the given type (and menu_index, when not negative); returns the intent it started. */
    public static Intent clickType(Activity menu, int type, int menuIndex) {
        return clickTypeNth(menu, type, menuIndex, 0);
    }

    /** Clicks the nth (from 0, in menu order) row of the given type (and menu_index, when not negative). */
    public static Intent clickTypeNth(Activity menu, int type, int menuIndex, int nth) {
        ListView list = menu.findViewById(R.id.index_list);
        Cursor rows = Gorilla.getInstance().getIndexAdapter().getMenuCursor(menu.getIntent().getStringExtra("menu_tag"));
        int position = -1;
        // Stops when moveToPosition fails past the last row and uses the cursor index i as the
        // list position, so index_list must show the cursor rows in the same order with no header
        // rows. Example: for type 3 and nth 1 over rows of type 3, 1, 3, row 0 matches but nth--
        // sees 1; at row 1 the type test fails, so && skips the decrement; row 2 sees 0 and is
        // chosen.
        for (int i = 0; rows.moveToPosition(i); i++) {
            if (rows.getInt(rows.getColumnIndex("type")) == type
                    && (menuIndex < 0 || rows.getInt(rows.getColumnIndex("menu_index")) == menuIndex) && nth-- == 0) {
                position = i;
                break;
            }
        }
        rows.close();
        if (position < 0) {
            throw new AssertionError("no menu row of type " + type);
        }
        // The click handler receives a null view, so only the position and id are available to it.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        // Idles the main looper so work posted by the click runs before the started intent is
        // read.
        idle();
        // getNextStartedActivity takes the oldest started intent not yet read, or null if the
        // click started none.
        return shadowOf(menu).getNextStartedActivity();
    }

    /** Clicks the menu row with the given title; returns the intent it started. */
    public static Intent clickTitle(Activity menu, String title) {
        ListView list = menu.findViewById(R.id.index_list);
        Cursor rows = Gorilla.getInstance().getIndexAdapter().getMenuCursor(menu.getIntent().getStringExtra("menu_tag"));
        int position = -1;
        // Because the condition checks position < 0, the loop stops at the first match and the
        // earliest row wins when titles repeat; a null title argument throws NullPointerException
        // at equals.
        for (int i = 0; position < 0 && rows.moveToPosition(i); i++) {
            if (title.equals(rows.getString(rows.getColumnIndex("title")))) {
                position = i;
            }
        }
        rows.close();
        if (position < 0) {
            throw new AssertionError("no menu row " + title);
        }
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        idle();
        return shadowOf(menu).getNextStartedActivity();
    }

    /** Starts the screen an intent names, as Android does. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Sets a deadline 15000 ms after the call; with 20 ms sleeps that allows at most about 750
        // rounds, and fewer when idling takes time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles before each check, so posted work runs even when the condition is already
            // true.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The titles (R.id.mob_title) of a pull_refresh_list screen's rows, between its header and footers. */
    public static List<String> rowTitles(Activity screen) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Adapter positions include headers and footers, so the range skips them: with 1 header, 5
        // rows and 1 footer the count is 7 and i runs from 1 to 5. A null adapter yields an empty
        // list.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            // Builds each row view with no view to reuse, so titles are read without the list
            // having laid out its rows; a row without a mob_title TextView throws.
            titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.mob_title)).getText().toString());
        }
        return titles;
    }

    /** Runs the action, then waits for the plain threads it started (the app's updaters and loaders start them). */
    public static void runAndJoin(Runnable action) {
        // Takes a snapshot of live threads first, so only threads started during the action are
        // joined.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        action.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Java names threads created without a name Thread-N, so only those are selected;
            // named or pooled threads are not waited for, and threads that ended before the second
            // snapshot need no join.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                try {
                    // Waits at most 15 s per thread and carries on without failing if the thread
                    // is still running.
                    thread.join(15000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    public static void idle() {
        // Runs the tasks queued on the main looper; the click helpers and waitFor call it so that
        // posted work finishes before results are read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
