/*
 * Records which lifecycle stages the host has reached and forwards each callback to a client only
 * while m_bPreconditionMet is set. Each callback updates its stage flag before the forwarding
 * check, so the flags track the host even while the client is cut off. When the precondition is
 * met, attach replays the recorded stages so a late client catches up. When it breaks, detach
 * unwinds the client in reverse order.
 */
package com.welletec.fatapptrunk.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import com.welletec.android.trunk.lifecycle.LifecycleActor;

public class LifecycleBuffer extends LifecycleActor {

	protected LifecycleActor mClient;
	
	private boolean	m_bHaveCreate;
	private boolean	m_bHaveRestart;
	private boolean	m_bHaveStart;
	private boolean	m_bHaveResume;
	private boolean	m_bHaveWindowFocus;
	
	public boolean	m_bPreconditionMet;
	
	public LifecycleBuffer(LifecycleActor client)
	{
		mClient = client;
	}
	
	/**
	 * Kept only so a client attached after onCreate gets the same bundle. It is dropped once a
	 * client has received it, and again on destroy.
	 */
	private Bundle mSavedInstanceState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		m_bHaveCreate = true;
		mSavedInstanceState = savedInstanceState;
		if(m_bPreconditionMet)
		{
			mClient.onCreate( mSavedInstanceState );
			mSavedInstanceState = null;
		}
	}

	@Override
	public void onDestroy() {
		m_bHaveCreate = false;
		if(m_bPreconditionMet)
		{
			mClient.onDestroy();
		}
		mSavedInstanceState = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(m_bPreconditionMet)
		{
			mClient.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if(m_bPreconditionMet)
		{
			mClient.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(m_bPreconditionMet)
		{
			mClient.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRestart() {
		m_bHaveRestart = true;
		if(m_bPreconditionMet)
		{
			mClient.onRestart();
		}
	}

	@Override
	public void onStart() {
		m_bHaveStart = true;
		if(m_bPreconditionMet)
		{
			mClient.onStart();
		}
	}

	@Override
	public void onStop() {
		// Clearing the restart flag here means a later attach replays onRestart only if a restart
		// followed the most recent stop.
		m_bHaveStart = false;
		m_bHaveRestart = false;
		if(m_bPreconditionMet)
		{
			mClient.onStop();
		}
	}

	@Override
	public void onResume() {
		m_bHaveResume = true;
		if(m_bPreconditionMet)
		{
			mClient.onResume();
		}
	}

	@Override
	public void onPause() {
		m_bHaveResume = false;
		if(m_bPreconditionMet)
		{
			mClient.onPause();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		m_bHaveWindowFocus = hasFocus;
		if(m_bPreconditionMet)
		{
			mClient.onWindowFocusChanged(hasFocus);
		}
	}

	@Override
	public boolean onBackPressed() {
		if(m_bPreconditionMet)
		{
			return mClient.onBackPressed();
		}
		// With no client attached, the back press is reported as not handled.
		return(false);
	}

	/**
	 * A repeat call does not attach again, but it still drops the saved bundle. Any later attach
	 * after a break therefore passes null to onCreate.
	 */
	public void preconditionMet()
	{
		if(!m_bPreconditionMet)
		{
			m_bPreconditionMet = true;
			attach(mClient);
		}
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
	 * Does nothing unless onCreate was seen. Example: a host that is resumed and focused gives the
	 * client onCreate, onWindowFocusChanged(true), onStart, onResume. Resume is replayed only when
	 * start also is.
	 */
	protected void attach(LifecycleActor actor)
	{
		if( m_bHaveCreate ) {
			actor.onCreate( mSavedInstanceState );
			if(m_bHaveWindowFocus) {
				actor.onWindowFocusChanged(m_bHaveWindowFocus);
			}
			if( m_bHaveRestart ) {
				actor.onRestart();
			}
			if( m_bHaveStart ) {
				actor.onStart();
				if( m_bHaveResume ) {
					actor.onResume();
				}
			}
		}
	}

	/**
	 * Mirrors attach in reverse. It pauses only if resumed and stops only if started, then reports
	 * lost focus if focused, then destroys.
	 */
	protected void detach(LifecycleActor actor)
	{
		if( m_bHaveCreate ) {
			if( m_bHaveStart ) {
				if( m_bHaveResume ) {
					actor.onPause();
				}
				actor.onStop();
			}
			if( m_bHaveWindowFocus ) {
				actor.onWindowFocusChanged(false);
			}
			actor.onDestroy();
		}
	}

}
