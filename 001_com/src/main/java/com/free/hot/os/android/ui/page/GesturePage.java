/*
 * Shows only the shared page-mode row, which switches the viewer between turning and dragging
 * pages and saves the choice.
 */
package com.free.hot.os.android.ui.page;

import android.content.Context;

import com.free.hot.os.android.model.AndroidKJViewer;

/**
 * The gesture page: pages turned by tap and swipe, or the text dragged like paper.
 */
public class GesturePage extends SettingPage {

    public GesturePage(Context context, AndroidKJViewer viewer) {
        super(context, viewer);
        addPageModeRow();
    }
}
