/*
 * Offers four typefaces as a radio group. The chosen index is mapped through FACES into the
 * theme's typeface and applied at once. current maps the stored name back to an index, both for
 * the initial check and for refresh.
 */
package com.free.hot.os.android.ui.page;

import android.content.Context;
import android.widget.RadioGroup;

import com.base.R;
import com.free.hot.os.android.model.AndroidKJViewer;

/**
 * The typeface page: the default, serif, sans-serif or monospace face.
 */
public class FontTypePage extends SettingPage {
    /** setting.theme.fontStyle.typeface of the choices (null is the default face). */
    private static final String[] FACES = { null, "serif", "sans-serif", "monospace" };

    private final RadioGroup faces;

    public FontTypePage(Context context, final AndroidKJViewer viewer) {
        super(context, viewer);
        faces = addChoices(R.string.theme_title_font, new int[] { R.string.cmds_face_default, R.string.cmds_face_serif,
                R.string.cmds_face_sans, R.string.cmds_face_mono }, current(), new OnValueListener() {
                    @Override
                    public void onValue(int value) {
                        // The indices line up with the labels, so choice 0 stores null.
                        viewer.setting.theme.fontStyle.typeface = FACES[value];
                        applyTheme();
                    }
                });
    }

    private int current() {
        String face = viewer.setting.theme.fontStyle.typeface;
        // Starts at 1 because FACES[0] is null. An unknown or null typeface falls back to 0, the
        // default face.
        for (int i = 1; i < FACES.length; i++) {
            if (FACES[i].equals(face))
                return i;
        }
        return 0;
    }

    @Override
    public void refresh() {
        check(faces, current());
    }
}
