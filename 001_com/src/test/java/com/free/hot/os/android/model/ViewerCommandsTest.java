/*
 * Before each test, opens book 1001 from the local server in KingReaderApp at chapter index 1. The
 * tests then issue viewer commands by number or tap their dialog, bar and popup controls. They
 * check the outcome on the reader, in the setting SettingStore saved, or in the Intent or toast
 * produced. Views are found by walking view trees for a type or an exact text, and sliders are
 * moved by calling the stop-tracking callback as a release would. waitFor, stepUntil and idle
 * drive the main looper until other threads' results arrive.
 */
package com.free.hot.os.android.model;

import static com.free.hot.novel.newversion.activity.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.free.hot.kernel.file.format.source.TxtDataSource;
import com.free.hot.kernel.viewer.Annotation;
import com.free.hot.kernel.viewer.BaseTextDocument;
import com.free.hot.kernel.viewer.PageLayout;
import com.free.hot.kernel.viewer.TextDocument;
import com.free.hot.kernel.viewer.setting.Setting;
import com.free.hot.novel.newversion.activity.MainLooper;
import com.free.hot.os.android.ui.activity.AppSettingActivity;
import com.free.hot.os.android.ui.activity.OnlineBookStoreActivity;
import com.free.hot.os.android.ui.activity.WhatNewActivity2;
import com.free.hot.os.android.ui.main.KingReaderApp;
import com.free.hot.os.android.ui.main.system.SettingStore;
import com.free.hot.os.android.ui.uicontrols.SettingDialog;
import com.free.hot.os.android.vicereading.ReadingHelper;
import com.free.hot.server.LocalServer;
import com.free.hot.server.Users;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.zh.base.BaseApplication;
import com.zh.base.manager.ConfigManager;
import com.zh.base.readermodule.ReaderPaths;
import com.zh.base.util.PrefsManager;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The reader's commands (AndroidKJViewer.onViewerCmd), each from its command number or its bar
 * button on a book read from the local server, shown on the page, in the saved setting or in the
 * screen it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerCommandsTest {
    /**
     * The book the server serves; it also appears in the share text and names the book folder
     * cleared in setUp.
     */
    private static final long BOOK = 1001;

    private LocalServer server;
    private KingReaderApp reader;
    private AndroidKJViewer viewer;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        System.setProperty("app.server", server.url());
        // The online configuration is fetched and awaited until readerAutoplaySpeed has a value,
        // so the reader opens with the server's configuration in place.
        OnlineConfigAgent.getInstance().updateOnlineConfig(BaseApplication.get());
        waitFor(() -> !ConfigManager.getString(BaseApplication.get(), "readerAutoplaySpeed").isEmpty());
        // Deleting the book's folder makes the reader fetch the chapter from this test's server
        // rather than use a copy left by an earlier test.
        FileUtils.deleteDirectory(new File(ReaderPaths.getInstance().getBookDir(BOOK)));
        // each test starts on the default setting, none kept in memory or saved
        FileUtils.deleteDirectory(new File(SettingStore.getDataDir()));
        KJApplicationInfo.setting = null;
        // Paired with closeScreensAndSettle in tearDown.
        MainLooper.recordScreens();
        Intent intent = new Intent(BaseApplication.get(), KingReaderApp.class);
        intent.putExtra("BOOKID", BOOK);
        intent.putExtra("BOOKNAME", "灯塔守夜人");
        intent.putExtra("CURRBOOK_CHAPTER_INDEX", 1);
        reader = Robolectric.buildActivity(KingReaderApp.class, intent).setup().visible().get();
        viewer = reader.getReaderView().getKJViewer();
        // The chapter arrives after setup() returns, so the test waits until the viewer is open at
        // chapter index 1.
        waitFor(() -> viewer.isOpen() && viewer.getChapterIndex() == 1);
    }

    @After
    public void tearDown() {
        // Screens are closed and settled while the server still answers; the property is cleared
        // so it does not leak into later tests.
        MainLooper.closeScreensAndSettle();
        server.stop();
        System.clearProperty("app.server");
    }

    private static void idle(long millis) {
        // Runs every main-looper task due within millis of app time, advancing the clock by that
        // much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The setting as saved in the store. */
    private static Setting saved() {
        // A fresh Setting filled from the store, so assertions check what was persisted rather
        // than viewer.setting in memory; a failed load fails the test.
        Setting setting = new Setting();
        assertTrue(SettingStore.getInstance().load(setting));
        return setting;
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View root, Class<T> type, List<T> found) {
        // isInstance matches subclasses, so a search for TextView also returns buttons and
        // EditTexts, and one for ViewGroup includes root itself; order is parent before children.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
    }

    /** The TextView under root showing text, a clickable one first. */
    private static TextView find(View root, String text) {
        TextView first = null;
        for (TextView view : views(root, TextView.class)) {
            // Only exact whole-text matches count. A clickable match returns at once; otherwise
            // the first match in tree order is kept, so a plain label ahead of a same-text button
            // still yields the button.
            if (text.equals(view.getText().toString())) {
                if (view.hasOnClickListeners()) {
                    return view;
                }
                first = first == null ? view : first;
            }
        }
        assertNotNull("no view shows " + text, first);
        return first;
    }

    private static View dialogView() {
        // Always the dialog shown last, so once a second dialog opens, lookups go to it.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Moves slider index of the dialog to progress as a user would. */
    private static void slide(int index, int progress) {
        SeekBar bar = views(dialogView(), SeekBar.class).get(index);
        // setProgress alone reports a change not made by the user, so the release a user would
        // make is reported too; index counts SeekBars in tree order.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static float density() {
        // Expected dp values are multiplied by this to compare with stored pixel sizes, e.g. 30 dp
        // at density 1.5 is 45 px.
        return BaseApplication.get().getResources().getDisplayMetrics().density;
    }

    private BaseTextDocument doc() {
        return (BaseTextDocument) viewer.doc;
    }

    @Test
    public void theFontAndTypesetDialogsLayTheTextOutAgainAndSaveIt() throws Exception {
        // Command 143 opens a SettingDialog whose first slider, at progress 20, must give a 30 dp
        // text size both to the page's paint and to the store.
        viewer.onViewerCmd(143);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SettingDialog);
        slide(0, 20);
        assertEquals(30 * density(), doc().getPaint().getTextSize(), 0.5f);
        assertEquals(30 * density(), saved().theme.fontStyle.size, 0.5f);
        // The font tab's 等宽 choice is expected to save the monospace typeface.
        find(dialogView(), "字体").performClick();
        find(dialogView(), "等宽").performClick();
        assertEquals("monospace", saved().theme.fontStyle.typeface);

        // The page count is taken before command 142's two sliders set 30 dp line and paragraph
        // spacing, which must lay the same text out on more pages.
        int pages = doc().getPageCount();
        viewer.onViewerCmd(142);
        slide(0, 30);
        slide(1, 30);
        assertEquals(30 * density(), saved().theme.fontStyle.lineSpacing, 0.5f);
        assertEquals(30 * density(), saved().theme.fontStyle.paragraphSpacing, 0.5f);
        assertTrue(doc().getPageCount() > pages);
    }

    @Test
    public void theScreenHabitAndGestureDialogsActOnTheReaderAndSaveIt() throws Exception {
        // Brightness slider progress 30 becomes 0.3 on the window and 30 in the store.
        viewer.onViewerCmd(133);
        slide(0, 30);
        assertEquals(0.3f, reader.getWindow().getAttributes().screenBrightness, 0.01f);
        assertEquals(30, saved().basic.brightness);

        viewer.onViewerCmd(148);
        // Each choice in command 148's dialog acts at once and is saved; the stored orientation
        // and screenTimeout are both expected to be 3.
        find(dialogView(), "横屏").performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
        find(dialogView(), "30分钟").performClick();
        assertEquals(3, saved().basic.screenTimeout);
        assertEquals(3, saved().basic.orientation);

        viewer.onViewerCmd(151);
        // With the volume-key option the stored next-page key becomes 116, and a volume-down press
        // on the page view then moves on.
        find(dialogView(), "音量键翻页").performClick();
        assertEquals(116, saved().keyMapping.nextPageKey);
        long start = viewer.getTxtPos();
        int pages = doc().getPageCount();
        reader.getReaderView().getKJFileView().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // A one-page chapter has no page to turn to, so the wait accepts the move to chapter 2
        // instead of a new text position.
        waitFor(() -> pages > 1 ? viewer.getTxtPos() != start : viewer.getChapterIndex() == 2);

        viewer.onViewerCmd(103);
        // Command 103's drag choice puts the viewer in paper mode and saves Text.DragTool as the
        // text tool.
        find(dialogView(), "拖动模式").performClick();
        assertTrue(viewer.isPaperMode());
        assertEquals("Text.DragTool", saved().basic.textTool);
    }

    @Test
    public void thePluginDialogFetchesTheVoicesAndListsTheSpeechEngines() throws Exception {
        viewer.onViewerCmd(147);
        // Command 147's download button is disabled during the fetch and changes its label to 已安装
        // when done, after which the xiaoyan voice is present.
        TextView download = find(dialogView(), "下载");
        download.performClick();
        assertFalse(download.isEnabled());
        waitFor(() -> "已安装".equals(download.getText().toString()));
        assertTrue(ReadingHelper.hasVoice("xiaoyan"));
        // With no third-party engine installed, that tab shows its empty message.
        find(dialogView(), "第三方插件").performClick();
        assertEquals(View.VISIBLE, find(dialogView(), "没有第三方插件").getVisibility());
    }

    @Test
    public void dayNightAndTheBackgroundsChangeThePageAndAreSaved() throws Exception {
        // Command 144 toggles night mode: turning it on saves nightMode 1 with background index 0,
        // and turning it off restores 0 with index 1.
        assertTrue(viewer.onViewerCmd(144));
        assertEquals(1, viewer.setting.basic.nightMode);
        assertEquals(0, viewer.setting.theme.background.getResIndex());
        assertEquals(1, saved().basic.nightMode);
        viewer.onViewerCmd(144);
        assertEquals(0, saved().basic.nightMode);
        assertEquals(1, viewer.setting.theme.background.getResIndex());

        View page = reader.getReaderView().getKJFileView();
        viewer.onViewerCmd(152);
        find(dialogView(), "背景").performClick();
        find(dialogView(), "纸张 3").performClick();
        assertEquals(3, saved().theme.background.getResIndex());
        find(dialogView(), "选择颜色").performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The swatch row is the first group with exactly six children; the third swatch's colour
        // must become the page background.
        ViewGroup swatches = views(picker.getWindow().getDecorView(), ViewGroup.class).stream()
                .filter(g -> g.getChildCount() == 6).findFirst().get();
        int color = ((ColorDrawable) swatches.getChildAt(2).getBackground()).getColor();
        swatches.getChildAt(2).performClick();
        assertEquals(color, ((ColorDrawable) page.getBackground()).getColor());
        // A picked colour is saved with resource index -1 in place of a paper index.
        assertEquals(-1, saved().theme.background.getResIndex());
        viewer.onViewerCmd(152);
        find(dialogView(), "背景").performClick();
        find(dialogView(), "从上到下").performClick();
        assertTrue(page.getBackground() instanceof GradientDrawable);
        // The gradient choice draws the page with a GradientDrawable and saves gradient 6.
        assertEquals(6, saved().theme.background.gradient);
        find(dialogView(), "选择图片").performClick();
        // Picking an image starts ACTION_PICK for a result with request code 152, the same number
        // as the command.
        ShadowActivity.IntentForResult pick = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(152, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
    }

    @Test
    public void fullScreenRotateAndResetChangeTheReader() throws Exception {
        // Full screen is set first, so command 120 turns it off and shows the caption bar, and a
        // second 120 hides the bar again.
        viewer.setFullScreen(true);
        viewer.onViewerCmd(120);
        assertFalse(viewer.setting.isFullScreen());
        assertEquals(View.VISIBLE, reader.getReaderView().getCaptionBar().getVisibility());
        viewer.onViewerCmd(120);
        assertEquals(View.GONE, reader.getReaderView().getCaptionBar().getVisibility());

        assertTrue(viewer.onViewerCmd(119));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());

        // The size is changed first so the reset has something to undo; after the confirmation and
        // its posted work, 18 dp is expected in the setting, the paint and the store.
        viewer.onViewerCmd(143);
        slide(0, 25);
        viewer.onViewerCmd(146);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(18 * density(), viewer.setting.theme.fontStyle.size, 0.5f);
        assertEquals(18 * density(), doc().getPaint().getTextSize(), 0.5f);
        assertEquals(18 * density(), saved().theme.fontStyle.size, 0.5f);
    }

    private ShadowTextToSpeech speech() {
        // The last TextToSpeech created, taken here as the reading helper's engine.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void readingAloudGoesOnThroughPagesAndChaptersAndStopsFromItsBar() throws Exception {
        assertTrue(viewer.onViewerCmd(171));
        assertNotNull(viewer.mReadingHelper);
        // a missing voice is fetched from the server as itself, then chosen
        reader.getReaderView().getReadSetBar().performItemClick(com.base.R.id.rb_voice_woman);
        waitFor(() -> ReadingHelper.hasVoice("xiaoyan"));
        // the fetch's answer is handled (the voice applied) before reading starts
        MainLooper.settle();
        // Only the chosen voice is fetched, so xiaochun stays absent until its button is tapped.
        assertFalse(ReadingHelper.hasVoice("xiaochun"));
        assertTrue(((RadioButton) reader.getReaderView().getReadSetBar().findViewById(com.base.R.id.rb_voice_woman)).isChecked());
        reader.getReaderView().getReadSetBar().performItemClick(com.base.R.id.rb_voice_boy);
        waitFor(() -> ReadingHelper.hasVoice("xiaochun"));
        MainLooper.settle();

        // The engine's readiness is reported by hand; the first utterance must be the whole
        // current page, which opens with the chapter heading.
        speech().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(doc().getPageText(), speech().getLastSpokenText());
        assertTrue(speech().getLastSpokenText().startsWith("第一章"));
        assertEquals(View.VISIBLE, reader.getReaderView().getSpeakSelectView().getVisibility());
        // each page read turns the page; past the chapter's last page the next chapter is read
        int pages = doc().getPageCount();
        // Tasks run one at a time so stepping stops at the first utterance of the next chapter;
        // pages + 1 counts each page of this chapter plus that one, e.g. 4 pages give 5.
        stepUntil(() -> speech().getLastSpokenText().startsWith("第二章"));
        assertEquals(pages + 1, speech().getSpokenTextList().size());
        assertEquals(2, viewer.getChapterIndex());
        assertFalse(speech().isStopped());

        // unplugging the headset pauses; the bar's quit ends the reading
        reader.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0));
        idle(10);
        assertTrue(viewer.mReadingHelper.isPaused());
        assertTrue(speech().isStopped());
        int spoken = speech().getSpokenTextList().size();
        // A further 100 ms of app time after the unplug must add no utterance.
        idle(100);
        assertEquals(spoken, speech().getSpokenTextList().size());

        // a drag over the page picks the line to read from
        PageLayout page = ((TextDocument) viewer.doc).getPageLayout();
        View select = reader.getReaderView().getSpeakSelectView();
        float from = page.top + page.lines.get(0).y;
        float to = page.top + page.lines.get(3).y;
        select.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, from, 0));
        select.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, to, 0));
        select.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, to, 0));
        // Reading restarts at the line where the drag ends, adding exactly one utterance.
        String line3 = doc().getText().substring(page.lines.get(3).start, page.lines.get(3).end);
        assertTrue(speech().getLastSpokenText().startsWith(line3));
        assertEquals(spoken + 1, speech().getSpokenTextList().size());

        // Quitting from the bar drops the helper, shows the 已退出听书 toast and hides the selection
        // view.
        find(reader.getReaderView().getReadSetBar(), "退出听书").performClick();
        assertNull(viewer.mReadingHelper);
        assertEquals("已退出听书", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, reader.getReaderView().getSpeakSelectView().getVisibility());
    }

    /** Runs the main looper's tasks one by one (waiting for other threads' work) until condition holds. */
    private static void stepUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds; an idle looper makes the thread sleep 20 ms so other threads can
        // post, capping the wait near 20 seconds before the final assert.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void searchFindsTheWordAndFileInfoShows() throws Exception {
        viewer.onViewerCmd(101);
        // Command 101 shows the search bar once 400 ms of app time have passed.
        idle(400);
        View bar = reader.getReaderView().getSearchBar();
        assertEquals(View.VISIBLE, bar.getVisibility());
        String text = doc().getText();
        viewer.onViewerCmd(142);
        slide(0, 30);
        // Four characters from near the end of the text, e.g. positions 494 to 497 of a
        // 500-character text; the search must bring up the page that holds them.
        String word = text.substring(text.length() - 6, text.length() - 2);
        views(bar, EditText.class).get(0).setText(word);
        find(bar, "搜索").performClick();
        assertTrue(doc().getPageText().contains(word));

        viewer.onViewerCmd(109);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        // Command 109's information dialog must mention the document's file path.
        assertTrue(shadowOf(info).getMessage().toString().contains((String) doc().getFilePath()));
    }

    @Test
    public void theAnnotationToolbarCopiesRecoloursAndDeletes() throws Exception {
        TextDocument text = (TextDocument) viewer.doc;
        PageLayout page = text.getPageLayout();
        float x = page.left + 5;
        // The press point is just inside the left edge of the second laid-out line.
        float y = page.top + page.lines.get(1).y;
        // Two long presses at one point must leave exactly one annotation, and each later long
        // press on it opens the annotation toolbar as the latest popup.
        viewer.onLongPress(x, y);
        viewer.onLongPress(x, y);
        assertEquals(1, text.getAnnotations().size());
        Annotation anno = text.getAnnotations().get(0);

        viewer.onLongPress(x, y);
        PopupWindow toolbar = shadowOf(BaseApplication.get()).getLatestPopupWindow();
        find(toolbar.getContentView(), "复制").performClick();
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(anno.text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        viewer.onLongPress(x, y);
        find(shadowOf(BaseApplication.get()).getLatestPopupWindow().getContentView(), "颜色").performClick();
        ViewGroup swatches = views(dialogView(), ViewGroup.class).stream()
                .filter(g -> g.getChildCount() == 6).findFirst().get();
        swatches.getChildAt(3).performClick();
        // The annotation read earlier must take the fourth swatch's colour, so the change is made
        // on that same object.
        assertEquals(((ColorDrawable) swatches.getChildAt(3).getBackground()).getColor(), anno.color);

        viewer.onLongPress(x, y);
        find(shadowOf(BaseApplication.get()).getLatestPopupWindow().getContentView(), "删除").performClick();
        assertEquals(0, text.getAnnotations().size());
    }

    @Test
    public void shareCharsetToolsAndPinToStartAct() throws Exception {
        assertTrue(viewer.onViewerCmd(173));
        Intent share = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Command 173 wraps the share Intent in a chooser, and its text must end with the detail
        // path built from BOOK.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("/BookDetail/1001"));

        String utf8 = doc().getText();
        viewer.onViewerCmd(126);
        // The second item of command 126's list reopens the text as GBK, which must yield a
        // different text than the one read before.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("GBK", ((TxtDataSource) doc().getDataSource()).getCharset());
        assertNotEquals(utf8, doc().getText());

        // Command 136 switches straight to the drag tool, with the same result as command 103's
        // dialog choice.
        assertTrue(viewer.onViewerCmd(136));
        assertTrue(viewer.isPaperMode());
        assertEquals("Text.DragTool", viewer.setting.basic.textTool);

        viewer.onViewerCmd(141);
        // Command 141 sends INSTALL_SHORTCUT; the shortcut's Intent holds the file as a URI string
        // under the key Intent.ACTION_VIEW, whose path must match the document's.
        Intent pin = shadowOf(BaseApplication.get()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
        Intent open = pin.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(doc().getFilePath(), Uri.parse(open.getStringExtra(Intent.ACTION_VIEW)).getPath());
    }

    @Test
    public void storePagesNeedTheNetworkAndASignedInUserAndBuyNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, command 164 still returns true but only shows a toast; a null
        // next Activity shows nothing started, since that call also consumes what it returns.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(viewer.onViewerCmd(164));
        assertEquals("请先打开网络", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reader).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The network is back but no user name is stored, so command 163 asks for login.
        PrefsManager.getInstance().remove("USER_NAME");
        viewer.onViewerCmd(163);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reader).getNextStartedActivity());

        // A server-made user with a fresh token stored lets the store commands through.
        Users.User user = server.users().create();
        PrefsManager.getInstance().putString("TOKEN", server.users().newToken(user));
        PrefsManager.getInstance().putString("USER_NAME", user.name);
        viewer.onViewerCmd(164);
        Intent buy = shadowOf(reader).getNextStartedActivity();
        assertEquals(OnlineBookStoreActivity.class.getName(), buy.getComponent().getClassName());
        OnlineBookStoreActivity store = Robolectric.buildActivity(OnlineBookStoreActivity.class, buy).setup().get();
        // Robolectric's WebView records the URL without loading it, so the page is fetched
        // directly and must show the order as unpaid.
        String url = shadowOf(views(store.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl();
        assertTrue(get(url).contains("订单未支付"));

        viewer.onViewerCmd(154);
        // Command 154 passes its purchase page as EXTRA_URL; that page names the book and stays
        // unpaid, and command 163 then reaches a page showing 签到成功.
        String purchase = shadowOf(reader).getNextStartedActivity().getStringExtra(OnlineBookStoreActivity.EXTRA_URL);
        assertTrue(purchase, get(purchase).contains("《灯塔守夜人》"));
        assertTrue(get(purchase).contains("订单未支付"));
        viewer.onViewerCmd(163);
        assertTrue(get(shadowOf(reader).getNextStartedActivity().getStringExtra(OnlineBookStoreActivity.EXTRA_URL))
                .contains("签到成功"));
    }

    private static String get(String url) throws Exception {
        // A blocking GET that returns the body as text; execute throws on a connection failure,
        // while an error status still returns its body.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    @Test
    public void settingsScreenGuideInnerFilesAndUpdateStartTheirScreens() throws Exception {
        assertTrue(viewer.onViewerCmd(168));
        ShadowActivity.IntentForResult settings = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(107, settings.requestCode);
        AppSettingActivity screen = Robolectric.buildActivity(AppSettingActivity.class, settings.intent).setup().get();
        // The second switch is tapped, then the screen finishes and its result goes back to the
        // reader under request 107, after which sound must be on.
        views(screen.getWindow().getDecorView(), CompoundButton.class).get(1).performClick();
        screen.finish();
        shadowOf(reader).receiveResult(settings.intent, shadowOf(screen).getResultCode(), null);
        assertTrue(viewer.setting.animation.sound);

        viewer.onViewerCmd(125);
        // Command 125 starts WhatNewActivity2 for request code 125, and its WebView's URL must
        // serve a page containing 使用指南.
        ShadowActivity.IntentForResult guide = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(125, guide.requestCode);
        assertEquals(WhatNewActivity2.class.getName(), guide.intent.getComponent().getClassName());
        WhatNewActivity2 help = Robolectric.buildActivity(WhatNewActivity2.class, guide.intent).setup().get();
        String url = shadowOf(views(help.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl();
        assertTrue(get(url).contains("使用指南"));

        viewer.onViewerCmd(130);
        // A plain text book has no inner files, so command 130 only shows a toast.
        assertEquals("该文件没有内部文件", ShadowToast.getTextOfLatestToast());

        viewer.onViewerCmd(197);
        assertEquals("com.free.hot.os.android.ui.activity.OnlineUpdateActivity",
                shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }
}
