/*
 * Wraps the Chartboost ad SDK so native code can drive interstitial ads. The NativeUse methods do
 * not call the SDK themselves. They post Runnables to FatApp.dispatcher, and each Runnable updates
 * the wrapper's flags; most then call updateInterstitialState to cache locations for any group
 * that has just become active. A request sets requestingInterstitial under the wrapper's lock. The
 * dispatched runnable later stores a result code and location and clears that flag, so native code
 * can poll displayingChartboostInterstitial before reading resultOfRequestChartboostInterstitial.
 * onCreate must run first, because it sets enabled and the chartboost instance that every other
 * SDK call uses.
 */
package com.welletec.android.library;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

import java.util.HashSet;
import java.util.Iterator;

public class ChartboostWrapper
{
	private String appId;
	private String appSignature;
	boolean enabled;
	Chartboost chartboost;
	
	/**
	 * Group one (external) and group two (internal) location sets; didFailToLoadInterstitial
	 * matches failures against them.
	 */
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
	
	private ChartboostDelegate delegate = new SdkDelegate(this);

	/**
	 * config is read as app id, signature and location base at indices 0 to 2; a base of "main"
	 * gives the locations "main_external" and "main_internal".
	 */
	public ChartboostWrapper(String[] config)
	{
		if(config != null)
		{
			appId = config[0];
			appSignature = config[1];
		}
		
		String base = config[2];
		
		externalLocation = base + "_external";
		internalLocation = base + "_internal";

		externalLocations.add(externalLocation);
		internalLocations.add(internalLocation);
	}
	
	/**
	 * Asks the SDK to cache each location at most once per wrapper; a null location caches the SDK
	 * default and is remembered in the set like any other.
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
	 * A group is active when interstitials are used, unless its stop-after-IAP flag and hasIap are
	 * both set; e.g. used, stopExternalAfterIap and hasIap all true gives group one false, while
	 * group two stays true if stopInternalAfterIap is false.
	 */
	final void updateInterstitialState()
	{
		boolean groupOne = interstitialsUsed && (!stopExternalAfterIap || !hasIap);
		boolean groupTwo = interstitialsUsed && (!stopInternalAfterIap || !hasIap);
		
		// Caching happens only on an inactive-to-active transition, so repeated calls with
		// unchanged state request nothing.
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
		// Needs both id and signature; every lifecycle method checks enabled, so without them they
		// all do nothing.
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
		// Set synchronously before dispatch so displayingChartboostInterstitial reports true at
		// once, until the runnable records its result.
		synchronized(this)
		{
			requestingInterstitial = true;
		}
		FatApp.dispatcher.dispatch(new AllowAndRequestInterstitial(this, requestIndices));
	}
	
