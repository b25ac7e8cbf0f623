// Part of the billing stand-in: the market service behind a binder (only the stand-in's own
// binder, as there is no market app to talk to across processes).
package com.android.vending.billing;

import android.os.IBinder;
import android.os.IInterface;

public final class a {
    public static IMarketBillingService a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(IMarketBillingService.DESCRIPTOR);
        return (local instanceof IMarketBillingService) ? (IMarketBillingService) local : null;
    }

    private a() {
    }
}
