/*
 * Robolectric tests that drive the book-tracking screens end to end, starting from rows of the
 * "book" menu and following each tap to the screen it requests. Lists fill asynchronously, so
 * every step polls with MenuRobot.waitFor before it reads or taps. The helpers chain together:
 * menuRow yields an intent, MenuRobot.start builds the activity, tapAndAwait clicks a row and
 * collects the intent it queues, and openDetail checks that the intent targets DetailActivity and
 * that the expected title appears. Several tests also use the Gorilla singleton directly to reach
 * the book story, the speech engine and the cache adapter.
 */
package com.xm.gorilla.trackbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.MenuRobot;
import com.xm.gorilla.R;
import com.xm.gorilla.ui.IndexListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric shadows activities, dialogs, toasts, services and the main looper inside the JVM.
 * Each test rebuilds its screens from the menu instead of reusing activity instances.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackBookJobsTest {

    /** The intent the n-th row (menu order) of a type in the book menu starts. */
    static Intent menuRow(int type, int nth) {
        // The result is whatever intent the click started, and it can be null. The local shelf
        // test asserts exactly that before any book has been saved.
        IndexListActivity menu = MenuRobot.openGroup("book");
        return MenuRobot.clickTypeNth(menu, type, -1, nth);
    }

    static String column(ListAdapter adapter, int pos, String name) {
        // The adapter's item is a Cursor already moved to pos. It is left open because closing it
        // would invalidate the rows the list still shows.
        Cursor c = (Cursor) adapter.getItem(pos);
        return c.getString(c.getColumnIndex(name));
    }

    /** Taps a row and returns the screen it opens once the book detail has been fetched. */
    static Intent tapAndAwait(Activity screen, ListView list, int position) {
        // The view argument is null, but the real row id is passed so that listeners reading the
        // id see the value the adapter reports.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        // peek does not consume the queued intent, so the get on the next line still returns it.
        // Polling with get instead would drop the intent.
        MenuRobot.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The detail screen a list row leads to, showing the book the stand-in serves. */
    static DetailActivity openDetail(Intent intent, String title) {
        // The component is checked before the activity is built. The title assertion then confirms
        // that the detail has been fetched and bound.
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        DetailActivity detail = MenuRobot.start(DetailActivity.class, intent);
        assertEquals(title, ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
        return detail;
    }

    @Test
    public void searchSuggestsWhileTypingThenOpensDetail() {
        // The intent for the first menu row of this type starts the search screen.
        SearchActivity search = MenuRobot.start(SearchActivity.class, menuRow(108, 0));
        ListView list = search.findViewById(R.id.search_result_list);
        ((EditText) search.findViewById(R.id.track_search_editText)).setText("山海");
        MenuRobot.waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
        // A fresh result row has a null url. Clicking it fetches the data that fills the column.
        assertEquals(null, column(list.getAdapter(), 0, "url"));
        list.performItemClick(null, 1, 1);
        // The poll waits for row 1's url rather than for a row count, because the count does not
        // change when the fetch completes.
        MenuRobot.waitFor(() -> column(list.getAdapter(), 1, "url") != null);
        assertEquals("雨巷茶馆", column(list.getAdapter(), 1, "title"));
        // Tapping the same row a second time, now that it has a url, opens the detail screen.
        openDetail(tapAndAwait(search, list, 1), "雨巷茶馆");
    }

    @Test
    public void rankingTopicsAndCategoriesLeadToDetail() {
        RankingActivity ranking = MenuRobot.start(RankingActivity.class, menuRow(106, 0));
        // The pull-to-refresh widget wraps the ListView, and getRefreshableView returns the inner
        // list that holds the rows.
        ListView rankList = ((PullToRefreshListView) ranking.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        MenuRobot.waitFor(() -> rankList.getCount() > 3);
        // Position 1 is the first ranked book (see rankedBookDetail), so position 2 opens the
        // second one.
        openDetail(tapAndAwait(ranking, rankList, 2), "雨巷茶馆");

        TopicActivity topics = MenuRobot.start(TopicActivity.class, menuRow(109, 0));
        ListView topicList = ((PullToRefreshListView) topics.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        MenuRobot.waitFor(() -> topicList.getCount() > 3);
        // This click starts its activity synchronously, so no polling is needed before reading the
        // next started activity.
        topicList.performItemClick(null, 1, 0);
        Intent listIntent = shadowOf(topics).getNextStartedActivity();
        assertEquals("zslist001", listIntent.getStringExtra("url"));
        TopicListActivity books = MenuRobot.start(TopicListActivity.class, listIntent);
        ListView bookList = books.findViewById(R.id.topic_list);
        MenuRobot.waitFor(() -> bookList.getAdapter() != null && bookList.getCount() == 2);
        openDetail(tapAndAwait(books, bookList, 0), "雨巷茶馆");

        // nth is 1 here, so the intent comes from the second menu row of this type.
        CategoryActivity cats = MenuRobot.start(CategoryActivity.class, menuRow(110, 1));
        ListView catList = cats.findViewById(R.id.topic_list);
        MenuRobot.waitFor(() -> catList.getAdapter() != null && catList.getCount() == 1);
        // The single category row queues an intent whose title extra names the tag.
        catList.performItemClick(null, 0, 0);
        Intent tagIntent = shadowOf(cats).getNextStartedActivity();
        assertEquals("古言", tagIntent.getStringExtra("title"));
        CategoryListActivity tag = MenuRobot.start(CategoryListActivity.class, tagIntent);
        ListView tagList = ((PullToRefreshListView) tag.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        MenuRobot.waitFor(() -> tagList.getCount() > 3);
        // In the tag's list, position 1 is 山海旧梦.
        openDetail(tapAndAwait(tag, tagList, 1), "山海旧梦");
    }

    /** Ranking row -> the first ranked book's detail screen (山海旧梦, three chapters, two sources). */
    static DetailActivity rankedBookDetail() {
        // This helper is shared by the reading, download and shelf tests. They all depend on this
        // book having three chapters and two sources.
        RankingActivity ranking = MenuRobot.start(RankingActivity.class, menuRow(106, 0));
        ListView rankList = ((PullToRefreshListView) ranking.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        MenuRobot.waitFor(() -> rankList.getCount() > 3);
        return openDetail(tapAndAwait(ranking, rankList, 1), "山海旧梦");
    }

    /** Detail -> read: the reader on the book's first chapter. */
    static ContentActivity readFromDetail(DetailActivity detail) {
        detail.findViewById(R.id.detail_read).performClick();
        // The reader starts only after the chapter data is ready, so the helper polls for the
        // queued intent before reading it.
        MenuRobot.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent read = shadowOf(detail).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), read.getComponent().getClassName());
        return MenuRobot.start(ContentActivity.class, read);
    }

    static void assertHas(Activity reader, int id, String text) {
        // The page text doubles as the failure message, so a failed check shows what the page
        // actually held.
        org.junit.Assert.assertTrue(page(reader, id), page(reader, id).contains(text));
    }

    static String page(Activity reader, int id) {
        return ((TextView) reader.findViewById(id)).getText().toString();
    }

    /** The chapters the book's index holds (its source's index is read on a thread of its own). */
    static int chapterIndexRows() {
        // The book story is fetched under the same type number the ranking menu row uses. The
        // cursor is closed at once because waitFor calls this helper many times.
        Cursor index = com.xm.gorilla.Gorilla.getInstance().getBookStory(106).getChapterIndex();
        int rows = index.getCount();
        index.close();
        return rows;
    }

    static void clickInDialog(int id) {
        // getLatestDialog returns the most recently shown dialog, so this must run right after the
        // click that opened it.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        // idle runs the tasks the click queued on the main looper, so their effects are visible to
        // the caller.
        MenuRobot.idle();
    }

    @Test
    public void readChaptersInPagesWithIndexTimerSourceAndShelf() {
        DetailActivity detail = rankedBookDetail();
        Button favorite = detail.findViewById(R.id.detail_favorite);
        // Favoriting toggles: the first click switches the label to "remove", and the second click
        // restores it. The book therefore ends off the shelf.
        favorite.performClick();
        MenuRobot.idle();
        assertEquals(detail.getString(R.string.openbooks_remove_favorite), favorite.getText().toString());
        favorite.performClick();
        MenuRobot.idle();
        assertEquals(detail.getString(R.string.openbooks_favorite), favorite.getText().toString());

        ContentActivity reader = readFromDetail(detail);
        // The first chapter spans both pages: page1 begins with its title, and page2 reaches
        // paragraph 120.
        assertHas(reader, R.id.page1, "第一章 旧罗盘");
        assertHas(reader, R.id.page2, "第120段");

        // switch to the other source: chapters not yet read come from it
        reader.findViewById(R.id.story_more).performClick();
        clickInDialog(R.id.change_source);
        android.app.Dialog sources = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView sourceList = sources.findViewById(R.id.source_result_list);
        // Both sources appear, and row 1 picks the second one.
        assertEquals(2, sourceList.getCount());
        sourceList.performItemClick(null, 1, sourceList.getItemIdAtPosition(1));
        // The poll waits for four things: the source dialog to close, the main looper to go idle,
        // any dialog shown afterwards to close, and the index to list three chapters. Without the
        // index check, the next-chapter click could still run against the old index.
        MenuRobot.waitFor(() -> !sources.isShowing() && shadowOf(android.os.Looper.getMainLooper()).isIdle()
                && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing() && chapterIndexRows() == 3);
        reader.findViewById(R.id.story_next_chapter).performClick();
        // The second chapter now comes from the chosen source, which carries its name. It fits on
        // one page, so page2 is empty.
        MenuRobot.waitFor(() -> page(reader, R.id.page1).contains("会说话的石头"));
        assertHas(reader, R.id.page1, "三江阁版");
        assertEquals("", page(reader, R.id.page2));
        reader.findViewById(R.id.story_prev_chapter).performClick();
        // Going back shows the first chapter's paragraphs again.
        MenuRobot.waitFor(() -> page(reader, R.id.page1).contains("第1段"));

        // the more dialog: a ten-minute timer counts down, then "stop after this chapter"
        reader.findViewById(R.id.story_more).performClick();
        android.app.Dialog more = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        more.findViewById(R.id.timer_bt).performClick();
        android.app.AlertDialog timers = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 of the timer list starts the ten-minute countdown, which reads 10:00.
        shadowOf(timers).clickOnItem(2);
        TextView timerInfo = more.findViewById(R.id.timer_info_tx);
        assertEquals(reader.getString(R.string.timer_info) + "10:00", timerInfo.getText().toString());
        // After the main clock is advanced by two seconds, the label reads 09:59.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(reader.getString(R.string.timer_info) + "09:59", timerInfo.getText().toString());
        // Item 1 replaces the countdown with stop-at-end-of-chapter.
        shadowOf(timers).clickOnItem(1);
        assertEquals(reader.getString(R.string.timer_read_chapter), timerInfo.getText().toString());

        // the chapter index: pick the third chapter
        more.findViewById(R.id.chapter_index).performClick();
        MenuRobot.idle();
        // The index click queues the IndexActivity intent, which is started here by hand.
        IndexActivity index = MenuRobot.start(IndexActivity.class, shadowOf(reader).getNextStartedActivity());
        ListView chapters = ((PullToRefreshListView) index.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The list holds three chapter rows plus two other rows. Its leading row shifts positions
        // by one, so position 3 is the third chapter, whose chapter_id is 2.
        assertEquals(3 + 2, chapters.getCount());
        Intent third = tapAndAwait(index, chapters, 3);
        assertEquals(2, third.getIntExtra("chapter_id", -1));
        ContentActivity reader3 = MenuRobot.start(ContentActivity.class, third);
        assertHas(reader3, R.id.page1, "不下雨的云");
        // A chapter reached through the index is also served by the newly chosen source.
        assertHas(reader3, R.id.page1, "三江阁版");
    }

    @Test
    public void unknownSourceOpensNewSourceScreenWhoseRetriesReportFailure() {
        RankingActivity ranking = MenuRobot.start(RankingActivity.class, menuRow(106, 0));
        ListView rankList = ((PullToRefreshListView) ranking.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // This test needs the third ranked book (失落的目录) at position 3, so it waits for more than
        // four rows.
        MenuRobot.waitFor(() -> rankList.getCount() > 4);
        DetailActivity detail = openDetail(tapAndAwait(ranking, rankList, 3), "失落的目录");
        detail.findViewById(R.id.detail_read).performClick();
        MenuRobot.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // For this book, reading starts NewSourceActivity instead of the reader.
        Intent failed = shadowOf(detail).getNextStartedActivity();
        assertEquals(NewSourceActivity.class.getName(), failed.getComponent().getClassName());
        NewSourceActivity newSource = MenuRobot.start(NewSourceActivity.class, failed);
        // no parser reads its source, so the default source fails too: an error, the dialog gone
        newSource.findViewById(R.id.change_source).performClick();
        android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The poll passes once the loading dialog has gone and the latest toast is the http_error
        // text.
        MenuRobot.waitFor(() -> !loading.isShowing()
                && newSource.getString(R.string.http_error).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        newSource.findViewById(R.id.try_again).performClick();
        MenuRobot.waitFor(() -> shadowOf(newSource).peekNextStartedActivity() != null);
        // Try again restarts the same screen.
        assertEquals(NewSourceActivity.class.getName(), shadowOf(newSource).getNextStartedActivity().getComponent().getClassName());
    }

    /** The reader on the second ranked book (雨巷茶馆, two short chapters). */
    static ContentActivity readSecondRankedBook() {
        RankingActivity ranking = MenuRobot.start(RankingActivity.class, menuRow(106, 0));
        ListView rankList = ((PullToRefreshListView) ranking.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Position 2 is 雨巷茶馆, which has two short chapters, so reading aloud reaches the final
        // chapter quickly.
        MenuRobot.waitFor(() -> rankList.getCount() > 3);
        return readFromDetail(openDetail(tapAndAwait(ranking, rankList, 2), "雨巷茶馆"));
    }

    @Test
    public void readAloudSavesThePositionAndGoesOnToTheNextChapter() {
        // the engine chosen as the About screen does
        org.robolectric.shadows.ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.CHINA);
        com.xm.gorilla.Gorilla.getInstance().updateTtsType(1);
        com.xm.gorilla.Gorilla.getInstance().getTtsEngine().changeTts();
        org.robolectric.shadows.ShadowTextToSpeech tts = shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow does not call onInit by itself, so SUCCESS is delivered by hand before any
        // speech is requested.
        tts.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        ContentActivity reader = readSecondRankedBook();
        Button autoRead = reader.findViewById(R.id.story_auto_read);
        autoRead.performClick();
        String first = tts.getLastSpokenText();
        // The first piece spoken begins with the chapter number and title.
        org.junit.Assert.assertTrue(first, first.startsWith("1. 第一章 第一个客人"));
        assertEquals(reader.getString(R.string.content_auto_stop), autoRead.getText().toString());
        // the engine starts the piece (Robolectric's engine posts onStart, then onDone): the place is saved
        org.robolectric.shadows.ShadowLooper main = shadowOf(android.os.Looper.getMainLooper());
        com.xm.gorilla.callback.BookApi book = com.xm.gorilla.Gorilla.getInstance().getBookStory(106);
        // Main tasks are run one at a time until both the spoken text has moved on and a read
        // position for chapter 0 has been stored.
        while (first.equals(tts.getLastSpokenText()) || book.getReadPos(0) == 0) {
            main.runOneTask();
        }
        // The saved position is the first piece's length. For example, a first piece of 12
        // characters leaves getReadPos(0) at 12.
        assertEquals(first.length(), book.getReadPos(0));
        org.junit.Assert.assertTrue(tts.getLastSpokenText(), tts.getLastSpokenText().startsWith("天色渐暗"));

        // the chapter read to its end: the next one is shown and read from its title
        MenuRobot.waitFor(() -> page(reader, R.id.page1).contains("第二章 伞"));
        // 雨巷茶馆 has only two chapters, so reaching the second one raises the final-chapter toast.
        MenuRobot.waitFor(() -> reader.getString(R.string.story_final_chapter).equals(
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        org.junit.Assert.assertTrue(tts.getSpokenTextList().toString(), tts.getSpokenTextList().stream().anyMatch(t -> t.startsWith("2. 第二章 伞")));

        // pause and resume: the piece is spoken again
        autoRead.performClick();
        assertEquals(reader.getString(R.string.content_auto_read), autoRead.getText().toString());
        // Clearing the last spoken text makes the assertion after resume see only speech produced
        // by the resume.
        tts.clearLastSpokenText();
        autoRead.performClick();
        assertEquals(reader.getString(R.string.content_auto_stop), autoRead.getText().toString());
        org.junit.Assert.assertTrue(tts.getLastSpokenText().endsWith("又继续往前走。"));
    }

    @Test
    public void downloadTheBookThroughTrackServiceThenExportItAsText() throws Exception {
        ContentActivity reader = readFromDetail(rankedBookDetail());
        TextView info = reader.findViewById(R.id.detail_download_info);
        reader.findViewById(R.id.story_more).performClick();
        clickInDialog(R.id.download_story);
        // Robolectric only records the service start, so the test builds TrackService and delivers
        // the command itself.
        Intent command = shadowOf(reader).getNextStartedService();
        assertEquals(TrackService.class.getName(), command.getComponent().getClassName());
        org.robolectric.Robolectric.buildService(TrackService.class, command).create().startCommand(0, 1);
        // progress shown from the service's broadcasts, then hidden by its "reset"
        MenuRobot.waitFor(() -> info.getText().length() > 0 && info.getVisibility() == android.view.View.INVISIBLE);
        // The toast text is trimmed because its ends may carry whitespace.
        assertEquals(reader.getString(R.string.story_all_downloaded), org.robolectric.shadows.ShadowToast.getTextOfLatestToast().trim());

        // the export holds every chapter, the two the download fetched included
        reader.findViewById(R.id.story_more).performClick();
        // This button writes the book out as a text file, and its success toast marks completion.
        clickInDialog(R.id.import_story);
        MenuRobot.waitFor(() -> reader.getString(R.string.tracker_import_story_success).equals(
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The file is named after the book title inside FileUtil.dir and is read as UTF-8.
        String text = new String(java.nio.file.Files.readAllBytes(new java.io.File(
                com.xm.gorilla.util.FileUtil.dir + "山海旧梦.txt").toPath()), "UTF-8");
        int one = text.indexOf("第一章 旧罗盘"), two = text.indexOf("第二章 会说话的石头"), three = text.indexOf("第三章 不下雨的云");
        // The checks confirm that all three chapter titles appear, in order.
        org.junit.Assert.assertTrue(text, one >= 0 && one < two && two < three);
    }

    /** TrackService's add command copies the book's row from the given table into the local shelf, once. */
    @Test
    public void addFavoriteCopiesTheBookRowToTheLocalShelf() {
        // The book's row is placed in CacheTable first, because the add command copies from the
        // table named in its extras.
        com.xm.gorilla.CacheAdapter cache = com.xm.gorilla.Gorilla.getInstance().getCacheAdapter();
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("title", "雨巷茶馆");
        row.put("params", "zsbook002");
        cache.insert("CacheTable", row);
        Intent add = new Intent().putExtra("op", 0).putExtra("book", "zsbook002").putExtra("table", "CacheTable");
        org.robolectric.android.controller.ServiceController<TrackService> service =
                org.robolectric.Robolectric.buildService(TrackService.class, add).create();
        service.startCommand(0, 1);
        // The same add command is delivered twice with different start ids. The shelf still ends
        // with a single row.
        service.startCommand(0, 2);
        Cursor shelf = cache.getCursor("TrackBookLocalTable", "params", "zsbook002");
        assertEquals(1, shelf.getCount());
        assertEquals("雨巷茶馆", shelf.getString(shelf.getColumnIndex("title")));
        shelf.close();
    }

    @Test
    public void localShelfReopensTheSavedChapterAndDeletesARow() {
        // With nothing saved on the shelf, the menu row starts nothing and shows the
        // local_story_on_content toast instead.
        assertEquals(null, menuRow(107, 0));
        assertEquals(com.xm.gorilla.Gorilla.getInstance().getString(R.string.local_story_on_content),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        DetailActivity detail = rankedBookDetail();
        detail.findViewById(R.id.detail_favorite).performClick();
        ContentActivity reader = readFromDetail(detail);
        // Moving to the second chapter is what the shelf later reopens.
        reader.findViewById(R.id.story_next_chapter).performClick();
        MenuRobot.waitFor(() -> page(reader, R.id.page1).contains("会说话的石头"));

        LocalActivity shelf = MenuRobot.start(LocalActivity.class, menuRow(107, 0));
        ListView rows = ((PullToRefreshListView) shelf.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        MenuRobot.waitFor(() -> rows.getAdapter() != null && rows.getCount() == 3);
        // A row view is built directly from the adapter at position 1, both to read its title and
        // to reach its delete button.
        android.view.View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("山海旧梦", ((TextView) row.findViewById(R.id.mob_title)).getText().toString());
        Intent back = tapAndAwait(shelf, rows, 1);
        assertEquals("zsbook001", back.getStringExtra("book_id"));
        // chapter_id 1 is the second chapter, the one the reader moved to before leaving.
        assertEquals(1, back.getIntExtra("chapter_id", -1));
        assertHas(MenuRobot.start(ContentActivity.class, back), R.id.page1, "会说话的石头");

        // Deleting from the built row shows the content_deleted toast and finishes the shelf
        // screen.
        row.findViewById(R.id.delete_bt).performClick();
        MenuRobot.idle();
        assertEquals(shelf.getString(R.string.content_deleted), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        org.junit.Assert.assertTrue(shelf.isFinishing());
    }
}
