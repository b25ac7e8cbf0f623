// Stand-in for the native game engine: records the stages that both SimpleNativeLifecycleActors
// forward.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class ShadowNativeLifecycleActors {
    @Implements(className = "com.welletec.fatapptrunk.lifecycle.SimpleNativeLifecycleActor")
    public static class Plugin {
        @Implementation
        protected static void a(long reference, int stage) {
            EngineCalls.record("SimpleNativeLifecycleActor.a", reference, stage);
        }
    }

    @Implements(className = "com.welletec.android.trunk.lifecycle.SimpleNativeLifecycleActor")
    public static class Trunk {
        @Implementation
        protected static void a(long reference, int stage) {
            EngineCalls.record("trunk.SimpleNativeLifecycleActor.a", reference, stage);
        }
    }
}
