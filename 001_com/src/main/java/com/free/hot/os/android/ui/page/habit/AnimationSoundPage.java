/*
 * Shows one switch bound to viewer.setting.animation.sound. Each change writes the boolean and
 * saves the whole setting at once, with no theme reapplied.
 */
package com.free.hot.os.android.ui.page.habit;

import android.content.Context;

import com.base.R;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.ui.page.SettingPage;

/**
 * The reading-habit page of animation and sound: the sound played at each page turn.
 */
public class AnimationSoundPage extends SettingPage {

    public AnimationSoundPage(Context context, final AndroidKJViewer viewer) {
        super(context, viewer);
        addSwitch(R.string.engine_turn_sound, viewer.setting.animation.sound, new OnValueListener() {
            @Override
            public void onValue(int value) {
                // The switch reports 1 for on; any other value is stored as off.
                viewer.setting.animation.sound = value == 1;
                viewer.saveSetting();
            }
        });
    }
}
