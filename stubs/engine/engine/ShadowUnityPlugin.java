// Stand-in for the native Unity plugin (engine host): records the natives of
// com.welletec.fatapptrunk.a.
package engine;

import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.welletec.fatapptrunk.a")
public class ShadowUnityPlugin {
    @Implementation
    protected static void i(Handler handler) {
        EngineCalls.record("a.i", handler != null);
    }

    /** The plugin's native runnable, com.welletec.fatapptrunk.a.b. */
    @Implements(className = "com.welletec.fatapptrunk.a$b")
    public static class ShadowRunnable {
        @Implementation
        protected static void a(long reference) {
            EngineCalls.record("a.b.a", reference);
        }
    }
}
