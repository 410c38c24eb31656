/*
 * Helpers shared by the music tests. device readies the application so that MusicActivity can list
 * and play songs, and open reaches that screen from the home menu. The remaining helpers click
 * rows, row buttons and dialog items, and each click is followed by idle so the screen's response
 * is present when the caller looks. Tests call device before open. Row indexes passed to these
 * helpers count data rows only, and the list's header count is added to turn them into list
 * positions.
 */
package com.xm.gorilla.music;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;
import com.xm.gorilla.service.MediaService;
import com.xm.gorilla.ui.HomeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import standin.WebStandIn;

/** Test support for the music screen: the device it plays on, the site config, its list and dialogs. */
final class MusicRobot {

    /**
     * The duration in milliseconds that the shadow media player reports for every source: 120000
     * ms is two minutes.
     */
    static final int TRACK_MS = 120000;

    private MusicRobot() {
    }

    /** Storage permission, a bound MediaService, audio files of TRACK_MS, and the site config as Splash loads it. */
    static MediaService device() {
        WebStandIn.start();
        Application app = Gorilla.getInstance();
        // The grant is made on the application's shadow, so checks of this permission see it as
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every data source reports TRACK_MS as its duration, with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        // The service is built directly, and its binder is registered for its ComponentName, so a
        // bindService from the app gets this same service.
        MediaService service = Robolectric.buildService(MediaService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaService.class), service.onBind(null));
        // the app's storage folder, made at its first start (the database opened by an earlier test lives elsewhere)
        new File(Gorilla.storageRoot).mkdirs();
        // Run and joined so that the site config is stored before device returns.
        MenuRobot.runAndJoin(() -> MusicSiteUpdater.init(app));
        return service;
    }

    /** The music screen, opened from its row (type 134) on the home screen. */
    static MusicActivity open() {
        // The one-element array lets the lambda hand back the home screen it opens.
        HomeActivity[] home = new HomeActivity[1];
        // the home screen's version check answers before the music screen opens
        MenuRobot.runAndJoin(() -> home[0] = MenuRobot.openHome("root"));
        return MenuRobot.start(MusicActivity.class, MenuRobot.clickType(home[0], 134, -1));
    }

    /**
     * Waiting for a given first title, and not just any rows, keeps rows left from a previous
     * category from satisfying the wait.
     */
    static List<String> waitRows(MusicActivity screen, String first) {
        MenuRobot.waitFor(() -> {
            List<String> rows = MenuRobot.rowTitles(screen);
            return !rows.isEmpty() && rows.get(0).equals(first);
        });
        return MenuRobot.rowTitles(screen);
    }

    static ListView list(MusicActivity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    static void clickRow(MusicActivity screen, int row) {
        ListView list = list(screen);
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        MenuRobot.idle();
    }

    /** The row as the list binds it now (its download button shows the current status). */
    static View rowView(MusicActivity screen, int row) {
        ListView list = list(screen);
        // getView with no convertView binds a fresh row. Its button therefore reflects the song's
        // status at call time.
        return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
    }

    /** The items of the dialog a button opens. */
    static List<String> dialogItems(MusicActivity screen, int buttonId) {
        screen.findViewById(buttonId).performClick();
        MenuRobot.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            items.add(dialog.getListView().getAdapter().getItem(i).toString());
        }
        // Dismissed so that a later getLatestAlertDialog lookup finds the next dialog and not this
        // one.
        dialog.dismiss();
        return items;
    }

    /** The label of a row's download button (download, cancel, delete by the song's status). */
    static String button(MusicActivity screen, int row) {
        return ((Button) rowView(screen, row).findViewById(R.id.delete_bt)).getText().toString();
    }

    static void clickButton(MusicActivity screen, int row) {
        // The click goes to the button on a freshly bound row view, the same one that button
        // reads.
        rowView(screen, row).findViewById(R.id.delete_bt).performClick();
        MenuRobot.idle();
    }

    /** Clicks a button that opens an item dialog, then the item at the given position. */
    static void choose(MusicActivity screen, int buttonId, int item) {
        screen.findViewById(buttonId).performClick();
        MenuRobot.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        MenuRobot.idle();
    }
}
