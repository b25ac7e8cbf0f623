package com.welletec.android.library;

import com.chartboost.sdk.ChartboostDelegate;

import java.util.Iterator;

/**
 * SDK callback delegate; only dismissal, load failure and display decisions change wrapper state.
 */
class ChartboostWrapper$1 implements ChartboostDelegate
{
	final ChartboostWrapper wrapper;
	
	ChartboostWrapper$1(ChartboostWrapper chartboostwrapper) {
		super();
		wrapper = chartboostwrapper;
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
	/**
	 * Re-caches the location right away so the next request can show an interstitial without
	 * waiting.
	 */
	public void didDismissInterstitial(String location)
	{
		wrapper.chartboost.cacheInterstitial(location);
		synchronized (wrapper)
		{
			wrapper.displayingInterstitial = false;
		}
	}
	
	/**
	 * Marks which group failed; a location in neither set changes nothing, and the flags are only
	 * ever set, never cleared here.
	 */
	public void didFailToLoadInterstitial(String location)
	{
		boolean external = false;
		Iterator it = wrapper.externalLocations.iterator();
		do
		{
			if(!it.hasNext())
			{
				break;
			}
			String checkLocation = (String)it.next();
			if(checkLocation.equals(location))
			{
				external = true;
				break;
			}
		} while(true);
		boolean internal = false;
		Iterator iterator2 = wrapper.internalLocations.iterator();
		do
		{
			if(!iterator2.hasNext())
			{
				break;
			}
			String checkLocation = (String)iterator2.next();
			if(checkLocation.equals(location))
			{
				internal = true;
				break;
			}
		} while(true);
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
		// Read without the lock, unlike displayingInterstitial.
		if(wrapper.interstitialsAllowed)
		{
			synchronized(wrapper)
			{
				// Stays true until didDismissInterstitial clears it.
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
