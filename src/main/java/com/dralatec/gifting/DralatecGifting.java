package com.dralatec.gifting;

import android.text.TextUtils;

import com.dralatec.BusProvider;
import com.dralatec.DralatecUtils;
import com.dralatec.gifting.events.GiftHandOutFailedEvent;
import com.dralatec.gifting.events.GiftHandOutSuccessEvent;
import com.dralatec.gifting.events.GiftSendFailedEvent;
import com.dralatec.gifting.events.GiftSendFinishedEvent;
import com.dralatec.gifting.events.GiftSendStartedEvent;
import com.dralatec.gifting.events.GiftsRetrieveFailedEvent;
import com.dralatec.gifting.events.GiftsRetrieveFinishedEvent;
import com.dralatec.gifting.events.GiftsRetrieveStartedEvent;
import com.dralatec.gifting.events.DralatecGiftingInitializedEvent;
import com.dralatec.highway.DependencyChecker;
import com.dralatec.highway.DralatecHighway;
import com.dralatec.highway.UidType;
import com.dralatec.highway.events.HighwayUidChangedEvent;
import com.dralatec.sync.DralatecSync;
import com.dralatec.sync.events.StateSyncFailedEvent;
import com.dralatec.sync.events.StateSyncFinishedEvent;
import com.dralatec.sync.events.StateSyncStartedEvent;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class DralatecGifting {
    /**
     * Posted whenever gift retrieval has started.
     */
    public static final String GIFTS_RETRIEVE_STARTED = "gift_retrieve_started";

    /**
     * Posted whenever gift retrieval has finished successfully.
     */
    public static final String GIFTS_RETRIEVE_FINISHED = "gift_retrieve_finished";

    /**
     * Posted whenever gift retrieval has failed.
     */
    public static final String GIFTS_RETRIEVE_FAILED = "gift_retrieve_failed";

    /**
     * Posted whenever a gift has been sent, but sending has not yet finished.
     * This event will most likely be followed by GIFT_SEND_FINISHED or
     * GIFT_SEND_FAILED.
     */
    public static final String GIFT_SEND_STARTED = "gift_send_started";

    /**
     * Posted whenever a gift has been sent and the sending process has finished.
     */
    public static final String GIFT_SEND_FINISHED = "gift_send_finished";

    /**
     * Posted whenever a gift has failed to be sent to a destination.
     */
    public static final String GIFT_SEND_FAILED = "gift_send_failed";

    /**
     * Posted whenever a gift has been handed out locally as a result of a gift retrieval.
     */
    public static final String GIFT_HAND_OUT_SUCCESS = "gift_hand_out_success";

    /**
     * Posted whenever a gift has failed to be handed out.
     */
    public static final String GIFT_HAND_OUT_FAILED = "gift_hand_out_failed";

    /**
     * Singleton implementation.
     */
    private static DralatecGifting instance = null;

    /**
     * Follows Gifting enabled status.
     */
    private boolean enabled = false;

    /**
     * Follows if Retrieving is currently running.
     */
    boolean retrieving = false;

    /**
     * Follows if Gifting is waiting for State Sync notification (started / finished / failed).
     */
    private boolean waitingForStateSync = false;

    /**
     * Represents the main Gifting controller.
     */
    GiftManager giftManager = null;

    /**
     * Called when Gifting's dependencies are ready; starts a gift retrieval if possible.
     */
    public synchronized void onDependenciesReady() {
        // Synchronized so the readiness checks and retrieval start see a consistent enabled and
        // waiting state.
        retrieveWhenReady();
    }

    @Subscribe
    public void onHighwayUidChanged(HighwayUidChangedEvent event) {
        // Only reacts to a UID change when State Sync is absent; with State Sync present,
        // retrieval is driven by the sync finished or failed notifications instead.
        if (!DralatecSync.getInstance().isStateSyncAvailable()) {
            retrieveWhenReady();
        }
    }

    @Subscribe
    public void onStateSyncFailed(StateSyncFailedEvent event) {
        // A failed sync still releases the wait, so retrieval proceeds rather than staying blocked
        // until the next successful sync.
        waitingForStateSync = false;
        retrieveWhenReady();
    }

    @Subscribe public void onStateSyncFinished(StateSyncFinishedEvent event){
        // Clears the wait set at dependency check or by a sync start, then retries the retrieval
        // that canOperate refused while waiting.
        waitingForStateSync = false;
        retrieveWhenReady();
    }

    @Subscribe public void onStateSyncStarted(StateSyncStartedEvent event){
        // Any later sync run blocks operations again until it finishes or fails, even after
        // Gifting is already running.
        waitingForStateSync = true;
    }

    /**
     * Sends a gift to a specific destination.
     * @param territoryId Identifies which item was sent to another user.
     * @param target The destination provider of the gift.
     * @param message Any text to send to the receiving party.
     * @param cardId If the target provider requires association with a specific progression (card),
     *               then provide its ID here.
     * @return True if sending was successfully started, false if otherwise.
     */
    public synchronized boolean sendGift(int territoryId, String target, String message, int cardId) {
        // Defaults the tournament flag to false, otherwise identical to the five-argument
        // overload.
        return sendGift(territoryId, target, message, cardId, false);
    }

    /**
     * Sends a gift to a specific destination.
     * @param territoryId Identifies which item was sent to another user.
     * @param target The destination provider of the gift.
     * @param message Any text to send to the receiving party.
     * @param cardId If the target provider requires association with a specific progression (card),
     *               then provide its ID here.
     * @param queueToLeaguesTournament Flag passed along with the gift's payload.
     * @return True if sending was successfully started, false if otherwise.
     */
    public synchronized boolean sendGift(int territoryId, String target, String message, int cardId, boolean queueToLeaguesTournament) {
        if (!canOperate()) return false;

        // The sender is always the current Highway UID, which canOperate has just checked to be
        // non-empty and social.
        Gift gift = new Gift(DralatecHighway.getInstance().getDralatecUID(), territoryId, target, new GiftPayload(message, cardId, queueToLeaguesTournament));
        // A gift the manager does not approve produces no events at all; the caller only sees the
        // false result.
        if (giftManager.approveGift(gift)) {
            // The started event is posted before the send task runs, so listeners always see it
            // before the finished or failed event for the same gift.
            postSendStarted(gift);
            new Thread(new GiftSendTask(this, gift)).start();
            return true;
        }

        DralatecUtils.LogDebug(LogTag, "Unable to send gift since it was not approved!");
        return false;
    }

    /**
     * Executes a gift retrieval when the service is ready to operate.
     * The check will not pass if either the service is disabled, or the user's UID has not yet been set and valid.
     */
    private void retrieveWhenReady() {
        // Every refusal reason is logged inside canOperate, so this returns silently.
        if (!canOperate()) return;
        startRetrieval();
    }

    /**
     * Posts a Gift Send Started event.
     * @param gift The Gift that started sending.
     */
    private void postSendStarted(Gift gift) {
        DralatecUtils.LogDebug(LogTag, "Gift to " + gift.ToProfileId + " started send");

        // Notify Core
        BusProvider.getInstance().post(new GiftSendStartedEvent(gift));

        // Notify Highway
        JSONObject data = new JSONObject();
        // A JSON failure only logs; the Highway event is still sent with whatever fields were
        // added before the failure.
        try {
            data.put("toProvider", gift.ToProvider);
            data.put("toProfileId", gift.ToProfileId);
        } catch (JSONException e) {
            DralatecUtils.LogError(LogTag, "Unable to create extra data for gift send started event: " + e.getLocalizedMessage());
        }
        // The same data object is sent even if it stayed empty after a JSON error.
        DralatecHighway.getInstance().sendEvent(GIFT_SEND_STARTED, data);
    }

    /**
     * Posts a Gift Send Failed event.
     * @param gift The Gift that failed sending.
     * @param error The failure error text.
     */
    final void postSendFailed(Gift gift, String error) {
        DralatecUtils.LogDebug(LogTag, "Gift to " + gift.ToProfileId + " failed to send: " + error);

        // Notify Core
        BusProvider.getInstance().post(new GiftSendFailedEvent(gift, error));

        // Notify Highway
        JSONObject data = new JSONObject();
        try {
            data.put("toProvider", gift.ToProvider);
            data.put("toProfileId", gift.ToProfileId);
        } catch (JSONException e) {
            DralatecUtils.LogError(LogTag, "Unable to create extra data for gift send failed event: " + e.getLocalizedMessage());
        }
        DralatecHighway.getInstance().sendEvent(GIFT_SEND_FAILED, data);
    }

    /**
     * Posts a Gift Retrieval Failed event.
     * @param error The failure error text.
     */
    private void postRetrieveFailed(String error) {
        DralatecUtils.LogError(LogTag, "Gifts retrieval failed: " + error);

        // Notify Core
        BusProvider.getInstance().post(new GiftsRetrieveFailedEvent(error));

        // Notify Highway
        DralatecHighway.getInstance().sendEvent(GIFTS_RETRIEVE_FAILED, new JSONObject());
    }

    /**
     * Hands out a list of gifts
     * @param gifts The gifts to hand out.
     */
    private void handOutGifts(final List<Gift> gifts) {
        // A null or empty list is ignored, so no hand-out task or events are produced for an empty
        // retrieval.
        if (gifts == null || gifts.isEmpty()) return;

        Thread thread = new Thread(new GiftHandOutTask(this, gifts));
        thread.start();
    }

    private boolean handleForbidden(HttpResponse response) {
        int statusCode = -1;
        if (response != null) {
            statusCode = response.getStatusLine().getStatusCode();
        }

        // Only status 403 shuts Gifting down; a null response gives -1 and any other status
        // returns false, leaving Gifting enabled.
        if (statusCode == 403) {
            DralatecUtils.LogError(LogTag, "This application is not allowed use Gifting, shutting down Gifting!");
            shutdown();
            return true;
        }

        return false;
    }

    /**
     * Posts a Gift Send Finished event.
     * @param gift The Gift that finished sending.
     */
    private void postSendFinished(Gift gift) {
        DralatecUtils.LogDebug(LogTag, "Gift to " + gift.ToProfileId + " sent");

        // Notify Core
        BusProvider.getInstance().post(new GiftSendFinishedEvent(gift));

        // Notify Highway
        JSONObject data = new JSONObject();
        try {
            // Finished and hand-out events identify the gift by its ID, while started and failed
            // send events carry the target provider and profile instead.
            data.put("giftId", gift.ID);
        } catch (JSONException e) {
            DralatecUtils.LogError(LogTag, "Unable to create extra data for gift send finished event: " + e.getLocalizedMessage());
        }
        DralatecHighway.getInstance().sendEvent(GIFT_SEND_FINISHED, data);
    }

    /**
     * Posts a Gift Hand Out Failed event.
     * @param gift The Gift that failed handing out.
     * @param error The failure error text.
     */
    final void postHandOutFailed(Gift gift, String error) {
        DralatecUtils.LogError(LogTag, "Gift " + gift.ID + " FAILED to hand out: " + error);

        // Notify Core
        BusProvider.getInstance().post(new GiftHandOutFailedEvent(gift, error));

        // Notify Highway
        JSONObject data = new JSONObject();
        try {
            data.put("giftId", gift.ID);
        } catch (JSONException e) {
            DralatecUtils.LogError(LogTag, "Unable to create extra data for gift hand out failed event: " + e.getLocalizedMessage());
        }
        DralatecHighway.getInstance().sendEvent(GIFT_HAND_OUT_FAILED, data);
    }

    /**
     * Hands out each Gift in a given list and notifies by event for each one.
     * @param gifts The Gift list to be handed out.
     */
    private void handOutEach(List<Gift> gifts) {
        // Each gift is handed out locally before its success event is posted, so listeners see the
        // updated local state.
        for (Gift gift : gifts) {
            // Hand out each gift locally, then notify
            giftManager.handOutGift(gift);
            postHandOutSuccess(gift);
        }
    }
    
    /**
     * @return If all conditions for performing an operation have been met. 
     * Requires Gifting to be enabled, not waiting for state sync, all components
     * to be ready, and the UID to exist and be social.
     */
    private synchronized boolean canOperate() {
        // The order of checks sets which reason is logged; only the disabled case is logged as an
        // error, the others are expected waiting states.
        if (!enabled) {
            DralatecUtils.LogError(LogTag, "Unable to start operation, since gifting is disabled");
            return false;
        } else if (waitingForStateSync) {
            DralatecUtils.LogDebug(LogTag, "Unable to start operation since waiting for state sync");
            return false;
        } else if (!giftManager.isReady()) {
            DralatecUtils.LogDebug(LogTag, "Unable to start operation since not all components are ready");
            return false;
        } else if (TextUtils.isEmpty(DralatecHighway.getInstance().getDralatecUID()) || DralatecHighway.getInstance().getUIDType() != UidType.SOCIAL) {
            DralatecUtils.LogDebug(LogTag, "Unable since the current UID does not exist or not valid");
            return false;
        }

        return true;
    }

    /**
     * Shuts down Gifting.
     */
    private void shutdown() {
        DralatecUtils.LogDebug(LogTag, "Shutting down Gifting!");
        // Clearing enabled first makes every later canOperate call refuse, even for events already
        // queued on the bus.
        enabled = false;
        if (giftManager != null) {
            giftManager.shutdown();
        }
        // Unregistering stops further UID and State Sync events from reaching this instance.
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Posts a Gift Hand Out Success event.
     * @param gift The Gift that was handed out successfully.
     */
    private void postHandOutSuccess(Gift gift) {
        DralatecUtils.LogDebug(LogTag, "Gift " + gift.ID + " was handed out");

        // Notify Core
        BusProvider.getInstance().post(new GiftHandOutSuccessEvent(gift));

        // Notify Highway
        JSONObject data = new JSONObject();
        try {
            data.put("giftId", gift.ID);
        } catch (JSONException e) {
            DralatecUtils.LogError(LogTag, "Unable to create extra data for gift handed out event: " + e.getLocalizedMessage());
        }
        DralatecHighway.getInstance().sendEvent(GIFT_HAND_OUT_SUCCESS, data);
    }

    /**
     * Posts a Gift Retrieval Finished event.
     */
    private void postRetrieveFinished(List<Gift> gifts) {
        DralatecUtils.LogDebug(LogTag, "Gifts retrieved successfully!");

        // Notify Core
        BusProvider.getInstance().post(new GiftsRetrieveFinishedEvent(gifts));

        // Notify Highway
        DralatecHighway.getInstance().sendEvent(GIFTS_RETRIEVE_FINISHED, new JSONObject());
    }

    /**
     * Executes a gift retrieval if currently not running.
     */
    private synchronized void startRetrieval() {
        // Guards against overlapping retrievals when several events (dependencies ready, UID
        // change, sync end) arrive close together.
        if (retrieving) {
            DralatecUtils.LogDebug(LogTag, "Couldn't start gift retrieval, since it's already running");
            return;
        }

        // Set before posting the started event, so a listener that re-enters startRetrieval sees
        // the flag and returns early.
        retrieving = true;
        postRetrieveStarted();
        new Thread(new GiftRetrieveTask(this)).start();
    }

    /**
     * Posts a Gift Retrieval Started event.
     */
    private void postRetrieveStarted() {
        DralatecUtils.LogDebug(LogTag, "Gifts retrieval started!");

        // Notify Core
        BusProvider.getInstance().post(new GiftsRetrieveStartedEvent());

        // Notify Highway
        DralatecHighway.getInstance().sendEvent(GIFTS_RETRIEVE_STARTED, new JSONObject());
    }

    /**
     * Notifies Gifting service was initialized.
     */
    private void postInitialized() {
        DralatecUtils.LogDebug(LogTag, "Dralatec Gifting is initialized!");
        BusProvider.getInstance().post(new DralatecGiftingInitializedEvent());
        // The Highway event name here is a literal and has no matching public constant in this
        // class.
        DralatecHighway.getInstance().sendEvent("gift_init", new JSONObject());
    }

    /**
     * <p>Checks that all required dependencies are available. If so, will prepare for initialization.</p>
     * Gifting will make use of State Sync if available.
     * @return True if all required dependencies were located, false if otherwise.
     */
    private boolean checkDependencies() {
        // The result is false only when Core or Highway is missing; State Sync being absent is not
        // a failure.
        boolean result = true;

        DralatecUtils.LogDebug(LogTag, "Checking gifting dependencies...");

        if (!DependencyChecker.hasCoreDependency() || !DependencyChecker.hasHighwayDependency()) {
            DralatecUtils.LogError(LogTag, "Unable to find all dependencies for Gifting, Gifting will be disabled!");
            result = false;
        } else {
            DralatecUtils.LogDebug(LogTag, "All dependencies have been located, gifting will be initialized");
            // The manager is created only when Core and Highway dependencies are found; canOperate
            // dereferences it, so enabled must never become true without it.
            giftManager = new GiftManager();

            if (DralatecSync.getInstance().isStateSyncAvailable()) {
                DralatecUtils.LogDebug(LogTag, "State sync was detected, will become dependency");
                // Blocks every operation through canOperate until a State Sync finished or failed
                // event clears the flag, so gifts are never retrieved against unsynced state.
                waitingForStateSync = true;
            }
        }

        return result;
    }

    public static DralatecGifting getInstance() {
        // Creation happens under the class lock so concurrent first calls still share one
        // instance.
        synchronized (DralatecGifting.class) {
            if (instance == null) {
                instance = new DralatecGifting();
            }
        }
        return instance;
    }

    private static final String LogTag = "DRALATEC DralatecGifting";

    /**
     * Initializes Gifting.
     */
    public synchronized void initialize() {
        // The enabled flag doubles as the initialized marker; after a 403 shutdown it is false
        // again, so initialize may run once more.
        if (enabled) {
            DralatecUtils.LogDebug(LogTag, "Dralatec Gifting can't be initialized twice !");
            return;
        }

        DralatecUtils.LogDebug(LogTag, "Dralatec Gifting is initializing...");

        // On missing dependencies the method returns before registering on the bus, so Gifting
        // stays disabled and receives no events.
        if (!checkDependencies()) {
            return;
        }

        // Registered before enabled is set and the initialized event posted, so sync or UID events
        // posted by listeners of that event are not missed.
        BusProvider.getInstance().register(this);

        enabled = true;
        postInitialized();
    }
}
