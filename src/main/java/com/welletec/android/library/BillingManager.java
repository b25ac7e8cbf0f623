/*
 * Wraps the market in-app billing service behind one instance that Initialise creates, binds and
 * registers with native code. Every request is a Bundle built by makeRequestBundle and sent
 * through the static marketService, which stays null until setService supplies it with a context.
 * A purchase goes from PurchaseItem, which first checks support, to requestPurchase, which opens
 * the buy page and records the request id in sentRequests. Outcomes come back as Purchase objects
 * through addVerifiedPurchases or, for a user cancel, responseReceived, and collect in purchases.
 * processPurchases reports each stored purchase to native code, confirms it with the market and
 * removes it; Release undoes Initialise.
 */
package com.welletec.android.library;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class BillingManager
{

  public static final String TAG = "Billing";

  // Singleton instance
  private static BillingManager instance = null;

  // Reference to the service
  private static IMarketBillingService marketService = null;
  /**
   * Set together with marketService by setService; amIDead treats either one being null as not
   * ready, and makeRequestBundle reads it for the package name.
   */
  private static Context context = null;
  
  // Reference to the bind service
  private BillingService billingService = null;
  
  /**
   * Maps a request id, boxed to Long by requestPurchase, to the product id it was for;
   * responseReceived removes the entry when the answer for that id arrives.
   */
  private ConcurrentHashMap sentRequests = new ConcurrentHashMap();

  /**
   * Holds purchases waiting for processPurchases, keyed by order id for verified purchases or by
   * the request id as text for cancels; isBusy reports true while any entry remains.
   */
  private ConcurrentHashMap purchases = new ConcurrentHashMap();

  private BillingManager()
  {
    // Reads the activity from Gateway, so Gateway.setActivity must run before Initialise, as
    // onCreate does; the queued PurchaseProcessor holds this instance.
    Gateway.getActivity().pendingRunnables.add(new PurchaseProcessor(this));
  }
  
  public static BillingManager GetInstance()
  {
    // Returns null before Initialise and again after Release.
    return instance;
  }
  
  public static void Initialise(FatAppActivity activity)
  {
    instance = new BillingManager();
    instance.billingService = new BillingService();
    
    instance.billingService.initContext(activity); // Without this context won't be set during bindMarketService
    // Binding completes asynchronously, so marketService stays null until onServiceConnected calls
    // setService; requests made before then fail the amIDead check and return false.
    instance.billingService.bindMarketService();

    // Registers this instance with native code; Release calls nativeRelease before the instance is
    // dropped.
    nativeBind(instance);
  }
  
  public static void Release()
  {
    if( instance != null )
    {
      // Native code is released first, then the service is unbound, and the shared statics are
      // cleared so any later amIDead check fails.
      nativeRelease();
      instance.billingService.unbindMarketService();   
      marketService = null;

      context = null; 
      instance = null;
    } 
  }

  /**
   * Checks that the service and the context are set.
   * @return false if alive, otherwise true if dead
   */ 
  private boolean amIDead()
  {
    boolean dead = true;
    
    if(marketService == null || context == null)
    {
      Log.e(TAG, "BillingHelper not fully instantiated");
    }
    else
    {
      dead = false;
    }
    
    return dead;
  }

  /**
   * Tells the market that one notification has been handled. Returns true only when the service
   * answers RESULT_OK; a null id, a service that is not ready or a RemoteException gives false.
   */
  private boolean confirmTransaction(String notificationId)
  {
    if( amIDead() || (notificationId==null) )
    {
      return false;
    }
    
    boolean ok = false;

    Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
    
    String ids[] = {notificationId};
    request.putStringArray("NOTIFY_IDS",ids);
    
    Bundle response = null;

    try
    {
      response = marketService.sendBillingRequest(request);
      int responseCode = response.getInt("RESPONSE_CODE");
      
      // Compares the raw code with the enum ordinal, so the ResponseCode constants must be
      // declared in the same order as the service's codes.
      ok = (responseCode == ResponseCode.RESULT_OK.ordinal());
    }
    catch (RemoteException e)
    {
      Log.e(TAG,"Failed, internet error maybe",e);
      // Makes a second remote call only so that the support state can be logged with the failure.
      Log.e(TAG,"Billing supported: "+String.valueOf(isBillingSupported()));
    }

    return ok;
  }

  private boolean isBillingSupported()
  {
    if( amIDead() )
    {
      return false;
    }

    boolean ok = false;
    
    Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
    // Asks about one-time "inapp" products, the same type that requestPurchase buys.
    request.putString("ITEM_TYPE", "inapp");    
        
    Bundle response = null;
    ResponseCode responseCode;
    
    try
    {
      response = marketService.sendBillingRequest(request);
      responseCode = ResponseCode.fromCode( (Integer)response.get("RESPONSE_CODE") );
      
      ok = ResponseCode.RESULT_OK.equals(responseCode);
    }
    catch (RemoteException e)
    {
      Log.e(TAG,"isBillingSupported response was: RemoteException",e);
    }
    
    return ok;
  }


  private boolean isBusy()
  {
    // True while any purchase waits to be reported by processPurchases.
    return (purchases.size() > 0);
  }



 /**
  * Builds the fields every request shares: the method name, API version 1 and the package name. It
  * reads the static context, so callers check amIDead first; with a null context the
  * getPackageName call would throw.
  */
 private Bundle makeRequestBundle(String method) {
     Bundle request = new Bundle();
     request.putString("BILLING_REQUEST", method);
     request.putInt("API_VERSION", 1);
     request.putString("PACKAGE_NAME",
             context.getPackageName());
     return request;
 }  
 
  private static synchronized native void nativeBind( BillingManager manager );  
  public static synchronized native boolean OnPurchaseSuccess( String name );
  public static synchronized native void OnPurchaseFailed( String name );
  public static synchronized native void OnPurchaseRefunded( String name );
  private static synchronized native void nativeRelease();

  /**
   * Walks purchases in a ConcurrentHashMap, whose iterator tolerates the removals made here and
   * may or may not see entries added by addVerifiedPurchases during the walk. Refunded and other
   * non-purchased states are reported and removed unconditionally.
   */
  final synchronized void processPurchases() 
  {
    Iterator<String> itr = purchases.keySet().iterator();

    while (itr.hasNext()) 
    {
      String key = itr.next();
      Purchase purchase = (Purchase) purchases.get(key);

      if (purchase.state == PurchaseState.PURCHASED) 
      {
        // When native code declines the success, the entry is neither confirmed nor removed, so a
        // later call reports it again.
        if(!OnPurchaseSuccess(purchase.productId))
        {
          continue;
        }
      } 
      else if (purchase.state == PurchaseState.REFUNDED)
      {
        OnPurchaseRefunded(purchase.productId);
      }
      else
      {
        OnPurchaseFailed(purchase.productId);
      }
      
      // Cancel entries made by responseReceived carry a null order id and are removed without a
      // confirmation.
      if (!(purchase.orderId == null)) 
      {
        confirmTransaction(purchase.orderId);
      }
      
      purchases.remove(key);
    }
  }


  /**
   * Sends REQUEST_PURCHASE and opens the returned buy page. It returns true only when the call
   * succeeds, the code is RESULT_OK, an intent is present and the page starts.
   */
  private boolean requestPurchase(String assetId) 
  {
    if( amIDead() )
    {
      return false;
    }
    
    boolean ok = false;
    
    Bundle request = makeRequestBundle("REQUEST_PURCHASE");
    request.putString("ITEM_ID", assetId);

    request.putString("ITEM_TYPE", "inapp");
    Bundle response;
    try 
    {
      response = marketService.sendBillingRequest(request);
    } 
    catch (RemoteException e) 
    {
        Log.e(TAG,"Failed, internet error maybe ",e);
        
        return false;
    }
    
    PendingIntent pendingIntent = (PendingIntent)response.getParcelable("PURCHASE_INTENT");
    int responseCode = response.getInt("RESPONSE_CODE");
    
    if( (responseCode != ResponseCode.RESULT_OK.ordinal()) || (pendingIntent == null) )
    {
      return false;
    }
    
    if( !startBuyPageActivity(pendingIntent, new Intent()) )
    { 
      return false;
    }

    // The id is stored only after the page has started, so responseReceived can map a later cancel
    // for this id back to the product.
    long requestId = response.getLong("REQUEST_ID");    
    sentRequests.put(requestId, assetId);
    
    ok = true;
    
    return ok;
  }

  
  /**
   * Requests that information on all purchases made is restored.
   */
  private synchronized boolean restoreTransactionInformation() 
  {
    if( amIDead() )
    {
      return false;
    }

    boolean ok = false;
    
    Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
    // Each restore request carries a fresh nonce from Security.generateNonce; the result only says
    // whether the service answered RESULT_OK.
    request.putLong("NONCE", Security.generateNonce());

    try 
    {
      Bundle response;
      response = marketService.sendBillingRequest(request);
      
      int responseCode = response.getInt("RESPONSE_CODE");
      
      ok = (responseCode == ResponseCode.RESULT_OK.ordinal());
    } 
    catch (RemoteException e) 
    { 
      Log.e(TAG,"Failed, internet error maybe",e);
      Log.e(TAG,"Billing supported: "+String.valueOf(isBillingSupported()));
    }
    
    return ok;
  }
  
  
  
  /**
   * Called from BillingService.onServiceConnected. It is static, so it fills the shared fields
   * whether or not an instance exists at that moment.
   */
  public static void setService( Context context, com.android.vending.billing.IMarketBillingService service )
  {    
    BillingManager.marketService = service;
    BillingManager.context = context;
  }
  
  

  private static boolean startBuyPageActivity(PendingIntent intent,
                                                  Intent paramIntent) 
  {
    boolean ok = false;
    
    try 
    {
      // Launches the pending intent on the current activity with an empty fill-in intent and zero
      // flag values; any exception is logged and reported as false.
      Gateway.getActivity().startIntentSender(intent.getIntentSender(), paramIntent, Integer.valueOf(0),
              Integer.valueOf(0), Integer.valueOf(0));
      ok = true;
    } 
    catch (Exception e) 
    {
      Log.e(TAG,"error starting activity",e);
    }
    
    return ok;
  }
  

  /**
   * Makes two remote calls, a support check and then the purchase request, and returns false if
   * either fails.
   */
  public synchronized boolean PurchaseItem(String productId)
  {
    if(!isBillingSupported())
    {
      return false;
    }
    
    return requestPurchase(productId);
  }

  
  public synchronized void getPurchaseInformation(String nonce)
  {
    if( amIDead() )
    {
      return;
    }
    
    Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
    // The argument is sent as the single notification id, while NONCE gets a freshly generated
    // value; the response is not read.
    request.putLong("NONCE", Security.generateNonce());
    String ids[] = {nonce}; 
    request.putStringArray("NOTIFY_IDS",ids);
    
    try 
    {
      marketService.sendBillingRequest(request);
    }
    catch (RemoteException e)
    {
      Log.e(TAG,"Failed, internet error maybe",e);
      Log.e(TAG,"Billing supported: "+String.valueOf(isBillingSupported()));
    }
  }

  /**
   * Elements must be Purchase objects. They are keyed by orderId, so a repeated order leaves one
   * entry, and a null orderId makes put throw NullPointerException because ConcurrentHashMap
   * rejects null keys.
   */
  public synchronized void addVerifiedPurchases(ArrayList list)
  {
      if (list != null)
      {
          for(int i = 0; i < list.size(); i++)
          {
              Purchase p = (Purchase)list.get(i);
              purchases.put( p.orderId, p );
          }
      }
  }
  
  public synchronized void responseReceived(long requestId, ResponseCode responseCodeIndex) 
  {
    // The mapping is removed for every answer, but only a user cancel for a known request adds an
    // entry; for example, request 42 is stored under the key "42".
    String productId = (String) sentRequests.remove(requestId);
    
    if( (productId != null) && (responseCodeIndex == ResponseCode.RESULT_USER_CANCELED) )
    {
      Purchase purchase = new Purchase(PurchaseState.CANCELED, null, productId);      
      purchases.put(String.valueOf(requestId), purchase);
    }
  }
  
}
