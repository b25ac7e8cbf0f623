package com.dralatec;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dralatec.events.AppToBackgroundEvent;
import com.dralatec.events.AppToForegroundEvent;

/**
 * The application base of the Dralatec client: keeps the application context and tells, through
 * ForegroundService, whether the app is in the background.
 */
public class DralatecApp extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept statically so helpers without a Context can reach it; it stays null until onCreate
        // runs.
        appContext = getApplicationContext();
        registerActivityLifecycleCallbacks(new ForegroundService());
    }

    /**
     * Counts the started activities; the app goes to the background when the last one stops and
     * comes back when one starts again, and each change is posted on the bus.
     */
    public static class ForegroundService implements ActivityLifecycleCallbacks {

        private static int started;
        /**
         * Starts true, so the first activity start posts AppToForegroundEvent.
         */
        private static boolean background = true;

        public static boolean isBackground() {
            return background;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Post-increment: the test sees the count before this start, so only a start that
            // takes it from 0 to 1 can bring the app to the foreground.
            if (started++ == 0 && background) {
                background = false;
                BusProvider.getInstance().post(new AppToForegroundEvent());
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Pre-decrement: only the stop that takes the count to 0 moves the app to the
            // background.
            if (--started == 0 && !background) {
                background = true;
                BusProvider.getInstance().post(new AppToBackgroundEvent());
            }
        }

        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }
}
