package com.free.hot.os.android.util;

import android.content.Intent;
import android.provider.Settings;

/**
 * Intents that open system screens.
 */
public class IntentHelper {

    /** The system's network (wireless) settings. */
    public static Intent networkSettings() {
        return new Intent(Settings.ACTION_WIRELESS_SETTINGS);
    }
}
