/*
 * Builds a settings page from two SettingPage row helpers, volume-key page turning and then the
 * status bar. These are the same helpers other pages call, so the rows' behaviour lives in
 * SettingPage.
 */
package com.free.hot.os.android.ui.page.habit;

import android.content.Context;

import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.ui.page.SettingPage;

/**
 * The reading-habit page of helps: the volume keys turning pages and the status bar.
 */
public class AssistantPage extends SettingPage {

    public AssistantPage(Context context, AndroidKJViewer viewer) {
        super(context, viewer);
        addVolumeKeyRow();
        addStatusBarRow();
    }
}
