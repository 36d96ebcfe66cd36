/*
 * Asks Umeng's OnlineConfigAgent singleton to refresh the online config for the given context.
 */
package com.zh.base.util;

import android.content.Context;

import com.umeng.onlineconfig.OnlineConfigAgent;

/**
 * Fetches the remote config that ConfigManager reads.
 */
public class ConfigLoader {

    public static void init(Context context) {
        OnlineConfigAgent.getInstance().updateOnlineConfig(context);
    }
}
