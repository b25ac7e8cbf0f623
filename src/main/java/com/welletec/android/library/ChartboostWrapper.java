package com.welletec.android.library;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Bridges native code to the Chartboost SDK; state changes run through FatApp.dispatcher, and
 * fields read from native callers are guarded by locking this object.
 */
public class ChartboostWrapper
{
	private String appId;
	private String appSignature;
	boolean enabled;
	Chartboost chartboost;
	
	HashSet externalLocations = new HashSet();
	HashSet internalLocations = new HashSet();
	
	boolean interstitialsAllowed;
	boolean interstitialsUsed;
	boolean stopExternalAfterIap;
	boolean stopInternalAfterIap;
	boolean hasIap;
	final String externalLocation;
	final String internalLocation;
	private HashSet cachedLocations = new HashSet();
	
	boolean lastGroupOneActive;
	boolean lastGroupTwoActive;
	boolean failedExternal;
	boolean failedInternal;
	
	boolean requestingInterstitial;
	boolean displayingInterstitial;
	int resultCode;
	String resultLocation;
	
	private ChartboostDelegate delegate = new ChartboostWrapper$1(this);

	public ChartboostWrapper(String[] config)
	{
		if(config != null)
		{
			appId = config[0];
			appSignature = config[1];
		}
		
		// Read outside the null check, so a null config throws here; config needs at least three
		// entries.
		String base = config[2];
		
		externalLocation = base + "_external";
		internalLocation = base + "_internal";

		externalLocations.add(externalLocation);
		internalLocations.add(internalLocation);
	}
	
	/**
	 * Each location is requested from the SDK at most once per wrapper; a null location asks for
	 * the default interstitial.
	 */
	private void cacheLocation(String location)
	{
		if(!cachedLocations.contains(location))
		{
			if(location == null)
			{
				chartboost.cacheInterstitial();
			}
			else
			{
				chartboost.cacheInterstitial(location);
			}
			cachedLocations.add(location);
		}
	}
	
	/**
	 * Group one is the external location and group two the internal one; a group is active when
	 * interstitials are used and the in-app-purchase stop doesn't apply to it.
	 */
	final void updateInterstitialState()
	{
		boolean groupOne = interstitialsUsed && (!stopExternalAfterIap || !hasIap);
		boolean groupTwo = interstitialsUsed && (!stopInternalAfterIap || !hasIap);
		
		// Caching happens only on an inactive-to-active change, but the last-active flags are
		// updated even when disabled.
		if(enabled)
		{
			if(groupOne && !lastGroupOneActive)
			{
				Iterator it = externalLocations.iterator();
				while(it.hasNext())
				{
					String location = (String)it.next();
					cacheLocation(location);
				}
			}
			if(groupTwo && !lastGroupTwoActive)
			{
				Iterator it = internalLocations.iterator();
				while(it.hasNext())
				{
					String location = (String)it.next();
					cacheLocation(location);
				}
			}
		}
		lastGroupOneActive = groupOne;
		lastGroupTwoActive = groupTwo;
	}
	
	public void onCreate(FatAppActivity activity)
	{
		// Both app id and signature are required; otherwise every SDK call below is skipped.
		enabled = appId != null && appSignature != null;
		
		if(enabled)
		{
			chartboost = Chartboost.sharedChartboost();
			chartboost.onCreate(activity, appId, appSignature, delegate);
			chartboost.startSession();
		}
	}
	
	public boolean onBackPressed()
	{
		if(enabled)
		{
			return chartboost.onBackPressed();
		}
		else
		{
			return false;
		}
	}
	
	@NativeUse
	protected void allowAndRequestInterstitial(int[] requestIndices)
	{
		// Set before dispatching so displayingChartboostInterstitial reports true until the
		// dispatched request publishes its result.
		synchronized(this)
		{
			requestingInterstitial = true;
		}
		FatApp.dispatcher.dispatch(new ChartboostWrapper$6(this, requestIndices));
	}
	
	@NativeUse
	protected void allowInterstitials(boolean allow)
	{
		FatApp.dispatcher.dispatch(new ChartboostWrapper$5(this, allow));
	}
	
	public void onStart(FatAppActivity activity)
	{
		if(enabled)
		{
			chartboost.onStart(activity);
		}
	}
	
	public void onStop(FatAppActivity activity)
	{
		if(enabled)
		{
			chartboost.onStop(activity);
		}
	}
	
	public void onDestroy(FatAppActivity activity)
	{
		if(enabled)
		{
			chartboost.onDestroy(activity);
			// Cleared so later lifecycle and request calls do not touch the SDK after destroy.
			enabled = false;
		}
	}
	
	@NativeUse
	protected boolean displayingChartboostInterstitial()
	{
		synchronized(this)
		{
			// Non-short-circuit OR; both flags are plain booleans, so the result matches ||.
			return requestingInterstitial | displayingInterstitial;
		}
	}
	
	@NativeUse
	protected void haveIAP(boolean hasIap)
	{
		FatApp.dispatcher.dispatch(new ChartboostWrapper$4(this, hasIap));
	}

	@NativeUse
	protected int resultOfRequestChartboostInterstitial(String[] location)
	{
		synchronized(this)
		{
			location[0] = resultLocation;
			return resultCode;
		}
	}
	
	@NativeUse
	protected void stopInterstitialsAfterIAP(int group, boolean stop)
	{
		FatApp.dispatcher.dispatch(new ChartboostWrapper$3(this, group, stop));
	}

	@NativeUse
	protected void useInterstitials(boolean use)
	{
		FatApp.dispatcher.dispatch(new ChartboostWrapper$2(this, use));
	}
}
