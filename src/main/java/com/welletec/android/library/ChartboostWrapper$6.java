package com.welletec.android.library;

class ChartboostWrapper$6
	implements Runnable
{
	final ChartboostWrapper wrapper;
	final int requestIndices[];
	
	ChartboostWrapper$6(ChartboostWrapper chartboostwrapper, int ai[])
	{
		super();
		wrapper = chartboostwrapper;
		requestIndices = ai;
	}
	
	/**
	 * Runs on the dispatcher; forces interstitials allowed so the chosen one can display.
	 */
	public void run()
	{
		wrapper.interstitialsAllowed = true;
		String location = null;
		// 5: Chartboost not enabled
		int outcome = 5;
		
		if(wrapper.enabled)
		{
			// A failure on an active internal location takes precedence over an external one.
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
			// Reads exactly two indices in priority order; the array must have at least two
			// entries. The first location with a cached interstitial is shown and the loop stops.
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
				// Reset so that, when nothing is shown, the result location ends up empty.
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
			// Cleared last, inside the same lock, so a caller polling the requesting flag sees a
			// complete result.
			wrapper.requestingInterstitial = false;
		}
	}
}
