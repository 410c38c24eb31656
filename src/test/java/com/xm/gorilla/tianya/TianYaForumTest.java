/*
 * One Robolectric test follows a forum thread from the bbs menu. The board lists threads and loads
 * more on scrolling to the end, and a thread loads its reply pages the same way. A check button
 * filters to the author's posts, the more dialog and a context menu copy to the clipboard, and
 * read-aloud speaks the posts. After the thread screen is destroyed, the history screen reopens it
 * where it was left. The list helpers come statically from ForumScreens.
 */
package com.xm.gorilla.tianya;

import static com.xm.gorilla.bbs.ForumScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;
import com.xm.gorilla.ui.IndexListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class TianYaForumTest {

    @Test
    public void boardThreadReadAloudAndHistory() {
        IndexListActivity menu = MenuRobot.openGroup("bbs");
        TianYaActivity board = MenuRobot.start(TianYaActivity.class, MenuRobot.clickType(menu, 104, -1));
        ListView threads = list(board);
        MenuRobot.waitFor(() -> rows(threads) == 3);
        assertEquals("在小城开一家旧书店的第三年", row(threads, 1, R.id.mob_title));
        scrollToEnd(threads);
        MenuRobot.waitFor(() -> rows(threads) == 4);
        assertEquals("老家的年夜饭菜单", row(threads, 4, R.id.mob_title));

        // a thread: its pages come in as the list scrolls
        click(threads, 1);
        Intent open = shadowOf(board).getNextStartedActivity();
        // Built through buildActivity rather than MenuRobot.start so it can be paused, stopped and
        // destroyed below; the history screen opened after that lists this thread.
        ActivityController<TianYaContentList> thread = Robolectric.buildActivity(TianYaContentList.class, open).setup();
        TianYaContentList content = thread.get();
        ListView replies = list(content);
        MenuRobot.waitFor(() -> rows(replies) == 3);
        assertTrue(row(replies, 1, R.id.mob_title).contains("楼主"));
        // The reply text must not show the raw imgstart marker.
        assertFalse(row(replies, 1, R.id.mob_moretext).contains("imgstart"));
        scrollToEnd(replies);
        // The next page adds two replies, making five data rows.
        MenuRobot.waitFor(() -> rows(replies) == 5);
        assertTrue(row(replies, 4, R.id.mob_title).contains("3楼"));

        // only the author's posts, then all again
        Button check = content.findViewById(R.id.tianya_check_bt);
        check.performClick();
        MenuRobot.waitFor(() -> rows(replies) == 3);
        check.performClick();
        MenuRobot.waitFor(() -> rows(replies) == 5);

        // the more dialog copies the thread's address; a row's context menu copies its text
        content.findViewById(R.id.tianya_more).performClick();
        MenuRobot.idle();
        // Item 1 copies the thread's address, which names the last page loaded, page 3.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ClipboardManager clipboard = (ClipboardManager) content.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("noteId=1001&pageNo=3"));
        // A menu item with id 0 whose menu info points at adapter position 2, the row whose text
        // is copied.
        RoboMenuItem copy = new RoboMenuItem(0) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 2, 0);
            }
        };
        content.onContextItemSelected(copy);
        assertEquals("支持，现在实体书店不容易。\n支持，现在实体书店不容易。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // read aloud, once a speech engine is chosen
        Gorilla.getInstance().updateTtsType(1);
        Gorilla.getInstance().getTtsEngine().changeTts();
        MenuRobot.idle();
        content.findViewById(R.id.title_read).performClick();
        MenuRobot.waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null
                && shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText() != null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertTrue(shadowOf(tts).getLastSpokenText().contains("书店老板"));
        press(R.id.auto_read_return);
        thread.pause().stop().destroy();

        // the history reopens the thread where it was left: page 3 comes next
        IndexListActivity menuAgain = MenuRobot.openGroup("bbs");
        TianYaLocalActivity history = MenuRobot.start(TianYaLocalActivity.class, MenuRobot.clickType(menuAgain, 1040, -1));
        ListView read = list(history);
        assertEquals(1, rows(read));
        assertEquals("在小城开一家旧书店的第三年", row(read, 1, R.id.mob_title));
        click(read, 1);
        // the kept rows show at once while page 1 is fetched again for the page count
        TianYaForumCache.getInstance().setPageCount(0);
        TianYaContentList again = MenuRobot.start(TianYaContentList.class, shadowOf(history).getNextStartedActivity());
        ListView kept = list(again);
        MenuRobot.waitFor(() -> rows(kept) == 5 && TianYaForumCache.getInstance().getPageCount() == 3);
        scrollToEnd(kept);
        MenuRobot.waitFor(() -> rows(kept) == 6);
        // The next page after the five kept rows adds the sixth.
        assertTrue(row(kept, 6, R.id.mob_moretext).contains("不亏钱"));
    }
}
