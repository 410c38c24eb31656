/*
 * Walks two audio sources from the audio menu group down to a playing track and checks what the
 * bound MediaService was handed. Each test opens a menu entry with clickType, starts the screen it
 * returns, then alternates AudioRobot.waitRows, click and next down one level at a time. The
 * own-books tests also cover three other cases: a paid chapter that only shows a toast, a category
 * whose book list request fails, and album and author search on one SearchActivity.
 */
package com.xm.gorilla.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;
import com.xm.gorilla.audio.ui.FirstListActivity;
import com.xm.gorilla.audio.ui.PlayActivity;
import com.xm.gorilla.audio.ui.SearchActivity;
import com.xm.gorilla.audio.ui.SecondActivity;
import com.xm.gorilla.audio.ui.ThirdActivity;
import com.xm.gorilla.service.MediaService;
import com.xm.gorilla.ui.IndexListActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** PingShu (5tps, https GB2312 pages) and the app's own audio books (CyAudioSource on the music host). */
@RunWith(RobolectricTestRunner.class)
public class BookSitesTest {

    @Test
    public void pingShuBooksPlayThroughTheLinkResolver() {
        // Must come before the player starts, so PlayActivity binds to this service and the test
        // can read the address it was given.
        MediaService service = AudioRobot.playerDevice();
        IndexListActivity menu = MenuRobot.openGroup("audio");
        FirstListActivity kinds = MenuRobot.start(FirstListActivity.class, MenuRobot.clickType(menu, 1800, -1));
        // dh-3 links, then the nav bar without its first (home) link, then dh-2
        assertEquals(Arrays.asList("相声", "评书", "小说", "有声读物"), AudioRobot.waitRows(kinds));
        AudioRobot.click(kinds, 1);
        SecondActivity books = AudioRobot.next(kinds, SecondActivity.class);
        assertEquals(Arrays.asList("杨家将故事", "小镇奇谈"), AudioRobot.waitRows(books));
        AudioRobot.click(books, 0);
        ThirdActivity episodes = AudioRobot.next(books, ThirdActivity.class);
        assertEquals(Arrays.asList("第1回", "第2回", "第3回"), AudioRobot.waitRows(episodes));
        AudioRobot.click(episodes, 1);
        PlayActivity player = AudioRobot.next(episodes, PlayActivity.class);
        TextView name = player.findViewById(R.id.name);
        MenuRobot.waitFor(() -> "第2回".equals(name.getText().toString()));
        // Checks both the resolved file address and the referrer that goes with it on the
        // service's AudioRefer.
        assertEquals("https://www.5tps.vip/stub-audio/episode.mp3", service.getAudioRefer().getUrl());
        assertEquals("https://www.5tps.vip/", service.getAudioRefer().getRefer());
    }

    @Test
    public void ownAudioBooksShowPaidTipsAndPlayFreeChapters() {
        MediaService service = AudioRobot.playerDevice();
        IndexListActivity menu = MenuRobot.openGroup("audio");
        FirstListActivity categories = MenuRobot.start(FirstListActivity.class, MenuRobot.clickType(menu, 20021, -1));
        assertEquals(Arrays.asList("悬疑", "历史", "科幻"), AudioRobot.waitRows(categories));
        AudioRobot.click(categories, 0);
        SecondActivity books = AudioRobot.next(categories, SecondActivity.class);
        assertTrue(AudioRobot.waitRows(books).get(0).startsWith("雾中小镇"));
        AudioRobot.click(books, 0);
        ThirdActivity chapters = AudioRobot.next(books, ThirdActivity.class);
        assertEquals(Arrays.asList("第一章", "第二章", "第三章"), AudioRobot.waitRows(chapters));
        AudioRobot.click(chapters, 2);
        // The third chapter shows only the price toast; the next line checks that no screen was
        // started.
        assertEquals("需要付费:20分，才能收听!", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(chapters).getNextStartedActivity() == null);
        // Chapter 0 opens the player, whose source is the chapter's mp3 on the music host.
        AudioRobot.click(chapters, 0);
        PlayActivity player = AudioRobot.next(chapters, PlayActivity.class);
        TextView name = player.findViewById(R.id.name);
        MenuRobot.waitFor(() -> "第一章".equals(name.getText().toString()));
        assertEquals("http://music.appserver.example/music/stub-audio/50101.mp3", service.getAudioRefer().getUrl());
    }

    @Test
    public void missingBookListShowsTheNetworkErrorAndCloses() {
        // This test plays nothing, so it needs no playerDevice.
        FirstListActivity categories = MenuRobot.start(FirstListActivity.class,
                MenuRobot.clickType(MenuRobot.openGroup("audio"), 20021, -1));
        AudioRobot.waitRows(categories);
        // the server has no book list for this category: a 404
        AudioRobot.click(categories, 2);
        SecondActivity books = AudioRobot.next(categories, SecondActivity.class);
        // The books screen finishes itself after the failed request. Once isFinishing is true, the
        // latest toast must be the HTTP error string.
        MenuRobot.waitFor(books::isFinishing);
        assertEquals(books.getString(R.string.http_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownAudioBookSearchOpensChapters() {
        IndexListActivity menu = MenuRobot.openGroup("audio");
        SearchActivity search = MenuRobot.start(SearchActivity.class, MenuRobot.clickType(menu, 20022, -1));
        ((EditText) search.findViewById(R.id.hima_search_editText)).setText("小镇");
        search.findViewById(R.id.hima_search_album).performClick();
        assertTrue(AudioRobot.waitRows(search).get(0).startsWith("雾中小镇"));
        AudioRobot.click(search, 0);
        ThirdActivity chapters = AudioRobot.next(search, ThirdActivity.class);
        assertEquals(3, AudioRobot.waitRows(chapters).size());

        // after browsing a category, the author search shows its results alone
        FirstListActivity categories = MenuRobot.start(FirstListActivity.class, MenuRobot.clickType(menu, 20021, -1));
        AudioRobot.waitRows(categories);
        AudioRobot.click(categories, 0);
        SecondActivity books = AudioRobot.next(categories, SecondActivity.class);
        // The category shows two books, so the single row after the author search proves those
        // books did not leak into the search list.
        assertEquals(2, AudioRobot.waitRows(books).size());
        search.findViewById(R.id.hima_search_author).performClick();
        // The search list is already non-empty from the album search, so waitRows cannot detect
        // the new result. The closing of the latest dialog marks the end of the request instead.
        Dialog searching = ShadowDialog.getLatestDialog();
        MenuRobot.waitFor(() -> !searching.isShowing());
        assertEquals(1, AudioRobot.titles(search).size());
    }
}
