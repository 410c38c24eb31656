package com.xm.gorilla.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.xm.gorilla.MenuRobot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndexListActivityTest {

    @Test
    public void subMenuRowOpensItsGroup() {
        IndexListActivity root = MenuRobot.openGroup("root");
        Intent next = MenuRobot.clickType(root, 0, -1);
        assertEquals(IndexListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("news", next.getStringExtra("menu_tag"));
    }
}
