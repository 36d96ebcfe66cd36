/*
 * Holds one profile row: four strings fixed by the constructor and a hidden flag. The adapter
 * reads the key to choose how the row is bound and what a tap does.
 */
package com.free.hot.novel.newversion.adapter.model;

/**
 * One row of the profile screen (UserInfoAdapter): its key picks how it is bound and what a tap
 * does, the summary is the row's label, the title the value shown, the icon the avatar URL (avatar
 * row). A hidden item binds nothing: the entry behind the footer.
 */
public class UserInfoItem {
    /**
     * The only mutable field, so a row can be hidden or shown again after it is built.
     */
    public boolean hidden;

    private final String key;
    private final String summary;
    private final String title;
    private final String icon;

    public UserInfoItem(String key, String summary, String title, String icon) {
        this.key = key;
        this.summary = summary;
        this.title = title;
        this.icon = icon;
    }

    public String getKey() {
        return key;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }
}
