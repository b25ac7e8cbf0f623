package com.welletec.android.library;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;

import org.json.JSONException;

/**
 * Hands an FQL query's rows to the engine, or logs its error and reports it through cfq.
 */
class FqlCallback implements Request.Callback
{
	private final FacebookManager manager;
	private final String[] columns;

	FqlCallback( FacebookManager manager, String[] columns )
	{
		this.manager = manager;
		this.columns = columns;
	}

	public void onCompleted( Response response )
	{
		FacebookRequestError error = response.getError();
		// An error ends the request here: it is logged, its message goes to cfq, and no rows are
		// handed on.
		if( error != null )
		{
			manager.logRequestError( error );
			FacebookManager.cfq( error.getErrorMessage() );
			return;
		}
		try
		{
			manager.handleFqlResult( response.getGraphObject(), columns );
		}
		catch( JSONException e )
		{
			// Rows that cannot be read are reported the same way as a request error.
			manager.logException( e );
			FacebookManager.cfq( e.getLocalizedMessage() );
		}
	}
}
