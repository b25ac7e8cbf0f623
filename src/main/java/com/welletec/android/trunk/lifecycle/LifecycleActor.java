/*
 * Callback set mirroring the Activity lifecycle methods, implemented by the buffer, the
 * multi-actor relay and its members.
 */
package com.welletec.android.trunk.lifecycle;

import android.content.Intent;
import android.os.Bundle;

/**
 * Represents an actor that receives lifecycle events.
 */
public abstract class LifecycleActor
{
	public abstract void 	onCreate(Bundle savedInstanceState);
	public abstract void 	onDestroy();
	public abstract void 	onActivityResult(int requestCode, int resultCode, Intent data);		
	
	public abstract void 	onSaveInstanceState(Bundle outState);
	public abstract void 	onRestoreInstanceState(Bundle savedInstanceState);
		
	public abstract void 	onRestart();
	
	public abstract void 	onStart();
	public abstract void 	onStop();
	public abstract void 	onResume();
	public abstract void 	onPause();
	
	public abstract void 	onWindowFocusChanged(boolean b);
	/**
	 * Return true when the press was handled; the multi-actor relay stops at the first member
	 * returning true.
	 */
	public abstract boolean onBackPressed();	
}
