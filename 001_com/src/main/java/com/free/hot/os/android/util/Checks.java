/*
 * Wraps a null test, and a string emptiness test that is delegated to StringUtils.isEmpty.
 */
package com.free.hot.os.android.util;

import com.zh.base.util.StringUtils;

/**
 * Null and emptiness checks used by the reader screen.
 */
public class Checks {

    public static boolean notNull(Object o) {
        return o != null;
    }

    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }
}
