/*
 * Checks the app shell with Robolectric. The launcher activity must start FFPlayerActivityStub and
 * finish, and a revived game activity that is not the task root must cancel itself.
 * FatApp.showShareSheet must build a chooser. share opens the game activity, which becomes
 * UnityPlayer.currentActivity, then calls showShareSheet, drains the main looper and returns the
 * chooser. shared pulls out the wrapped send intent.
 */
package com.welletec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;
import com.welletec.FFPlayerActivityStub;
import com.welletec.android.trunk.LaunchTopActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launcher and the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    @Test
    public void launcherStartsTheGameActivityAndFinishes() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LaunchTopActivity top = Robolectric.buildActivity(LaunchTopActivity.class, launcher).setup().get();
        Intent next = shadowOf(top).getNextStartedActivity();
        assertEquals(FFPlayerActivityStub.class.getName(), next.getComponent().getClassName());
        assertTrue(top.isFinishing());
    }

    @Test
    public void revivedActivityOutsideTheTaskRootIsCancelled() {
        ActivityController<FFPlayerActivityStub> revived = Robolectric.buildActivity(FFPlayerActivityStub.class);
        // Set before create, so creation already sees an activity that is not the task root.
        shadowOf(revived.get()).setIsTaskRoot(false);
        revived.create();
        assertTrue(revived.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(revived.get()).getResultCode());
    }

    private Intent share(String text, String subject, String image, String url) {
        Activity game = Robolectric.buildActivity(FFPlayerActivityStub.class).setup().get();
        assertEquals(game, UnityPlayer.currentActivity);
        FatApp.showShareSheet(text, subject, image, url);
        // Idling the looper runs the share work, so the chooser has been started before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    private static Intent shared(Intent chooser) {
        // This two-argument getParcelableExtra exists only from API level 33.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    @Test
    public void textAndUrlAreSharedWithTheTextTitle() {
        // Text and URL are joined with one space, so "Hi" and "x.y" give "Hi x.y"; with no text
        // the URL stands alone.
        Intent chooser = share("Hi", "Subject", null, "x.y");
        assertEquals("Hi x.y", shared(chooser).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Subject", shared(chooser).getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Send text to…", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        assertEquals("text/plain", shared(chooser).getType());

        assertEquals("x.y", shared(share(null, null, null, "x.y")).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void imageIsWrittenToTheCacheAndSharedAsAStream() {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        // Base64 flag 0 is DEFAULT. Four bytes are enough, since the test only compares the cache
        // file's length with the decoded byte count.
        Intent chooser = share("Look", null, Base64.encodeToString(png, 0), null);
        Uri stream = shared(chooser).getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content", stream.getScheme());
        // The image is shared through a content URI that points at the file in the cache's images
        // folder.
        assertTrue(stream.getPath().endsWith("screenshot_image.png"));
        assertEquals("Send image to…", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        File written = new File(UnityPlayer.currentActivity.getCacheDir(), "images/screenshot_image.png");
        assertEquals(png.length, written.length());
    }

    @Test
    public void withoutProvidersAnImageShareGoesOnWithoutAStream() {
        // Clearing the package's providers leaves no content URI to hand out; the share must still
        // go ahead with the text alone.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).providers = null;
        Intent chooser = share("Look", null, Base64.encodeToString(new byte[] {1}, 0), null);
        assertNull(shared(chooser).getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertEquals("Look", shared(chooser).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void nothingToShareGetsTheUnknownTitle() {
        Intent chooser = share(null, null, null, null);
        // With nothing given, no text extra is set and the generic title is used.
        assertNull(shared(chooser).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Send to…", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
    }
}
