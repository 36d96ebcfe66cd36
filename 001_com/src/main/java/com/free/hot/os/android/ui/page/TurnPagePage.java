package com.free.hot.os.android.ui.page;

import android.content.Context;

import com.free.hot.kernel.viewer.KJViewer;

/**
 * The setting dialog's page of this part of the setting.
 */
public class TurnPagePage extends SettingPage {

    public TurnPagePage(Context context, KJViewer viewer) {
        super(context, viewer);
    }
}
