/*
 * Tells a listener when the application as a whole moves to the foreground or the background, by
 * counting activities between onStart and onStop across the app. register should be called with
 * the Application before any activity starts, because starts that happen earlier are never
 * counted.
 */
package com.free.hot.novel.newversion.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ForegroundWatcher {

    /**
     * Read at each transition and may be null. In that case transitions are still counted, but
     * nobody is notified.
     */
    private ForegroundListener listener;

    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }

    // Counts started activities: the first start means the app came to the foreground,
    // the last stop means it went to the background.
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        private int activityCount;

        {
            this.activityCount = 0;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // When one activity opens another, the new one starts before the old one stops, so the
            // count passes through 2 and no callback fires.
            activityCount++;

            if (activityCount == 1) {
                if (listener != null) {
                    listener.onForeground();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;

            if (activityCount == 0) {
                if (listener != null) {
                    listener.onBackground();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public void register(Application application, ForegroundListener l) {
        listener = l;
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }


}
