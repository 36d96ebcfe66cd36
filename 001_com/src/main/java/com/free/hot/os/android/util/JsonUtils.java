package com.free.hot.os.android.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON text to objects with Gson.
 */
public class JsonUtils {

    /** json as type; empty text gives an object with its defaults (as "{}" would). */
    public static Object fromJson(String json, Type type) {
        return new Gson().fromJson(TextUtils.isEmpty(json) ? "{}" : json, type);
    }
}
