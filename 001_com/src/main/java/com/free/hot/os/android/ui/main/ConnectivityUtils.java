/*
 * Exposes the system device helpers under the names the setting screen calls. applyOrientation and
 * applyScreenTimeout only pass their arguments on to setOrientation and setScreenTimeout.
 */
package com.free.hot.os.android.ui.main;

import android.app.Activity;

/**
 * The reader's device helpers as the setting screen names them: NetworkChecker is the reader's
 * system.NetworkChecker, with the orientation and screen time-out under the names that screen uses.
 */
public class ConnectivityUtils {

    /**
     * Inheriting the system class means the network and brightness helpers are also reachable
     * under this name.
     */
    public static class NetworkChecker extends com.free.hot.os.android.ui.main.system.NetworkChecker {

        public static void applyOrientation(Activity activity, int orientation) {
            setOrientation(activity, orientation);
        }

        public static void applyScreenTimeout(Activity activity, int mode, int ms) {
            setScreenTimeout(activity, mode, ms);
        }
    }
}
