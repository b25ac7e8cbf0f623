// Stand-in for the native game engine's side of ChartboostBridge: records each call, and answers
// the SDK's questions with values a run sets.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.welletec.android.library.ChartboostBridge")
public class ShadowChartboostBridge {
    public static boolean requestInterstitial = true;
    public static boolean displayInterstitial = true;
    public static boolean requestInFirstSession = true;

    @Implementation
    protected static void dhi(String location) {
        EngineCalls.record("dhi", location);
    }

    @Implementation
    protected static void ddi(String location) {
        EngineCalls.record("ddi", location);
    }

    @Implementation
    protected static void dsi(String location) {
        EngineCalls.record("dsi", location);
    }

    @Implementation
    protected static void dki(String location) {
        EngineCalls.record("dki", location);
    }

    @Implementation
    protected static void dfli(String location, String error) {
        EngineCalls.record("dfli", location, error);
    }

    @Implementation
    protected static void mtu() {
        EngineCalls.record("mtu");
    }

    @Implementation
    protected static boolean sri(String location) {
        EngineCalls.record("sri", location);
        return requestInterstitial;
    }

    @Implementation
    protected static boolean sdi(String location) {
        EngineCalls.record("sdi", location);
        return displayInterstitial;
    }

    @Implementation
    protected static boolean srifs() {
        EngineCalls.record("srifs");
        return requestInFirstSession;
    }
}
