package com.free.hot.novel.newversion.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * The screens' tests wait for the local server's answers: the main looper runs until a condition
 * holds, 5 s of wall-clock time at most.
 */
final class MainLooper {
    private MainLooper() {
    }

    static void waitUntil(BooleanSupplier condition) {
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
}
