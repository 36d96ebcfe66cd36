/*
 * Tests the book city page hosted in a bare Activity against a fresh LocalServer. The module
 * layout is built from server data, the notice lines rotate on a timer and stop with the screen,
 * and a failed load shows an error whose retry loads again. The click dispatcher maps each jump
 * type to the intent it starts, and the book list and detail screens show server data. loadPage
 * waits until the root layout turns visible, which marks a finished load. Ad tests register an
 * /ad/report route that records "event id" strings under a lock, because the handler runs off the
 * test thread.
 */
package com.free.hot.novel.newversion.ui;

import static com.free.hot.novel.newversion.activity.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.free.hot.ads.AdManager;
import com.free.hot.ads.listener.NativeAdListener;
import com.free.hot.novel.R;
import com.free.hot.novel.newversion.activity.BookDetailActivity;
import com.free.hot.novel.newversion.activity.BookListActivity;
import com.free.hot.novel.newversion.activity.MainLooper;
import com.free.hot.novel.newversion.ui.bookcity.BookCityOnClickDispatcher;
import com.free.hot.novel.newversion.ui.bookcity.ModuleConstant;
import com.free.hot.novel.newversion.ui.bookcity.module.DividerLayout;
import com.free.hot.novel.newversion.ui.bookcity.module.NoticeModule;
import com.free.hot.novel.newversion.ui.bookcity.module.OperationModule;
import com.free.hot.novel.newversion.ui.bookcity.module.ViewPagerModule;
import com.free.hot.novel.newversion.ui.bookcity.to.BookTO;
import com.free.hot.os.android.ui.activity.OnlineBookStoreActivity;
import com.free.hot.server.LocalServer;
import com.luomi.lm.ad.ADType;
import com.zh.base.ad.AdData;
import com.zh.base.module.ModuleItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The book city: its modules come from the server, a failed load shows the loading page's error
 * and its retry loads again, and each click type opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BookCityPageTest {
    private LocalServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = LocalServer.start();
        System.setProperty("app.server", server.url());
        MainLooper.recordScreens();
        // A plain Activity is enough to host the page view; its shadow records every intent
        // started from it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        MainLooper.closeScreensAndSettle();
        server.stop();
        System.clearProperty("app.server");
    }

    private BookCityPage loadPage() throws InterruptedException {
        final BookCityPage page = new BookCityPage(activity);
        activity.setContentView(page);
        // The root layout becomes visible only once the modules have loaded.
        waitFor(() -> page.findViewById(R.id.bcp_root_layout).getVisibility() == View.VISIBLE);
        return page;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void pageShowsTheServersModules() throws Exception {
        LinearLayout layout = loadPage().findViewById(R.id.bcp_layout);

        // banner, notice and three operation modules, a divider after each but the banner
        assertEquals(9, layout.getChildCount());
        // Child 0 is the banner, and the notice at 1 is followed straight by a divider at 2, so
        // the banner is the one module without a divider.
        assertTrue(layout.getChildAt(0) instanceof ViewPagerModule);
        assertTrue(layout.getChildAt(1) instanceof NoticeModule);
        assertTrue(layout.getChildAt(2) instanceof DividerLayout);
        assertTrue(layout.getChildAt(3) instanceof OperationModule);
        assertTrue(layout.getChildAt(8) instanceof DividerLayout);

        // The first operation module sits at index 3; its grid adapter holds six server items.
        View operation = layout.getChildAt(3);
        assertEquals("编辑推荐", text(operation.findViewById(R.id.bcm_operation_title)));
        assertEquals("更多", text(operation.findViewById(R.id.bcm_operation_more)));
        GridView grid = operation.findViewById(R.id.bcm_gv);
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("山城旧事", ((ModuleItem) grid.getAdapter().getItem(3)).getName());

        // the notice lines take turns every 3 s
        TextSwitcher lines = layout.getChildAt(1).findViewById(R.id.bcm_notice_content_switcher);
        assertEquals("新书《星河邮差》上架，把信送到光年之外", text(lines.getCurrentView()));
        // idleFor advances the looper clock by 3 s, which is one rotation of the notice lines.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("聊天小说专区开放啦，一分钟读完一个故事", text(lines.getCurrentView()));

        // and stop with the screen
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(activity), "controller")).close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("聊天小说专区开放啦，一分钟读完一个故事", text(lines.getCurrentView()));
    }

    @Test
    public void tapOnTheNoticeOpensOneScreen() throws Exception {
        LinearLayout layout = loadPage().findViewById(R.id.bcp_layout);

        // A tap on the notice opens the detail of book 1003.
        layout.getChildAt(1).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1003L, intent.getLongExtra("bookid", 0));
        // No second intent: a single tap starts exactly one screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedLoadShowsTheErrorAndRetryLoadsAgain() throws Exception {
        // Stopped before the page is built, so its first load fails.
        server.stop();
        final BookCityPage page = new BookCityPage(activity);
        activity.setContentView(page);
        final View error = page.findViewById(R.id.nvlp_result_layout);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // the error stays up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, error.getVisibility());

        // The retry reuses the unchanged app.server property, so the new server must come up on
        // the same URL; the assertion guards that.
        server = LocalServer.start();
        assertEquals(System.getProperty("app.server"), server.url());
        page.findViewById(R.id.nvlp_result_btn).performClick();

        waitFor(() -> page.findViewById(R.id.bcp_root_layout).getVisibility() == View.VISIBLE);
        assertEquals(9, ((LinearLayout) page.findViewById(R.id.bcp_layout)).getChildCount());
    }

    /**
     * Builds an item with only its jump type set; the other fields keep their defaults unless the
     * test sets them.
     */
    private static ModuleItem item(int clickType) {
        ModuleItem item = new ModuleItem();
        item.setJumpType(clickType);
        return item;
    }

    /**
     * Returns the intent the dispatch started, or null when it started none.
     */
    private Intent dispatch(ModuleItem item) {
        BookCityOnClickDispatcher.dispatch(activity, item);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachClickTypeOpensItsScreen() throws Exception {
        ModuleItem book = item(ModuleConstant.CLICK.BOOK_DETAIL);
        book.setBookId(1002);
        Intent intent = dispatch(book);
        assertEquals(BookDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1002L, intent.getLongExtra("bookid", 0));

        ModuleItem list = item(ModuleConstant.CLICK.BOOK_LIST);
        list.setTitle("完本精选");
        intent = dispatch(list);
        assertEquals(BookListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("完本精选", intent.getStringExtra("title"));

        intent = dispatch(item(ModuleConstant.CLICK.RANKING_LIST));
        assertEquals("com.free.hot.novel.newversion.activity.RankingListActivity", intent.getComponent().getClassName());

        ModuleItem jokes = item(ModuleConstant.CLICK.JOKE_LIST);
        jokes.setOperationId(7);
        intent = dispatch(jokes);
        assertEquals("com.free.hot.novel.newversion.activity.JokeListActivity", intent.getComponent().getClassName());
        // The joke list receives a serialized BookTO carrying the item's operation id.
        assertEquals(7, ((BookTO) intent.getSerializableExtra("book")).operationId);

        ModuleItem joke = item(ModuleConstant.CLICK.JOKE_READER);
        joke.setJokeId("1002");
        joke.setName("外卖小哥");
        intent = dispatch(joke);
        assertEquals("com.zh.joke.activities.JokeReaderActivity", intent.getComponent().getClassName());
        assertEquals("1002", intent.getStringExtra("JOKE_ID"));
        // A chapter id extra is present even though the item never set one.
        assertTrue(intent.hasExtra("JOKE_CHAPTER_ID"));
        assertEquals("外卖小哥", intent.getStringExtra("JOKE_NAME"));

        ModuleItem web = item(ModuleConstant.CLICK.WEBVIEW);
        web.setJumpUrl(server.url("/BookDetail/comment/1002"));
        intent = dispatch(web);
        assertEquals(OnlineBookStoreActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.url("/BookDetail/comment/1002"), intent.getStringExtra("url"));

        // The CATEGORY jump type starts no activity from here.
        assertNull(dispatch(item(ModuleConstant.CLICK.CATEGORY)));

        // an ad's action (a BookTO) is the same item
        BookTO action = new BookTO();
        action.setClickType(ModuleConstant.CLICK.BOOK_DETAIL);
        action.setBookId(1001);
        // A BookTO with its click type set goes through the same dispatch as a ModuleItem.
        BookCityOnClickDispatcher.dispatch(activity, action);
        assertEquals(1001L, shadowOf(activity).getNextStartedActivity().getLongExtra("bookid", 0));

        // an SDK ad: its click goes to the ad server
        final List<String> reports = new ArrayList<>();
        // Registered before the ad loads, so a report sent on click is recorded.
        server.route("/ad/report", request -> {
            synchronized (reports) {
                reports.add(request.param("ev") + " " + request.param("id"));
            }
            return LocalServer.ok(null);
        });
        final List<AdData> ads = new ArrayList<>();
        AdManager.getInstance(activity).loadNativeAd(ADType.NATIVE, activity, new NativeAdListener() {
            @Override
            public void onAdLoaded(List<AdData> loaded) {
                ads.addAll(loaded);
            }

            @Override
            public void onAdFailed() {
            }
        });
        // The loaded ad is attached as the item's listener, so the click goes to the ad instead of
        // starting a screen.
        waitFor(() -> !ads.isEmpty());
        ModuleItem ad = item(ModuleConstant.CLICK.ADSDK);
        ad.setListener(ads.get(0));
        // An SDK ad click starts nothing; its effect is the "click n1" report reaching the server.
        assertNull(dispatch(ad));
        waitFor(() -> {
            synchronized (reports) {
                return reports.contains("click n1");
            }
        });
    }

    @Test
    public void bookListShowsTheListsBooksAndItsEnd() throws Exception {
        Intent start = new Intent(activity, BookListActivity.class).putExtra("title", "完本精选");
        BookListActivity screen = Robolectric.buildActivity(BookListActivity.class, start).setup().get();
        final RecyclerView list = screen.findViewById(R.id.nv_abl_recyclerview);
        // Three children: two books and the footer row.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3);

        assertEquals("星河邮差", text(list.getChildAt(0).findViewById(R.id.nv_item_bl_name)));
        assertEquals("白鹿川", text(list.getChildAt(0).findViewById(R.id.nv_item_bl_author)));
        assertEquals("灯塔守夜人", text(list.getChildAt(1).findViewById(R.id.nv_item_bl_name)));
        // The footer shows footer_complete, marking the end of the list.
        assertEquals(screen.getString(R.string.footer_complete), text(list.getChildAt(2).findViewById(R.id.nv_item_bl_footer_tv)));

        list.getChildAt(1).performClick();
        // Tapping the second book opens detail for book 1001.
        assertEquals(1001L, shadowOf(screen).getNextStartedActivity().getLongExtra("bookid", 0));
    }

    @Test
    public void bookDetailShowsTheBookFromTheServer() throws Exception {
        Intent start = new Intent(activity, BookDetailActivity.class).putExtra("bookid", 1002L);
        final BookDetailActivity screen = Robolectric.buildActivity(BookDetailActivity.class, start).setup().get();
        // The content view becomes visible once the book has loaded; the author line carries the
        // "作者：" prefix.
        waitFor(() -> screen.findViewById(R.id.nv_abd_content).getVisibility() == View.VISIBLE);

        assertEquals("山城旧事", text(screen.findViewById(R.id.nv_abd_name)));
        assertEquals("作者：苏青禾", text(screen.findViewById(R.id.nv_abd_author)));
        assertTrue(text(screen.findViewById(R.id.nv_abd_intro)).startsWith("一座建在山坡上的小城"));
    }

    @Test
    public void operationGridShowsTheSdkAdsOfItsPlacesAndReportsTheirClicks() throws Exception {
        final List<String> reports = new ArrayList<>();
        server.route("/ad/report", request -> {
            synchronized (reports) {
                reports.add(request.param("ev") + " " + request.param("id"));
            }
            return LocalServer.ok(null);
        });
        LinearLayout layout = loadPage().findViewById(R.id.bcp_layout);
        // The ad slots are filled in only after the grid first shows, so the wait covers the
        // downloaded flags, the child count and the rendered name together.
        final GridView grid = layout.getChildAt(3).findViewById(R.id.bcm_gv);

        // places 300011 and 300012 are SDK ads: they take slots 0 and 1
        waitFor(() -> ((ModuleItem) grid.getAdapter().getItem(0)).isDownloaded()
                && ((ModuleItem) grid.getAdapter().getItem(1)).isDownloaded() && grid.getChildCount() == 6
                && "听书上线".equals(text(grid.getChildAt(0).findViewById(R.id.bcm_operation_item_name))));
        assertEquals("听书上线", text(grid.getChildAt(0).findViewById(R.id.bcm_operation_item_name)));
        assertEquals("灯塔守夜人", text(grid.getChildAt(2).findViewById(R.id.bcm_operation_item_name)));

        grid.getChildAt(0).performClick();
        waitFor(() -> {
            synchronized (reports) {
                return reports.contains("click n1");
            }
        });
        // Clicking an ad slot only sends a report; no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
