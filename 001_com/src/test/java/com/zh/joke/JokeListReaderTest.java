/*
 * Drives the joke list, the joke reader, and the reader's detail and big-image screens end to end
 * against a LocalServer, under Robolectric's paused main looper. setUp starts the server, sets
 * app.server and records opened screens. tearDown closes and settles those screens before stopping
 * the server. Network answers arrive on other threads, and the reader ignores taps within 500 ms
 * of wall-clock time, so the helpers sleep for real time as well as advancing the looper. waitFor
 * repeats that until a condition holds. Other helpers open the reader with its three extras, read
 * back its adapter's message rows, and save a reading record for the current user.
 */
package com.zh.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.hot.novel.newversion.activity.JokeListActivity;
import com.free.hot.novel.newversion.activity.MainLooper;
import com.free.hot.novel.newversion.adapter.JokeAdapter;
import com.free.hot.novel.newversion.ui.JokeListPage;
import com.free.hot.novel.newversion.ui.bookcity.to.BookTO;
import com.free.hot.server.LocalServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zh.base.account.TokenManager;
import com.zh.base.manager.ReadHistoryData;
import com.zh.base.manager.ScreenManager;
import com.zh.joke.activities.JokeBigImageActivity;
import com.zh.joke.activities.JokeDetailActivity;
import com.zh.joke.activities.JokeReaderActivity;
import com.zh.joke.activities.JokeReaderActivityTest;
import com.zh.joke.adapter.JokeChapterListAdapter;
import com.zh.joke.adapter.JokeChapterReaderAdapter;
import com.zh.joke.module.JokeChapterItem;
import com.zh.joke.module.JokeRecord;
import com.zh.joke.network.JokeChapterApi;
import com.zh.joke.network.ResultCallback;
import com.zh.joke.record.JokeRecordManager;
import com.zh.joke.shelf.JokeShelfManager;
import com.zh.joke.theme.ThemeManager;
import com.zh.joke.util.JokeItemFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The joke list and reader against the local server: the paged list, reading a chapter
 * from a saved position, the next story, collecting and the detail page, leaving, day/night, and
 * the whole-chapter reader.
 */
@RunWith(RobolectricTestRunner.class)
public class JokeListReaderTest {
    /**
     * Some tests stop and restart the server and reassign this field, so tearDown stops whichever
     * instance is current.
     */
    private LocalServer server;
    /**
     * Routes added in a test append the bodies they receive here, and the test waits on this list.
     */
    private final List<String> reports = new ArrayList<>();

    @Before
    public void setUp() {
        server = LocalServer.start();
        System.setProperty("app.server", server.url());
        MainLooper.recordScreens();
    }

