/*
 * Bridges six lifecycle stages to native code. Each one calls the static native a(long,int) with
 * the held reference and a stage code. Instances are created from native code, and native code
 * registers or unregisters them through the private a() and b().
 */
package com.welletec.fatapptrunk.lifecycle;

import android.os.Bundle;

import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.fatapptrunk.NativeUse;

public class SimpleNativeLifecycleActor extends DefaultLifecycleActor {

	/**
	 * The reference is supplied by the native constructor call and passed back unchanged with
	 * every stage call.
	 */
	private final long mReference;
	
	@NativeUse
	private SimpleNativeLifecycleActor( long reference ) {
		mReference = reference;
	}
	
	// Registers this actor; called from native code by name.
	@NativeUse
	private void a() {
		Lifecycle.gActors.addActor(this);
	}
	
	// Unregisters this actor; called from native code by name.
	@NativeUse
	private void b() {
		Lifecycle.gActors.removeActor(this);
	}
	
	private static native void a( long reference, int stage );
	
	/**
	 * These stage codes are the values passed to native code in the second argument of
	 * a(long,int).
	 */
	public static final int kOnCreate = 0;
	public static final int kOnDestroy = 1;
	public static final int kOnStart = 2;
	public static final int kOnStop = 3;
	public static final int kOnResume = 4;
	public static final int kOnPause = 5;
	
	@Override
	public void onCreate(Bundle bundle) {
		a(mReference,kOnCreate);
	}

	@Override
	public void onDestroy() {
		a(mReference,kOnDestroy);
	}

	@Override
	public void onStart() {
		a(mReference,kOnStart);
	}

	@Override
	public void onStop() {
		a(mReference,kOnStop);
	}

	@Override
	public void onResume() {
		a(mReference,kOnResume);
	}

	@Override
	public void onPause() {
		a(mReference,kOnPause);
	}
	
	

}
