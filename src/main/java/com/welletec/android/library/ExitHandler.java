package com.welletec.android.library;

import android.os.Process;

/**
 * Ends the game: the activity is finished and the process ends.
 */
class ExitHandler
{
	static void exit()
	{
		FatAppActivity activity = Gateway.getActivity();
		// With no activity there is nothing to finish, but the process still ends.
		if( activity != null )
		{
			activity.finish();
		}
		Process.killProcess( Process.myPid() );
	}
}
