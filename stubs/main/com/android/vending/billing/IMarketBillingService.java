// Stand-in for the Android Market's in-app billing service v1 (billing, not rebuilt): its one
// request call, and the market service behind a binder.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {
    String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

    Bundle sendBillingRequest(Bundle request) throws RemoteException;

    /** The service side of the binder; only the stand-in's own binder, as there is no market
     * app to talk to across processes. */
    abstract class Stub extends Binder implements IMarketBillingService {
        protected Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMarketBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Binders from another process give null here; generated AIDL stubs return a proxy.
            return (local instanceof IMarketBillingService) ? (IMarketBillingService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
