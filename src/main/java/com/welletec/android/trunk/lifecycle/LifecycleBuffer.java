/*
 * Each callback first updates flags for the state now in effect, then forwards to the client only
 * while m_bPreconditionMet is set. Switching the precondition on replays the held state through
 * attach, and switching it off unwinds it through detach, so a client joining or leaving
 * mid-lifecycle still sees onCreate before onStart and onPause before onStop.
 */
package com.welletec.android.trunk.lifecycle;

import android.content.Intent;
import android.os.Bundle;

/**
 * An actor that remembers the current lifecycle state, so that a client
 * attached later receives the events it missed, and a detached client
 * is wound down again.
 */
public class LifecycleBuffer extends LifecycleActor
{
	/**
	 * Protected and non-final so a subclass can install its own client after this constructor
	 * runs.
	 */
	protected LifecycleActor mClient;
	public LifecycleBuffer(LifecycleActor client)
	{
		mClient = client;
	}
	
	private boolean m_bHaveCreate;
	private boolean m_bHaveRestart;
	private boolean m_bHaveStart;
	private boolean m_bHaveResume;
	private boolean m_bHaveWindowFocus;
	
	private Bundle mSavedInstanceState;
	
	public boolean m_bPreconditionMet;
	
	public void onCreate(Bundle savedInstanceState)
	{
		m_bHaveCreate = true;
		// The bundle is held only until some client receives it; if the precondition is not yet
		// met, attach later hands it to onCreate.
		mSavedInstanceState = savedInstanceState;
		if(m_bPreconditionMet)
		{
			mClient.onCreate(mSavedInstanceState);
			mSavedInstanceState = null;
		}
	}
	
	public void onDestroy()
	{
		m_bHaveCreate = false;
		if(m_bPreconditionMet)
			mClient.onDestroy();
		mSavedInstanceState = null;
	}
	
	public void onSaveInstanceState(Bundle outState) 
	{
		if(m_bPreconditionMet)
			mClient.onSaveInstanceState(outState);
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		if(m_bPreconditionMet)
			mClient.onRestoreInstanceState(savedInstanceState);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(m_bPreconditionMet)
			mClient.onActivityResult(requestCode, resultCode, data);
	}

	public void onRestart()
	{
		m_bHaveRestart = true;
		if(m_bPreconditionMet)
			mClient.onRestart();
	}
	
	public void onStart()
	{
		m_bHaveStart = true;
		if(m_bPreconditionMet)
			mClient.onStart();
	}
	
	public void onStop()
	{
		// Stopping also clears the restart flag, so attach replays onRestart only when onRestart
		// has arrived since the last onStop.
		m_bHaveStart = m_bHaveRestart = false;
		if(m_bPreconditionMet)
			mClient.onStop();
	}
	
	public void onResume()
	{
		m_bHaveResume = true;
		if(m_bPreconditionMet)
			mClient.onResume();
	}
	
	public void onPause()
	{
		m_bHaveResume = false;
		if(m_bPreconditionMet)
			mClient.onPause();
	}
	
	public void onWindowFocusChanged(boolean b)
	{
		m_bHaveWindowFocus = b;
		if(m_bPreconditionMet)
			mClient.onWindowFocusChanged(b);
	}	
	
	public boolean onBackPressed()
	{
		// With no client receiving events, the press is reported as unhandled.
		return m_bPreconditionMet ? mClient.onBackPressed() : false;
	}
	
	
	public void preconditionMet()
	{
		if(!m_bPreconditionMet)
		{
			m_bPreconditionMet = true;
			attach(mClient);
		}
		// Cleared on both paths: attach has just delivered the bundle, or onCreate already did.
		mSavedInstanceState = null;
	}
	
	public void preconditionBroken()
	{
		if(m_bPreconditionMet)
		{
			m_bPreconditionMet = false;
			detach(mClient);
		}
	}
	
	
	/**
	 * Attach the buffered data to the specified actor.
	 * Only deliver those events of which actor is unaware.
	 */
	protected void attach(LifecycleActor actor)
	{
		// Replays in lifecycle order of create, focus, restart, start, with resume sent only when
		// start is also held.
		if(m_bHaveCreate)
		{
			actor.onCreate(mSavedInstanceState);
			if(m_bHaveWindowFocus)
				actor.onWindowFocusChanged(m_bHaveWindowFocus);
			if(m_bHaveRestart)
				actor.onRestart();
			if(m_bHaveStart)
			{
				actor.onStart();
				if(m_bHaveResume)
					actor.onResume();
			}
		}
	}
	
	/**
	 * Detach the buffered data from the specified actor.
	 */
	protected void detach(LifecycleActor actor)
	{
		// Unwinds in reverse order of pause, stop, focus lost, destroy, sending each only if its
		// matching flag is set.
		if(m_bHaveCreate)
		{
			if(m_bHaveStart)
			{
				if(m_bHaveResume)
					actor.onPause();
				actor.onStop();
			}
			if(m_bHaveWindowFocus)
				actor.onWindowFocusChanged(false);
			actor.onDestroy();
		}
	}
	
}
