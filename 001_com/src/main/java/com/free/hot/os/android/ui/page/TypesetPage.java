/*
 * Shows two sliders, each from 0 to 30, that edit the theme's line and paragraph spacing. Each
 * slider starts from the stored value divided by screen density. On change it writes dp(value)
 * back to the setting and calls applyTheme, so the text is relaid at once.
 */
package com.free.hot.os.android.ui.page;

import android.content.Context;

import com.base.R;
import com.free.hot.os.android.model.AndroidKJViewer;

/**
 * The typesetting page: the space between lines and between paragraphs, 0 to 30 dp.
 */
public class TypesetPage extends SettingPage {

    public TypesetPage(Context context, final AndroidKJViewer viewer) {
        super(context, viewer);
        float density = getResources().getDisplayMetrics().density;
        // The start value turns stored pixels back into dp: at density 2, a lineSpacing of 24
        // starts the slider at 12.
        addSlider(R.string.cmds_line_spacing, 30, Math.round(viewer.setting.theme.fontStyle.lineSpacing / density),
                new OnValueListener() {
                    @Override
                    public void onValue(int value) {
                        // The value is written through dp() while the start was read by dividing
                        // by density, so both sides have to use the same pixel unit for the slider
                        // to reopen where it was left.
                        viewer.setting.theme.fontStyle.lineSpacing = dp(value);
                        applyTheme();
                    }
                });
        addSlider(R.string.cmds_paragraph_spacing, 30,
                Math.round(viewer.setting.theme.fontStyle.paragraphSpacing / density), new OnValueListener() {
                    @Override
                    public void onValue(int value) {
                        viewer.setting.theme.fontStyle.paragraphSpacing = dp(value);
                        applyTheme();
                    }
                });
    }
}
