/*
 * Drives FyberAdModule through AdModule's private dispatchCall by reflection and checks the
 * response strings recorded by ShadowAdModule. Each string is a message number followed by its
 * arguments as a list. Before each test, Fyber state is reset and the premium-currency switch is
 * cleared. An ad becomes available when an Intent is put into Fyber.ads for its format, and a
 * shown ad finishes when a result is fed back to the game activity through its shadow. expect
 * compares the whole response list in order and then clears it, so each check covers only the
 * responses since the previous one.
 */
package com.welletec.android.modules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.welletec.fatapptrunk.GameRun;

import engine.ShadowAdModule;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

/** The engine's ad requests through Fyber. */
@RunWith(RobolectricTestRunner.class)
public class FyberAdModuleTest {

    private final FyberAdModule module = new FyberAdModule();
    private List<String> responses;
    private Activity game;

    private GameRun run;

    @Before
    public void startGame() {
        Fyber.reset();
        ShadowAdModule.videoCurrencyPremium = false;
        // This is the live list held by the module's shadow, so clearing it here also empties what
        // the shadow holds.
        responses = ((ShadowAdModule) Shadow.extract(module)).responses;
        run = new GameRun();
        game = run.game;
    }

    @After
    public void stopGame() {
        run.stop();
    }

    private void dispatch(int msg, Object... args) throws Exception {
        Method dispatch = AdModule.class.getDeclaredMethod("dispatchCall", int.class, Object[].class);
        dispatch.setAccessible(true);
        dispatch.invoke(module, msg, args);
    }

    /**
     * Initialises with a non-Fyber network entry ahead of the fyber one, then drops the init
     * responses so that the test sees only its own.
     */
    private void init(String appId) throws Exception {
        dispatch(AdModule.kRequestInit, new Object[] {new String[] {"admob_iap", "iap"},
                new String[] {"fyber", appId, "token"}}, true);
        responses.clear();
    }

    /**
     * Takes the next activity the game started for a result and delivers resultCode and data to
     * it, matched by the started intent.
     */
    private void result(int code, int resultCode, Intent data) {
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(started, resultCode, data);
    }

    private void expect(String... expected) {
        assertEquals(Arrays.asList(expected), responses);
        responses.clear();
    }

    @Test
    public void interstitialIsInitialisedCachedShownAndAnswered() throws Exception {
        // Init first echoes the Fyber entry as 0 [0, 1, app, token] and then reports 0 [0, 3,
        // Succeeded].
        dispatch(AdModule.kRequestInit, new Object[] {new String[] {"fyber", "app", "token"}}, true);
        expect("0 [0, 1, app, token]", "0 [0, 3, Succeeded]");
        // The init argument true still leaves notifyOnReward false.
        assertEquals(false, Fyber.getSettings().notifyOnReward);

        Fyber.ads.put(AdFormat.INTERSTITIAL, new Intent("interstitial"));
        // Once an interstitial intent is available, caching for slot 0 reports true.
        dispatch(AdModule.kRequestCache, 0, AdModule.kAD_TYPE_INTERSTITIAL);
        expect("1 [0, 2, true]");
        // The show response is checked only after the close result has been delivered to the
        // launched activity.
        dispatch(AdModule.kRequestShow, 0, AdModule.kAD_TYPE_INTERSTITIAL, "menu");
        result(FyberAdModule.fyberInterstitialRequestCode, Activity.RESULT_OK,
                new Intent().putExtra("AD_STATUS", InterstitialAdCloseReason.ReasonUserClosedAd));
        expect("2 [true]");
    }

    @Test
    public void failedStartIsReportedAfterStarted() throws Exception {
        // An empty app id still yields the started response first, followed by the failure text.
        dispatch(AdModule.kRequestInit, new Object[] {new String[] {"fyber", "", "token"}}, false);
        expect("0 [0, 1, , token]", "0 [0, 2, an app id and an activity are needed]");
    }

    @Test
    public void cacheReportsVideoAndInterstitialButNotOfferWalls() throws Exception {
        init("app");
        // Caching an offer wall gives no response. Caching a video gives false without an ad and
        // true with one, and caching an interstitial without an ad gives false, which makes three
        // responses in all.
        dispatch(AdModule.kRequestCache, 1, AdModule.kAD_TYPE_OFFER_WALL);
        dispatch(AdModule.kRequestCache, 1, AdModule.kAD_TYPE_REWARDED_VIDEO);
        Fyber.ads.put(AdFormat.REWARDED_VIDEO, new Intent("video"));
        dispatch(AdModule.kRequestCache, 1, AdModule.kAD_TYPE_REWARDED_VIDEO);
        dispatch(AdModule.kRequestCache, 1, AdModule.kAD_TYPE_INTERSTITIAL);
        expect("1 [1, 1, false]", "1 [1, 1, true]", "1 [1, 2, false]");
    }

