/*
 * Holds the brightness slider and a night-mode switch. The switch drives the viewer's day/night
 * toggle, whose state it reads rather than storing its own.
 */
package com.free.hot.os.android.ui.page;

import android.content.Context;

import com.base.R;
import com.free.hot.os.android.model.AndroidKJViewer;

/**
 * The quick settings: brightness and day or night.
 */
public class QuickSettingPage extends SettingPage {

    public QuickSettingPage(Context context, final AndroidKJViewer viewer) {
        super(context, viewer);
        addBrightnessRow();
        addSwitch(R.string.menu_seting_night, !viewer.readingIsDaytimeMode(), new OnValueListener() {
            @Override
            public void onValue(int value) {
                // Toggles only when the switch and the mode disagree: checked (1) while in
                // daytime, or unchecked (0) while in night. A matching state does nothing.
                if ((value == 1) == viewer.readingIsDaytimeMode())
                    viewer.onCmd_DayNeightMOde();
            }
        });
    }
}
