/*
 * Connects native code to a set of ad network adapters. Native code calls dispatchCall with a
 * request ID and an argument array. The call is routed to the AdNetwork held at the given index in
 * mNetworkInterfaces, an array that a subclass's init must fill before any cache, show or currency
 * request arrives. Results and state changes go back through callNative with a response ID. The
 * getters call native code synchronously and read the first element of the array it returns.
 */
package com.welletec.android.modules;

import com.welletec.fatapptrunk.NativeUse;

public abstract class AdModule  {
	abstract void init(String[][] networkParams, boolean isSandboxBuild);
	
	/**
	 * Each request ID expects its own argument layout, and IDs that match no case are ignored.
	 */
	@NativeUse
	private void dispatchCall(int msgID,Object[] args) {
		switch (msgID) {
		case kRequestInit:
		{
			// args[0] is an Object array whose elements are String arrays, one row per network
			// with the name first, as findNetworkParams expects. The rows are copied one by one
			// because casting an Object[] directly to String[][] would throw.
			Object[] pp=(Object[])args[0];
			String[][] netParams=new String[pp.length][];
			for (int i=0;i<pp.length;i++) {
				netParams[i]=(String[])pp[i];
			}
			init(netParams,(Boolean)args[1]);
		}
		break;
		case kRequestCache:
		{
			// args[0] is the network's index into mNetworkInterfaces and args[1] is the ad type;
			// an unknown type does nothing.
			AdNetwork network=mNetworkInterfaces[(Integer)args[0]];
			int type=(Integer)args[1];
			switch(type) {
			case kAD_TYPE_OFFER_WALL:
				network.cacheOfferWall();
				break;
			case kAD_TYPE_REWARDED_VIDEO:
				network.cacheRewardedVideo();
				break;
			case kAD_TYPE_INTERSTITIAL:
				network.cacheInterstitial();
				break;
			}
		}
		break;
		case kRequestShow:
		{
			AdNetwork network=mNetworkInterfaces[(Integer)args[0]];
			int type=(Integer)args[1];
			switch(type) {
			case kAD_TYPE_OFFER_WALL:
				network.showOfferWall((String)args[2]);
				break;
			case kAD_TYPE_REWARDED_VIDEO:
				// The currency name from args[3] is stored in the public field before the video is
				// launched with it.
				mVideoCurrencyName=(String)args[3];
				network.launchRewardedVideoWithCurrency((String)args[2], mVideoCurrencyName);
				break;
			case kAD_TYPE_INTERSTITIAL:
				// If no interstitial is cached, native code is told at once that the network did
				// not respond, instead of launching.
				if (!network.hasInterstitial()) {
					setAdNetworkResponded(false);
				}
				else {
					network.launchInterstitial((String)args[2]);
				}
				break;
			}
		}
		break;
		case kRequestCheckVirtualCurrencyClient:
		{
			AdNetwork network=mNetworkInterfaces[(Integer)args[0]];
			if (network!=null) {
				network.checkVirtualCurrencyClient((String)args[1]);
			}
		}
		break;
		case kRequestPlayBillingResolution:
		{
			// Billing resolution codes go to every configured network, skipping slots left null
			// for rows without an adapter.
			for (AdNetwork network:mNetworkInterfaces) {
				if (network!=null) {
					network.playBillingResolution((Integer)args[0]);
				}
			}
		}
		break;
		case kRequestOtherBillingResolution:
		{
			for (AdNetwork network:mNetworkInterfaces) {
				if (network!=null) {
					network.otherBillingResolution((Integer)args[0]);
				}
			}
		}
		break;
		}
	}
	
	/**
	 * Sends a message to native code and ignores any returned array.
	 */
	void response(int msgID,Object[] args) {
		callNative(msgID, args);
	}
	
	void initStateResponse(Integer networkID,Integer state,String param) {
		response(kResponseInitStateChanged, new Object[]{networkID,state,param});
	}
	
	/**
	 * Implemented in native code; the response helpers discard its result, while the getters read
	 * element 0.
	 */
	private native Object[] callNative(int msgID,Object[] args);
	
	
	void setAdNetworkHasCache(Integer networkID,Integer AdType,Boolean hasAdForResponse) {
		response(kResponseAdNetworkHasCache, new Object[]{networkID,AdType,hasAdForResponse});
	}
	
	void setAdNetworkResponded(Boolean responded) {
		response(kResponseAdNetworkResponded, new Object[]{responded});
	}

	
	public void setWaitForVideoReward(Boolean enableThis,Boolean isAutomatic) {
		response(kResponseWaitForVideoReward, new Object[]{enableThis,isAutomatic});
	}
	
	public void setVideoRewardReceived(Double deltaOfCoins, String networkID,String rewardName) {
		response(kResponseVideoRewardReceived, new Object[]{deltaOfCoins,networkID,rewardName});
	}
	
	/**
	 * The cast assumes native code returns an array whose first element is a String.
	 */
	public String getOfferWallCurrency() {
		return (String) callNative(kResponseGetOfferWallCurrency, null)[0];
	}
	
	public boolean isVideoCurrencyPremium() {
		return (boolean) callNative(kResponseIsVideoCurrencyPremium, null)[0];
	}
	
	public boolean isIdle() {
		return (boolean) callNative(kResponseIsIdle, null)[0];
	}
	
	// Request values
	public static final int kRequestInit=0;
	public static final int kRequestCache=1;
	public static final int kRequestShow=2;
	public static final int kRequestCheckVirtualCurrencyClient=3;
	public static final int kRequestPlayBillingResolution=4;
	public static final int kRequestOtherBillingResolution=5;

	// Response values
	public static final int kResponseInitStateChanged=0;
	public static final int kResponseAdNetworkHasCache=1;
	public static final int kResponseAdNetworkResponded=2;
	public static final int kResponseWaitForVideoReward=3;
	public static final int kResponseVideoRewardReceived=4;
	public static final int kResponseGetOfferWallCurrency=5;
	public static final int kResponseIsVideoCurrencyPremium=6;
	public static final int kResponseIsIdle=7;

	// Init state Values
	public static final Integer kInitState_NOT_CALLED=0;
	public static final Integer kInitState_STARTED=1;
	public static final Integer kInitState_FAILED=2;
	public static final Integer kInitState_SUCCEEDED=3;

	// Ad types
	public static final int kAD_TYPE_OFFER_WALL=0;
	public static final int kAD_TYPE_REWARDED_VIDEO=1;
	public static final int kAD_TYPE_INTERSTITIAL=2;

	/**
	 * Compares only the first column of each row and returns the index of the first match, or -1
	 * if none matches; every row must have at least one element.
	 */
	protected int findNetworkParams(String[][] setup,String name) {
		for (int i=0;i<setup.length;i++) {
			if (setup[i][0].equals(name))
				return i;
		};
		return -1;
	}
	
	/**
	 * Indexed the same way as the networkParams rows passed to init.
	 */
	AdNetwork[] mNetworkInterfaces;
	public String mVideoCurrencyName;
	
}
