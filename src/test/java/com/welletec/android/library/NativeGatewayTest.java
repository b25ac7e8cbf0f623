/*
 * Checks the Android services that NativeGateway and RequestReview provide to the engine, each
 * against a newly set-up RunnerActivity under Robolectric. These cover opening URLs, the market
 * and a shop's product page; toasts and notifications; a local notification scheduled through
 * AlarmManager; exit; orientation filtering; and the review dialog. Gateway calls that post work
 * to the main looper are followed by an idle before anything is read. Results come from the
 * Robolectric shadows of the activity, NotificationManager and AlarmManager, or from the
 * EngineCalls log.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welletec.android.agentdash.RunnerActivity;

import engine.EngineCalls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

/** The services that the engine reaches through NativeGateway. */
@RunWith(RobolectricTestRunner.class)
public class NativeGatewayTest {

    private RunnerActivity activity;

    @Before
    public void startRunner() {
        EngineCalls.calls.clear();
        activity = Robolectric.buildActivity(RunnerActivity.class).setup().get();
    }

    /**
     * Drains the looper first, since the gateway may start the activity from a posted task, and
     * then takes the next started intent.
     */
    private Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void urlsStorePagesToastAndNotificationAreShown() {
        NativeGateway.openURL("http://127.0.0.1/news");
        Intent url = started();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("http://127.0.0.1/news", url.getDataString());
        NativeGateway.openMarket("market://details?id=com.welletec.fatapp");
        assertEquals("market://details?id=com.welletec.fatapp", started().getDataString());
        NativeGateway.openNookShopDetails("9781234567897");
        // The product code travels as an extra under the opener's key, not as intent data.
        assertEquals("9781234567897", started().getStringExtra(NookShopOpener.kProductEan));

        NativeGateway.ShowComingSoonToast();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());

        NativeGateway.ShowNotification("Title", "Text", "Ticker");
        shadowOf(Looper.getMainLooper()).idle();
        // Posted under the fixed id NotificationTask.kNotificationId, which is where the test
        // looks for it.
        Notification posted = shadowOf(notifications()).getNotification(NotificationTask.kNotificationId);
        assertEquals("Title", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ticker", posted.tickerText.toString());
    }

    @Test
    public void localNotificationAlarmPostsItsBodyAndIsCancelled() throws Exception {
        long now = ShadowSystem.currentTimeMillis();
        // The delay is in seconds: 60 becomes a trigger at now plus 60,000 ms.
        NativeGateway.queueLocalNotification(60, "Come back!", 7);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(now + 60_000, alarm.getTriggerAtMs());
        ShadowPendingIntent operation = shadowOf(alarm.operation);
        assertTrue(operation.isBroadcast());
        // Sending the alarm's broadcast posts notification 0, with the queued body as its text and
        // a fixed app title.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(notifications()).getNotification(0);
        assertEquals("Come back!", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("FatApp", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        NativeGateway.cancelAllLocalNotifications();
        // Cancelling removes the scheduled alarm.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void exitFinishesOrEndsTheProcess() {
        // false only finishes the activity; true also kills the process.
        NativeGateway.requestToExit(false);
        assertTrue(activity.isFinishing());
        assertTrue(!ShadowProcess.wasKilled(Process.myPid()));
        NativeGateway.requestToExit(true);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void orientationFilterLimitsTheOrientationsFollowed() {
        // The filter is a bit set: 2 | 8 gives sensor landscape, 1 alone gives portrait, and 1 | 2
        // gives the full sensor.
        NativeGateway.setDeviceOrientationFilter(2 | 8);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        NativeGateway.setDeviceOrientationFilter(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        NativeGateway.setDeviceOrientationFilter(1 | 2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
    }

    @Test
    public void reviewDialogHandsEachChoiceToTheEngine() {
        // The three buttons that follow the first child of the dialog's layout report 1, 0 and 2
        // to the engine, in view order.
        int[] expected = {1, 0, 2};
        for (int button = 0; button < 3; button++) {
            RequestReview.askForReview();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            View clicked = buttons.getChildAt(1 + button);
            assertTrue(clicked instanceof Button);
            // A click closes the dialog and reports the choice as the newest engine call.
            clicked.performClick();
            assertTrue(!dialog.isShowing());
            assertEquals("inputResponseToAskForReview [" + expected[button] + "]",
                    EngineCalls.calls.get(EngineCalls.calls.size() - 1));
        }
    }
}
