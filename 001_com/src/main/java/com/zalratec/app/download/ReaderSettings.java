/*
 * Stores reader preferences in PrefsManager under fixed keys, with a setter and a getter for each
 * key. Getters return a default when nothing is stored: -1 for space, font progress and brightness
 * progress, 2 for page-turn style, 0 for theme, and false for autoplay.
 */
package com.zalratec.app.download;

import com.zalratec.app.model.AutoplayConfig;
import com.zh.base.util.PrefsManager;

public class ReaderSettings {
    public static void setSpace(int space){
        PrefsManager.getInstance().putInt("READER_SYSTEM_SPACE", space);
    }
    public static int getSpace(){
        return PrefsManager.getInstance().getInt("READER_SYSTEM_SPACE", -1);
    }

    public static void setTurnPageStyle(int style){
        PrefsManager.getInstance().putInt("READER_SYSTEM_TRUN_PAGE_STYLE", style);
    }
    public static int getTurnPageStyle(){
        return PrefsManager.getInstance().getInt("READER_SYSTEM_TRUN_PAGE_STYLE", 2);
    }

    public static void setFontSeekbarProgress(int progress){
        PrefsManager.getInstance().putInt("READER_SYSTEM_FONT_SEEKBAR_PROGRESS", progress);
    }
    public static int getFontSeekbarProgress(){
        return PrefsManager.getInstance().getInt("READER_SYSTEM_FONT_SEEKBAR_PROGRESS", -1);
    }

    public static void setThemeIndex(int index){
        PrefsManager.getInstance().putInt("READER_SYSTEM_THEME_INDEX", index);
    }
    public static int getThemeIndex(){
        return PrefsManager.getInstance().getInt("READER_SYSTEM_THEME_INDEX", 0);
    }

    public static void setBrightnessProgress(int progress){
        PrefsManager.getInstance().putInt("READER_SYSTEM_BRIGHTNESS_PROGRESS", progress);
    }
    public static int getBrightnessProgress(){
        return PrefsManager.getInstance().getInt("READER_SYSTEM_BRIGHTNESS_PROGRESS", -1);
    }

    public static void disableAutoplay(){
        PrefsManager.getInstance().putBoolean("READER_SYSTEM_AUTOPLAY", false);
    }
    /**
     * Reads the stored flag, writes its opposite and returns the new value; for example, stored
     * false becomes true and the method returns true.
     */
    public static boolean toggleAutoplay(){
        boolean enabled = !isAutoplayEnabled();
        PrefsManager.getInstance().putBoolean("READER_SYSTEM_AUTOPLAY", enabled);
        return enabled;
    }
    public static boolean isAutoplayEnabled(){
        return PrefsManager.getInstance().getBoolean("READER_SYSTEM_AUTOPLAY", false);
    }

    /**
     * Holds the merged autoplay config written by ReaderAdConfig.getAutoplaySpeed, which treats a
     * null result from getAutoplayData as nothing stored.
     */
    public static void setAutoplayData(AutoplayConfig autoplayConfig){
        PrefsManager.getInstance().putObject("READER_SYSTEM_AUTOPLAY_DATA", autoplayConfig);
    }
    public static AutoplayConfig getAutoplayData(){
        return (AutoplayConfig)PrefsManager.getInstance().getObject("READER_SYSTEM_AUTOPLAY_DATA");
    }
}
