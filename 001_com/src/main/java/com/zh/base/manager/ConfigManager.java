/*
 * Forwards every lookup to OnlineConfigAgent, so a value read here is whatever that agent holds at
 * the moment of the call; this class keeps nothing itself.
 */
package com.zh.base.manager;

import android.content.Context;

import com.umeng.onlineconfig.OnlineConfigAgent;

/**
 * The remote config's values, e.g. "showReaderBottomAd". They are fetched from the server's config
 * endpoint by OnlineConfigAgent (at start-up: ConfigLoader.init, AppConfig.load) and kept by it.
 */
public class ConfigManager {

    /**
     * The value of key as text (JSON text for an object), or "" when the config has none.
     */
    public static String getString(Context context, String key) {
        return OnlineConfigAgent.getInstance().getConfigParams(context, key);
    }
}
