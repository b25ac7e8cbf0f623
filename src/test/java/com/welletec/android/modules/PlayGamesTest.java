/*
 * Checks Play Games sign-in, scores, achievements and their screens. Each test sets the static
 * Games and GooglePlayServicesUtil state, starts a GameRun, and calls the entry points the game's
 * scripts call. It then reads the messages recorded in UnityPlayer.sent and the activities started
 * for a result on the game. The helper unity() clears the record each time it is read, and
 * started() consumes one started activity, so the checks only see what happened since the previous
 * read.
 */
package com.welletec.android.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.unity3d.player.UnityPlayer;
import com.welletec.fatapptrunk.GameRun;
import com.welletec.fatapptrunk.UnityThread;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Play games, called as the game's scripts call it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayGamesTest {

    private GameRun run;
    private Activity game;

    @Before
    public void startGame() {
        // The game-services state is static, so it is reset before the run starts.
        Games.signedIn = false;
        Games.player = new Player("p1", "Ann", null);
        Games.leaderboards.clear();
        Games.scores.clear();
        Games.unlocked.clear();
        GooglePlayServicesUtil.availability = ConnectionResult.SUCCESS;
        run = new GameRun();
        game = run.game;
        // Cleared after the run starts so that messages from startup are not counted.
        UnityPlayer.sent.clear();
    }

    @After
    public void stopGame() {
        run.stop();
    }

    /**
     * Runs Awake(false) on the UnityThread.
     */
    private static void awake() {
        UnityThread.run(() -> c.Awake(false));
    }

    private static void idle() {
        // Runs pending main-looper tasks. The tests idle after screen, sign-in and sign-out calls
        // before checking what those calls did.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Formats each recorded message as object.method argument, then clears the record.
     */
    private static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (String[] m : UnityPlayer.sent) {
            messages.add(m[0] + "." + m[1] + " " + m[2]);
        }
        UnityPlayer.sent.clear();
        return messages;
    }

    /**
     * Returns null when no activity was started for a result, which the tests use to show that no
     * sign-in or screen was started.
     */
    private IntentForResult started() {
        return shadowOf(game).getNextStartedActivityForResult();
    }

    private void answer(IntentForResult started, int resultCode) {
        shadowOf(game).receiveResult(started.intent, resultCode, null);
    }

    @Test
    public void signedInPlayerPlaysThroughEveryCall() throws Exception {
        // A 2x2 icon in four known colours is saved as a PNG, so the player's icon URI points to a
        // real file.
        Bitmap icon = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        icon.setPixels(new int[] {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE}, 0, 2, 0, 0, 2, 2);
        File iconFile = new File(game.getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(iconFile)) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Games.player = new Player("p1", "Ann", Uri.fromFile(iconFile));
        Games.signedIn = true;
        Games.leaderboards.add("lb");

        awake();
        List<String> messages = unity();
        assertEquals("GoogleServicesManager.refreshSignInState 1", messages.get(0));
        String success = messages.get(1);
        assertTrue(success.startsWith("GoogleServicesManager.onAuthenticationSuccess p1,Ann,"));
        // The icon travels as Base64 after the last comma of the success message. Decoding it must
        // give back the same four pixels, which lossless PNG allows.
        byte[] png = Base64.decode(success.substring(success.lastIndexOf(',') + 1), 0);
        Bitmap sent = BitmapFactory.decodeByteArray(png, 0, png.length);
        int[] pixels = new int[4];
        sent.getPixels(pixels, 0, 2, 0, 0, 2, 2);
        assertArrayEquals(new int[] {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE}, pixels);

        // Progress of 120 is reported as 100.000000. From the batch only a1 produces a message,
        // yet both a1 and a2 end up unlocked.
        c.SubmitScore("lb", 50, 7);
        c.SubmitAchievement("ach", 120);
        c.SubmitAchievementsBatch("a1,a2", "100,100");
        assertEquals(List.of("GoogleServicesManager.onSubmitScoreSuccess lb,50",
                "GoogleServicesManager.onAchievementProgressChanged ach,100.000000",
                "GoogleServicesManager.onAchievementProgressChanged a1,100.000000"), unity());
        assertEquals(Long.valueOf(50), Games.scores.get("lb"));
        assertTrue(Games.unlocked.containsAll(List.of("ach", "a1", "a2")));

        // The leaderboard screen is started with the leaderboard id in its leaderboard extra.
        c.StartLeaderboardActivity("lb");
        idle();
        IntentForResult leaderboard = started();
        assertEquals(FatAppSocialGaming.leaderboardRequestCode, leaderboard.requestCode);
        assertEquals("lb", leaderboard.intent.getStringExtra("leaderboard"));
        c.StartAchievementsActivity();
        idle();
        assertEquals(FatAppSocialGaming.achievementRequestCode, started().requestCode);

        // Sign-out reports state 0 and clears Games.signedIn.
        c.StartSignOut();
        idle();
        assertEquals(List.of("GoogleServicesManager.refreshSignInState 0"), unity());
        assertEquals(false, Games.signedIn);
    }

    @Test
    public void failedSignInIsResolvedOnceThenSucceeds() {
        // When not signed in, awake reports state 0 and a failed authentication, then starts a
        // sign-in activity with ACTION_SIGN_IN.
        awake();
        assertEquals(List.of("GoogleServicesManager.refreshSignInState 0",
                "GoogleServicesManager.onAuthenticationFailed "), unity());
        IntentForResult signIn = started();
        assertEquals(c.signInRequestCode, signIn.requestCode);
        assertEquals(ConnectionResult.ACTION_SIGN_IN, signIn.intent.getAction());

        // The services side is signed in before the OK result arrives, so the result reports state
        // 1.
        Games.signedIn = true;
        answer(signIn, Activity.RESULT_OK);
        assertEquals("GoogleServicesManager.refreshSignInState 1", unity().get(0));
    }

    @Test
    public void scoresAndAchievementsNeedAConnectionAndFullProgress() {
        awake();
        unity();
        // Before sign-in, the score and achievement calls send nothing.
        c.SubmitScore("lb", 1, 0);
        c.SubmitAchievement("ach", 100);
        assertTrue(unity().isEmpty());

        Games.signedIn = true;
        c.StartSignIn();
        idle();
        unity();
        // Once signed in, an unknown leaderboard fails, 99.9 is short of 100 so nothing unlocks,
        // and empty batch lists send nothing.
        c.SubmitScore("unknown", 1, 0);
        c.SubmitAchievement("half", 99.9);
        c.SubmitAchievementsBatch("", "");
        assertEquals(List.of("GoogleServicesManager.onSubmitScoreFailed "), unity());
        assertTrue(Games.unlocked.isEmpty());
    }

    /**
     * Replaces the run, then discards startup messages before calling awake, so the following
     * check sees only what awake sends.
     */
    private void restartGame() {
        run.stop();
        run = new GameRun();
        game = run.game;
        unity();
        awake();
    }

    @Test
    public void cancelledSignInStopsAutoSignInAndAScreenAskedForIsShownAfterSignIn() {
        awake();
        // After the first sign-in is cancelled, the next start neither sends messages nor starts a
        // sign-in.
        answer(started(), Activity.RESULT_CANCELED);
        restartGame();
        assertTrue(unity().isEmpty());
        assertNull(started());

        // Asking for the achievements screen while signed out starts a sign-in first. After an OK
        // result, the screen itself is started.
        c.StartAchievementsActivity();
        idle();
        IntentForResult signIn = started();
        assertEquals(c.signInRequestCode, signIn.requestCode);
        Games.signedIn = true;
        answer(signIn, Activity.RESULT_OK);
        IntentForResult achievements = started();
        assertEquals(FatAppSocialGaming.achievementRequestCode, achievements.requestCode);

        // signing out from inside the screen stops auto sign-in on the next start
        answer(achievements, 10001);
        restartGame();
        assertTrue(unity().isEmpty());
    }

    @Test
    public void withoutPlayServicesTheErrorDialogShows() {
        // With SERVICE_MISSING, awake shows an error dialog and a later sign-in request starts
        // nothing.
        GooglePlayServicesUtil.availability = ConnectionResult.SERVICE_MISSING;
        awake();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        c.StartSignIn();
        idle();
        assertNull(started());

        // an internal error (8) has no dialog that could fix it
        ShadowDialog.getLatestDialog().dismiss();
        GooglePlayServicesUtil.availability = 8;
        restartGame();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
