/*
 * Covers audio downloads from start to end. A track list or the player opens the batch screen and
 * every track is queued, and AudioRobot.forwardStarts hands the screens' start commands to one
 * DownloadService. The first test pauses and resumes the whole queue, waits for it to empty, and
 * plays a downloaded track from its local file. The second watches the queue shrink and then
 * deletes it. Two more tests cover a sticky restart with a null intent and an empty file body in
 * AudioDownloader. The stores are emptied before each test because they outlive it.
 */
package com.xm.gorilla.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;
import com.xm.gorilla.audio.ui.BatchDownLoadActivity;
import com.xm.gorilla.audio.ui.DownLoadingActivity;
import com.xm.gorilla.audio.ui.DownloadedAlbumActivity;
import com.xm.gorilla.audio.ui.MyDownloadActivity;
import com.xm.gorilla.audio.ui.PlayActivity;
import com.xm.gorilla.service.MediaService;
import com.xm.gorilla.ui.IndexListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WebStandIn;

/** ThirdActivity / PlayActivity -> BatchDownLoadActivity -> DownloadService; the queue (1324); downloaded albums (1323). */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /** Opens the batch screen with a screen's download button, queues every track, and returns the screen. */
    private static BatchDownLoadActivity queueAlbum(Activity from, int button) {
        // The button id depends on the screen: first_bt on the track list and download_batch on
        // the player.
        from.findViewById(button).performClick();
        BatchDownLoadActivity batch = AudioRobot.next(from, BatchDownLoadActivity.class);
        // The batch screen offers the three tracks; selecting all of them then queues all three.
        assertEquals(3, AudioRobot.waitRows(batch).size());
        ((CheckBox) batch.findViewById(R.id.select_all_cb)).setChecked(true);
        batch.findViewById(R.id.download_now_bt).performClick();
        // The toast confirms the queue, but nothing downloads until a service receives the
        // forwarded commands.
        assertEquals(batch.getString(R.string.download_is_in_queune), ShadowToast.getTextOfLatestToast());
        return batch;
    }

    private static int waitingRows(DownLoadingActivity queue) {
        // Counts rows only while the list is visible. A hidden list counts as 0 whatever its
        // adapter holds, which is how an emptied queue is seen.
        return queue.findViewById(R.id.pull_refresh_list).getVisibility() == View.VISIBLE
                ? AudioRobot.titles(queue).size() : 0;
    }

    @Before
    public void emptyQueue() {
        AudioRobot.clearStores();
    }

    @Test
    public void queueIsPausedResumedFromTheMenuAndItsAlbumPlaysLocally() {
        MediaService player = AudioRobot.playerDevice();
        queueAlbum(AudioRobot.albumRankTracks(0), R.id.first_bt);
        // The service is created after queueing, so the first forwardStarts delivers the batch
        // screen's commands to it.
        DownloadService service = AudioRobot.downloadService();
        AudioRobot.forwardStarts(service);
        // The forwarded commands change getFlag. The test waits for 1 here and for 2 after the
        // pause click.
        MenuRobot.waitFor(() -> service.getFlag() == 1);

        IndexListActivity menu = MenuRobot.openGroup("audio");
        DownLoadingActivity queue = MenuRobot.start(DownLoadingActivity.class, MenuRobot.clickType(menu, 1324, -1));
        // Forwards any command the queue screen sent while opening, so the service state matches
        // before the button label is read.
        AudioRobot.forwardStarts(service);
        TextView pauseResume = queue.findViewById(R.id.pause_resume_bt);
        assertEquals(queue.getString(R.string.pause_all), pauseResume.getText().toString());
        pauseResume.performClick();
        AudioRobot.forwardStarts(service);
        MenuRobot.waitFor(() -> service.getFlag() == 2);
        assertEquals(queue.getString(R.string.resume_all), pauseResume.getText().toString());
        // While the queue is paused, the tracks not yet finished stay listed.
        assertTrue(waitingRows(queue) > 0);

        pauseResume.performClick();
        AudioRobot.forwardStarts(service);
        // After the resume the downloads run to the end, and the emptied list is hidden.
        MenuRobot.waitFor(() -> waitingRows(queue) == 0);

        MyDownloadActivity downloads = MenuRobot.start(MyDownloadActivity.class, MenuRobot.clickType(menu, 1323, -1));
        assertTrue(AudioRobot.titles(downloads).get(0).contains("山间小屋"));
        AudioRobot.click(downloads, 0);
        DownloadedAlbumActivity album = AudioRobot.next(downloads, DownloadedAlbumActivity.class);
        assertEquals(3, AudioRobot.titles(album).size());
        AudioRobot.click(album, 2);
        PlayActivity play = AudioRobot.next(album, PlayActivity.class);
        TextView name = play.findViewById(R.id.name);
        MenuRobot.waitFor(() -> name.getText().toString().startsWith("第三集"));
        // The player's source is now a local path, so the file's length is the number of bytes the
        // download wrote.
        File file = new File(player.getAudioRefer().getUrl());
        assertEquals(16263, file.length());
    }

    @Test
    public void queueShowsProgressAndIsDeleted() {
        AudioRobot.playerDevice();
        BatchDownLoadActivity batch = queueAlbum(AudioRobot.playFromAlbumRank(0, 0), R.id.download_batch);
        DownloadService service = AudioRobot.downloadService();
        AudioRobot.forwardStarts(service);
        // second_bt on the batch screen leads to the queue screen, as next checks.
        batch.findViewById(R.id.second_bt).performClick();
        DownLoadingActivity queue = AudioRobot.next(batch, DownLoadingActivity.class);
        AudioRobot.forwardStarts(service);
        // the first track finishes: the list drops it, the next shows its progress
        MenuRobot.waitFor(() -> waitingRows(queue) == 2);
        queue.findViewById(R.id.delete_all_bt).performClick();
        // Confirms the delete dialog with its positive button. idle and the forwarded commands
        // then carry the delete out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MenuRobot.idle();
        AudioRobot.forwardStarts(service);
        assertEquals(0, waitingRows(queue));
        // With the queue empty, the info text view is visible.
        assertEquals(View.VISIBLE, queue.findViewById(R.id.item_info_tx).getVisibility());
    }

    /** Android restarts the sticky service with no intent: it takes that as no command. */
    @Test
    public void serviceRestartedWithoutAnIntentTakesNoCommand() {
        // the download queue was opened before the app was killed
        MenuRobot.clickType(MenuRobot.openGroup("audio"), 1324, -1);
        // The service must not throw on a null intent; the test passes if this call returns.
        AudioRobot.downloadService().onStartCommand(null, 0, 1);
    }

    /** A file whose body is empty (length 0) ends in a failure instead of a download that never ends. */
    @Test
    public void anEmptyFileFails() throws InterruptedException {
        // AudioDownloader runs alone here, with no screen or service, against the web server
        // WebStandIn starts.
        WebStandIn.start();
        // Synchronized because the listener adds events on the download thread while the test
        // thread reads them after join.
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        AudioDownloader downloader = new AudioDownloader(Gorilla.getInstance());
        AudioRefer refer = new AudioRefer();
        refer.setUrl("http://mobile.ximalaya.com/stub-audio/empty.mp3");
        downloader.setAudioRefer(refer);
        downloader.setFilePath(Gorilla.getInstance().getCacheDir().getPath());
        downloader.setFileName("empty.mp3");
        downloader.setDownloadListener(new DownloadListener() {
            public void onStart(int length) { events.add("start " + length); }
            public void onProgress(int bytes) { events.add("progress " + bytes); }
            public void onSuccess(File file) { events.add("success"); }
            public void onMaybeSuccess(File file) { events.add("maybe success"); }
            public void onFail() { events.add("fail"); }
            public void onCancel() { events.add("cancel"); }
            public void onPause() { events.add("pause"); }
            public void onResume() { events.add("resume"); }
        });
        // Runs the download on a daemon thread. join waits at most ten seconds, so a download that
        // never ends cannot hang the run, and the assertion then fails on the events recorded so
        // far.
        Thread download = new Thread(downloader::start);
        download.setDaemon(true);
        download.start();
        download.join(10000);
        // Exactly a start with length 0, then a failure; no progress, success or maybe-success
        // event may appear.
        assertEquals(Arrays.asList("start 0", "fail"), events);
    }
}
