// Stand-in for the native game engine's side of Gateway: records each call, and counts the
// main-thread updates, which come every tick.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.welletec.android.library.Gateway")
public class ShadowGateway {
    public static volatile int updates;

    @Implementation
    protected static void inputTouchEvent(float t, int i, float x, float y) {
        EngineCalls.record("inputTouchEvent", i, x, y);
    }

    @Implementation
    protected static void inputBackButtonPress(float t) {
        EngineCalls.record("inputBackButtonPress");
    }

    @Implementation
    protected static void inputOptionsButtonPress(float t) {
        EngineCalls.record("inputOptionsButtonPress");
    }

    @Implementation
    protected static void inputAccelerometerUpdate(float x, float y, float z) {
        EngineCalls.record("inputAccelerometerUpdate", x, y, z);
    }

    @Implementation
    protected static void inputDeviceOrientationChange(int deviceOrientation) {
        EngineCalls.record("inputDeviceOrientationChange", deviceOrientation);
    }

    @Implementation
    protected static void mainThreadPauseResume(boolean resume) {
        EngineCalls.record("mainThreadPauseResume", resume);
    }

    @Implementation
    protected static void inputResponseToAskForReview(int responseCode) {
        EngineCalls.record("inputResponseToAskForReview", responseCode);
    }

    @Implementation
    protected static void mainThreadUpdate() {
        updates++;
    }

    @Implementation
    protected static void nativeActivityCreate(Class<?> nativeGatewayClass, Object params) {
        EngineCalls.record("nativeActivityCreate", nativeGatewayClass.getSimpleName(), params.getClass().getSimpleName());
    }

    @Implementation
    protected static void nativeActivityDestroy() {
        EngineCalls.record("nativeActivityDestroy");
    }
}
