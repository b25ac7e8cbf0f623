/*
 * Fans lifecycle callbacks out to a list of registered actors. It reuses LifecycleBuffer with an
 * internal client that loops over mMembers in registration order. The precondition is met at
 * construction, so every host event is forwarded. An actor added later is caught up through
 * attach, and a removed one is unwound through detach.
 */
package com.welletec.fatapptrunk.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import com.welletec.android.trunk.lifecycle.LifecycleActor;

import java.util.ArrayList;

public class LifecycleMultiActor extends LifecycleBuffer {

	public LifecycleMultiActor() {
		// The client is an anonymous class bound to this instance, and Java forbids using this
		// inside the super(...) arguments. So null is passed here and the client is assigned
		// afterwards.
		super(null);
		
		mClient = new LifecycleActor(){

			@Override
			public void onCreate(Bundle savedInstanceState) {
				for(LifecycleActor a : mMembers) {
					a.onCreate(savedInstanceState);
				}
			}

			@Override
			public void onDestroy() {
				for(LifecycleActor a : mMembers) {
					a.onDestroy();
				}
			}

			@Override
			public void onSaveInstanceState(Bundle outState) {
				for(LifecycleActor a : mMembers) {
					a.onSaveInstanceState(outState);
				}
			}

			@Override
			public void onRestoreInstanceState(Bundle savedInstanceState) {
				for(LifecycleActor a : mMembers) {
					a.onRestoreInstanceState(savedInstanceState);
				}
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				for(LifecycleActor a : mMembers) {
					a.onActivityResult(requestCode, resultCode, data);
				}
			}

			@Override
			public void onRestart() {
				for(LifecycleActor a : mMembers) {
					a.onRestart();
				}
			}

			@Override
			public void onStart() {
				for(LifecycleActor a : mMembers) {
					a.onStart();
				}
			}

			@Override
			public void onStop() {
				for(LifecycleActor a : mMembers) {
					a.onStop();
				}
			}

			@Override
			public void onResume() {
				for(LifecycleActor a : mMembers) {
					a.onResume();
				}
			}

			@Override
			public void onPause() {
				for(LifecycleActor a : mMembers) {
					a.onPause();
				}
			}

			@Override
			public void onWindowFocusChanged(boolean hasFocus) {
				for(LifecycleActor a : mMembers) {
					a.onWindowFocusChanged(hasFocus);
				}
			}

			@Override
			public boolean onBackPressed() {
				// Members are asked in registration order, and the first one to return true ends
				// the loop. Later members never see that press.
				for(LifecycleActor a : mMembers) {
					if(a.onBackPressed()) {
						return(true);
					}
				}
				return(false);
			}
			
		};
		
		// All stage flags are still false, so attach replays nothing here and only enables
		// forwarding. mMembers is already initialised, because field initialisers run before this
		// body.
		preconditionMet();
		
	}
	
	//--------------------------------------------------------------------------
	
	ArrayList<LifecycleActor> mMembers = new ArrayList<LifecycleActor>();
	
	/**
	 * Duplicates are found with equals and rejected with an exception. The new actor is caught up
	 * on the host's current stages. Its onCreate receives null, since the bundle was dropped when
	 * forwarding was enabled or after a forwarded onCreate.
	 */
	public void addActor( LifecycleActor actor ) {
		if(mMembers.contains(actor)) {
			throw(new RuntimeException("Actor already registered"));
		}
		mMembers.add(actor);
		attach(actor);
	}
	
	/**
	 * The actor leaves the list before detach, so the unwinding callbacks reach only this actor.
	 * An actor that was never added causes an exception.
	 */
	public void removeActor( LifecycleActor actor ) {
		if(!mMembers.remove(actor)) {
			throw(new RuntimeException("Actor was not registered"));
		}
		detach(actor);
	}
	
}
