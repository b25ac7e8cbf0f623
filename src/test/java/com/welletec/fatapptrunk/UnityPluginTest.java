/*
 * Checks how a.p, a.q and a.r reach the shared lifecycle relay, how activity results reach
 * registered actors, and how AgentActivity handles a second request while one is pending. Before
 * each test, the engine log is cleared and the game activity is built and set up. A Recorder then
 * joins Lifecycle.gActors, and a.p runs through UnityThread. UnityThread runs the call on its own
 * thread and idles the main looper until the call ends. After each test, the recorder is removed,
 * a.q(true) is called, and a.r runs the same way. The native lifecycle actors are reached by
 * reflection, and their forwarded stages are read from EngineCalls.
 */
package com.welletec.fatapptrunk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.welletec.FFPlayerActivityStub;
import com.welletec.fatapptrunk.LifecycleRelayTest.Recorder;
import com.welletec.android.trunk.AgentActivity;

import engine.EngineCalls;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The plugin that the game's scripts start, and activity results to actors. */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginTest {

    private Activity game;
    private final Recorder actor = new Recorder();

    @Before
    public void startGame() {
        EngineCalls.calls.clear();
        // setup() takes the activity through create, start and resume.
        game = Robolectric.buildActivity(FFPlayerActivityStub.class).setup().get();
        Lifecycle.gActors.addActor(actor);
        // Run off the main thread while the main looper is idled, so work this call posts to the
        // main looper runs before the call returns.
        UnityThread.run(() -> a.p(UnityPlayer.class, game));
    }

    @After
    public void stopGame() {
        Lifecycle.gActors.removeActor(actor);
        a.q(true);
        UnityThread.run(a::r);
    }

    @Test
    public void pluginDrivesTheActors() {
        assertSame(game, Lifecycle.gActivity);
        assertEquals(Arrays.asList("create", "start", "resume"), actor.calls);

        actor.calls.clear();
        // The test expects q(true) followed by q(false) to reach the actor as pause, stop, start,
        // resume.
        a.q(true);
        a.q(false);
        // Idles the main looper so any work these calls posted has run before the log is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("pause", "stop", "start", "resume"), actor.calls);

        // The message is expected as the last entry of the stub's UnityPlayer.sent, field for
        // field.
        UnityHelper.sendMessage("Game", "OnReady", "1");
        assertArrayEquals(new String[] {"Game", "OnReady", "1"},
                UnityPlayer.sent.get(UnityPlayer.sent.size() - 1));
    }

    @Test
    public void stopDestroysTheActorsAndClearsTheActivity() {
        actor.calls.clear();
        // After a.r the test expects only destroy, and a null gActivity.
        UnityThread.run(a::r);
        assertEquals(Arrays.asList("destroy"), actor.calls);
        assertNull(Lifecycle.gActivity);
        // brought back so that the shared relay is wound down as usual
        UnityThread.run(() -> a.p(UnityPlayer.class, game));
    }

    @Test
    public void nativeActorsForwardTheirSixEvents() throws Exception {
        // Both classes are loaded by name, and their constructor and the methods a and b are
        // opened with setAccessible. Each is built with the reference 42, then registered and
        // unregistered.
        for (String name : new String[] {"com.welletec.fatapptrunk.lifecycle.SimpleNativeLifecycleActor",
                "com.welletec.android.trunk.lifecycle.SimpleNativeLifecycleActor"}) {
            Class<?> cls = Class.forName(name);
            Constructor<?> make = cls.getDeclaredConstructor(long.class);
            make.setAccessible(true);
            Object nativeActor = make.newInstance(42L);
            Method register = cls.getDeclaredMethod("a");
            Method unregister = cls.getDeclaredMethod("b");
            register.setAccessible(true);
            unregister.setAccessible(true);
            // Cleared so that only this class's calls are compared.
            EngineCalls.calls.clear();
            register.invoke(nativeActor);
            unregister.invoke(nativeActor);
            // Matches the shadows' names: only the android.trunk class records with a "trunk."
            // prefix. EngineCalls.record formats the arguments with Arrays.deepToString, so stage
            // 0 of the plugin class reads "SimpleNativeLifecycleActor.a [42, 0]".
            String call = (name.contains("android.trunk") ? "trunk." : "") + "SimpleNativeLifecycleActor.a [42, ";
            assertEquals(Arrays.asList(call + "0]", call + "2]", call + "4]", call + "5]", call + "3]",
                    call + "1]"), EngineCalls.calls);
        }
    }

    @Test
    public void resultToTheGameActivityReachesEveryActor() {
        // Joins after setup. Its log is expected to hold three entries before the result, which is
        // why index 3 is checked below.
        Recorder second = new Recorder();
        Lifecycle.gActors.addActor(second);
        game.startActivityForResult(new Intent("pick"), 3);
        shadowOf(game).receiveResult(new Intent("pick"), Activity.RESULT_OK, new Intent("data"));
        // Removing second appends its wind-down calls to its log, so its result is read by index,
        // not as the last entry.
        Lifecycle.gActors.removeActor(second);
        assertEquals("result " + Activity.RESULT_OK, actor.calls.get(actor.calls.size() - 1));
        assertEquals("result " + Activity.RESULT_OK, second.calls.get(3));
    }

    @Test
    public void agentActivityRelaysOneResultAtATime() {
        // The callback starts a pick request from the activity it is given. The test expects
        // launch to start an activity for result from the game, and rebuilds that activity from
        // the same intent.
        AgentActivity.launch(activity -> {
            activity.startActivityForResult(new Intent("pick"), 7);
            return true;
        });
        Intent agentIntent = shadowOf(game).getNextStartedActivityForResult().intent;
        ActivityController<AgentActivity> agent =
                Robolectric.buildActivity(AgentActivity.class, agentIntent).setup();
        assertEquals("pick", shadowOf(agent.get()).getNextStartedActivity().getAction());

        // A second launch while the first result is pending. Once the result arrives, the next
        // resume is expected to throw "Overlapping requests".
        AgentActivity.launch(activity -> true);
        shadowOf(agent.get()).receiveResult(new Intent("pick"), Activity.RESULT_OK, null);
        agent.pause();
        try {
            agent.resume();
            throw new AssertionError("overlapping request accepted");
        } catch (RuntimeException expected) {
            assertEquals("Overlapping requests", expected.getMessage());
        }
        // Clearing the static gAction lets the next resume pass. The pending result should then
        // reach the actors once, and the agent should finish.
        AgentActivity.gAction = null;
        actor.calls.clear();
        agent.pause().resume();
        assertEquals(Arrays.asList("result " + Activity.RESULT_OK), actor.calls);
        assertEquals(true, agent.get().isFinishing());
    }
}
