/*
 * Builds a horizontal bar of four equal-width text items, one for each page-turn effect, and turns
 * a tap into a saved setting. The constructor pairs LABELS and TYPES by index and gives each
 * item's click listener its own type. choose writes that type to the viewer's page setting, saves
 * the whole setting and hides the bar with the exit animation. show and hide only change
 * visibility and start an animation, and getShowStatus reads the visibility back.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.R;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.zh.base.manager.ScreenManager;

/**
 * The page-turn menu of the reader: no effect, slide, curl or fade; a choice is applied to the
 * viewer's setting and saved.
 */
public class KReaderSetShowMethod extends LinearLayout {
    /**
     * LABELS and TYPES are read together by index, so both must keep the same length and order;
     * for example, tapping the second item (slide) passes TYPES[1], 14, to choose.
     */
    private static final int[] LABELS = {R.string.reader_turn_none, R.string.reader_turn_slide,
            R.string.reader_turn_curl, R.string.reader_turn_fade};
    /** AnimationFx types of the labels. */
    private static final int[] TYPES = {0, 14, 3, 1};

    private final AndroidKJViewer viewer;

    public KReaderSetShowMethod(Context context, AndroidKJViewer viewer) {
        super(context);
        this.viewer = viewer;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.reader_bar_bg));
        int padding = ScreenManager.dp2px(10);
        for (int i = 0; i < LABELS.length; i++) {
            // Copied into a final local so that each anonymous listener keeps its own item's type
            // instead of reading the loop variable.
            final int type = TYPES[i];
            TextView item = new TextView(context);
            item.setText(LABELS[i]);
            item.setTextColor(Color.WHITE);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(type);
                }
            });
            // Width 0 with weight 1 splits the bar's width evenly among the items.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void choose(int type) {
        viewer.setting.page.setTurnEffect(type);
        viewer.saveSetting();
        hide(R.anim.menu_exit);
    }

    public void show(int animRes) {
        setVisibility(VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(getContext(), animRes));
    }

    public void hide(int animRes) {
        startAnimation(AnimationUtils.loadAnimation(getContext(), animRes));
        setVisibility(GONE);
    }

    public boolean getShowStatus() {
        return getVisibility() == VISIBLE;
    }
}
