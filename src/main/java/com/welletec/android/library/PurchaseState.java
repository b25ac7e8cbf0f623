/*
 * The state a Purchase carries: bought, cancelled or refunded.
 */
package com.welletec.android.library;

public enum PurchaseState
{
	PURCHASED,
	CANCELED,
	REFUNDED
}
