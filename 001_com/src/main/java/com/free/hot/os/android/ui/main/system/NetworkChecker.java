/*
 * Static helpers over Android services: connectivity state from ConnectivityManager, the requested
 * orientation, the window brightness, and the keep-screen-on flag with an optional delayed
 * release. The only state is screenOffRunnable, the pending release. Each setScreenTimeout call
 * cancels that release before deciding anew, so a newer choice on the same window is not undone by
 * an older timer.
 */
package com.free.hot.os.android.ui.main.system;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Device helpers of the reader: network state, screen orientation, brightness and time-out.
 */
public class NetworkChecker {
    /**
     * The release posted by the last setScreenTimeout call with ms > 0. Being static, it is shared
     * across all activities.
     */
    private static Runnable screenOffRunnable;

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Requires a connection, not just a network: one that is still connecting counts as
        // unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Requires both a connection and a Wi-Fi type; mobile data returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** 1 follows the sensor, 2 portrait, 3 landscape. */
    public static void setOrientation(Activity activity, int orientation) {
        if (activity == null)
            return;
        // Any value other than 2 or 3, including 1 and 0, follows the sensor.
        switch (orientation) {
        case 2:
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            break;
        case 3:
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            break;
        default:
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            break;
        }
    }

    /** 3 when the screen is landscape now, else 2. */
    public static int getOrientation(Activity activity) {
        // Reads the current configuration, not the requested orientation. Unlike setOrientation,
        // it needs a non-null activity.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2;
    }

    public static boolean isAutoBrightness(Activity activity) {
        // A missing system value counts as manual.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /** The system brightness 0..1. */
    public static float getSystemBrightness(Activity activity) {
        // An unset value reads as 255, which gives 1.0. For example, a stored 128 gives about
        // 0.50.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
    }

    /** The window's brightness 0..100; -1 leaves it to the system. */
    public static void setBrightness(Activity activity, int value) {
        if (activity == null)
            return;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Examples: 50 gives 0.5, 0 gives 0.01 so the window is never fully dark, 150 is capped at
        // 1, and any negative value hands control back to the system.
        lp.screenBrightness = value < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.max(0.01f, Math.min(1f, value / 100f));
        // The attributes have to be set back on the window for the change to take effect.
        activity.getWindow().setAttributes(lp);
    }

    /**
     * mode 1 leaves the time-out to the system; otherwise the screen is kept on, for ms when
     * ms > 0, for ever when 0.
     */
    public static void setScreenTimeout(final Activity activity, int mode, int ms) {
        if (activity == null)
            return;
        // Cancels the previous pending release first, so an older timer cannot clear the flag
        // after this new choice.
        if (screenOffRunnable != null)
            activity.getWindow().getDecorView().removeCallbacks(screenOffRunnable);
        if (mode == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // With ms 0 the flag stays set until a later call changes it.
        if (ms > 0) {
            screenOffRunnable = new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            };
            // Runs on the decor view's thread after the delay; for example, 30000 clears the flag
            // after 30 s.
            activity.getWindow().getDecorView().postDelayed(screenOffRunnable, ms);
        }
    }

    public static float getDensity() {
        // Uses system resources, so it returns the device density independent of any activity.
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
