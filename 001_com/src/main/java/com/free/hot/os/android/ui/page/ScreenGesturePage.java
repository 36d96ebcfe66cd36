/*
 * Stacks the shared page-mode row and the volume-key switch; each saves the setting as soon as it
 * changes.
 */
package com.free.hot.os.android.ui.page;

import android.content.Context;

import com.free.hot.os.android.model.AndroidKJViewer;

/**
 * The screen dialog's gesture page: tap and swipe or drag, and the volume keys turning pages.
 */
public class ScreenGesturePage extends SettingPage {

    public ScreenGesturePage(Context context, AndroidKJViewer viewer) {
        super(context, viewer);
        addPageModeRow();
        addVolumeKeyRow();
    }
}
