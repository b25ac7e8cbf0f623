package com.welletec.android.library;

/**
 * Applies a changed loading-screen state to the activity on the UI thread.
 */
public class DefaultLoadingListener implements LoadingListener
{
	private final FatAppActivity activity;

	public DefaultLoadingListener( FatAppActivity activity )
	{
		this.activity = activity;
	}

	public void issue()
	{
		// issue may be called from any thread; updateState always runs on the UI thread.
		activity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				activity.updateState();
			}
		} );
	}
}
