/*
 * Lets the user pick the reading background. Every handler replaces or resets
 * viewer.setting.theme.background, then changed refreshes the two choice groups and calls
 * applyTheme to lay out and save. The custom colour and the gradient each build a new
 * Background(-1, …) that carries the other's current value, so picking a colour keeps the gradient
 * and picking a gradient keeps the colour. The image button only starts the gallery pick with
 * request code 152.
 */
package com.free.hot.os.android.ui.page;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RadioGroup;

import com.base.R;
import com.free.hot.kernel.viewer.setting.Background;
import com.free.hot.kernel.viewer.setting.Theme;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.ui.activity.DialogHelper;
import com.free.hot.os.android.ui.uicontrols.ColorPickerDialog;

/**
 * The background page: a built-in paper (the night one first), a colour of one's own, that
 * colour as a gradient in one of eight directions, or a picture from the gallery (its path comes
 * back to the viewer as request 152).
 */
public class BackgroundPage extends SettingPage {
    /**
     * Kept so that refresh can re-check the paper and gradient groups after each change.
     */
    private final RadioGroup papers;
    private final RadioGroup gradients;

    public BackgroundPage(Context context, final AndroidKJViewer viewer) {
        super(context, viewer);
        // One more name than there are built-in resources: index 0 is the night paper, then the
        // papers are numbered through the format string. For example, three resources give night,
        // paper 1, paper 2, paper 3.
        CharSequence[] names = new CharSequence[Theme.BACKGROUND_RES.length + 1];
        names[0] = context.getString(R.string.engine_theme_night);
        for (int i = 1; i < names.length; i++)
            names[i] = context.getString(R.string.engine_theme_paper, i);
        // -1 leaves the group unchecked until refresh, at the end of the constructor, shows the
        // real state.
        papers = addChoices(R.string.theme_title_bkg, names, -1, new OnValueListener() {
            @Override
            public void onValue(int value) {
                // The chosen index goes straight to resetBackground, so index 0 is the night
                // paper.
                viewer.setting.theme.resetBackground(value);
                changed();
            }
        });
        addButton(R.string.txt_set_theme_bkg_color, new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showColorPicker(getContext(), background().color, R.string.txt_set_theme_bkg_color,
                        false, new ColorPickerDialog.OnColorChangedListener() {
                            @Override
                            public void onColorChanged(int color) {
                                // Keeps the current gradient, so changing the colour of a gradient
                                // background leaves its direction as it was.
                                Background bkg = new Background(-1, color);
                                bkg.gradient = background().gradient;
                                viewer.setting.theme.background = bkg;
                                changed();
                            }
                        });
            }
        });
        gradients = addChoices(R.string.cmds_gradient, new int[] { R.string.cmds_gradient_none,
                R.string.cmds_gradient_1, R.string.cmds_gradient_2, R.string.cmds_gradient_3, R.string.cmds_gradient_4,
                R.string.cmds_gradient_5, R.string.cmds_gradient_6, R.string.cmds_gradient_7,
                R.string.cmds_gradient_8 }, -1, new OnValueListener() {
                    @Override
                    public void onValue(int value) {
                        // Starts from the current colour, so switching from a paper or picture to
                        // a gradient uses whatever colour that background holds.
                        Background bkg = new Background(-1, background().color);
                        bkg.gradient = value;
                        viewer.setting.theme.background = bkg;
                        changed();
                    }
                });
        addButton(R.string.cmds_background_image, new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pick.setType("image/*");
                // Started on the viewer's activity, not this page's context, so that the result
                // goes to that activity.
                viewer.getActivity().startActivityForResult(pick, 152);
            }
        });
        refresh();
    }

    private Background background() {
        return viewer.setting.theme.background;
    }

    private void changed() {
        refresh();
        applyTheme();
    }

    @Override
    public void refresh() {
        Background bkg = background();
        // Only a built-in background checks a paper; a custom colour or picture clears the group.
        check(papers, bkg.builtIn ? bkg.getResIndex() : -1);
        // The gradient group is checked only for a custom colour; papers and pictures clear it.
        // Because the chosen index is stored as the gradient, gradient 3 checks the fourth choice
        // and 0 checks "none".
        check(gradients, bkg.builtIn || bkg.getImagePath() != null ? -1 : bkg.gradient);
    }
}
