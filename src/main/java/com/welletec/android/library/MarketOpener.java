package com.welletec.android.library;

/**
 * Opens a store page given as a market URI.
 */
class MarketOpener extends UrlOpener
{
	MarketOpener( String uri )
	{
		// The market URI is opened like any URL, through an ACTION_VIEW intent.
		super( uri );
	}
}
