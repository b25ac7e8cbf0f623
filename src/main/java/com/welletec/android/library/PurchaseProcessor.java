package com.welletec.android.library;

/**
 * Run on every pass of the game thread: reports the manager's waiting purchases.
 */
class PurchaseProcessor implements Runnable
{
	private final BillingManager manager;

	PurchaseProcessor( BillingManager manager )
	{
		this.manager = manager;
	}

	public void run()
	{
		// Called on every pass, even when no purchase waits.
		manager.processPurchases();
	}
}
