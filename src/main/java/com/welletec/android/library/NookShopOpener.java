package com.welletec.android.library;

import android.content.Intent;

/**
 * Opens the Nook shop's details page of a product, given its ISBN (EAN).
 */
class NookShopOpener implements Runnable
{
	static final String kShopDetails = "com.bn.sdk.shop.details";
	static final String kProductEan = "product_details_ean";

	private final String isbn;

	NookShopOpener( String isbn )
	{
		this.isbn = isbn;
	}

	public void run()
	{
		// Runs only while the gateway holds an activity; the shop's details action reads the EAN
		// extra.
		Gateway.getActivity().startActivity( new Intent( kShopDetails ).putExtra( kProductEan, isbn ) );
	}
}