    @Test
    public void offerWallIsShownOrNotResponded() throws Exception {
        init("app");
        // With no wall ad, show answers false at once.
        dispatch(AdModule.kRequestShow, 1, AdModule.kAD_TYPE_OFFER_WALL, "coins");
        expect("2 [false]");
        Fyber.ads.put(AdFormat.OFFER_WALL, new Intent("wall"));
        dispatch(AdModule.kRequestShow, 1, AdModule.kAD_TYPE_OFFER_WALL, "coins");
        // Even a cancelled result counts as shown.
        result(FyberAdModule.fyberOfferWallRequestCode, Activity.RESULT_CANCELED, null);
        expect("2 [true]");
    }

    /**
     * Shows a rewarded video at placement place for currency gems, then closes it with the given
     * ENGAGEMENT_STATUS extra.
     */
    private void playVideo(String status) throws Exception {
        dispatch(AdModule.kRequestShow, 1, AdModule.kAD_TYPE_REWARDED_VIDEO, "place", "gems");
        result(FyberAdModule.fyberRewardedVideoRequestCode, Activity.RESULT_OK,
                new Intent().putExtra("ENGAGEMENT_STATUS", status));
    }

    @Test
    public void rewardedVideoEndsRewardedAbortedOrFailed() throws Exception {
        init("app");
        Fyber.ads.put(AdFormat.REWARDED_VIDEO, new Intent("video"));
        playVideo("CLOSE_FINISHED");
        // A finished video yields four responses in order: 3 [true, false], the shown response, a
        // reward of 1.0 gems, then 3 [false, true].
        expect("3 [true, false]", "2 [true]", "4 [1.0, gems, null]", "3 [false, true]");
        playVideo("CLOSE_ABORTED");
        // An aborted video still counts as shown, but its reward is 0.0 and no 3 responses are
        // sent.
        expect("2 [true]", "4 [0.0, gems, null]");
        playVideo("ERROR");
        // An error makes show answer false and is followed by a cache response of false for the
        // video.
        expect("2 [false]", "1 [1, 1, false]");
    }

    @Test
    public void premiumVideoAsksTheCurrencyServerAfterItsDelay() throws Exception {
        init("app");
        // With premium on, no reward arrives at close. It comes only after the main looper has run
        // for 3000 ms and carries the 5.0 balance.
        ShadowAdModule.videoCurrencyPremium = true;
        Fyber.ads.put(AdFormat.REWARDED_VIDEO, new Intent("video"));
        Fyber.balances.put("gems", 5.0);
        playVideo("CLOSE_FINISHED");
        expect("3 [true, false]", "2 [true]");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, responses.size());
        // Only the first 14 characters of the reward are compared.
        assertEquals("4 [5.0, gems, ", responses.get(0).substring(0, 14));
    }

    @Test
    public void interstitialWithoutAdIsNotRespondedAndErrorsAnswerOnlyAfterALaunch() throws Exception {
        init("app");
        // Showing an interstitial with no ad answers false at once.
        dispatch(AdModule.kRequestShow, 1, AdModule.kAD_TYPE_INTERSTITIAL, "menu");
        expect("2 [false]");
        Fyber.ads.put(AdFormat.INTERSTITIAL, new Intent("interstitial"));
        dispatch(AdModule.kRequestCache, 1, AdModule.kAD_TYPE_INTERSTITIAL);
        dispatch(AdModule.kRequestShow, 1, AdModule.kAD_TYPE_INTERSTITIAL, "menu");
        // An error close reason answers false only after the launch. The cache response true comes
        // before it.
        result(FyberAdModule.fyberInterstitialRequestCode, Activity.RESULT_OK,
                new Intent().putExtra("AD_STATUS", InterstitialAdCloseReason.ReasonError));
        expect("1 [1, 2, true]", "2 [false]");
    }

    @Test
    public void currencyCheckRewardsOrEndsTheWaitAndBillingReachesEveryNetwork() throws Exception {
        init("app");
        Fyber.balances.put("gems", 2.0);
        dispatch(AdModule.kRequestCheckVirtualCurrencyClient, 1, "gems");
        dispatch(AdModule.kRequestCheckVirtualCurrencyClient, 1, "gold");
        dispatch(AdModule.kRequestCheckVirtualCurrencyClient, 0, "gems");
        dispatch(AdModule.kRequestPlayBillingResolution, 0);
        dispatch(AdModule.kRequestOtherBillingResolution, 0);
        // Five requests give four responses, checked by position: 3 [true, true], a reward of 2.0
        // gems, then 3 [true, true] and 3 [false, true].
        assertEquals("3 [true, true]", responses.get(0));
        assertEquals("4 [2.0, gems, ", responses.get(1).substring(0, 14));
        assertEquals(Arrays.asList("3 [true, true]", "3 [false, true]"), responses.subList(2, 4));
        assertEquals(4, responses.size());
    }
}
