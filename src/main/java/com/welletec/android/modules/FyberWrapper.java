/*
 * Adapts the Fyber SDK to the AdNetwork interface and reports outcomes to the FyberAdModule
 * controller. The offer wall is handled inline. Rewarded video and interstitials each get an inner
 * delegate that holds its SDK callback and mode flags. Each ad starts with startActivityForResult
 * on Lifecycle.gActivity under its own request code: 524544 for the offer wall, 524545 for
 * rewarded video and 524546 for interstitials. Each delegate's onActivityResult ignores results
 * that carry another code. A finished rewarded video is credited in one of two ways: right away
 * for ordinary currencies, or by asking the currency server 3 seconds later for premium ones.
 */
package com.welletec.android.modules;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.welletec.fatapptrunk.Lifecycle;
import com.fyber.ads.AdFormat;
import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.InterstitialRequester;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;

class FyberWrapper implements AdNetwork {
    
	/**
	 * The delegate fields are package-visible, so activity results can be routed to their
	 * onActivityResult methods from outside this class.
	 */
	final MyRewardedVideoDelegate mRewardedVideoDelegate = new MyRewardedVideoDelegate();
	final MyInterstitialDelegate mInterstitialDelegate = new MyInterstitialDelegate();
    
    private final FyberAdModule mController;
    private final boolean mOutputToLog;
    
    FyberWrapper(FyberAdModule controller, boolean outputToLog) {
        mController = controller;
        mOutputToLog = outputToLog;
    }
    
    /**
     * Messages are written only when logging was enabled at construction.
     */
    void MyLog(String msg) {
    	if (mOutputToLog) {
    		Log.i("FatApp", msg);
    	}
    }
    
    @Override public void cacheOfferWall() {
    	// Not supported.
    }
    
    @Override public void cacheRewardedVideo() {
    	mRewardedVideoDelegate.requestAvailability();
    }
    
    @Override public void cacheInterstitial() {
        mInterstitialDelegate.requestInterstitial();
    }
    
    @Override public void showOfferWall(String currency) {

        RequestCallback requestCallback = new RequestCallback() {
            @Override public void onRequestError(RequestError requestError) {
            	MyLog("AdFramework-Fyber:OfferWall:onRequestError:" + requestError);
            	// An error and a missing ad both report a failed response. An available ad is
            	// started at once, and its result is not handled in this class.
            	mController.setAdNetworkResponded(false);
            }
            
            @Override public void onAdAvailable(Intent intent) {
                Lifecycle.gActivity.startActivityForResult(intent, 524544);
            }
            
            @Override public void onAdNotAvailable(AdFormat format) {
            	mController.setAdNetworkResponded(false);
            }
        };
        OfferWallRequester.create(requestCallback).request(Lifecycle.gApplicationContext);
    }
    
    @Override public void launchRewardedVideoWithCurrency(String location, String currency) {
    	// The location is not passed on.
    	mRewardedVideoDelegate.launchRewardedVideoWithCurrency(currency);
    }
    
    @Override public boolean hasInterstitial() {
        return mInterstitialDelegate.hasInterstitial();
    }
    
    @Override public void launchInterstitial(String location) {
    	// Ignore location for Fyber.
        mInterstitialDelegate.launchInterstitial();
    }
    
    @Override public void checkVirtualCurrencyClient(String currency) {
    	mRewardedVideoDelegate.checkVirtualCurrencyClient(currency);
    }
    
    @Override public void playBillingResolution(int billingResponseCode) {
        // Not used by Fyber.
    }
    
    @Override public void otherBillingResolution(int resolution) {
        // Not used by Fyber.
    }

    class MyRewardedVideoDelegate {
    	
    	/**
    	 * The same callback serves both caching and launching. mLaunchOnOffers records which mode
    	 * the latest request was made in.
    	 */
    	final RequestCallback mRequestCallback = new RequestCallback() {
            @Override public void onRequestError(RequestError requestError) {
            	MyLog("AdFramework-Fyber:RewardedVideo:onRequestError:" + requestError);
            	// Only a launch attempt reports a failed response. Both modes mark the cache
            	// empty.
            	if (mLaunchOnOffers) {
                	mController.setAdNetworkResponded(false);
            	}
            	mController.setAdNetworkHasCache(FyberAdModule.AD_NETWORK_FYBER, FyberAdModule.kAD_TYPE_REWARDED_VIDEO, false);
            }
            
            @Override public void onAdAvailable(Intent intent) {
            	if (mLaunchOnOffers) {
            		// In launch mode the ad is shown immediately and the cache flag is left alone.
            		// In cache mode the flag is only set to true.
            		Lifecycle.gActivity.startActivityForResult(intent, 524545);
            	} else {
                	mController.setAdNetworkHasCache(FyberAdModule.AD_NETWORK_FYBER, FyberAdModule.kAD_TYPE_REWARDED_VIDEO, true);
            	}
            }
            
            @Override public void onAdNotAvailable(AdFormat format) {
            	if (mLaunchOnOffers) {
                	mController.setAdNetworkResponded(false);
            	}
            	mController.setAdNetworkHasCache(FyberAdModule.AD_NETWORK_FYBER, FyberAdModule.kAD_TYPE_REWARDED_VIDEO, false);
            }
        };
        
