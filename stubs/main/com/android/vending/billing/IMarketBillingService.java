// Stand-in for the Android Market's in-app billing service v1 (billing, not rebuilt): its one
// request call.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {
    String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

    Bundle a(Bundle request) throws RemoteException;
}
