package com.welletec.android.library;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Hands each change of the Facebook session to the manager.
 */
class SessionCallback implements Session.StatusCallback
{
	private final FacebookManager manager;

	SessionCallback( FacebookManager manager )
	{
		this.manager = manager;
	}

	public void call( Session session, SessionState state, Exception exception )
	{
		// Every change is passed on, including those that carry an exception, without filtering.
		manager.onSessionStateChanged( session, state, exception );
	}
}
