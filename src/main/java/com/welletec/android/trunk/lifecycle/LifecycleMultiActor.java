/*
 * Fans every lifecycle event out to a list of member actors, reusing the buffer's flags so that a
 * member added late is caught up through attach and a removed one is wound down through detach.
 * Members receive events in registration order, and only the actor being added or removed gets the
 * replay.
 */
package com.welletec.android.trunk.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * An actor that relays events to several sub-actors, which are
 * not duplicate-buffered.
 * 
 */
public class LifecycleMultiActor extends LifecycleBuffer
{
	public LifecycleMultiActor()
	{
		// mClient is the union of many actors
		super(null);
		// Set after super because an anonymous class that reads this object's mMembers cannot be
		// built in the super call; mMembers is already initialised by the time this line runs.
		mClient = new LifecycleActor()
		{

			@Override
			public void onCreate(Bundle savedInstanceState) 
			{
				for(LifecycleActor m : mMembers)
					m.onCreate(savedInstanceState);
			}

			@Override
			public void onDestroy() 
			{
				for(LifecycleActor m : mMembers)
					m.onDestroy();
			}

			@Override
			public void onSaveInstanceState(Bundle outState) 
			{
				for(LifecycleActor m : mMembers)
					m.onSaveInstanceState(outState);
			}

			@Override
			public void onRestoreInstanceState(Bundle savedInstanceState) 
			{
				for(LifecycleActor m : mMembers)
					m.onRestoreInstanceState(savedInstanceState);

			}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) 
			{
				for(LifecycleActor m: mMembers)
					m.onActivityResult(requestCode, resultCode, data);
			}

			@Override
			public void onRestart() 
			{
				for(LifecycleActor m: mMembers)
					m.onRestart();
			}

			@Override
			public void onStart() 
			{
				for(LifecycleActor m: mMembers)
					m.onStart();
			}

			@Override
			public void onStop() 
			{
				for(LifecycleActor m: mMembers)
					m.onStop();
			}

			@Override
			public void onResume() 
			{
				for(LifecycleActor m: mMembers)
					m.onResume();
			}

			@Override
			public void onPause() 
			{
				for(LifecycleActor m: mMembers)
					m.onPause();
			}

			@Override
			public void onWindowFocusChanged(boolean b) 
			{
				for(LifecycleActor m: mMembers)
					m.onWindowFocusChanged(b);
			}

			@Override
			public boolean onBackPressed() 
			{
				// the first member that handles it stops the relay
				for(LifecycleActor m: mMembers)
					if(m.onBackPressed())
						return true;
				return false;
			}
			
		};
		
		// No events are held yet, so attach replays nothing here; it only switches on forwarding
		// for all later events.
		preconditionMet(); // initially condition is met
	}
	
	ArrayList <LifecycleActor> mMembers = new ArrayList <LifecycleActor>();
	
	public void addActor(LifecycleActor actor)
	{
		// Duplicates are rejected, otherwise one actor would receive every event twice.
		if(mMembers.contains(actor))
			throw new RuntimeException("Actor already registered");
		mMembers.add(actor);
		attach(actor);
	}
	
	public void removeActor(LifecycleActor actor)
	{
		// remove returns false for an unknown actor, which is reported as an error before any
		// detach happens.
		if(!mMembers.remove(actor))
			throw new RuntimeException("Actor was not registered");
		detach(actor);
	}
	
}
