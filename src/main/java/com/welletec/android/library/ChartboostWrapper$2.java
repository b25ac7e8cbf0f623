package com.welletec.android.library;

class ChartboostWrapper$2
	implements Runnable
{
	final ChartboostWrapper wrapper;
	final boolean enabled;
	
	ChartboostWrapper$2(ChartboostWrapper chartboostwrapper, boolean flag) {
		super();
		wrapper = chartboostwrapper;
		enabled = flag;
	}
	
	/**
	 * Recomputes group activity, which may trigger caching when a group becomes active.
	 */
	public void run()
	{
		wrapper.interstitialsUsed = enabled;
		wrapper.updateInterstitialState();
	}
}
