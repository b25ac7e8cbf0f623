package com.welletec.android.library;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Used as a plain context holder and service connection for binding to the market billing service,
 * rather than as a started service. onBind returns null.
 */
public class BillingService extends Service implements ServiceConnection
{

	public final void initContext( Context context )
	{
		// Without this the service has no base context, and bindService would fail.
		this.attachBaseContext(context);
	}

	public final boolean bindMarketService( )
	{
		Log.i(BillingManager.TAG, "binding to Market billing service");
		boolean bindResult;
		try
		{
			// BIND_AUTO_CREATE starts the market service if it is not running. A SecurityException
			// is treated as a failed bind. The intent names the market's package, as a service
			// intent must be explicit since Android 5.0.
			bindResult = this.bindService(new Intent(
					"com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
					this, Context.BIND_AUTO_CREATE);

			if (bindResult)
			{
				Log.i(BillingManager.TAG, "Market Billing Service Successfully Bound");
			}
			else
			{
				Log.e(BillingManager.TAG, "Market Billing Service could not be bound.");
			}
		}
		catch (SecurityException e)
		{
			bindResult = false;
			Log.e(BillingManager.TAG, "Market Billing Service could not be bound. SecurityException: " + e);
		}

		return bindResult;
	}

	// Utility functions ==========================================================================
	public final void unbindMarketService()
	{
		try
		{
			this.unbindService(this);
		}
		catch (IllegalArgumentException e)
		{
			// This is expected if the service was never bound
		}
	}

	// BillingService ========================================================================

	@Override
	public IBinder onBind( Intent intent )
	{
		return null;
	}

	@Override
	public void onDestroy()
	{
		this.unbindService(this);
	}

	// ServiceConnection ========================================================================

	@Override
	public void onServiceConnected( ComponentName name, IBinder boundService )
	{
		Log.i(BillingManager.TAG, "Market Billing Service Connected.");

		// The returned instance is not used.
		BillingManager.GetInstance();
		// Supplying the service and context here is what takes BillingManager out of its dead
		// state.
		BillingManager.setService(this.getBaseContext(), com.android.vending.billing.IMarketBillingService.Stub.asInterface(boundService));
	}

	@Override
	public void onServiceDisconnected( ComponentName name )
	{
		// Do nothing
	}
}
