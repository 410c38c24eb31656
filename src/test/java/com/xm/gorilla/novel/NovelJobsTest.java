/*
 * Robolectric tests drive the novel screens as a user would: a book menu row opens search or
 * categories, a result opens the chapter index, and a chapter opens the reader. The bookshelf,
 * download queue, history and downloaded-book screens are then checked against what earlier steps
 * saved. Each step starts the next screen from the intent the previous one recorded, so the order
 * of steps inside a test matters. runStartedServices plays back the service commands an activity
 * sent, keeping one controller per service class in the services map for the whole test.
 */
package com.xm.gorilla.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;
import com.xm.gorilla.ui.IndexListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NovelJobsTest {

    /** A fresh app: the site, the download service and the download queue's store (with its folder) are
     *  process-wide, holding the stores, paths and speech engine of the app they were made in; tables outlive a test. */
    @org.junit.Before
    public void freshApp() throws ReflectiveOperationException {
        // The three static fields are set to null before the stores are emptied, so the clearing
        // below goes through ManagerRegistry after its cached downloading store has been dropped
        // rather than through one left from an earlier test.
        drop(NovelSiteParser.class, "instance");
        drop(NovelDownloadService.class, "instance");
        drop(com.xm.gorilla.database.ManagerRegistry.class, "novelDownloadingManager");
        com.xm.gorilla.database.ManagerRegistry.getNovelDownloadManager().deleteAll(me.gorilla.model.ReadRecordExt.class);
        com.xm.gorilla.database.ManagerRegistry.getNovelDownloadingManager().deleteAll();
        com.xm.gorilla.database.ManagerRegistry.getNovelHistoryManager().deleteAll();
    }

    /**
     * Nulls a static field by name, private ones included; getDeclaredField sees only fields
     * declared on owner itself, so a renamed or inherited field throws NoSuchFieldException and
     * fails setup.
     */
    static void drop(Class<?> owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Opens the book menu group and returns the intent started by the row of that type; -1 is
     * passed on as every caller here passes it.
     */
    static Intent menuRow(int type) {
        IndexListActivity menu = MenuRobot.openGroup("book");
        return MenuRobot.clickType(menu, type, -1);
    }

    static ListView list(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** Rows from the app's data (without header and footers). */
    static int rows(ListView list) {
        // A list with no adapter yet counts as 0, so wait conditions stay false until the first
        // load instead of throwing; with one header, no footer and getCount() of 3 the result is
        // 2.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static String rowTitle(ListView list, int position) {
        // The list's adapter includes the header views, so with one header position 1 is the first
        // data row; a fresh row view is built each call.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.mob_title)).getText().toString();
    }

    /** Waits for the download worker to queue that many chapters. */
    static void queued(int chapters) {
        // A null list keeps the condition false; only an exact count ends the wait.
        com.xm.gorilla.database.DownloadingStore queue = com.xm.gorilla.database.ManagerRegistry.getNovelDownloadingManager();
        MenuRobot.waitFor(() -> queue.queryDownloadingList() != null && queue.queryDownloadingList().size() == chapters);
    }

    static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static Intent tap(Activity screen, ListView list, int position) {
        // Positions count header rows; the wait covers screens that start the next activity only
        // after a fetch, and getNextStartedActivity takes the intent off the queue so a later tap
        // cannot see it again.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        MenuRobot.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The services started so far, kept as Android keeps them. */
    final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();

    /** Runs the commands a screen sent to its services, as Android would. */
    void runStartedServices(Activity screen) {
        Intent command;
        // Drains every service intent the screen has started, in order, until the shadow's queue
        // returns null.
        while ((command = shadowOf(screen).getNextStartedService()) != null) {
            String name = command.getComponent().getClassName();
            // Only the first command for a class builds and creates the service; later commands
            // reuse that instance and its state.
            if (!services.containsKey(name)) {
                try {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), command).create());
                } catch (ClassNotFoundException e) {
                    // An unknown class name fails the test; asSubclass throws ClassCastException
                    // for a class that is not a Service.
                    throw new AssertionError(e);
                }
            }
            // Every command gets flags 0 and start id 1, however many came before.
            services.get(name).withIntent(command).startCommand(0, 1);
        }
    }

    /** Search row -> results -> the chapter index of 北窗灯火 (three chapters). */
    static NovelIndexActivity searchAndOpenIndex() {
        return searchAndOpenIndex(1, 3);
    }

    /** Search row -> results -> the chapter index of the book at that row. */
    static NovelIndexActivity searchAndOpenIndex(int row, int chapterCount) {
        // Typing 灯 and searching must give exactly two result rows; chapterCount must match the
        // book at row, or the final wait never ends.
        NovelSearchActivity search = MenuRobot.start(NovelSearchActivity.class, menuRow(20009));
        ((EditText) search.findViewById(R.id.hima_search_editText)).setText("灯");
        search.findViewById(R.id.content_search).performClick();
        ListView results = list(search);
        MenuRobot.waitFor(() -> rows(results) == 2);
        Intent index = tap(search, results, row);
        NovelIndexActivity chapters = MenuRobot.start(NovelIndexActivity.class, index);
        MenuRobot.waitFor(() -> rows(list(chapters)) == chapterCount);
        return chapters;
    }

    @Test
    public void searchIndexAndReadWithPreloadMoreDialogAndShelf() {
        NovelIndexActivity index = searchAndOpenIndex();
        ListView chapters = list(index);
        // first_bt flips the index order: after one click position 1 holds the last of the three
        // chapters, after a second click the first again.
        assertEquals("第一章 窗", rowTitle(chapters, 1));
        index.findViewById(R.id.first_bt).performClick();
        MenuRobot.idle();
        assertEquals("第三章 灯", rowTitle(chapters, 1));
        index.findViewById(R.id.first_bt).performClick();
        MenuRobot.idle();
        assertEquals("第一章 窗", rowTitle(chapters, 1));

        Intent open = tap(index, chapters, 1);
        // Opened from the index the reader gets type 0; the bookshelf and downloaded-chapter
        // screens pass 1.
        assertEquals(0, open.getIntExtra("type", -1));
        NovelChapterActivity reader = MenuRobot.start(NovelChapterActivity.class, open);
        MenuRobot.waitFor(() -> text(reader, R.id.page1).contains("北窗灯火》第一章 窗"));
        java.io.File cacheDir = NovelSite.cacheDir;
        // The count is taken before the reader's services run, so files already written for the
        // chapter on screen are not counted; with 5 before, the wait needs 7.
        int cachedBefore = cacheDir.list().length;
        MenuRobot.runAndJoin(() -> runStartedServices(reader));
        MenuRobot.waitFor(() -> cacheDir.list().length >= cachedBefore + 2);

        reader.findViewById(R.id.story_next_chapter).performClick();
        MenuRobot.waitFor(() -> text(reader, R.id.page1).contains("北窗灯火》第二章 信"));

        reader.findViewById(R.id.story_more).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        ((EditText) more.findViewById(R.id.chapter_index_input)).setText("3");
        // The number field is 1-based: entering 3 jumps to the third chapter.
        more.findViewById(R.id.chapter_jump).performClick();
        MenuRobot.waitFor(() -> text(reader, R.id.page1).contains("北窗灯火》第三章 灯"));

        reader.findViewById(R.id.second_bt).performClick();
        assertEquals("添加完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoriesListBooksInPagesAndOpenAnIndex() {
        NovelCategoryActivity categories = MenuRobot.start(NovelCategoryActivity.class, menuRow(20010));
        ListView cats = list(categories);
        MenuRobot.waitFor(() -> rows(cats) == 2);
        assertEquals("玄幻", rowTitle(cats, 1));
        NovelListActivity books = MenuRobot.start(NovelListActivity.class, tap(categories, cats, 1));
        ListView rows = list(books);
        MenuRobot.waitFor(() -> rows(rows) == 2);
        // scrolled to the end: the next page is added below
        android.widget.AbsListView.OnScrollListener scroll = shadowOf(rows).getOnScrollListener();
        // A visible count equal to the total count puts the last item on screen; a real scroll to
        // the end reports both the scroll and then the idle state.
        scroll.onScroll(rows, 0, rows.getCount(), rows.getCount());
        scroll.onScrollStateChanged(rows, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        MenuRobot.waitFor(() -> rows(rows) == 3);
        assertTrue(rowTitle(rows, 3).startsWith("雪线"));
        Intent index = tap(books, rows, 1);
        assertTrue(index.getStringExtra("title").startsWith("北窗灯火"));
        NovelIndexActivity chapters = MenuRobot.start(NovelIndexActivity.class, index);
        MenuRobot.waitFor(() -> rows(list(chapters)) == 3);
    }

    /** Opens a chapter from an index and adds the book to the bookshelf there. */
    static void shelve(NovelIndexActivity index, int position, String shown) {
        // second_bt is clicked only once the expected chapter text shows, and the reader is
        // finished before the next book is opened.
        NovelChapterActivity reader = MenuRobot.start(NovelChapterActivity.class, tap(index, list(index), position));
        MenuRobot.waitFor(() -> text(reader, R.id.page1).contains(shown));
        reader.findViewById(R.id.second_bt).performClick();
        reader.finish();
    }

    @Test
    public void bookshelfReopensTheSavedChapterDeletesOneAndClearsAll() {
        // The first result is shelved at its second chapter, the second result at its first, so
        // the shelf holds two books.
        shelve(searchAndOpenIndex(1, 3), 2, "第二章 信");
        shelve(searchAndOpenIndex(2, 2), 1, "第一章 上游");
        NovelBookshelfActivity shelf = MenuRobot.start(NovelBookshelfActivity.class, menuRow(13503));
        ListView books = list(shelf);
        assertEquals(2, rows(books));
        // The shelf's row order is not fixed by the test, so the row of 北窗灯火 is found by its
        // title.
        int beiChuang = rowTitle(books, 1).startsWith("北窗灯火") ? 1 : 2;
        Intent reopen = tap(shelf, books, beiChuang);
        // Reopened from the shelf the reader gets type 1 and shows the chapter saved when
        // shelving, the second one.
        assertEquals(1, reopen.getIntExtra("type", -1));
        NovelChapterActivity reader = MenuRobot.start(NovelChapterActivity.class, reopen);
        MenuRobot.waitFor(() -> text(reader, R.id.page1).contains("北窗灯火》第二章 信"));

        // The delete button belongs to a row view freshly built by the adapter; idle lets the
        // toast and the list refresh run before the checks.
        books.getAdapter().getView(beiChuang, null, books).findViewById(R.id.delete_bt).performClick();
        MenuRobot.idle();
        assertEquals(shelf.getString(R.string.content_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(books));
        assertTrue(rowTitle(books, 1).startsWith("纸船"));

        // first_bt followed by the positive button of its confirmation clears the whole shelf; the
        // empty-list notice then shows.
        shelf.findViewById(R.id.first_bt).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        MenuRobot.idle();
        assertEquals(android.view.View.VISIBLE, shelf.findViewById(R.id.item_info_tx).getVisibility());
    }

    @Test
    public void readAloudWithTheHeadsetKeyAndTheSleepTimer() {
        // the engine chosen as the About screen does; Robolectric's engine never calls onInit itself
        org.robolectric.shadows.ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.CHINA);
        com.xm.gorilla.Gorilla.getInstance().updateTtsType(1);
        com.xm.gorilla.Gorilla.getInstance().getTtsEngine().changeTts();
        org.robolectric.shadows.ShadowTextToSpeech tts = shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        NovelIndexActivity index = searchAndOpenIndex();
        NovelChapterActivity reader = MenuRobot.start(NovelChapterActivity.class, tap(index, list(index), 1));
        MenuRobot.waitFor(() -> text(reader, R.id.page1).contains("北窗灯火》第一章 窗"));

        reader.findViewById(R.id.first_bt).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertEquals("第一章 窗", tts.getLastSpokenText());
        // each chapter's title, then its text in pieces, to the end of the book
        // (the end tip depends on how far the reader's own download has got)
        java.util.List<String> endTips = java.util.Arrays.asList(reader.getString(R.string.loading_more_tip), reader.getString(R.string.auto_read_no_more_page));
        MenuRobot.waitFor(() -> endTips.contains(ShadowToast.getTextOfLatestToast()));
        java.util.List<String> spoken = tts.getSpokenTextList();
        // Index 0 is the first title, 1 and 2 the first chapter's text, 3 the second title, 4 and
        // 5 its text, 6 the third title and 7 onward its text; the whole list is the failure
        // message.
        assertTrue(spoken.toString(), spoken.get(1).contains("《北窗灯火》第一章 窗。") && spoken.get(3).equals("第二章 信")
                && spoken.get(6).equals("第三章 灯") && spoken.get(7).contains("《北窗灯火》第三章 灯。"));

        // the headset key pauses, then resumes with the piece spoken last
        reader.sendBroadcast(new Intent("com.xm.music.headsethook"));
        MenuRobot.idle();
        assertEquals(reader.getString(R.string.content_auto_read), text(panel, R.id.title_read));
        // Clearing the last spoken text makes the next check see only what resuming spoke.
        tts.clearLastSpokenText();
        reader.sendBroadcast(new Intent("com.xm.music.headsethook"));
        MenuRobot.idle();
        assertEquals(reader.getString(R.string.content_auto_pause), text(panel, R.id.title_read));
        // Index 8 is the piece spoken last before the pause, after the eight covered above, and
        // resuming speaks it again.
        assertEquals(spoken.get(8), tts.getLastSpokenText());

        // a 10 minute timer counts down, then closes the panel and stops reading
        panel.findViewById(R.id.timer_bt).performClick();
        // Item 2 of the timer list is the 10 minute choice.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(reader.getString(R.string.timer_info) + "10:00", text(panel, R.id.timer_info_tx));
        // idleFor moves the main looper's clock and runs the timer's posted ticks without real
        // waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(reader.getString(R.string.timer_info) + "09:59", text(panel, R.id.timer_info_tx));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(10));
        assertTrue(!panel.isShowing());
        assertEquals(android.view.View.INVISIBLE, panel.findViewById(R.id.timer_info_tx).getVisibility());
    }

    /** A sticky service the system restarts gets no intent: the preload and download services take it as no command. */
    @Test
    public void servicesRestartedWithoutAnIntentTakeNoCommand() {
        // The test passes as long as neither call throws; flags 0 and start id 1 match what
        // runStartedServices sends.
        Robolectric.buildService(PreLoadService.class).create().get().onStartCommand(null, 0, 1);
        Robolectric.buildService(NovelDownloadService.class).create().get().onStartCommand(null, 0, 1);
    }

    @Test
    public void downloadQueueStartsPausesResumesAndCancels() throws Exception {
        NovelIndexActivity index = searchAndOpenIndex();
        NovelChapterActivity reader = MenuRobot.start(NovelChapterActivity.class, tap(index, list(index), 1));
        MenuRobot.waitFor(() -> text(reader, R.id.page1).contains("北窗灯火》第一章 窗"));
        // the reader's download button is hidden; its own listener queues the book's chapters
        reader.findViewById(R.id.story_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.download_story).performClick();
        MenuRobot.idle();
        assertEquals(reader.getString(R.string.story_download_ongoing), ShadowToast.getTextOfLatestToast());
        // All three chapters must reach the downloading store before the reader's services run.
        queued(3);
        MenuRobot.runAndJoin(() -> runStartedServices(reader));

        NovelDownloadingActivity queue = MenuRobot.start(NovelDownloadingActivity.class, menuRow(13504));
        ListView rows = list(queue);
        assertEquals(3, rows(rows));
        assertEquals("第一章 窗", rowTitle(rows, 1));
        runStartedServices(queue);
        // start, paused at once: the first chapter is begun but not fetched
        android.widget.Button startPause = queue.findViewById(R.id.pause_resume_bt);
        startPause.performClick();
        assertEquals(queue.getString(R.string.pause_all), startPause.getText().toString());
        startPause.performClick();
        runStartedServices(queue);
        assertEquals(queue.getString(R.string.resume_all), startPause.getText().toString());
        MenuRobot.waitFor(() -> queue.getString(R.string.downloading).equals(rowText(rows, 1, R.id.mob_moretext)));
        // Wall time, not looper time, passes here, giving work off the main looper 1.8 s; still
        // three rows shows no chapter finished while paused.
        Thread.sleep(1800);
        MenuRobot.idle();
        assertEquals(3, rows(rows));

        // resumed: chapters are saved under the book path, each leaving the queue when done
        startPause.performClick();
        runStartedServices(queue);
        // Two rows left means the first chapter finished and left the queue.
        MenuRobot.waitFor(() -> rows(rows) == 2);
        // The file name is the hashCode of the chapter's address plus the extension .hmtl as
        // spelled; a negative hashCode gives a name starting with a minus sign.
        java.io.File saved = new java.io.File(com.xm.gorilla.Gorilla.getInstance().getBookPath() + "/downloadAlbum",
                "http://novel-api.example/novel/chapter/1001".hashCode() + ".hmtl");
        assertTrue(com.xm.gorilla.util.FileUtil.readFile(saved.getPath()).contains("《北窗灯火》第一章 窗。"));

        // delete all cancels the running download and empties the queue
        queue.findViewById(R.id.delete_all_bt).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // a redraw queued right behind it (a download's notice) binds no deleted row
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> { if (rows(rows) > 0) rowText(rows, 1, R.id.mob_moretext); });
        MenuRobot.idle();
        assertEquals(android.view.View.VISIBLE, queue.findViewById(R.id.item_info_tx).getVisibility());
        // Running the commands the queue sent on deleting lets the download service stop itself;
        // services.get returns null if that service never started here.
        runStartedServices(queue);
        assertTrue(shadowOf((android.app.Service) services.get(NovelDownloadService.class.getName()).get()).isStoppedBySelf());
    }

    @Test
    public void historyDownloadedBooksAndTheirIndexOpenWithTheirExtras() {
        NovelIndexActivity index = searchAndOpenIndex();
        NovelChapterActivity reader = MenuRobot.start(NovelChapterActivity.class, tap(index, list(index), 1));
        MenuRobot.waitFor(() -> text(reader, R.id.page1).contains("北窗灯火》第一章 窗"));
        MenuRobot.runAndJoin(() -> runStartedServices(reader));
        // the hidden download button: the book is queued, then the reader starts the download service
        reader.findViewById(R.id.story_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.download_story).performClick();
        queued(3);
        // Six seconds of looper time let the reader's delayed start of the download service
        // happen; the next call runs that command.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        runStartedServices(reader);
        com.xm.gorilla.database.DownloadingStore queue = com.xm.gorilla.database.ManagerRegistry.getNovelDownloadingManager();
        // The queue is drained when queryDownloadingList returns null and the queryDownloading
        // cursor has no rows.
        MenuRobot.waitFor(() -> queue.queryDownloadingList() == null && queue.queryDownloading().getCount() == 0);

        // the chapter read is in the history
        NovelHistoryActivity history = MenuRobot.start(NovelHistoryActivity.class, new Intent().putExtra("title", "历史"));
        assertEquals("历史", text(history, R.id.textview_tx));
        assertTrue(rowTitle(list(history), 1).startsWith("北窗灯火"));

        // the downloaded book, its chapters, and one read from the saved file
        NovelDownloadActivity books = MenuRobot.start(NovelDownloadActivity.class, new Intent().putExtra("title", "已下载"));
        assertEquals(1, rows(list(books)));
        Intent chaptersIntent = tap(books, list(books), 1);
        assertTrue(chaptersIntent.getStringExtra("title").startsWith("北窗灯火"));
        NovelDownloadIndexActivity chapters = MenuRobot.start(NovelDownloadIndexActivity.class, chaptersIntent);
        assertEquals(3, rows(list(chapters)));
        assertEquals("第二章 信", rowTitle(list(chapters), 2));
        Intent open = tap(chapters, list(chapters), 2);
        // Chapters from the downloaded index open with type 1, as from the shelf, and the text
        // comes from the saved file.
        assertEquals(1, open.getIntExtra("type", -1));
        NovelChapterActivity downloaded = MenuRobot.start(NovelChapterActivity.class, open);
        MenuRobot.waitFor(() -> text(downloaded, R.id.page1).contains("北窗灯火》第二章 信"));
    }
}
