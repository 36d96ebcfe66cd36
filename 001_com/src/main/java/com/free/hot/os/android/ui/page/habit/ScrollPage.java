package com.free.hot.os.android.ui.page.habit;

import android.content.Context;

import com.free.hot.kernel.viewer.KJViewer;
import com.free.hot.os.android.ui.page.SettingPage;

/**
 * The reading-habit dialog's page of this part of the setting.
 */
public class ScrollPage extends SettingPage {

    public ScrollPage(Context context, KJViewer viewer) {
        super(context, viewer);
    }
}
