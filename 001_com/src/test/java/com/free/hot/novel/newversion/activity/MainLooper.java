/*
 * Lets Robolectric tests wait on asynchronous work by polling a condition while running the main
 * looper, for at most 250 rounds of 20 ms (about 5 s of wall clock). recordScreens registers
 * lifecycle callbacks that keep the static screens set of live activities. closeScreensAndSettle
 * closes those activities and then polls, through settle and backgroundWork, until no thread is in
 * the app's packages or an OkHttp async call. recordScreens must run before an activity is built,
 * or that activity is never closed.
 */
package com.free.hot.novel.newversion.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The tests wait for the local server's answers: the main looper runs until a condition holds,
 * 5 s of wall-clock time at most. A test that opens screens ends them, and the work that they
 * started, before its server stops (recordScreens in setUp, closeScreensAndSettle in tearDown), so
 * that nothing of it reaches the next test's server, store or files.
 */
public final class MainLooper {
    /** The screens created and not yet destroyed since recordScreens. */
    private static final Set<Activity> screens = new LinkedHashSet<>();

    private MainLooper() {
    }

    /** Runs the tasks due without moving the looper's clock; fails when the time is up. */
    public static void waitUntil(BooleanSupplier condition) {
        // Idles before checking, so tasks already queued can meet the condition at once; idle()
        // never moves the looper clock, so a task posted with a delay never becomes due inside
        // this loop.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Runs the main looper, its clock keeping up with the wall clock, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Unlike waitUntil, this checks before sleeping. Each round sleeps 20 ms and then advances
        // the looper clock by 20 ms, so delayed tasks fire roughly in step with real time; after
        // 250 rounds the final assertTrue fails.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Records from now on the screens that the test opens, for closeScreensAndSettle. */
    public static void recordScreens() {
        // The set is static, so without clearing it the previous test's screens would still be in
        // it.
        screens.clear();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                screens.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                screens.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }
        });
    }

    /**
     * Closes the screens still open, the last opened first (paused, stopped and destroyed as the
     * system does), then settles.
     */
    public static void closeScreensAndSettle() {
        // Copies the set first because closing destroys each screen, and its onActivityDestroyed
        // removes it from screens while the loop is still iterating. After the reverse, a test
        // that opened SplashActivity and then LoginActivity closes LoginActivity first.
        List<Activity> open = new ArrayList<>(screens);
        Collections.reverse(open);
        for (Activity screen : open) {
            ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(screen), "controller")).close();
        }
        // Closing can start more work, so the caller must not stop the server until settle
        // returns.
        settle();
    }

    /**
     * Runs the main looper until no other thread runs the app's code or an HTTP call of its own and
     * no task is due.
     */
    public static void settle() {
        // Both parts are checked in the same poll because a finished background call can post to
        // the looper, and a looper task can start another call.
        waitUntil(() -> !backgroundWork() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Whether a thread other than this one (and the local server's) is in the app's work. */
    private static boolean backgroundWork() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            boolean app = false;
            for (StackTraceElement frame : thread.getValue()) {
                String name = frame.getClassName();
                // A server frame anywhere in the stack clears any app frames seen above it and
                // ends the scan, so the local server's handler threads never count as app work.
                if (name.startsWith("com.free.hot.server.")) {
                    app = false;
                    break;
                }
                // Any frame in these packages, or an OkHttp async call, marks the thread busy
                // unless a server frame turns up further down the stack.
                app |= name.startsWith("com.free.hot.") || name.startsWith("com.zh.") || name.startsWith("com.zalratec.")
                        || name.equals("okhttp3.RealCall$AsyncCall");
            }
            // Skips the calling thread, because its stack is inside MainLooper and would always
            // match.
            if (app && thread.getKey() != Thread.currentThread()) {
                return true;
            }
        }
        return false;
    }
}
