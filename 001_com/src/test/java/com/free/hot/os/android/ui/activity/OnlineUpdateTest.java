/*
 * Exercises the app's update check and download against the local server, whose update route is
 * told the newest release with setNewest. setUp resets the UpdateManager singleton and clears
 * FileProvider's cached roots, so each test starts as a fresh process would. Tests drive either
 * the main screen's UpgradeDialog or OnlineUpdateActivity, then pump the looper with this file's
 * waitFor until the network answers arrive. A successful download ends in an ACTION_VIEW intent to
 * the installer, which assertDownloaded checks against the file UpdateManager wrote.
 */
package com.free.hot.os.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.free.hot.novel.R;
import com.free.hot.novel.newversion.activity.MainActivity;
import com.free.hot.novel.newversion.activity.MainLooper;
import com.free.hot.novel.newversion.ui.UpgradeDialog;
import com.free.hot.os.android.ui.uicontrols.LoadingDialog;
import com.free.hot.os.android.util.UpdateManager;
import com.free.hot.server.LocalServer;
import com.zh.base.util.PrefsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The online update through its two screens, with the local server as the app's server (the app
 * is version 1): the main screen's upgrade offer (UpgradeDialog) and OnlineUpdateActivity, each
 * with a newer version found and its package downloaded to the installer, and with none found.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineUpdateTest {
    /**
     * The MIME type the installer intent must carry for the downloaded package.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        System.setProperty("app.server", server.url());
        MainLooper.recordScreens();
        app = RuntimeEnvironment.getApplication();
        // A fresh app process has checked nothing yet.
        UpdateManager.getInstance().state = 0;
        // With no update info cached, hasUpdate and the screens depend only on what this test's
        // check finds.
        UpdateManager.getInstance().updateInfo = null;
        // FileProvider keeps the folders it resolved; each test here has another data folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it is made accessible and read with get(null),
        // without an instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        MainLooper.closeScreensAndSettle();
        server.stop();
        System.clearProperty("app.server");
    }

    @Test
    public void mainScreenOffersNewerVersionAndDownloadsIt() throws Exception {
        // Version code 2 with name 1.1 is served as the newest release.
        server.updates().setNewest(2, "1.1");
        PrefsManager.getInstance().putBoolean("SHOW_BOOKSHELF_GUIDE", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The check answers asynchronously, so the looper is pumped until the latest dialog is one
        // that holds btn_left, which is how the offer is told apart from other dialogs.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_left) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.update_found, "1.1"), text(offer, R.id.title));
        assertTrue(text(offer, R.id.content).contains("书城改版，找书更方便"));

        // btn_left starts the download; the dialog shown next is a ProgressDialog that must stand
        // at 100 and be dismissed by the time the installer is started.
        offer.findViewById(R.id.btn_left).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        Intent install = waitForInstaller();
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertDownloaded(install);
        // Handing the package to the installer also finishes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void askedCheckWithoutNewerVersionSaysSoAndShowsNoOffer() {
        // A bare Activity is enough to host the dialog; its finish is passed in so the test can
        // see it was never called.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] noUpdate = {false};
        // upgrade(true, ...) runs the check as one the user asked for; the callback flags that no
        // newer version was found.
        new UpgradeDialog(host, host::finish).upgrade(true, () -> noUpdate[0] = true);
        waitFor(() -> noUpdate[0]);
        assertEquals(app.getString(R.string.not_found_new_version), ShadowToast.getTextOfLatestToast());
        // With nothing newer there is only a toast, and no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(host.isFinishing());
    }

    @Test
    public void updateScreenShowsNewVersionAndInstallsItsPackage() throws Exception {
        server.updates().setNewest(2, "1.1");
        OnlineUpdateActivity screen = Robolectric.buildActivity(OnlineUpdateActivity.class).setup().get();
        TextView name = screen.findViewById(R.id.update_app_name);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("检测到新版本1.1", name.getText().toString());
        // The size 14B matches the served package, "novel package\n", which is 13 characters plus
        // the newline, 14 bytes in UTF-8.
        assertEquals("更新日期：2024-05-20    大小：14B", text(screen, R.id.update_date));
        WebView notes = screen.findViewById(R.id.update_info);
        // The release notes reach the WebView through loadDataWithBaseURL as HTML, each note in
        // its own list item.
        assertTrue(shadowOf(notes).getLastLoadDataWithBaseURL().data.contains("<li>书城改版，找书更方便</li>"));
        // The first dialog shown is the checking spinner, which must be closed once the answer has
        // come.
        LoadingDialog checking = (LoadingDialog) ShadowDialog.getShownDialogs().get(0);
        assertFalse(checking.isShowing());
        assertTrue(UpdateManager.getInstance().hasUpdate(screen));

        // The update button is disabled right after the tap, so a second tap cannot start another
        // download.
        screen.findViewById(R.id.update).performClick();
        assertFalse(screen.findViewById(R.id.update).isEnabled());
        assertDownloaded(waitForInstaller());
        assertTrue(screen.isFinishing());
        // The screen finishes with RESULT_OK once the installer has been started.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The progress bar is the first child of the name's parent; its last update can come after
        // the installer start, so it is waited for.
        ProgressBar bar = (ProgressBar) ((ViewGroup) name.getParent()).getChildAt(0);
        waitFor(() -> bar.getProgress() == 100);
    }

    @Test
    public void updateScreenWithoutNewerVersionSaysSoAndCancelReturnsCanceled() {
        // No setNewest call here, so the server offers nothing newer than the app.
        OnlineUpdateActivity screen = Robolectric.buildActivity(OnlineUpdateActivity.class).setup().get();
        String notFound = app.getString(R.string.not_found_new_version);
        // When nothing newer is found, update_date shows the not-found text instead of a date, and
        // the update button stays disabled.
        waitFor(() -> notFound.equals(text(screen, R.id.update_date)));
        assertEquals(notFound, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.findViewById(R.id.update).isEnabled());
        assertFalse(UpdateManager.getInstance().hasUpdate(screen));

        screen.findViewById(R.id.cancel).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void packageGoneSinceTheCheckEndsCanceledWithoutInstaller() {
        server.updates().setNewest(2, "1.1");
        OnlineUpdateActivity screen = Robolectric.buildActivity(OnlineUpdateActivity.class).setup().get();
        waitFor(() -> text(screen, R.id.update_app_name).length() > 0);
        // A newer release replaces 1.1 (and its package) while the screen shows 1.1.
        server.updates().setNewest(3, "1.2");
        screen.findViewById(R.id.update).performClick();
        waitFor(screen::isFinishing);
        // A download that fails ends the screen with RESULT_CANCELED, no installer intent, and no
        // partial file left behind.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(UpdateManager.getInstance().getUpdateFile().exists());
    }

    /** The package the installer was given is the server's package, downloaded whole. */
    private void assertDownloaded(Intent install) throws Exception {
        File file = UpdateManager.getInstance().getUpdateFile();
        assertEquals(APK_TYPE, install.getType());
        // The content URI ends with the update file's name, and the read-permission flag lets the
        // installer open it.
        assertTrue(install.getData().toString().endsWith("/" + file.getName()));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Comparing the whole content proves the download was complete, not just started.
        assertEquals("novel package\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    /** The next ACTION_VIEW started (the installer), once it comes. */
    private Intent waitForInstaller() {
        Intent[] found = {null};
        waitFor(() -> {
            // Every started activity is drained on each round and the last ACTION_VIEW kept, so
            // other screens started before the installer do not hide it; drained intents are gone
            // for later getNextStartedActivity calls.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Activity and Dialog share no findViewById supertype, hence two overloads; the cast fails if
     * id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Runs the main looper (20 ms of app time a round) until the condition holds, 10 s at most. */
    private static void waitFor(BooleanSupplier condition) {
        // Each round sleeps 20 ms of real time so background threads can answer, then runs 20 ms
        // of looper time so what they posted and any timers due get executed; 500 rounds of 20 ms
        // make the 10 s.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The condition is checked once more after the loop, so one that turns true on the very
        // last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
