/*
 * A single shared client that links the app to a remote service: it obtains and persists a uid,
 * sends named events, meta-data, periodic im-alive pings and a stop-duration report, each as an
 * HTTP post. initialize sets up the config, the components and the connectivity receiver and
 * queues an hw_init event, and start (which needs initialize first) starts the components,
 * subscribes to the bus and calls connect. connect clears the uid and runs ConnectTask; on a good
 * answer it saves the new uid, marks the client connected, starts the pinger and drains the event
 * store. Events are built on their own thread and either sent by SendEventTask or put in
 * eventStore; stored events are sent one at a time, each success starting the next. Failures go
 * through handleResponse, which retries connect after two seconds while disconnected and shuts the
 * client down on a 401.
 */
package com.dralatec.highway;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.dralatec.BusProvider;
import com.dralatec.DralatecApp;
import com.dralatec.DralatecUtils;
import com.dralatec.data.KeyValueStorage;
import com.dralatec.events.AppToBackgroundEvent;
import com.dralatec.events.AppToForegroundEvent;
import com.dralatec.highway.components.CoreComponent;
import com.dralatec.highway.components.EventComponent;
import com.dralatec.highway.components.FastlaneComponent;
import com.dralatec.highway.components.MetaDataComponent;
import com.dralatec.highway.network.ConnectivityReceiver;
import com.dralatec.highway.network.HighwayHttpClient;
import com.dralatec.highway.events.HighwayNetworkConnectedEvent;
import com.dralatec.highway.events.HighwayNetworkDisconnectedEvent;
import com.dralatec.highway.events.HighwayUidChangedEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DralatecHighway {

    private static final String TAG = "DRALATEC DralatecHighway";

    /**
     * Sent as the "hv" value in the extra info of the hw_init event.
     */
    public static final String VERSION = "1.4.1";

    public static final int ServiceVersion = 3;

    /**
     * onSuccess is called for a 2xx answer and onFailure for any other status or an exception,
     * both from the task's background method; neither is called when sendMetaData returns early
     * because the client is not connected.
     */
    public interface SendMetaDataCallback {
        public void onSuccess();
        public void onFailure();
    }

    private static DralatecHighway instance = null;

    /**
     * Set at the end of initialize so that a second call only logs an error.
     */
    private boolean initialized = false;

    /**
     * Holds at most one pending reconnect; cancelReconnect cancels it and sets it back to null.
     */
    private Timer reconnectTimer = null;

    /**
     * Queue of events that could not be sent yet; an event leaves it only after the server
     * answered it with a 2xx status.
     */
    EventStorage eventStore = null;

    /**
     * Once true it stays true, because checkComponentsReady returns early without asking the
     * components again.
     */
    private boolean componentsReady = false;
    /**
     * Set true only by a successful ConnectTask; cleared by connect, a network-disconnect event
     * and a failed ping.
     */
    boolean connected = false;
    /**
     * Null while a connect is under way, so events and cache processing wait until ConnectTask
     * saves the new uid.
     */
    String uid = null;
    UidType uidType = null;
    boolean socialConnect = false;

    private boolean imAliveRunning = false;
    /**
     * True while one cached event is being handled; it is released when that send finishes or when
     * processing stops.
     */
    private boolean processingCache = false;

    /**
     * Makes connect a no-op while a ConnectTask is outstanding; ConnectTask clears it on both
     * success and failure.
     */
    boolean connecting = false;

    private boolean started = false;

    /**
     * Guards only the check-and-set of imAliveRunning in the start and stop methods of the pinger.
     */
    private ReentrantLock lock = new ReentrantLock();
    private ScheduledExecutorService imAliveScheduler;
    private ScheduledFuture<?> imAliveFuture;

    /**
     * Set by each successful connect and cleared when the stop-duration post succeeds;
     * sendStopDuration does nothing while it is false.
     */
    boolean stopDurationPending = false;

    /**
     * A HashSet, so components are started, asked and shut down in no fixed order.
     */
    private Set<HighwayComponent> components = new HashSet<HighwayComponent>();

    /**
     * The persisted uid is read here; an empty stored value becomes null.
     */
    private DralatecHighway() {
        eventStore = new EventStorage("HWEvents", "event.");
        loadUid();
    }

    /**
     * Must run before start, which refuses to run until HighwayConfig is initialized.
     */
    public void initialize(String gameKey, String gameSecret) {
        if (initialized) {
            DralatecUtils.LogError(TAG, "ERROR: DralatecStore failure: " + "DralatecHighway is already initialized. You can't initialize it twice!");
            return;
        }

        DralatecUtils.LogDebug(TAG, "DralatecHighway initializing...");

        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable t) {
            // Ignored: this only makes sure the AsyncTask class is loaded.
        }

        // The game key is also written to the shared verification preferences, the same file in
        // which saveUid keeps the uid.
        HighwayConfig.getInstance().initialize(gameKey, gameSecret);

        // Save the game key in the verification preferences.
        SharedPreferences store_verification_prefs = DralatecApp.getAppContext().getSharedPreferences(
                "store.verification.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = store_verification_prefs.edit();
        spe.putString("gameKey", gameKey);
        spe.commit();

        // Components are added before hw_init is sent, because building that event asks every
        // component for extra info.
        addComponents();

        registerConnectivityReceiver();
        initialized = true;

        // The client is not connected yet at this point, so this event is normally stored and sent
        // once a connection is made.
        sendEvent("hw_init", new JSONObject());
    }

    /**
     * CoreComponent is always added; the other three only when DependencyChecker reports them as
     * supported.
     */
    private void addComponents() {
        DralatecUtils.LogDebug(TAG, "Adding valid Highway components");
        addComponent(new CoreComponent());
        if (DependencyChecker.isFastlaneSupported()) {
            addComponent(new FastlaneComponent());
        }
        if (DependencyChecker.isMetaDataSupported()) {
            addComponent(new MetaDataComponent());
        }
        if (DependencyChecker.isEventsSupported()) {
            addComponent(new EventComponent());
        }
    }

    private void addComponent(HighwayComponent component) {
        components.add(component);
    }

    public Collection<HighwayComponent> getHighwayComponents() {
        return Collections.unmodifiableCollection(components);
    }

    public synchronized String getDralatecUID() {
        return uid;
    }

    public synchronized UidType getUIDType() { return uidType; }

    public synchronized boolean isSocialConnect() {
        return socialConnect;
    }

    /**
     * Reports the stop-duration for the current uid (only if one is pending) and stops the pinger;
     * the connection state itself is left unchanged.
     */
    @Subscribe
    public void onAppToBackgroundEvent(AppToBackgroundEvent appToBackgroundEvent) {
        sendStopDuration();
        stopImAliveNagger();
    }

    /**
     * Reconnects each time the app comes to the foreground, which clears the uid until the new
     * answer arrives; this is ignored while a connect is already running.
     */
    @Subscribe
    public void onAppToForegroundEvent(AppToForegroundEvent appToForegroundEvent) {
        connect();
    }

    @Subscribe
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void onHighwayStatusNetworkConnectedEvent(HighwayNetworkConnectedEvent event) {
        // Reconnecting on network return happens only in the foreground, and the task itself skips
        // the connect when the client is still marked connected.
        if (!DralatecApp.ForegroundService.isBackground()) {
            DependencyChecker.executeAsync(new NetworkConnectedTask(this), "");
        }
    }

    @Subscribe
    public void onHighwayStatusNetworkDisconnectedEvent(HighwayNetworkDisconnectedEvent event) {
        connected = false;
        stopImAliveNagger();
    }

    public void sendEvent(final String eventName, final JSONObject extraInfo) {
        sendEvent(eventName, extraInfo, false);
    }

    /**
     * Each call starts a new thread, so building and sending never run on the caller's thread;
     * with dontStore true the event is dropped instead of stored if the client is disconnected at
     * that moment.
     */
    public void sendEvent(final String eventName, final JSONObject extraInfo, boolean dontStore) {
        DralatecUtils.LogDebug(TAG, "Trying to send event: " + eventName + " with extra info: " + extraInfo.toString());
        new Thread(
                new SendEventRunnable(this, eventName, extraInfo, dontStore)
        ).start();
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void sendMetaData(JSONObject metaData, SendMetaDataCallback callback) {
        // Returns without calling the callback, so a caller waiting on it gets no answer in this
        // case.
        if (!connected) {
            DralatecUtils.LogDebug(TAG, "Not sending metadata b/c HW is not connected!");
            return;
        }

        // Passed as the varargs of the task in the order metaData, callback, which
        // SendMetaDataTask reads back by index.
        Object[] params = {metaData, callback};

        DependencyChecker.executeAsync(new SendMetaDataTask(this), params);
    }

    /**
     * Components are started before the bus subscription and the first connect, so they are ready
     * when connect's answer is passed to them.
     */
    public synchronized void start() {
        if (started) {
            DralatecUtils.LogError(TAG, "Highway already started. Can't start it twice.");
            return;
        }

        if (!HighwayConfig.getInstance().isInitialized()){
            DralatecUtils.LogError(TAG, "The service has not been configured. Did you call initialize... ?");
            return;
        }

        started = true;

        DralatecUtils.LogDebug(TAG, "DralatecHighway starting for url: " + HighwayConfig.getInstance().getHighwayUrl());

        // Iterates the read-only view of the component set.
        for (HighwayComponent component : getHighwayComponents()) {
            component.onStart();
        }
        BusProvider.getInstance().register(this);

        connect();
    }

    public void startImAliveNagger() {
        // Taking the lock around the check and set ensures only one caller creates a scheduler,
        // even if several start the pinger at once.
        lock.lock();
        if (imAliveRunning) {
            lock.unlock();
            return;
        }

        imAliveRunning = true;
        lock.unlock();

        // A new scheduler is made on each start and shut down on stop.
        imAliveScheduler = Executors.newScheduledThreadPool(5);
        // The first ping runs at once, then every 5 seconds at a fixed rate until
        // stopImAliveNagger cancels it.
        imAliveFuture = imAliveScheduler.scheduleAtFixedRate(
                new ImAliveTask(this),
                0,
                5,
                TimeUnit.SECONDS);

    }

    public void stopImAliveNagger() {
        lock.lock();
        if (!imAliveRunning) {
            lock.unlock();
            return;
        }

        imAliveRunning = false;
        lock.unlock();

        // cancel(false) and shutdown() let a ping already running finish.
        imAliveFuture.cancel(false);
        imAliveScheduler.shutdown();
    }

    /**
     * Returns null when the post data cannot be built or the JSON fails; a null extraInfo becomes
     * an empty object. processEvent and SendEventTask later read the post data under the
     * "postData" key of the created event.
     */
    private JSONObject buildEvent(String eventName, JSONObject extraInfo) {
        JSONObject event = null;
        if (extraInfo == null) {
            extraInfo = new JSONObject();
            DralatecUtils.LogDebug(TAG, "No extra info for event: " + eventName);
        }

        try {
            JSONObject postData = DependencyChecker.buildPostData();

            if (postData == null) {
                DralatecUtils.LogError(TAG, "Couldn't build event postData.");
                return null;
            }

            // Only hw_init gets the version, the component data and the package data added.
            if (eventName.equals("hw_init")) {
                addExtraInfo(extraInfo);

                DralatecUtils.LogDebug(TAG, "Added extra info to hw_init event: " + extraInfo.toString());
            }

            postData.put("name", eventName);
            postData.put("extra", extraInfo);

            event = eventStore.createEvent(postData);
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "Couldn't build event postData. error: " + e
                    .getLocalizedMessage());
        }

        return event;
    }

    /**
     * A null response, from an exception, only leads to a reconnect when the client is
     * disconnected. On a 401 a reconnect may be scheduled first, but shutdown then cancels it
     * while the client is started.
     */
    private void handleResponse(HttpResponse response) {
        if (!connected) {
            scheduleReconnect();
        }

        if (response != null && response.getStatusLine().getStatusCode() == 401) {
            shutdown();
        }
    }

    /**
     * Unreadable entries are logged and skipped; every component gets the same list, which may be
     * empty.
     */
    private void passNeededData(JSONArray neededData) {
        if (neededData == null)
            return;

        List<String> neededKeys = new ArrayList<String>();
        for (int i = 0; i < neededData.length(); i++) {
            try {
                String key = neededData.getString(i);
                neededKeys.add(key);
            } catch (JSONException e) {
                DralatecUtils.LogError(TAG, "Couldn't get needed element from neededData. index: " + i);
            }
        }

        for (HighwayComponent component : getHighwayComponents()) {
            component.onNeededData(neededKeys);
        }
    }

    /**
     * Because addPackageInfo runs after the components, its "pn", "vc" and "vn" values replace any
     * same-named keys a component put.
     */
    private void addExtraInfo(JSONObject extraInfo) {
        try {
            extraInfo.put("hv", VERSION);

            for (HighwayComponent component : getHighwayComponents()) {
                component.addExtraInfo(extraInfo);
            }
            // always last!
            addPackageInfo(extraInfo);
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "Couldn't create extra info json. error: " + e
                    .getLocalizedMessage());
        }
    }

    /**
     * True when no component is pending, which includes an empty component set.
     */
    private boolean checkComponentsReady() {
        if (componentsReady) return componentsReady;

        componentsReady = true;

        for (HighwayComponent component : getHighwayComponents()) {
            if (component.isPending()) {
                componentsReady = false;
                break;
            }
        }

        return componentsReady;
    }

    /**
     * The first condition makes a new event wait behind stored ones: if the store holds 3 events,
     * the new one is added as the fourth and the cache is processed. A cached event that cannot be
     * sent only releases the flag and stays in the store.
     */
    private void processEvent(JSONObject event, boolean fromCache) {
        String eventName = null;
        try {
            eventName = event.getJSONObject("postData").getString("name");
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "Couldn't parse event when trying to send it. error: " + e
                    .getLocalizedMessage());
            return;
        }

        boolean shouldNotTryToSend = (!fromCache && !eventStore.isEmpty());
        if (shouldNotTryToSend || !connected || !checkComponentsReady() || TextUtils.isEmpty(uid)) {
            if (!fromCache) {
                // A logout that cannot be sent still clears the uid at once.
                if (eventName.equals("pr_logout_finished")) {
                    saveUid(null);
                }
                storeEvent(event, true);
            } else {
                processingCache = false;
            }
        } else {
            // A login whose uid type is not SOCIAL, or any logout, is sent and then followed by a
            // reconnect so that the server hands out a uid for the new state; a login also sets
            // socialConnect before that answer arrives.
            DependencyChecker.executeAsync(new SendEventTask(), event, fromCache);
            if ((eventName.equals("pr_login_finished") && (uidType != UidType.SOCIAL))
                    || eventName.equals("pr_logout_finished")) {

                DralatecUtils.LogDebug(TAG, eventName + " connect");

                if (eventName.equals("pr_login_finished")) {
                    socialConnect = true;
                }

                connect();
            }
        }
    }

    /**
     * Returns a ConnectTask; connect passes the current uid here, so the eventName parameter holds
     * the previous uid.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private AsyncTask<Object, Object, Object> createSendTask(final String eventName) {
        return new ConnectTask(this, eventName);

    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    final synchronized void connect() {
        if (connecting) {
            DralatecUtils.LogDebug(TAG, "Couldn't get lock to connect (Someone else is doing it already)");
            return;
        }

        connecting = true;
        connected = false;

        String eventName = uid;

        // Clear the stored uid while connecting; the previous one goes to the connect task.
        saveUid(null);

        // The empty string is the only parameter of the task, and ConnectTask does not read it.
        DependencyChecker.executeAsync(createSendTask(eventName), "");
    }

    final void cancelReconnect() {
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
    }

    private void loadUid() {
        String outUid = KeyValueStorage.getValue("dralatec.highway.uid");
        if (TextUtils.isEmpty(outUid)) {
            uid = null;
        } else {
            uid = outUid;
        }
    }

    /**
     * Keeps the field, KeyValueStorage and the verification preferences in step; null or empty
     * removes the value from both stores instead of writing it.
     */
    private void saveUid(String uid) {
        Context ctx = DralatecApp.getAppContext();
        SharedPreferences settings = ctx.getSharedPreferences("store.verification.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        this.uid = uid;

        if (TextUtils.isEmpty(uid)) {
            KeyValueStorage.deleteKeyValue("dralatec.highway.uid");
            editor.remove("uid");
        } else {
            KeyValueStorage.setValue("dralatec.highway.uid", uid);
            editor.putString("uid", uid);
        }
        editor.commit();
    }

    /**
     * The package name and the version data are added in separate try blocks, so a failed package
     * lookup still leaves "pn" in place.
     */
    private void addPackageInfo(JSONObject extraInfo) {
        String pkgName = DralatecApp.getAppContext().getPackageName();
        try {
            extraInfo.put("pn", pkgName);
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "Couldn't add bundleId info to json. error: " + e
                    .getLocalizedMessage());
        }
        try {
            PackageInfo pInfo = DralatecApp.getAppContext().getPackageManager().
                    getPackageInfo(pkgName, 0);
            extraInfo.put("vc", pInfo.versionCode);
            extraInfo.put("vn", pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            DralatecUtils.LogError(TAG, "Couldn't get package manager for " + pkgName + " - error: " + e
                    .getLocalizedMessage());
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "Couldn't add app version info to json. error: " + e
                    .getLocalizedMessage());
        }
    }

    /**
     * Sends one cached event at a time and keeps the flag set until SendEventTask finishes it.
     * With 2 stored events, the first success removes that event, releases the flag and calls this
     * method again for the second; after the second success the store is empty and the flag is
     * released here.
     */
    final synchronized void processCache() {
        if (processingCache) {
            DralatecUtils.LogDebug(TAG, "Couldn't get lock to process cache. Someone else is doing it already.");
            return;
        }

        processingCache = true;

        // Stops without sending while the client is disconnected, a component is pending or there
        // is no uid.
        if (!connected || !checkComponentsReady() || TextUtils.isEmpty(uid)) {
            processingCache = false;
            return;
        }

        JSONObject event = eventStore.getNextEvent();
        // Continue processing the cache until the cache is empty.
        if (event != null) {
            DralatecUtils.LogDebug(TAG, "Processing cached event: " + event);
            // The cached event is prepared before it goes through the same processEvent path as a
            // new one.
            DependencyChecker.prepareCachedEvent(event);
            processEvent(event, true);
        } else {
            processingCache = false;
        }
    }

    /**
     * When the store is full the event is dropped without a log. Failed sends store their event
     * with shouldProcessCache false, so such a failure does not start cache processing again.
     */
    private void storeEvent(JSONObject event, boolean shouldProcessCache) {
        if (!eventStore.isFull()) {
            eventStore.addEvent(event);

            if (shouldProcessCache) {
                processCache();
            }
        }
    }

    /**
     * Listens for connectivity-change broadcasts on the application context; scheduleReconnect
     * later asks ConnectivityReceiver whether the device has a network.
     */
    private void registerConnectivityReceiver() {
        DralatecUtils.LogDebug(TAG, "Setting up broadcast receiver.");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        Context ctx = DralatecApp.getAppContext();
        ConnectivityReceiver cr = new ConnectivityReceiver();
        ctx.registerReceiver(cr, intentFilter);
    }

    /**
     * Discards all stored events, cancels a pending reconnect and leaves the bus; since started
     * becomes false, start can run again later.
     */
    private synchronized void shutdown() {
        if (!started)
            return;
        started = false;

        eventStore.clear();

        cancelReconnect();

        for (HighwayComponent component : getHighwayComponents()) {
            component.onShutdown();
        }
        BusProvider.getInstance().unregister(this);

        DralatecUtils.LogDebug(TAG, "Highway client was shutdown");
    }

    /**
     * Nothing is scheduled without a network; otherwise any pending timer is replaced, so only one
     * connect fires, 2000 ms later.
     */
    private void scheduleReconnect() {
        if (!ConnectivityReceiver.isConnected()) return;

        cancelReconnect();
        reconnectTimer = new Timer();
        reconnectTimer.schedule(new ReconnectTimerTask(this), 2000);
    }

    /**
     * Asks every component and returns true if any one is active; with no components it returns
     * false.
     */
    final boolean isAnyComponentActive() {
        boolean active = false;
        for (HighwayComponent component : getHighwayComponents()) {
            if (component.isActive()) active = true;
        }
        return active;
    }

    /**
     * Creation is guarded by the class lock, so at most one instance is made.
     */
    public static DralatecHighway getInstance() {
        synchronized (DralatecHighway.class) {
            if (instance == null) {
                instance = new DralatecHighway();
            }
        }
        return instance;
    }

    /**
     * Posts the post data of one event to the fastlane URL; any status from 200 to 299 counts as
     * success.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private class SendEventTask extends AsyncTask<Object, Object, Object> {
        private void send(JSONObject event, boolean fromCache) {
            try {
                JSONObject postData = event.getJSONObject("postData");
                HttpResponse response = HighwayHttpClient.post(
                        postData,
                        HighwayConfig.getInstance().getFullHighwayUrl("fastlane")
                );

                if (response != null) {
                    if (response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() <= 299) {
                        DralatecUtils.LogDebug(TAG, "Got a success response for sendEvent!");
                        // Only a cached event is removed on success; a new event was never stored,
                        // so it needs no removal.
                        if (fromCache) {
                            eventStore.removeEvent(event);
                            processingCache = false;
                            processCache();
                        }
                    } else {
                        DralatecUtils.LogDebug(TAG, "Something went wrong with sendEvent. Got response: " + response
                                .getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase());

                        handleResponse(response);

                        // A failed cached event stays in the store and only releases the flag,
                        // while a failed new event is stored so it is sent later.
                        if (fromCache) {
                            processingCache = false;
                        } else {
                            storeEvent(event, false);
                        }
                    }
                }
            } catch (Exception e) {
                // An exception is handled like a failed status but without handleResponse, so it
                // never triggers a reconnect or a shutdown.
                if (fromCache) {
                    processingCache = false;
                } else {
                    storeEvent(event, false);
                }

                DralatecUtils.LogError(TAG, "Unable to send Highway event: " + e.toString());
            }
        }

        /**
         * Reads the parameters in the order processEvent passes them: the event, then the
         * fromCache flag.
         */
        protected String sendInBackground(Object... parms) {
            JSONObject event = (JSONObject) parms[0];
            boolean fromCache = (Boolean) parms[1];
            send(event, fromCache);
            return null;
        }

        @Override
        protected Object doInBackground(Object[] parms) {
            return sendInBackground(parms);
        }
    }

    /**
     * Captures the uid at call time and posts on a new thread; since the flag is cleared only on
     * success, a failed report is tried again at the next background event.
     */
    final synchronized void sendStopDuration() {
        if (!stopDurationPending) return;

        DralatecUtils.LogDebug(TAG, "Sending stop-duration");
        final String oldUid = uid;

        new Thread(new StopDurationRunnable(this, oldUid)).start();
    }

    /**
     * A null response throws here, and every caller makes this call inside a try block that
     * catches it.
     */
    private static boolean isSuccess(HttpResponse response) {
        int status = response.getStatusLine().getStatusCode();
        return status >= 200 && status <= 299;
    }

    /**
     * Connects to the server with the previous uid; the answer gives the uid, its type and the data
     * the server needs. A connected client sends its stored events, pings and will report its
     * stop-duration.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private static class ConnectTask extends AsyncTask<Object, Object, Object> {
        private final DralatecHighway highway;
        private final String previousUid;

        ConnectTask(DralatecHighway highway, String previousUid) {
            this.highway = highway;
            this.previousUid = previousUid;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            HttpResponse response = null;
            try {
                JSONObject postData = DependencyChecker.buildPostData();
                // When there was no earlier uid, prevUid is sent as JSON null rather than being
                // left out.
                postData.put("prevUid", previousUid == null ? JSONObject.NULL : previousUid);
                response = HighwayHttpClient.post(postData, HighwayConfig.getInstance().getFullHighwayUrl("connect"));
                if (isSuccess(response)) {
                    JSONObject answer = new JSONObject(EntityUtils.toString(response.getEntity()));
                    String newUid = answer.getString("uid");
                    // Uses the same monitor as connect, so the connect state changes together with
                    // respect to connect.
                    synchronized (highway) {
                        highway.saveUid(newUid);
                        // A missing uidType falls back to DEVICE; an unknown name throws, and the
                        // catch treats that as a failed connect.
                        highway.uidType = UidType.valueOf(answer.optString("uidType", UidType.DEVICE.name()));
                        highway.socialConnect = highway.uidType == UidType.SOCIAL;
                        highway.connected = true;
                        highway.connecting = false;
                        highway.stopDurationPending = true;
                    }
                    DralatecUtils.LogDebug(TAG, "Connected with uid " + newUid);
                    highway.cancelReconnect();
                    highway.passNeededData(answer.optJSONArray("neededData"));
                    // The change event is also posted on a first connect, since a null previous
                    // uid never equals the new one.
                    if (!newUid.equals(previousUid)) {
                        BusProvider.getInstance().post(new HighwayUidChangedEvent(newUid));
                    }
                    // The pinger is started before the cache is drained; both need connected and
                    // the uid, which are already set above.
                    highway.startImAliveNagger();
                    highway.processCache();
                    return null;
                }
            } catch (Exception e) {
                DralatecUtils.LogError(TAG, "Unable to connect: " + e.toString());
            }
            // On any failure connecting is released so a later connect can run; handleResponse
            // then schedules a reconnect because connected is still false.
            synchronized (highway) {
                highway.connecting = false;
            }
            highway.handleResponse(response);
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private static class NetworkConnectedTask extends AsyncTask<Object, Object, Object> {
        private final DralatecHighway highway;

        NetworkConnectedTask(DralatecHighway highway) {
            this.highway = highway;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Skips the connect if the client was already marked connected.
            if (!highway.connected) {
                highway.connect();
            }
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private static class SendMetaDataTask extends AsyncTask<Object, Object, Object> {
        private final DralatecHighway highway;

        SendMetaDataTask(DralatecHighway highway) {
            this.highway = highway;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            JSONObject metaData = (JSONObject) params[0];
            SendMetaDataCallback callback = (SendMetaDataCallback) params[1];
            HttpResponse response = null;
            try {
                JSONObject postData = DependencyChecker.buildPostData();
                postData.put("metaData", metaData);
                response = HighwayHttpClient.post(postData, HighwayConfig.getInstance().getFullHighwayUrl("metadata"));
                // A success returns at once; every other outcome, a bad status or an exception,
                // reaches handleResponse and then onFailure.
                if (isSuccess(response)) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return null;
                }
            } catch (Exception e) {
                DralatecUtils.LogError(TAG, "Unable to send meta-data: " + e.toString());
            }
            highway.handleResponse(response);
            if (callback != null) {
                callback.onFailure();
            }
            return null;
        }
    }

    /**
     * Tells the server the client is still there, while connected and while a part of the service
     * is active.
     */
    private static class ImAliveTask implements Runnable {
        private final DralatecHighway highway;

        ImAliveTask(DralatecHighway highway) {
            this.highway = highway;
        }

        public void run() {
            // While the client is disconnected the scheduled runs return at once; the pinger keeps
            // running until it is stopped.
            if (!highway.connected || !highway.isAnyComponentActive()) {
                return;
            }
            // The catch keeps an exception from escaping run, which would stop all further runs of
            // a fixed-rate task.
            try {
                HttpResponse response = HighwayHttpClient.post(DependencyChecker.buildPostData(),
                        HighwayConfig.getInstance().getFullHighwayUrl("imalive"));
                if (!isSuccess(response)) {
                    // Marking the client disconnected first lets handleResponse schedule a
                    // reconnect.
                    highway.connected = false;
                    highway.handleResponse(response);
                }
            } catch (Exception e) {
                DralatecUtils.LogError(TAG, "Unable to send im-alive: " + e.toString());
            }
        }
    }

    private static class ReconnectTimerTask extends TimerTask {
        private final DralatecHighway highway;

        ReconnectTimerTask(DralatecHighway highway) {
            this.highway = highway;
        }

        @Override
        public void run() {
            // connect runs on the timer thread and returns at once if a connect is already under
            // way.
            highway.connect();
        }
    }

    /**
     * Tells the server that the session of the given uid has stopped.
     */
    private static class StopDurationRunnable implements Runnable {
        private final DralatecHighway highway;
        private final String uid;

        StopDurationRunnable(DralatecHighway highway, String uid) {
            this.highway = highway;
            this.uid = uid;
        }

        public void run() {
            try {
                JSONObject postData = DependencyChecker.buildPostData();
                // A missing uid is sent as JSON null.
                postData.put("uid", uid == null ? JSONObject.NULL : uid);
                HttpResponse response = HighwayHttpClient.post(postData,
                        HighwayConfig.getInstance().getFullHighwayUrl("stopduration"));
                if (isSuccess(response)) {
                    // Cleared under the client's monitor, the same one sendStopDuration holds
                    // while it reads the flag.
                    synchronized (highway) {
                        highway.stopDurationPending = false;
                    }
                } else {
                    // On a failed status the flag stays set, so the report is sent again the next
                    // time the app goes to the background.
                    highway.handleResponse(response);
                }
            } catch (Exception e) {
                DralatecUtils.LogError(TAG, "Unable to send stop-duration: " + e.toString());
            }
        }
    }

    /**
     * Builds an event and sends or stores it; an event that must not be stored is dropped while
     * the client is not connected.
     */
    private static class SendEventRunnable implements Runnable {
        private final DralatecHighway highway;
        private final String eventName;
        private final JSONObject extraInfo;
        private final boolean dontStore;

        SendEventRunnable(DralatecHighway highway, String eventName, JSONObject extraInfo, boolean dontStore) {
            this.highway = highway;
            this.eventName = eventName;
            this.extraInfo = extraInfo;
            this.dontStore = dontStore;
        }

        public void run() {
            JSONObject event = highway.buildEvent(eventName, extraInfo);
            // A null event means building failed; an event that must not be stored is dropped when
            // the client is disconnected at this moment.
            if (event == null || (dontStore && !highway.connected)) {
                return;
            }
            highway.processEvent(event, false);
        }
    }
}
