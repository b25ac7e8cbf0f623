/*
 * Single shared bridge to Google Play Games for sign-in, achievements, leaderboards and player
 * icons. initialise must run before any other call, because those calls use the client, the
 * delegate and the image manager directly; shutdown nulls all of them. Requests to show a screen
 * are posted to Lifecycle.gHandler. If the client is not connected, the request is stored and
 * sign-in is started through the delegate. onSignInSucceeded then replays what was stored, while a
 * cancelled or failed sign-in discards it.
 */
package com.welletec.android.modules;

import android.content.ActivityNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.fatapptrunk.UnityHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.common.images.ImageManager.OnImageLoadedListener;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.LinkedList;
import java.util.List;

public class FatAppSocialGaming extends FatAppSocialGamingBase {
	
	/**
	 * These evaluate to 0x4000A and 0x4000B, and isSignOutActivityResult recognizes results by
	 * them.
	 */
	public static final int achievementRequestCode = 0x40000 | 10;
	public static final int leaderboardRequestCode = 0x40000 | 11;
	
	public static interface ApiClientDelegate {
		void beginUserInitiatedSignIn();
		void beginUserInitiatedSignOut();
	}
	
	/**
	 * Created eagerly at class load, and getInstance always returns this instance.
	 */
	private static final FatAppSocialGaming gInstance = new FatAppSocialGaming();
	
	private GoogleApiClient mGoogleApiClient;
	private ApiClientDelegate mClientDelegate;
	private boolean mQueuedShowAchievements;
	private String mQueuedShowLeaderboard;
	
	private ImageManager mImageManager;
	/**
	 * Each pending icon listener stays referenced here until its own callback removes it.
	 */
	private List<OnImageLoadedListener> mImageLoadedListeners;
	
	public void initialise(GoogleApiClient googleApiClient, ApiClientDelegate apiClientDelegate) {
		mGoogleApiClient = googleApiClient;
		mClientDelegate = apiClientDelegate;
		mImageManager = ImageManager.create(Lifecycle.gActivity);
		mImageLoadedListeners = new LinkedList<OnImageLoadedListener>();
	}
	
	public void shutdown() {
		mGoogleApiClient = null;
		mClientDelegate = null;
		mImageManager = null;
		mImageLoadedListeners = null;
	}
	
	public boolean isSignOutActivityResult(int requestCode, int resultCode) {
		// True only for results from the achievements or leaderboard screen with resultCode 10001.
		// Results from any other request code give false.
		return (requestCode == achievementRequestCode || requestCode == leaderboardRequestCode) && resultCode == 10001;
	}
	
	public static FatAppSocialGaming getInstance() {
		return gInstance;
	}
	
	public void userInitiatedSignIn() {
		
		// This does nothing when the client is already connected.
		Lifecycle.gHandler.post(new Runnable() { public void run() {
			if (!mGoogleApiClient.isConnected()) {
				mClientDelegate.beginUserInitiatedSignIn();
			}
		}});
	}
	
	public void userInitiatedSignOut() {
		
		Lifecycle.gHandler.post(new Runnable() { public void run() {
			if (mGoogleApiClient.isConnected()) {
				mClientDelegate.beginUserInitiatedSignOut();
			}
			
			// Unity is told to refresh its sign-in state after every sign-out request, even when
			// the client was not connected.
			UnityHelper.sendMessage("GoogleServicesManager","refreshSignInState","0");
		}});
	}
	
	public void showLeaderboard(final String category) {
		
		Lifecycle.gHandler.post(new Runnable() { public void run() {
			if (!tryShowLeaderboard(category)) {
				// Only one leaderboard can be queued, so a later request replaces the earlier
				// category.
				mQueuedShowLeaderboard = category;
				mClientDelegate.beginUserInitiatedSignIn();
			}
		}});
	}
	
	public void reportAchievement(String identifier, float percentageComplete) {
		
		// This runs on the caller's thread, not the handler. Only 100 percent or more unlocks the
		// achievement, so partial progress is ignored. When the client is not connected, the
		// report is dropped rather than queued.
		if (percentageComplete >= 100.0f && mGoogleApiClient.isConnected()) {
			Games.Achievements.unlock(mGoogleApiClient, identifier);
		}
	}

	public void showAchievements() {
		
		Lifecycle.gHandler.post(new Runnable() { public void run() {
			if (!tryShowAchievements()) {
				mQueuedShowAchievements = true;
				mClientDelegate.beginUserInitiatedSignIn();
			}
		}});
	}
	
	public void onSignInCanceled() {
		mQueuedShowAchievements = false;
		mQueuedShowLeaderboard = null;
	}
	
	public void onSignInFailureNotResolved() {
		mQueuedShowAchievements = false;
		mQueuedShowLeaderboard = null;
	}
	
	/**
	 * Each flag is cleared before its screen is tried, so a failed attempt is not retried later.
	 * If both are queued, both screens are started, achievements first.
	 */
	public void onSignInSucceeded() {
		if (mQueuedShowAchievements) {
			mQueuedShowAchievements = false;
			tryShowAchievements();
		}
		
		if (mQueuedShowLeaderboard != null) {
			String category = mQueuedShowLeaderboard;
			mQueuedShowLeaderboard = null;
			tryShowLeaderboard(category);
		}
	}
	
	private boolean tryShowAchievements() {
		boolean shown;
		
		if (mGoogleApiClient.isConnected()) {
			try {
				Lifecycle.gActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), achievementRequestCode);
			} catch (ActivityNotFoundException e) {}
			// Shown counts as true whenever the client is connected, even if no activity handled
			// the intent, so no sign-in is started in that case.
			shown = true;
		} else {
			shown = false;
		}
		
		return shown;
	}
	
	private boolean tryShowLeaderboard(String category) {
		boolean shown;
		
		if (mGoogleApiClient.isConnected()) {
			try {
				Lifecycle.gActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, category), leaderboardRequestCode);
			} catch (ActivityNotFoundException e) {}
			shown = true;
		} else {
			shown = false;
		}
		
		return shown;
	}

	public void loadAndConvertPlayerIcon(Player player, final OnIconDrawableConvertedLoadedListener listener) {
		if (player.hasIconImage()) {
			
			player.freeze();
			
			final OnImageLoadedListener imageListener = new OnImageLoadedListener() {
				public void onImageLoaded(Uri uri, Drawable drawable, boolean requestedAsset) {
					// The listener releases its own entry before reporting, whichever branch
					// follows.
					mImageLoadedListeners.remove(this);
					
					// When the drawable is not the requested asset, the listener receives null
					// instead of a converted image.
					if (requestedAsset) {
						convertToBase64PNG(drawable, listener);
					} else {
						listener.onImageConverted(null);
					}
				}
			};
			
			mImageLoadedListeners.add(imageListener);
			mImageManager.loadImage(imageListener, player.getIconImageUri());
			
		} else {
			// With no icon image, the listener is called at once on the caller's thread.
			listener.onImageConverted(null);
		}
	}
	
}
