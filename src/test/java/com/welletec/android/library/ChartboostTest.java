/*
 * Drives Chartboost interstitials under Robolectric at two levels. ChartboostWrapper is exercised
 * through its public calls, and each request's result is read back as a code and a location.
 * ChartboostBridge is exercised through its private methods, reached by reflection. Each test
 * starts in this order: a reset SDK fake, shadow flags that let the engine allow requests and
 * displays, a set-up RunnerActivity, and then a cleared EngineCalls log, so calls made during
 * setup are dropped. Work posted to the main looper runs only when idle() drains it, so checks on
 * caches and results come after an idle().
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.welletec.android.agentdash.RunnerActivity;

import engine.EngineCalls;
import engine.ShadowChartboostBridge;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Chartboost interstitials through ChartboostWrapper and ChartboostBridge. */
@RunWith(RobolectricTestRunner.class)
public class ChartboostTest {

    private RunnerActivity activity;

    @Before
    public void startRunner() {
        // Clears the SDK fake's static state, such as its cache and started flag, so a previous
        // test's state does not leak in.
        Chartboost.reset();
        ShadowChartboostBridge.requestInterstitial = true;
        ShadowChartboostBridge.displayInterstitial = true;
        ShadowChartboostBridge.requestInFirstSession = true;
        activity = Robolectric.buildActivity(RunnerActivity.class).setup().get();
        // Cleared after the activity is set up, so each test sees only the engine calls it causes.
        EngineCalls.calls.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a wrapper from the id, the signature and the location prefix "menu", then runs
     * onCreate and onStart as the activity would; locations such as menu_external and
     * menu_internal come from that prefix.
     */
    private ChartboostWrapper wrapper(String id, String signature) {
        ChartboostWrapper wrapper = new ChartboostWrapper(new String[] {id, signature, "menu"});
        wrapper.onCreate(activity);
        wrapper.onStart(activity);
        return wrapper;
    }

    /**
     * The wrapper must report displaying straight after the request, before the looper runs; the
     * result is read only after idle(), and is returned as the code and location joined by a
     * space, for example "1 menu_external".
     */
    private static String request(ChartboostWrapper wrapper, int... order) {
        wrapper.allowAndRequestInterstitial(order);
        assertTrue(wrapper.displayingChartboostInterstitial());
        idle();
        String[] location = new String[1];
        int code = wrapper.resultOfRequestChartboostInterstitial(location);
        return code + " " + location[0];
    }

    @Test
    public void wrapperCachesActiveGroupsAndShowsUntilDismissed() {
        ChartboostWrapper wrapper = wrapper("app", "signature");
        Chartboost chartboost = Chartboost.sharedChartboost();
        // onCreate and onStart alone have opened exactly one session on the shared SDK.
        assertEquals(1, chartboost.sessions);
        wrapper.useInterstitials(true);
        idle();
        // useInterstitials(true) caches one location per group, but only once the looper has run.
        assertTrue(chartboost.hasCachedInterstitial("menu_external"));
        assertTrue(chartboost.hasCachedInterstitial("menu_internal"));

        // With both groups cached, order 1, 2 shows menu_external and reports code 1.
        assertEquals("1 menu_external", request(wrapper, 1, 2));
        assertTrue(wrapper.displayingChartboostInterstitial());
        // A back press is consumed while the interstitial shows and closes it; the location stays
        // cached for the next request.
        assertTrue(wrapper.onBackPressed());
        assertFalse(wrapper.displayingChartboostInterstitial());
        assertTrue(chartboost.hasCachedInterstitial("menu_external"));
    }

    @Test
    public void wrapperWithoutIdOrSignatureIsDisabled() {
        // A null signature disables the wrapper: requests report code 5 and back presses are not
        // consumed.
        ChartboostWrapper wrapper = wrapper("app", null);
        wrapper.useInterstitials(true);
        assertEquals("5 ", request(wrapper, 1, 2));
        assertFalse(wrapper.onBackPressed());
    }

    @Test
    public void purchaseStopsItsGroupAndFailuresAreReportedPerGroup() {
        // menu_internal fails to cache, and stopping group 1 after a purchase keeps menu_external
        // from caching, so no location is available and the request reports code 3.
        Chartboost.failing.add("menu_internal");
        ChartboostWrapper wrapper = wrapper("app", "signature");
        wrapper.stopInterstitialsAfterIAP(1, true);
        wrapper.haveIAP(true);
        wrapper.useInterstitials(true);
        idle();
        Chartboost chartboost = Chartboost.sharedChartboost();
        assertFalse(chartboost.hasCachedInterstitial("menu_external"));
        assertEquals("3 ", request(wrapper, 1, 2));

        // Once the purchase is cleared, request() still shows menu_external even after
        // allowInterstitials(false), and the failing internal group gives way in order 2, 1.
        wrapper.haveIAP(false);
        wrapper.allowInterstitials(false);
        assertEquals("1 menu_external", request(wrapper, 2, 1));
        // A dismissal coming from the SDK side clears the displaying flag, just as a back press
        // does.
        chartboost.dismiss();
        assertFalse(wrapper.displayingChartboostInterstitial());
        // After onDestroy the wrapper reports code 5, the same as a wrapper without credentials.
        wrapper.onDestroy(activity);
        assertEquals("5 ", request(wrapper, 1, 2));
    }

    /**
     * Looks the method up by name and exact parameter types, so renaming it or changing its
     * parameters fails here with NoSuchMethodException.
     */
    private static Object call(ChartboostBridge bridge, String name, Class<?>[] types, Object... args) throws Exception {
        Method method = ChartboostBridge.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(bridge, args);
    }

    private static final Class<?>[] STRING = {String.class};

    @Test
    public void bridgeForwardsTheSdkToTheEngine() throws Exception {
        ChartboostBridge bridge = new ChartboostBridge();
        bridge.setActivity(activity);
        bridge.onResume(activity);
        // attach with both ids starts the SDK because onResume has already run; compare the second
        // attach in the next test.
        call(bridge, "attach", new Class<?>[] {String.class, String.class}, "app", "signature");
        Chartboost chartboost = Chartboost.sharedChartboost();
        assertTrue(chartboost.started);
        call(bridge, "startSession", new Class<?>[0]);
        call(bridge, "cacheInterstitial", STRING, "level");
        // A null location is reported to the engine as Default, as the expected calls show.
        call(bridge, "cacheInterstitial", STRING, (Object) null);
        assertEquals(true, call(bridge, "hasCachedInterstitial", STRING, "level"));
        assertEquals(true, call(bridge, "hasCachedInterstitial", STRING, (Object) null));
        call(bridge, "showInterstitial", STRING, "level");
        chartboost.click();
        call(bridge, "showInterstitial", STRING, (Object) null);
        chartboost.close();
        // A location that fails to cache ends in a failure call carrying the location and an empty
        // second argument.
        Chartboost.failing.add("broken");
        call(bridge, "cacheInterstitial", STRING, "broken");
        call(bridge, "requestMainThreadUpdate", new Class<?>[0]);
        idle();
        // The order is part of the check: each cache, show, click, close and failure adds its
        // calls in sequence, and the update request comes last, once the looper is idle.
        assertEquals(List.of("srifs", "sri [level]", "dhi [level]", "srifs", "sri [Default]", "dhi [Default]",
                "sdi [level]", "dki [level]", "ddi [level]", "sdi [Default]", "dsi [Default]", "ddi [Default]",
                "srifs", "sri [broken]", "dfli [broken, ]", "mtu"), EngineCalls.calls);

        // onPause stops the SDK; onDestroy then leaves nothing cached and back presses unconsumed.
        bridge.onPause(activity);
        assertFalse(chartboost.started);
        bridge.onDestroy(activity);
        assertEquals(false, call(bridge, "hasCachedInterstitial", STRING, "level"));
        assertFalse(bridge.onBackPressed());
    }

    @Test
    public void bridgeWithoutIdsStaysDetachedAndTheEngineCanRefuse() throws Exception {
        ChartboostBridge bridge = new ChartboostBridge();
        bridge.setActivity(activity);
        // A null app id keeps the bridge detached, so caching does nothing.
        call(bridge, "attach", new Class<?>[] {String.class, String.class}, null, "signature");
        call(bridge, "cacheInterstitial", STRING, "level");
        assertEquals(false, call(bridge, "hasCachedInterstitial", STRING, "level"));

        // Without an earlier onResume, attach does not start the SDK.
        call(bridge, "attach", new Class<?>[] {String.class, String.class}, "app", "signature");
        assertFalse(Chartboost.sharedChartboost().started);
        // When the engine refuses the request, cacheInterstitial caches nothing.
        ShadowChartboostBridge.requestInterstitial = false;
        call(bridge, "cacheInterstitial", STRING, "level");
        assertEquals(false, call(bridge, "hasCachedInterstitial", STRING, "level"));
    }
}
