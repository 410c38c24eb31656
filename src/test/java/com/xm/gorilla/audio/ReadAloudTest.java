/*
 * Checks that the live-station list can be read aloud through the system TTS engine.
 * SpokenTextShadow records every spoken string, so the test reads SPOKEN in order: first the
 * opening row, then the next row after the dialog's next-item button. The return button must close
 * the reading dialog.
 */
package com.xm.gorilla.audio;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;
import com.xm.gorilla.audio.ui.FirstListActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** FirstListActivity's title button reads the list aloud through site.ReadDialog. */
@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {

    @Test
    public void liveStationListIsReadAloud() throws Exception {
        // the system engine, chosen as the About screen does
        Gorilla.getInstance().updateTtsType(1);
        Gorilla.getInstance().getTtsEngine().changeTts();
        AudioRobot.freshSites();
        // SPOKEN is static and kept across tests, so it is emptied first.
        SpokenTextShadow.SPOKEN.clear();

        FirstListActivity stations = MenuRobot.start(FirstListActivity.class,
                MenuRobot.clickType(MenuRobot.openGroup("audio"), 1600, -1));
        assertEquals(Arrays.asList("城市之声", "音乐广播"), AudioRobot.waitRows(stations));
        stations.findViewById(R.id.title_read).performClick();
        MenuRobot.idle();
        // The first row is spoken as the station name followed by its hosts, each ending in a
        // comma.
        assertEquals("城市之声主播: 晓明,小雨,", SpokenTextShadow.SPOKEN.get(0));

        Dialog reading = ShadowDialog.getLatestDialog();
        reading.findViewById(R.id.auto_read_next_item).performClick();
        // The next-item button moves on, and the second station's name is waited for since
        // speaking happens after the click.
        MenuRobot.waitFor(() -> SpokenTextShadow.SPOKEN.contains("音乐广播"));
        reading.findViewById(R.id.auto_read_return).performClick();
        MenuRobot.idle();
        assertEquals(false, reading.isShowing());
    }
}
