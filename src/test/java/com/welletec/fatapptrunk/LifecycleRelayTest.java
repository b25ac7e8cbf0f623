/*
 * Tests the shared LifecycleMultiActor in Lifecycle.gActors by registering Recorder actors that
 * log each callback as a string, driving the relay's own callbacks, and comparing the logs with
 * the expected sequences. The relay is static, so its state would carry into the next test. To
 * prevent that, every actor a test adds is tracked in `added` and removed afterwards. The relay
 * itself is then driven through pause, stop, focus loss and destroy. The tests cover catch-up of
 * late actors, wind-down on removal, back presses that stop at the first handler, and errors on a
 * duplicate add or an unknown remove.
 */
package com.welletec.fatapptrunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.welletec.fatapptrunk.lifecycle.DefaultLifecycleActor;
import com.welletec.fatapptrunk.lifecycle.LifecycleMultiActor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lifecycle relay behind Lifecycle.gActors. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleRelayTest {

    /**
     * Logs one entry per callback. Focus entries carry the flag and result entries carry only the
     * result code. onBackPressed answers handlesBack, which is false until a test sets it.
     */
    static class Recorder extends DefaultLifecycleActor {
        final List<String> calls = new ArrayList<>();
        boolean handlesBack;

        @Override public void onCreate(Bundle b) { calls.add("create"); }
        @Override public void onDestroy() { calls.add("destroy"); }
        @Override public void onRestart() { calls.add("restart"); }
        @Override public void onStart() { calls.add("start"); }
        @Override public void onStop() { calls.add("stop"); }
        @Override public void onResume() { calls.add("resume"); }
        @Override public void onPause() { calls.add("pause"); }
        @Override public void onWindowFocusChanged(boolean f) { calls.add("focus " + f); }
        @Override public boolean onBackPressed() { calls.add("back"); return handlesBack; }
        @Override public void onActivityResult(int request, int result, Intent data) {
            calls.add("result " + result);
        }
    }

    /**
     * The same static relay for every test instance, so anything left registered leaks into later
     * tests.
     */
    private final LifecycleMultiActor actors = Lifecycle.gActors;
    private final List<Recorder> added = new ArrayList<>();

    private Recorder add() {
        Recorder r = new Recorder();
        actors.addActor(r);
        added.add(r);
        return r;
    }

    /**
     * Actors are removed before the relay is wound down, and removal itself sends each actor its
     * own wind-down calls.
     */
    @After
    public void windDown() {
        for (Recorder r : added) {
            actors.removeActor(r);
        }
        actors.onPause();
        actors.onStop();
        actors.onWindowFocusChanged(false);
        actors.onDestroy();
    }

    @Test
    public void lateActorIsCaughtUpAndRemovedActorWoundDown() {
        actors.onCreate(null);
        actors.onStart();
        actors.onResume();
        actors.onWindowFocusChanged(true);
        // The late actor is expected to be replayed only what is in effect, with focus before
        // start: create, focus true, start, resume.
        Recorder late = add();
        assertEquals(Arrays.asList("create", "focus true", "start", "resume"), late.calls);

        late.calls.clear();
        actors.removeActor(late);
        // Dropped from `added` so windDown does not remove it a second time, which would throw as
        // the last test shows.
        added.remove(late);
        assertEquals(Arrays.asList("pause", "stop", "focus false", "destroy"), late.calls);
    }

    @Test
    public void replayFollowsWhatIsStillInEffect() {
        // Nothing has happened yet, so nothing is replayed.
        Recorder beforeCreate = add();
        assertTrue(beforeCreate.calls.isEmpty());

        actors.onCreate(null);
        actors.onStart();
        actors.onResume();
        actors.onPause();
        actors.onStop();
        // Pause and stop undo resume and start, so only create and restart are still in effect and
        // replayed.
        actors.onRestart();
        Recorder afterStop = add();
        assertEquals(Arrays.asList("create", "restart"), afterStop.calls);

        afterStop.calls.clear();
        actors.removeActor(afterStop);
        added.remove(afterStop);
        // Only create is still undone on removal, because start and resume were never in effect
        // for this actor.
        assertEquals(Arrays.asList("destroy"), afterStop.calls);
    }

    @Test
    public void backStopsAtTheFirstMemberThatHandlesIt() {
        Recorder first = add();
        Recorder second = add();
        Recorder third = add();
        // No member handles back yet, so the relay answers false after asking all three.
        assertFalse(actors.onBackPressed());
        second.handlesBack = true;
        first.calls.clear();
        third.calls.clear();
        // first is asked, second answers true, and third is never asked.
        assertTrue(actors.onBackPressed());
        assertEquals(Arrays.asList("back"), first.calls);
        assertTrue(third.calls.isEmpty());
    }

    @Test
    public void addingTwiceOrRemovingAnUnknownActorThrows() {
        Recorder r = add();
        // r stays in `added`, so windDown removes it exactly once.
        assertThrows(RuntimeException.class, () -> actors.addActor(r));
        assertThrows(RuntimeException.class, () -> actors.removeActor(new Recorder()));
    }
}
