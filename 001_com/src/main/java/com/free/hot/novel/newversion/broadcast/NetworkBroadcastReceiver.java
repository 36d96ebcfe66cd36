/*
 * Keeps the last seen connection state in one static field shared by the receiver and by refresh
 * callers, so a state is logged only when it changes.
 */
package com.free.hot.novel.newversion.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zh.base.util.Logger;
import com.zh.base.util.NetworkChecker;

/**
 * Follows the device's network state: on a connectivity broadcast, and when a screen asks again
 * (refresh, e.g. on resume), it reads the state and logs when it changed.
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {
    /**
     * Null until the first refresh, so the first read always logs.
     */
    private static Boolean connected;

    @Override
    public void onReceive(Context context, Intent intent) {
        refresh();
    }

    /**
     * Synchronized on the class, so the read, compare and write of connected happen as one step.
     */
    public static synchronized void refresh() {
        boolean now = NetworkChecker.isConnected();
        if (connected == null || connected != now) {
            Logger.d("NetworkBroadcastReceiver", now ? "network connected" : "network lost");
        }
        connected = now;
    }
}
