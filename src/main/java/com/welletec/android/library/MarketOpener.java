package com.welletec.android.library;

import android.content.Intent;
import android.net.Uri;

/**
 * Opens a store page given as a market URI.
 */
class MarketOpener implements Runnable
{
	private final String uri;

	MarketOpener( String uri )
	{
		this.uri = uri;
	}

	public void run()
	{
		Gateway.getActivity().startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( uri ) ) );
	}
}
