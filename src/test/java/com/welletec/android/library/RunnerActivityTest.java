/*
 * Drives RunnerActivity through its lifecycle with an ActivityController and checks what reaches
 * the native engine, logged as strings in EngineCalls. Setup clears the log, leaves a value in
 * RunnerConfig.current so the test can see creation replace it, and only creates the activity.
 * Each test then moves it through start, resume, pause and destroy as it needs. The engine resumes
 * only once audio focus is granted, and resume and pause callbacks are recorded in one list. The
 * view manager's child 0 takes touches and keeps the screen on, and child 1 stays visible until
 * audio focus is gained.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.welletec.android.agentdash.RunnerActivity;
import com.welletec.android.agentdash.RunnerConfig;

import engine.EngineCalls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The native-engine activity. */
@RunWith(RobolectricTestRunner.class)
public class RunnerActivityTest {

    /**
     * Both callbacks write into this list, so the order and number of resumes and pauses can be
     * checked.
     */
    private final List<String> callbacks = new ArrayList<>();
    private final Runnable onResume = () -> callbacks.add("resume");
    private final Runnable onPause = () -> callbacks.add("pause");
    private ActivityController<RunnerActivity> controller;
    private RunnerActivity activity;

    @Before
    public void create() {
        EngineCalls.calls.clear();
        RunnerConfig.current.value = "left over";
        controller = Robolectric.buildActivity(RunnerActivity.class).create();
        activity = controller.get();
    }

    private AudioManager audio() {
        return (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void runnerStartsTheEngineOnceAudioIsReadyAndPausesIt() {
        assertSame(activity, Gateway.getActivity());
        assertEquals("", RunnerConfig.current.value);
        assertTrue(EngineCalls.calls.contains("nativeActivityCreate [NativeGateway, RunnerActivity]"));
        activity.addResumePauseCallbacks(onResume, onPause);

        // With focus refused, resume still tells the engine to resume, but callbacks wait; the
        // later gain runs the resume callback and hides child 1.
        shadowOf(audio()).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        controller.start().resume();
        assertTrue(EngineCalls.calls.contains("mainThreadPauseResume [true]"));
        assertTrue(callbacks.isEmpty());
        assertEquals(View.VISIBLE, activity.viewManager.getChildAt(1).getVisibility());

        activity.engineManager.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(List.of("resume"), callbacks);
        assertEquals(View.GONE, activity.viewManager.getChildAt(1).getVisibility());
        // The screen is kept on only once the window has focus, and pause releases it.
        controller.visible().windowFocusChanged(true);
        assertTrue(activity.viewManager.getChildAt(0).getKeepScreenOn());

        controller.pause();
        assertEquals(List.of("resume", "pause"), callbacks);
        assertFalse(activity.viewManager.getChildAt(0).getKeepScreenOn());
        assertTrue(EngineCalls.calls.contains("mainThreadPauseResume [false]"));
    }

    @Test
    public void callbacksRunAtOnceWhileTheEngineRuns() {
        controller.start().resume();
        // While the engine runs, adding the callbacks runs the resume one at once and removing
        // them runs the pause one at once, so a later pause calls neither again.
        activity.addResumePauseCallbacks(onResume, onPause);
        activity.removeResumePauseCallbacks(onResume, onPause);
        assertEquals(List.of("resume", "pause"), callbacks);
        controller.pause();
        assertEquals(2, callbacks.size());
    }

    @Test
    public void loadingScreenKeepsTheViewActiveThroughAPause() {
        controller.start().resume().visible().windowFocusChanged(true);
        // With the loading screen set, a pause keeps the screen on and does not pause the engine.
        activity.setLoadingScreen(true);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        assertTrue(activity.viewManager.getChildAt(0).getKeepScreenOn());
        assertFalse(EngineCalls.calls.contains("mainThreadPauseResume [false]"));
    }

    @Test
    public void buttonsTouchesAndTheAccelerometerReachTheEngine() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // The accelerometer is added before resume, and its event then reaches the engine as its
        // three values.
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        controller.start().resume().visible();
        activity.onBackPressed();
        activity.onPrepareOptionsMenu(null);
        long now = SystemClock.uptimeMillis();
        activity.viewManager.getChildAt(0).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        activity.viewManager.getChildAt(0).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10f, 20f, 0));
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {1f, 2f, 3f}).build());
        // Down reaches the engine as action 0 and up as -1, each with the touch's coordinates.
        assertTrue(EngineCalls.calls.containsAll(List.of("inputBackButtonPress", "inputOptionsButtonPress",
                "inputTouchEvent [0, 10.0, 20.0]", "inputTouchEvent [-1, 10.0, 20.0]")));
        assertTrue(EngineCalls.calls.contains("inputAccelerometerUpdate [1.0, 2.0, 3.0]"));
    }

    @Test
    public void turningTheDeviceTellsTheEngineTheRotationOnce() {
        controller.start().resume().visible();
        // A 90-degree display rotation is passed on as 1, exactly once for the configuration
        // change.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        assertEquals(1, Collections.frequency(EngineCalls.calls, "inputDeviceOrientationChange [1]"));
    }

    @Test
    public void versionStringsFallBackWithoutTheirResources() {
        // No version resources exist under test, so the version string falls back to question
        // marks and the app version to 1.0.
        assertEquals("Ver P-????? S-?????", activity.getVersionString());
        assertEquals("1.0", activity.getAppVersion());
    }

    @Test
    public void destroyReleasesBillingBeforeTheGateway() {
        // Running the full lifecycle to destroy logs the release call before the gateway's destroy
        // call.
        controller.start().resume().pause().stop().destroy();
        int release = EngineCalls.calls.indexOf("nativeRelease");
        assertTrue(release >= 0);
        assertTrue(release < EngineCalls.calls.indexOf("nativeActivityDestroy"));
    }
}
