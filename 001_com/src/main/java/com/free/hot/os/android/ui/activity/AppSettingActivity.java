/*
 * Builds a screen with two switches, full screen and page-turn sound, from a Setting loaded
 * through SettingStore. Each toggle changes one field and saves the whole Setting right away, with
 * no separate save step. The result is set to RESULT_OK as soon as the screen is created.
 */
package com.free.hot.os.android.ui.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.base.R;
import com.free.hot.kernel.viewer.setting.Setting;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.ui.main.system.SettingStore;

/**
 * More reader settings: full screen and the page-turn sound, saved at once; the screen answers
 * RESULT_OK, so the reader reloads the setting when it closes (request 107).
 */
public class AppSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KJApplicationInfo.startService(this);
        // Both listeners share this one Setting object, so each save also writes the other
        // switch's current value.
        final Setting setting = new Setting();
        SettingStore.getInstance().load(setting);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Switch full = new Switch(this);
        full.setText(R.string.engine_full_screen);
        full.setChecked(setting.basic.fullScreen);
        // A change is saved as soon as the switch moves, so leaving the screen in any way keeps
        // it.
        full.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean on) {
                setting.basic.fullScreen = on;
                SettingStore.getInstance().save(setting);
            }
        });
        Switch sound = new Switch(this);
        sound.setText(R.string.engine_turn_sound);
        sound.setChecked(setting.animation.sound);
        sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean on) {
                setting.animation.sound = on;
                SettingStore.getInstance().save(setting);
            }
        });
        root.addView(full);
        root.addView(sound);
        setContentView(root);
        // the reader reloads the setting on a result other than "cancelled"
        setResult(RESULT_OK);
    }
}
