/*
 * Static state shared across the reader screens. startService loads the setting and the local
 * history once each from SettingStore's data folder. initActivityEnv calls startService first
 * because it then reads the setting's orientation and brightness. syncSetting makes the viewer's
 * objects the shared ones, and saveSetting writes both back. logined and youNeedToOpenNet show a
 * toast when sign-in or the network is missing.
 */
package com.free.hot.os.android.model;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.base.R;
import com.free.hot.kernel.viewer.KJViewer;
import com.free.hot.kernel.viewer.ReadHistory;
import com.free.hot.kernel.viewer.setting.Setting;
import com.free.hot.os.android.model.nbs.NbsApi;
import com.free.hot.os.android.ui.main.system.NetworkChecker;
import com.free.hot.os.android.ui.main.system.SettingStore;
import com.free.hot.os.android.ui.uicontrols.Toaster;
import com.zh.base.util.StringUtils;

import java.io.File;

/**
 * The reader's global state: the setting and read history shared by the reader screens, the
 * cloud history of the signed-in user, the store API, the open reader and why its last open
 * failed.
 */
public class KJApplicationInfo {
    /** Why opening a book failed. */
    public static class OpenFailedReason {
        public String message;
        public long bookId;

        public OpenFailedReason(long bookId, String message) {
            this.bookId = bookId;
            this.message = message;
        }
    }

    /** A shelf page that can be refreshed. */
    public interface ShelfPage {
        void refresh();
    }

    /** The reader's first-use tips. */
    public interface Tips {
        void showListenTip();

        boolean showGuide(Context context, View readerView);

        void showReadTips(Context context, View readerView);
    }

    /**
     * Null until loadConfig runs, so code that reads it needs startService or initActivityEnv
     * first.
     */
    public static Setting setting;
    public static ReadHistory history;
    /**
     * Null until loadCloud runs for a user.
     */
    public static ReadHistory cloudHistory;
    public static NbsApi nbsApi = new NbsApi();
    public static Activity kingreaderApp;
    public static ShelfPage nbookShelfPage;
    public static Tips tips;
    public static OpenFailedReason openFailedReason;
    /**
     * Both book ids start at -1 before any book is set.
     */
    public static long readBookId = -1;
    public static long inReadBookId = -1;
    public static boolean tempOnlineState;

    /** Loads the setting and history the first time. */
    public static void startService(Context context) {
        // Each part loads only while still null, so repeated calls keep objects already loaded or
        // synced from a viewer.
        if (setting == null)
            loadConfig(context);
        if (history == null)
            loadHistory(context);
    }

    public static void loadConfig(Context context) {
        Setting s = new Setting();
        // The setting is filled in a local object and becomes the shared one only after load
        // returns.
        SettingStore.getInstance().load(s);
        setting = s;
    }

    public static void loadHistory(Context context) {
        history = ReadHistory.load(new File(SettingStore.getDataDir(), "history.json"));
    }

    /** The history the user keeps in the cloud, as last synced for userName. */
    public static void loadCloud(Context context, String userName) {
        // Each user has a file of their own: user 42 reads cloud_42.json.
        cloudHistory = ReadHistory.load(new File(SettingStore.getDataDir(), "cloud_" + userName + ".json"));
    }

    /** Puts the reader's orientation and brightness on activity. */
    public static void initActivityEnv(Activity activity, int flags) {
        // This has to come first, because setting.basic is read just after.
        startService(activity);
        NetworkChecker.setOrientation(activity, setting.basic.orientation);
        NetworkChecker.setBrightness(activity, setting.basic.brightness);
    }

    public static void youNeedToOpenNet(Activity activity) {
        Toaster.show(activity, R.string.engine_open_network);
    }

    /** Whether a user is signed in to the store; tells the user to sign in when not. */
    public static boolean logined(Activity activity) {
        // The user id comes from NbsApi, which asks TokenManager when it has none cached.
        if (!StringUtils.isEmpty(nbsApi.getUserId()))
            return true;
        Toaster.show(activity, R.string.engine_sign_in_first);
        return false;
    }

    /** The viewer's setting and history become the shared ones. */
    public static void syncSetting(KJViewer viewer) {
        // Null parts of the viewer leave the shared ones as they are.
        if (viewer.setting != null)
            setting = viewer.setting;
        if (viewer.getReadHistory() != null)
            history = viewer.getReadHistory();
    }

    public static void saveSetting() {
        if (setting != null)
            SettingStore.getInstance().save(setting);
        if (history != null)
            history.save();
    }
}
