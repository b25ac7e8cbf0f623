package com.welletec.android.agentdash;

/**
 * The runner's shared configuration value, cleared whenever the runner is created.
 */
public class RunnerConfig
{
	/**
	 * One shared instance; every reader sees the same value field.
	 */
	public static final RunnerConfig current = new RunnerConfig();

	public String value = "";
}
