/*
 * Clears the shared runner configuration value when the base activity requests a reset.
 */
package com.welletec.android.agentdash;

import com.welletec.android.library.FatAppActivity;

public class RunnerActivity extends FatAppActivity
{
	@Override
	protected void resetValue()
	{
		RunnerConfig.current.value = "";
	}
}
