package com.xm.gorilla.blogsina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SinaBlogTest {

    static AboutActivity.MainListActivityOld list(Intent intent) {
        AboutActivity.MainListActivityOld list = MenuRobot.start(AboutActivity.MainListActivityOld.class, intent);
        MenuRobot.waitFor(() -> !MenuRobot.rowTitles(list).isEmpty());
        return list;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void recommended() {
        IndexListActivity menu = MenuRobot.openGroup("blog");
        AboutActivity.MainListActivityOld list = list(MenuRobot.clickType(menu, 101, -1));
        System.out.println("BLOG ROWS " + NewsSourcesTest.shown(list));
        System.out.println("BLOG MORE " + NewsSourcesTest.more(list));
        BlogContentActivity content = MenuRobot.start(BlogContentActivity.class, NewsSourcesTest.click(list, 0, BlogContentActivity.class));
        MenuRobot.waitFor(() -> text(content, R.id.page1).length() > 0);
        System.out.println("BLOG PAGE " + text(content, R.id.page1) + " / " + text(content, R.id.commentCount));
        content.findViewById(R.id.blog_owner).performClick();
        MenuRobot.idle();
        AboutActivity.MainListActivityOld owner = list(shadowOf(content).getNextStartedActivity());
        System.out.println("BLOG OWNER " + NewsSourcesTest.shown(owner));
        content.findViewById(R.id.commentCount).performClick();
        MenuRobot.idle();
        CommentListActivity comments = MenuRobot.start(CommentListActivity.class, shadowOf(content).getNextStartedActivity());
        MenuRobot.waitFor(() -> !NewsSourcesTest.shown(comments).isEmpty());
        System.out.println("BLOG COMMENTS " + NewsSourcesTest.shown(comments));
    }
}
