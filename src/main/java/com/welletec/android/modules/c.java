/*
 * Connects the game to Google Play Games. Awake checks that Play services is available and, if it
 * is, registers a lifecycle actor that builds a GoogleApiClient with the Games API and tracks
 * sign-in state; if it is not, Awake shows the services error dialog. The actor connects on start
 * when automatic sign-in is allowed. It reports connection success, failure and player details to
 * the Unity object GoogleServicesManager, and keeps a count of cancelled sign-ins in shared
 * preferences that decides whether later launches sign in automatically. The static score,
 * achievement and UI entry points share the static client and return early while it is null.
 */
package com.welletec.android.modules;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.fatapptrunk.UnityHelper;
import com.welletec.fatapptrunk.lifecycle.DefaultLifecycleActor;
import com.welletec.android.trunk.lifecycle.LifecycleActor;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.example.games.basegameutils.BaseGameUtils;

import java.util.Locale;

// Bridges Google Play Games services to Unity.
public class c {

    /**
     * Gates the single Unity message about a completed achievement: Awake and each submit call set
     * it true, and innerSubmitAchievement clears it after the first message it sends.
     */
    protected static boolean mAchievementSendUnityMessageOnComplete;


    // Automatic sign-in stops once the user has cancelled sign-in this many times.
    private final static int kCancellationsBeforeStoppingAutoSignIn = 1;


    /**
     * Request code handed to the Play services error dialog that Awake shows.
     */
    public final static int errorDialogRequestCode = 262146;
    /**
     * Request code passed to the sign-in resolution; onActivityResult matches results against it.
     */
    public final static int signInRequestCode = 262145;
    /**
     * Shared by the actor and the static entry points; null until the actor's onCreate builds it
     * and again after its onDestroy.
     */
    protected static GoogleApiClient mGoogleApiClient;


    /**
     * Owns the client's lifecycle and the sign-in state: three flags record why a connect was
     * started, and onConnectionFailed reads them to choose between resolving the failure with the
     * sign-in UI and only reporting it.
     */
    private static class MyLifecycleActor extends DefaultLifecycleActor implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

        private final static String kCanceledSignInCounterKey = "canceledSignInCounter";


        /**
         * Returns the stored count of cancelled sign-ins, or 0 when none has been saved.
         */
        int getCanceledSignInCounter() {
            return getSharedPrefs().getInt(kCanceledSignInCounterKey, 0);
        }


        /**
         * Read-modify-write of the stored counter; commit writes synchronously, so the new value
         * is saved before the method returns. At Integer.MAX_VALUE, v + 1 wraps to a negative
         * number, so v < v + 1 is false and the stored value stays at the maximum.
         */
        int incrementCanceledSignInCounter() {
            int v = getCanceledSignInCounter();
            SharedPreferences.Editor e = getSharedPrefs().edit();
            // Only increment while it does not overflow.
            if (v < v + 1) {
                v++;
            }
            e.putInt(kCanceledSignInCounterKey, v);
            e.commit();
            return v;
        }


        /**
         * Called when the player asks to sign in, so that later launches sign in automatically
         * again.
         */
        void resetCanceledSignInCounter() {
            SharedPreferences.Editor e = getSharedPrefs().edit();
            e.putInt(kCanceledSignInCounterKey, 0);
            e.commit();
        }


        // True when we have requested sign-in by actually tapping the Google button.
        protected boolean mSignInRequested = false;
        /**
         * True while a resolution started by onConnectionFailed is outstanding; onActivityResult
         * clears it when the sign-in result arrives.
         */
        protected boolean mResolvingConnectionFailure = false;
        /**
         * Allows connecting without a tap. It is set from the stored counter at creation, cleared
         * after a sign-out or a resolution attempt, and set again when the sign-in activity
         * returns RESULT_OK.
         */
        protected boolean mAutoStartSignInFlow = false;


