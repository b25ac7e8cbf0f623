/*
 * Drives Analytics the way the engine does, through its private dispatch method called by
 * reflection. It checks what reaches FlurryAgent's recorded events and the Countly entries stored
 * in the COUNTLY_STORE shared preferences. Analytics keeps its init state in static flags, so
 * before each test all three flags are set back to false and Flurry's recorded state is cleared. A
 * GameRun supplies the running game and is stopped after each test.
 */
package com.welletec.android.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.welletec.fatapptrunk.GameRun;
import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.fatapptrunk.UnityThread;
import com.welletec.fatapptrunk.a;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Analytics events to Flurry and Countly, driven as the engine drives them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * The Countly server address sent with kRequestCountlyServer. The tests only check events
     * stored locally.
     */
    private static final String SERVER = "http://127.0.0.1:9";
    private final Analytics analytics = new Analytics();

    private GameRun run;

    @Before
    public void startGame() throws Exception {
        for (String flag : new String[] {"gOneTimeInitCalled", "gFlurryEnabled", "gCountlyEnabled"}) {
            Field field = Analytics.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        // Cleared together with the events so that an earlier test leaves no API key or events
        // behind.
        FlurryAgent.init(null, null);
        FlurryAgent.events.clear();
        run = new GameRun();
    }

    @After
    public void stopGame() {
        run.stop();
    }

    /**
     * Unwraps InvocationTargetException so that the exception Analytics itself threw reaches the
     * test. assertThrows depends on this.
     */
    private void dispatch(int msg, Object... args) throws Exception {
        Method dispatch = Analytics.class.getDeclaredMethod("dispatch", int.class, Object[].class);
        dispatch.setAccessible(true);
        try {
            dispatch.invoke(analytics, msg, args);
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    /**
     * Builds a kRequestLogEvent message. The mask picks the networks and timed picks untimed,
     * start or end, followed by the fixed values 1 and 2.0, the event name, and the segments as
     * name/value pairs.
     */
    private void log(int mask, int timed, String name, String... segments) throws Exception {
        dispatch(Analytics.kRequestLogEvent, mask, timed, 1, 2.0, name, segments);
    }

    /**
     * Reads every stored Countly entry as one string, so a test can check by substring whether an
     * event name was queued.
     */
    private static String countlyEvents() {
        return Lifecycle.gApplicationContext.getSharedPreferences("COUNTLY_STORE", Context.MODE_PRIVATE)
                .getAll().toString();
    }

    @Test
    public void eventsReachFlurryAndCountly() throws Exception {
        // Flurry is enabled with its key. Countly gets its server and then kRequestInit before any
        // event is logged.
        Analytics.oneTimeInitIfNeeded("flurry-key", true);
        dispatch(Analytics.kRequestCountlyServer, SERVER);
        dispatch(Analytics.kRequestInit, "app-id");
        log(Analytics.kMaskFlurry | Analytics.kMaskCountly, Analytics.kEventUntimed, "level_done", "level", "3");

        assertEquals("flurry-key", FlurryAgent.getApiKey());
        // The single pair level/3 becomes the event's parameter map.
        FlurryAgent.Event event = FlurryAgent.events.get(0);
        assertEquals("level_done", event.name);
        assertEquals(Collections.singletonMap("level", "3"), event.parameters);
        assertTrue(countlyEvents().contains("level_done"));

        // Countly takes untimed events only; an empty server disables it at the next stop.
        log(Analytics.kMaskCountly, Analytics.kEventStartTime, "timed_for_countly");
        dispatch(Analytics.kRequestCountlyServer, "");
        log(Analytics.kMaskCountly, Analytics.kEventUntimed, "before_stop");
        // An event logged after the empty-server request but before these two calls is still
        // stored, while the one logged after them is not.
        a.q(true);
        UnityThread.run(() -> { });
        log(Analytics.kMaskCountly, Analytics.kEventUntimed, "after_stop");
        String events = countlyEvents();
        assertTrue(events.contains("before_stop"));
        assertFalse(events.contains("timed_for_countly"));
        assertFalse(events.contains("after_stop"));
        a.q(false);
    }

    @Test
    public void oneTimeInitRunsOnceAndIsNeededBeforeInit() throws Exception {
        // kRequestInit before any oneTimeInitIfNeeded call throws.
        assertThrows(RuntimeException.class, () -> dispatch(Analytics.kRequestInit, "app-id"));

        // The first call sets the one-time flag even with Flurry disabled. The second call's key
        // is therefore ignored, and no Flurry event is recorded.
        Analytics.oneTimeInitIfNeeded("", false);
        Analytics.oneTimeInitIfNeeded("flurry-key", false);
        assertNull(FlurryAgent.getApiKey());
        log(Analytics.kMaskFlurry, Analytics.kEventUntimed, "ignored");
        assertTrue(FlurryAgent.events.isEmpty());
    }

    @Test
    public void flurryTakesUntimedStartAndEndTimedEvents() throws Exception {
        Analytics.oneTimeInitIfNeeded("flurry-key", false);
        // A start and an end with the same name become one Flurry event marked both timed and
        // ended. The end's segments are kept apart as endParameters.
        log(Analytics.kMaskFlurry, Analytics.kEventStartTime, "match", "map", "dunes");
        log(Analytics.kMaskFlurry, Analytics.kEventEndTime, "match", "won", "yes");
        // A Countly-only mask adds nothing to Flurry's events.
        log(Analytics.kMaskCountly, Analytics.kEventUntimed, "countly_only");
        // The pairs are a/1, an empty key with 2, and b/3, yet only a=1 is kept, so an empty key
        // ends the segment list.
        log(Analytics.kMaskFlurry, Analytics.kEventUntimed, "segments", "a", "1", "", "2", "b", "3");
        // The trailing b has no value and is dropped, leaving a=1.
        log(Analytics.kMaskFlurry, Analytics.kEventUntimed, "odd_tail", "a", "1", "b");

        // Three Flurry events remain: match, segments and odd_tail.
        assertEquals(3, FlurryAgent.events.size());
        FlurryAgent.Event match = FlurryAgent.events.get(0);
        assertTrue(match.timed);
        assertTrue(match.ended);
        assertEquals(Collections.singletonMap("won", "yes"), match.endParameters);
        assertEquals(Collections.singletonMap("a", "1"), FlurryAgent.events.get(1).parameters);
        assertEquals(Collections.singletonMap("a", "1"), FlurryAgent.events.get(2).parameters);
    }
}
