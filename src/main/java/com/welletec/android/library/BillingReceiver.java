package com.welletec.android.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Receives the Market's in-app billing broadcasts and hands each to the BillingManager that is
 * alive; with none they are ignored. Purchases are added only when their signed data verifies
 * against the app's Market public key.
 */
public class BillingReceiver extends BroadcastReceiver
{
	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

	@Override
	public void onReceive( Context context, Intent intent )
	{
		BillingManager billing = BillingManager.GetInstance();
		String action = intent.getAction();
		if( billing == null )
		{
			return;
		}
		if( ACTION_RESPONSE_CODE.equals( action ) )
		{
			// request_id is -1 when the broadcast carries none.
			billing.responseReceived( intent.getLongExtra( "request_id", -1 ),
					ResponseCode.fromCode( intent.getIntExtra( "response_code", ResponseCode.RESULT_ERROR.ordinal() ) ) );
		}
		else if( ACTION_NOTIFY.equals( action ) )
		{
			billing.getPurchaseInformation( intent.getStringExtra( "notification_id" ) );
		}
		else if( ACTION_PURCHASE_STATE_CHANGED.equals( action ) )
		{
			String signedData = intent.getStringExtra( "inapp_signed_data" );
			// Orders are parsed only after the signature verifies; unverified data is dropped
			// without notice.
			if( Security.verify( context.getString( R.string.market_public_key ), signedData,
					intent.getStringExtra( "inapp_signature" ) ) )
			{
				billing.addVerifiedPurchases( purchases( signedData ) );
			}
		}
	}

	/**
	 * The orders of the signed data; purchaseState 0 is purchased, 1 cancelled and 2 refunded.
	 */
	private static ArrayList purchases( String signedData )
	{
		ArrayList list = new ArrayList();
		try
		{
			JSONArray orders = new JSONObject( signedData ).optJSONArray( "orders" );
			// A missing orders array gives an empty list.
			for( int i = 0; orders != null && i < orders.length(); i++ )
			{
				JSONObject order = orders.getJSONObject( i );
				// purchaseState indexes PurchaseState by order, so the enum must keep 0, 1, 2 as
				// purchased, cancelled, refunded; a value beyond it throws
				// ArrayIndexOutOfBoundsException.
				list.add( new Purchase( PurchaseState.values()[order.getInt( "purchaseState" )],
						order.optString( "orderId", null ), order.getString( "productId" ) ) );
			}
		}
		catch( JSONException e )
		{
			// Purchases read before the error are kept; the rest are dropped.
			Log.e( BillingManager.TAG, "Unreadable purchase data", e );
		}
		return list;
	}
}
