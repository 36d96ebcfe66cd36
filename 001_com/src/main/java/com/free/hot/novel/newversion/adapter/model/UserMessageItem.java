/*
 * Holds one entry of the me page and cannot change after construction. The type picks the row
 * layout, and the key, not the position, picks the action for a tap.
 */
package com.free.hot.novel.newversion.adapter.model;

/**
 * One entry of the "me" page (UserMessageAdapter): type 0 the header, 1 a menu row (icon and
 * title), 2 a separator; the key picks what a tap opens.
 */
public class UserMessageItem {
    private final int type;
    private final String key;
    /**
     * An int resource id, not a URL as in UserInfoItem's icon.
     */
    private final int iconRes;
    private final String title;

    public UserMessageItem(int type, String key, int iconRes, String title) {
        this.type = type;
        this.key = key;
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
