/*
 * Builds the rows of a ListView of themes: a heading, one entry per built-in background from index
 * 0 (night) upward, and, when the viewer has a setting, an entry for a clone of its current theme.
 * setViewer must be called before the list shows anything. Each call rebuilds the rows and sets a
 * new adapter, and getDataModel returns the same list the adapter shows.
 */
package com.free.hot.os.android.ui.page;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.base.R;
import com.free.hot.kernel.viewer.KJViewer;
import com.free.hot.kernel.viewer.setting.Theme;
import com.free.hot.os.android.ui.uicontrols.ThemeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of themes: a heading, then the built-in papers (night first) and the current theme.
 */
public class ThemePage extends ListView {
    /** id of the theme chosen last (-1 none). */
    public static int selectedThemeId = -1;

    private final List<ThemeItem> items = new ArrayList<ThemeItem>();
    private KJViewer viewer;

    public ThemePage(Context context) {
        super(context);
    }

    public void setViewer(KJViewer viewer) {
        this.viewer = viewer;
        // Clearing first lets setViewer run again without stacking duplicate rows.
        items.clear();
        items.add(new ThemeItem(null, 1, getContext().getString(R.string.engine_theme_heading)));
        float density = getResources().getDisplayMetrics().density;
        // The loop runs BACKGROUND_RES.length + 1 times, with index 0 as night; for three
        // backgrounds it makes themes with ids 0 to 3.
        for (int i = 0; i <= Theme.BACKGROUND_RES.length; i++) {
            Theme t = i == 0 ? Theme.createNight(density) : Theme.createDay(density);
            t.resetBackground(i);
            // Each theme's id equals its loop index, the same index passed to resetBackground just
            // above.
            t.id = i;
            items.add(new ThemeItem(t, 0, i == 0 ? getContext().getString(R.string.engine_theme_night)
                    : getContext().getString(R.string.engine_theme_paper, i)));
        }
        // The heading and this current-theme row pass 1 as the second ThemeItem argument, while
        // the built-in papers pass 0.
        if (viewer.setting != null)
            items.add(new ThemeItem(viewer.setting.theme.clone(), 1, getContext().getString(R.string.engine_theme_current)));
        setAdapter(new ArrayAdapter<ThemeItem>(getContext(), android.R.layout.simple_list_item_1, items));
    }

    public List<ThemeItem> getDataModel() {
        return items;
    }
}
