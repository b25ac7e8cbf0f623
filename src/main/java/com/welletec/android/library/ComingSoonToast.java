/*
 * When run, shows a short "Coming soon" toast over the activity returned by Gateway.getActivity.
 */
package com.welletec.android.library;

import android.widget.Toast;

class ComingSoonToast implements Runnable
{
	public void run()
	{
		Toast.makeText( Gateway.getActivity(), "Coming soon", Toast.LENGTH_SHORT ).show();
	}
}
