/*
 * Runs friends'-state queries against the server through a singleton. The singleton checks its
 * dependencies when it is built and disables itself if any are missing. queryFriendsStates checks
 * the provider, posts a started event and hands the work to a FriendsStatesFetcher on a new
 * thread. The private notify methods post the bus events for each stage; the finished event
 * carries the user entries parsed into FriendState objects. Once shutDownIfForbidden sees a 403,
 * the instance is disabled and every later query returns false.
 */
package com.dralatec.query;

import com.dralatec.BusProvider;
import com.dralatec.DralatecUtils;
import com.dralatec.highway.DependencyChecker;
import com.dralatec.query.events.QueryFriendsStatesFailedEvent;
import com.dralatec.query.events.QueryFriendsStatesFinishedEvent;
import com.dralatec.query.events.QueryFriendsStatesStartedEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DralatecQuery {

    private static final String TAG = "DRALATEC DralatecQuery";

    private static DralatecQuery instance = null;

    /**
     * Set by shutDown and never cleared here; checkEnabled reads it under the instance lock.
     */
    private boolean disabled = false;

    /**
     * Null when the dependency check failed. It is only used after checkEnabled passes, and that
     * check fails in exactly that case.
     */
    private QueryProviders provider = null;

    public DralatecQuery() {
        DralatecUtils.LogDebug(TAG, "Dralatec Query is initializing...");
        // A failed check leaves provider null and disables the instance, so queryFriendsStates
        // returns false before it touches provider.
        if (!checkDependencies()) {
            shutDown();
        }
    }

    private void notifyQueryStarted(int provider) {
        DralatecUtils.LogDebug(TAG, "Query friends states started for " + provider);
        BusProvider.getInstance().post(new QueryFriendsStatesStartedEvent(provider));
    }

    private void notifyQueryFailed(int provider, String error) {
        DralatecUtils.LogDebug(TAG, "Query friends states failed for " + provider + ": " + error);
        BusProvider.getInstance().post(new QueryFriendsStatesFailedEvent(provider, error));
    }

    private void notifyQueryFinished(int provider, JSONArray usersJSON) {
        DralatecUtils.LogDebug(TAG, "Query friends states finished for " + provider);
        List<FriendState> states = new ArrayList<FriendState>();

        // A null array still posts a finished event, with an empty list.
        if (usersJSON != null) {
            for (int i = 0; i < usersJSON.length(); i++) {
                try {
                    JSONObject userJSON = usersJSON.getJSONObject(i);
                    FriendState user = new FriendState(userJSON);
                    states.add(user);
                } catch (JSONException e) {
                    DralatecUtils.LogError(TAG, "Unable to parse user from the server: " + e.getLocalizedMessage());
                }
            }
        }

        BusProvider.getInstance().post(new QueryFriendsStatesFinishedEvent(provider, states));
    }

    private synchronized boolean checkEnabled() {
        if (disabled) {
            DralatecUtils.LogError(TAG, "Unable to start operation, since query is disabled");
            return false;
        }

        return true;
    }

    private boolean shutDownIfForbidden(HttpResponse response) {
        // A null response maps to -1, so only a real 403 disables Query.
        int statusCode = response != null ? response.getStatusLine().getStatusCode() : -1;

        if (statusCode == 403) {
            DralatecUtils.LogError(TAG, "This application is not allowed use Query, shutting down Query!");
            shutDown();
            return true;
        }

        return false;
    }

    /**
     * Only sets the flag, so a fetch that is already running is not stopped.
     */
    private void shutDown() {
        DralatecUtils.LogDebug(TAG, "Shutting Query down!");
        disabled = true;
    }

    private boolean checkDependencies() {
        DralatecUtils.LogDebug(TAG, "Checking Query dependencies...");
        if (!DependencyChecker.hasQueryDependencies()) {
            DralatecUtils.LogError(TAG, "Unable to find all dependencies for Query, Query will be " +
                    "disabled!");
            return false;
        }

        DralatecUtils.LogDebug(TAG, "All dependencies have been located, Query will be initialized");
        // Created only when all dependencies are present.
        this.provider = new QueryProviders();
        return true;
    }

    /**
     * Creates the singleton lazily under the class lock, which also runs the dependency check
     * once.
     */
    public static DralatecQuery getInstance() {
        synchronized (DralatecQuery.class) {
            if (instance == null) {
                instance = new DralatecQuery();
            }
        }

        return instance;
    }

    /**
     * Returns false without posting any event when disabled or when the provider is invalid. True
     * means only that the fetch thread started, not that the query succeeded.
     */
    public synchronized boolean queryFriendsStates(int provider, List<String> friendIds) {
        if (!checkEnabled()) {
            return false;
        }

        if (!this.provider.isValidProvider(provider)) {
            DralatecUtils.LogError(TAG, "Unable to start fetch friends' state query, since provider: " + provider + " is not valid");
            return false;
        }

        notifyQueryStarted(provider);

        // friendIds is passed on to the fetcher as given.
        FriendsStatesFetcher fetcher = new FriendsStatesFetcher(DralatecQuery.this,
                provider, friendIds);
        Thread fetcherThread = new Thread(fetcher);
        fetcherThread.start();

        return true;
    }
}
