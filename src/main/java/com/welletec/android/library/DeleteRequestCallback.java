package com.welletec.android.library;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;

/**
 * Hands the outcome of a delete request to the engine: null on success, else the error's message.
 */
class DeleteRequestCallback implements Request.Callback
{
	private final FacebookManager manager;

	DeleteRequestCallback( FacebookManager manager )
	{
		this.manager = manager;
	}

	public void onCompleted( Response response )
	{
		FacebookRequestError error = response.getError();
		if( error != null )
		{
			// Logged first, so the error's details are kept even though cder receives only its
			// message.
			manager.logRequestError( error );
			FacebookManager.cder( error.getErrorMessage() );
		}
		else
		{
			FacebookManager.cder( null );
		}
	}
}
