package com.free.hot.os.android.util;

import android.content.Context;

/**
 * Reads a value from a named SharedPreferences file, for callers that name the file themselves.
 */
public class PrefsUtil {

    public static boolean getBoolean(Context context, String fileName, String key, boolean defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }
}
