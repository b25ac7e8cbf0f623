// Stand-in for the native game engine's side of BillingManager: records each call; whether the
// engine takes a purchased item is set by a run.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.welletec.android.library.BillingManager")
public class ShadowBillingManager {
    public static boolean takesPurchases = true;

    @Implementation
    protected static void nativeBind(com.welletec.android.library.BillingManager manager) {
        EngineCalls.record("nativeBind", manager != null);
    }

    @Implementation
    protected static void nativeRelease() {
        EngineCalls.record("nativeRelease");
    }

    @Implementation
    protected static boolean OnPurchaseSuccess(String name) {
        EngineCalls.record("OnPurchaseSuccess", name);
        return takesPurchases;
    }

    @Implementation
    protected static void OnPurchaseFailed(String name) {
        EngineCalls.record("OnPurchaseFailed", name);
    }

    @Implementation
    protected static void OnPurchaseRefunded(String name) {
        EngineCalls.record("OnPurchaseRefunded", name);
    }
}
