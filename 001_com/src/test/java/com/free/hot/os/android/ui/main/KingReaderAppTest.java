/*
 * Drives KingReaderApp, the reader activity, against the local server through whole user flows.
 * These include opening a book, moving between chapters, bookmarks and notes, the batch download,
 * autoplay, the bottom bar's screens, leaving with shelf and history updates, ads, and recovery
 * from a failed load. setUp points the app at a fresh server, waits for the online config and
 * deletes the book's stored chapters. It also resets static state that would otherwise carry over
 * from an earlier test in the same process. Helpers open the reader, find views by the text they
 * show, tap bar buttons and advance the main looper. Most checks then wait with MainLooper.waitFor
 * until the viewer reports the expected chapter, because chapter files arrive from the server
 * asynchronously.
 */
package com.free.hot.os.android.ui.main;

import static com.free.hot.novel.newversion.activity.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.free.hot.kernel.viewer.BaseTextDocument;
import com.free.hot.kernel.viewer.KJViewer;
import com.free.hot.kernel.viewer.PageLayout;
import com.free.hot.kernel.viewer.TextDocument;
import com.free.hot.novel.newversion.activity.BookCommentActivity;
import com.free.hot.novel.newversion.activity.MainLooper;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.net.online.ClickGuard;
import com.free.hot.server.LocalServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.zalratec.app.catalogue.BookCatalogueActivity;
import com.zalratec.app.download.ChapterDownloadListener;
import com.zalratec.app.download.ChapterDownloadManager;
import com.zalratec.app.ui.AutoPlayDialog;
import com.zh.base.BaseApplication;
import com.zh.base.event.BackFromReaderEvent;
import com.zh.base.manager.ConfigManager;
import com.zh.base.manager.ReadHistoryData;
import com.zh.base.readermodule.ReaderPaths;
import com.zh.base.readermodule.bookshelf.BookShelfList;
import com.zh.base.readermodule.bookshelf.BookShelfManager;
import com.zh.base.readermodule.bookshelf.BookShelfSync;
import com.zh.base.readermodule.bookshelf.UnAddedBookShelfManager;
import com.zh.base.readermodule.catalog.CatalogueStore;
import com.zh.base.readermodule.storage.BookmarkDao;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The reader screen against the local server: a book opens on its first chapter's text; chapters
 * change from the bars, the page ends and the catalogue; bookmarks; the batch download; autoplay;
 * the bottom bar's screens; leaving; the ads; and a failed load with its reload.
 */
@RunWith(RobolectricTestRunner.class)
public class KingReaderAppTest {
    /**
     * The book most tests open; 1002 and 1003 are used by single tests, and 9001 is a book the
     * server reports as moved to this one.
     */
    private static final long BOOK = 1001;

    private LocalServer server;

    /** Keeps the strings drawn on it. */
    private static class RecordingCanvas extends Canvas {
        final StringBuilder drawn = new StringBuilder();

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Texts are appended with no separator, so a check can match a string that was drawn
            // in several drawText calls.
            drawn.append(text);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        System.setProperty("app.server", server.url());
        MainLooper.recordScreens();
        OnlineConfigAgent.getInstance().updateOnlineConfig(BaseApplication.get());
        // Waits until the online config has delivered the autoplay speed, which the autoplay
        // test's timing relies on.
        waitFor(() -> !ConfigManager.getString(BaseApplication.get(), "readerAutoplaySpeed").isEmpty());
        FileUtils.deleteDirectory(new File(ReaderPaths.getInstance().getBookDir(BOOK)));
        // the reader's shared setting and history are loaded again from this test's storage
        KJApplicationInfo.setting = null;
        KJApplicationInfo.history = null;
        // the bars' tap guard keeps the last tap's time from an earlier test, whose clock ran on
        Field lastClick = ClickGuard.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        // -1000 lies more than the 300 ms tap spacing before any time of this test's clock, so the
        // first tap is never taken as a repeat of an earlier test's tap.
        lastClick.setLong(null, -1000);
    }

