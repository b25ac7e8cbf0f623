package com.welletec.android.library;

class ChartboostWrapper$3
	implements Runnable
{
	final ChartboostWrapper wrapper;
	final int iapType;
	final boolean value;
	
	ChartboostWrapper$3(ChartboostWrapper chartboostwrapper, int i, boolean flag)
	{
		super();
		wrapper = chartboostwrapper;
		iapType = i;
		value = flag;
	}
	
	public void run()
	{
		// Group 1 is external, 2 is internal; any other value changes nothing but still refreshes
		// the state.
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
