/*
 * A base actor that leaves all state alone: creation, destruction, saved and restored state,
 * activity results, window focus and the start, stop, pause and resume steps all do nothing.
 */
package com.welletec.fatapptrunk.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import com.welletec.android.trunk.lifecycle.LifecycleActor;

/**
 * An actor that ignores every callback; subclasses override the ones they need. Back is not
 * handled.
 */
public class DefaultLifecycleActor extends LifecycleActor {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	@Override
	public boolean onBackPressed() {
		// false reports that the back press was not consumed.
		return(false);
	}
}
