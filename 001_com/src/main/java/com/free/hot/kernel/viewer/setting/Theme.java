/*
 * A mutable reading theme made of several cloneable parts. createDay and createNight build the two
 * defaults on a built-in paper, with sizes scaled by screen density. resetBackground keeps the
 * background and the text colour paired through two parallel tables indexed by paper number. clone
 * copies every part, so a cloned theme can be changed on its own; Setting relies on this for
 * dayTheme and when it applies themes.
 */
package com.free.hot.kernel.viewer.setting;

import com.base.R;

/**
 * A reading theme: background, font, text colour, highlight colour, margins and the brightness it
 * asks for (0 keeps the current one). Sizes are in px.
 */
public class Theme implements Cloneable {
    /** Drawables of the built-in papers; Background.resIndex n uses entry n - 1. */
    public static final int[] BACKGROUND_RES = { R.drawable.engine_bkg_1, R.drawable.engine_bkg_2,
            R.drawable.engine_bkg_3, R.drawable.engine_bkg_4, R.drawable.engine_bkg_5,
            R.drawable.engine_bkg_6, R.drawable.engine_bkg_7, R.drawable.engine_bkg_8 };

    /** The colour of each built-in paper (index 0 is the night background). */
    private static final int[] BACKGROUND_COLORS = { 0xFF1E1E1E, 0xFFF5EFDC, 0xFFE3EDD9,
            0xFFF3E6CD, 0xFFDCE6EF, 0xFF3B3B3B, 0xFFF9F9F9, 0xFFF2DDE1, 0xFF2B3440 };

    /** The text colour that reads well on each built-in paper. */
    private static final int[] TEXT_COLORS = { 0xFF6E6E6E, 0xFF333333, 0xFF2F3A29, 0xFF3E3222,
            0xFF263340, 0xFFB8B8B8, 0xFF222222, 0xFF40282D, 0xFFA9B4C2 };

    /**
     * createDay sets 1 and createNight sets 0.
     */
    public int id;
    /**
     * Starts on paper 1 with its table colour; createDay and createNight replace it through
     * resetBackground.
     */
    public Background background = new Background(1, BACKGROUND_COLORS[1]);
    public FontStyle fontStyle = new FontStyle();
    public Margin margin = new Margin();
    public Style style = new Style();
    public Highlight highlight = new Highlight();
    public Image image = new Image();
    /**
     * createNight sets 20; createDay leaves it at 0.
     */
    public int brightness;

    /** Font size, line and paragraph spacing (px) and typeface name (null is the default). */
    public static class FontStyle implements Cloneable {
        public float size;
        public float lineSpacing;
        public float paragraphSpacing;
        public String typeface;

        @Override
        public FontStyle clone() {
            try {
                // A field-by-field copy: the fields are floats and an immutable String, so the
                // copy is independent.
                return (FontStyle) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Page margins in px. */
    public static class Margin implements Cloneable {
        public int left;
        public int top;
        public int right;
        public int bottom;

        @Override
        public Margin clone() {
            try {
                return (Margin) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Text colour and the paper index of an image document. */
    public static class Style implements Cloneable {
        /**
         * The default matches the default paper 1, so a new Theme already has a matching text
         * colour.
         */
        public int textColor = TEXT_COLORS[1];
        public int paperIndex;

        @Override
        public Style clone() {
            try {
                return (Style) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Colour of annotations that have none of their own. */
    public static class Highlight implements Cloneable {
        public int color = 0x6633B5E5;

        @Override
        public Highlight clone() {
            try {
                return (Highlight) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The picked picture of a theme ("file://..."). */
    public static class Image implements Cloneable {
        public String uri;

        @Override
        public Image clone() {
            try {
                return (Image) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The day theme on built-in paper 1, with sizes for the given screen density. */
    public static Theme createDay(float density) {
        Theme t = new Theme();
        t.id = 1;
        t.resetBackground(1);
        t.setSizes(density);
        return t;
    }

    /** The night theme on the night background, dimmed to brightness 20. */
    public static Theme createNight(float density) {
        Theme t = new Theme();
        t.id = 0;
        t.resetBackground(0);
        t.brightness = 20;
        t.setSizes(density);
        return t;
    }

    private void setSizes(float density) {
        // With density 2: font size 36, line and paragraph spacing 16, left and right margins 32,
        // top and bottom margins 48. The margins are truncated to int, so density 1.33 gives 21
        // and 31.
        fontStyle.size = 18 * density;
        fontStyle.lineSpacing = 8 * density;
        fontStyle.paragraphSpacing = 8 * density;
        margin.left = margin.right = (int) (16 * density);
        margin.top = margin.bottom = (int) (24 * density);
    }

    /** Puts built-in paper index (0 night, 1..8) in place, with its text colour. */
    public void resetBackground(int index) {
        // index must lie within 0..8, the bounds of both colour tables. A new Background object
        // replaces the old one rather than changing it, so a clone that still holds the old one is
        // not affected.
        background = new Background(index, BACKGROUND_COLORS[index]);
        style.textColor = TEXT_COLORS[index];
    }

    @Override
    public Object clone() {
        try {
            Theme t = (Theme) super.clone();
            // Every mutable part is cloned, so changing fontStyle or margin on the copy leaves the
            // original unchanged.
            t.background = (Background) background.clone();
            t.fontStyle = fontStyle.clone();
            t.margin = margin.clone();
            t.style = style.clone();
            t.highlight = highlight.clone();
            t.image = image.clone();
            return t;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
