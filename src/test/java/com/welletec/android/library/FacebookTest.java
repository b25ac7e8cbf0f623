/*
 * Calls FacebookManager the way the engine does, against fakes of the SDK's Session, Request and
 * WebDialog under Robolectric, and checks the engine calls each step produces. Request.graph holds
 * responses by Graph path, Request.failing lists paths that fail, and Request.executed records the
 * requests sent. Before each test, those three and the active session are cleared, and the manager
 * is initialised against the new activity. Engine calls are read through calls(), which drains the
 * main looper and then empties the log, so each check sees only the calls made since the previous
 * one.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.welletec.android.agentdash.RunnerActivity;

import engine.EngineCalls;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Facebook, called as the engine calls it. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    private RunnerActivity activity;
    private final FacebookManager facebook = FacebookManager.getInstance();

    @Before
    public void startRunner() {
        Session.setActiveSession(null);
        Request.graph.clear();
        Request.failing.clear();
        Request.executed.clear();
        activity = Robolectric.buildActivity(RunnerActivity.class).setup().get();
        facebook.initialise("app-id");
        EngineCalls.calls.clear();
    }

    private List<String> calls() {
        shadowOf(Looper.getMainLooper()).idle();
        // Copied before the log is cleared, so the returned list does not empty along with it.
        List<String> calls = List.copyOf(EngineCalls.calls);
        EngineCalls.calls.clear();
        return calls;
    }

    /**
     * Logs in with no saved token: the manager starts the login activity for a result, and the
     * test answers it with an access token.
     */
    private void logIn() {
        facebook.login(false);
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Session.ACTION_LOGIN, login.getAction());
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra(Session.EXTRA_ACCESS_TOKEN, "token-1"));
    }

    @Test
    public void playerLogsInQueriesAndLogsOut() throws Exception {
        logIn();
        assertEquals(List.of("sli", "clia [null]"), calls());
        assertEquals("token-1", facebook.getAccessToken());
        assertEquals("app-id", facebook.getAppID());
        // Logging in again while the session is open reports the same two calls again.
        facebook.login(false);
        assertEquals(List.of("sli", "clia [null]"), calls());

        // Of three rows, the one without a uid is skipped and the missing name comes back as null,
        // giving two results between the start and end calls.
        Request.graph.put("/fql", new JSONObject(
                "{\"data\":[{\"uid\":\"1\",\"name\":\"Ann\"},{\"name\":\"no id\"},{\"uid\":\"2\"}]}"));
        facebook.startFQLQuery(new String[] {"uid", "name"}, "user WHERE uid = me()");
        assertEquals(List.of("frs", "fr [[1, Ann]]", "fr [[2, null]]", "fre"), calls());
        // The query is built from the columns joined with commas, followed by FROM and the given
        // clause.
        assertEquals("SELECT uid, name FROM user WHERE uid = me()",
                Request.executed.get(0).getParameters().getString("q"));

        facebook.logout();
        assertEquals(List.of("slo", "cloa [null]"), calls());
        assertNull(facebook.getAccessToken());
        assertNull(facebook.getAppID());
    }

    @Test
    public void savedTokenIsMigratedAndAnExpiredOneDropped() {
        // A token saved an hour ahead of expiry is taken over by login(true) and then removed from
        // the preferences.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putString("FBAccessTokenKey", "saved")
                .putLong("FBExpirationDateKey", System.currentTimeMillis() + 3_600_000).commit();
        facebook.login(true);
        assertEquals(List.of("sli", "sli", "clia [null]"), calls());
        assertEquals("saved", facebook.getAccessToken());
        assertFalse(activity.getPreferences(Context.MODE_PRIVATE).contains("FBAccessTokenKey"));

        facebook.logout();
        calls();
        // An expiry of 1000 ms after the epoch has long passed, so the saved token is dropped, no
        // login activity starts and only the state callback is reported.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putString("FBAccessTokenKey", "old")
                .putLong("FBExpirationDateKey", 1000).commit();
        facebook.login(true);
        assertEquals(List.of("clia [null]"), calls());
        assertFalse(activity.getPreferences(Context.MODE_PRIVATE).contains("FBExpirationDateKey"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void logoutWhenClosedReportsAtOnce() {
        facebook.logout();
        assertEquals(List.of("slo", "cloa [null]"), calls());
    }

    @Test
    public void dialogsReportTheirOutcomeAndAnUnknownTypeIsRefused() {
        // A completed dialog reports the keys of its result bundle, here post_id; a cancel and a
        // failure each report their own call; an unknown type is refused at once.
        facebook.presentDialog("feed", "Hello", new Bundle());
        WebDialog feed = (WebDialog) ShadowDialog.getLatestDialog();
        assertEquals("Hello", feed.parameters.getString("message"));
        Bundle posted = new Bundle();
        posted.putString("post_id", "42");
        feed.completeWith(posted);
        facebook.presentDialog("request", null, new Bundle());
        ((WebDialog) ShadowDialog.getLatestDialog()).cancelByUser();
        facebook.presentDialog("request", null, new Bundle());
        ((WebDialog) ShadowDialog.getLatestDialog()).failWith("page failed");
        facebook.presentDialog("invite", null, new Bundle());
        assertEquals(List.of("dir [[post_id]]", "dis", "des",
                "cdip [Error in FacebookManager: unrecognised dialog type.]"), calls());
    }

    @Test
    public void deleteAndQueryNeedASessionAndReportErrors() throws Exception {
        // Without a session the delete fails at once with an error message.
        facebook.startDeletionRequest("/request-1");
        assertEquals(List.of("cder [Error in FacebookWrapper: no active session for delete request]"), calls());
        logIn();
        calls();
        Request.graph.put("/request-1", new JSONObject("{\"success\":true}"));
        // The first delete reports a null error; the second reports an unknown-path error for the
        // same path.
        facebook.startDeletionRequest("/request-1");
        facebook.startDeletionRequest("/request-1");
        Request.failing.add("/fql");
        facebook.startFQLQuery(new String[] {"uid"}, "user");
        assertEquals(List.of("cder [null]", "cder [Unknown path /request-1]", "cfq [An unknown error occurred]"),
                calls());
    }

    @Test
    public void failedLoginShowsTheAlertAndReportsOnce() {
        facebook.login(false);
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled login reports a logout state change and the abort message, and shows an
        // alert.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("slo", "clia [Log in attempt aborted.]"), calls());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        // After the alert is dismissed, a repeated cancelled result reports nothing more.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(calls().isEmpty());
    }
}
