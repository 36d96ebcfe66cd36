/*
 * Holds the whole reader setting as public parts plus transient aliases. Several names point at
 * the same part object, so a change made through any of them is seen through all of them. link
 * rebuilds those aliases and the derived fields. reset builds the defaults and set takes another
 * setting's parts, and both end by calling link, so link must run again after anything else
 * replaces basic, pageTurn or animation. progress and onlineState describe the open document;
 * neither reset nor set touches them.
 */
package com.free.hot.kernel.viewer.setting;

import android.content.res.Resources;

import com.free.hot.kernel.viewer.config.HtmlOptions;

/**
 * The reader's setting: screen, themes, page-turn effects, keys and document options. Several
 * callers reach one part under another name: screen, appSetting and display are basic, page is
 * pageTurn, isFullScreenMode is isFullScreen. Sizes are in px.
 */
public class Setting {
    /**
     * The saved screen part; screen, appSetting and display are the same object once link has run.
     */
    public ScreenSetting basic;
    /**
     * The aliases are transient and are only valid after link has run.
     */
    public transient ScreenSetting screen;
    public transient ScreenSetting appSetting;
    public transient ScreenSetting display;

    public Theme theme;
    public Theme dayTheme;
    public Theme nightTheme;
    public Theme imageTheme;

    public AnimationSetting animation;
    public PageSetting pageTurn;
    /**
     * The same object as pageTurn after link.
     */
    public transient PageSetting page;

    public WorkAreaSetting workArea;
    public KeyMapping keyMapping;
    /**
     * Kept as a separate object next to keyMapping; reset gives both of them zero keys.
     */
    public KeyMapping savedKeyMapping;
    public HtmlOptions htmlOptions;

    /** State of the open document, not saved. */
    public transient Progress progress = new Progress();
    public transient OnlineState onlineState = new OnlineState();

    /** Screen, tools, day/night and status bar. */
    public static class ScreenSetting {
        /**
         * Reading starts in full screen by default.
         */
        public boolean fullScreen = true;
        /** 1 follows the sensor, 2 portrait, 3 landscape. */
        public int orientation = 1;
        /** 0..100, -1 is the system brightness. */
        public int brightness = -1;
        /** 0 never off, 1 system, 2 five minutes, 3 thirty minutes. */
        public int screenTimeout = 1;
        public String textTool = "Text.PanTool";
        public String imageTool = "Image.PanTool";
        /** 0 day, 1 night. */
        public int nightMode;
        public int screenMode = 1;
        public boolean rightButtonHidden;
        /** Whether the status bar stays shown; statusBarShown and hideStatusBar follow it. */
        public boolean showStatusBar;
        /**
         * Derived by link from showStatusBar, so they are rewritten each time link runs.
         */
        public transient boolean statusBarShown;
        public transient boolean hideStatusBar = true;
    }

    /** Page turning: a real (curl) turn, or the effect turnEffect (the next-page effect). */
    public static class PageSetting {
        public boolean realTurn;
        public transient AnimationFx turnEffect;
        /**
         * Private and set only by link; it is what setTurnEffect writes to.
         */
        private transient AnimationSetting animation;

        /** Sets the type of both page-turn effects. */
        public void setTurnEffect(int type) {
            // Needs link to have run first, because animation is null before that. Both directions
            // get the same type, and turnEffect shows the new type because it is the nextPage
            // object itself.
            animation.nextPage.type = type;
            animation.prevPage.type = type;
        }
    }

    public static class WorkAreaSetting {
        public boolean bottomBarClosed;
    }

    /** Key codes that turn pages (0 none). */
    public static class KeyMapping {
        public int prevPageKey;
        public int nextPageKey;
    }

    public static class Progress {
        public String percentText;

        public String getPercentText() {
            return percentText;
        }
    }

    public static class OnlineState {
        public boolean online;
        public boolean checked;
    }

    public Setting() {
        // Uses the system display density, so the default sizes match this screen.
        reset(Resources.getSystem().getDisplayMetrics().density);
    }

    /** Joins the other names to their parts again (after a load or a reset). */
    public void link() {
        // A chained assignment: all three aliases become basic itself, so setting screen.nightMode
        // changes basic.nightMode.
        screen = appSetting = display = basic;
        // For example, showStatusBar true gives statusBarShown true and hideStatusBar false.
        basic.statusBarShown = basic.showStatusBar;
        basic.hideStatusBar = !basic.showStatusBar;
        page = pageTurn;
        // pageTurn shares the AnimationSetting object rather than copying it, so the turn effect
        // and animation.nextPage stay the same object.
        pageTurn.animation = animation;
        pageTurn.turnEffect = animation.nextPage;
    }

    public boolean isFullScreen() {
        return basic.fullScreen;
    }

    public boolean isFullScreenMode() {
        return isFullScreen();
    }

    /**
     * Makes theme the current one. Without withFont the current font and margins are kept.
     */
    public void applyTheme(Theme theme, boolean withFont) {
        // This writes into the given theme, which may also be held as dayTheme or nightTheme. The
        // font and margins are copied by clone, so the two themes don't share these objects
        // afterwards. With no current theme, the given one is taken whole.
        if (!withFont && this.theme != null) {
            theme.fontStyle = this.theme.fontStyle.clone();
            theme.margin = this.theme.margin.clone();
        }
        this.theme = theme;
    }

    /** Back to the defaults, with sizes for the given screen density. */
    public void reset(float density) {
        basic = new ScreenSetting();
        theme = Theme.createDay(density);
        // A deep clone, so changing the current theme does not change the stored day theme.
        dayTheme = (Theme) theme.clone();
        nightTheme = Theme.createNight(density);
        imageTheme = Theme.createDay(density);
        // The image theme uses the night background (index 0) and its text colour, while keeping
        // the day sizes.
        imageTheme.resetBackground(0);
        animation = new AnimationSetting();
        pageTurn = new PageSetting();
        workArea = new WorkAreaSetting();
        keyMapping = new KeyMapping();
        savedKeyMapping = new KeyMapping();
        htmlOptions = new HtmlOptions();
        // Called last, because the aliases must point at the parts that were just built.
        link();
    }

    /** Takes over every saved part of other. */
    public void set(Setting other) {
        // The objects of other are shared and not copied, so a later change through either setting
        // shows in both.
        basic = other.basic;
        theme = other.theme;
        dayTheme = other.dayTheme;
        nightTheme = other.nightTheme;
        imageTheme = other.imageTheme;
        animation = other.animation;
        pageTurn = other.pageTurn;
        workArea = other.workArea;
        keyMapping = other.keyMapping;
        savedKeyMapping = other.savedKeyMapping;
        htmlOptions = other.htmlOptions;
        // The aliases are bound again to the parts that were just taken over.
        link();
    }
}
