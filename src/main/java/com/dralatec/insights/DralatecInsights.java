/*
 * Keeps one process-wide copy of the user's insights. initialize loads that copy from key-value
 * storage, and refreshInsights replaces it from the server on a background thread. initialize also
 * registers the instance on the event bus, so a later uid change starts a refresh. The refreshing
 * flag stops fetches from overlapping, and the fetcher clears it when it ends. Each stage posts a
 * bus event and sends a matching highway event. A 403 reply resets the insights to empty, saves
 * that empty state, unregisters from the bus and clears initialized, so initialize can run again.
 */
package com.dralatec.insights;

import android.text.TextUtils;

import com.dralatec.BusProvider;
import com.dralatec.DralatecUtils;
import com.dralatec.data.KeyValueStorage;
import com.dralatec.highway.DependencyChecker;
import com.dralatec.highway.DralatecHighway;
import com.dralatec.highway.HighwayConfig;
import com.dralatec.highway.events.HighwayUidChangedEvent;
import com.dralatec.highway.network.HighwayHttpClient;
import com.dralatec.insights.events.InsightsInitialized;
import com.dralatec.insights.events.InsightsRefreshFailed;
import com.dralatec.insights.events.InsightsRefreshFinished;
import com.dralatec.insights.events.InsightsRefreshStarted;
import com.squareup.otto.Subscribe;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DralatecInsights {

    private static final String TAG = "DRALATEC DralatecInsights";

    private static DralatecInsights instance = null;

    /**
     * True while a fetch thread runs. It is read and written only under this instance's lock, so
     * at most one fetch runs at a time.
     */
    boolean refreshing = false;

    /**
     * Makes a second initialize a logged no-op; shutDown clears it again.
     */
    private boolean initialized = false;

    // here we keep the user insights
    DralatecUserInsights userInsights = new DralatecUserInsights();

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private DralatecInsights() {}

    private void shutDown() {
        DralatecUtils.LogDebug(TAG, "Shutting down DralatecInsights!");

        // Resetting DralatecInsights so that it is clean for next initialize
        this.initialized = false;
        // Replacing the insights with an empty object and then saving it overwrites the stored
        // cache, so the next initialize loads empty insights instead of the old ones.
        this.userInsights = new DralatecUserInsights();
        saveUserInsights();
        // Once unregistered, uid-change events no longer start new fetches.
        BusProvider.getInstance().unregister(this);
    }

    private void reportRetrievalFailure(String errorMessage) {
        DralatecUtils.LogError(TAG, "DralatecInsights retrieval failed: " + errorMessage);
        BusProvider.getInstance().post(new InsightsRefreshFailed());

        // highway event
        DralatecHighway.getInstance().sendEvent("insights_retrieve_failed", new JSONObject());
    }

    private boolean shutDownIfForbidden(HttpResponse response) {
        // A null response maps to -1, so only an actual 403 reply triggers the shutdown.
        int statusCode = response != null ? response.getStatusLine().getStatusCode() : -1;

        if (statusCode == 403) {
            DralatecUtils.LogError(TAG, "This application is not allowed use Insights, shutting it down!");
            shutDown();
            return true;
        }

        return false;
    }

    /**
     * Static, but it writes through the singleton field, so it needs getInstance to have created
     * the instance first. A missing or empty cache keeps the current insights, and so does
     * malformed JSON, which is only logged.
     */
    private static void loadUserInsights() {
        try {
            String insightsCache = KeyValueStorage.getValue(
                    "dralatec.insights.user.cache");

            if (insightsCache != null && !TextUtils.isEmpty(insightsCache)) {
                instance.userInsights = new DralatecUserInsights(new JSONObject(insightsCache));
            }
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "An error occurred while reading UserInsights from storage");
        }
    }

    /**
     * Stores the insights under the same key that loadUserInsights reads, in the same JSON shape,
     * so the cache round-trips.
     */
    final void saveUserInsights() {
        if (userInsights != null) {
            KeyValueStorage.setValue("dralatec.insights.user.cache",
                    this.userInsights.toJSONObject().toString());
        }
    }

    private void notifyRefreshStarted() {
        DralatecUtils.LogDebug(TAG, "DralatecInsights retrieval started!");
        BusProvider.getInstance().post(new InsightsRefreshStarted());

        // highway event
        DralatecHighway.getInstance().sendEvent("insights_retrieve_started", new JSONObject());
    }

    private void notifyInitialized() {
        DralatecUtils.LogDebug(TAG, "DralatecInsights initialized!");
        BusProvider.getInstance().post(new InsightsInitialized());

        // highway event
        DralatecHighway.getInstance().sendEvent("insights_init", new JSONObject());
    }

    final void notifyRefreshFinished() {
        DralatecUtils.LogDebug(TAG, "DralatecInsights retrieval finished!");
        BusProvider.getInstance().post(new InsightsRefreshFinished());

        // highway event
        DralatecHighway.getInstance().sendEvent("insights_retrieve_finished", new JSONObject());
    }

    /**
     * Creates the singleton lazily under the class lock. Creating it does not initialize it;
     * callers still have to call initialize.
     */
    public static DralatecInsights getInstance() {
        synchronized (DralatecInsights.class) {
            if (instance == null) {
                instance = new DralatecInsights();
            }
        }

        return instance;
    }

    public DralatecUserInsights getUserInsights() {
        return userInsights;
    }

    /**
     * Returns null only if userInsights is null; otherwise returns its pay part.
     */
    public DralatecUserInsights.PayInsights getUserPayInsights() {
        return userInsights != null ? this.userInsights.PayInsights : null;
    }

    public void initialize() {
        if (this.initialized) {
            DralatecUtils.LogDebug(TAG, "DralatecInsights can't be initialized twice !");
            return;
        }

        DralatecUtils.LogDebug(TAG, "DralatecInsights is initializing...");
        // Loading the cache before any refresh starts means an older cached copy cannot overwrite
        // a fresher fetch result.
        loadUserInsights();
        this.initialized = true;

        // After this registration, onHighwayUidChanged receives uid changes.
        BusProvider.getInstance().register(this);

        notifyInitialized();

        // Without a uid, no fetch starts here; the uid-change subscription starts the first
        // refresh once a uid is set.
        if (DralatecHighway.getInstance().getDralatecUID() != null) {
            this.refreshInsights();
        }
    }

    /**
     * Called by the bus for each posted HighwayUidChangedEvent while this instance is registered.
     */
    @Subscribe
    public void onHighwayUidChanged(HighwayUidChangedEvent event) {
        this.refreshInsights();
    }

    /**
     * Synchronized with the fetcher's finally block. A call made while a fetch is running is
     * logged and ignored instead of queued.
     */
    public synchronized void refreshInsights() {
        if (!this.refreshing) {
            this.refreshing = true;
            notifyRefreshStarted();
            InsightsFetcher fetcher = new InsightsFetcher(DralatecInsights.this);
            // The fetch runs on its own thread, as the network may not be used from the UI thread;
            // the fetcher clears refreshing when it ends.
            new Thread(fetcher).start();
        } else {
            DralatecUtils.LogDebug(TAG, "Couldn't start insights retrieval, since it's already running");
        }
    }

    /**
     * Fetches the user's insights from the server for the current uid, saves them and reports the
     * outcome; a 403 shuts Insights down. refreshing is cleared at the end either way.
     */
    private static class InsightsFetcher implements Runnable {
        /**
         * The owning instance, whose fields and notify methods the fetch updates directly.
         */
        private final DralatecInsights insights;

        InsightsFetcher(DralatecInsights insights) {
            this.insights = insights;
        }

        public void run() {
            try {
                JSONObject postData = DependencyChecker.buildPostData();
                HttpResponse response = HighwayHttpClient.post(postData,
                        HighwayConfig.getInstance().getFullHighwayUrl("insights"));
                int status = response.getStatusLine().getStatusCode();
                // Any 2xx status, such as 200 or 201, counts as success.
                if (status >= 200 && status <= 299) {
                    // The body must parse as a JSON object. A parse error jumps to the catch below
                    // before the assignment, so the previous insights stay in place.
                    insights.userInsights = new DralatecUserInsights(new JSONObject(EntityUtils.toString(response.getEntity())));
                    insights.saveUserInsights();
                    insights.notifyRefreshFinished();
                } else if (!insights.shutDownIfForbidden(response)) {
                    insights.reportRetrievalFailure("server answered " + status);
                }
            } catch (Exception e) {
                // Network errors, a null response and parse errors all end up here as a failure
                // report.
                insights.reportRetrievalFailure(e.toString());
            } finally {
                // Runs after every outcome, so a failed fetch never blocks later refreshes. Taking
                // the same lock as refreshInsights makes the cleared flag visible to the next
                // call.
                synchronized (insights) {
                    insights.refreshing = false;
                }
            }
        }
    }
}
