/*
 * Opens each news source from its row in the "news" menu and checks its first page, its next page,
 * an article with its copy and share buttons, and its comments. Static helpers shared with
 * NewsRulesTest build these steps: open starts a list screen, more scrolls it to the end, click
 * and article open a row, and openComments and comments open an article's comment screen. The
 * read-aloud tests choose a speech engine, replace the site singleton by reflection so it is made
 * on that engine, then wait on the site's read cursor until every listed row's article is fetched.
 * Expected titles and texts are the pages these sources receive in tests.
 */
package com.xm.gorilla.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;
import com.xm.gorilla.base.BaseSite;
import com.xm.gorilla.base.ListController;
import com.xm.gorilla.site.HistoryTodaySource;
import com.xm.gorilla.site.QtBlogListProvider;
import com.xm.gorilla.ui.AlbumListActivity;
import com.xm.gorilla.ui.CommentListActivity;
import com.xm.gorilla.ui.FirstListActivity;
import com.xm.gorilla.ui.IndexListActivity;
import com.xm.gorilla.ui.NewsContentActivity;
import com.xm.gorilla.ui.RootListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Each news source from its menu row: list and next page, an article (copy, share), its comments. */
@RunWith(RobolectricTestRunner.class)
public class NewsSourcesTest {

    /**
     * Scrolling, clicks and row lookups all go to the ListView inside the pull-to-refresh view.
     */
    public static ListView list(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** What each row shows (title, summary and more text), between the list's header and footers. */
    public static List<String> shown(Activity screen) {
        ListView list = list(screen);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Rows run from the header count up to the adapter count less the footers: with 1 header,
        // 4 rows and 1 footer the count is 6 and i takes 1 to 4. A null adapter gives an empty
        // list.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            // A null convertView makes the adapter build a fresh row view for each index.
            View row = adapter.getView(i, null, list);
            // An empty column still leaves its separator, so a row without more text ends in "|",
            // as the ifeng rows do.
            rows.add(((TextView) row.findViewById(R.id.mob_title)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.mob_summary)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.mob_moretext)).getText());
        }
        return rows;
    }

    /** Opens the news row of that type (and menu_index, or -1) and waits for the first page. */
    public static FirstListActivity open(int type, int menuIndex) {
        // The menu index -1 is passed on as it stands for rows with no index.
        IndexListActivity menu = MenuRobot.openGroup("news");
        FirstListActivity first = MenuRobot.start(FirstListActivity.class, MenuRobot.clickType(menu, type, menuIndex));
        // The first page is loaded asynchronously; any row at all means it has arrived.
        MenuRobot.waitFor(() -> !MenuRobot.rowTitles(first).isEmpty());
        return first;
    }

    /** Scrolls to the end as a user does (the last row seen, then the fling stops); waits for the list to grow. */
    public static List<String> more(Activity screen) {
        int before = MenuRobot.rowTitles(screen).size();
        ListView list = list(screen);
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        // The adapter count includes header and footer views, so the reported visible range
        // reaches past the last row.
        int count = list.getAdapter().getCount();
        listener.onScroll(list, 0, count, count);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Returns only once the list has grown, so a caller can index the new rows at once, such
        // as index 2 after a first page of 2.
        MenuRobot.waitFor(() -> MenuRobot.rowTitles(screen).size() > before);
        return MenuRobot.rowTitles(screen);
    }

    /** Clicks a row (0 = the first under the header) and returns the intent of the screen it opens. */
    public static Intent click(Activity screen, int row, Class<? extends Activity> next) {
        ListView list = list(screen);
        // Row 0 is the first row under the header: with one header it is list position 1.
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        // Lets the click's posted work run before the started intent is read.
        MenuRobot.idle();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // Checks that the row opened the expected screen class, such as AlbumListActivity for a
        // topic row.
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static String page(Activity content, int id) {
        return ((TextView) content.findViewById(id)).getText().toString();
    }

    /** Opens a row's article; copy puts its first page on the clipboard, share sends its text and address. */
    public static NewsContentActivity article(Activity screen, int row, String text) {
        NewsContentActivity content = MenuRobot.start(NewsContentActivity.class, click(screen, row, NewsContentActivity.class));
        // The article loads asynchronously; an empty page1 means it has not arrived.
        MenuRobot.waitFor(() -> page(content, R.id.page1).length() > 0);
        assertTrue(page(content, R.id.page1), page(content, R.id.page1).contains(text));
        content.findViewById(R.id.morepage_clipboard_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) content.getSystemService(Context.CLIPBOARD_SERVICE);
        // For news articles the copy button puts the whole first page on the clipboard.
        assertEquals(page(content, R.id.page1), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        content.findViewById(R.id.morepage_share_btn).performClick();
        // Choosing item 0 of the share dialog starts a chooser whose EXTRA_INTENT holds the send
        // intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent send = shadowOf(content).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains(text));
        // The shared text ends with a space and the current site's news address, read from
        // BaseSite.getSite() as a ListController.
        String address = ((ListController) BaseSite.getSite()).getNewsURL();
        assertTrue(shared, shared.endsWith(" " + address));
        return content;
    }

    /** The article's comment button (showing the count) opens the comment screen; returned once its first rows are shown. */
    public static ActivityController<CommentListActivity> openComments(NewsContentActivity content, String count) {
        TextView button = content.findViewById(R.id.commentCount);
        assertEquals(View.VISIBLE, button.getVisibility());
        // An empty count, as netEaseMobile passes, matches any button text.
        assertTrue(button.getText().toString(), button.getText().toString().contains(count));
        button.performClick();
        MenuRobot.idle();
        // setup() takes the comment screen through create, start and resume; the controller is
        // returned so the caller can page it and destroy it.
        ActivityController<CommentListActivity> controller = Robolectric.buildActivity(CommentListActivity.class,
                shadowOf(content).getNextStartedActivity()).setup();
        MenuRobot.waitFor(() -> !shown(controller.get()).isEmpty());
        return controller;
    }

    /** The comment screen's rows (see openComments); the screen is then left. */
    public static List<String> comments(NewsContentActivity content, String count) {
        ActivityController<CommentListActivity> controller = openComments(content, count);
        List<String> rows = shown(controller.get());
        // The comment screen is finished at once, so only its first rows are returned.
        controller.pause().stop().destroy();
        return rows;
    }

    public static void hasNoComments(NewsContentActivity content) {
        // INVISIBLE, not GONE: the button keeps its place in the layout.
        assertEquals(View.INVISIBLE, content.findViewById(R.id.commentCount).getVisibility());
    }

    public static String all(List<String> rows) {
        return String.join("\n", rows);
    }

    @Test
    public void sinaFeedsAndTheirComments() {
        FirstListActivity first = open(120, 1);
        assertEquals(Arrays.asList("河畔小城启用新图书馆 热", "春季马拉松报名开启", "图集：山间梯田进入插秧季 图"), MenuRobot.rowTitles(first));
        // The summary column shows the source name and its comment count.
        assertTrue(shown(first).get(0).contains("示例日报 3评论"));
        // Index 3 is the first row of the next page, after the first page's three.
        assertEquals("旧厂房改造成青年创业园", more(first).get(3));
        NewsContentActivity content = article(first, 0, "新馆共有三层");
        List<String> comments = comments(content, "3");
        assertTrue(all(comments), comments.get(0).startsWith("热门评论"));
        assertTrue(all(comments), all(comments).contains("放映厅要提前几天预约？"));
        // The second article's comment button is hidden, as it has no comments.
        hasNoComments(article(first, 1, "赛道"));

        // Another sina row, type 1200 at menu index 2, gives its own feed.
        assertEquals("示例公司发布季度报告", MenuRobot.rowTitles(open(1200, 2)).get(0));
    }

    @Test
    public void sinaJsonList() {
        FirstListActivity first = open(1201, -1);
        assertEquals(Arrays.asList("城东新建两座口袋公园", "地铁五号线试运行"), MenuRobot.rowTitles(first));
        hasNoComments(article(first, 0, "口袋公园"));
    }

    @Test
    public void tencentNewsTopicsAndComments() {
        FirstListActivity first = open(111, -1);
        assertEquals(Arrays.asList("老街改造完成 骑楼重新开放", "夜间公交新增三条线路", "专题：假期出行指南", "社区食堂推出老年助餐"),
                MenuRobot.rowTitles(first));
        assertEquals("湿地公园观鸟季开始", more(first).get(4));
        List<String> comments = comments(article(first, 0, "老街"), "2");
        assertTrue(all(comments), comments.get(1).contains("骑楼修好以后"));
        assertTrue(all(comments), all(comments).contains("石板路保留下来真好"));

        // Row 2 is a topic: it opens an album list of the topic's items rather than an article.
        Intent topicIntent = click(first, 2, AlbumListActivity.class);
        AlbumListActivity topic = MenuRobot.start(AlbumListActivity.class, topicIntent);
        MenuRobot.waitFor(() -> !MenuRobot.rowTitles(topic).isEmpty());
        assertEquals(Arrays.asList("高速路况提示", "热门景区实行预约"), MenuRobot.rowTitles(topic));
        NewsContentActivity content = article(topic, 0, "车流");
        // the topic's items: their own comments under the topic's hot ones
        comments = comments(content, "1");
        assertTrue(all(comments), comments.get(2).contains("准备早上五点出发"));
    }

    @Test
    public void netEaseMobile() {
        FirstListActivity first = open(100, 0);
        assertEquals(Arrays.asList("江边步道全线贯通", "本地高校开放实验室参观日"), MenuRobot.rowTitles(first));
        assertEquals("老城区完成雨污分流改造", more(first).get(2));
        // An empty count accepts whatever the comment button shows.
        List<String> comments = comments(article(first, 0, "六座公园"), "");
        assertTrue(all(comments), comments.get(0).contains("热门评论"));
        // a reply thread: the replier under the first poster, an unnamed poster shown as 火星网友
        assertTrue(all(comments), comments.get(2).contains("火星网友 网易浙江省杭州市网友\n驿站的饮水机很方便。"));
        // The replier's line follows the first poster's line inside the same comment row.
        assertTrue(all(comments), comments.get(2).contains("江边跑者 网易广东省广州市网友 2\n同感。"));
        assertTrue(all(comments), comments.get(4).contains("可以骑自行车吗？"));
    }

    @Test
    public void netEaseWeb() {
        FirstListActivity first = open(129, -1);
        assertEquals(Arrays.asList("城市书房夜间开放延长到十点", "新能源公交占比超过九成"), MenuRobot.rowTitles(first));
        hasNoComments(article(first, 0, "城市书房"));
    }

    @Test
    public void ifengWithCommentCounts() {
        FirstListActivity first = open(125, 1);
        assertEquals(Arrays.asList("古镇修缮后迎来首批游客", "乡村小学建起天文台"), MenuRobot.rowTitles(first));
        // The comment count ends the summary column and the more text column stays empty, hence
        // the trailing "|".
        assertTrue(shown(first).get(0).endsWith("评论 2|"));
        assertTrue(shown(first).get(1).endsWith("评论 0|"));
        assertEquals("山区公路完成拓宽", more(first).get(2));
        NewsContentActivity content = article(first, 0, "首批游客");
        List<String> comments = comments(content, "2");
        // The hot comments' heading carries their count, 1 here.
        assertTrue(all(comments), comments.get(0).startsWith("热门评论  (1)"));
        assertTrue(all(comments), comments.get(4).contains("希望别太商业化。"));
        NewsContentActivity second = article(first, 1, "天文台");
        assertTrue(page(second, R.id.page1).contains("观星课"));
    }

    @Test
    public void huanqiu() {
        FirstListActivity first = open(131, 1);
        assertEquals(Arrays.asList("多国科学家联合发布极地冰层报告", "国际航线客流恢复情况"), MenuRobot.rowTitles(first));
        assertEquals("远洋科考船结束环球航行", more(first).get(2));
        NewsContentActivity content = article(first, 1, "客座率");
        // The article text comes without the 广告位 block.
        assertTrue(!page(content, R.id.page1).contains("广告位"));
    }

    @Test
    public void chinaNews() {
        FirstListActivity first = open(105, -1);
        assertEquals(Arrays.asList("高原铁路新线开始铺轨", "社区志愿者为独居老人修家电"), MenuRobot.rowTitles(first));
        article(first, 0, "铺轨");
    }

    @Test
    public void amhlNews() {
        FirstListActivity first = open(1220, -1);
        assertEquals(Arrays.asList("新口岸步行街周末封路办市集", "图书馆推出夜读活动"), MenuRobot.rowTitles(first));
        assertEquals("海边栈道完成翻新", more(first).get(2));
        article(first, 0, "市集");
    }

    @Test
    public void duanwenxue() {
        FirstListActivity first = open(118, -1);
        assertEquals(Arrays.asList("老屋后面的枇杷树\n", "雨夜的电车\n"), MenuRobot.rowTitles(first));
        // the next page is page 2, not page 1 again
        assertEquals("写给十年后的自己\n", more(first).get(2));
        article(first, 0, "枇杷树");
    }

    @Test
    public void yispace() {
        FirstListActivity first = open(112, -1);
        assertEquals(Arrays.asList("忘带钥匙", "健身卡"), MenuRobot.rowTitles(first));
        assertEquals("早起", more(first).get(2));
        article(first, 0, "检查了三遍");
    }

    @Test
    public void historyToday() {
        FirstListActivity first = open(1500, -1);
        assertEquals(Arrays.asList("1889年 一座铁塔在博览会上落成", "1931年 一座摩天大楼启用"), MenuRobot.rowTitles(first));
        article(first, 0, "铁塔落成");
        // a long article goes on in its second page
        NewsContentActivity content = article(first, 1, "摩天大楼正式启用");
        // page2 holds the rest of the article, ending with its last sentence.
        assertTrue(page(content, R.id.page2).endsWith("照亮了夜空。"));
    }

    @Test
    public void qtBlogCategoriesThenArticles() throws Exception {
        // The speech engine and a new site singleton must exist before the list is opened, so the
        // site takes this engine.
        TextToSpeech tts = speechEngine(QtBlogListProvider.class);
        IndexListActivity menu = MenuRobot.openGroup("news");
        RootListActivity root = MenuRobot.start(RootListActivity.class, MenuRobot.clickType(menu, 133, -1));
        MenuRobot.waitFor(() -> !MenuRobot.rowTitles(root).isEmpty());
        assertEquals(Arrays.asList("读书笔记", "旅行札记"), MenuRobot.rowTitles(root));
        // the category screen's read button reads as the other lists do: nothing is listed yet
        root.findViewById(R.id.first_bt).performClick();
        // Waits for the no-more-pages toast that ends every read-aloud run.
        readToTheEnd(root);
        ShadowDialog.getLatestDialog().findViewById(R.id.auto_read_return).performClick();
        // A category row opens that category's article list.
        FirstListActivity first = MenuRobot.start(FirstListActivity.class, click(root, 0, FirstListActivity.class));
        MenuRobot.waitFor(() -> !MenuRobot.rowTitles(first).isEmpty());
        assertEquals(Arrays.asList("慢读一本旧书", "做读书卡片"), MenuRobot.rowTitles(first));
        assertEquals("图书馆的下午", more(first).get(2));
        article(first, 0, "感受也完全不同");
        // read aloud: each title, then its article fetched from the content address
        first.findViewById(R.id.first_bt).performClick();
        // Three rows are listed after the next page, so reading waits for three fetched articles.
        waitForContents(QtBlogListProvider.getInstance(), 3);
        readToTheEnd(first);
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        // Each title is followed by its article: title 0, article 0, then 做读书卡片 at index 2 and its
        // article at index 3.
        assertEquals("做读书卡片", spoken.get(2));
        assertTrue(all(spoken), spoken.get(3).contains("写下三句话"));
    }

    /** A speech engine chosen as the About screen does, answering its start; the site singleton is made anew on it. */
    static TextToSpeech speechEngine(Class<?> site) throws Exception {
        Gorilla.getInstance().updateTtsType(1);
        Gorilla.getInstance().getTtsEngine().changeTts();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine's init listener is given SUCCESS by hand, as a started engine would report.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The site is an app singleton holding the speech engine of the app it was made in: this test's app gets its own.
        java.lang.reflect.Field instance = site.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance field makes the next getInstance() build a new site object.
        instance.set(null, null);
        return tts;
    }

    static void readToTheEnd(Activity screen) {
        MenuRobot.waitFor(() -> screen.getString(R.string.auto_read_no_more_page).equals(ShadowToast.getTextOfLatestToast()));
        // Resets toasts so a later wait does not match this run's toast.
        ShadowToast.reset();
    }

    @Test
    public void readTheListAloudFromTheTitleButtonAndALongPress() throws Exception {
        // The engine is set up before the site singleton is first used by this screen.
        TextToSpeech tts = speechEngine(HistoryTodaySource.class);

        FirstListActivity first = open(1500, -1);
        first.findViewById(R.id.first_bt).performClick();
        // the articles are fetched while the first title is read (a title takes seconds to speak; here it ends at the next looper turn)
        waitForContents(HistoryTodaySource.getInstance(), 2);
        // title, article, next title, its article (read in pieces), then the end of the list
        readToTheEnd(first);
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertEquals("1889年 一座铁塔在博览会上落成", spoken.get(0));
        assertTrue(spoken.get(1), spoken.get(1).startsWith("这一天，为博览会建造的铁塔落成开放。"));
        assertEquals("1931年 一座摩天大楼启用", spoken.get(2));
        assertTrue(spoken.get(3).startsWith("这一天，一座一百零二层的摩天大楼正式启用。"));
        // The second article is read in pieces, its last piece ending with the last sentence of
        // page2.
        assertTrue(spoken.get(spoken.size() - 1).endsWith("照亮了夜空。"));
        ShadowDialog.getLatestDialog().findViewById(R.id.auto_read_return).performClick();
        MenuRobot.idle();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        // a long press reads from the pressed row, and does not open it as well
        ListView rows = list(first);
        // Speech so far is counted, so the first text after the long press is found at index
        // before.
        int before = shadowOf(tts).getSpokenTextList().size();
        // Position 2 is the second row after one header, the 1931 title.
        longPress(rows, 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1931年 一座摩天大楼启用", shadowOf(tts).getSpokenTextList().get(before));
        // A null next activity shows the long press did not also open the row.
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    /** Presses a row with a finger held past the long-press time, then lifts it. */
    static void longPress(ListView list, int position) {
        // Child views are indexed from the first visible position, so the list position is shifted
        // by it.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for the long-press timeout plus the tap timeout lets the long press fire before
        // the finger is lifted.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(
                android.view.ViewConfiguration.getLongPressTimeout() + android.view.ViewConfiguration.getTapTimeout()));
        long up = android.os.SystemClock.uptimeMillis();
        // The up event keeps the down time of the gesture, as a real touch sequence does.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, up, android.view.MotionEvent.ACTION_UP, x, y, 0));
        MenuRobot.idle();
    }

    /** Waits, without turning the looper (which would end the first title), until the rows' articles are fetched. */
    static void waitForContents(ListController site, int rows) throws InterruptedException {
        // Polls every 20 ms for up to 15 s; at the deadline it returns quietly and the later
        // assertions fail instead.
        long end = System.currentTimeMillis() + 15000;
        while (!contentsFetched(site, rows) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    static boolean contentsFetched(ListController site, int rows) {
        android.database.Cursor cursor = site.getReadCursor();
        int fetched = 0;
        // moveToPosition returns false past the last row, which ends the loop; for each row the
        // site's content is looked up.
        for (int i = 0; cursor.moveToPosition(i); i++) {
            fetched += site.getReadContent(cursor) != null ? 1 : 0;
        }
        // The cursor is closed here because it was opened here.
        cursor.close();
        // Equality needs exactly the given number of fetched rows: 2 for the history list, 3 for
        // the blog list after its next page.
        return fetched == rows;
    }
}
