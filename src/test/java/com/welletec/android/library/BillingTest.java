package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;
import com.welletec.android.agentdash.RunnerActivity;

import engine.EngineCalls;
import engine.ShadowBillingManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 15: in-app billing, from the runner's creation and the engine's PurchaseItem. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private RunnerActivity activity;

    @Before
    public void reset() {
        EngineCalls.calls.clear();
        MarketBillingService.unavailable = false;
        MarketBillingService.billingUnsupported = false;
        MarketBillingService.requests.clear();
        MarketBillingService.confirmed.clear();
        ShadowBillingManager.takesPurchases = true;
    }

    private void startRunner(boolean marketInstalled) {
        Application app = RuntimeEnvironment.getApplication();
        if (marketInstalled) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(MarketBillingService.ACTION_BIND).setPackage("com.android.vending"),
                    new ComponentName("com.android.vending", MarketBillingService.class.getName()),
                    MarketBillingService.binder(app));
        }
        activity = Robolectric.buildActivity(RunnerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void nextPass() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static List<String> calls(String prefix) {
        List<String> found = new ArrayList<>();
        for (String call : EngineCalls.calls) {
            if (call.startsWith(prefix)) {
                found.add(call);
            }
        }
        return found;
    }

    @Test
    public void purchaseIsRequestedAndItsBuyPageStarted() {
        startRunner(true);
        assertEquals(List.of("nativeBind [true]"), calls("nativeBind"));
        BillingManager billing = BillingManager.GetInstance();
        assertTrue(billing.PurchaseItem("gem_pack"));
        assertEquals("CHECK_BILLING_SUPPORTED", MarketBillingService.requests.get(0).getString("BILLING_REQUEST"));
        Intent buyPage = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarketBillingService.ACTION_BUY, buyPage.getAction());
        assertEquals("gem_pack", buyPage.getStringExtra("ITEM_ID"));
    }

    @Test
    public void userCancelIsReportedAsFailedAndOtherResponsesOnlyDropTheRequest() {
        startRunner(true);
        BillingManager billing = BillingManager.GetInstance();
        billing.PurchaseItem("gem_pack");
        long gems = MarketBillingService.lastRequestId;
        billing.PurchaseItem("gold_pack");
        billing.responseReceived(MarketBillingService.lastRequestId, ResponseCode.RESULT_OK);
        billing.responseReceived(gems, ResponseCode.RESULT_USER_CANCELED);
        billing.responseReceived(gems, ResponseCode.RESULT_USER_CANCELED);
        nextPass();
        assertEquals(List.of("OnPurchaseFailed [gem_pack]"), calls("OnPurchase"));
        assertTrue(MarketBillingService.confirmed.isEmpty());
    }

    @Test
    public void verifiedPurchasesAreReportedAndConfirmedByOrderId() {
        startRunner(true);
        BillingManager billing = BillingManager.GetInstance();
        ShadowBillingManager.takesPurchases = false;
        billing.addVerifiedPurchases(new ArrayList<>(Arrays.asList(
                new Purchase(PurchaseState.PURCHASED, "order-1", "gem_pack"),
                new Purchase(PurchaseState.REFUNDED, "order-2", "gold_pack"),
                new Purchase(PurchaseState.CANCELED, "order-3", "coin_pack"))));
        nextPass();
        assertTrue(calls("OnPurchase").containsAll(List.of("OnPurchaseSuccess [gem_pack]",
                "OnPurchaseRefunded [gold_pack]", "OnPurchaseFailed [coin_pack]")));
        assertTrue(MarketBillingService.confirmed.containsAll(List.of("order-2", "order-3")));
        assertFalse(MarketBillingService.confirmed.contains("order-1"));

        ShadowBillingManager.takesPurchases = true;
        EngineCalls.calls.clear();
        nextPass();
        nextPass();
        assertEquals(List.of("OnPurchaseSuccess [gem_pack]"), calls("OnPurchase"));
        assertTrue(MarketBillingService.confirmed.contains("order-1"));
    }

    @Test
    public void deadOrFailingServiceRefusesPurchases() {
        startRunner(false);
        assertFalse(BillingManager.GetInstance().PurchaseItem("gem_pack"));

        startRunner(true);
        MarketBillingService.unavailable = true;
        assertFalse(BillingManager.GetInstance().PurchaseItem("gem_pack"));
        MarketBillingService.unavailable = false;
        MarketBillingService.billingUnsupported = true;
        assertFalse(BillingManager.GetInstance().PurchaseItem("gem_pack"));
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }
}
