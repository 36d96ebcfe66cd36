/*
 * Builds a settings page whose only content is the turn-effect row from SettingPage, the same
 * helper row that TurnPagePage adds.
 */
package com.free.hot.os.android.ui.page.habit;

import android.content.Context;

import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.ui.page.SettingPage;

/**
 * The reading-habit page of taps: the effect a tap on the page's side turns it with.
 */
public class ClickPage extends SettingPage {

    public ClickPage(Context context, AndroidKJViewer viewer) {
        super(context, viewer);
        addTurnEffectRow();
    }
}
