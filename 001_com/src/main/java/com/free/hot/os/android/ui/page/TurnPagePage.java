/*
 * Builds a settings page from two SettingPage row helpers, the page-turn effect row and then the
 * volume-key row, and keeps no state of its own.
 */
package com.free.hot.os.android.ui.page;

import android.content.Context;

import com.free.hot.os.android.model.AndroidKJViewer;

/**
 * The page-turn page: the turn effect and the volume keys turning pages.
 */
public class TurnPagePage extends SettingPage {

    public TurnPagePage(Context context, AndroidKJViewer viewer) {
        super(context, viewer);
        addTurnEffectRow();
        addVolumeKeyRow();
    }
}
