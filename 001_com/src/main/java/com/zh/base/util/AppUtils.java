/*
 * Reads the installed package's versionCode, using the application context from BaseApplication.
 */
package com.zh.base.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zh.base.BaseApplication;

/**
 * Facts about this app from the PackageManager.
 */
public class AppUtils {

    /**
     * The versionCode of the installed app; 0 if the package cannot be read.
     */
    public static int getVersionCode() {
        Context context = BaseApplication.get();
        try {
            // Flags 0 asks for the basic PackageInfo only, which is enough for versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
            return 0;
        }
    }
}
