/*
 * Two sliders set the margins in dp: one writes left and right together, the other top and bottom
 * together. Both are positioned from the stored pixel values by refresh.
 */
package com.free.hot.os.android.ui.page;

import android.content.Context;
import android.widget.SeekBar;

import com.base.R;
import com.free.hot.os.android.model.AndroidKJViewer;

/**
 * The margin page: the left and right margins, and the top and bottom ones, 0 to 48 dp.
 */
public class MarginPage extends SettingPage {
    private final SeekBar sides;
    private final SeekBar ends;

    public MarginPage(Context context, final AndroidKJViewer viewer) {
        super(context, viewer);
        sides = addSlider(R.string.cmds_margin_sides, 48, 0, new OnValueListener() {
            @Override
            public void onValue(int value) {
                // Both sides get the same pixel value; for example, position 16 at density 1.5
                // gives 24 px.
                viewer.setting.theme.margin.left = viewer.setting.theme.margin.right = dp(value);
                applyTheme();
            }
        });
        ends = addSlider(R.string.cmds_margin_ends, 48, 0, new OnValueListener() {
            @Override
            public void onValue(int value) {
                viewer.setting.theme.margin.top = viewer.setting.theme.margin.bottom = dp(value);
                applyTheme();
            }
        });
        // The sliders start at 0 and are set here from the setting. A setProgress call from code
        // is not from the user, so the listeners stay silent.
        refresh();
    }

    @Override
    public void refresh() {
        float density = getResources().getDisplayMetrics().density;
        // Only left and top are read back. For example, 24 px at density 1.5 shows as 16.
        sides.setProgress(Math.round(viewer.setting.theme.margin.left / density));
        ends.setProgress(Math.round(viewer.setting.theme.margin.top / density));
    }
}
