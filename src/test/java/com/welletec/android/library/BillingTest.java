/*
 * Tests in-app billing, from RunnerActivity's creation through BillingManager.PurchaseItem,
 * against the fake MarketBillingService. Before each test, the fake service's static flags and
 * recorded requests are reset, along with the engine call log and ShadowBillingManager.
 * startRunner can register the fake market service so that binding succeeds, then builds the
 * activity and drains the looper. nextPass advances the main looper by 20 ms so that delayed work
 * runs. calls filters the engine's recorded calls by prefix.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;
import com.welletec.android.agentdash.RunnerActivity;

import engine.EngineCalls;
import engine.ShadowBillingManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In-app billing, from the runner's creation and the engine's PurchaseItem. */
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
            // Maps the market's bind intent to the fake service's binder. Without this, binding
            // finds no service, which is how startRunner(false) models a missing market.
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
    public void purchaseRunsThroughTheMarketsAnswerToTheEngine() {
        startRunner(true);
        // The runner reports one successful bind to the engine, with true.
        assertEquals(List.of("nativeBind [true]"), calls("nativeBind"));
        assertTrue(BillingManager.GetInstance().PurchaseItem("gem_pack"));
        // The first request the service sees is the billing support check.
        assertEquals("CHECK_BILLING_SUPPORTED", MarketBillingService.requests.get(0).getString("BILLING_REQUEST"));
        nextPass();
        // One pass later, given the fake market's answer, the engine gets OnPurchaseFailed for the
        // item and nothing is confirmed.
        assertEquals(List.of("OnPurchaseFailed [gem_pack]"), calls("OnPurchase"));
        assertTrue(MarketBillingService.confirmed.isEmpty());
    }

    @Test
    public void twoPurchasesGetTheirOwnBuyPages() {
        startRunner(true);
        BillingManager.GetInstance().PurchaseItem("gem_pack");
        BillingManager.GetInstance().PurchaseItem("gold_pack");
        Set<String> items = new HashSet<>();
        // Takes every started activity in turn. Each one must be a buy page, and the items go into
        // a set so their order does not matter.
        for (Intent buyPage; (buyPage = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals(MarketBillingService.ACTION_BUY, buyPage.getAction());
            items.add(buyPage.getStringExtra("ITEM_ID"));
        }
        assertEquals(Set.of("gem_pack", "gold_pack"), items);
    }

    @Test
    public void notificationIsAskedAboutAndUnverifiedPurchaseDataReachesNoEngineCall() {
        startRunner(true);
        Application app = RuntimeEnvironment.getApplication();
        // The notify broadcast carries an id that the client must ask purchase information for.
        // The state-change broadcast carries order JSON with a made-up signature, and it must lead
        // to no OnPurchase call.
        app.sendBroadcast(new Intent(BillingReceiver.ACTION_NOTIFY).setPackage(app.getPackageName())
                .putExtra("notification_id", "n-1"));
        app.sendBroadcast(new Intent(BillingReceiver.ACTION_PURCHASE_STATE_CHANGED).setPackage(app.getPackageName())
                .putExtra("inapp_signed_data",
                        "{\"orders\":[{\"purchaseState\":0,\"orderId\":\"order-1\",\"productId\":\"gem_pack\"}]}")
                .putExtra("inapp_signature", "c2lnbmF0dXJl"));
        nextPass();
        Bundle asked = MarketBillingService.requests.get(MarketBillingService.requests.size() - 1);
        assertEquals("GET_PURCHASE_INFORMATION", asked.getString("BILLING_REQUEST"));
        assertArrayEquals(new String[] {"n-1"}, asked.getStringArray("NOTIFY_IDS"));
        assertTrue(calls("OnPurchase").isEmpty());
    }

    @Test
    public void deadOrFailingServiceRefusesPurchases() {
        // Without the market service, PurchaseItem returns false. With the service bound, an
        // unavailable service or unsupported billing also refuses, and no buy page is started.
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
