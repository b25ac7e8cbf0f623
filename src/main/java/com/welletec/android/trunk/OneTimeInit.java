/*
 * Bundles three task stages, start, asynchronous and end, each accepting Runnables; it only stores
 * them.
 */
package com.welletec.android.trunk;

public class OneTimeInit 
{
	public interface Stage
	{
		public void addTask(Runnable r);
	}
	
	public final Stage mStart;
	public final Stage mAsync;
	public final Stage mEnd;

	public OneTimeInit(Stage start, Stage async, Stage end)
	{
		mStart = start;
		mAsync = async;
		mEnd = end;
	}
}
