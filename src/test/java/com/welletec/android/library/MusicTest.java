/*
 * Plays music through the players that NativeGateway hands out. Robolectric's ShadowMediaPlayer
 * gives every source a 3000 ms duration, and the main looper's clock drives playback. play(ms)
 * advances that clock, so positions and track ends follow from the durations: 3100 ms is just past
 * the end of a track. Each test sets up a RunnerActivity first and releases the MusicInterface
 * afterwards.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welletec.android.agentdash.RunnerActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Music for the engine, started through NativeGateway's getters. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    private MusicInterface music;

    @Before
    public void startRunner() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Robolectric.buildActivity(RunnerActivity.class).setup();
        music = new MusicInterface(new int[] {1});
    }

    @After
    public void releaseMusic() {
        music.release();
    }

    private static void play(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playerPlaysPausesStopsSeeksAndKeepsItsSettings() {
        MusicPlayer player = (MusicPlayer) NativeGateway.getMusicPlayer("theme.ogg");
        player.setVolume(0.5f);
        player.setLoops(true);
        player.play();
        assertTrue(player.isPlaying());
        play(1000);
        // Time is in seconds, so 1000 ms of playback reads as about 1.0.
        assertEquals(1.0, player.getTime(), 0.05);
        player.pause();
        assertFalse(player.isPlaying());
        play(500);
        // While paused, the position holds even though the clock runs on.
        assertEquals(1.0, player.getTime(), 0.05);

        int firstHandle = player.handle;
        // stop resets the time to 0 and drops the media handle, so the next play opens a new
        // handle that keeps the volume and looping set earlier.
        player.stop();
        assertEquals(0.0, player.getTime(), 0.0);
        player.play();
        assertNotEquals(firstHandle, player.handle);
        assertTrue(player.handle > 0);
        assertEquals(0.5f, player.state.volume, 0f);
        assertTrue(player.state.looping);
        player.setTime(1.5);
        play(0);
        assertEquals(1.5, player.getTime(), 0.05);
        // Looping keeps the track playing well past its 3-second end.
        play(5000);
        assertTrue(player.isPlaying());
    }

    @Test
    public void playerStopsAtTheEndUnlessLoopingAndAFailedLoadNeverPlays() {
        MusicPlayer player = (MusicPlayer) NativeGateway.getMusicPlayer("theme.ogg");
        player.play();
        play(3100);
        assertFalse(player.isPlaying());

        MusicPlayer missing = (MusicPlayer) NativeGateway.getMusicPlayer("missing.ogg");
        // A file that fails to load never gets a handle, so play leaves the handle at 0.
        missing.play();
        assertEquals(0, missing.handle);
        player.release();
        assertEquals(0, player.handle);
    }

    @Test
    public void queueMovesOnAtEachEndAndLoopsTheLast() throws Exception {
        MusicQueuePlayer queue = (MusicQueuePlayer) ((Class<?>) NativeGateway.getMusicQueuePlayerClass())
                .getConstructor().newInstance();
        String[] tracks = {"theme.ogg", "music.zip.ogg", "level.bin"};
        // A start index of 7, past the three tracks, lands on the last one, index 2, with nothing
        // prepared next.
        queue.prepare(tracks, 0.8f, 7);
        assertEquals(2, queue.index);
        assertEquals(0, queue.nextHandle);

        // From index 0, the next track is prepared alongside the current one.
        queue.prepare(tracks, 0.8f, 0);
        int first = queue.currentHandle;
        assertTrue(queue.nextHandle > 0);
        queue.play();
        // Passing the first track's end switches the queue to another handle.
        play(3100);
        assertNotEquals(first, queue.currentHandle);
        assertEquals(2, queue.index);
        queue.pause();
        queue.setVolume(0.3f);
        queue.play();
        play(3100);
        // On the last track nothing is prepared next, and when it ends it keeps the same handle,
        // looping.
        assertEquals(0, queue.nextHandle);
        int last = queue.currentHandle;
        play(3100);
        assertEquals(last, queue.currentHandle);

        // release drops the handle array and the current handle.
        queue.release();
        assertNull(queue.handles);
        assertEquals(0, queue.currentHandle);
    }
}
