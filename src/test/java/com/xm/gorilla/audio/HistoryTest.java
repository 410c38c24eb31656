/*
 * Checks the play history screen. A track played for ten seconds is listed and, when reopened from
 * history, resumes at that position; rows can be deleted one at a time or all at once. Tracks are
 * played through AudioRobot.playFromAlbumRank, and the stores are emptied before each test so
 * plays from earlier tests do not show.
 */
package com.xm.gorilla.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;
import com.xm.gorilla.audio.ui.PlayActivity;
import com.xm.gorilla.audio.ui.PlayHistoryActivity;
import com.xm.gorilla.service.MediaService;
import com.xm.gorilla.ui.IndexListActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Play history (1322): resume where playing stopped; delete one; clear all. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void emptyHistory() {
        AudioRobot.clearStores();
    }

    private static PlayHistoryActivity openHistory() {
        IndexListActivity menu = MenuRobot.openGroup("audio");
        return MenuRobot.start(PlayHistoryActivity.class, MenuRobot.clickType(menu, 1322, -1));
    }

    @Test
    public void playedTrackResumesAtItsSavedPosition() {
        MediaService service = AudioRobot.playerDevice();
        PlayActivity player = AudioRobot.playFromAlbumRank(0, 1);
        // Moves the main looper's clock ten seconds while the track plays, which is the 10000 ms
        // position checked at the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        player.finish();
        MenuRobot.idle();

        // A new device replaces the service, so the position read at the end comes from the
        // resumed playback.
        service = AudioRobot.playerDevice();
        PlayHistoryActivity history = openHistory();
        assertTrue(AudioRobot.titles(history).get(0).startsWith("第二集"));
        AudioRobot.click(history, 0);
        // The history click starts the player only after its own work on the looper. The test
        // polls with peek, which leaves the Intent in place for next to take.
        MenuRobot.waitFor(() -> shadowOf(history).peekNextStartedActivity() != null);
        PlayActivity resumed = AudioRobot.next(history, PlayActivity.class);
        AudioRobot.waitTitle(resumed, "第二集");
        assertEquals(10000, service.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void historyRowsAreDeletedOneOrAll() {
        AudioRobot.playerDevice();
        AudioRobot.playFromAlbumRank(0, 0);
        AudioRobot.playFromAlbumRank(1, 0);
        PlayHistoryActivity history = openHistory();
        assertEquals(2, AudioRobot.titles(history).size());
        ListView list = AudioRobot.list(history);
        // Clicks the delete button on a freshly inflated view of row 1; the list then shows one
        // title.
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete_bt).performClick();
        MenuRobot.idle();
        assertEquals(history.getString(R.string.content_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AudioRobot.titles(history).size());

        history.findViewById(R.id.del_all).performClick();
        // Deleting all closes the screen. The menu entry then returns no Intent and shows the
        // empty-history toast instead.
        assertTrue(history.isFinishing());
        IndexListActivity menu = MenuRobot.openGroup("audio");
        assertNull(MenuRobot.clickType(menu, 1322, -1));
        assertEquals(menu.getString(R.string.no_collect_story), ShadowToast.getTextOfLatestToast());
    }
}