        @Override
        public void onCreate(Bundle savedInstance) {
            // With a threshold of 1, only a stored count of 0 enables auto sign-in. One
            // cancellation or sign-out stops later launches from connecting until the player taps
            // sign-in, which resets the count.
            mAutoStartSignInFlow = getCanceledSignInCounter() < kCancellationsBeforeStoppingAutoSignIn;

            // Create the Google API Client with access to Games
            mGoogleApiClient = new GoogleApiClient.Builder(Lifecycle.gActivity)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                    .build();

            // Registers the client with a delegate. Its sign-in callback clears the cancellation
            // count and connects; its sign-out callback signs out of Games, counts the sign-out as
            // a cancellation and disconnects.
            FatAppSocialGaming.getInstance().initialise(mGoogleApiClient, new FatAppSocialGaming.ApiClientDelegate() {
                @Override
                public void beginUserInitiatedSignIn() {
                    // The player asked to sign in!
                    //
                    resetCanceledSignInCounter();

                    // Marks this connect as user-requested, so a failure on it may be resolved
                    // with the sign-in UI.
                    mSignInRequested = true;
                    mGoogleApiClient.connect();
                }
                @Override
                public void beginUserInitiatedSignOut() {
                    // Games.signOut runs while the client is still connected, and disconnect
                    // follows it; clearing the auto flag stops onStart from reconnecting in this
                    // session.
                    Games.signOut(mGoogleApiClient);
                    incrementCanceledSignInCounter();
                    mAutoStartSignInFlow = false;
                    mGoogleApiClient.disconnect();
                }
            });
        }


        @Override
        public void onDestroy() {
            // Once the static client is null, every static entry point returns early.
            mGoogleApiClient = null;
            FatAppSocialGaming.getInstance().shutdown();
        }


        @Override
        public void onStart() {
            // Connects only when auto sign-in is allowed; otherwise the player must tap sign-in,
            // which connects through the delegate.
            if(mAutoStartSignInFlow) {
                mGoogleApiClient.connect();
            }
        }


        @Override
        public void onStop() {
            // Disconnects only a connected client, so a client that never connected is left alone.
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        }


        @Override
        public void onConnected(Bundle connectionHint) {
            FatAppSocialGaming.getInstance().onSignInSucceeded();

            // Unity gets the signed-in state at once, before the player icon loads; "1" here and
            // "0" in onConnectionFailed carry that state.
            UnityHelper.sendMessage("GoogleServicesManager","refreshSignInState","1");
            Player p = Games.Players.getCurrentPlayer(mGoogleApiClient);
            final String displayName = p.getDisplayName();
            final String playerId = p.getPlayerId();

            // The success message waits for the icon conversion, so it reaches Unity after
            // refreshSignInState; the id and name are captured as finals for the callback.
            FatAppSocialGaming.getInstance().loadAndConvertPlayerIcon(p, new FatAppSocialGamingBase.OnIconDrawableConvertedLoadedListener() {
                @Override
                public void onImageConverted(final String iconAsString) {
                    // Sizes the builder for the icon plus 256 characters for the id, the name and
                    // the separators. The message reads playerId,displayName,icon, and
                    // StringBuilder appends a null icon as the text null.
                    int strLen = 256;
                    if(iconAsString != null) {
                        strLen += iconAsString.length();
                    }
                    StringBuilder sb = new StringBuilder(strLen);
                    sb.append(playerId); sb.append(',');
                    sb.append(displayName); sb.append(',');
                    sb.append(iconAsString);
                    UnityHelper.sendMessage("GoogleServicesManager", "onAuthenticationSuccess", sb.toString());
                }
            });
        }


