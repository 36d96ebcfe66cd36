/*
 * Starts the local server and points the app at it through the app.server property, then builds
 * the launch Intent from the properties AppStart set. With --later it stores a later-launch state
 * and waits for a completed login. It then drives the main looper in 100 ms steps and follows each
 * Activity hand-over by swapping controllers, so the current Activity is always the one launched
 * last. That Activity is laid out at 480 by 800 pixels, its visible texts are printed and its
 * screen is drawn into a PNG.
 */
package com.free.hot.novel.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.hot.server.LocalServer;

import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.account.LoginType;
import com.free.hot.accountsystem.callback.LoginCallback;
import com.zh.base.util.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The body of {@link AppStart}, run inside Robolectric's sandbox. The app's server is the local
 * server (stubs), started here and named by the app.server setting. An Activity that starts
 * another one hands over to it, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
    /**
     * Property names shared with AppStart, which sets them before this test is run.
     */
    static final String ACTIVITY = "start.activity";
    static final String EXTRAS = "start.extras";
    static final String PNG = "start.png";
    static final String SECONDS = "start.seconds";
    static final String LATER = "start.later";
    static final String BROADCAST = "start.broadcast";

    @Test
    public void start() throws Exception {
        // The server is started and named before any Activity exists, so the first screen already
        // sees its address; finally stops it even when showing fails.
        LocalServer server = LocalServer.start();
        System.setProperty("app.server", server.url());
        try {
            show();
        } finally {
            server.stop();
        }
    }

    private void show() throws Exception {
        Intent intent = new Intent();
        String name = System.getProperty(ACTIVITY);
        if (name == null) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            List<ResolveInfo> found = pm.queryIntentActivities(main, 0);
            // Without a named Activity, the first one answering MAIN with LAUNCHER in the app's
            // own package is taken; get(0) throws when none is declared.
            name = found.get(0).activityInfo.name;
        }
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        // Each line is split at its first '=': count:int=3 gives an int extra named count, since
        // the four-character :int suffix is cut off, and the five-character :long suffix likewise.
        // Other keys stay strings, and the empty piece after the last newline is skipped because
        // it has no '='.
        for (String pair : System.getProperty(EXTRAS, "").split("\n")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String key = pair.substring(0, eq);
                String value = pair.substring(eq + 1);
                if (key.endsWith(":long")) {
                    intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
                } else if (key.endsWith(":int")) {
                    intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        if (Boolean.getBoolean(LATER)) {
            // A later launch: the guides were seen and the main screen reached by a device user, who
            // is logged in.
            PrefsManager.getInstance().put("FIST_INTO_APP", false);
            PrefsManager.getInstance().putBoolean("SHOW_BOOKSHELF_GUIDE", false);
            PrefsManager.getInstance().put("FIST_INTO_MAINACTIVITY", true);
            PrefsManager.getInstance().put("LOGIN_TYPE", "dl");
            // An array slot lets the anonymous callback set the flag the waiting loop reads; any
            // of the three outcomes ends the wait.
            final boolean[] done = new boolean[1];
            AccountClient.getInstance(RuntimeEnvironment.getApplication()).login(LoginType.LOGIN_IMEI.getValue(), "", "", "",
                    new LoginCallback() {
                        @Override
                        public void onSuccess() {
                            done[0] = true;
                        }

                        @Override
                        public void onError(String msg) {
                            done[0] = true;
                        }

                        @Override
                        public void onRelogin() {
                            done[0] = true;
                        }
                    });
            // Up to 250 rounds of 20 ms real sleep, about five seconds in all, each followed by
            // running the main looper's pending tasks so the login's answer is delivered.
            for (int i = 0; i < 250 && !done[0]; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        ActivityController<? extends Activity> controller = launch(intent);
        Activity activity = controller.get();
        int seconds = Integer.parseInt(System.getProperty(SECONDS, "5"));
        // Without a broadcast action the flag starts true, so the empty-action Intent below is
        // never sent.
        boolean broadcastSent = System.getProperty(BROADCAST) == null;
        Intent broadcast = new Intent(System.getProperty(BROADCAST, ""));
        int launched = 0;
        // Each step advances app time by 100 ms, so the default of 5 seconds gives 50 steps; the
        // real 20 ms sleep lets other threads post their work.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            if (!broadcastSent && i >= seconds * 5 && i >= launched + 10
                    && !shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(broadcast).isEmpty()) {
                // Half way, a second after the last hand-over, once a screen listens for it: the
                // app's own broadcast, e.g. "to_book_city" turns the main screen to the city.
                activity.sendBroadcast(broadcast);
                broadcastSent = true;
            }
            // getNextStartedActivity hands out each started Intent once, and Intents without a
            // component are not followed.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // As the system does, the screen handed over from is paused, then stopped (and
                // destroyed when it finished).
                controller.pause();
                ActivityController<? extends Activity> previous = controller;
                controller = launch(next);
                activity = controller.get();
                previous.stop();
                if (previous.get().isFinishing()) {
                    previous.destroy();
                }
                // Recording the step holds the broadcast back ten steps, one second of app time,
                // after a hand-over: with 5 seconds and a hand-over at step 24, the earliest send
                // is at step 34.
                launched = i;
            }
        }
        System.out.println("Foreground activity: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        // A fixed exact 480 by 800 measure and layout matches the bitmap below, whatever the
        // sandbox display is; drawing needs this layout first.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        printTexts(root);
        String png = System.getProperty(PNG, "target/screen.png");
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Writes to target/screen.png unless --png named another path; the folder must already
        // exist or FileOutputStream throws.
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen written to " + png);
    }

    private static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible();
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE hides its whole subtree, so nothing under it is printed; the
        // walk is depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  text: " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
