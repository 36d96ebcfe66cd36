/*
 * Answers device questions from platform APIs: an identifier for the server, the maker's brand,
 * the reader's screen orientation and network state, the last handed on to NetworkChecker.
 */
package com.zh.base.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zh.base.BaseApplication;

/**
 * Facts about the device: its id sent to the server as "fhn", and its brand.
 */
public class DeviceUtils {
    /** The orientation a screen has when it asks for none. */
    public static int defaultMode = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * The device id: the IMEI, or ANDROID_ID where the IMEI cannot be read.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getFhn() {
        Context context = BaseApplication.get();
        String id = null;
        try {
            // A SecurityException here only leaves id null; the ANDROID_ID fallback below then
            // supplies the value.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();
        } catch (SecurityException e) {
            // Newer systems give the IMEI to privileged apps only.
        }
        // An empty IMEI is treated as missing too, so in that case the value also comes from
        // ANDROID_ID.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    public static boolean isBrand(Context context, String brand) {
        // Compared without regard to case, so "xiaomi" matches a BRAND of "Xiaomi"; brand must not
        // be null.
        return brand.equalsIgnoreCase(Build.BRAND);
    }

    /**
     * Gives activity the orientation of a reader screen mode: 2 portrait and 3 landscape are let go
     * to defaultMode; other modes leave the orientation as it is.
     */
    public static void applyScreenMode(Activity activity, int mode, int defaultMode) {
        // Mode 5, for example, leaves the activity's orientation untouched; the value applied is
        // the defaultMode parameter, not the static field.
        if (mode == 2 || mode == 3) {
            activity.setRequestedOrientation(defaultMode);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkChecker.isNetworkAvailable(context);
    }
}
