/*
 * Exercises the Sina blog section through rows of the blog menu group, with one test per flow.
 * list and article start a screen from an Intent, taken from MenuRobot.clickType or
 * NewsSourcesTest.click, and block until rows or article text are present, so assertions never
 * read an empty screen. Login and register run through the latest dialog, filled with fill and
 * submitted with press. waitForToast clears the toast record after a match, so each wait needs a
 * toast of its own.
 */
package com.xm.gorilla.blogsina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;
import com.xm.gorilla.news.NewsSourcesTest;
import com.xm.gorilla.ui.AboutActivity;
import com.xm.gorilla.ui.CommentListActivity;
import com.xm.gorilla.ui.IndexListActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Sina blog from its menu rows: lists, an article with like, subscribe, owner and comments, login, register, search. */
@RunWith(RobolectricTestRunner.class)
public class SinaBlogTest {

    /**
     * Returns only once the list shows at least one row title, so callers can read rows at once.
     */
    static AboutActivity.MainListActivityOld list(Intent intent) {
        AboutActivity.MainListActivityOld list = MenuRobot.start(AboutActivity.MainListActivityOld.class, intent);
        MenuRobot.waitFor(() -> !MenuRobot.rowTitles(list).isEmpty());
        return list;
    }

    /**
     * The view must be a TextView. Any other view throws ClassCastException.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * NewsSourcesTest.click takes the row and the expected activity class. The returned screen has
     * a non-empty page1 before this method returns.
     */
    static BlogContentActivity article(Activity list, int row) {
        BlogContentActivity content = MenuRobot.start(BlogContentActivity.class, NewsSourcesTest.click(list, row, BlogContentActivity.class));
        MenuRobot.waitFor(() -> text(content, R.id.page1).length() > 0);
        return content;
    }

