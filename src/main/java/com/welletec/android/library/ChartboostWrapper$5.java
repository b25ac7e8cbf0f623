package com.welletec.android.library;

class ChartboostWrapper$5
	implements Runnable
{
	final ChartboostWrapper wrapper;
	final boolean allowed;
	
	ChartboostWrapper$5(ChartboostWrapper chartboostwrapper, boolean flag)
	{
		super();
		wrapper = chartboostwrapper;
		allowed = flag;
	}
	
	/**
	 * Only gates shouldDisplayInterstitial; it does not trigger caching.
	 */
	public void run()
	{
		wrapper.interstitialsAllowed = allowed;
	}
}
