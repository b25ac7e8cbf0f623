package com.welletec.android.library;

/**
 * Told when the activity's loading screen is switched on or off.
 */
public interface LoadingListener
{
	/**
	 * Called for switching on and switching off alike; no argument tells which.
	 */
	void issue();
}