    static void fill(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    /**
     * idle after the click lets the dialogs and toasts it causes appear before the caller looks
     * for them.
     */
    static void press(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        MenuRobot.idle();
    }

    /**
     * The reset makes a later wait for the same text need a new toast.
     */
    static void waitForToast(String text) {
        MenuRobot.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /**
     * The row view is built from the adapter with no convertView instead of being read from
     * laid-out children, so it works for rows that are off screen. position is an adapter
     * position.
     */
    static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.mob_title)).getText().toString();
    }

    @Test
    public void recommendedArticleOwnerAndComments() {
        IndexListActivity menu = MenuRobot.openGroup("blog");
        AboutActivity.MainListActivityOld list = list(MenuRobot.clickType(menu, 101, -1));
        List<String> rows = NewsSourcesTest.shown(list);
        assertEquals(2, rows.size());
        // Each shown row joins the title and summary with a "|" and ends with the read, comment
        // and like counts. The first row has 320 reads, 2 comments and 15 likes.
        assertTrue(rows.get(0), rows.get(0).contains("种菜的第一年|今年在院子里开了两畦菜地") && rows.get(0).endsWith("320阅读 2评论 15喜欢 "));
        // more pages on, and the row at index 2 is the first one past the two shown before.
        assertTrue(NewsSourcesTest.more(list).get(2).endsWith("给菜地搭架子"));

        BlogContentActivity content = article(list, 0);
        assertTrue(text(content, R.id.page1).contains("种了番茄、生菜和一排葱"));
        assertEquals("评论 2", text(content, R.id.commentCount));
        // The owner link opens another list, the blogger's own articles, with three rows.
        content.findViewById(R.id.blog_owner).performClick();
        MenuRobot.idle();
        rows = NewsSourcesTest.shown(list(shadowOf(content).getNextStartedActivity()));
        assertEquals(3, rows.size());
        assertTrue(rows.get(2), rows.get(2).contains("秋天收的南瓜|最大的一个南瓜有十二斤。"));

        // Tapping the comment count opens CommentListActivity. It shows the two comments that the
        // "评论 2" label promised.
        content.findViewById(R.id.commentCount).performClick();
        MenuRobot.idle();
        CommentListActivity comments = MenuRobot.start(CommentListActivity.class, shadowOf(content).getNextStartedActivity());
        MenuRobot.waitFor(() -> NewsSourcesTest.shown(comments).size() == 2);
        assertTrue(NewsSourcesTest.shown(comments).get(0).contains("阳台园丁\n    生菜好种，番茄要注意打杈。"));
    }

    @Test
    public void subscriptionsAndFavouritesBehindLoginThenLikeAndSubscribe() {
        IndexListActivity menu = MenuRobot.openGroup("blog");
        // While logged out, the 1011 row opens no screen and returns null. Instead it leaves the
        // login dialog, which is taken as the latest dialog.
        assertNull(MenuRobot.clickType(menu, 1011, -1));
        Dialog login = ShadowDialog.getLatestDialog();
        fill(login, R.id.amhl_username, "13800000001");
        fill(login, R.id.amhl_password, "secret");
        press(login, R.id.amhl_login);
        waitForToast(menu.getString(R.string.amhl_login_success));

        // After login, the same row opens, with one subscribed feed.
        List<String> feeds = NewsSourcesTest.shown(list(MenuRobot.clickType(menu, 1011, -1)));
        assertEquals(1, feeds.size());
        assertTrue(feeds.get(0).contains("种菜的第一年"));
        AboutActivity.MainListActivityOld favourites = list(MenuRobot.clickType(menu, 1012, -1));
        assertTrue(NewsSourcesTest.shown(favourites).get(0).contains("沿着老运河走一圈|周末沿着老运河走了十公里。"));

        BlogContentActivity content = article(favourites, 0);
        // The content descriptions carry the current state. Before any tap they offer subscribe
        // and add-to-like. After each tap and its success toast, they switch to the remove and
        // delete labels.
        assertEquals(menu.getString(R.string.sina_blog_subscribe), content.findViewById(R.id.image_sub).getContentDescription());
        assertEquals(menu.getString(R.string.add_2_like), content.findViewById(R.id.image_like).getContentDescription());
        content.findViewById(R.id.image_like).performClick();
        waitForToast(menu.getString(R.string.action_success));
        assertEquals(menu.getString(R.string.like_remove), content.findViewById(R.id.image_like).getContentDescription());
        content.findViewById(R.id.image_sub).performClick();
        waitForToast(menu.getString(R.string.action_success));
        assertEquals(menu.getString(R.string.sina_blog_subscribe_delete), content.findViewById(R.id.image_sub).getContentDescription());
    }

    @Test
    public void registerByPhoneFromTheLoginDialog() {
        IndexListActivity menu = MenuRobot.openGroup("blog");
        // The 1012 row also asks for login. amhl_login_r in the login dialog swaps it for the
        // phone register dialog.
        assertNull(MenuRobot.clickType(menu, 1012, -1));
        press(ShadowDialog.getLatestDialog(), R.id.amhl_login_r);
        Dialog register = ShadowDialog.getLatestDialog();
        fill(register, R.id.more_phone_number, "13800000002");
        // The code is requested before the fields are filled, and 123456 is then entered as the
        // code.
        press(register, R.id.more_verify_code_bt);
        fill(register, R.id.verify_code_et, "123456");
        fill(register, R.id.pass_word_et, "secret");
        press(register, R.id.amhl_login);
        waitForToast(menu.getString(R.string.register_success_tip));
        // the login form again
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.amhl_password) != null);
    }

    @Test
    public void searchBloggersThenTheirArticles() {
        IndexListActivity menu = MenuRobot.openGroup("blog");
        BlogSearchActivity search = MenuRobot.start(BlogSearchActivity.class, MenuRobot.clickType(menu, 1010, -1));
        ListView results = search.findViewById(R.id.search_result_list);
        // Rows are read only after the adapter is set. Position 1 is read as an adapter position.
        MenuRobot.waitFor(() -> results.getAdapter() != null);
        assertEquals("城市散步者 VIP", title(results, 1));
        ((EditText) search.findViewById(R.id.track_search_editText)).setText("山居");
        MenuRobot.waitFor(() -> title(results, 1).equals("山居岁月"));
        // The first click on position 0 narrows the results to one entry. A second click on it
        // opens that blogger's article list.
        results.performItemClick(null, 0, 0);
        MenuRobot.waitFor(() -> results.getAdapter().getCount() == 1);
        results.performItemClick(null, 0, 0);
        MenuRobot.idle();
        List<String> articles = NewsSourcesTest.shown(list(shadowOf(search).getNextStartedActivity()));
        assertTrue(articles.get(0).contains("种菜的第一年"));
    }

    /** The mobile blog list and its article page, which nothing opens: started with the extras their code reads. */
    @Test
    public void mobileBlogListAndPageStartedWithTheirExtras() {
        // the list parser reads the menu row last clicked (the blog's 101 row)
        MenuRobot.clickType(MenuRobot.openGroup("blog"), 101, -1);
        // The extras are the table, title, baseUrl, url and params that the list reads.
        Intent intent = new Intent().putExtra("table", "BlogSinaMobileTable").putExtra("title", "新浪博客")
                .putExtra("baseUrl", "http://api.mp.sina.com.cn/").putExtra("url", "blog/feed_list").putExtra("params", "1");
        BlogSinaActivity list = MenuRobot.start(BlogSinaActivity.class, intent);
        ListView rows = NewsSourcesTest.list(list);
        // a placeholder row ("loading") until the parsed rows come
        MenuRobot.waitFor(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);
        // Index 1 of the row titles is the second parsed row.
        assertEquals("运河边的早市", MenuRobot.rowTitles(list).get(1));
        BlogSinaMobPageAcvitity page = MenuRobot.start(BlogSinaMobPageAcvitity.class, NewsSourcesTest.click(list, 0, BlogSinaMobPageAcvitity.class));
        MenuRobot.waitFor(() -> text(page, R.id.page1).contains("新芽"));
        // The page text starts with the title, then CRLF, then the source and timestamp joined by
        // "|".
        assertTrue(text(page, R.id.page1).startsWith("院子里的第一场雨\r\n山居笔记|2024-05-01 08:00"));
    }
}