        final VirtualCurrencyCallback mVCCallback = new VirtualCurrencyCallback() {
			@Override public void onRequestError(RequestError requestError) {
            	MyLog("AdFramework-Fyber:VirtualCurrency:onRequestError:" + requestError);
            	// A failed currency query ends the reward wait, silently or not according to
            	// mSilentWait.
            	mController.setWaitForVideoReward(false, mSilentWait);
			}
			
			@Override public void onError(VirtualCurrencyErrorResponse errorResponse) {
				mController.setWaitForVideoReward(false, mSilentWait);
			}
			
			@Override public void onSuccess(VirtualCurrencyResponse response) {
		    	// After checkVirtualCurrencyClient, both flags are true, so the first success
		    	// reports the reward and then clears mAutoVCSCheck. Any later success while
		    	// mSilentWait is still true just ends the wait silently. After a finished video,
		    	// both flags are false, so the reward is reported.
		    	if (mSilentWait && !mAutoVCSCheck) {
		    		mController.setWaitForVideoReward(false, true);
		    	} else {
					mController.setVideoRewardReceived(response.getDeltaOfCoins(), response.getCurrencyId(), response.getLatestTransactionId());
		    	}
		    	mAutoVCSCheck = false;
			}
		};
		
        /**
         * True while the latest rewarded-video request is meant to launch the ad rather than only
         * cache it.
         */
        boolean mLaunchOnOffers;
        boolean mSilentWait;
        /**
         * True only for a currency check started by checkVirtualCurrencyClient, until the next
         * success clears it.
         */
        boolean mAutoVCSCheck;
        
    	void requestAvailability() {
    		mLaunchOnOffers = false;
            MyLog("AdFramework-Fyber:requestAvailability:" + "RewardedVideo request");
            RewardedVideoRequester.create(mRequestCallback).request(Lifecycle.gApplicationContext);
    	}
    	
    	void launchRewardedVideoWithCurrency(String currencyId) {
    		mLaunchOnOffers = true;
            MyLog("AdFramework-Fyber:launchRewardedVideoWithCurrency:" + "RewardedVideo request");
            RewardedVideoRequester.create(mRequestCallback).request(Lifecycle.gApplicationContext);
    	}
			
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			MyLog("AdFramework-Fyber:RewardedVideo:onActivityResult:" + "code " + resultCode);
			// Every delegate receives every result, so a result with another request code is
			// ignored here.
			if (requestCode != 524545) {
				return;
			}

			if (resultCode == Activity.RESULT_OK) {
				String status = data.getStringExtra("ENGAGEMENT_STATUS");
				MyLog("AdFramework-Fyber:RewardedVideo:onActivityResult:" + status);
				if (status.equals("CLOSE_FINISHED")) {
					// Video finished successfully; wait for the reward, then
					// query the currency server after a short delay.
					mController.setWaitForVideoReward(true, false);
					mController.setAdNetworkResponded(true);
                	mSilentWait = false;
                	mAutoVCSCheck = false;

                	// For non-premium currencies, a reward of 1.0 is credited at once in the
                	// controller's currency and the wait ends silently.
                	if (!mController.isVideoCurrencyPremium()) {
	            		// Not a VirtualCurrencyServer currency; evaluate immediately.
						mController.setVideoRewardReceived(1.0, mController.mVideoCurrencyName, null);
						mController.setWaitForVideoReward(false, true);
					} else {
						final String currencyName = mController.mVideoCurrencyName;
						
						// The currency name is captured now, so changes made during the 3000 ms
						// delay do not affect this query. A null name sends the request without a
						// currency id.
						Lifecycle.gHandler.postDelayed(new Runnable() { public void run() {
							VirtualCurrencyRequester requester = VirtualCurrencyRequester.create(mVCCallback);
							
							if (currencyName != null) {
								requester = requester.forCurrencyId(currencyName);
							}
							requester.request(Lifecycle.gApplicationContext);					
						}}, 3000);
					}
				} else if (status.equals("CLOSE_ABORTED")) {
					// User aborted video before the requested minimum duration
					// was met.
					mController.setAdNetworkResponded(true);
	            	// Only non-premium currencies get an explicit 0.0 reward. For premium ones,
	            	// only the response is reported.
	            	if (!mController.isVideoCurrencyPremium()) {
	            		// Not a VirtualCurrencyServer currency; evaluate immediately.
						mController.setVideoRewardReceived(0.0, mController.mVideoCurrencyName, null);
	            	}
				} else {
					// Video failed to complete - this is a Fyber error.
					mController.setAdNetworkResponded(false);
                	// The cached video is treated as unusable, so the cache is marked empty.
                	mController.setAdNetworkHasCache(FyberAdModule.AD_NETWORK_FYBER, FyberAdModule.kAD_TYPE_REWARDED_VIDEO, false);
				}
			} else {
				// Any result other than RESULT_OK, such as a cancel, counts as a failed response
				// and clears the cache flag.
				mController.setAdNetworkResponded(false);
            	mController.setAdNetworkHasCache(FyberAdModule.AD_NETWORK_FYBER, FyberAdModule.kAD_TYPE_REWARDED_VIDEO, false);
			}
		}

