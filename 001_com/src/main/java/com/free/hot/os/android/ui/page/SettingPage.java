package com.free.hot.os.android.ui.page;

import android.content.Context;
import android.widget.LinearLayout;

import com.free.hot.kernel.viewer.KJViewer;

/**
 * A page of a setting dialog, acting on the viewer's setting.
 */
public class SettingPage extends LinearLayout {
    protected final KJViewer viewer;

    public SettingPage(Context context, KJViewer viewer) {
        super(context);
        this.viewer = viewer;
        setOrientation(VERTICAL);
    }

    /** Shows the setting's current values again. */
    public void refresh() {
    }
}
