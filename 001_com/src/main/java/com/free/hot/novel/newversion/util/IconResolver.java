/*
 * Looks up a drawable resource by name in the app's own package; an empty or null name returns 0
 * without a lookup.
 */
package com.free.hot.novel.newversion.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Turns the name of a bundled cover (BookShelfList.bookIconRes) into its drawable id; 0 when
 * there is none.
 */
public class IconResolver {

    public static int resolve(Context context, String iconRes) {
        if (TextUtils.isEmpty(iconRes)) {
            return 0;
        }
        // getIdentifier also gives 0 when no drawable has this name.
        return context.getResources().getIdentifier(iconRes, "drawable", context.getPackageName());
    }
}
