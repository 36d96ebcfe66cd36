/*
 * Builds a settings page holding the status-bar row and a button that opens a colour picker on the
 * theme's highlight colour. A picked colour is written into viewer.setting.theme.highlight.color
 * and then shown through applyTheme. No state is held here beyond the viewer captured by the
 * listeners.
 */
package com.free.hot.os.android.ui.page.habit;

import android.content.Context;
import android.view.View;

import com.base.R;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.ui.activity.DialogHelper;
import com.free.hot.os.android.ui.page.SettingPage;
import com.free.hot.os.android.ui.uicontrols.ColorPickerDialog;

/**
 * The page of other look settings: whether the status bar stays shown, and the colour of
 * annotations that have none of their own.
 */
public class OtherSettingPage extends SettingPage {

    public OtherSettingPage(Context context, final AndroidKJViewer viewer) {
        super(context, viewer);
        addStatusBarRow();
        addButton(R.string.cmds_highlight_color, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The colour is read at each click, not when the page is built, so the picker
                // opens on the latest value.
                DialogHelper.showColorPicker(getContext(), viewer.setting.theme.highlight.color,
                        R.string.cmds_highlight_color, true, new ColorPickerDialog.OnColorChangedListener() {
                            @Override
                            public void onColorChanged(int color) {
                                // The colour is stored before applyTheme so the reapplied theme
                                // carries it.
                                viewer.setting.theme.highlight.color = color;
                                applyTheme();
                            }
                        });
            }
        });
    }
}
