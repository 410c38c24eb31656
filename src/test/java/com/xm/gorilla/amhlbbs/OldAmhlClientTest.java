/*
 * Drives the amhl.vip forum screens along one user path: the new-thread list, a thread's posts,
 * favourites and history, forum search, and then the jobs pages. There is no menu row to reach
 * these screens, so each one is started directly with an Intent. The test waits with
 * MenuRobot.waitFor until the list adapter reaches the expected count, then follows each click by
 * reading the Intent the screen recorded. The favourites and history checks only pass after the
 * thread was opened and kept earlier in the same test, so the steps must stay in this order.
 */
package com.xm.gorilla.amhlbbs;

import static com.xm.gorilla.bbs.ForumScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older amhl.vip client: no menu row opens its screens, so each starts with the extras its code reads. */
@RunWith(RobolectricTestRunner.class)
public class OldAmhlClientTest {

    /**
     * Sent as the "table" extra by screen(), so every forum screen in the test gets the same
     * value.
     */
    static final String TABLE = "AmhlTable";

    /**
     * Puts the extras table, url, level and title on an Intent for the given screen. The url may
     * be null, as it is for the favourites and history screens, which load no address.
     */
    static Intent screen(Class<? extends Activity> screen, String url, int level) {
        return new Intent(Gorilla.getInstance(), screen).putExtra("table", TABLE).putExtra("url", url)
                .putExtra("level", level).putExtra("title", "澳门花园");
    }

    /**
     * Inflates the row at that position through the adapter, with no recycled view, and reads the
     * text of the given view id. If the row has no TextView with that id, this throws instead of
     * returning empty text.
     */
    static String text(ListView list, int position, int field) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(field)).getText().toString();
    }

    /**
     * Returns 0 while the screen has not set an adapter yet, so waitFor conditions can poll before
     * the list loads instead of failing with a NullPointerException.
     */
    static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void postsFavouritesHistorySearchAndJobs() {
        MenuRobot.openGroup("bbs");
        PostListActivity topics = MenuRobot.start(PostListActivity.class,
                screen(PostListActivity.class, "http://amhl.vip/forum.php?mod=guide&view=newthread", 0));
        ListView topicList = topics.findViewById(R.id.hxyl_list);
        MenuRobot.waitFor(() -> count(topicList) == 4);
        assertEquals("街坊茶聚：周末去哪里饮茶", text(topicList, 0, R.id.hxyl_title));
        click(topicList, 0);
        // Robolectric only records the Intent a click starts. The test reads that Intent and
        // starts the thread screen itself with it.
        Intent open = shadowOf(topics).getNextStartedActivity();
        assertEquals("http://amhl.vip/thread-1-1-1.html", open.getStringExtra("url"));

        // the thread's posts; a post's menu keeps the thread among the favourites
        PostContentActivity thread = MenuRobot.start(PostContentActivity.class, open);
        ListView posts = thread.findViewById(R.id.post_content__list);
        MenuRobot.waitFor(() -> count(posts) == 4);
        assertTrue(text(posts, 1, R.id.hxyl_summary).contains("两个朋友"));
        click(posts, 1);
        // The favourite menu entry is pressed after post 1 is selected; the favourites screen
        // below shows the thread this step kept.
        press(R.id.MENU_FAVORITY);
        toast(R.string.amhl_menu_favority_tip);

        // There is no waitFor here because the favourites rows do not come from the network. Row 0
        // can be read as soon as the screen is started.
        FavoritesActivity favourites = MenuRobot.start(FavoritesActivity.class, screen(FavoritesActivity.class, null, 0));
        ListView kept = favourites.findViewById(R.id.hxyl_list);
        assertEquals("街坊茶聚：周末去哪里饮茶", text(kept, 0, R.id.hxyl_title));
        click(kept, 0);
        assertEquals("http://amhl.vip/thread-1-1-1.html", shadowOf(favourites).getNextStartedActivity().getStringExtra("url"));

        HistoryListActivity history = MenuRobot.start(HistoryListActivity.class, screen(HistoryListActivity.class, null, 0));
        ListView read = history.findViewById(R.id.hxyl_list);
        assertEquals("街坊茶聚：周末去哪里饮茶", text(read, 0, R.id.hxyl_title));
        click(read, 0);
        assertEquals("http://amhl.vip/thread-1-1-1.html", shadowOf(history).getNextStartedActivity().getStringExtra("url"));

        // search
        AmhlSearchActivity search = MenuRobot.start(AmhlSearchActivity.class,
                screen(AmhlSearchActivity.class, "http://amhl.vip/search.php?mod=forum", 0));
        MenuRobot.idle();
        ((EditText) search.findViewById(R.id.amhl_search_editText)).setText("茶");
        search.findViewById(R.id.amhl_search_editButton).performClick();
        ListView found = list(search);
        MenuRobot.waitFor(() -> rows(found) == 3);
        click(found, 3);
        assertEquals("http://amhl.vip/thread-3-1-1.html", shadowOf(search).getNextStartedActivity().getStringExtra("url"));

        // jobs (www.amhl.net): the list, then one job with its phone number
        WorkActivity jobs = MenuRobot.start(WorkActivity.class,
                new Intent().putExtra("url", "http://www.amhl.net/zhaopin/list.html").putExtra("title", "招聘"));
        ListView jobList = jobs.findViewById(R.id.hxyl_list);
        MenuRobot.waitFor(() -> count(jobList) == 2);
        assertEquals("书店诚聘店员（兼职）", text(jobList, 1, R.id.hxyl_title));
        click(jobList, 0);
        // The job detail screen is started from the Intent the jobs list recorded when row 0 was
        // clicked.
        WorkInfoActivity job = MenuRobot.start(WorkInfoActivity.class, shadowOf(jobs).getNextStartedActivity());
        Button call = job.findViewById(R.id.commentCount);
        // The phone number appears on the call button's text only after the detail page has
        // loaded, so the test polls for it.
        MenuRobot.waitFor(() -> call.getText().toString().contains("13800001111"));
        assertTrue(((TextView) job.findViewById(R.id.page1)).getText().toString().contains("点心师傅"));
    }
}
