/*
 * Shows short toasts while keeping at most one alive: every show cancels the previous toast before
 * making a new one. The overloads for resource ids, and the other method names, all lead to
 * show(Context, String).
 */
package com.zh.base.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts. One toast is kept: a new one replaces the one still showing, and cancel() hides
 * it. ToastUtil and Toaster are the same class under other names.
 */
public class ToastUtils {
    private static Toast toast;

    protected ToastUtils() {
    }

    public static void show(Context context, String text) {
        cancel();
        // Toast.makeText needs a thread with a Looper, usually the main thread.
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void showText(Context context, String text) {
        show(context, text);
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    /** Hides the toast still showing, if any. */
    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            // Clearing the field makes a second cancel() do nothing.
            toast = null;
        }
    }
}
