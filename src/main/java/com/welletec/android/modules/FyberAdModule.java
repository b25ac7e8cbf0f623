/*
 * Adds Fyber support to AdModule. init sizes the adapter array to the parameter rows and finds the
 * "fyber" row. It puts a FyberWrapper in that slot and starts the SDK with the app ID and security
 * token from columns 1 and 2. It reports STARTED, then SUCCEEDED or FAILED, and registers a
 * lifecycle actor that routes activity results by request code. The index of any "admob_iap" row
 * is also recorded.
 */
package com.welletec.android.modules;

import android.content.Intent;

import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.fatapptrunk.NativeUse;
import com.welletec.fatapptrunk.lifecycle.DefaultLifecycleActor;
import com.fyber.Fyber;
import com.fyber.utils.FyberLogger;

public class FyberAdModule extends AdModule {

	@NativeUse
	@Override
	void init(String[][] networkParams, boolean isSandboxBuild) {

		// prepare array for network interface objects
		mNetworkInterfaces=new AdNetwork[networkParams.length];

		int networkIndex;
		
		// initialize fyber

		if ((networkIndex=AD_NETWORK_FYBER=findNetworkParams(networkParams, "fyber"))>=0) {
			
			FyberWrapper wrapper=new FyberWrapper(this,isSandboxBuild);
			mNetworkInterfaces[networkIndex]=wrapper;

			
			String appId=networkParams[networkIndex][1];
			String securityToken=networkParams[networkIndex][2];
			
			if (isSandboxBuild) {
				FyberLogger.enableLogging(true);
			}
			
			// Only a RuntimeException is caught; its message becomes the FAILED state's parameter.
			try {
				// report that initialisation has started
				initStateResponse(AD_NETWORK_FYBER, kInitState_STARTED, appId + ", " + securityToken);

				//initialise fyber sdk
				Fyber.Settings settings = Fyber.with(appId, Lifecycle.gActivity)
						.withSecurityToken(securityToken)
						.start();
				
				// Turns off Fyber's own user notifications on completion and on reward.
				settings.notifyUserOnCompletion(false);
				settings.notifyUserOnReward(false);
				
				// if Fyber.with() does not throw an exception then we assume we succeeded
				String strID = "Succeeded";

				initStateResponse(AD_NETWORK_FYBER, kInitState_SUCCEEDED, strID);

			} catch (RuntimeException e) {
				initStateResponse(AD_NETWORK_FYBER, kInitState_FAILED, e.getLocalizedMessage());				
			}
			
			//now listen for activity callbacks
			Lifecycle.gActors.addActor(new DefaultLifecycleActor() {
				// An offer wall result only reports that the network responded; interstitial and
				// rewarded video results go to the wrapper's delegates.
				public void onActivityResult(int requestCode, int resultCode, Intent data) {
					switch(requestCode) {
					case fyberOfferWallRequestCode:
						setAdNetworkResponded(true);
						break;
					case fyberInterstitialRequestCode:
						wrapper.mInterstitialDelegate.onActivityResult(requestCode, resultCode, data);
						break;
					case fyberRewardedVideoRequestCode:
						wrapper.mRewardedVideoDelegate.onActivityResult(requestCode, resultCode, data);
						break;
					default:
						break;
					}
				}
			});
			
		}

		// initialize admob/iap

		if ((networkIndex=AD_NETWORK_ADMOB_IAP=findNetworkParams(networkParams, "admob_iap"))>=0) {
			String networkName=networkParams[networkIndex][1];
		}

	}
	
	/**
	 * Static indices that are reassigned on each init call.
	 */
	public static int AD_NETWORK_FYBER;
	public static int AD_NETWORK_ADMOB_IAP;
	
	/**
	 * Distinct request codes that are matched in onActivityResult.
	 */
	public static final int fyberOfferWallRequestCode=0x80100;
	public static final int fyberRewardedVideoRequestCode=0x80101;
	public static final int fyberInterstitialRequestCode=0x80102;
}
