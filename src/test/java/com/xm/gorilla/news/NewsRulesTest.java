package com.xm.gorilla.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.ListView;

import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;
import com.xm.gorilla.ifeng.IFengSource;
import com.xm.gorilla.site.SinaNewsList;
import com.xm.gorilla.site.TencentNews;
import com.xm.gorilla.ui.CommentListActivity;
import com.xm.gorilla.ui.FirstListActivity;
import com.xm.gorilla.ui.NewsContentActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WebStandIn;

/** How a news list ends, and what a list or an article the site no longer has gives. */
@RunWith(RobolectricTestRunner.class)
public class NewsRulesTest {

    /** Scrolls to the last row; returns whether the list asked for a next page (its loading footer came). */
    static boolean scrollAsksForMore(FirstListActivity screen) {
        ListView list = NewsSourcesTest.list(screen);
        int footers = list.getFooterViewsCount();
        assertEquals(1, footers);
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        int count = list.getAdapter().getCount();
        listener.onScroll(list, 0, count, count);
        return list.getFooterViewsCount() > footers;
    }

    /** A page without a "下一页" link is the last: reaching its end asks for nothing more. */
    @Test
    public void pageWithoutNextLinkEndsTheList() {
        FirstListActivity first = NewsSourcesTest.open(1220, -1);
        NewsSourcesTest.more(first);
        assertEquals(3, MenuRobot.rowTitles(first).size());
        assertFalse(scrollAsksForMore(first));
    }

    /** A next page the site doesn't have: the error toast, the dialog closed, the list screen left. */
    @Test
    public void missingNextPageLeavesTheListWithTheErrorToast() {
        FirstListActivity first = NewsSourcesTest.open(112, -1);
        List<String> rows = NewsSourcesTest.more(first);
        assertEquals("迟到", rows.get(3));
        assertTrue(scrollAsksForMore(first));
        ShadowToast.reset();
        ListView list = NewsSourcesTest.list(first);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        MenuRobot.waitFor(() -> first.isFinishing());
        assertEquals(first.getString(R.string.http_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** An article the site no longer has: its page shows the error text, the loading dialog closes. */
    @Test
    public void missingArticleShowsTheErrorText() {
        FirstListActivity first = NewsSourcesTest.open(112, -1);
        NewsSourcesTest.more(first);
        NewsContentActivity content = MenuRobot.start(NewsContentActivity.class,
                NewsSourcesTest.click(first, 3, NewsContentActivity.class));
        MenuRobot.waitFor(() -> NewsSourcesTest.page(content, R.id.page1).length() > 0);
        assertEquals(content.getString(R.string.http_error), NewsSourcesTest.page(content, R.id.page1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A channel opened again starts from its first page, not after the last item seen. */
    @Test
    public void aChannelOpenedAgainStartsFromItsFirstPage() {
        NewsSourcesTest.more(NewsSourcesTest.open(125, 1));
        assertEquals(Arrays.asList("古镇修缮后迎来首批游客", "乡村小学建起天文台"),
                MenuRobot.rowTitles(NewsSourcesTest.open(125, 1)));
    }

    /** Pages with nothing in them, or no JSON at all, are parsed without an exception; an empty last page ends the list. */
    @Test
    public void emptyOrMalformedPagesAreParsedWithoutACrash() {
        WebStandIn.start(); // ifeng asks it for the page's comment counts
        IFengSource ifeng = IFengSource.getInstance();
        ifeng.setFirstListSource("getColumnInfoCallback({\"data\": {\"isEnd\": true, \"newsstream\": []}})");
        ifeng.firstListParser(null);
        assertFalse(ifeng.hasMoreFirstList());

        TencentNews tencent = TencentNews.getInstance();
        tencent.setFirstListSource("{\"ret\": 0, \"ids\": [], \"newslist\": []}");
        tencent.firstListParser(null);
        tencent.firstListMoreParser(null);
        tencent.firstListInit();
        tencent.commentInit();
        tencent.setListSelectID(-1L); // a row the cache does not hold: the hot comments' request fails
        tencent.setCommentListSource("<html>busy</html>");
        tencent.commentListParser();
        tencent.setCommentListSource("_article1commentv2({\"data\": {\"oriCommList\": [], \"last\": \"c1\", \"hasnext\": false}})");
        tencent.commentListParser();
        assertFalse(tencent.hasMoreComment());

        SinaNewsList sina = SinaNewsList.getInstance();
        sina.setFirstListSource("<html>busy</html>");
        sina.firstListParser(null);
    }

    /** The next page of an article's comments brings its own comments, not the hot ones again. */
    @Test
    public void hotCommentsComeWithTheFirstCommentPageOnly() {
        NewsContentActivity content = NewsSourcesTest.article(NewsSourcesTest.open(111, -1), 0, "老街");
        ActivityController<CommentListActivity> controller = NewsSourcesTest.openComments(content, "2");
        NewsSourcesTest.more(controller.get());
        String comments = NewsSourcesTest.all(NewsSourcesTest.shown(controller.get()));
        assertTrue(comments, comments.contains("周末带孩子来看过"));
        assertEquals(comments, comments.indexOf("骑楼修好以后"), comments.lastIndexOf("骑楼修好以后"));
        controller.pause().stop().destroy();
    }
}
