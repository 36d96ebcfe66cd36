/*
 * Maps the slider positions 0..30 to font sizes of 10..40 dp, stored in pixels in the theme, and
 * lays out the text again on each step.
 */
package com.free.hot.os.android.ui.page;

import android.content.Context;

import com.base.R;
import com.free.hot.os.android.model.AndroidKJViewer;

/**
 * The font-size page: a slider from 10 to 40 dp.
 */
public class FontPage extends SettingPage {
    private static final int MIN_DP = 10;

    public FontPage(Context context, final AndroidKJViewer viewer) {
        super(context, viewer);
        float density = getResources().getDisplayMetrics().density;
        // The position is derived from the stored pixel size. For example, 36 px at density 2 is
        // 18 dp, which is position 8; moving the slider to 8 stores dp(18) = 36 px.
        addSlider(R.string.page_font, 30, Math.round(viewer.setting.theme.fontStyle.size / density) - MIN_DP,
                new OnValueListener() {
                    @Override
                    public void onValue(int value) {
                        viewer.setting.theme.fontStyle.size = dp(MIN_DP + value);
                        applyTheme();
                    }
                });
    }
}
