/*
 * Static entry points for native code, marked @NativeUse: each one either builds an object or
 * returns a class, hands a small task object to Gateway.runOnGameThread, or acts on the activity
 * from Gateway.getActivity().
 */
package com.welletec.android.library;

import android.app.Activity;

@NativeUse
class NativeGateway {
    public static Object getMusicPlayer(String name) {
        return new MusicPlayer(name);
    }

    /**
     * Returns the Class object itself rather than an instance, as the review and sound getters
     * below also do.
     */
    public static Object getMusicQueuePlayerClass() {
        return MusicQueuePlayer.class;
    }

    public static Object getReviewDialogClass() {
        return RequestReview.class;
    }

    public static Object getSoundInterfaceClass() {
        return SoundInterface.class;
    }

    /**
     * Nothing is opened here; the url is only wrapped in a UrlOpener and passed to
     * Gateway.runOnGameThread.
     */
    public static void openURL(String url) {
        Gateway.runOnGameThread(new UrlOpener(url));
    }

    public static void openNookShopDetails(String isbn) {
        Gateway.runOnGameThread(new NookShopOpener(isbn));
    }

    public static void openMarket(String uri) {
        Gateway.runOnGameThread(new MarketOpener(uri));
    }

    /**
     * The application context, not the activity, goes to LocalNotifications.queue; delay, msg and
     * id are passed on unchanged.
     */
    public static void queueLocalNotification(int delay, String msg, int id) {
        Activity activity = Gateway.getActivity();
        LocalNotifications.queue(activity.getApplicationContext(), delay, msg, id);
    }

    public static void cancelAllLocalNotifications() {
        Activity activity = Gateway.getActivity();
        LocalNotifications.cancelAll(activity.getApplicationContext());
    }

    public static void ShowComingSoonToast() {
        Gateway.runOnGameThread(new ComingSoonToast());
    }

    public static void ShowNotification(String title, String text, String msg) {
        Gateway.runOnGameThread(new NotificationTask(title, text, msg));
    }

    /**
     * True goes to ExitHandler.exit(); false only finishes the current activity.
     */
    public static void requestToExit(boolean doExit) {
        if (doExit) {
            ExitHandler.exit();
        } else {
            Activity activity = Gateway.getActivity();
            activity.finish();
        }
    }

    public static void setDeviceOrientationFilter(int filter) {
        FatAppActivity activity = Gateway.getActivity();
        activity.setOrientationFilter(filter);
    }
}
