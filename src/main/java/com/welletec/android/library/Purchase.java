package com.welletec.android.library;

/**
 * A purchase waiting to be reported to the engine.
 */
public class Purchase
{
	public final PurchaseState state;
	public final String orderId;
	public final String productId;

	/**
	 * Holds the values as given; nothing here checks them.
	 */
	public Purchase( PurchaseState state, String orderId, String productId )
	{
		this.state = state;
		this.orderId = orderId;
		this.productId = productId;
	}
}
