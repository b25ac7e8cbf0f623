package com.welletec.android.trunk.lifecycle;

import android.os.Bundle;

import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.fatapptrunk.NativeUse;
import com.welletec.fatapptrunk.lifecycle.DefaultLifecycleActor;

/**
 * Java side of a native object: mReference identifies it and each handled event is passed on as a
 * kOn* code.
 */
public class SimpleNativeLifecycleActor extends DefaultLifecycleActor
{
	private final long mReference;
	
	@NativeUse
	private SimpleNativeLifecycleActor(long nativeReference)
	{
		mReference = nativeReference;
	}
	
	// Called from native code by name: registers with the lifecycle.
	@NativeUse
	private void a()
	{
		Lifecycle.gActors.addActor(this);
	}
	
	// Called from native code by name: unregisters from the lifecycle.
	@NativeUse
	private void b()
	{
		Lifecycle.gActors.removeActor(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Only create, destroy, start, stop, resume and pause are forwarded; other events keep the
		// DefaultLifecycleActor behaviour.
		a(mReference, kOnCreate);
	}

	@Override
	public void onDestroy()
	{
		a(mReference, kOnDestroy);
	}
	
	@Override
	public void onStart()
	{
		a(mReference, kOnStart);
	}
	
	@Override
	public void onStop()
	{
		a(mReference, kOnStop);
	}
	
	@Override
	public void onResume()
	{
		a(mReference, kOnResume);
	}
	
	@Override
	public void onPause()
	{
		a(mReference, kOnPause);
	}
	
	////
	
	// Forwards a lifecycle event code to the native object.
	private static native void a(long reference, int message);
	
	////
	
	public static final int kOnCreate 	= 0;
	/**
	 * These codes are the values the native receiver gets; keep them in step with it.
	 */
	public static final int kOnDestroy 	= 1;
	public static final int kOnStart 	= 2;
	public static final int kOnStop		= 3;
	public static final int kOnResume 	= 4;
	public static final int kOnPause 	= 5;
	
	////
}
