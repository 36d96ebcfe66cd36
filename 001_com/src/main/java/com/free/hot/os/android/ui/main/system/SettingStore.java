/*
 * Persists the viewer's Setting as a JSON file through Gson, and keeps the online-store login in
 * private shared preferences. load reads the file and passes the parsed values to the caller's
 * Setting; save serializes it after calling link on it. Both report failure as false and log it
 * instead of throwing. getInstance lazily makes one shared store under synchronization, so
 * parallel first calls still get the same object.
 */
package com.free.hot.os.android.ui.main.system;

import android.content.Context;
import android.content.SharedPreferences;

import com.free.hot.kernel.viewer.setting.Setting;
import com.free.hot.kernel.viewer.setting.SettingDao;
import com.free.hot.os.android.model.nbs.NBSLoginInfo;
import com.google.gson.Gson;
import com.zh.base.BaseApplication;
import com.zh.base.util.Logger;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * The reader's setting store: the setting as JSON in the reader's data folder (the app's files
 * folder, "reader"), and the saved online-store login. ReaderSettingDao is the same store.
 */
public class SettingStore implements SettingDao {
    private static SettingStore instance;

    protected SettingStore() {
    }

    public static synchronized SettingStore getInstance() {
        if (instance == null)
            instance = new SettingStore();
        return instance;
    }

    /** The reader's data folder (setting, history, bookmarks, voices). */
    public static String getDataDir() {
        File dir = new File(BaseApplication.get().getFilesDir(), "reader");
        // mkdirs runs on every call, so the folder exists before any file in it is opened. Its
        // result does not matter when the folder is already there.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static File file() {
        return new File(getDataDir(), "setting.json");
    }

    /** Fills setting from the store; false (the setting unchanged) when nothing was saved. */
    @Override
    public boolean load(Setting setting) {
        File f = file();
        if (!f.exists())
            return false;
        try {
            Setting saved = new Gson().fromJson(FileUtils.readFileToString(f, "UTF-8"), Setting.class);
            // Gson gives null for an empty file, and that is treated the same as no saved setting.
            if (saved == null)
                return false;
            // The caller's object is filled through set, and the parsed one is then dropped.
            setting.set(saved);
            return true;
        } catch (Exception e) {
            Logger.error("SettingStore", "unreadable setting: " + e);
            return false;
        }
    }

    @Override
    public boolean save(Setting setting) {
        // link runs on every save, even one whose write then fails.
        setting.link();
        try {
            FileUtils.writeStringToFile(file(), new Gson().toJson(setting), "UTF-8");
            return true;
        } catch (IOException e) {
            Logger.error("SettingStore", "cannot save setting: " + e);
            return false;
        }
    }

    private static SharedPreferences prefs() {
        return BaseApplication.get().getSharedPreferences("reader_login", Context.MODE_PRIVATE);
    }

    /** The saved online-store login, or null. */
    public NBSLoginInfo getLoginInfo() {
        // The user name alone decides whether a login exists; a login saved without a password
        // comes back with a null password.
        String user = prefs().getString("userName", null);
        if (user == null)
            return null;
        NBSLoginInfo info = new NBSLoginInfo();
        info.userName = user;
        info.password = prefs().getString("password", null);
        return info;
    }

    public void saveLoginInfo(NBSLoginInfo info) {
        // A null info writes null for both keys, which SharedPreferences treats as removing them,
        // so getLoginInfo then returns null.
        prefs().edit().putString("userName", info == null ? null : info.userName)
                .putString("password", info == null ? null : info.password).apply();
    }
}
