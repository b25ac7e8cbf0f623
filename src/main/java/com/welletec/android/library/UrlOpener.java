/*
 * run starts a view intent for the parsed URL from the gateway's activity; MarketOpener reuses it
 * for market URIs.
 */
package com.welletec.android.library;

import android.content.Intent;
import android.net.Uri;

/**
 * Opens a URL in the browser.
 */
class UrlOpener implements Runnable
{
	private final String url;

	UrlOpener( String url )
	{
		this.url = url;
	}

	public void run()
	{
		Gateway.getActivity().startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ) );
	}
}
