/*
 * Exercises the audio screens from the audio menu group: browsing categories down to a playing
 * track, a tag with no albums, rank lists, the album rank, and search by album, track and author.
 * Every test opens a menu entry with clickType and starts the screen from the Intent it returns.
 * It then steps down with AudioRobot.waitRows, click and next, checking the titles each level
 * shows.
 */
package com.xm.gorilla.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;
import com.xm.gorilla.audio.ui.FirstListActivity;
import com.xm.gorilla.audio.ui.PlayActivity;
import com.xm.gorilla.audio.ui.RootActivity;
import com.xm.gorilla.audio.ui.SearchActivity;
import com.xm.gorilla.audio.ui.SecondActivity;
import com.xm.gorilla.audio.ui.ThirdActivity;
import com.xm.gorilla.ui.IndexListActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HimaTest {

    @Test
    public void categoriesLeadToAPlayingTrack() {
        // Only this test plays a track, so only it sets up the player device.
        AudioRobot.playerDevice();
        IndexListActivity menu = MenuRobot.openGroup("audio");
        RootActivity root = MenuRobot.start(RootActivity.class, MenuRobot.clickType(menu, 1320, -1));
        // the paid category is left out
        assertEquals(Arrays.asList("有声故事", "相声小品"), AudioRobot.waitRows(root));
        AudioRobot.click(root, 0);
        FirstListActivity tags = AudioRobot.next(root, FirstListActivity.class);
        assertEquals(Arrays.asList("童话", "寓言"), AudioRobot.waitRows(tags));
        AudioRobot.click(tags, 0);
        SecondActivity albums = AudioRobot.next(tags, SecondActivity.class);
        assertTrue(AudioRobot.waitRows(albums).get(0).contains("山间小屋"));
        AudioRobot.click(albums, 0);
        ThirdActivity tracks = AudioRobot.next(albums, ThirdActivity.class);
        // Row 1 is matched by prefix because the row text starts with the track title and can
        // carry more after it.
        assertTrue(AudioRobot.waitRows(tracks).get(1).startsWith("第二集 午后"));
        AudioRobot.click(tracks, 1);
        PlayActivity player = AudioRobot.next(tracks, PlayActivity.class);
        TextView name = player.findViewById(R.id.name);
        MenuRobot.waitFor(() -> name.getText().toString().startsWith("第二集 午后"));
    }

    @Test
    public void tagWithoutAlbumsShowsNoContent() {
        IndexListActivity menu = MenuRobot.openGroup("audio");
        RootActivity root = MenuRobot.start(RootActivity.class, MenuRobot.clickType(menu, 1320, -1));
        AudioRobot.waitRows(root);
        AudioRobot.click(root, 0);
        FirstListActivity tags = AudioRobot.next(root, FirstListActivity.class);
        AudioRobot.waitRows(tags);
        AudioRobot.click(tags, 1);
        SecondActivity albums = AudioRobot.next(tags, SecondActivity.class);
        // An empty album list still shows one row, the no-content string, and waitRows returns it
        // as a title.
        assertEquals(Arrays.asList(albums.getString(R.string.hima_no_content)), AudioRobot.waitRows(albums));
    }

    @Test
    public void rankListsOpenTheirAlbums() {
        IndexListActivity menu = MenuRobot.openGroup("audio");
        FirstListActivity ranks = MenuRobot.start(FirstListActivity.class, MenuRobot.clickType(menu, 132, 2));
        // the synthetic overall rank leads, then the reply's categories
        assertEquals(Arrays.asList("总榜", "有声书榜", "音乐榜"), AudioRobot.waitRows(ranks));
        // Row 1 is the first category from the reply, because the overall rank is placed before
        // it.
        AudioRobot.click(ranks, 1);
        SecondActivity albums = AudioRobot.next(ranks, SecondActivity.class);
        assertTrue(AudioRobot.waitRows(albums).get(1).contains("海边灯塔"));
        AudioRobot.click(albums, 1);
        ThirdActivity tracks = AudioRobot.next(albums, ThirdActivity.class);
        assertEquals(3, AudioRobot.waitRows(tracks).size());
    }

    @Test
    public void albumRankOpensTracks() {
        IndexListActivity menu = MenuRobot.openGroup("audio");
        SecondActivity albums = MenuRobot.start(SecondActivity.class, MenuRobot.clickType(menu, 1325, -1));
        assertTrue(AudioRobot.waitRows(albums).get(0).contains("山间小屋"));
        AudioRobot.click(albums, 0);
        ThirdActivity tracks = AudioRobot.next(albums, ThirdActivity.class);
        assertTrue(AudioRobot.waitRows(tracks).get(0).startsWith("第一集 清晨"));
        // The summary line above the tracks gives the same count as the three rows.
        assertEquals("共 3 集", ((TextView) tracks.findViewById(R.id.info_tx)).getText().toString());
    }

    @Test
    public void searchByAlbumTrackAndAuthor() {
        IndexListActivity menu = MenuRobot.openGroup("audio");
        SearchActivity search = MenuRobot.start(SearchActivity.class, MenuRobot.clickType(menu, 1321, -1));
        ((EditText) search.findViewById(R.id.hima_search_editText)).setText("山间");
        search.findViewById(R.id.hima_search_album).performClick();
        assertEquals(Arrays.asList("山间小屋"), AudioRobot.waitRows(search));
        AudioRobot.click(search, 0);
        ThirdActivity tracks = AudioRobot.next(search, ThirdActivity.class);
        assertEquals(3, AudioRobot.waitRows(tracks).size());

        // track search has no parser and no list: the answer shows nothing and closes the dialog
        search.findViewById(R.id.hima_search_track).performClick();
        // The latest dialog is fetched again on every poll, so the wait follows whichever dialog
        // the track search opened.
        MenuRobot.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The earlier album result has been cleared, so the list is now empty.
        assertTrue(AudioRobot.titles(search).isEmpty());

        search.findViewById(R.id.hima_search_author).performClick();
        // The author search fills the list with one author row, and clicking it opens that
        // author's albums in SecondActivity.
        assertEquals(Arrays.asList("林间说书人"), AudioRobot.waitRows(search));
        AudioRobot.click(search, 0);
        SecondActivity albums = AudioRobot.next(search, SecondActivity.class);
        assertTrue(AudioRobot.waitRows(albums).get(1).contains("海边灯塔"));
    }
}
