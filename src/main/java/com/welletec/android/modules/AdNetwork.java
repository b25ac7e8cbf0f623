/*
 * Lists the operations each ad network adapter must provide so that AdModule can cache and show
 * three ad types, check virtual currency and pass on billing result codes.
 */
package com.welletec.android.modules;

public interface AdNetwork {

	void showOfferWall(String placement);

	
	void launchRewardedVideoWithCurrency(String placement, String currencyName);

	boolean hasInterstitial();
	void launchInterstitial(String placement);

	
	void cacheOfferWall();
	void cacheRewardedVideo();
	void cacheInterstitial();
	
	
	void checkVirtualCurrencyClient(String currency);
	
	void playBillingResolution(int responseCode);
	
	void otherBillingResolution(int responseCode);

}
