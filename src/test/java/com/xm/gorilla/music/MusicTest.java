/*
 * Robolectric tests drive the music screen and the cached-page player through their views,
 * checking site and category lists, song rows, search, playback controls, downloads and the
 * hand-off to the playing service. Every test calls MusicRobot.device() before opening a screen,
 * then waits on row titles or view text rather than asserting at once, because lists and songs
 * load asynchronously. Playback checks read the ShadowMediaPlayer of the mediaPlayer held by the
 * MediaService that device() returns. The cached-page tests start MediaPlayService by hand from
 * the intent the screen started, since Robolectric only records started services and does not run
 * them.
 */
package com.xm.gorilla.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.MediaPlayService;
import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;
import com.xm.gorilla.database.ManagerRegistry;
import com.xm.gorilla.service.MediaService;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @Test
    public void siteListComesFromTheConfigReadAtStart() {
        // Both stores are emptied first, so the labels and site list asserted below cannot be left
        // over from stored rows.
        ManagerRegistry.getGrCategoryManager().deleteAll();
        ManagerRegistry.getGrSiteManager().deleteAll();
        MusicRobot.device();
        MusicActivity music = MusicRobot.open();
        // The first site is shown on the category button and its first category on the
        // sub-category button.
        assertEquals("酷我音乐", ((Button) music.findViewById(R.id.categoryBt)).getText().toString());
        assertEquals("新歌榜", ((Button) music.findViewById(R.id.suCategoryBt)).getText().toString());
        // Position 0 of this dialog is local music, which the later tests pick with choose(music,
        // R.id.categoryBt, 0).
        assertEquals(Arrays.asList("本地音乐", "酷我音乐", "百度音乐", "QQ音乐", "5sing原创", "伴奏"),
                MusicRobot.dialogItems(music, R.id.categoryBt));
    }

    @Test
    public void eachSiteAndCategoryShowsItsSongs() {
        MusicRobot.device();
        MusicActivity music = MusicRobot.open();
        // waitRows waits until the given title is listed, then returns all row titles; the default
        // site's first category holds four songs.
        assertEquals(Arrays.asList("晨光小路", "雨后的站台", "纸飞机", "海边的风"), MusicRobot.waitRows(music, "晨光小路"));
        // Index 1 of the sub-category dialog is the default site's second category.
        MusicRobot.choose(music, R.id.suCategoryBt, 1);
        MusicRobot.waitRows(music, "长街");
        // Entries are indexed by the site's position in the category dialog; positions 0 and 1
        // stay null because the loop starts at 2. For example, site 3 must show 风起的时候 as its first
        // row.
        String[] firsts = {null, null, "山间小溪", "风起的时候", "写给远方的信", "晨光小路 伴奏"};
        for (int site = 2; site < firsts.length; site++) {
            MusicRobot.choose(music, R.id.categoryBt, site);
            MusicRobot.waitRows(music, firsts[site]);
        }
        // Going back to site 2 and then choosing category 1 checks that the sub-category dialog
        // follows the current site: its second entry is labelled 热歌榜.
        MusicRobot.choose(music, R.id.categoryBt, 2);
        MusicRobot.waitRows(music, "山间小溪");
        MusicRobot.choose(music, R.id.suCategoryBt, 1);
        assertEquals("热歌榜", ((Button) music.findViewById(R.id.suCategoryBt)).getText().toString());
        MusicRobot.waitRows(music, "麦田守望");
    }

    @Test
    public void searchShowsTheSiteResultsButNotOnLocalMusic() {
        MusicRobot.device();
        MusicActivity music = MusicRobot.open();
        MusicRobot.waitRows(music, "晨光小路");
        ((EditText) music.findViewById(R.id.searchEt)).setText("夜航");
        // The search runs on the text in searchEt against the site that is currently chosen.
        music.findViewById(R.id.searchBt).performClick();
        assertEquals(Arrays.asList("夜航船", "旧相册"), MusicRobot.waitRows(music, "夜航船"));
        // On local music (position 0) the same click runs no search and only shows the
        // local_no_search toast.
        MusicRobot.choose(music, R.id.categoryBt, 0);
        music.findViewById(R.id.searchBt).performClick();
        assertEquals(music.getString(R.string.local_no_search), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerFollowsButtonsModesTimerAndHeadset() {
        // The returned service is the one whose mediaPlayer is shadowed below.
        MediaService service = MusicRobot.device();
        MusicActivity music = MusicRobot.open();
        MusicRobot.waitRows(music, "晨光小路");
        TextView name = music.findViewById(R.id.name);
        MusicRobot.clickRow(music, 0);
        // The name view changes only once the clicked song has loaded, so the test waits on it
        // rather than asserting right away.
        MenuRobot.waitFor(() -> name.getText().toString().equals("晨光小路"));
        ShadowMediaPlayer player = shadowOf(service.mediaPlayer);
        // The first row's audio address must be the player's data source.
        assertEquals(DataSource.toDataSource("http://music-api.example/audio/kw1001.mp3"), player.getDataSource());
        music.findViewById(R.id.nextBtn).performClick();
        MenuRobot.waitFor(() -> name.getText().toString().equals("雨后的站台"));
        music.findViewById(R.id.lastBtn).performClick();
        MenuRobot.waitFor(() -> name.getText().toString().equals("晨光小路"));

        // In the default mode, a finished song moves the player on to the next row.
        player.invokeCompletionListener();
        MenuRobot.waitFor(() -> name.getText().toString().equals("雨后的站台"));
        // After mode 1 is chosen on first_bt, a finished song starts again: the name stays, so the
        // wait is on the player state instead.
        MusicRobot.choose(music, R.id.first_bt, 1);
        player.invokeCompletionListener();
        MenuRobot.waitFor(() -> player.getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals("雨后的站台", name.getText().toString());

        // One seek-forward click must put the position at least 30000 ms in.
        music.findViewById(R.id.seekForwardBtn).performClick();
        MenuRobot.idle();
        assertTrue(player.getCurrentPositionRaw() >= 30000);

        // Choosing timer option 1 shows the countdown text.
        MusicRobot.choose(music, R.id.timer_bt, 1);
        TextView timer = music.findViewById(R.id.timer_info_tx);
        assertEquals(View.VISIBLE, timer.getVisibility());
        // Advancing the main looper by 90 seconds lets the timer fire: the player is paused and
        // the countdown text is hidden again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        assertEquals(View.INVISIBLE, timer.getVisibility());

        Gorilla app = Gorilla.getInstance();
        // A headset-hook key release sent as a media-button broadcast resumes the paused player.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)));
        MenuRobot.idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // A headset-plug broadcast with state 0 pauses it again.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        MenuRobot.idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
    }

    @Test
    public void downloadedSongShowsUnderLocalMusicUntilDeleted() {
        MusicRobot.device();
        MusicActivity music = MusicRobot.open();
        MusicRobot.waitRows(music, "晨光小路");
        // The first row's action button reads 下载 before any download.
        assertEquals("下载", MusicRobot.button(music, 0));
        MusicRobot.clickButton(music, 0);
        MenuRobot.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("删除", MusicRobot.button(music, 0));
        File file = new File(MusicSite.musicDir, "晨光小路.mp3");
        // The saved file must have the same length as the stub file that the audio address is
        // served from.
        assertEquals(new File("/work/main/stubs/web/music-api.example/audio/kw1001.mp3").length(), file.length());

        List<Runnable> held = new ArrayList<>();
        // Routing AsyncTask work into held without running it keeps the second row's download in
        // progress, so its cancel button can be checked.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MusicRobot.clickButton(music, 1);
        // The click has queued its task once held is no longer empty.
        MenuRobot.waitFor(() -> !held.isEmpty());
        assertEquals("取消下载", MusicRobot.button(music, 1));
        // A second click on the same button cancels, shows the toast and restores the 下载 label.
        MusicRobot.clickButton(music, 1);
        assertEquals("已取消下载", ShadowToast.getTextOfLatestToast());
        assertEquals("下载", MusicRobot.button(music, 1));
        // Resetting the executor lets later steps and tests run their tasks again.
        ShadowPausedAsyncTask.reset();

        MusicRobot.choose(music, R.id.categoryBt, 0);
        // Local music lists only the downloaded song; the cancelled one never reached the music
        // folder.
        assertEquals(Arrays.asList("晨光小路"), MusicRobot.waitRows(music, "晨光小路"));
        // On local music the row button deletes: the file goes and the list ends up empty.
        MusicRobot.clickButton(music, 0);
        assertTrue(ShadowToast.showedToast("已删除"));
        assertFalse(file.exists());
        assertEquals(Arrays.asList(), MenuRobot.rowTitles(music));
    }

    /** The player of a cached page (CommonListActivity type 12) on two songs, kw1001 and kw1002. */
    private static com.xm.gorilla.ui.MusicPlayActivity cachedPagePlayer() {
        MusicRobot.device();
        Gorilla app = Gorilla.getInstance();
        // Each entry is a title and the name of its audio file.
        String[][] rows = {{"晨光小路", "kw1001"}, {"雨后的站台", "kw1002"}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            // Every row has the same type and hashcode, so the player picks them out as one page
            // by the hashcode 12012 it is given below.
            values.put("type", 12);
            values.put("hashcode", 12012);
            values.put("title", row[0]);
            values.put("baseUrl", "");
            // This url is what the player later hands to MediaPlayService as its "file" extra.
            values.put("url", "http://music-api.example/audio/" + row[1] + ".mp3");
            values.put("params", "");
            app.getCacheAdapter().insert("CacheTable", values);
        }
        Intent intent = new Intent(app, com.xm.gorilla.ui.MusicPlayActivity.class)
                .putExtra("hashcode", 12012).putExtra("table", "CacheTable").putExtra("idContent", 0);
        return MenuRobot.start(com.xm.gorilla.ui.MusicPlayActivity.class, intent);
    }

    @Test
    public void cachedPagePlayerPlaysItsRowsThroughMediaPlayService() {
        com.xm.gorilla.ui.MusicPlayActivity player = cachedPagePlayer();
        Gorilla app = Gorilla.getInstance();
        TextView name = player.findViewById(R.id.name);
        // The screen has only asked for MediaPlayService; the test builds it from that recorded
        // intent and delivers the start command with start id 1.
        ServiceController<MediaPlayService> service = Robolectric.buildService(MediaPlayService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        MenuRobot.waitFor(() -> name.getText().toString().equals("晨光小路"));
        player.findViewById(R.id.nextBtn).performClick();
        MenuRobot.idle();
        // The next button starts the service again, this time with the second row's address, and
        // that intent is delivered with start id 2.
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals("http://music-api.example/audio/kw1002.mp3", next.getStringExtra("file"));
        service.withIntent(next).startCommand(0, 2);
        MenuRobot.waitFor(() -> name.getText().toString().equals("雨后的站台"));
    }

    /** A song the player cannot prepare is skipped: the service tells the screen, which switches to the next song. */
    @Test
    public void aSongThatFailsToPrepareMovesThePlayerOn() {
        // Preparing the first song's data source now throws, so the service cannot play it.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://music-api.example/audio/kw1001.mp3"),
                new IOException("unreadable"));
        cachedPagePlayer();
        Gorilla app = Gorilla.getInstance();
        Robolectric.buildService(MediaPlayService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // After the failure the screen starts the service again, and that intent must carry the
        // second song.
        MenuRobot.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals("http://music-api.example/audio/kw1002.mp3", shadowOf(app).getNextStartedService().getStringExtra("file"));
    }
}
