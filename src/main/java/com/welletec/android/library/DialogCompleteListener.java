package com.welletec.android.library;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;

/**
 * Hands a dialog's outcome to the engine: its result through dir, a cancel through dis, and an
 * error through des.
 */
class DialogCompleteListener implements WebDialog.OnCompleteListener
{
	private final FacebookManager manager;

	DialogCompleteListener( FacebookManager manager )
	{
		this.manager = manager;
	}

	public void onComplete( Bundle values, FacebookException error )
	{
		if( error == null )
		{
			FacebookManager.dir( values );
		}
		else if( error instanceof FacebookOperationCanceledException )
		{
			FacebookManager.dis();
		}
		else
		{
			// Only real errors are logged; cancels are not.
			manager.logException( error );
			FacebookManager.des();
		}
	}
}
