package com.dralatec.sync;

import com.dralatec.BusProvider;
import com.dralatec.DralatecUtils;
import com.dralatec.highway.DependencyChecker;
import com.dralatec.highway.DralatecHighway;
import com.dralatec.highway.events.HighwayNetworkDisconnectedEvent;
import com.dralatec.highway.events.HighwayUidChangedEvent;
import com.dralatec.sync.components.ConfigSyncComponent;
import com.dralatec.sync.components.CoreSyncComponent;
import com.dralatec.sync.components.ProfileSyncComponent;
import com.dralatec.sync.components.SyncComponent;
import com.dralatec.sync.events.MetaDataSyncFinishedEvent;
import com.dralatec.sync.events.DralatecSyncInitializedEvent;
import com.squareup.otto.Subscribe;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * You can use this class in order to get information about dralatec sync.
 * <p>Please use {@link #initialize(boolean, boolean)} in order to begin any sync.
 * Use {@link #isMetaDataSyncAvailable()} and {@link #isStateSyncAvailable()} in order
 * to see which sync is enabled.
 * <p>This class is also responsible for the sync cycle: when meta-data sync is enabled,
 * state sync waits until meta-data sync has finished.
 */
public class DralatecSync {

    /** Constants **/
    public final static String SYNC_DB_KEY_PREFIX = "dralatec.sync.";
    public static final String EVENT_DRALATEC_SYNC_INITIALIZED = "sync_init";
    /** Private Members **/
    private static DralatecSync mInstance = null;
    private boolean mInitialized = false;
    /**
     * Counts components whose initialize() has not yet been answered by checkComponentsReady(); it
     * reaches 0 only after every added component has called back once.
     */
    private int mPendingSyncComponents = 0;
    private boolean mIsMetaDataSyncAvailable = false;
    private boolean mIsStateSyncAvailable = false;
    private Set<SyncComponent> mSyncComponents = new HashSet<>();

    /** Public **/

    public IStateConflictResolver StateConflictResolver = IStateConflictResolver.ResolveWithRemote;

    /** Private Methods **/

    private void addSyncComponent(SyncComponent syncComponent) {
        mSyncComponents.add(syncComponent);
        // Each added component must later call checkComponentsReady() exactly once, or the counter
        // never returns to 0 and no sync starts.
        mPendingSyncComponents++;
    }

    private synchronized boolean allComponentsReady() {
        return mPendingSyncComponents == 0;
    }

    private synchronized void syncStateIfReady() {
        // Both conditions are needed: state sync must be enabled and every component must have
        // reported ready.
        if (mIsStateSyncAvailable && allComponentsReady()) {

            DralatecUtils.LogDebug("DRALATEC DralatecSync", "Decided to sync state.");
            StateSync.getInstance().sync();
        } else {
            DralatecUtils.LogDebug("DRALATEC DralatecSync", "Decided not to sync state. mSyncState: " + mIsStateSyncAvailable + " allComponentsReady: " + allComponentsReady());
        }
    }

    private void notifyInitialized() {
        DralatecUtils.LogDebug("DRALATEC DralatecSync", "Dralatec Sync is initialized!");
        BusProvider.getInstance().post(new DralatecSyncInitializedEvent());
        // Posted on the local bus and sent through Highway, so listeners on both sides learn that
        // setup finished.
        DralatecHighway.getInstance().sendEvent(EVENT_DRALATEC_SYNC_INITIALIZED, new JSONObject());
    }

    private void addValidSyncComponents() {
        DralatecUtils.LogDebug("DRALATEC DralatecSync", "Adding valid Sync components");

        // Always sync core entities
        addSyncComponent(new CoreSyncComponent());

        // sync profile data?
        if (DependencyChecker.isProfileAvailable()) {
            addSyncComponent(new ProfileSyncComponent());
        }

        // sync configuration data?
        if (DependencyChecker.isConfigAvailable()) {
            addSyncComponent(new ConfigSyncComponent());
        }

        // Initialize components only after all were added, so the pending counter is complete
        for (SyncComponent component : mSyncComponents) {
            // Components are started only after all were added: if one reports back early while
            // the counter covered only the components added so far, it could hit 0 and start sync
            // with a partial set.
            component.initialize();
        }
    }

    /** Public Methods **/

    /**
     * Access the singleton DralatecSync instance.
     */
    public static DralatecSync getInstance() {
        // Locking on the class keeps two threads from each creating an instance on first access.
        synchronized (DralatecSync.class) {
            if (mInstance == null) {
                mInstance = new DralatecSync();
            }
        }

        return mInstance;
    }

    /**
     * Checks if all components are "ready" to send sync. Each component increments the
     * pending counter and is responsible for decreasing it. Whenever the counter is 0, this
     * decides what sync should be done.
     */
    public synchronized void checkComponentsReady() {
        // Every call lowers the counter, so a component calling twice can push it below 0 and the
        // equality check in allComponentsReady() then never holds again.
        mPendingSyncComponents--;

        if (allComponentsReady()) {
            // FIRST -> Do meta data sync?
            if (mIsMetaDataSyncAvailable) {
                // With meta-data sync on, state sync is deferred here and later started by
                // onMetaDataSyncFinished or onMetaDataSyncShutdown.
                MetaDataSync.getInstance().sync();
            } else {
                DralatecUtils.LogDebug("DRALATEC DralatecSync", "Skipping meta-data sync (configuration)");
            }

            // SECOND -> Do state sync (only if enabled and meta-data sync isn't running first)
            if (mIsStateSyncAvailable) {
                // Running both at once would let state sync start before meta-data is in place, so
                // state sync waits for the finished event instead.
                if (!mIsMetaDataSyncAvailable) {
                    StateSync.getInstance().sync();
                } else {
                    DralatecUtils.LogDebug("DRALATEC DralatecSync", "Skipping state sync (waiting for meta-data to sync)");
                }
            } else {
                DralatecUtils.LogDebug("DRALATEC DralatecSync", "Skipping state sync (configuration)");
            }
        }
    }

    /**
     * Finalizes meta-data sync if it is enabled and not finalized yet.
     */
    public synchronized void finalizeMetaDataSync() {
        if (mIsMetaDataSyncAvailable &&
                !MetaDataSync.getInstance().isFinalized()) {
            MetaDataSync.getInstance().finalizeSync();
        } else {
            DralatecUtils.LogDebug("DRALATEC DralatecSync", "Decided not to finalize meta-data sync, no need.");
        }
    }

    /**
     * Return all known sync components
     * 
     * @return unmodifiable collection of the sync components
     */
    public Collection<SyncComponent> getSyncComponents() {
        // Callers get a read-only view; changes to the underlying set show through it.
        return Collections.unmodifiableCollection(mSyncComponents);
    }

    /**
     * Initializes sync with the given configuration, registers to events and creates
     * all valid sync components. Can only be done once.
     */
    public synchronized void initialize(final boolean isMetaDataSyncAvailable, final boolean isStateSyncAvailable) {

        // A second call keeps the first configuration and does not register or add components
        // again.
        if (mInitialized) {
            DralatecUtils.LogDebug("DRALATEC DralatecSync", "Dralatec Sync can't be initialized twice !");
        } else {
            DralatecUtils.LogDebug("DRALATEC DralatecSync", "Dralatec Sync is initializing...");

            // store configuration
            mIsMetaDataSyncAvailable = isMetaDataSyncAvailable;
            // Flags are stored before registering and adding components, because component
            // callbacks can read them during addValidSyncComponents().
            mIsStateSyncAvailable = isStateSyncAvailable;

            // register to events
            BusProvider.getInstance().register(this);

            // Create all valid sync components and initialize them
            addValidSyncComponents();

            // we're done
            mInitialized = true;

            // Notify we're done!
            notifyInitialized();

        }
    }

    /** Getters **/

    /**
     * @return if meta-data sync should be performed
     */
    public synchronized boolean isMetaDataSyncAvailable() {
        return mIsMetaDataSyncAvailable;
    }

    /**
     * @return if state sync should be performed
     */
    public synchronized boolean isStateSyncAvailable() {
        return mIsStateSyncAvailable;
    }

    /**
     * Dralatec Highway uid changed.
     */
    @Subscribe
    public void onHighwayUidChanged(HighwayUidChangedEvent uidChangedEvent) {

        // On meta-data sync, start state sync only after it's completely done
        if (!mIsMetaDataSyncAvailable || MetaDataSync.getInstance()
                .isFinalized()) {
            // Before meta-data sync is finalized, a uid change must not start state sync; the
            // finished event triggers it instead.
            syncStateIfReady();
        }
    }

    /**
     * Dralatec meta-data sync finished for all components.
     */
    @Subscribe
    public void onMetaDataSyncFinished(MetaDataSyncFinishedEvent event) {
        syncStateIfReady();
    }

    /**
     * Called in order to shutdown meta-data sync notifying that it's no longer available
     * on-the-fly.
     */
    public void onMetaDataSyncShutdown() {
        // Once meta-data sync is off, state sync no longer waits for it, so a pending state sync
        // is attempted right away.
        mIsMetaDataSyncAvailable = false;
        syncStateIfReady();
    }

    /**
     * Dralatec Highway network disconnects.
     */
    @Subscribe
    public void onNetworkDisconnected(HighwayNetworkDisconnectedEvent networkDisconnectedEvent) {

        // notify sync to handle the disconnect
        if (mIsStateSyncAvailable) {
            StateSync.getInstance().handleDisconnect();
        }
    }

    /**
     * Called in order to shutdown state sync notifying that it's no longer available on-the-fly.
     */
    public void onStateSyncShutdown() {
        // After this the bus no longer delivers uid, finish or disconnect events to this instance,
        // and initialize() will not register it again since mInitialized stays true.
        mIsStateSyncAvailable = false;

        // reset all components
        for (SyncComponent component : this.getSyncComponents()) {
            component.reset();
        }

        // unregister to events
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Completely resets state sync.
     */
    public synchronized void resetState() {
        if (mIsStateSyncAvailable) {
            StateSync.getInstance().reset();
        }
    }

    /**
     * Sends an event using state sync mechanism.
     * 
     * @param action name of the event
     * @param data event data
     */
    public synchronized void sendStateSyncEvent(String action, JSONObject data) {
        if (mIsStateSyncAvailable) {
            StateSync.getInstance()
                    .sendEvent(action, data);
        }
    }
}
