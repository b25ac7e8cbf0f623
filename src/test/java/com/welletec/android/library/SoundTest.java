/*
 * Tests SoundInterface under Robolectric by loading buffers, taking players, and playing, pausing
 * and resuming sounds against the shadow clock. Before each test a RunnerActivity is set up and a
 * fresh SoundInterface is built, so no player or buffer state carries over between tests. Each
 * SoundDataProxy lasts one second, so the play-time checks turn on the clock reaching 1000 ms of
 * unpaused play. The tests read the internal fields players, buffers, bufferNames and backend
 * directly, so they break if those fields are renamed or reshaped.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.SystemClock;

import com.welletec.android.agentdash.RunnerActivity;
import com.welletec.android.library.audioresource.SoundDataProxy;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/** Sounds for the engine through SoundInterface. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    private SoundInterface sounds;
    private ActivityController<RunnerActivity> runner;

    @Before
    public void startRunner() {
        // The controller is kept so that pausedTimeIsNotPlayTime can pause and resume the activity
        // and show that time in the background is not counted.
        runner = Robolectric.buildActivity(RunnerActivity.class).setup();
        // The constructor is reached by reflection. In the tests below, the first limit behaves as
        // the player count (indices 0 and 1) and the second as the buffer count (ids 1 to 3).
        sounds = (SoundInterface) newInstance(SoundInterface.class, new Class<?>[] {int[].class},
                new Object[] {new int[] {2, 3, 4}});
    }

    /**
     * Opens a constructor with exactly the given parameter types, even a non-public one. Any
     * reflection or constructor failure is rethrown unchecked, so the test fails at the call.
     */
    private static Object newInstance(Class<?> cls, Class<?>[] types, Object[] args) {
        try {
            Constructor<?> make = cls.getDeclaredConstructor(types);
            make.setAccessible(true);
            return make.newInstance(args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A proxy as the engine makes one: a second of sound at 22050 frames a second. */
    private static SoundDataProxy proxy(String name) {
        return (SoundDataProxy) newInstance(SoundDataProxy.class,
                new Class<?>[] {String.class, int.class, int.class, long.class, long.class},
                new Object[] {name, 22050, 22050, 0L, 0L});
    }

    @Test
    public void soundPlaysStopsAndIsReclaimedWhenFinished() {
        assertArrayEquals(new int[] {2, 3, 4}, sounds.getLimits());
        sounds.bufferData(1, proxy("jump.wav"));
        // With no player in use, the lowest index, 0, is handed out.
        int player = sounds.obtainUnusedPlayer();
        assertEquals(0, player);
        assertTrue(sounds.play(player, 1));
        assertFalse(sounds.hasStopped(player));
        // A positive stream id shows that the backend accepted the play.
        assertTrue(sounds.players[player].streamId > 0);

        // After the full second of sound, hasStopped turns true and player 0 counts as free again,
        // so it is handed out again.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        assertTrue(sounds.hasStopped(player));
        assertEquals(0, sounds.obtainUnusedPlayer());
        // release drops the players array as a whole, not just its entries.
        sounds.release();
        assertNull(sounds.players);
    }

    @Test
    public void buffersLoadFromOneBasedIdsAndNullUnloads() {
        // Buffer ids are one-based and run from 1 to 3, so ids 0 and 4 are ignored and every name
        // stays null.
        sounds.bufferData(0, proxy("jump.wav"));
        sounds.bufferData(4, proxy("jump.wav"));
        assertArrayEquals(new String[3], sounds.bufferNames);
        // Id 3 maps to slot 2.
        sounds.bufferData(3, proxy("jump.wav"));
        assertEquals("jump.wav", sounds.bufferNames[2]);
        // A null proxy unloads the slot.
        sounds.bufferData(3, null);
        assertNull(sounds.buffers[2]);
    }

    @Test
    public void playersRunOutAndAMissingBufferFreesThePlayer() {
        assertEquals(0, sounds.obtainUnusedPlayer());
        assertEquals(1, sounds.obtainUnusedPlayer());
        // Once both players are taken, the call returns -1 instead of reusing one.
        assertEquals(-1, sounds.obtainUnusedPlayer());
        // Buffer 2 was never loaded, so play fails and sets player 1's state back to 0. That makes
        // player 1 obtainable again.
        assertFalse(sounds.play(1, 2));
        assertEquals(0, sounds.players[1].state);
        assertEquals(1, sounds.obtainUnusedPlayer());
    }

    @Test
    public void pausedTimeIsNotPlayTime() {
        sounds.bufferData(1, proxy("jump.wav"));
        int player = sounds.obtainUnusedPlayer();
        sounds.play(player, 1);
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        sounds.pause(player);
        // Pausing clears active, and time spent paused is not counted toward the one-second
        // length.
        assertFalse(sounds.players[player].active);
        ShadowSystemClock.advanceBy(Duration.ofMillis(800));
        sounds.resume(player);
        assertFalse(sounds.hasStopped(player));
        // The 5000 ms while the activity is paused are not counted either.
        runner.pause();
        ShadowSystemClock.advanceBy(Duration.ofMillis(5000));
        runner.resume();
        // The resume itself runs a few frames: 300 + 600 ms and those, short of the second.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        // Play time is 300 ms plus 600 ms plus the frames run during resume, which is still under
        // 1000 ms. Player 0 is still busy, so the next free index is 1.
        assertFalse(sounds.hasStopped(player));
        assertEquals(1, sounds.obtainUnusedPlayer());
        // This last 100 ms takes play time past the one-second length.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        assertTrue(sounds.hasStopped(player));

        // stop ends the sound at once, without waiting for the clock.
        sounds.play(player, 1);
        sounds.setVolume(player, 0.5f);
        sounds.stop(player);
        assertTrue(sounds.hasStopped(player));
    }

    @Test
    public void waitOnBufferReturnsOnceLoadedOrForNoBuffer() throws Exception {
        // Waiting on an id whose buffer was never loaded returns at once.
        sounds.waitOnBuffer(2);
        sounds.bufferData(1, proxy("jump.wav"));
        // The backend's private SoundPool is reached by reflection so that its shadow can report
        // the file as loaded. The path given is cacheDir/audio/jump.wav, the name the proxy was
        // given.
        Field poolField = sounds.backend.getClass().getDeclaredField("pool");
        poolField.setAccessible(true);
        SoundPool pool = (SoundPool) poolField.get(sounds.backend);
        shadowOf(pool).notifyPathLoaded(
                new java.io.File(new java.io.File(Gateway.getActivity().getCacheDir(), "audio"), "jump.wav").getPath(),
                true);
        long before = System.nanoTime();
        sounds.waitOnBuffer(1);
        // Once the load is reported, the wait must end within a second.
        assertTrue(System.nanoTime() - before < 1_000_000_000L);
    }
}
