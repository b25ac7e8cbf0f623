package com.welletec.android.library;

class ChartboostWrapper$4 implements Runnable
{
	final ChartboostWrapper wrapper;
	final boolean hasIap;
	
	ChartboostWrapper$4(ChartboostWrapper chartboostwrapper, boolean flag)
	{
		super();
		wrapper = chartboostwrapper;
		hasIap = flag;
	}
	
	/**
	 * With stop-after-IAP set for a group, a purchase deactivates that group.
	 */
	public void run()
	{
		wrapper.hasIap = hasIap;
		wrapper.updateInterstitialState();
	}
}
