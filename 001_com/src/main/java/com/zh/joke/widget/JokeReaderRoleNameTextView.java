/*
 * Colours a character's name from the current skin by role id. It recolours the name whenever the
 * theme manager asks it to reapply its skin, and whenever setRoleName changes the role.
 */
package com.zh.joke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zh.joke.theme.ThemeManager;

/**
 * The name of a story's character above their message, in the skin colour of the character:
 * roles 1 to 10 take the skin's human colours 1 to 10, and further roles repeat them.
 */
public class JokeReaderRoleNameTextView extends TextView implements ThemeManager.Skinnable {
    /**
     * Resource ids handed to ThemeManager.getColor in applySkin. Their order fixes which role gets
     * which colour.
     */
    private static final int[] ROLE_COLORS = {
            com.free.hot.novel.skin.daydefault.R.color.joke_skin_human_color_1,
            com.free.hot.novel.skin.daydefault.R.color.joke_skin_human_color_2,
            com.free.hot.novel.skin.daydefault.R.color.joke_skin_human_color_3,
            com.free.hot.novel.skin.daydefault.R.color.joke_skin_human_color_4,
            com.free.hot.novel.skin.daydefault.R.color.joke_skin_human_color_5,
            com.free.hot.novel.skin.daydefault.R.color.joke_skin_human_color_6,
            com.free.hot.novel.skin.daydefault.R.color.joke_skin_human_color_7,
            com.free.hot.novel.skin.daydefault.R.color.joke_skin_human_color_8,
            com.free.hot.novel.skin.daydefault.R.color.joke_skin_human_color_9,
            com.free.hot.novel.skin.daydefault.R.color.joke_skin_human_color_10};

    /**
     * Starts at 1, so a view that never gets a role uses the first colour.
     */
    private int roleId = 1;

    public JokeReaderRoleNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered at construction so later skin changes reach applySkin. The text is first
        // coloured when setRoleName runs.
        ThemeManager.register(this);
    }

    public void setRoleName(String roleName, int roleId) {
        this.roleId = roleId;
        setText(roleName);
        applySkin();
    }

    @Override
    public void applySkin() {
        // floorMod keeps the index in 0..9 for any id. Role 12 gives floorMod(11, 10) = 1, the
        // second colour, and role 0 gives floorMod(-1, 10) = 9, the tenth colour.
        setTextColor(ThemeManager.getColor(ROLE_COLORS[Math.floorMod(roleId - 1, ROLE_COLORS.length)]));
    }
}
