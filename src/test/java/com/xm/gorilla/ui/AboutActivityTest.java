/*
 * Drives the About screen the way a user reaches it: a fake speech engine is registered as the
 * system default, Home's type 114 row is clicked, and the speech callback is fired by hand so Home
 * can start About. openAbout is shared with CoreRulesTest, so any change to that start-up order
 * affects both. The tests then check the version button, engine choice, sound switch, sharing, the
 * update download and install intent, and the help list with its link row.
 */
package com.xm.gorilla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;
import com.xm.gorilla.util.SoundPlayer;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** About and settings, opened from the home menu's type 114 row. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Package of the only engine the shadow package manager knows about; it is also the value
     * written as the system default and expected back in the intent extra.
     */
    private static final String ENGINE = "com.example.tts";

    /**
     * A service shows up as a speech engine only if it answers the TTS service action with the
     * default category, so the same filter is attached to the fake service below.
     */
    private static IntentFilter engineFilter() {
        IntentFilter filter = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    /** One TTS engine installed (and the system default), then the 114 row clicked as Home does. */
    static AboutActivity openAbout() throws Exception {
        Gorilla app = Gorilla.getInstance();
        ServiceInfo engine = new ServiceInfo();
        engine.packageName = ENGINE;
        engine.name = ENGINE + ".Engine";
        engine.nonLocalizedLabel = "示例语音";
        // Registering the ServiceInfo alone is not enough; the filter added next is what lets a
        // query for speech services resolve to it.
        shadowOf(app.getPackageManager()).addOrUpdateService(engine);
        shadowOf(app.getPackageManager()).addIntentFilterForService(new ComponentName(ENGINE, engine.name),
                engineFilter());
        // Making the fake engine the system default is why the last radio button reads as the
        // system default followed by the engine's label.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH, ENGINE);
        HomeActivity home = MenuRobot.openHome("root");
        // The click starts nothing by itself, so the result is null; the next activity appears
        // only after the speech instance reports SUCCESS below.
        assertEquals(null, MenuRobot.clickType(home, 114, -1));
        // The speech service answers (Robolectric's TextToSpeech leaves that to the test).
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Intent next = shadowOf(home).getNextStartedActivity();
        // The extra name is spelled this way in the code under test and must match exactly.
        assertEquals(ENGINE, next.getStringExtra("defautTTS"));
        return MenuRobot.start(AboutActivity.class, next);
    }

    @Test
    public void versionEnginesSoundAndShare() throws Exception {
        AboutActivity about = openAbout();
        // The button's label carries the installed version text.
        assertTrue(((Button) about.findViewById(R.id.about_version_update)).getText().toString().contains("8.76"));

        RadioGroup engines = about.findViewById(R.id.tts_rg);
        // The system-default choice is the last button in the group; the buttons before it are not
        // checked here.
        RadioButton engine = (RadioButton) engines.getChildAt(engines.getChildCount() - 1);
        assertEquals("系统默认语音库：示例语音", engine.getText().toString());
        engine.performClick();
        // Choosing the system-default engine stores type 1 with the engine's package and shows a
        // toast starting with 警告.
        assertEquals(1, Gorilla.getInstance().getTtsType());
        assertEquals(ENGINE, Gorilla.getInstance().getTtsPackage());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("警告"));

        Switch sound = about.findViewById(R.id.sound_play);
        sound.performClick();
        // Both sides are negated, so this only requires the switch state and SoundPlayer's flag to
        // agree after the click.
        assertEquals(!sound.isChecked(), !SoundPlayer.getFlag());

        about.findViewById(R.id.about_share_bt).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share chooser wraps the send intent, and the text it shares is the current download
        // address.
        assertEquals(Gorilla.getInstance().getVersionURL(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void updateCheckDownloadsTheApkAndInstallsIt() throws Exception {
        AboutActivity about = openAbout();
        // Home checked once at its start; About's button checks again.
        MenuRobot.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // This is the dialog from Home's own check; it is remembered so the wait below can tell
        // About's new dialog apart from it.
        Dialog homeDialog = ShadowDialog.getLatestDialog();
        homeDialog.dismiss();
        about.findViewById(R.id.about_version_update).performClick();
        MenuRobot.waitFor(() -> ShadowDialog.getLatestDialog() != homeDialog);
        AlertDialog found = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(found).getMessage().toString().startsWith("发现新版本"));
        // The check stores the download address it was given, and the install step later uses it.
        assertEquals("http://appserver.example/download/gorilla.apk", Gorilla.getInstance().getVersionURL());

        found.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MenuRobot.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The array lets the lambda hand the polled intent back out, because a lambda can only
        // capture effectively final locals.
        Intent[] install = new Intent[1];
        MenuRobot.waitFor(() -> (install[0] = shadowOf(about).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The install intent points at a content URI under the app's file provider authority, not
        // at a file path.
        assertEquals("com.xm.gorilla.fileProvider", install[0].getData().getAuthority());
        File apk = new File(Gorilla.storageRoot + "/update/gorilla.apk");
        // The downloaded file must match the stub file byte for byte, which proves it was fully
        // written under storageRoot/update.
        assertTrue(Arrays.equals(java.nio.file.Files.readAllBytes(
                new File("stubs/web/appserver.example/download/gorilla.apk").toPath()),
                java.nio.file.Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void helpListsTheTipsAndOpensALinkTip() throws Exception {
        AboutActivity about = openAbout();
        about.findViewById(R.id.about_help).performClick();
        FirstListActivity help = MenuRobot.start(FirstListActivity.class, shadowOf(about).getNextStartedActivity());
        MenuRobot.waitFor(() -> MenuRobot.rowTitles(help).size() == 3);
        assertEquals("访问主页", MenuRobot.rowTitles(help).get(2));
        ListView list = ((PullToRefreshListView) help.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The pull-to-refresh list has header views, so the third row (index 2) sits at header
        // count plus 2 in the list's positions.
        int position = list.getHeaderViewsCount() + 2;
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        Intent open = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://www.appserver.example/", open.getDataString());
    }
}