        @Override
        public void onConnectionSuspended(int cause) {
            // Attempt to reconnect.
            mGoogleApiClient.connect();
        }


        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // A failure that arrives while a resolution is outstanding is passed on without
            // showing the sign-in UI again.
            if (mResolvingConnectionFailure) {
                FatAppSocialGaming.getInstance().onSignInFailureNotResolved();
            } else  {
                UnityHelper.sendMessage("GoogleServicesManager","refreshSignInState","0");
				
				UnityHelper.sendMessage("GoogleServicesManager","onAuthenticationFailed","");

                // When neither a tap nor an allowed auto sign-in started this connect, the failure
                // is only reported to Unity.
                if (mSignInRequested || mAutoStartSignInFlow) {
                    // Only try to resolve the failure once per connect flow.
                    mSignInRequested = false;
                    // Both flags are cleared before resolving. The boolean that
                    // resolveConnectionFailure returns becomes mResolvingConnectionFailure, which
                    // decides how the next failure is handled.
                    mAutoStartSignInFlow = false;

                    // Attempt to resolve the connection failure using BaseGameUtils. The R.string.
                    // gamehelper_sign_in_other_error value is shown as a generic error
                    mResolvingConnectionFailure = BaseGameUtils.resolveConnectionFailure(Lifecycle.gActivity,
                            mGoogleApiClient, connectionResult, c.signInRequestCode,
                            Lifecycle.gActivity.getString(com.welletec.modules.socialframework.R.string.gamehelper_sign_in_other_error));
                }
            }
        }


        @Override
        public void onActivityResult(int requestCode, int responseCode, Intent intent) {
            // Here we expect to retrieve the sign-in results from the sign-in activity it brought up.
            if (requestCode == c.signInRequestCode) {
                // Any result from the sign-in activity ends the resolution, so both flags are
                // cleared before the response is examined.
                mSignInRequested = false;
                mResolvingConnectionFailure = false;

                // RESULT_OK sets the auto flag and connects, so a failure on this connect can be
                // resolved again. RESULT_CANCELED raises the stored count, which turns off auto
                // sign-in on later launches. Any other code shows the generic error.
                if (responseCode == Activity.RESULT_OK) {
                    // The user has signed in, but the connection to GPGS hasn't been
                    // established yet, so make it now.
                    mAutoStartSignInFlow = true;
                    mGoogleApiClient.connect();
                } else if (responseCode == Activity.RESULT_CANCELED) {
                    // The user cancelled the sign-in flow, or pressed the back button.
                    //
                    incrementCanceledSignInCounter();

                    FatAppSocialGaming.getInstance().onSignInCanceled();
                } else {
                    BaseGameUtils.showActivityResultError(Lifecycle.gActivity, requestCode, responseCode, com.welletec.modules.socialframework.R.string.gamehelper_sign_in_other_error);

                    FatAppSocialGaming.getInstance().onSignInFailureNotResolved();
                }
            } else if(FatAppSocialGaming.getInstance().isSignOutActivityResult(requestCode, responseCode)) {
                // User signed out normally.
                //
                incrementCanceledSignInCounter();
                // Stops this session from reconnecting in onStart, as the stored count does for
                // later launches.
                mAutoStartSignInFlow = false;
            }
        }


    }


    /**
     * Mode 0 is MODE_PRIVATE. Lifecycle.gApplicationContext must already be set, which a.p does.
     */
    private static SharedPreferences getSharedPrefs() {
        // Stores the cancelled sign-in counter.
        //
        return Lifecycle.gApplicationContext.getSharedPreferences("ffgoogleservicesmanager", 0/*MODE_PRIVATE*/);
    }




    /**
     * The actor is registered on the handler's thread while the caller blocks until that is done,
     * so Awake must not be called on the handler's own thread, or the posted task never runs and
     * the wait never ends.
     */
    public static void Awake(boolean debug) {
        mAchievementSendUnityMessageOnComplete = true;

        // Any result other than SUCCESS skips the actor, so the client stays null and every static
        // entry point does nothing.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Lifecycle.gActivity);
        if(resultCode == ConnectionResult.SUCCESS) {
		    final LifecycleActor actor = new MyLifecycleActor();
			
			final Object monitor = new Object();
			// A one-element array lets the posted Runnable set a flag that the waiting thread
			// reads; both sides touch it only while holding monitor.
			final boolean [] ready = { false };
			Lifecycle.gHandler.post(new Runnable() {
				public void run() {
					Lifecycle.gActors.addActor(actor);
					synchronized(monitor) {
						ready[0] = true;
						monitor.notify();
					}
				}
			});
			
			synchronized(monitor) {
				// The loop rechecks ready, so a notify that runs before wait is not lost and a
				// spurious wakeup waits again; an interrupt is printed and the wait continues.
				while(!ready[0]) {
					try { monitor.wait(); } catch (InterruptedException e) { e.printStackTrace(); }
				}
			}
	    } else {
            // Google Play services is not available; show the error dialog on the UI thread, as
            // Awake is called from the game's thread.
            Lifecycle.gHandler.post(new Runnable() {
                public void run() {
                    // Builds the dialog from the availability code that was checked above.
                    final Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, Lifecycle.gActivity, errorDialogRequestCode);
                    // An error the player cannot fix has no dialog.
                    if (dialog != null) dialog.show();
                }
            });
        }
    }

    /**
     * Returns at once when the client is missing or not connected, and Unity then gets neither
     * score message. additional_data is sent as the score tag in decimal text.
     */
    public static void SubmitScore(final String category, final int score, int additional_data) {
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected())
            return;

        PendingResult<Leaderboards.SubmitScoreResult> result = Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, category, score, Integer.toString(additional_data));
        result.setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() {

            @Override
            public void onResult(Leaderboards.SubmitScoreResult res) {
                // Any status other than STATUS_OK is logged and reported as a failure. On success,
                // Unity gets category,score: a category X with score 1500 gives X,1500.
                if(res.getStatus().getStatusCode() != GamesStatusCodes.STATUS_OK) {
                    Log.d("FatApp", "Error when submitting score: " + res.getStatus());
                    UnityHelper.sendMessage("GoogleServicesManager", "onSubmitScoreFailed", "");
                } else {
                    // include information which identifies which leaderboard the score was submitted to.
                    String sargs = category + "," + score;
                    UnityHelper.sendMessage("GoogleServicesManager", "onSubmitScoreSuccess", sargs);
                }

                // Releases the result on both paths once its status has been read.
                res.release();
            }
        });
    }

    /**
     * Acts only at 100 or above. Values over 100 are clamped, so 150 unlocks the achievement and
     * reports 100.000000; values below 100 send nothing.
     */
    private static void innerSubmitAchievement(String achievementId, double percentage) {
        if (percentage > 100.0)
            percentage = 100.0;
        if (percentage >= 100.0) {
            Games.Achievements.unlock(mGoogleApiClient, achievementId);

            // A null Locale applies no localization, so %f gives a dot and six decimals, as in
            // id,100.000000.
            String sdata = achievementId + "," + String.format((Locale)null, "%f", percentage);
            if(mAchievementSendUnityMessageOnComplete) {
                // Notify Unity only once per submission call.
                UnityHelper.sendMessage("GoogleServicesManager", "onAchievementProgressChanged", sdata);
                mAchievementSendUnityMessageOnComplete = false;
            }
         }
    }

    /**
     * Re-arms the one-shot Unity message even when the client is not connected; the submission
     * itself needs a connected client.
     */
    public static void SubmitAchievement(String identifier, double percentComplete)
    {
        if (mGoogleApiClient != null) {
            mAchievementSendUnityMessageOnComplete = true;
            if (mGoogleApiClient.isConnected())
                innerSubmitAchievement(identifier, percentComplete);
        }
    }
	

    /**
     * Takes two parallel comma-separated lists. With "a,b" and "100,40", a is unlocked and
     * reported and b sends nothing. The flag is set once before the loop, so only the first
     * completed achievement in a batch sends a Unity message. An empty id list does nothing.
     */
    public static void SubmitAchievementsBatch(String achievements, String percentages) {
        if(mGoogleApiClient != null) {
            mAchievementSendUnityMessageOnComplete = true;
            if( !achievements.isEmpty() && mGoogleApiClient.isConnected() ) {
                // update all achievements individually
                String[] achievementArray = achievements.split(",");
                String[] percentageArray = percentages.split(",");

                int len = achievementArray.length;
                for (int i = 0; i < len; ++i) {
                    // The i-th percentage belongs to the i-th id; the loop runs over the number of
                    // ids.
                    double percent = Double.valueOf(percentageArray[i]);
                    innerSubmitAchievement(achievementArray[i], percent);
                }
            }
        }
    }
	

    /**
     * The sign-in, sign-out, leaderboard and achievements entry points do nothing until the actor
     * has built the client.
     */
    public static void StartSignIn() {
        if( mGoogleApiClient != null ) {
            FatAppSocialGaming.getInstance().userInitiatedSignIn();
        }
    }


    public static void StartSignOut()
    {
        if( mGoogleApiClient != null ) {
            FatAppSocialGaming.getInstance().userInitiatedSignOut();
        }
    }

    public static void StartLeaderboardActivity(String leaderboardId) {
        if( mGoogleApiClient != null ) {
            FatAppSocialGaming.getInstance().showLeaderboard(leaderboardId);
        }
    }

    public static void StartAchievementsActivity() {
        if( mGoogleApiClient != null ) {
            FatAppSocialGaming.getInstance().showAchievements();
        }
    }

}
