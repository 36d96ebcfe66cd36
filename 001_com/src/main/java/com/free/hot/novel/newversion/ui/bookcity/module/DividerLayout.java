/*
 * A full-width View used as the gap between modules, with its colour and height taken from
 * resources.
 */
package com.free.hot.novel.newversion.ui.bookcity.module;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.free.hot.novel.R;

/**
 * The gap between two book-city modules.
 */
public class DividerLayout extends View {

    public DividerLayout(Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.city_divider));
        // Uses LinearLayout params, so the gap is meant to be added to a LinearLayout.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.city_divider_height)));
    }
}
