package com.free.hot.os.android.ui.page.habit;

import android.content.Context;

import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.ui.page.SettingPage;

/**
 * The reading-habit page of scrolling: pages turned by tap and swipe, or the text dragged.
 */
public class ScrollPage extends SettingPage {

    public ScrollPage(Context context, AndroidKJViewer viewer) {
        super(context, viewer);
        addPageModeRow();
    }
}
