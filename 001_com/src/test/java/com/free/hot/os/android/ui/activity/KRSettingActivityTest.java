/*
 * Drives the reader's settings screen end to end under Robolectric. setUp starts a local server,
 * points the app at it through the app.server property and waits for the online config to deliver
 * a reader value. It then wipes book 1001's folder and the saved settings and opens the reader on
 * chapter 1 until the viewer reports open. The test starts the settings screen from the very
 * intent the reader asked to start, clicks each option and checks three things: the viewer's live
 * setting and the reader window, the copy saved when the screen stops, and the reader's bottom bar
 * once the screen's result is handed back.
 */
package com.free.hot.os.android.ui.activity;

import static com.free.hot.novel.newversion.activity.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.base.R;
import com.free.hot.kernel.viewer.setting.Setting;
import com.free.hot.novel.newversion.activity.MainLooper;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.ui.main.KingReaderApp;
import com.free.hot.os.android.ui.main.system.SettingStore;
import com.free.hot.server.LocalServer;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.zh.base.BaseApplication;
import com.zh.base.manager.ConfigManager;
import com.zh.base.readermodule.ReaderPaths;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/**
 * The reader's "more settings" screen (request 174): each choice is written to the reader's
 * setting under the names the engine reads and applied to the reader, saved when the screen
 * stops, and its result reaches the viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class KRSettingActivityTest {
    /**
     * A new server is started for each test and stopped in tearDown, whose system property is
     * cleared there too.
     */
    private LocalServer server;
    /**
     * The reader activity under test, and its KJViewer, whose shared setting object the assertions
     * read directly.
     */
    private KingReaderApp reader;
    private AndroidKJViewer viewer;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        System.setProperty("app.server", server.url());
        MainLooper.recordScreens();
        OnlineConfigAgent.getInstance().updateOnlineConfig(BaseApplication.get());
        // Blocks until the online config has delivered a non-empty reader autoplay speed, so the
        // reader opens with that config already in place.
        waitFor(() -> !ConfigManager.getString(BaseApplication.get(), "readerAutoplaySpeed").isEmpty());
        // Removing the book's stored chapters and the settings folder means the chapter is fetched
        // again and the later SettingStore load can only see what this test saved.
        FileUtils.deleteDirectory(new File(ReaderPaths.getInstance().getBookDir(1001)));
        FileUtils.deleteDirectory(new File(SettingStore.getDataDir()));
        // With the shared setting cleared, the reader builds it again from the emptied store
        // instead of reusing values left by an earlier test in the same process.
        KJApplicationInfo.setting = null;
        Intent intent = new Intent(BaseApplication.get(), KingReaderApp.class);
        intent.putExtra("BOOKID", 1001L);
        intent.putExtra("CURRBOOK_CHAPTER_INDEX", 1);
        // setup() runs create, start and resume, and visible() attaches the window so the views
        // are measured and can draw.
        reader = Robolectric.buildActivity(KingReaderApp.class, intent).setup().visible().get();
        viewer = reader.getReaderView().getKJViewer();
        waitFor(() -> viewer.isOpen());
    }

    @After
    public void tearDown() {
        // Recorded screens are closed and the looper settled before the server goes away.
        MainLooper.closeScreensAndSettle();
        server.stop();
        System.clearProperty("app.server");
    }

    /**
     * performClick calls the view's listener directly; an id missing from the screen makes
     * findViewById return null and the call throw.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    @Test
    public void choicesGoToTheReaderAndAreSavedAndTheResultReachesTheViewer() throws Exception {
        // the bottom bar's "more settings" button (bar event 17); bar actions run 110 ms later
        find(reader.getReaderView().getReaderBottomNew(), "更多设置").performClick();
        // 400 ms of main looper time covers the 110 ms delay of bar actions, after which the
        // reader has asked to start the settings screen for a result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent start = shadowOf(reader).getNextStartedActivityForResult().intent;
        // Building the screen from that same intent keeps its extras, and the result it sets
        // belongs to that request.
        ActivityController<KRSettingActivity> controller = Robolectric.buildActivity(KRSettingActivity.class, start).setup();
        KRSettingActivity screen = controller.get();
        // Before any click, kr_btn_zd_model is drawn as the chosen button, in white text.
        assertEquals(Color.WHITE, ((Button) screen.findViewById(R.id.kr_btn_zd_model)).getCurrentTextColor());

        // Each choice writes to viewer.setting at once and, where the window is involved, to the
        // reader too: kr_btn_hp_model gives orientation 3 and a landscape request, and the white
        // text moves to it.
        click(screen, R.id.kr_btn_hp_model);
        assertEquals(3, viewer.setting.basic.orientation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
        assertEquals(Color.WHITE, ((Button) screen.findViewById(R.id.kr_btn_hp_model)).getCurrentTextColor());

        // kr_btn_gd_model sets both the next-page and previous-page animation types to 1;
        // kr_btn_fz_model then switches the viewer to paper mode.
        click(screen, R.id.kr_btn_gd_model);
        assertEquals(1, viewer.setting.animation.nextPage.type);
        assertEquals(1, viewer.setting.animation.prevPage.type);
        click(screen, R.id.kr_btn_fz_model);
        assertTrue(viewer.isPaperMode());

        // A screen timeout of 3 is expected to add FLAG_KEEP_SCREEN_ON to the reader's window.
        click(screen, R.id.kr_btn_ssfz_model);
        assertEquals(3, viewer.setting.basic.screenTimeout);
        assertTrue((reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // The volume-key option maps previous page to 117 and next page to 116 in the key mapping.
        click(screen, R.id.kr_sp_show_voice_key);
        assertEquals(117, viewer.setting.keyMapping.prevPageKey);
        assertEquals(116, viewer.setting.keyMapping.nextPageKey);
        // Showing the status bar must also take FLAG_FULLSCREEN off the reader's window.
        click(screen, R.id.kr_sp_show_state);
        assertTrue(viewer.setting.basic.showStatusBar);
        assertFalse((reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // the page's footer (percent read, time, battery) goes with the bottom bar
        assertTrue(drawnPage().contains(viewer.getPercentString()));
        // Closing the bottom bar sets workArea.bottomBarClosed, and the percent string is no
        // longer among the drawn texts.
        click(screen, R.id.kr_sp_show_close_bottom);
        assertTrue(viewer.setting.workArea.bottomBarClosed);
        assertFalse(drawnPage().contains(viewer.getPercentString()));

        // The charset row opens an AlertDialog rather than changing a value directly.
        click(screen, R.id.llyt_charset_select);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // Pausing and stopping the screen is what stores the setting; load fills a new Setting
        // from the store and must report success.
        controller.pause().stop();
        Setting saved = new Setting();
        assertTrue(SettingStore.getInstance().load(saved));
        assertEquals(3, saved.basic.orientation);
        assertEquals(3, saved.basic.screenTimeout);
        // The saved copy uses other fields than the live one: the animation choice lands in
        // page.turnEffect, and the status-bar choice is saved as display.hideStatusBar, the
        // inverse of basic.showStatusBar.
        assertEquals(1, saved.page.turnEffect.type);
        assertEquals("Text.DragTool", saved.basic.textTool);
        assertEquals(116, saved.keyMapping.nextPageKey);
        assertTrue(saved.display != null && !saved.display.hideStatusBar);

        // the viewer repaints the day/night state when the screen answers (request 174)
        viewer.setting.basic.nightMode = 1;
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The screen's own result code and intent are delivered to the reader as if the settings
        // screen had returned.
        shadowOf(reader).receiveResult(start, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // the bottom bar's day/night button offers the other mode
        assertNotNull(find(reader.getReaderView().getReaderBottomNew(), "日间"));
    }

    /** The texts drawn on the reader's page. */
    private String drawnPage() {
        // Draws the page view onto a Canvas that only records drawText calls, each text followed
        // by '|', so checks see which strings the page shows without any pixels.
        StringBuilder drawn = new StringBuilder();
        reader.getReaderView().getKJFileView().draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text).append('|');
            }
        });
        return drawn.toString();
    }

    /** The TextView under root that shows text. */
    private static TextView find(ViewGroup root, String text) {
        // Depth first in child order, returning the first match; only children are compared, never
        // root itself, and null comes back when nothing matches.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof ViewGroup) {
                TextView found = find((ViewGroup) root.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            } else if (root.getChildAt(i) instanceof TextView
                    && text.equals(((TextView) root.getChildAt(i)).getText().toString())) {
                return (TextView) root.getChildAt(i);
            }
        }
        return null;
    }
}
