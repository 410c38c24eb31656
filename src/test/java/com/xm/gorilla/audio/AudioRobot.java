/*
 * Shared helpers for the Robolectric audio tests. They reset the process-wide stores and site
 * singletons, read and click rows of the pull-to-refresh lists, and turn the Intent a screen
 * recorded into the next started screen. Tests chain them: open a menu entry, waitRows, click,
 * next, and repeat down to PlayActivity. playerDevice must run before a player screen starts,
 * because it installs the media duration and the MediaService binding. downloadService and
 * forwardStarts deliver the start commands that Robolectric only records.
 */
package com.xm.gorilla.audio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;
import com.xm.gorilla.audio.DownloadService;
import com.xm.gorilla.audio.ui.PlayActivity;
import com.xm.gorilla.audio.ui.SecondActivity;
import com.xm.gorilla.audio.ui.ThirdActivity;
import com.xm.gorilla.database.ManagerRegistry;
import com.xm.gorilla.service.MediaService;
import com.xm.gorilla.util.SoundPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.gorilla.model.ChargeableRecord;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Test support for the audio screens: their lists, the next screen they open, the player's device. */
final class AudioRobot {

    /**
     * Duration in milliseconds that every media source reports through ShadowMediaPlayer: one
     * minute.
     */
    static final int TRACK_MS = 60000;

    private AudioRobot() {
    }

    /** Empties the audio tables that outlive a test (the stores are process-wide singletons). */
    static void clearStores() {
        ManagerRegistry.getDownloadingManager().deleteAll(ChargeableRecord.class);
        ManagerRegistry.getDownloadedManager().deleteAll();
        ManagerRegistry.getHistoryListManager().deleteAll();
        ManagerRegistry.getFavoriteListManager().deleteAll();
    }

    /** Drops the audio site singletons, so the next screen builds its site on this test's application. */
    static void freshSites() throws ReflectiveOperationException {
        // Uses reflection to set the private static field named instance to null on each listed
        // class. A class without that field makes this throw, and any site not in this array keeps
        // the instance an earlier test built.
        for (Class<?> site : new Class<?>[] {HimaSource.class, QingtingSite.class, PingShuAudio.class, CyAudioSource.class}) {
            Field instance = site.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    static ListView list(Activity screen) {
        // This is the list inside the pull-to-refresh widget. Its header and footer views take up
        // adapter positions, which titles and click correct for.
        return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** The titles the list shows (rows between the pull header and the footers). */
    static List<String> titles(Activity screen) {
        return titles(list(screen));
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // While the screen has not set an adapter yet, this returns an empty list, which lets
        // waitRows keep polling.
        if (adapter == null) {
            return titles;
        }
        // Skips the header and footer positions. With one header, five adapter entries and one
        // footer, positions 1 to 3 are read, giving three titles.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            TextView title = adapter.getView(i, null, list).findViewById(R.id.mob_title);
            titles.add(title.getText().toString());
        }
        return titles;
    }

    /** Waits until the screen's list shows rows, and returns their titles. */
    static List<String> waitRows(Activity screen) {
        // Returns as soon as at least one title is shown, then reads the titles again for the
        // caller.
        MenuRobot.waitFor(() -> !titles(screen).isEmpty());
        return titles(screen);
    }

    /** Clicks the row-th row (0 = first data row) as the user does. */
    static void click(Activity screen, int row) {
        ListView list = list(screen);
        // Converts a data row to an adapter position. With one pull header, row 0 clicks position
        // 1, and the id passed is the one the adapter reports for that position.
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        // Runs the main looper so the click's work, such as recording the next started screen, is
        // done before the caller looks.
        MenuRobot.idle();
    }

    /** Starts the screen that the given screen has just started, and returns it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with the recorded Intent in the message when nothing was started or a different
        // screen was started.
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", got " + intent);
        }
        return MenuRobot.start(screen, intent);
    }

    /** The download service, with the finish sound SplashActivity loads at launch. */
    static DownloadService downloadService() {
        SoundPlayer.loadResource();
        return Robolectric.buildService(DownloadService.class).create().get();
    }

    /** Plays a track of an album of the album rank (1325) as the user picks it; waits until it plays. */
    static PlayActivity playFromAlbumRank(int album, int track) {
        ThirdActivity tracks = albumRankTracks(album);
        click(tracks, track);
        PlayActivity player = next(tracks, PlayActivity.class);
        // The track index picks the expected title prefix, so only tracks 0 to 2 can be used; a
        // larger index throws ArrayIndexOutOfBoundsException.
        waitTitle(player, new String[] {"第一集", "第二集", "第三集"}[track]);
        return player;
    }

    /** The track list of an album of the album rank (1325). */
    static ThirdActivity albumRankTracks(int album) {
        SecondActivity albums = MenuRobot.start(SecondActivity.class,
                MenuRobot.clickType(MenuRobot.openGroup("audio"), 1325, -1));
        waitRows(albums);
        click(albums, album);
        ThirdActivity tracks = next(albums, ThirdActivity.class);
        waitRows(tracks);
        return tracks;
    }

    static void waitTitle(PlayActivity player, String prefix) {
        TextView name = player.findViewById(R.id.name);
        // Matches by prefix because the shown name can carry more text after the track title.
        MenuRobot.waitFor(() -> name.getText().toString().startsWith(prefix));
    }

    /** Hands the service the start commands the screens sent it, in order (Robolectric only records them). */
    static void forwardStarts(DownloadService service) {
        Intent intent;
        // Drains every recorded start request of the application, in order. Requests for other
        // services are taken off the queue and dropped.
        while ((intent = shadowOf(Gorilla.getInstance()).getNextStartedService()) != null) {
            if (DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
                // Every forwarded command is delivered with flags 0 and start id 1.
                service.onStartCommand(intent, 0, 1);
            }
        }
        // Lets work the service posted to the main looper run before the caller checks its state.
        MenuRobot.idle();
    }

    /** The device for the player: storage permission, a bound MediaService, audio files of TRACK_MS. */
    static MediaService playerDevice() {
        Application app = Gorilla.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every data source reports TRACK_MS as its duration, with a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        MediaService service = Robolectric.buildService(MediaService.class).create().get();
        // Routes bindService calls for MediaService to this instance's binder, so the screens play
        // on the same service the test returns and inspects.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaService.class), service.onBind(null));
        return service;
    }
}
