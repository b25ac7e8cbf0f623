/*
 * Dismisses the dialog on any click, and ignores which button was pressed, so every button just
 * closes the alert.
 */
package com.welletec.android.library;

import android.content.DialogInterface;

/**
 * Closes the manager's error alert.
 */
class DialogClickListener implements DialogInterface.OnClickListener
{
	private final FacebookManager manager;

	DialogClickListener( FacebookManager manager )
	{
		this.manager = manager;
	}

	public void onClick( DialogInterface dialog, int which )
	{
		dialog.dismiss();
	}
}
