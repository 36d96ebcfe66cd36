/*
 * Opens the history, ranking and end-of-book screens as real activities against a LocalServer in
 * each test. Server routes are replaced where a test needs an error or a controlled answer. Local
 * history comes from ReadHistoryManager or LitePal records saved before the screen opens. The
 * helpers scroll a RecyclerView to a position and idle the main looper before reading a row, and
 * waitFor polls until an asynchronous load shows in the views.
 */
package com.free.hot.novel.newversion.activity;

import static com.free.hot.novel.newversion.activity.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.free.hot.novel.R;
import com.free.hot.server.LocalServer;
import com.free.hot.server.RankingHandlers;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zh.base.manager.ReadHistoryData;
import com.zh.base.manager.ReadHistoryManager;
import com.zh.base.readermodule.bookshelf.BookShelfList;
import com.zh.base.readermodule.bookshelf.UnAddedBookShelfList;
import com.zh.base.util.PrefsManager;
import com.zh.joke.module.JokeRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The reading history (both versions), the ranking screen and the end-of-book page, against the
 * local server: what each lists, where a tap goes, delete and clear, loading errors and retry, and
 * the recommendations whatever the ad config says.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryRankingTest {
    /**
     * Class names compared with the component of each started intent.
     */
    private static final String READER = "com.free.hot.os.android.ui.main.KingReaderApp";
    private static final String JOKE_READER = "com.zh.joke.activities.JokeReaderActivity";

    private LocalServer server;

    @Before
    public void setUp() {
        // Each test gets its own server, and tearDown closes the screens recorded from here on.
        server = LocalServer.start();
        System.setProperty("app.server", server.url());
        MainLooper.recordScreens();
    }

    @After
    public void tearDown() {
        MainLooper.closeScreensAndSettle();
        server.stop();
        System.clearProperty("app.server");
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        // Idled once so that work posted during the activity's setup has run before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling first makes sure the row is bound, since findViewHolderForAdapterPosition
        // returns null for a position that is not laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // btn_left confirms the dialog, and the change is then applied on the main looper.
        dialog.findViewById(R.id.btn_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void readBookAndJoke() {
        // A book entry with id 1001 and fifth argument 1000, and a joke entry with id j7 and fifth
        // argument 2000. The fifth argument decides the newest-first order.
        ReadHistoryManager.saveHistory(1001L, "灯塔守夜人", "http://covers/1001.png", 3, 1000L, "第三章 日志里的名字", 0, "");
        ReadHistoryManager.addHistory(0L, "办公室的秘密", "", 2, 2000L, " 第2话", 3, "j7");
    }

    // ---- ReadHistoryActivity ----

    @Test
    public void historyListsBooksAndJokesNewestFirst() {
        readBookAndJoke();
        ReadHistoryActivity activity = open(ReadHistoryActivity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.recyclerview);

        // Two entries: the joke at 2000 sorts above the book at 1000.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("办公室的秘密", text(row(list, 0), R.id.nvih_name));
        assertEquals("灯塔守夜人", text(row(list, 1), R.id.nvih_name));
        assertEquals("第三章 日志里的名字", text(row(list, 1), R.id.nvih_chapter));
        assertEquals(View.GONE, activity.findViewById(R.id.no_history_rl).getVisibility());
    }

    @Test
    public void tapReopensTheBookInTheReaderAndTheJokeInTheJokeReader() {
        readBookAndJoke();
        ReadHistoryActivity activity = open(ReadHistoryActivity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.recyclerview);

        // The book row starts the reader with the id, name, cover and chapter index of the saved
        // entry.
        row(list, 1).performClick();
        Intent book = shadowOf(activity).getNextStartedActivity();
        assertEquals(READER, book.getComponent().getClassName());
        assertEquals(1001L, book.getLongExtra("BOOKID", -1));
        assertEquals("灯塔守夜人", book.getStringExtra("BOOKNAME"));
        assertEquals("http://covers/1001.png", book.getStringExtra("BOOK_ICON_URL"));
        assertEquals(3, book.getIntExtra("CURRBOOK_CHAPTER_INDEX", -1));

        // The joke row starts the joke reader with the id from the last argument and the chapter
        // from the fourth.
        row(list, 0).performClick();
        Intent joke = shadowOf(activity).getNextStartedActivity();
        assertEquals(JOKE_READER, joke.getComponent().getClassName());
        assertEquals("j7", joke.getStringExtra("JOKE_ID"));
        assertEquals(2, joke.getIntExtra("JOKE_CHAPTER_ID", -1));
        assertEquals("办公室的秘密", joke.getStringExtra("JOKE_NAME"));
    }

    @Test
    public void deletingAJokeAfterConfirmRemovesOnlyThatEntry() {
        readBookAndJoke();
        // a book of the same name as the joke: a joke is deleted by name, but never a book
        ReadHistoryManager.saveHistory(1002L, "办公室的秘密", "", 1, 500L, "", 0, "");
        ReadHistoryActivity activity = open(ReadHistoryActivity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.recyclerview);

        // Tapping delete alone changes nothing; three entries remain until the dialog is
        // confirmed.
        row(list, 0).findViewById(R.id.nvih_delete).performClick();
        assertEquals(3, list.getAdapter().getItemCount());
        confirmDialog();

        // After the confirmation, both the adapter and the stored ReadHistoryData rows drop to
        // two.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("灯塔守夜人", text(row(list, 0), R.id.nvih_name));
        assertEquals(2, DataSupport.findAll(ReadHistoryData.class).size());
    }

    @Test
    public void clearAllAfterConfirmShowsTheEmptyView() {
        readBookAndJoke();
        ReadHistoryActivity activity = open(ReadHistoryActivity.class, new Intent());

        activity.findViewById(R.id.clear_all_tv).performClick();
        confirmDialog();

        // Clearing empties the adapter, swaps the list for the empty view and deletes every stored
        // entry.
        assertEquals(0, activity.<RecyclerView>findViewById(R.id.recyclerview).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_history_rl).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerview).getVisibility());
        assertTrue(DataSupport.findAll(ReadHistoryData.class).isEmpty());
    }

    @Test
    public void historyKeepsTheNewest500() {
        // 501 entries with times 1 to 501. Only 500 are listed, with the entry at 501 first.
        for (int i = 1; i <= 501; i++) {
            ReadHistoryManager.saveHistory(i, "书" + i, "", 1, i, "", 0, "");
        }
        ReadHistoryActivity activity = open(ReadHistoryActivity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.recyclerview);

        assertEquals(500, list.getAdapter().getItemCount());
        assertEquals("书501", text(row(list, 0), R.id.nvih_name));
    }

    // ---- ReadingHistoryActivity (the second version) ----

    @Test
    public void secondHistoryMergesShelfOffShelfAndJokes() {
        BookShelfList shelf = new BookShelfList();
        shelf.setBookId(1001L);
        shelf.setBookname("灯塔守夜人");
        shelf.setChapterIndex(2);
        shelf.setReadTimeMillis(1000L);
        shelf.save();
        UnAddedBookShelfList sameBook = new UnAddedBookShelfList();
        sameBook.setBookId(1001L);
        sameBook.setBookname("灯塔守夜人");
        sameBook.setReadTimeMillis(3000L);
        // Book 1001 is saved both on the shelf (time 1000) and off it (time 3000) and is listed
        // once. It sorts below the off-shelf book at 2000, so the merged entry takes the shelf's
        // time.
        sameBook.save();
        UnAddedBookShelfList offShelf = new UnAddedBookShelfList();
        offShelf.setBookId(1003L);
        offShelf.setBookname("星河邮差");
        offShelf.setChapterIndex(1);
        offShelf.setReadTimeMillis(2000L);
        offShelf.save();
        JokeRecord joke = new JokeRecord();
        joke.setJokeId("j7");
        joke.setTitle("办公室的秘密");
        joke.setChapterIndex(4);
        // The oldest of the three at 500, so the joke is the last row.
        joke.setLastReadTime(500L);
        joke.save();

        ReadingHistoryActivity activity = open(ReadingHistoryActivity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.recyclerview);

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("星河邮差", text(row(list, 0), R.id.nvih_name));
        assertEquals("灯塔守夜人", text(row(list, 1), R.id.nvih_name));
        // The joke row opens the joke reader with the record's id and chapter index 4.
        row(list, 2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(JOKE_READER, intent.getComponent().getClassName());
        assertEquals("j7", intent.getStringExtra("JOKE_ID"));
        assertEquals(4, intent.getIntExtra("JOKE_CHAPTER_ID", -1));
    }

    // ---- RankingListActivity ----

    private RankingListActivity openRanking() throws InterruptedException {
        final RankingListActivity activity = open(RankingListActivity.class, new Intent());
        // The pager turns visible once the ranking data has loaded.
        waitFor(() -> activity.findViewById(R.id.nv_rl_vp).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void rankingShowsTheServersTabsAndPages() throws Exception {
        RankingListActivity activity = openRanking();
        RecyclerView tabs = activity.findViewById(R.id.nv_ranking_tab_recyclerview);
        RecyclerView pager = activity.findViewById(R.id.nv_rl_vp);

        // The tabs and books come from the local server's default ranking data. The first tab is
        // selected on open, and the loading view is gone.
        assertEquals(2, tabs.getAdapter().getItemCount());
        assertEquals("男生", text(row(tabs, 0), R.id.nvirt_name));
        assertEquals("女生", text(row(tabs, 1), R.id.nvirt_name));
        assertTrue(row(tabs, 0).isSelected());
        assertEquals(View.GONE, activity.findViewById(R.id.nv_rl_loading_layout).getVisibility());
        RecyclerView books = row(pager, 0).findViewById(R.id.nvirp_books);
        assertEquals(2, books.getAdapter().getItemCount());
        assertEquals("星河邮差", text(row(books, 0), R.id.nv_item_bl_name));
        assertEquals("白鹿川", text(row(books, 0), R.id.nv_item_bl_author));
    }

    @Test
    public void tabTapShowsItsPageAndIsRemembered() throws Exception {
        RankingListActivity activity = openRanking();
        RecyclerView tabs = activity.findViewById(R.id.nv_ranking_tab_recyclerview);
        RecyclerView pager = activity.findViewById(R.id.nv_rl_vp);

        row(tabs, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The name of the chosen tab is saved under RANKING_TAB in the preferences.
        assertEquals("女生", PrefsManager.getInstance().getString("RANKING_TAB", ""));
        assertTrue(row(tabs, 1).isSelected());
        assertFalse(row(tabs, 0).isSelected());
        // After the tap, the pager's first visible page becomes page 1.
        assertEquals(1, ((LinearLayoutManager) pager.getLayoutManager()).findFirstVisibleItemPosition());
        RecyclerView books = row(pager, 1).findViewById(R.id.nvirp_books);
        assertEquals("山城旧事", text(row(books, 0), R.id.nv_item_bl_name));
    }

    @Test
    public void tapOnARankedBookOpensItsDetails() throws Exception {
        RankingListActivity activity = openRanking();
        RecyclerView books = row(activity.findViewById(R.id.nv_rl_vp), 0).findViewById(R.id.nvirp_books);

        row(books, 1).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The second book of the first tab opens the details for id 1001.
        assertEquals(1001L, intent.getLongExtra("bookid", 0));
    }

    @Test
    public void rankingLoadFailureOffersRetryThatLoads() throws Exception {
        // Every /ranking request fails until the normal handlers are registered again below.
        server.route("/ranking", request -> LocalServer.error("down"));
        final RankingListActivity activity = open(RankingListActivity.class, new Intent());
        waitFor(() -> activity.findViewById(R.id.nvlp_result_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.nv_rl_vp).getVisibility());

        // Registering RankingHandlers restores the normal routes, so the retry succeeds.
        new RankingHandlers().register(server);
        activity.findViewById(R.id.nvlp_result_btn).performClick();

        waitFor(() -> activity.findViewById(R.id.nv_rl_vp).getVisibility() == View.VISIBLE);
        assertEquals(2, activity.<RecyclerView>findViewById(R.id.nv_ranking_tab_recyclerview).getAdapter().getItemCount());
    }

    // ---- ReaderOverPageActivity ----

    private static Intent finished(long bookId) {
        // The bookId extra names the finished book. Without it the page closes, as the last test
        // shows.
        return new Intent().putExtra("bookId", bookId);
    }

    /** The end page once its first batch is in: header, the batch, footer. */
    private ReaderOverPageActivity openEndPage() throws InterruptedException {
        final ReaderOverPageActivity activity = open(ReaderOverPageActivity.class, finished(1001L));
        // More than one item means the first batch has been added after the header.
        waitFor(() -> activity.<RecyclerView>findViewById(R.id.narop_recyclerview).getAdapter().getItemCount() > 1);
        return activity;
    }

    @Test
    public void endPageShowsRecommendationsWithTheNativeAd() throws Exception {
        RecyclerView list = openEndPage().findViewById(R.id.narop_recyclerview);

        // header, the SDK ad, the three recommended books, footer
        assertEquals(6, list.getAdapter().getItemCount());
        // The ad item sits at position 1, before the books, with its own category label.
        assertEquals("听书上线", text(row(list, 1), R.id.nv_item_bl_name));
        assertEquals("推广", text(row(list, 1), R.id.nv_item_bl_category));
        assertEquals("山城旧事", text(row(list, 2), R.id.nv_item_bl_name));
        assertEquals("星河邮差", text(row(list, 3), R.id.nv_item_bl_name));
        assertEquals("灯塔守夜人", text(row(list, 4), R.id.nv_item_bl_name));
        // The footer says there is nothing more after this batch.
        assertEquals("没有更多了", text(row(list, 5), R.id.nv_item_bl_footer_tv));
    }

    @Test
    public void recommendationsShowWhateverTheAdConfigSays() throws Exception {
        JsonObject own = new JsonObject();
        own.addProperty("type", "own");
        JsonArray ownOnly = new JsonArray();
        ownOnly.add(own);
        // An empty config, a config with only an own-type entry and a failing config must all give
        // a page with no ad row.
        Object[] configs = {new JsonArray(), ownOnly, LocalServer.error("no ads")};
        for (Object config : configs) {
            // config is effectively final within each loop pass, so each route captures that
            // pass's value.
            server.route("/ad/config", request -> config);
            RecyclerView list = openEndPage().findViewById(R.id.narop_recyclerview);

            // header, the three books, footer: no ad
            assertEquals(String.valueOf(config), 5, list.getAdapter().getItemCount());
            assertEquals("山城旧事", text(row(list, 1), R.id.nv_item_bl_name));
        }
    }

    @Test
    public void aScrollWhileAPagesAdsLoadDoesNotAskForThatPageAgain() throws Exception {
        List<Long> asked = new CopyOnWriteArrayList<>();
        server.route("/book/recommend", request -> {
            long after = request.number("bid", 0);
            asked.add(after);
            JsonArray page = new JsonArray();
            // Up to 10 books after the id in bid, never below 2001 or above 2025. Bid 0 or 1001
            // gets 2001 to 2010, bid 2010 gets 2011 to 2020, and bid 2020 gets 2021 to 2025.
            for (long id = Math.max(after, 2000) + 1; id <= 2025 && page.size() < 10; id++) {
                JsonObject book = new JsonObject();
                book.addProperty("bkid", id);
                book.addProperty("bn", "书" + id);
                page.add(book);
            }
            return LocalServer.ok(page);
        });
        // The second page's ad config answers only when the test lets it.
        AtomicInteger adCalls = new AtomicInteger();
        CountDownLatch answerAds = new CountDownLatch(1);
        server.route("/ad/config", request -> {
            // The second ad config request blocks on the latch, which holds the second page's ads
            // back.
            if (adCalls.incrementAndGet() == 2) {
                answerAds.await();
            }
            return new JsonArray();
        });
        RecyclerView list = openEndPage().findViewById(R.id.narop_recyclerview);
        // Row 11 is the footer after the header and ten books. Reaching it asks for the next page.
        row(list, 11);
        // The second page is in and its ads are on the way: a scroll at the bottom now.
        waitFor(() -> adCalls.get() == 2);
        // A small scroll up and back down at the bottom while the ads are held.
        list.scrollBy(0, -20);
        list.scrollBy(0, 20);
        answerAds.countDown();
        // 22 items are the header, twenty books and the footer, so the second page is in.
        waitFor(() -> list.getAdapter().getItemCount() >= 22);
        // The page after 2010 must be requested exactly once, despite the scroll during the wait
        // for ads.
        assertEquals(1, Collections.frequency(asked, 2010L));
    }

    @Test
    public void tapOnARecommendedBookOpensItsDetails() throws Exception {
        ReaderOverPageActivity activity = openEndPage();
        RecyclerView list = activity.findViewById(R.id.narop_recyclerview);

        // With the ad at position 1, row 3 is the second recommended book, 1003.
        row(list, 3).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1003L, intent.getLongExtra("bookid", 0));
    }

    @Test
    public void failedLoadTellsItInTheHeaderAndATapLoadsAgain() throws Exception {
        server.route("/book/recommend", request -> LocalServer.error("down"));
        final ReaderOverPageActivity activity = open(ReaderOverPageActivity.class, finished(1001L));
        final RecyclerView list = activity.findViewById(R.id.narop_recyclerview);
        // The failure shows in the header's state text, which is also the retry control.
        waitFor(() -> "加载失败，点击重试".equals(text(row(list, 0), R.id.nvirh_state)));

        new RankingHandlers().register(server);
        row(list, 0).findViewById(R.id.nvirh_state).performClick();

        // Six items mean the retry loaded the batch with the ad: header, ad, three books and
        // footer.
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.nvirh_state).getVisibility());
    }

    @Test
    public void twoEndPagesKeepTheirOwnLoadState() throws Exception {
        server.route("/book/recommend", request -> LocalServer.error("down"));
        final ReaderOverPageActivity failed = open(ReaderOverPageActivity.class, finished(1001L));
        final RecyclerView failedList = failed.findViewById(R.id.narop_recyclerview);
        waitFor(() -> "加载失败，点击重试".equals(text(row(failedList, 0), R.id.nvirh_state)));

        new RankingHandlers().register(server);
        openEndPage();
        // After another end page has loaded, rebinding the failed page's header must still show
        // that page's own failure, so the load state is not shared between pages.
        failedList.getAdapter().notifyItemChanged(0);
        assertEquals("加载失败，点击重试", text(row(failedList, 0), R.id.nvirh_state));
    }

    @Test
    public void endPageWithoutABookClosesWithoutLoading() {
        ReaderOverPageActivity activity = open(ReaderOverPageActivity.class, new Intent());

        assertTrue(activity.isFinishing());
        // The activity finishes before an adapter is set, so nothing is loaded.
        assertNull(activity.<RecyclerView>findViewById(R.id.narop_recyclerview).getAdapter());
    }
}
