package com.welletec.android.library;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Runs the game thread on the UI thread: game work is posted there, and while the activity runs
 * a tick runs its pending runnables and the engine's main-thread update.
 */
class PlatformBridge
{
	private static final int kTickMs = 16;

	private final Handler handler = new Handler( Looper.getMainLooper() );
	private FatAppActivity activity;

	/**
	 * Reposts itself every 16 ms (about 60 ticks a second) until shutdown removes it or the
	 * activity is cleared.
	 */
	private final Runnable tick = new Runnable()
	{
		public void run()
		{
			FatAppActivity a = activity;
			if( a == null )
			{
				return;
			}
			// While the activity is paused, the tick still reposts but runs nothing.
			if( a.resumed )
			{
				ArrayList runnables;
				synchronized( a.pendingRunnables )
				{
					// Copied under the lock, so runnables run without holding it and may change
					// the pending list during the pass.
					runnables = new ArrayList( a.pendingRunnables );
				}
				for( Object r : runnables )
				{
					((Runnable) r).run();
				}
				Gateway.mainThreadUpdate();
			}
			handler.postDelayed( this, kTickMs );
		}
	};

	FatAppActivity getActivity()
	{
		return activity;
	}

	void setActivity( FatAppActivity activity )
	{
		this.activity = activity;
		// Removed first, so a second setActivity does not leave two ticks running.
		handler.removeCallbacks( tick );
		handler.post( tick );
	}

	void runOnGameThread( Runnable r )
	{
		handler.post( r );
	}

	void runOnGameThreadDelayed( Runnable r, int delay )
	{
		handler.postDelayed( r, delay );
	}

	void shutdown()
	{
		handler.removeCallbacks( tick );
		activity = null;
	}
}
