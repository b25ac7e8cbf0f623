// Stand-in for the Android Market's billing service (billing, not rebuilt), bound with the intent
// com.android.vending.billing.MarketBillingService.BIND. It answers every request with a response
// code, and answers unpaid: each purchase request gets its own buy page and a RESPONSE_CODE
// broadcast to the app answering RESULT_USER_CANCELED. It never sends IN_APP_NOTIFY or
// PURCHASE_STATE_CHANGED, so nothing it does makes a purchase paid.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MarketBillingService extends Service {
    public static final String ACTION_BIND = "com.android.vending.billing.MarketBillingService.BIND";
    public static final String ACTION_BUY = "com.android.vending.billing.BUY";

    public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_DEVELOPER_ERROR = 5;

    /** Set by a run: every call fails as a dead service does. */
    public static boolean unavailable;
    /** Set by a run: billing is not supported for this app. */
    public static boolean billingUnsupported;
    /** The requests received, and the notification ids confirmed. */
    public static final List<Bundle> requests = new ArrayList<>();
    public static final List<String> confirmed = new ArrayList<>();

    /** The id of the latest request that got one. */
    public static long lastRequestId;

    @Override
    public IBinder onBind(Intent intent) {
        return new MarketBinder(this);
    }

    /** The binder a run hands to a bind of ACTION_BIND. */
    public static IBinder binder(Context context) {
        return new MarketBinder(context);
    }

    static final class MarketBinder extends IMarketBillingService.Stub {
        private final Context context;

        MarketBinder(Context context) {
            this.context = context;
        }

        @Override
        public Bundle sendBillingRequest(Bundle request) throws RemoteException {
            if (unavailable) {
                throw new RemoteException("market service unavailable");
            }
            requests.add(request);
            Bundle response = new Bundle();
            String method = request.getString("BILLING_REQUEST");
            int code = RESULT_OK;
            if ("CHECK_BILLING_SUPPORTED".equals(method)) {
                code = billingUnsupported ? RESULT_BILLING_UNAVAILABLE : RESULT_OK;
            } else if ("REQUEST_PURCHASE".equals(method)) {
                long id = ++lastRequestId;
                Intent buy = new Intent(ACTION_BUY).putExtra("ITEM_ID", request.getString("ITEM_ID"));
                response.putParcelable("PURCHASE_INTENT",
                        PendingIntent.getActivity(context, (int) id, buy, PendingIntent.FLAG_IMMUTABLE));
                response.putLong("REQUEST_ID", id);
                context.sendBroadcast(new Intent(ACTION_RESPONSE_CODE).setPackage(request.getString("PACKAGE_NAME"))
                        .putExtra("request_id", id).putExtra("response_code", RESULT_USER_CANCELED));
            } else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
                confirmed.addAll(Arrays.asList(request.getStringArray("NOTIFY_IDS")));
            } else if ("GET_PURCHASE_INFORMATION".equals(method) || "RESTORE_TRANSACTIONS".equals(method)) {
                response.putLong("REQUEST_ID", ++lastRequestId);
            } else {
                code = RESULT_DEVELOPER_ERROR;
            }
            response.putInt("RESPONSE_CODE", code);
            return response;
        }
    }
}
