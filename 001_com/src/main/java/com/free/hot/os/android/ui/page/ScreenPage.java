/*
 * Builds a brightness slider, a system-brightness switch, and the orientation and time-out
 * choices. The switch writes the isSystemLight preference and greys out the slider while the
 * system brightness is used. Each change ends with resetKJViewerEnv so that the viewer applies the
 * new state, and the two choice rows also save the setting.
 */
package com.free.hot.os.android.ui.page;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.base.R;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.util.PrefsUtil;

/**
 * The screen page: brightness (or the system's, kept as the "isSystemLight" preference the viewer
 * reads), orientation and how long the screen stays on.
 */
public class ScreenPage extends SettingPage {
    /** setting.basic.orientation of the orientation choices. */
    private static final int[] ORIENTATIONS = { 1, 2, 3 };
    /** setting.basic.screenTimeout of the time-out choices. */
    private static final int[] TIMEOUTS = { 1, 2, 3, 0 };

    private final SeekBar brightness;

    public ScreenPage(Context context, final AndroidKJViewer viewer) {
        super(context, viewer);
        brightness = addBrightnessRow();
        // Read through PrefsUtil when the page opens, and written directly below under the same
        // file and key names.
        final CheckBox system = addSwitch(R.string.cmds_system_brightness,
                PrefsUtil.getBoolean(context, "isSystemLight", "isSystemLight", false), new OnValueListener() {
                    @Override
                    public void onValue(int value) {
                        getContext().getSharedPreferences("isSystemLight", Context.MODE_PRIVATE).edit()
                                .putBoolean("isSystemLight", value == 1).apply();
                        // The slider is usable only while the system brightness is off.
                        brightness.setEnabled(value == 0);
                        viewer.resetKJViewerEnv();
                    }
                });
        // Set here because the switch's listener runs only on later changes, not for its starting
        // state.
        brightness.setEnabled(!system.isChecked());
        // indexOf maps the stored value to a choice: orientation 3 gives index 2 (landscape), and
        // a value in neither array gives -1 with no choice checked.
        addChoices(R.string.cmds_orientation, new int[] { R.string.cmds_auto, R.string.cmds_portrait,
                R.string.cmds_landscape }, indexOf(ORIENTATIONS, viewer.setting.basic.orientation),
                new OnValueListener() {
                    @Override
                    public void onValue(int value) {
                        viewer.setting.basic.orientation = ORIENTATIONS[value];
                        viewer.resetKJViewerEnv();
                        viewer.saveSetting();
                    }
                });
        addChoices(R.string.cmds_screen_timeout, new int[] { R.string.cmds_timeout_system, R.string.cmds_timeout_5,
                R.string.cmds_timeout_30, R.string.cmds_timeout_never },
                indexOf(TIMEOUTS, viewer.setting.basic.screenTimeout), new OnValueListener() {
                    @Override
                    public void onValue(int value) {
                        // For example, choice 3 stores 0, and choice 0 stores 1, the system
                        // time-out.
                        viewer.setting.basic.screenTimeout = TIMEOUTS[value];
                        viewer.resetKJViewerEnv();
                        viewer.saveSetting();
                    }
                });
    }

    /**
     * A linear search that returns the first index holding value, or -1 when none does.
     */
    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value)
                return i;
        }
        return -1;
    }
}
