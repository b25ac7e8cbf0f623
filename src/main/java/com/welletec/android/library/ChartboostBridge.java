/*
 * Connects the Chartboost SDK to native code. Native code calls the @NativeUse methods to attach
 * with app credentials, cache and show interstitials, and start a session. The delegate passes SDK
 * callbacks back to static native methods or to Java stubs. The host activity must call
 * setActivity before attach, because attach hands that activity to the SDK. It also forwards
 * onResume, onPause, onDestroy and back presses here. The attached, resumed and sessionStarted
 * flags let attach run either before or after the activity resumes.
 */
package com.welletec.android.library;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDefaultDelegate;
import com.chartboost.sdk.ChartboostDelegate;

public class ChartboostBridge {

	private Activity activity;
	private Chartboost chartboost;
	/**
	 * Each SDK callback is handed its location unchanged. Interstitial load failures report an
	 * empty error string. The more-apps callbacks reach empty static stubs, and the two more-apps
	 * display queries always answer true.
	 */
	private ChartboostDelegate delegate = new ChartboostDefaultDelegate() {
		public void didCacheInterstitial(String location) {
			dhi(location);
		} 
		public void didDismissInterstitial(String location) {
			ddi(location);
		}
		public void didCloseInterstitial(String location) {
			dsi(location);
		}
		public void didClickInterstitial(String location) {
			dki(location);
		}
		public boolean shouldRequestInterstitial(String location) {
			return sri(location);
		}
		public boolean shouldDisplayInterstitial(String location) {
			return sdi(location);
		}
		public boolean shouldDisplayLoadingViewForMoreApps() {
			return displayLoadingViewForMoreApps();
		}
		public boolean shouldDisplayMoreApps() {
			return displayMoreApps();
		}
		public boolean shouldRequestInterstitialsInFirstSession() {
			return srifs();
		}
		public void didFailToLoadInterstitial(String location) {
			dfli(location,"");
		}
		public void didCacheMoreApps() {
			onMoreAppsCached();
		}
		public void didClickMoreApps() {
			onMoreAppsClicked();
		}
		public void didCloseMoreApps() {
			onMoreAppsClosed();
		}
		public void didDismissMoreApps() {
			onMoreAppsDismissed();
		}
		public void didFailToLoadMoreApps() {
			onMoreAppsLoadFailed("");
		}
	};
	
	/**
	 * A single Runnable is reused for every post, so repeated requests queue the same object, and
	 * each run calls mtu.
	 */
	private final Runnable mainThreadUpdate = new Runnable() {
		@Override
		public void run() {
			mtu();
		}
	};

	/**
	 * Set only by a successful attach and cleared by onDestroy. Every SDK call is guarded by it,
	 * so a detached bridge does nothing and its queries return false.
	 */
	private boolean attached;

	/**
	 * Records that onStart was already sent for the current activity, so attach does not send it a
	 * second time.
	 */
	private boolean sessionStarted;

	/**
	 * Tracks whether the activity is between onResume and onPause, so a late attach knows it must
	 * start the session itself.
	 */
	private boolean resumed;	

	@NativeUse
	private void attach(String appId, String appSignature) {
		// A null id or signature leaves the bridge detached, and this holds even if an earlier
		// attach succeeded.
		attached = appId != null && appSignature != null;
		if (attached) {
			chartboost = Chartboost.sharedChartboost();
			chartboost.onCreate(activity,appId,appSignature,delegate);
			// If the activity resumed before attach ran, onResume skipped onStart because attached
			// was false, so the session is started here instead.
			if (resumed && !sessionStarted) {
				chartboost.onStart(activity);
				sessionStarted = true;
			}
		}
	}

	@NativeUse
	private void cacheInterstitial(String location) {
		if (attached) {
			// A null location falls back to the SDK overload without a location;
			// hasCachedInterstitial and showInterstitial do the same.
			if (location == null) {
				chartboost.cacheInterstitial();
			} else {
				chartboost.cacheInterstitial(location);
			}
		}
	}

	static native void ddi(String location);

	@NativeUse
	private boolean hasCachedInterstitial(String location) {
		return attached ? 
				location == null ?
						chartboost.hasCachedInterstitial() :
						chartboost.hasCachedInterstitial(location) 
				: false;
	}

	static boolean displayLoadingViewForMoreApps() {
		return true;
	}

	static boolean displayMoreApps() {
		return true;
	}

	static native void dfli(String location,String error);

	static native void dhi(String location);

	static native void dki(String location);

	static native void dsi(String location);

	static void onMoreAppsCached(){}

	static void onMoreAppsClicked(){}

	static void onMoreAppsClosed(){}

	static void onMoreAppsDismissed(){}

	static void onMoreAppsLoadFailed(String error){}

	static native void mtu();

	@NativeUse
	private void requestMainThreadUpdate() {
		FatApp.mainThread.post(mainThreadUpdate);
	}

	static native boolean sdi(String location);

	@NativeUse
	private void showInterstitial(String location) {
		if (attached) {
			if (location == null) {
				chartboost.showInterstitial();
			} else {
				chartboost.showInterstitial(location);
			}
		}
	}

	static native boolean sri(String location);

	static native boolean srifs();

	@NativeUse
	private void startSession() {
		if (attached) chartboost.startSession(); 
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public boolean onBackPressed() {
		return attached ? chartboost.onBackPressed() : false;
	}

	public void onResume(Activity activity) {
		resumed = true;
		if (attached){
			chartboost.onStart(activity);
			sessionStarted = true;
		}
	}

	public void onPause(Activity activity) {
		resumed = false;
		if (attached) {
			chartboost.onStop(activity);
		}
	}

	/**
	 * Clears the activity and sessionStarted so a later setActivity and attach start fresh. The
	 * resumed flag is left as onPause set it.
	 */
	public void onDestroy(Activity activity) {
		if (attached) {
			chartboost.onDestroy(activity);
			attached = false;
		}
		this.activity = null;
		sessionStarted = false;
	}

}