    @After
    public void tearDown() {
        // Screens are settled while the server is still running, and only then is the server
        // stopped.
        MainLooper.closeScreensAndSettle();
        server.stop();
        System.clearProperty("app.server");
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Wrapping the interrupt in an unchecked exception lets the helpers run inside lambdas
            // and tests without throws clauses.
            throw new IllegalStateException(e);
        }
    }

    private static void pump(long ms) {
        // The real 20 ms sleep gives server and network threads time to answer. idleFor then
        // advances the looper clock by ms and runs everything that falls due in that span.
        sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(String what, BooleanSupplier done) {
        // Runs up to 300 rounds of pump(50), which is about 6 s of real sleep and 15 s of looper
        // time. The final assert re-checks the condition so a timeout reports what was awaited.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            pump(50);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** The reader's 500 ms tap guard runs on wall-clock time. */
    private static void tap(View view) {
        // The 520 ms sleep clears the 500 ms guard since the previous reveal, and pump(300) then
        // delivers the reveal.
        sleep(520);
        view.performClick();
        pump(300);
    }

    /** A finger down near the top of the reader's list area, on no row, and up holdMs later, through the window. */
    private static void press(Activity activity, long holdMs) {
        // The touch point is 20 px inside the background layout, in window coordinates. It is then
        // translated into the list's own coordinates to check that no row lies under it, so the
        // press lands on empty list space and not on an item.
        int[] at = new int[2];
        activity.findViewById(R.id.ajr_recyclerview_bglayout).getLocationInWindow(at);
        float x = at[0] + 20;
        float y = at[1] + 20;
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.ajr_recyclerview);
        int[] listAt = new int[2];
        list.getLocationInWindow(listAt);
        assertNull(list.findChildViewUnder(x - listAt[0], y - listAt[1]));
        // Both events share the same down time. Advancing the looper by holdMs between down and up
        // lets a long-press timeout scheduled on the main looper fire when the hold is long
        // enough, as with 800 ms but not 50 ms.
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        pump(300);
    }

    private static Intent readerIntent(String jokeId, int chapterId) {
        // The reader is expected to show the joke name it loads from the server; the resume test
        // checks the title against the server's name even though this extra is "?".
        return new Intent().putExtra("JOKE_ID", jokeId).putExtra("JOKE_CHAPTER_ID", chapterId).putExtra("JOKE_NAME", "?");
    }

    private static ActivityController<JokeReaderActivity> openReader(Intent intent) {
        // The intent is built without a component, so the reader class is set here against the
        // application context.
        intent.setClass(RuntimeEnvironment.getApplication(), JokeReaderActivity.class);
        // setup runs create, start and resume, and visible attaches the window so views are laid
        // out and can receive clicks and touches.
        return Robolectric.buildActivity(JokeReaderActivity.class, intent).setup().visible();
    }

    private static JokeChapterListAdapter adapter(Activity reader) {
        return (JokeChapterListAdapter) ((RecyclerView) reader.findViewById(R.id.ajr_recyclerview)).getAdapter();
    }

    /** The message texts shown, in order. */
    private static List<String> shown(Activity reader) {
        List<String> texts = new ArrayList<>();
        JokeChapterListAdapter adapter = adapter(reader);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Only message rows are collected; header and next-story rows are skipped. Each entry
            // is "index:text", so assertions check both the message number and its text.
            if (adapter.getItem(i).isMessage()) {
                texts.add(adapter.getItem(i).messageIndex + ":" + adapter.getItem(i).text);
            }
        }
        return texts;
    }

    private static int count(Activity reader, int type) {
        int n = 0;
        for (int i = 0; i < adapter(reader).getItemCount(); i++) {
            // Counts rows of one item type. The tests use it to check that a retry or a chapter
            // switch leaves exactly one header.
            n += adapter(reader).getItem(i).type == type ? 1 : 0;
        }
        return n;
    }

    private static void saveRecord(String jokeId, int chapterId, int msgRead) {
        JokeRecord record = new JokeRecord();
        record.setJokeId(jokeId);
        record.setChapterIndex(chapterId);
        // The record is keyed by the current user name, the same name the leaving test later uses
        // to read records back.
        record.setUserName(TokenManager.getInstance().getUserName());
        record.setMsgRead(msgRead);
        record.setIsLastReadChapter(1);
        JokeRecordManager.saveRecord(record);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listPagesTenAtATimeAndOpensTheReader() {
        BookTO book = new BookTO();
        book.operationId = 7;
        Intent intent = new Intent().putExtra("book", book).putExtra("type", 1);
        JokeListActivity list = Robolectric.buildActivity(JokeListActivity.class, intent).setup().visible().get();
        RecyclerView recycler = (RecyclerView) list.findViewById(com.free.hot.novel.R.id.nv_blp_recyclerview);
        JokeAdapter adapter = (JokeAdapter) recycler.getAdapter();
        // 11 rows are the first page of 10 stories plus the footer row.
        waitFor("first page", () -> adapter.getItemCount() == 11);
        assertEquals("办公室的日常", adapter.getItem(0).getName());
        assertTrue(adapter.getItem(10).isFooter);
        assertEquals(View.VISIBLE, recycler.getVisibility());

        recycler.scrollToPosition(10);
        // Scrolling to the footer fetches the next page. 13 rows mean 2 more stories plus the
        // footer, after which the static FOOTER_TYPE reads FOOTER_NO_MORE.
        waitFor("second page", () -> adapter.getItemCount() == 13);
        assertEquals("奶奶学手机", adapter.getItem(11).getName());
        assertTrue(adapter.getItem(12).isFooter);
        assertEquals(JokeAdapter.FOOTER_NO_MORE, JokeAdapter.FOOTER_TYPE);

        recycler.scrollToPosition(0);
        pump(100);
        // Position 1 is the second story. Clicking it should start the reader with that story's
        // id, its first chapter and its name.
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(JokeReaderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1002", started.getStringExtra("JOKE_ID"));
        assertEquals(1, started.getIntExtra("JOKE_CHAPTER_ID", -1));
        assertEquals("外卖小哥", started.getStringExtra("JOKE_NAME"));
    }

    @Test
    public void listShowsAnErrorAndRetries() {
        // With the server stopped before the list opens, the first request fails and the error
        // layout appears. The retry button then reloads from the restarted server.
        server.stop();
        BookTO book = new BookTO();
        JokeListActivity list = Robolectric.buildActivity(JokeListActivity.class,
                new Intent().putExtra("book", book)).setup().visible().get();
        View error = list.findViewById(R.id.nvlp_result_layout);
        waitFor("error page", () -> error.getVisibility() == View.VISIBLE);

        server = LocalServer.start();
        list.findViewById(R.id.nvlp_result_btn).performClick();
        RecyclerView recycler = (RecyclerView) list.findViewById(com.free.hot.novel.R.id.nv_blp_recyclerview);
        waitFor("list after retry", () -> recycler.getAdapter().getItemCount() == 11);
        assertEquals(View.VISIBLE, recycler.getVisibility());
    }

    @Test
    public void aReloadForAnotherKindShowsOnlyThatKind() throws Exception {
        // Kind 1's first page answers only when the test lets it; kind 2 has no stories.
        CountDownLatch answerKind1 = new CountDownLatch(1);
        // The mold query parameter picks the kind and defaults to 1 when absent. Kind 1 blocks on
        // the latch for up to 20 s on the server's thread, so its answer can be released after
        // kind 2's.
        server.route("/joke/list", request -> {
            JsonArray page = new JsonArray();
            if (request.number("mold", 1) == 1) {
                answerKind1.await(20, TimeUnit.SECONDS);
                JsonObject joke = new JsonObject();
                joke.addProperty("bid", "1001");
                joke.addProperty("na", "办公室的日常");
                joke.addProperty("sn", 1);
                page.add(joke);
            }
            return LocalServer.ok(page);
        });
        JokeListActivity list = Robolectric.buildActivity(JokeListActivity.class,
                new Intent().putExtra("book", new BookTO())).setup().visible().get();
        ((JokeListPage) list.findViewById(com.free.hot.novel.R.id.nva_bl_page)).reload(2, 0);
        RecyclerView recycler = (RecyclerView) list.findViewById(com.free.hot.novel.R.id.nv_blp_recyclerview);
        JokeAdapter adapter = (JokeAdapter) recycler.getAdapter();
        waitFor("kind 2's empty page", () -> adapter.getItemCount() == 1 && adapter.getItem(0).isFooter);
        answerKind1.countDown();
        MainLooper.settle();
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void collectingAnUnknownStoryIsAFailure() {
        List<String> answers = new ArrayList<>();
        ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                answers.add("success");
            }

            @Override
            public void onFailure(String message) {
                answers.add(message);
            }
        };
        // Both calls use an id the server does not know, and each is expected to fail with the
        // same server message.
        JokeChapterApi.collect("9999", callback);
        JokeChapterApi.cancelCollect("9999", callback);
        waitFor("both answers", () -> answers.size() == 2);
        assertEquals("[没有这个故事, 没有这个故事]", answers.toString());
    }

    @Test
    public void readerResumesAtTheSavedPositionAndRevealsOneMessagePerTap() {
        // Saves a record for chapter 1 with 18 messages read, so the reader opens around message
        // 18.
        saveRecord("1001", 1, 18);
        JokeReaderActivity reader = openReader(readerIntent("1001", 1)).get();
        // The page of 20 from 10 before the saved message: 9..18 placed, 19..28 queued.
        waitFor("saved messages", () -> shown(reader).size() == 10);
        assertEquals("9:小李默默坐回了工位。", shown(reader).get(0));
        assertEquals("办公室的日常", text(reader, R.id.ajr_title_center_jokename));
        assertEquals("第1话 迟到的钟", text(reader, R.id.ajr_title_center_chaptername));
        assertEquals(JokeItemFactory.TYPE_HEADER, adapter(reader).getItem(0).type);
        assertEquals(View.GONE, reader.findViewById(R.id.ajr_loading_page).getVisibility());

        View background = reader.findViewById(R.id.ajr_recyclerview_bglayout);
        // Two clicks in a row after one sleep: only the first passes the 500 ms guard, so exactly
        // one message (19) is revealed.
        sleep(520);
        background.performClick();
        background.performClick();
        pump(300);
        assertEquals("a tap within 500 ms is ignored", 11, shown(reader).size());
        assertTrue(shown(reader).get(10).startsWith("19:"));
        assertEquals(19, adapter(reader).getReadCount());
        int width = reader.findViewById(R.id.ajr_pb).getLayoutParams().width;
        // The bar width is read count times screen width over 32, using integer division. For
        // example, on a 1080 px screen 19 * 1080 / 32 = 641.
        assertEquals(19 * ScreenManager.getScreenWidth() / 32, width);

        // 9 left in the queue: the next page (29..32) was fetched ahead.
        for (int i = 20; i <= 29; i++) {
            tap(background);
        }
        assertTrue(shown(reader).get(20).startsWith("29:"));
    }

    @Test
    public void readerLoadsEarlierMessagesWhenScrolledToTheTop() {
        // A record at message 30 means the first page starts at 21, and the earlier messages 1 to
        // 20 arrive only when the list is scrolled to its top.
        saveRecord("1001", 1, 30);
        JokeReaderActivity reader = openReader(readerIntent("1001", 1)).get();
        // From 10 before the saved message: 21..30 placed, 31 revealed once the chapter's end is known.
        waitFor("saved messages", () -> shown(reader).size() == 11);
        assertTrue(shown(reader).get(0).startsWith("21:"));
        ((RecyclerView) reader.findViewById(R.id.ajr_recyclerview)).scrollToPosition(0);
        // 31 rows means messages 1 to 31 in order, with the earlier page prepended ahead of 21.
        waitFor("earlier messages", () -> shown(reader).size() == 31);
        for (int i = 0; i < 31; i++) {
            assertTrue(shown(reader).get(i).startsWith((i + 1) + ":"));
        }
    }

    @Test
    @Config(qualifiers = "h900dp")
    public void autoModeRevealsMessagesUntilATouch() {
        JokeReaderActivity reader = openReader(readerIntent("1002", 1)).get();
        waitFor("first message", () -> shown(reader).size() >= 1);
        // A finger on the list's empty part: a tap reveals the next message, a long press starts
        // auto mode.
        int first = shown(reader).size();
        sleep(520);
        press(reader, 50);
        // The 50 ms hold acts as a tap and reveals exactly one message. The 800 ms hold below
        // starts auto mode and shows the stop button.
        assertEquals(first + 1, shown(reader).size());
        press(reader, 800);
        View stop = reader.findViewById(R.id.ijc_footer_stop_btn);
        assertEquals(View.VISIBLE, stop.getVisibility());
        waitFor("auto messages", () -> shown(reader).size() >= first + 3);

        // Clicking the bottom layout stops auto mode and hides the stop button. Fifteen seconds of
        // looper time afterwards must reveal nothing more.
        reader.findViewById(R.id.ajr_bottom_layout).performClick();
        int stopped = shown(reader).size();
        assertEquals(View.GONE, stop.getVisibility());
        for (int i = 0; i < 10; i++) {
            pump(1500);
        }
        assertEquals(stopped, shown(reader).size());
    }

    @Test
    @Config(qualifiers = "h900dp")
    public void autoModeEndsWithTheScreen() {
        ActivityController<JokeReaderActivity> controller = openReader(readerIntent("1001", 1));
        JokeReaderActivity reader = controller.get();
        waitFor("first message", () -> shown(reader).size() >= 1);
        sleep(520);
        press(reader, 800);
        waitFor("auto messages", () -> shown(reader).size() >= 3);
        // Destroying the screen must end auto mode. Each round sleeps past the wall-clock guard,
        // so a timer that was still running would not be held back by the guard and would show up
        // as extra messages.
        controller.pause().stop().destroy();
        int left = shown(reader).size();
        for (int i = 0; i < 5; i++) {
            // past the reader's 500 ms wall-clock guard each time
            sleep(520);
            pump(1500);
        }
        assertEquals(left, shown(reader).size());
    }

    @Test
    public void chapterEndOffersTheNextStory() {
        // Chapter 3 with 5 messages read opens at its end, with 6 shown. One more tap appends the
        // next-story row for 1002 and hides the bottom bar.
        saveRecord("1001", 3, 5);
        JokeReaderActivity reader = openReader(readerIntent("1001", 3)).get();
        waitFor("the last message", () -> shown(reader).size() == 6);
        tap(reader.findViewById(R.id.ajr_recyclerview_bglayout));
        JokeChapterItem next = adapter(reader).getItem(adapter(reader).getItemCount() - 1);
        assertEquals(JokeItemFactory.TYPE_NEXT, next.type);
        assertTrue(next.nextRecommendShown);
        assertEquals("1002", next.jokeId);
        assertEquals(View.GONE, reader.findViewById(R.id.ajr_bottom_layout).getVisibility());

        RecyclerView recycler = (RecyclerView) reader.findViewById(R.id.ajr_recyclerview);
        // The recommendation's content view becomes visible only once its bound holder shows it,
        // so the test waits on the last holder rather than on the adapter.
        waitFor("recommendation", () -> {
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(adapter(reader).getItemCount() - 1);
            return holder != null && holder.itemView.findViewById(R.id.jrnr_content).getVisibility() == View.VISIBLE;
        });
        View footer = recycler.findViewHolderForAdapterPosition(adapter(reader).getItemCount() - 1).itemView;
        assertEquals("外卖小哥", ((TextView) footer.findViewById(R.id.jrnr_name)).getText().toString());
        sleep(1020);
        footer.findViewById(R.id.jrnr_next).performClick();
        Intent started = shadowOf(reader).getNextStartedActivity();
        assertEquals(JokeReaderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1002", started.getStringExtra("JOKE_ID"));
        assertEquals(1, started.getIntExtra("JOKE_CHAPTER_ID", -1));
    }

    @Test
    public void collectDetailAndChapterChoice() {
        JokeReaderActivity reader = openReader(readerIntent("1001", 1)).get();
        TextView likes = (TextView) reader.findViewById(R.id.jrn_like_count);
        // The bottom bar's counts come from the detail request, with 128 likes and 12 comments.
        waitFor("detail on the bottom bar", () -> likes.getText().toString().equals("128"));
        assertEquals("12", text(reader, R.id.jrn_comment_count));
        // The buttons' placeholder shapes carry their words.
        int[] buttons = {R.id.ajr_title_back, R.id.ajr_title_collection, R.id.ajr_skin_switch, R.id.jrn_like_icon};
        String[] words = {"返回", "收藏", "夜间", "赞"};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(words[i], String.valueOf(reader.findViewById(buttons[i]).getContentDescription()));
        }

        View collection = reader.findViewById(R.id.ajr_title_collection);
        // Collecting selects the button and shows a success toast. The second click undoes it,
        // deselecting the button with a matching toast.
        collection.performClick();
        waitFor("collected", collection::isSelected);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        pump(600);
        collection.performClick();
        waitFor("uncollected", () -> !collection.isSelected());
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());

        // Tapping the title area starts the detail page with the joke id. Robolectric only records
        // that start, so the detail activity is built by hand from the captured intent.
        reader.findViewById(R.id.ajr_title_center_layout).performClick();
        Intent detailIntent = shadowOf(reader).getNextStartedActivity();
        assertEquals("1001", detailIntent.getStringExtra("JOKE_ID"));
        JokeDetailActivity detail = Robolectric.buildActivity(JokeDetailActivity.class, detailIntent).setup().visible().get();
        ViewGroupCount chapters = new ViewGroupCount(detail.findViewById(R.id.jd_chapters));
        waitFor("chapters", () -> chapters.get() == 3);
        assertEquals("笑笑生", text(detail, R.id.jd_author));
        detail.findViewById(R.id.jd_like).performClick();
        // Liking on the detail page raises the count from 128 to 129.
        assertEquals("129", text(detail, R.id.jd_like_count));
        ((ViewGroup) detail.findViewById(R.id.jd_chapters)).getChildAt(1).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        Intent answer = shadowOf(detail).getResultIntent();
        assertEquals(2, answer.getIntExtra("JOKE_CHAPTER_ID", -1));

        // the new chapter's first message passes the reader's wall-clock guard of 500 ms after
        // the last one shown
        sleep(520);
        // Handing the detail result back to the reader switches it to chapter 2. The like icon is
        // expected to show selected, the first message of chapter 2 appears, and exactly one
        // header remains.
        shadowOf(reader).receiveResult(detailIntent, Activity.RESULT_OK, answer);
        assertTrue(reader.findViewById(R.id.jrn_like_icon).isSelected());
        waitFor("chapter 2", () -> text(reader, R.id.ajr_title_center_chaptername).equals("第2话 最早的人"));
        waitFor("its first message", () -> shown(reader).size() >= 1);
        assertEquals("1:周二 09:00", shown(reader).get(0));
        assertEquals(1, count(reader, JokeItemFactory.TYPE_HEADER));

        // Backing out of a detail page that set no result keeps the reader as it is.
        shadowOf(reader).receiveResult(detailIntent, Activity.RESULT_CANCELED, null);
        assertTrue(reader.findViewById(R.id.jrn_like_icon).isSelected());
    }

    @Test
    public void bigImageShowsTheImageOfItsUrl() {
        Intent intent = new Intent().putExtra("INTENT_KEY_IMAGE_URL", server.url("/img/meme_shock"));
        JokeBigImageActivity activity = Robolectric.buildActivity(JokeBigImageActivity.class, intent).setup().get();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        ImageView shown = (ImageView) content.getChildAt(0);
        waitFor("image", () -> shown.getDrawable() != null);
        // 96 is the intrinsic width expected of the image the server returns for this path.
        assertEquals(96, shown.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void leavingSavesTheRecordShelfAndHistoryAndReports() {
        // Both stat routes record the bidList field of the posted JSON, so the test can check what
        // the reader reports on leaving.
        server.route("/joke/stat/time", request -> {
            reports.add("time " + request.json().get("bidList"));
            return LocalServer.ok(null);
        });
        server.route("/stat/read", request -> {
            reports.add("read " + request.json().get("bidList"));
            return LocalServer.ok(null);
        });
        ActivityController<JokeReaderActivity> controller = openReader(readerIntent("1002", 1));
        JokeReaderActivity reader = controller.get();
        waitFor("first message", () -> shown(reader).size() >= 1);
        tap(reader.findViewById(R.id.ajr_recyclerview_bglayout));
        int read = shown(reader).size();
        assertTrue(read >= 2);

        // The saves are asserted right after pause, so back press plus pause must already have
        // written them.
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        controller.pause();
        // The record's read count equals the messages shown, and chapter 1 becomes the last-read
        // chapter. The story also heads the shelf and gets one history row of type 3 keyed by its
        // joke id.
        assertEquals(read, JokeRecordManager.getRecord("1002", 1, TokenManager.getInstance().getUserName()).getMsgRead());
        assertEquals(1, JokeRecordManager.getLastChapterIndex("1002", TokenManager.getInstance().getUserName()));
        assertEquals("1002", JokeShelfManager.getInstance().getShelfList().get(0).getJokeId());
        List<ReadHistoryData> history = DataSupport.findAll(ReadHistoryData.class);
        assertEquals(1, history.size());
        assertEquals(3, history.get(0).getType());
        assertEquals("1002", history.get(0).getJokeId());
        // One report per route is expected. Their contents are checked in the joined string
        // because the two may arrive in either order.
        waitFor("reports", () -> reports.size() == 2);
        assertTrue(reports.toString(), reports.toString().contains("\"ReadShortBookCount\":\"1\""));
        assertTrue(reports.toString(), reports.toString().contains("\"ShortBookId\":\"1002\""));
    }

    @Test
    public void dayNightSwitchesTheReadersColours() {
        JokeReaderActivity reader = openReader(readerIntent("1002", 1)).get();
        waitFor("first message", () -> shown(reader).size() >= 1);
        View root = ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
        int day = ((ColorDrawable) root.getBackground()).getColor();
        assertEquals(0xFFF8F3E6, day);
        ImageView switchView = (ImageView) reader.findViewById(R.id.ajr_skin_switch);
        // In day mode the switch is selected and the root background uses the day colour.
        assertTrue(switchView.isSelected());

        // Switching to night changes the global mode, deselects the switch, and recolours the
        // background and the joke name.
        switchView.performClick();
        assertFalse(ThemeManager.isDayMode());
        assertFalse(switchView.isSelected());
        assertEquals(0xFF1B1B1B, ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(0xFFBBBBBB, ((TextView) reader.findViewById(R.id.ajr_title_center_jokename)).getCurrentTextColor());

        pump(600);
        switchView.performClick();
        assertTrue(ThemeManager.isDayMode());
        assertEquals(day, ((ColorDrawable) root.getBackground()).getColor());
    }

    @Test
    public void readerOfferedOfflineRetriesWithOneHeader() {
        // Stopping the server and clearing the active network makes the reader open offline. Even
        // after a second of looper time the loading page is expected to stay visible under the
        // error layout.
        server.stop();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        JokeReaderActivity reader = openReader(readerIntent("1002", 1)).get();
        View error = reader.findViewById(R.id.nvlp_result_layout);
        waitFor("error page", () -> error.getVisibility() == View.VISIBLE);
        pump(1000);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.ajr_loading_page).getVisibility());

        // The saved network info and a new server are restored before the retry, which must leave
        // exactly one header and hide the loading page.
        shadowOf(cm).setActiveNetworkInfo(online);
        server = LocalServer.start();
        reader.findViewById(R.id.nvlp_result_btn).performClick();
        waitFor("first message after retry", () -> shown(reader).size() >= 1);
        assertEquals(1, count(reader, JokeItemFactory.TYPE_HEADER));
        assertEquals(View.GONE, reader.findViewById(R.id.ajr_loading_page).getVisibility());
    }

    @Test
    public void secondReaderShowsTheWholeChapter() {
        // This activity is expected to bind all 8 messages of chapter 2 at once, without any
        // reveal taps.
        JokeReaderActivityTest reader = Robolectric.buildActivity(JokeReaderActivityTest.class,
                readerIntent("1001", 2)).setup().visible().get();
        RecyclerView recycler = (RecyclerView) reader.findViewById(R.id.ajr_recyclerview);
        JokeChapterReaderAdapter adapter = (JokeChapterReaderAdapter) recycler.getAdapter();
        waitFor("whole chapter", () -> adapter.getItemCount() == 8);
        assertEquals("周二 09:00", adapter.getItem(0).text);
        assertEquals(8, adapter.getItem(7).messageIndex);
    }

    /** Child count of a view group, for waitFor. */
    private static class ViewGroupCount {
        /**
         * Wraps the group so a waitFor lambda can read its child count. The constructor casts, so
         * a view that is not a ViewGroup throws ClassCastException.
         */
        private final ViewGroup group;

        ViewGroupCount(View group) {
            this.group = (ViewGroup) group;
        }

        int get() {
            return group.getChildCount();
        }
    }
}
