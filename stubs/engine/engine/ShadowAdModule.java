// Stand-in for the native game engine's side of AdModule: records each response a module sends,
// and answers the engine's three questions with values a run sets.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(className = "com.welletec.android.modules.AdModule")
public class ShadowAdModule {
    public static String offerWallCurrency = "coins";
    public static boolean videoCurrencyPremium;
    public static boolean idle = true;

    /** This module's responses, each as "msgID [args]". */
    public final List<String> responses = new ArrayList<>();

    @Implementation
    protected Object[] callNative(int msgID, Object[] args) {
        switch (msgID) {
            case 5:
                return new Object[] {offerWallCurrency};
            case 6:
                return new Object[] {videoCurrencyPremium};
            case 7:
                return new Object[] {idle};
            default:
                responses.add(msgID + " " + Arrays.toString(args));
                return null;
        }
    }
}