    @After
    public void tearDown() {
        MainLooper.closeScreensAndSettle();
        server.stop();
        System.clearProperty("app.server");
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every message and timer that
        // falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The extras KingReaderApp reads to open a book: id, name, cover URL, author and the chapter
     * to show.
     */
    private static Intent bookIntent(long bookId, int chapter) {
        Intent intent = new Intent(BaseApplication.get(), KingReaderApp.class);
        intent.putExtra("BOOKID", bookId);
        intent.putExtra("BOOKNAME", "灯塔守夜人");
        intent.putExtra("BOOK_ICON_URL", "");
        intent.putExtra("AUTHOR", "林听潮");
        intent.putExtra("CURRBOOK_CHAPTER_INDEX", chapter);
        return intent;
    }

    private static KJViewer viewer(KingReaderApp reader) {
        return reader.getReaderView().getKJViewer();
    }

    private static boolean shows(KingReaderApp reader, int chapter) {
        // True only when the viewer has a document open and that document is the given chapter.
        return viewer(reader).isOpen() && viewer(reader).getChapterIndex() == chapter;
    }

    /** Opens the reader on chapter of bookId and waits until that chapter is shown. */
    private static KingReaderApp open(long bookId, int chapter) throws InterruptedException {
        KingReaderApp reader = Robolectric.buildActivity(KingReaderApp.class, bookIntent(bookId, chapter)).setup().visible().get();
        // setup() and visible() give the page view a size; the chapter itself comes from the
        // server afterwards, hence the wait.
        waitFor(() -> shows(reader, chapter));
        return reader;
    }

    private static String drawnPage(KingReaderApp reader) {
        // Draws the page view once into a RecordingCanvas and returns every string drawn, back to
        // back.
        RecordingCanvas canvas = new RecordingCanvas();
        reader.getReaderView().getKJFileView().draw(canvas);
        return canvas.drawn.toString();
    }

    /** The TextView under root that shows text (one that takes taps first). */
    private static TextView find(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        for (TextView view : found) {
            // Several views can show the same text; one with a click listener wins, otherwise the
            // first in tree order, and null when none matches.
            if (view.hasOnClickListeners()) {
                return view;
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View root, String text, List<TextView> found) {
        // Unlike the child-only search in the settings test, root itself is compared first, then
        // its children, depth first.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), text, found);
            }
        }
    }

    /** Taps the bar button labelled text; bar actions run 110 ms later, repeated taps 300 ms apart. */
    private static void tap(KingReaderApp reader, String text) {
        find(reader.getReaderView(), text).performClick();
        // 400 ms covers the 110 ms action delay and the 300 ms spacing, so two taps in a row both
        // take effect.
        idle(400);
    }

    private static void key(KingReaderApp reader, int code) {
        // Sends a down then an up straight to the activity's key handlers, without going through
        // the window.
        reader.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        reader.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** A tap in the middle of the page. */
    private static void tapPage(KingReaderApp reader) {
        View page = reader.getReaderView().getKJFileView();
        float x = page.getWidth() / 2f;
        float y = page.getHeight() / 2f;
        // Down at time 0 and up at 50 ms form a short tap, well under the long-press timeout.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // Gives the bars' show and hide a moment to run before visibility is checked.
        idle(100);
    }

    /** A finger held on the page at (x, y) past the long-press time, then lifted. */
    private static void longPress(KingReaderApp reader, float x, float y) {
        View page = reader.getReaderView().getKJFileView();
        // Both events share the down time so the view sees one gesture; 700 ms of looper time
        // between them passes Android's default 500 ms long-press timeout.
        long down = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(700);
        page.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    private static ListView findList(View root) {
        // Returns the first ListView met depth first, root included, or null if there is none.
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static EditText findEdit(View root) {
        // Same depth-first search as findList, for the first EditText.
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void opensTheFirstChapterOfTheBook() throws Exception {
        KingReaderApp reader = open(BOOK, 1);
        // The document's text must start with chapter 1's title line, and the drawn page must show
        // both the title and the first sentence.
        assertTrue(((BaseTextDocument) viewer(reader).doc).getText().startsWith("第一章 最后一班船"));
        String drawn = drawnPage(reader);
        assertTrue(drawn, drawn.contains("第一章 最后一班船"));
        assertTrue(drawn, drawn.contains("傍晚六点，最后一班渡船靠了岸。"));
        // After chapter 1 opens, chapters 2 and 3 are expected to be fetched ahead into storage.
        waitFor(() -> ReaderPaths.getInstance().getExistingTxtPath(BOOK, 2) != null
                && ReaderPaths.getInstance().getExistingTxtPath(BOOK, 3) != null);
    }

    @Test
    public void aZippedChapterIsUnpackedAndShown() throws Exception {
        FileUtils.deleteDirectory(new File(ReaderPaths.getInstance().getBookDir(1003)));
        KingReaderApp reader = open(1003, 1);
        // Book 1003's chapter is served zipped; the unpacked text must keep the title and the body
        // on separate lines.
        assertTrue(((BaseTextDocument) viewer(reader).doc).getText().startsWith("第一章 编号七号邮舱\n七号邮舱的舱门"));
    }

    @Test
    public void chaptersChangeFromTheBarsAndThePageEnds() throws Exception {
        KingReaderApp reader = open(BOOK, 1);
        tap(reader, "下一章");
        waitFor(() -> shows(reader, 2));
        assertTrue(drawnPage(reader).contains("第二章 灯室"));

        // Command 117 on chapter 2 goes back into chapter 1 and lands at its end, as isEof
        // reports.
        viewer(reader).onViewerCmd(117);
        waitFor(() -> shows(reader, 1));
        assertTrue(viewer(reader).isEof());

        tap(reader, "上一章");
        // On chapter 1 there is no previous chapter, so the tap only shows a toast.
        assertEquals("已经是第一章了", ShadowToast.getTextOfLatestToast());

        // the chapter bar sits between "previous" and "next"
        SeekBar bar = (SeekBar) ((ViewGroup) find(reader.getReaderView(), "下一章").getParent()).getChildAt(1);
        // The bar is zero-based over four chapters: max 3, with progress 0 on chapter 1, so
        // progress 3 is chapter 4.
        waitFor(() -> bar.getMax() == 3 && bar.getProgress() == 0);
        bar.setProgress(3);
        // setProgress alone does not move the reader; the jump happens when the listener's
        // onStopTrackingTouch is called, as after a drag.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor(() -> shows(reader, 4));
    }

    @Test
    public void theBarsShowOnATapAndHideOnMenuAndBack() throws Exception {
        KingReaderApp reader = open(BOOK, 1);
        View caption = reader.getReaderView().getCaptionBar();
        // The caption bar starts hidden; a tap in the middle of the page shows it together with
        // the bottom bar.
        assertEquals(View.GONE, caption.getVisibility());
        tapPage(reader);
        assertEquals(View.VISIBLE, caption.getVisibility());
        // a strip at the top, not a veil over the page
        assertEquals(0, caption.getTop());
        assertTrue(caption.getHeight() > 0 && caption.getHeight() < reader.getReaderView().getHeight() / 4);
        assertTrue(reader.getReaderView().isBottomBarShown());
        // MENU hides the bars again, and BACK while they are shown only hides them, leaving the
        // reader open.
        key(reader, KeyEvent.KEYCODE_MENU);
        assertEquals(View.GONE, caption.getVisibility());
        tapPage(reader);
        assertEquals(View.VISIBLE, caption.getVisibility());
        key(reader, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, caption.getVisibility());
        assertFalse(reader.isFinishing());
    }

    @Test
    public void pastTheLastChapterTheEndPageOpens() throws Exception {
        KingReaderApp reader = open(BOOK, 4);
        // Command 116 on the last chapter leaves the book: the reader finishes and starts the end
        // page with the book's id.
        viewer(reader).onViewerCmd(116);
        waitFor(reader::isFinishing);
        Intent end = shadowOf(reader).getNextStartedActivity();
        assertEquals("com.free.hot.novel.newversion.activity.ReaderOverPageActivity", end.getComponent().getClassName());
        assertEquals(BOOK, end.getLongExtra("bookId", 0));
    }

    @Test
    public void pastTheLastChapterWithoutTheCatalogueTheLastChapterIsKept() throws Exception {
        // With the catalogue route failing and the stored catalogue deleted, the reader cannot
        // learn anything past chapter 4.
        server.route("/book/catalogue", request -> LocalServer.error("down"));
        new File(CatalogueStore.getPath(BOOK)).delete();
        KingReaderApp reader = open(BOOK, 4);
        viewer(reader).onViewerCmd(116);
        waitFor(reader::isFinishing);
        // The unshelved book's record still names chapter 4 after leaving.
        assertEquals(4, UnAddedBookShelfManager.getById(BOOK).getChapterIndex());
    }

    @Test
    public void aBookOpenedIntoTheReaderTakesItsChaptersAlong() throws Exception {
        // The controller is kept so a new intent can be sent to this same reader.
        ActivityController<KingReaderApp> controller = Robolectric.buildActivity(KingReaderApp.class, bookIntent(BOOK, 1)).setup().visible();
        KingReaderApp reader = controller.get();
        waitFor(() -> shows(reader, 1));
        FileUtils.deleteDirectory(new File(ReaderPaths.getInstance().getBookDir(1002)));
        // An ACTION_VIEW intent switches the open reader to book 1002; the next-chapter tap must
        // then load 1002's chapter 2, not 1001's.
        controller.newIntent(bookIntent(1002, 1).setAction(Intent.ACTION_VIEW));
        waitFor(() -> shows(reader, 1) && ((BaseTextDocument) viewer(reader).doc).getText().startsWith("第一章 石阶"));
        tap(reader, "下一章");
        waitFor(() -> shows(reader, 2) && ((BaseTextDocument) viewer(reader).doc).getText().startsWith("第二章 面馆"));
    }

    /** Holds the server's answer for chapter held of a book until the latch opens. */
    private CountDownLatch holdChapter(long held) {
        CountDownLatch latch = new CountDownLatch(1);
        // Replaces the /chapter/url route: indexes 1 to 4 get a file URL under /chapter/file, any
        // other index gets an empty list, and only the held index blocks.
        server.route("/chapter/url", request -> {
            long index = request.number("idx", 0);
            if (index == held) {
                // await's result is ignored, so after 20 s the answer goes out even if the latch
                // never opens.
                latch.await(20, TimeUnit.SECONDS);
            }
            JsonArray dt = new JsonArray();
            if (index >= 1 && index <= 4) {
                JsonObject chapter = new JsonObject();
                chapter.addProperty("fn", server.url("/chapter/file?bid=" + request.number("bid", 0) + "&idx=" + index));
                dt.add(chapter);
            }
            return LocalServer.ok(dt);
        });
        return latch;
    }

    @Test
    public void aChapterAskedForWhileAnotherLoadsWaitsForIt() throws Exception {
        KingReaderApp reader = open(BOOK, 1);
        // Chapter 2 is already stored, so the next-chapter tap could open it at once; the reader
        // must instead stay on chapter 1 while chapter 4's answer is held, then land on 4, not 2,
        // once it is released.
        waitFor(() -> ReaderPaths.getInstance().getExistingTxtPath(BOOK, 2) != null);
        CountDownLatch answer = holdChapter(4);
        SeekBar bar = (SeekBar) ((ViewGroup) find(reader.getReaderView(), "下一章").getParent()).getChildAt(1);
        waitFor(() -> bar.getMax() == 3);
        bar.setProgress(3);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        tap(reader, "下一章");
        assertTrue(shows(reader, 1));
        answer.countDown();
        waitFor(() -> shows(reader, 4));
    }

    @Test
    public void aPlaceChosenBeforeTheFirstChapterCameIsKeptForLater() throws Exception {
        shelveBook();
        CountDownLatch answer = holdChapter(1);
        KingReaderApp reader = Robolectric.buildActivity(KingReaderApp.class, bookIntent(BOOK, 1)).setup().visible().get();
        // The catalogue result, request code 110 at text position 0, arrives while chapter 1's
        // answer is still held; once it is released the reader must still show chapter 1.
        reader.onActivityResult(110, Activity.RESULT_OK, bookIntent(BOOK, 1).putExtra("CURRBOOK_CHAPTER_INDEX_TXTPOS", 0L));
        answer.countDown();
        waitFor(() -> shows(reader, 1));
    }

    @Test
    public void aMovedBookOpensAtItsNewSource() throws Exception {
        KingReaderApp reader = Robolectric.buildActivity(KingReaderApp.class, bookIntent(9001, 3)).setup().visible().get();
        // For book 9001 the reader starts another reader for a result, carrying BOOK and the same
        // chapter 3.
        waitFor(() -> shadowOf(reader).peekNextStartedActivityForResult() != null);
        Intent moved = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(KingReaderApp.class.getName(), moved.getComponent().getClassName());
        assertEquals(BOOK, moved.getLongExtra("BOOKID", 0));
        assertEquals(3, moved.getIntExtra("CURRBOOK_CHAPTER_INDEX", 0));
    }

    /** Stores a chapter 2 of several pages in the reader's storage. */
    private static void storeLongChapter2() throws Exception {
        StringBuilder text = new StringBuilder("第二章 灯室\n");
        // Sixty paragraphs make chapter 2 span several pages; prepareTxtPath gives the path the
        // reader reads stored chapters from.
        for (int i = 1; i <= 60; i++) {
            text.append("第").append(i).append("段，灯室里的旧灯罩蒙着一层盐霜，守夜人每晚都要擦一遍。\n");
        }
        FileUtils.writeStringToFile(new File(ReaderPaths.getInstance().prepareTxtPath(BOOK, 2)), text.toString(), "UTF-8");
    }

    /** At a phone's size the chapter is first laid out on the frame's smaller placeholder area. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void aReopenedChapterOpensAtTheSavedPage() throws Exception {
        storeLongChapter2();
        ActivityController<KingReaderApp> first = Robolectric.buildActivity(KingReaderApp.class, bookIntent(BOOK, 2)).setup().visible();
        waitFor(() -> shows(first.get(), 2));
        // Two forward commands move two pages into chapter 2 before the place is taken.
        viewer(first.get()).onViewerCmd(116);
        viewer(first.get()).onViewerCmd(116);
        long saved = viewer(first.get()).getTxtPos();
        String page = ((BaseTextDocument) viewer(first.get()).doc).getPageText();
        // Pausing, stopping and destroying the first reader is what stores the place; the second
        // must reopen at the same text position and page text.
        first.pause().stop().destroy();

        KingReaderApp again = open(BOOK, 2);
        assertEquals(saved, viewer(again).getTxtPos());
        assertEquals(page, ((BaseTextDocument) viewer(again).doc).getPageText());
    }

    @Test
    public void theCatalogueOpensTheChosenChapter() throws Exception {
        KingReaderApp reader = open(BOOK, 1);
        tap(reader, "目录");
        ShadowActivity.IntentForResult request = shadowOf(reader).getNextStartedActivityForResult();
        // Request code 110 is the one under which the reader takes the catalogue's result, as in
        // the test before.
        assertEquals(110, request.requestCode);
        assertEquals(BOOK, request.intent.getLongExtra("BOOKID", 0));

        BookCatalogueActivity catalogue = Robolectric.buildActivity(BookCatalogueActivity.class, request.intent).setup().get();
        waitFor(() -> find(catalogue.getWindow().getDecorView(), "第三章 日志里的名字") != null);
        ListView chapters = findList(catalogue.getWindow().getDecorView());
        // Position 2 is the third chapter; picking it finishes the catalogue with RESULT_OK.
        chapters.performItemClick(chapters.getChildAt(2), 2, 2);
        assertTrue(catalogue.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(catalogue).getResultCode());

        shadowOf(reader).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(catalogue).getResultIntent());
        waitFor(() -> shows(reader, 3));
        assertTrue(drawnPage(reader).contains("第三章 日志里的名字"));
    }

    /** The catalogue opened from the reader, on its bookmark tab; returns its bookmark list. */
    private static ListView bookmarkTab(KingReaderApp reader, BookCatalogueActivity[] catalogue) {
        tap(reader, "目录");
        // The request is only peeked here, so it stays queued for the caller to take.
        catalogue[0] = Robolectric.buildActivity(BookCatalogueActivity.class,
                shadowOf(reader).peekNextStartedActivityForResult().intent).setup().get();
        View root = catalogue[0].getWindow().getDecorView();
        find(root, "书签").performClick();
        ListView chapters = findList(root);
        // The bookmark list is taken as the sibling right after the chapter list in their shared
        // parent.
        ListView bookmarks = (ListView) ((ViewGroup) chapters.getParent()).getChildAt(((ViewGroup) chapters.getParent()).indexOfChild(chapters) + 1);
        assertEquals(View.VISIBLE, bookmarks.getVisibility());
        return bookmarks;
    }

    @Test
    public void aBookmarkInTheCatalogueReopensItsPlaceAndIsDeletedThere() throws Exception {
        storeLongChapter2();
        ActivityController<KingReaderApp> controller = Robolectric.buildActivity(KingReaderApp.class, bookIntent(BOOK, 2)).setup().visible();
        KingReaderApp reader = controller.get();
        waitFor(() -> shows(reader, 2));
        // The bookmark is set on the second page of chapter 2, then the reader moves on a page so
        // that returning to the bookmark is a visible jump.
        viewer(reader).onViewerCmd(116);
        long place = viewer(reader).getTxtPos();
        tap(reader, "书签");
        viewer(reader).onViewerCmd(116);

        BookCatalogueActivity[] catalogue = new BookCatalogueActivity[1];
        ListView bookmarks = bookmarkTab(reader, catalogue);
        // The reader is paused while the catalogue is in front and resumed after the result, as on
        // a real screen switch.
        controller.pause();
        assertEquals(1, bookmarks.getCount());
        assertTrue(bookmarks.getAdapter().getItem(0).toString().startsWith("第二章 灯室"));
        bookmarks.performItemClick(null, 0, 0);
        // This takes the catalogue request bookmarkTab only peeked, to deliver the catalogue's
        // result to the reader.
        ShadowActivity.IntentForResult request = shadowOf(reader).getNextStartedActivityForResult();
        shadowOf(reader).receiveResult(request.intent, shadowOf(catalogue[0]).getResultCode(), shadowOf(catalogue[0]).getResultIntent());
        controller.resume();
        waitFor(() -> shows(reader, 2) && viewer(reader).getTxtPos() == place);

        bookmarks = bookmarkTab(reader, catalogue);
        // A long click deletes the bookmark; back then returns RESULT_CANCELED with the changed
        // flag set, and the stored bookmarks are empty.
        bookmarks.getOnItemLongClickListener().onItemLongClick(bookmarks, null, 0, 0);
        assertEquals(0, bookmarks.getCount());
        catalogue[0].onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(catalogue[0]).getResultCode());
        assertTrue(shadowOf(catalogue[0]).getResultIntent().getBooleanExtra("CURRBOOK_CHAPTER_INDEX_BOOKMARK_CHANGED", false));
        assertTrue(BookmarkDao.findBookmarks(BOOK).isEmpty());
    }

    @Test
    public void longPressesMakeANoteAndTurnNoPage() throws Exception {
        KingReaderApp reader = open(BOOK, 2);
        TextDocument text = (TextDocument) viewer(reader).doc;
        PageLayout page = text.getPageLayout();
        // on the left third, where a tap goes back (here: to the previous chapter)
        float x = page.left + 5;
        // Line y values are relative to the page's top, so this is the second line on the page.
        float y = page.top + page.lines.get(1).y;
        longPress(reader, x, y);
        assertTrue(viewer(reader).isSelectionMode());
        // The first long press enters selection mode and the second, on the same spot, adds one
        // annotation.
        longPress(reader, x, y);
        assertEquals(1, text.getAnnotations().size());
        // A second later the reader is still on chapter 2, so neither press counted as a left-side
        // tap going back.
        idle(1000);
        assertTrue(shows(reader, 2));
    }

    @Test
    public void aBookmarkIsAddedOnce() throws Exception {
        KingReaderApp reader = open(BOOK, 1);
        tap(reader, "书签");
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
        // Showing the bars lets the bookmark button's new label be found.
        viewer(reader).setFullScreen(false);
        assertNotNull(find(reader.getReaderView(), "已添加"));
        tap(reader, "书签");
        assertEquals("书签已存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBatchDownloadStoresTheWholeBookAndShelvesIt() throws Exception {
        // Filled when the batch ends: successes in slot 0 and the total in slot 1.
        int[] complete = new int[2];
        ChapterDownloadManager.getInstance().addListener(new ChapterDownloadListener() {
            public void onSingleProgressChange(long bookId, int chapterIndex, long downedSize, long totalSize) {
            }

            public void onBatchProgressChange(long bookId, int chapterIndex, boolean success, int downed, int total) {
            }

            public void onBatchDownloadBegin(long bookId, int totalSize) {
            }

            public void onBatchDownloadComplete(long bookId, int successCount, int totalCount) {
                complete[0] = successCount;
                complete[1] = totalCount;
            }
        });
        KingReaderApp reader = open(BOOK, 1);
        tap(reader, "下载");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView choices = findList(dialog.getWindow().getDecorView());
        assertEquals(4, choices.getCount());
        // Four choices are offered; the last one, position 3, downloads all four chapters, as the
        // four successes show.
        choices.performItemClick(null, 3, 3);
        assertEquals("开始批量下载", ShadowToast.getTextOfLatestToast());
        waitFor(() -> complete[1] == 4);
        assertEquals(4, complete[0]);
        assertNotNull(ReaderPaths.getInstance().getExistingTxtPath(BOOK, 4));
        // The finished batch also puts the book on the shelf.
        waitFor(() -> BookShelfManager.isOnShelf(BOOK));
    }

    @Test
    public void autoplayTurnsThePageAtTheConfiguredSpeed() throws Exception {
        KingReaderApp reader = open(BOOK, 1);
        tap(reader, "自动阅读");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView speeds = findList(dialog.getWindow().getDecorView());
        // The speed list's second entry is the medium speed.
        assertEquals("中速", ((TextView) speeds.getAdapter().getView(1, null, speeds).findViewById(com.base.R.id.dl_ai_tv)).getText().toString());
        // a dialog shown again lists each speed once
        AutoPlayDialog again = new AutoPlayDialog(reader);
        again.showAutoPlay(null);
        again.showAutoPlay(null);
        assertEquals(speeds.getCount(), findList(again.getWindow().getDecorView()).getCount());
        again.dismiss();
        find(dialog.getWindow().getDecorView(), "开始自动阅读").performClick();
        // speed 15 characters a second, 1.5 s more a page, 2 s more at a chapter's end by the ad
        boolean adShown = reader.getReaderView().headerBar.getVisibility() == View.VISIBLE;
        // For example, a 300-character page takes 300 × 1000 / 15 = 20000 ms, plus 1500 is 21500
        // ms, and 23500 ms with the ad shown.
        long delay = viewer(reader).getNumsOfPage() * 1000L / 15 + 1500 + (adShown ? 2000 : 0);
        // 400 ms before that time the page has not turned; 500 ms more passes it by 100 ms, and
        // the turn lands in chapter 2, so chapter 1 fits on one page here.
        idle(delay - 400);
        assertTrue(shows(reader, 1));
        idle(500);
        waitFor(() -> shows(reader, 2));
    }

    @Test
    public void theBottomBarFunctionsStartTheirScreens() throws Exception {
        KingReaderApp reader = open(BOOK, 1);
        tap(reader, "反馈");
        Intent feedback = shadowOf(reader).getNextStartedActivity();
        assertEquals("com.free.hot.novel.newversion.activity.FeedbackActivity", feedback.getComponent().getClassName());
        // Each bar button starts its own screen with the book id, as a long for feedback and
        // detail and as a String for comments.
        assertEquals(BOOK, feedback.getLongExtra("book_id", 0));
        tap(reader, "详情");
        Intent detail = shadowOf(reader).getNextStartedActivity();
        assertEquals("com.free.hot.novel.newversion.activity.BookDetailActivity", detail.getComponent().getClassName());
        assertEquals(BOOK, detail.getLongExtra("bookid", 0));
        tap(reader, "评论");
        Intent comment = shadowOf(reader).getNextStartedActivity();
        assertEquals(BookCommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("1001", comment.getStringExtra("bookId"));
        tap(reader, "分享");
        Intent share = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share goes through a chooser whose wrapped intent carries text containing the book name.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("灯塔守夜人"));
        tap(reader, "退出");
        assertTrue(reader.isFinishing());
    }

    @Test
    public void theCommentScreenPostsAndListsComments() throws Exception {
        // The comment screen takes the book id as a String.
        Intent intent = new Intent(BaseApplication.get(), BookCommentActivity.class).putExtra("bookId", "1001");
        BookCommentActivity comments = Robolectric.buildActivity(BookCommentActivity.class, intent).setup().get();
        View root = comments.getWindow().getDecorView();
        // The empty-list placeholder shows first; after posting, the list holds the one comment
        // and the input is cleared.
        waitFor(() -> find(root, "还没有评论").getVisibility() == View.VISIBLE);
        EditText input = findEdit(root);
        input.setText("守夜人的故事真好看");
        find(root, "发表").performClick();
        waitFor(() -> findList(root).getCount() == 1);
        assertEquals("守夜人的故事真好看", findList(root).getAdapter().getItem(0));
        assertEquals("", input.getText().toString());
    }

    /** Hears the reader's BackFromReaderEvent. */
    public static class BackListener {
        int events;

        @Subscribe
        public void onBack(BackFromReaderEvent event) {
            events++;
        }
    }

    @Test
    public void leavingAnUnshelvedBookAsksWhetherToShelveIt() throws Exception {
        BackListener back = new BackListener();
        // Registered before the reader opens and unregistered in finally, so later tests do not
        // count into it.
        EventBus.getDefault().register(back);
        try {
            KingReaderApp reader = open(BOOK, 2);
            // Back posts one BackFromReaderEvent and writes one history row at chapter 2, but an
            // unshelved book first shows the exit dialog instead of finishing.
            key(reader, KeyEvent.KEYCODE_BACK);
            assertEquals(1, back.events);
            List<ReadHistoryData> history = DataSupport.where("bookId = ?", String.valueOf(BOOK)).find(ReadHistoryData.class);
            assertEquals(1, history.size());
            assertEquals(2, history.get(0).getChapterIndex());
            Dialog exit = ShadowDialog.getLatestDialog();
            assertTrue(exit.isShowing());
            assertFalse(reader.isFinishing());
            // Choosing to add to the shelf finishes the reader, and the book then reaches the
            // shelf.
            find(exit.getWindow().getDecorView(), "加入书架").performClick();
            idle(100);
            assertTrue(reader.isFinishing());
            waitFor(() -> BookShelfManager.isOnShelf(BOOK));
        } finally {
            EventBus.getDefault().unregister(back);
        }
    }

    /** Puts BOOK on the shelf, at chapter 1. */
    private static BookShelfList shelveBook() {
        BookShelfList shelved = new BookShelfList();
        shelved.setBookId(BOOK);
        shelved.setBookname("灯塔守夜人");
        shelved.setChapterIndex(1);
        BookShelfManager.save(shelved);
        return shelved;
    }

    @Test
    public void leavingAShelvedBookSavesItsPlaceOnTheServer() throws Exception {
        BookShelfList shelved = shelveBook();
        // The book is first synced to the server's shelf at chapter 1, so leaving at chapter 3
        // must update that entry.
        assertTrue(BookShelfSync.getInstance().syncBook(shelved, true));
        KingReaderApp reader = open(BOOK, 3);
        key(reader, KeyEvent.KEYCODE_BACK);
        assertTrue(reader.isFinishing());
        OkHttpClient client = new OkHttpClient();
        // Polls /shelf/list with a separate client until its dt array holds only BOOK at chapter
        // 3; any failure counts as not yet.
        waitFor(() -> {
            try {
                JSONArray shelf = new JSONObject(client.newCall(new Request.Builder().url(server.url("/shelf/list")).build())
                        .execute().body().string()).getJSONArray("dt");
                return shelf.length() == 1 && shelf.getJSONObject(0).getLong("bkid") == BOOK
                        && shelf.getJSONObject(0).getInt("ci") == 3;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void theAdsShowAtTheChapterEndAndAfterTheConfiguredChapters() throws Exception {
        KingReaderApp reader = open(BOOK, 1);
        // The header ad shows on chapter 1.
        waitFor(() -> reader.getReaderView().headerBar.getVisibility() == View.VISIBLE);
        tap(reader, "下一章");
        waitFor(() -> shows(reader, 2));
        tap(reader, "下一章");
        waitFor(() -> shows(reader, 3));
        tap(reader, "下一章");
        // Between chapters 3 and 4 an ad page opens, for which the viewer reports
        // Integer.MIN_VALUE as its chapter index, with the footer ad visible and the promotion
        // text drawn.
        waitFor(() -> shows(reader, Integer.MIN_VALUE));
        assertEquals(View.VISIBLE, reader.getReaderView().footerBar.getVisibility());
        assertTrue(drawnPage(reader).contains("推广"));
        tap(reader, "下一章");
        waitFor(() -> shows(reader, 4));
        // One more tap leaves the ad page for chapter 4, and the footer ad goes away.
        assertEquals(View.GONE, reader.getReaderView().footerBar.getVisibility());
    }

    @Test
    public void aFailedLoadShowsTheReloadViewThatLoadsAgain() throws Exception {
        // With the server stopped, the first chapter load fails and the reload view appears with a
        // toast.
        server.stop();
        KingReaderApp reader = Robolectric.buildActivity(KingReaderApp.class, bookIntent(BOOK, 1)).setup().visible().get();
        waitFor(() -> reader.getReaderView().reloadView.getVisibility() == View.VISIBLE);
        assertEquals("章节加载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        server = LocalServer.start();
        // The new server can listen on another port, so the property is set again before
        // reloading.
        System.setProperty("app.server", server.url());
        ((Button) find(reader.getReaderView().reloadView, "重新加载")).performClick();
        waitFor(() -> shows(reader, 1) && ((BaseTextDocument) viewer(reader).doc).getText().startsWith("第一章"));
        // After a successful reload the view is made INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, reader.getReaderView().reloadView.getVisibility());
    }
}