	@NativeUse
	protected void allowInterstitials(boolean allow)
	{
		FatApp.dispatcher.dispatch(new AllowInterstitials(this, allow));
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
			// Clearing enabled makes later lifecycle calls no-ops and makes requests report
			// outcome 5.
			enabled = false;
		}
	}
	
	@NativeUse
	protected boolean displayingChartboostInterstitial()
	{
		synchronized(this)
		{
			return requestingInterstitial || displayingInterstitial;
		}
	}
	
	@NativeUse
	protected void haveIAP(boolean hasIap)
	{
		FatApp.dispatcher.dispatch(new HaveIap(this, hasIap));
	}

	@NativeUse
	protected int resultOfRequestChartboostInterstitial(String[] location)
	{
		synchronized(this)
		{
			// Returns the location through the first slot of the caller's array; it holds "" when
			// nothing was shown.
			location[0] = resultLocation;
			return resultCode;
		}
	}
	
	@NativeUse
	protected void stopInterstitialsAfterIAP(int group, boolean stop)
	{
		FatApp.dispatcher.dispatch(new StopInterstitialsAfterIap(this, group, stop));
	}

	@NativeUse
	protected void useInterstitials(boolean use)
	{
		FatApp.dispatcher.dispatch(new UseInterstitials(this, use));
	}
	
	/**
	 * Receives SDK callbacks; fields that native calls also read are changed only while holding
	 * the wrapper's lock.
	 */
	static class SdkDelegate implements ChartboostDelegate
	{
		final ChartboostWrapper wrapper;

		SdkDelegate(ChartboostWrapper wrapper) {
			this.wrapper = wrapper;
		}

		public boolean shouldRequestInterstitialsInFirstSession()
		{
			return true;
		}
		public boolean shouldRequestInterstitial(String location)
		{
			return true;
		}
		public void didCloseInterstitial(String location)
		{
		}
		public void didClickInterstitial(String location)
		{
		}
		public void didDismissInterstitial(String location)
		{
			// Re-caches the dismissed location directly, bypassing cacheLocation, so the next show
			// has an ad ready.
			wrapper.chartboost.cacheInterstitial(location);
			synchronized (wrapper)
			{
				wrapper.displayingInterstitial = false;
			}
		}

		public void didFailToLoadInterstitial(String location)
		{
			// A location may be in both sets; the failure flags are only ever OR-ed here and never
			// cleared in this class.
			boolean external = false;
			Iterator it = wrapper.externalLocations.iterator();
			while(it.hasNext())
			{
				String checkLocation = (String)it.next();
				if(checkLocation.equals(location))
				{
					external = true;
					break;
				}
			}
			boolean internal = false;
			it = wrapper.internalLocations.iterator();
			while(it.hasNext())
			{
				String checkLocation = (String)it.next();
				if(checkLocation.equals(location))
				{
					internal = true;
					break;
				}
			}
			synchronized(wrapper)
			{
				wrapper.failedExternal |= external;
				wrapper.failedInternal |= internal;
			}
		}
		public void didCacheInterstitial(final String location)
		{
		}
		public boolean shouldDisplayInterstitial(String location)
		{
			// Marks an interstitial as displaying only when the SDK is actually allowed to show
			// one.
			if(wrapper.interstitialsAllowed)
			{
				synchronized(wrapper)
				{
					wrapper.displayingInterstitial = true;
				}
				return true;
			}
			else
			{
				return false;
			}
		}
		public boolean shouldDisplayMoreApps()
		{
			return true;
		}
		public void didDismissMoreApps()
		{
		}
		public void didCloseMoreApps()
		{
		}
		public void didCacheMoreApps()
		{
		}
		public boolean shouldDisplayLoadingViewForMoreApps()
		{
			return true;
		}
		public boolean shouldRequestMoreApps()
		{
			return true;
		}
		public void didFailToLoadUrl(String url)
		{
		}
		public void didFailToLoadMoreApps()
		{
		}
		public void didShowInterstitial(String location)
		{
		}
		public void didClickMoreApps()
		{
		}
		public void didShowMoreApps()
		{
		}
	}
	
	static class UseInterstitials implements Runnable
	{
		final ChartboostWrapper wrapper;
		final boolean enabled;

		UseInterstitials(ChartboostWrapper wrapper, boolean enabled) {
			this.wrapper = wrapper;
			this.enabled = enabled;
		}

		public void run()
		{
			wrapper.interstitialsUsed = enabled;
			wrapper.updateInterstitialState();
		}
	}
	
	static class StopInterstitialsAfterIap implements Runnable
	{
		final ChartboostWrapper wrapper;
		final int iapType;
		final boolean value;

		StopInterstitialsAfterIap(ChartboostWrapper wrapper, int iapType, boolean value)
		{
			this.wrapper = wrapper;
			this.iapType = iapType;
			this.value = value;
		}

		public void run()
		{
			if(iapType == 1)
			{
				wrapper.stopExternalAfterIap = value;
			}
			else if(iapType == 2)
			{
				wrapper.stopInternalAfterIap = value;
			}
			wrapper.updateInterstitialState();
		}
	}
	
	static class HaveIap implements Runnable
	{
		final ChartboostWrapper wrapper;
		final boolean hasIap;

		HaveIap(ChartboostWrapper wrapper, boolean hasIap)
		{
			this.wrapper = wrapper;
			this.hasIap = hasIap;
		}

		public void run()
		{
			wrapper.hasIap = hasIap;
			wrapper.updateInterstitialState();
		}
	}
	
	static class AllowInterstitials implements Runnable
	{
		final ChartboostWrapper wrapper;
		final boolean allowed;

		AllowInterstitials(ChartboostWrapper wrapper, boolean allowed)
		{
			this.wrapper = wrapper;
			this.allowed = allowed;
		}

		public void run()
		{
			wrapper.interstitialsAllowed = allowed;
		}
	}
	
	static class AllowAndRequestInterstitial implements Runnable
	{
		final ChartboostWrapper wrapper;
		final int[] requestIndices;

		AllowAndRequestInterstitial(ChartboostWrapper wrapper, int[] requestIndices)
		{
			this.wrapper = wrapper;
			this.requestIndices = requestIndices;
		}

		/**
		 * Outcome codes: 0 nothing shown, 1 external shown, 2 internal shown, 3 internal failed, 4
		 * external failed, 5 disabled.
		 */
		public void run()
		{
			// Set even when Chartboost is disabled, so later SDK display checks will pass.
			wrapper.interstitialsAllowed = true;
			String location = null;
			// 5: Chartboost not enabled
			int outcome = 5;

			if(wrapper.enabled)
			{
				// An internal failure takes precedence over an external one; a successful show
				// below overrides either code.
				if(wrapper.lastGroupTwoActive && wrapper.failedInternal)
				{
					outcome = 3; // internal location failed to load
				}
				else if(wrapper.lastGroupOneActive && wrapper.failedExternal)
				{
					outcome = 4; // external location failed to load
				}
				else
				{
					outcome = 0;
				}
				// Tries the first two request indices in order and shows the first active, cached
				// location; e.g. {2,1} with group two inactive and external cached shows external
				// and yields outcome 1.
				for(int i = 0; i < 2; ++i)
				{
					int thisLocation = requestIndices[i];
					location = null;
					switch(thisLocation)
					{
						default:
							break;
						case 1:
							if(wrapper.lastGroupOneActive)
							{
								location = wrapper.externalLocation;
							}
							break;
						case 2:
							if(wrapper.lastGroupTwoActive)
							{
								location = wrapper.internalLocation;
							}
							break;
					}
					if(location != null && wrapper.chartboost.hasCachedInterstitial(location))
					{
						wrapper.chartboost.showInterstitial(location);
						if(thisLocation == 1)
						{
							outcome = 1; // external shown
						}
						else if(thisLocation == 2)
						{
							outcome = 2; // internal shown
						}
						break;
					}
					// Reset so that, if no location was shown, location ends null and the stored
					// result location becomes "".
					location = null;
				}

			}
			synchronized(wrapper)
			{
				if(location != null)
				{
					wrapper.resultLocation = location;
				}
				else
				{
					wrapper.resultLocation = "";
				}
				wrapper.resultCode = outcome;
				wrapper.requestingInterstitial = false;
			}
		}
	}
}
