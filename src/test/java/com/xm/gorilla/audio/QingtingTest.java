/*
 * Walks the Qingting screens from the audio menu under Robolectric. One path goes category,
 * attribute, album and program to the player, where a paid program only raises a toast. Another
 * opens a live station, whose screen starts a media service instead of playing itself. The
 * favourite button adds and removes the station, and the favourites list plays and deletes it.
 * Each screen is reached through the activity its predecessor started, and each check waits for
 * rows or text that arrive after the screen loads.
 */
package com.xm.gorilla.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.xm.gorilla.MediaPlayService;
import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;
import com.xm.gorilla.audio.ui.FavoriteActivity;
import com.xm.gorilla.audio.ui.FirstListActivity;
import com.xm.gorilla.audio.ui.PlayActivity;
import com.xm.gorilla.audio.ui.RootActivity;
import com.xm.gorilla.audio.ui.SecondActivity;
import com.xm.gorilla.audio.ui.ThirdActivity;
import com.xm.gorilla.ui.FMPlayActivity;
import com.xm.gorilla.ui.IndexListActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QingtingTest {

    /**
     * Clears stored favourites before every test, so the favourites list starts empty.
     */
    @Before
    public void noFavourites() {
        AudioRobot.clearStores();
    }

    @Test
    public void onDemandCategoriesPlayAFreeProgram() {
        AudioRobot.playerDevice();
        IndexListActivity menu = MenuRobot.openGroup("audio");
        // Menu type 1602 opens the on-demand root; clickType hands back the intent that start
        // launches.
        RootActivity root = MenuRobot.start(RootActivity.class, MenuRobot.clickType(menu, 1602, -1));
        // the page's first two links (home, categories) are no categories
        assertEquals(Arrays.asList("小说", "评书"), AudioRobot.waitRows(root));
        AudioRobot.click(root, 0);
        // Each next call takes the screen the previous one started after a row click.
        FirstListActivity attrs = AudioRobot.next(root, FirstListActivity.class);
        assertEquals(Arrays.asList("全部", "完结"), AudioRobot.waitRows(attrs));
        AudioRobot.click(attrs, 0);
        SecondActivity albums = AudioRobot.next(attrs, SecondActivity.class);
        assertEquals(Arrays.asList("雨夜来客", "北风与少年"), AudioRobot.waitRows(albums));
        AudioRobot.click(albums, 0);
        ThirdActivity programs = AudioRobot.next(albums, ThirdActivity.class);
        assertEquals(Arrays.asList("第1回", "第2回", "第3回"), AudioRobot.waitRows(programs));
        // The third program is paid: clicking it only shows the toast and opens no player, so the
        // next click on the first program is what starts PlayActivity.
        AudioRobot.click(programs, 2);
        assertEquals("付费章节，需要付费后，才能收听", ShadowToast.getTextOfLatestToast());
        AudioRobot.click(programs, 0);
        PlayActivity player = AudioRobot.next(programs, PlayActivity.class);
        TextView name = player.findViewById(R.id.name);
        // The player's name field fills in after the program loads, hence the wait.
        MenuRobot.waitFor(() -> "第1回".equals(name.getText().toString()));
    }

    /** Opens a live station from the 1600 row and waits until its live info shows. */
    private static FMPlayActivity openStation() {
        // Does not set up the player device, so a caller that needs playback must do that first.
        IndexListActivity menu = MenuRobot.openGroup("audio");
        FirstListActivity stations = MenuRobot.start(FirstListActivity.class, MenuRobot.clickType(menu, 1600, -1));
        assertEquals(Arrays.asList("城市之声", "音乐广播"), AudioRobot.waitRows(stations));
        AudioRobot.click(stations, 0);
        FMPlayActivity fm = AudioRobot.next(stations, FMPlayActivity.class);
        TextView summary = fm.findViewById(R.id.summary);
        MenuRobot.waitFor(() -> "早间新闻".equals(summary.getText().toString()));
        return fm;
    }

    @Test
    public void liveStationPlaysThroughTheServiceAndIsFavoured() {
        AudioRobot.playerDevice();
        FMPlayActivity fm = openStation();
        // The station screen does not play the stream itself; it starts a service with op 1 and
        // the stream URL in file.
        Intent play = shadowOf(fm).getNextStartedService();
        assertEquals(1, play.getIntExtra("op", 0));
        assertEquals("http://od.qingting.fm/live/386.mp3", play.getStringExtra("file"));
        // Robolectric does not run started services, so the test builds MediaPlayService from that
        // intent and delivers the start command.
        Robolectric.buildService(MediaPlayService.class, play).create().startCommand(0, 1);
        SeekBar seekBar = fm.findViewById(R.id.seekbar);
        // The seek bar's max reaches the stub track length once the service reports the stream's
        // duration.
        MenuRobot.waitFor(() -> seekBar.getMax() == AudioRobot.TRACK_MS);

        // The title_read button toggles the favourite, and its label flips between the add and
        // remove texts; two clicks leave the station not favoured.
        Button favourite = fm.findViewById(R.id.title_read);
        assertEquals(fm.getString(R.string.add_2_like_radio), favourite.getText().toString());
        favourite.performClick();
        assertEquals(fm.getString(R.string.like_remove), favourite.getText().toString());
        favourite.performClick();
        assertEquals(fm.getString(R.string.add_2_like_radio), favourite.getText().toString());
    }

    @Test
    public void favouriteStationsPlayAndAreDeleted() {
        // The single click here is what puts the station in the favourites list that follows.
        openStation().findViewById(R.id.title_read).performClick();

        IndexListActivity menu = MenuRobot.openGroup("audio");
        FavoriteActivity favourites = MenuRobot.start(FavoriteActivity.class, MenuRobot.clickType(menu, 1601, -1));
        assertEquals(Arrays.asList("城市之声"), AudioRobot.titles(favourites));
        AudioRobot.click(favourites, 0);
        FMPlayActivity fm = AudioRobot.next(favourites, FMPlayActivity.class);
        TextView summary = fm.findViewById(R.id.summary);
        MenuRobot.waitFor(() -> "早间新闻".equals(summary.getText().toString()));
        // Playing from the favourites starts the service with the same stream URL as the station
        // list.
        assertEquals("http://od.qingting.fm/live/386.mp3", shadowOf(fm).getNextStartedService().getStringExtra("file"));

        ListView list = AudioRobot.list(favourites);
        // Builds a row view through the adapter and clicks its delete button; after idling, the
        // list is empty and the empty-list info text shows.
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete_bt).performClick();
        MenuRobot.idle();
        assertTrue(AudioRobot.titles(favourites).isEmpty());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.item_info_tx).getVisibility());
    }
}