		public void checkVirtualCurrencyClient(String currencyId) {
			// This code path is used for premium currencies - i.e. currencies
			// being accessed via the currency server.
			mAutoVCSCheck = true;
			// The wait starts silently, and the first successful query still reports the reward
			// because mAutoVCSCheck is set.
			mSilentWait = true;
			mController.setWaitForVideoReward(true, true);
			
			final String currencyName = currencyId;
			VirtualCurrencyRequester requester = VirtualCurrencyRequester.create(mVCCallback);
			
			if (currencyName != null) {
				requester = requester.forCurrencyId(currencyName);
			}
			requester.request(Lifecycle.gApplicationContext);					
		}
    }
    
    class MyInterstitialDelegate {
    	/**
    	 * Each callback stores the intent, or null, and reports whether one is held, so an error
    	 * or a missing ad reports no cache.
    	 */
    	final RequestCallback mRequestCallback = new RequestCallback() {
            @Override public void onRequestError(RequestError requestError) {
            	MyLog("AdFramework-Fyber:Interstitial:onRequestError:" + requestError);
            	mAvailableIntent = null;
            	mController.setAdNetworkHasCache(FyberAdModule.AD_NETWORK_FYBER, FyberAdModule.kAD_TYPE_INTERSTITIAL, mAvailableIntent != null);
            }
            
            @Override public void onAdAvailable(Intent intent) {
            	mAvailableIntent = intent;
            	mController.setAdNetworkHasCache(FyberAdModule.AD_NETWORK_FYBER, FyberAdModule.kAD_TYPE_INTERSTITIAL, mAvailableIntent != null);
            }
            
            @Override public void onAdNotAvailable(AdFormat format) {
            	mAvailableIntent = null;
            	mController.setAdNetworkHasCache(FyberAdModule.AD_NETWORK_FYBER, FyberAdModule.kAD_TYPE_INTERSTITIAL, mAvailableIntent != null);
            }
        };
        
        Intent mAvailableIntent;
        boolean mNeedsResponse;
        
    	void requestInterstitial() {
			// The old intent and the pending-response flag are cleared first, so hasInterstitial
			// returns false until a callback arrives.
			mAvailableIntent = null;
            mNeedsResponse = false;
    		MyLog("AdFramework-Fyber:requestInterstitial:" + "Interstitial request");
            InterstitialRequester.create(mRequestCallback).request(Lifecycle.gApplicationContext);
    	}
    	
    	void launchInterstitial() {
    		// The cached intent can be used only once. A second launch without caching again
    		// starts nothing.
    		Intent intent = mAvailableIntent;
			mAvailableIntent = null;
            // The flag is set even when no intent is cached. In that case no activity starts, so
            // no result comes back to onActivityResult.
            mNeedsResponse = true;
    		
    		if (intent != null) {
                Lifecycle.gActivity.startActivityForResult(intent, 524546);
            }
    	}
    	
    	boolean hasInterstitial() {
    		return mAvailableIntent != null;
    	}
    	
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			MyLog("AdFramework-Fyber:Interstitial:onActivityResult:" + "code " + resultCode);
			if (requestCode != 524546) {
				return;
			}
			
			if (resultCode == Activity.RESULT_OK) {
				InterstitialAdCloseReason reason = (InterstitialAdCloseReason)data.getSerializableExtra("AD_STATUS");
				MyLog("AdFramework-Fyber:Interstitial:onActivityResult:" + reason);
				
	            // An error reason reports failure only after a launch through launchInterstitial.
	            // Every other close reason counts as a successful response.
	            if (reason.equals(InterstitialAdCloseReason.ReasonError)) {
	            	if (mNeedsResponse) {
	    				mController.setAdNetworkResponded(false);
	            	}
	            } else {
	                // User had some level of interaction with at least one ad.
	    			mController.setAdNetworkResponded(true);
	            }
			} else {
				// A non-OK result always reports a failed response, whether or not one was
				// expected.
				mController.setAdNetworkResponded(false);
			}
		}
    }

}
