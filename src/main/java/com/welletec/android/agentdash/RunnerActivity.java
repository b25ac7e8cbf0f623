package com.welletec.android.agentdash;

import com.welletec.android.library.HostActivity;

public class RunnerActivity extends HostActivity
{
	@Override
	protected void resetValue()
	{
		// Clears the shared RunnerConfig value whenever the host activity asks for a reset.
		RunnerConfig.current.value = "";
	}
}
