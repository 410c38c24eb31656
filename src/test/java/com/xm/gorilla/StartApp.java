/*
 * Launches the app through MenuRobot, checks that the first screen is HomeActivity, and prints a
 * header with the app name and the row count, followed by the title of each menu row.
 */
package com.xm.gorilla;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.xm.gorilla.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * README's start command (not a test of the default run): starts the app from its launcher with the web
 * stand-in up, runs the main looper until HomeActivity shows, and prints the menu that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity home = MenuRobot.startApp();
        assertTrue(home instanceof HomeActivity);
        ListView list = home.findViewById(R.id.index_list);
        StringBuilder screen = new StringBuilder("== " + home.getString(R.string.app_name) + ": "
                + list.getCount() + " menu entries ==\n");
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh through the adapter with no recycled view, so every title is
            // read, even for rows the ListView never laid out.
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.index_title);
            screen.append(title.getText()).append('\n');
        }
        System.out.print(screen);
    }
}
