/*
 * Drives the audio player screen under Robolectric and checks the MediaService's MediaPlayer after
 * each user action. The actions covered are play and pause, 30-second skips, seeking, next and
 * previous tracks, advancing at a track's end, the sleep timer, the play-list dialog and the
 * headset key. Each test first calls openPlayer, which fills the service and player fields that
 * the checks read. Playback time passes only when play idles the main looper, so positions and
 * track ends follow from those calls. Each action is followed by an idle, so queued main-thread
 * work has run before the assertion.
 */
package com.xm.gorilla.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;
import com.xm.gorilla.audio.ui.PlayActivity;
import com.xm.gorilla.service.MediaService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** audio.ui.PlayActivity bound to service.MediaService, reached from the album rank (1325). */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Set by openPlayer; the tests read its mediaPlayer to see whether playback runs and where it
     * stands.
     */
    private MediaService service;
    private PlayActivity player;

    /**
     * Runs before every test, so nothing stored by an earlier test changes what the player shows.
     */
    @Before
    public void noDownloads() {
        AudioRobot.clearStores();
    }

    /**
     * The service is set up before the player is opened, and both fields must be set before any
     * test helper or assertion uses them; track picks the starting row of the album.
     */
    private void openPlayer(int track) {
        service = AudioRobot.playerDevice();
        player = AudioRobot.playFromAlbumRank(0, track);
    }

    private void waitTitle(String prefix) {
        AudioRobot.waitTitle(player, prefix);
    }

    /**
     * Advances the main looper's clock, running every delayed message due in that span, which is
     * how the tests let a track play on.
     */
    private static void play(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Idling after the click lets work the click posted, such as service calls and UI updates,
     * finish before the caller asserts.
     */
    private void click(int id) {
        player.findViewById(id).performClick();
        MenuRobot.idle();
    }

    @Test
    public void playPauseSkipAndSeek() {
        openPlayer(0);
        assertTrue(service.mediaPlayer.isPlaying());
        click(R.id.playBtn);
        assertFalse(service.mediaPlayer.isPlaying());
        assertEquals(player.getString(R.string.play), player.findViewById(R.id.playBtn).getContentDescription());
        click(R.id.playBtn);
        assertTrue(service.mediaPlayer.isPlaying());

        // Worked numbers: after 5 s the position is 5000 ms, and forward adds 30 s to give 35000;
        // one more second gives 36000, and backward takes 30 s off to give 6000.
        play(5);
        click(R.id.forwarddBtn);
        assertEquals(35000, service.mediaPlayer.getCurrentPosition());
        play(1);
        click(R.id.backwarddBtn);
        assertEquals(6000, service.mediaPlayer.getCurrentPosition());
        // within 30 s of the end, +30 s does nothing
        SeekBar seekBar = player.findViewById(R.id.seekbar);
        seekBar.setProgress(50000);
        // setProgress from code reports fromUser as false, so the listener is called directly with
        // true, as a user's drag would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50000, true);
        play(1);
        // The seek to 50000 ms plus one second of playback puts the bar at 51000.
        assertEquals(51000, seekBar.getProgress());
        click(R.id.forwarddBtn);
        assertEquals(51000, service.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void nextPreviousAndAutoNext() {
        // Starts on the second row, so next, previous and previous walk third, second, then first.
        openPlayer(1);
        click(R.id.nextBtn);
        waitTitle("第三集");
        click(R.id.lastBtn);
        waitTitle("第二集");
        click(R.id.lastBtn);
        waitTitle("第一集");
        // On the first track the previous button's description switches to the first_one text.
        assertEquals(player.getString(R.string.first_one), player.findViewById(R.id.lastBtn).getContentDescription());
        // a track played to its end starts the next one
        play(AudioRobot.TRACK_MS / 1000 + 1);
        waitTitle("第二集");
        assertTrue(service.mediaPlayer.isPlaying());
    }

    @Test
    public void sleepTimerPausesBeforeTheTrackEnds() {
        openPlayer(0);
        click(R.id.timer_bt);
        // "播完当前声音": stop 5 s before the end of this track
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        TextView timerInfo = player.findViewById(R.id.timer_info_tx);
        assertEquals(View.VISIBLE, timerInfo.getVisibility());
        // In whole seconds this lands past the stop point 5 s before the end but short of the end
        // itself, so the pause comes from the timer and not from completion; the title staying on
        // the first track confirms no advance.
        play(AudioRobot.TRACK_MS / 1000 - 4);
        assertFalse(service.mediaPlayer.isPlaying());
        assertEquals(View.INVISIBLE, timerInfo.getVisibility());
        waitTitle("第一集");
    }

    @Test
    public void playListDialogJumpsAndReversesTheOrder() {
        openPlayer(0);
        click(R.id.back_list);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = ((PullToRefreshListView) dialog.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The dialog lists the album's three tracks.
        assertEquals(3, AudioRobot.titles(list).size());
        // Positions count the pull list's header, so position 2 is the album's second track.
        list.performItemClick(null, 2, list.getItemIdAtPosition(2));
        waitTitle("第二集");

        dialog.findViewById(R.id.reverse_bt).performClick();
        // the album is fetched again newest first, and its first track plays
        MenuRobot.waitFor(() -> AudioRobot.titles(list).get(0).startsWith("第三集"));
        waitTitle("第三集");
        click(R.id.nextBtn);
        waitTitle("第二集");
        // After the reversed order, next from the third track lands on the second, whose stub URL
        // the service now holds.
        assertEquals("http://mobile.ximalaya.com/stub-audio/800002.mp3", service.getAudioRefer().getUrl());
    }

    @Test
    public void headsetKeyTogglesPlayback() {
        openPlayer(0);
        // The same ACTION_UP headset-hook event is sent twice; the first pauses and the second
        // resumes.
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        Gorilla.getInstance().sendBroadcast(key);
        MenuRobot.idle();
        assertFalse(service.mediaPlayer.isPlaying());
        Gorilla.getInstance().sendBroadcast(key);
        MenuRobot.idle();
        assertTrue(service.mediaPlayer.isPlaying());
    }
}
