// Stand-in for the native game engine's side of FacebookManager: records each call with its
// arguments.
package engine;

import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.welletec.android.library.FacebookManager")
public class ShadowFacebookManager {
    @Implementation protected static void sli() { EngineCalls.record("sli"); }
    @Implementation protected static void slo() { EngineCalls.record("slo"); }
    @Implementation protected static void clia(String error) { EngineCalls.record("clia", error); }
    @Implementation protected static void cloa(String error) { EngineCalls.record("cloa", error); }
    @Implementation protected static void frs() { EngineCalls.record("frs"); }
    @Implementation protected static void fr(String[] row) { EngineCalls.record("fr", (Object) row.clone()); }
    @Implementation protected static void fre() { EngineCalls.record("fre"); }
    @Implementation protected static void cfq(String error) { EngineCalls.record("cfq", error); }
    @Implementation protected static void cder(String error) { EngineCalls.record("cder", error); }
    @Implementation protected static void des() { EngineCalls.record("des"); }
    @Implementation protected static void cdip(String error) { EngineCalls.record("cdip", error); }
    @Implementation protected static void dis() { EngineCalls.record("dis"); }
    @Implementation protected static void dir(Bundle result) { EngineCalls.record("dir", result == null ? null : new java.util.ArrayList<>(result.keySet()).toString()); }
}
