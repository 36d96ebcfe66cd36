/*
 * Holds one theme-list entry in three public fields; toString returns the name, so any list that
 * shows items by toString displays the name.
 */
package com.free.hot.os.android.ui.uicontrols;

/**
 * An entry of the theme list: its Theme (data), its kind (0 built-in, 1 other) and its name.
 */
public class ThemeItem {
    public Object data;
    public int type;
    public String name;

    public ThemeItem(Object data, int type, String name) {
        this.data = data;
        this.type = type;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
