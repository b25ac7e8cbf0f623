/*
 * Drives DraraTixVideoPlayerActivity through Robolectric's ActivityController. open builds the
 * activity, with or without the VIDEO_URL extra, and runs it to resumed. fragment finds the
 * VideoPlayerFragment by its simple class name as tag. lastState reads the last progress state
 * from the fragment's tracker. The tests cover playback in the container view, recreation, a
 * missing URL, and which lifecycle steps are reported.
 */
package com.draratix.android.sdk.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.draratix.android.R;
import com.draratix.android.sdk.analytics.AdProgressState;
import com.draratix.android.sdk.tracking.AdProgressTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The video player screen. */
@RunWith(RobolectricTestRunner.class)
public class DraraTixVideoPlayerActivityTest {

    private static final String URL = "http://127.0.0.1/ad.mp4";

    private static ActivityController<DraraTixVideoPlayerActivity> open(String url) {
        Intent intent = new Intent();
        if (url != null) {
            intent.putExtra("com.draratix.android.VIDEO_URL", url);
        }
        return Robolectric.buildActivity(DraraTixVideoPlayerActivity.class, intent).setup();
    }

    private static VideoPlayerFragment fragment(DraraTixVideoPlayerActivity activity) {
        return (VideoPlayerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(VideoPlayerFragment.class.getSimpleName());
    }

    private static AdProgressState lastState(DraraTixVideoPlayerActivity activity) {
        // Drains the main looper first, so any posted reports have run before the state is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((AdProgressTracker) fragment(activity).adProgressTracker()).getLastState();
    }

    @Test
    public void urlIsPlayedInTheContainer() {
        DraraTixVideoPlayerActivity activity = open(URL).get();
        VideoPlayerFragment fragment = fragment(activity);
        assertEquals(URL, fragment.getUrl());
        VideoView video = (VideoView) fragment.getView();
        // The fragment's VideoView must sit directly inside the activity's player container.
        assertSame(activity.findViewById(R.id.draratix_video_player_parent), video.getParent());
        assertEquals(URL, shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
    }

    @Test
    public void recreatedActivityFinishesWithoutASecondFragment() {
        // After recreation the activity finishes and the fragment manager still holds exactly one
        // fragment, not a second one.
        ActivityController<DraraTixVideoPlayerActivity> controller = open(URL).recreate();
        assertTrue(controller.get().isFinishing());
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void withoutUrlItFinishesAtOnce() {
        DraraTixVideoPlayerActivity activity = open(null).get();
        assertTrue(activity.isFinishing());
        // Without a URL the activity finishes and never adds the fragment.
        assertEquals(0, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void backgroundAndReturnAreReportedButNotTheFirstResumeOrAFinishingPause() {
        ActivityController<DraraTixVideoPlayerActivity> controller = open(URL);
        DraraTixVideoPlayerActivity activity = controller.get();
        // The first resume after setup must report nothing.
        assertNull(lastState(activity));
        controller.pause().stop();
        assertEquals(AdProgressState.BACKGROUNDED, lastState(activity));
        controller.restart().start().resume();
        assertEquals(AdProgressState.INPROGRESS, lastState(activity));
        activity.finish();
        // A pause while finishing must leave the state at INPROGRESS rather than report
        // BACKGROUNDED.
        controller.pause();
        assertEquals(AdProgressState.INPROGRESS, lastState(activity));
    }
}
