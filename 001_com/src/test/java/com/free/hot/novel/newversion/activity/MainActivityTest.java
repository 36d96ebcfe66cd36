/*
 * Robolectric tests that drive MainActivity against a LocalServer started fresh for every test,
 * with the app pointed at it through the "app.server" system property. Each test seeds the local
 * shelf with store() or the server's shelf with saveOnServer(), opens the screen with open(), then
 * clicks, long-presses and sends broadcasts. Network work finishes on other threads while the main
 * looper only moves when the test runs it, so results are checked through waitFor(), which keeps
 * running the looper until a condition holds. Tests that stop the server start a new one into the
 * same field, so tearDown always has a running server to stop.
 */
package com.free.hot.novel.newversion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.free.hot.novel.R;
import com.free.hot.novel.newversion.adapter.recycleradapter.OwnRecyclerView;
import com.free.hot.novel.newversion.ui.RoundProgressBar;
import com.free.hot.novel.newversion.ui.UserGuideLayout;
import com.free.hot.server.LocalServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalratec.app.download.ChapterDownloadManager;
import com.zh.base.readermodule.bookshelf.BookShelfList;
import com.zh.base.readermodule.bookshelf.BookShelfManager;
import com.zh.base.util.PrefsManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The main screen through MainActivity, with the local server as the app's server: the
 * title bar and the two-page pager, the shelf from the local store, its sync with the server,
 * opening a book, edit mode, the "more" menu, the first-run guide and the quit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Replaced when a test restarts the server; tearDown stops whatever instance this holds at the
     * end.
     */
    private LocalServer server;
    /**
     * Kept so tearDown and the tests can drive the lifecycle; reassigned when a test recreates the
     * activity from saved state.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Each test is a fresh app process: the hot-search hint's tries per process start again.
        Field tries = MainActivity.class.getDeclaredField("searchRetryCount");
        // The field is static (setInt gets a null target), so without this reset its value would
        // carry over from earlier tests in the same JVM.
        tries.setAccessible(true);
        tries.setInt(null, 2);
        server = LocalServer.start();
        // Cleared again in tearDown so no later test reaches a stopped server through a stale URL.
        System.setProperty("app.server", server.url());
        // Paired with closeScreensAndSettle in tearDown, which ends what was recorded here.
        MainLooper.recordScreens();
        // The guide overlay stays off by default; only the first-run guide test turns it back on.
        PrefsManager.getInstance().putBoolean("SHOW_BOOKSHELF_GUIDE", false);
    }

    @After
    public void tearDown() {
        // Runs before the server stops, so the screens are closed and settled while their server
        // is still running.
        MainLooper.closeScreensAndSettle();
        server.stop();
        System.clearProperty("app.server");
    }

    @Test
    public void opensWithTitleBarAndTwoPagesWhoseTabFollows() {
        MainActivity activity = open();
        TextView search = activity.findViewById(R.id.nvmt_search);
        // The search box shows the hint only after it arrives from the server, so the test polls
        // instead of asserting at once.
        waitFor(() -> "灯塔守夜人".equals(search.getText().toString()));
        OwnRecyclerView pager = activity.findViewById(R.id.nva_main_vp);
        View shelfTab = activity.findViewById(R.id.nvmt_to_shelf);
        View cityTab = activity.findViewById(R.id.nvmt_to_city);
        assertTrue(shelfTab.isSelected());
        assertEquals("我的", text(activity.getWindow().getDecorView(), R.id.nvmt_userinfo));
        assertEquals("更多", text(activity.getWindow().getDecorView(), R.id.nvmt_more));
        // Robolectric records the start without launching it, so the started intent is read back
        // from the activity's shadow.
        activity.findViewById(R.id.nvmt_userinfo).performClick();
        assertEquals(UserCenterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        cityTab.performClick();
        idle();
        assertEquals(1, pager.getCurrentPosition());
        assertTrue(cityTab.isSelected());
        // On the book city page, back returns to the shelf page and does not finish the activity.
        activity.onBackPressed();
        idle();
        assertEquals(0, pager.getCurrentPosition());
        assertTrue(shelfTab.isSelected());

        activity.sendBroadcast(new Intent("to_book_city"));
        idle();
        assertEquals(1, pager.getCurrentPosition());
        assertTrue(cityTab.isSelected());
        // Delivering a new intent to the running activity with select_position 0 brings the pager
        // back to the shelf.
        controller.newIntent(new Intent().putExtra("select_position", 0));
        idle();
        assertEquals(0, pager.getCurrentPosition());
        assertTrue(shelfTab.isSelected());

        // A fling to the left settles on the book city, and the tab follows it.
        pager.fling(8000, 0);
        // The fling settles over several frames, so the wait needs both the idle scroll state and
        // the final position.
        waitFor(() -> pager.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && pager.getCurrentPosition() == 1);
        assertTrue(cityTab.isSelected());

        Bundle state = new Bundle();
        // The state is saved while the city page is selected, so the rebuilt activity must restore
        // that page.
        controller.saveInstanceState(state);
        controller.pause().stop().destroy();
        // setup(state) creates a new activity from the bundle; assigning it to controller lets
        // tearDown see the new instance.
        controller = Robolectric.buildActivity(MainActivity.class).setup(state);
        idle();
        assertTrue(controller.get().findViewById(R.id.nvmt_to_city).isSelected());
    }

    @Test
    public void shelfShowsStoredBooksAsGridOrList() {
        // With this flag false the built-in books are not imported, so the shelf holds only the
        // books stored below.
        PrefsManager.getInstance().putBoolean("FIRST_IMPORT_BUILDIN_BOOKS", false);
        store(1001, "灯塔守夜人", 2, 4, false);
        store(1002, "山城旧事", 1, 3, true);
        MainActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.nv_grid_recyclerview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        waitFor(() -> cell(grid, R.id.nv_item_gl_name, "山城旧事") != null);
        View read = cell(grid, R.id.nv_item_gl_name, "灯塔守夜人");
        // The status is built from the stored chapter index and count: chapter 2 of 4 gives
        // "2/4章".
        assertEquals("2/4章", text(read, R.id.nv_item_gl_status));
        assertEquals(View.GONE, read.findViewById(R.id.nv_item_gl_red_dot).getVisibility());
        View updated = cell(grid, R.id.nv_item_gl_name, "山城旧事");
        // 1002 was stored with the update flag set, which shows its red dot; 1001 was not, so its
        // dot stays hidden.
        assertEquals(View.VISIBLE, updated.findViewById(R.id.nv_item_gl_red_dot).getVisibility());

        // The last two arguments, 1 and 2, match the 50 the ring must show (1 of 2 is 50 percent).
        ChapterDownloadManager.getInstance().onBatchProgressChange(1001, 2, true, 1, 2);
        RoundProgressBar ring = cell(grid, R.id.nv_item_gl_name, "灯塔守夜人").findViewById(R.id.download_progress);
        assertEquals(View.VISIBLE, ring.getVisibility());
        assertEquals(50, ring.getProgress());

        PrefsManager.getInstance().putBoolean("BOOK_SHELF_LIST", true);
        // The list style is read again on resume, so pausing and resuming switches the shelf from
        // grid to list.
        controller.pause().resume();
        RecyclerView list = activity.findViewById(R.id.nv_list_recyclerview);
        assertEquals(View.VISIBLE, list.getVisibility());
        waitFor(() -> cell(list, R.id.nv_item_sl_name, "山城旧事") != null);
        // In list style a read book shows the read-to label followed by its stored chapter name,
        // here "第2章".
        assertEquals(activity.getString(R.string.book_shelf_adaoter_read_to) + "第2章",
                text(cell(list, R.id.nv_item_sl_name, "灯塔守夜人"), R.id.nv_item_sl_status));
        // A book with the update flag shows the refresh label in place of its reading position.
        assertEquals(activity.getString(R.string.book_shelf_adapter_refresh), text(cell(list, R.id.nv_item_sl_name, "山城旧事"), R.id.nv_item_sl_status));
    }

    @Test
    public void emptyShelfLeadsToTheBookCity() {
        PrefsManager.getInstance().putBoolean("FIRST_IMPORT_BUILDIN_BOOKS", false);
        MainActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.nv_grid_recyclerview);
        // An empty shelf shows only the add cell; clicking it switches the pager to the book city.
        waitFor(() -> grid.findViewById(R.id.nv_item_sg_add_root) != null);
        grid.findViewById(R.id.nv_item_sg_add_root).performClick();
        idle();
        assertEquals(1, ((OwnRecyclerView) activity.findViewById(R.id.nva_main_vp)).getCurrentPosition());
    }

    @Test
    public void firstSyncImportsBuiltInBooksAndTheServerShelfWithChapterInfo() throws Exception {
        // The import flag is left unset here, so the first sync also brings in the built-in books
        // 1001 and 1002.
        saveOnServer(1003, "星河邮差", 2);
        // Built-in book 1002 was read to chapter 2 on another device.
        saveOnServer(1002, "山城旧事", 2);
        MainActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.nv_grid_recyclerview);
        // Three books: the two built-ins plus 1003, which exists only on the server.
        waitFor(() -> BookShelfManager.getAll().size() == 3 && cell(grid, R.id.nv_item_gl_name, "星河邮差") != null);
        assertEquals(1, BookShelfManager.getById(1001).getBookType());
        assertEquals(2, BookShelfManager.getById(1003).getChapterIndex());
        // The chapter info fills the tag, the latest chapter and the chapter count.
        waitFor(() -> "完结".equals(BookShelfManager.getById(1002).getBookTag()));
        assertEquals(3, BookShelfManager.getById(1002).getChapterSum());
        // The server now has the built-in books too; the account's newer position in 1002 stays.
        waitFor(() -> serverShelf().length() == 3);
        assertEquals(2, BookShelfManager.getById(1002).getChapterIndex());
        for (int i = 0; i < 3; i++) {
            JSONObject record = serverShelf().getJSONObject(i);
            // Worked out from the setup: 1001 exists only locally at chapter 1, while 1002 and
            // 1003 were saved on the server at chapter 2, and 1002 keeps that 2 rather than the
            // built-in position.
            assertEquals(record.getLong("bkid") == 1001 ? 1 : 2, record.getInt("ci"));
        }
    }

    @Test
    public void aFailedSyncDoesNotBlockTheNext() throws Exception {
        PrefsManager.getInstance().putBoolean("FIRST_IMPORT_BUILDIN_BOOKS", false);
        MainActivity activity = open();
        View progress = activity.findViewById(R.id.nv_loading_progressbar);
        // The first sync starts 500 ms after the screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> progress.getVisibility() == View.GONE);
        // With the server down the manual sync fails, yet its spinner must still be hidden
        // afterwards.
        server.stop();
        activity.findViewById(R.id.nvmt_more).performClick();
        clickInPopup(R.id.nvpm_sync);
        waitFor(() -> progress.getVisibility() == View.GONE);

        // Reassigned so tearDown stops this running instance, not the one already stopped.
        server = LocalServer.start();
        saveOnServer(1003, "星河邮差", 2);
        activity.findViewById(R.id.nvmt_more).performClick();
        clickInPopup(R.id.nvpm_sync);
        // The second sync succeeding shows the failed one left no lock or flag that blocks
        // syncing.
        waitFor(() -> BookShelfManager.getById(1003) != null);
    }

    @Test
    public void chapterInfoWithoutACountLeavesTheShelfAsItIs() {
        PrefsManager.getInstance().putBoolean("FIRST_IMPORT_BUILDIN_BOOKS", false);
        store(1001, "灯塔守夜人", 2, 4, false);
        AtomicBoolean answered = new AtomicBoolean();
        // The handler runs on a server thread, so it reports being called through an
        // AtomicBoolean, which the main thread can read safely.
        server.route("/book/chapterinfo", request -> {
            JsonObject info = new JsonObject();
            info.addProperty("bkid", 1001);
            // The record has a latest chapter name but no chapter count, so the stored count of 4
            // must survive.
            info.addProperty("vlun", "第五章");
            JsonArray dt = new JsonArray();
            dt.add(info);
            answered.set(true);
            return LocalServer.ok(dt);
        });
        MainActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.nv_grid_recyclerview);
        waitFor(() -> answered.get() && cell(grid, R.id.nv_item_gl_name, "灯塔守夜人") != null);
        // Gives the main thread time to apply the answer before the count and the status are
        // checked.
        idle();
        assertEquals(4, BookShelfManager.getById(1001).getChapterSum());
        assertEquals("2/4章", text(cell(grid, R.id.nv_item_gl_name, "灯塔守夜人"), R.id.nv_item_gl_status));
    }

    @Test
    public void aLongPressOnTheAdBookStartsNoEditMode() throws Exception {
        PrefsManager.getInstance().putBoolean("FIRST_IMPORT_BUILDIN_BOOKS", false);
        store(1001, "灯塔守夜人", 1, 4, false);
        // The shelf's ad book comes in after the first load, so a cell that showed a book shows it.
        CountDownLatch answerAds = new CountDownLatch(1);
        server.route("/ad/config", request -> {
            // Times out after 20 s, so a test that never counts down cannot hang the server thread
            // forever.
            answerAds.await(20, TimeUnit.SECONDS);
            JsonArray places = new JsonArray();
            // Two ad entries for the same book 1005, both labelled "推荐好书".
            for (int i = 0; i < 2; i++) {
                JsonObject ad = new JsonObject();
                ad.addProperty("type", "own");
                ad.addProperty("bn", "推荐好书");
                ad.addProperty("bkid", 1005);
                places.add(ad);
            }
            return LocalServer.ok(places);
        });
        MainActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.nv_grid_recyclerview);
        waitFor(() -> cell(grid, R.id.nv_item_gl_name, "灯塔守夜人") != null);
        // Releases the held ad answer; the sync below loads the shelf again so the ad cell shows
        // up.
        answerAds.countDown();
        idle();
        activity.findViewById(R.id.nvmt_more).performClick();
        clickInPopup(R.id.nvpm_sync);
        waitFor(() -> cell(grid, R.id.nv_item_gl_name, "推荐好书") != null);

        cell(grid, R.id.nv_item_gl_name, "推荐好书").findViewById(R.id.nv_item_gl_root).performLongClick();
        // Edit mode is shown by the edit area, which must stay hidden after a long press on the ad
        // cell.
        assertEquals(View.GONE, activity.findViewById(R.id.nv_edit_area).getVisibility());
    }

    @Test
    public void aNetworkChangeLogsInTheDeviceOnlyWhileNoUserIsLoggedIn() {
        PrefsManager.getInstance().putBoolean("FIRST_IMPORT_BUILDIN_BOOKS", false);
        MainActivity activity = open();
        // A connectivity broadcast with no user logged in logs the device in, which stores a user
        // name and the type "dl".
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> !PrefsManager.getInstance().getString("USER_NAME", "").isEmpty());
        assertEquals("dl", PrefsManager.getInstance().getString("LOGIN_TYPE", ""));

        // The user logs in with a password; a later network change keeps that login.
        PrefsManager.getInstance().putString("LOGIN_TYPE", "ul");
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // The second broadcast must leave the type as "ul", so no device login replaced the
        // user's.
        assertEquals("ul", PrefsManager.getInstance().getString("LOGIN_TYPE", ""));
    }

    @Test
    public void tappingABookOpensTheReaderAndClearsItsDot() {
        PrefsManager.getInstance().putBoolean("FIRST_IMPORT_BUILDIN_BOOKS", false);
        store(1002, "山城旧事", 3, 3, true);
        MainActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.nv_grid_recyclerview);
        waitFor(() -> cell(grid, R.id.nv_item_gl_name, "山城旧事") != null);
        // Stored with the update flag set, so the tap must also clear that flag on the stored
        // book.
        cell(grid, R.id.nv_item_gl_name, "山城旧事").findViewById(R.id.nv_item_gl_root).performClick();

        Intent reader = shadowOf(activity).getNextStartedActivity();
        // The reader is checked by its class name as a string, taken from the started intent's
        // component.
        assertEquals("com.free.hot.os.android.ui.main.KingReaderApp", reader.getComponent().getClassName());
        assertEquals(1002L, reader.getLongExtra("BOOKID", -1));
        assertEquals("山城旧事", reader.getStringExtra("BOOKNAME"));
        assertEquals(3, reader.getIntExtra("CURRBOOK_CHAPTER_INDEX", -1));
        assertEquals("苏青禾", reader.getStringExtra("AUTHOR"));
        // The same URL store() built from the book id, passed through unchanged.
        assertEquals(server.url("/img/1002.png"), reader.getStringExtra("BOOK_ICON_URL"));
        assertFalse(BookShelfManager.getById(1002).isUpdate());
    }

    @Test
    public void editModeSelectsAndDeletesBooksHereAndOnTheServer() throws Exception {
        PrefsManager.getInstance().putBoolean("FIRST_IMPORT_BUILDIN_BOOKS", false);
        store(1001, "灯塔守夜人", 1, 4, false);
        store(1002, "山城旧事", 1, 3, false);
        MainActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.nv_grid_recyclerview);
        // Also waits until the first sync has uploaded both books, so the server deletion checked
        // below has records to remove.
        waitFor(() -> cell(grid, R.id.nv_item_gl_name, "山城旧事") != null && serverShelf().length() == 2);
        View editArea = activity.findViewById(R.id.nv_edit_area);
        TextView selectAll = activity.findViewById(R.id.btn_select_all);

        cell(grid, R.id.nv_item_gl_name, "灯塔守夜人").findViewById(R.id.nv_item_gl_root).performLongClick();
        assertEquals(View.VISIBLE, editArea.getVisibility());
        // The title bar on screen offers "完成" in place of the user button; it ends edit mode.
        View done = activity.findViewById(R.id.nvmt_edit);
        // isShown tests the whole parent chain, so it also proves the title bar holding the button
        // is the one on screen.
        assertTrue(done.isShown());
        assertFalse(activity.findViewById(R.id.nvmt_userinfo).isShown());
        done.performClick();
        assertEquals(View.GONE, editArea.getVisibility());
        assertTrue(activity.findViewById(R.id.nvmt_userinfo).isShown());

        cell(grid, R.id.nv_item_gl_name, "灯塔守夜人").findViewById(R.id.nv_item_gl_root).performLongClick();
        activity.onBackPressed();
        assertEquals(View.GONE, editArea.getVisibility());
        // Back while editing only leaves edit mode; no quit dialog may open.
        assertNull(ShadowDialog.getLatestDialog());

        cell(grid, R.id.nv_item_gl_name, "山城旧事").findViewById(R.id.nv_item_gl_root).performLongClick();
        // Select all toggles: the first click selects every book and relabels the button; the
        // second clears the selection again.
        selectAll.performClick();
        assertEquals(activity.getString(R.string.label_unselect_all), selectAll.getText().toString());
        selectAll.performClick();
        // With nothing selected, delete shows a toast and opens no dialog.
        activity.findViewById(R.id.btn_delete).performClick();
        assertEquals(activity.getString(R.string.del_book_not_select), ShadowToast.getTextOfLatestToast());

        selectAll.performClick();
        activity.findViewById(R.id.btn_delete).performClick();
        // btn_left on the confirm dialog confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        waitFor(() -> BookShelfManager.getAll().isEmpty());
        // The deletion reaches the server as well, so its shelf ends empty.
        assertEquals(0, serverShelf().length());
        waitFor(() -> cell(grid, R.id.nv_item_gl_name, "山城旧事") == null);
    }

    @Test
    public void aFailedDeleteKeepsTheBooksAndSaysSo() {
        PrefsManager.getInstance().putBoolean("FIRST_IMPORT_BUILDIN_BOOKS", false);
        store(1001, "灯塔守夜人", 1, 4, false);
        MainActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.nv_grid_recyclerview);
        waitFor(() -> cell(grid, R.id.nv_item_gl_name, "灯塔守夜人") != null);
        // With the server down the confirmed delete fails; the toast appears and the local book
        // stays.
        server.stop();
        cell(grid, R.id.nv_item_gl_name, "灯塔守夜人").findViewById(R.id.nv_item_gl_root).performLongClick();
        activity.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        String failed = activity.getString(R.string.delete_bookshelf_fail);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(BookShelfManager.getById(1001));
        // Restarted only so tearDown has a running server to stop.
        server = LocalServer.start();
    }

    @Test
    public void moreMenuChangesStyleStartsBatchDeleteAndSyncs() {
        PrefsManager.getInstance().putBoolean("FIRST_IMPORT_BUILDIN_BOOKS", false);
        MainActivity activity = open();
        activity.findViewById(R.id.nvmt_more).performClick();
        // Changing style flips the stored list preference and shows the list view at once.
        clickInPopup(R.id.nvpm_change_style);
        assertTrue(PrefsManager.getInstance().getBoolean("BOOK_SHELF_LIST", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nv_list_recyclerview).getVisibility());

        activity.findViewById(R.id.nvmt_more).performClick();
        clickInPopup(R.id.nvpm_batch_delete);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nv_edit_area).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the sync stops early with a network error toast and sends no
        // request.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.nvmt_more).performClick();
        clickInPopup(R.id.nvpm_sync);
        assertEquals(activity.getString(R.string.sync_fail_with_network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstRunGuideTakesThreeStepsThenBackAsksBeforeQuitting() {
        // Overrides the default set in setUp so the guide appears on this screen.
        PrefsManager.getInstance().putBoolean("SHOW_BOOKSHELF_GUIDE", true);
        MainActivity activity = open();
        UserGuideLayout guide = findGuide((ViewGroup) activity.getWindow().getDecorView());
        assertNotNull(guide);
        activity.onBackPressed();
        // While the guide is shown, back is taken by the guide and opens no quit dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // Each click moves the guide one step; after the third it closes, detaches from the window
        // and clears its preference.
        for (int i = 0; i < 3; i++) {
            guide.performClick();
        }
        assertFalse(guide.isShowing());
        assertNull(guide.getParent());
        assertFalse(PrefsManager.getInstance().getBoolean("SHOW_BOOKSHELF_GUIDE", true));

        activity.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        assertEquals(activity.getString(R.string.quit_tip), text(quit.getWindow().getDecorView(), R.id.content));
        // btn_right closes the quit dialog without finishing the activity.
        quit.findViewById(R.id.btn_right).performClick();
        assertFalse(quit.isShowing());
        assertFalse(activity.isFinishing());
    }

    private MainActivity open() {
        // visible() attaches the window, so views are laid out and isShown and child lookups work.
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        idle();
        return controller.get();
    }

    /** Runs the main looper through 100 ms of app time (layout passes, short posts). */
    private static void idle() {
        // Advances the looper's clock, so delayed posts of up to 100 ms run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper (20 ms of app time a round) until the condition holds, 10 s at most. */
    private static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 500; i++) {
                // Each round first runs the looper; the sleep below gives real time to the server
                // and network threads.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // A condition that throws, for example a failed server read, fails the test instead of
            // being retried.
            throw new AssertionError(e);
        }
        // 500 rounds of 20 ms each, so about 10 s of looper time before giving up.
        throw new AssertionError("condition not met in time");
    }

    /** The laid-out row or cell of the list whose TextView nameId shows name, or null. */
    private static View cell(RecyclerView list, int nameId, String name) {
        // Only laid-out children are searched, so a book scrolled out of view returns null; with
        // duplicate names the first child wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(nameId);
            if (nameView != null && name.equals(nameView.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        // Throws if the view lacks the id or it is not a TextView; callers pass ids known to name
        // TextViews.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void clickInPopup(int id) {
        // Takes the most recent popup, so the "more" button must be clicked just before this.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
        // Lets the clicked item's work and any layout it causes run before the caller asserts.
        idle();
    }

    private static UserGuideLayout findGuide(ViewGroup group) {
        // Looks only at the direct children of the group; the guide is expected right under the
        // decor view.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof UserGuideLayout) {
                return (UserGuideLayout) child;
            }
        }
        return null;
    }

    /** A book on the local shelf, at chapter chapterIndex of chapterSum. */
    private void store(long bookId, String name, int chapterIndex, int chapterSum, boolean update) {
        BookShelfList book = new BookShelfList();
        book.setBookId(bookId);
        book.setBookname(name);
        // Only 1002 gets this author, which the reader intent test checks.
        book.setAuthor(bookId == 1002 ? "苏青禾" : "林听潮");
        // The icon URL points at the running server, so it changes with each server start.
        book.setBookIconUrl(server.url("/img/" + bookId + ".png"));
        book.setChapterIndex(chapterIndex);
        book.setChapterName("第" + chapterIndex + "章");
        book.setChapterSum(chapterSum);
        book.setChapterEndingName("");
        book.setUpdate(update);
        book.setReadTimeMillis(System.currentTimeMillis());
        // Saved straight into the local store before the activity opens, so the first load shows
        // it.
        BookShelfManager.save(book);
    }

    /** Puts a book on the (anonymous) user's shelf on the server, as another device would. */
    private void saveOnServer(long bookId, String name, int chapterIndex) throws Exception {
        // One shelf record in the server's own short keys; "cs" is always 3 and "rt" always 1.
        JSONObject record = new JSONObject().put("bkid", bookId).put("bn", name).put("ci", chapterIndex)
                .put("cn", "第" + chapterIndex + "章").put("cs", 3).put("rt", 1L);
        JSONObject body = new JSONObject().put("tk", "").put("add", 1).put("books", new JSONArray().put(record));
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(server.url("/shelf/save"))
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build()).execute()) {
            // Checking the code makes a rejected save fail the test here, not later in a timed-out
            // wait.
            assertEquals(200, response.code());
        }
    }

    private JSONArray serverShelf() throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(server.url("/shelf/list")).build()).execute()) {
            // The shelf records are in the "dt" array of the list answer; the response is closed
            // once the body is read.
            return new JSONObject(response.body().string()).getJSONArray("dt");
        }
    }
}
