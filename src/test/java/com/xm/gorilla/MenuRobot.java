package com.xm.gorilla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.xm.gorilla.ui.IndexListActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import standin.WebStandIn;

/** Test support: walks the app's menus as a user does, with the web stand-in up. */
public final class MenuRobot {

    private MenuRobot() {
    }

    /** The menu group as HomeActivity or a type 0 row opens it. */
    public static IndexListActivity openGroup(String menuTag) {
        WebStandIn.start();
        Intent intent = new Intent(Gorilla.getInstance(), IndexListActivity.class).putExtra("menu_tag", menuTag);
        return Robolectric.buildActivity(IndexListActivity.class, intent).setup().get();
    }

    /** Clicks the first row of the given type (and menu_index, when not negative); returns the intent it started. */
    public static Intent clickType(IndexListActivity menu, int type, int menuIndex) {
        ListView list = menu.findViewById(R.id.index_list);
        Cursor rows = Gorilla.getInstance().getIndexAdapter().getMenuCursor(menu.getIntent().getStringExtra("menu_tag"));
        int position = -1;
        for (int i = 0; rows.moveToPosition(i); i++) {
            if (rows.getInt(rows.getColumnIndex("type")) == type
                    && (menuIndex < 0 || rows.getInt(rows.getColumnIndex("menu_index")) == menuIndex)) {
                position = i;
                break;
            }
        }
        rows.close();
        if (position < 0) {
            throw new AssertionError("no menu row of type " + type);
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
        long end = System.currentTimeMillis() + 15000;
        while (true) {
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

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
