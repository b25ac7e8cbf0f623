/*
 * Runs the Highway client end to end against a local HighwayServer. Setup and teardown give each
 * test fresh singletons and a fresh server through DralatecClient. Each test drives initialize,
 * start, sendEvent, sendMetaData and bus events, then checks what the server received on each
 * path. The server's statusByPath map forces error statuses on chosen paths. await waits until a
 * path has seen a given number of requests or the timeout ends. Much of the timing rests on short
 * sleeps and on polling the client's connected flag and eventStore.
 */
package com.dralatec.highway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralatec.BusProvider;
import com.dralatec.events.AppToBackgroundEvent;
import com.dralatec.events.AppToForegroundEvent;
import com.dralatec.highway.events.HighwayNetworkDisconnectedEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.HighwayServer;

/** The Highway client against the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DralatecHighwayTest {

    private HighwayServer server;
    private DralatecHighway highway;

    @Before
    public void startServer() throws Exception {
        server = DralatecClient.start();
        highway = DralatecHighway.getInstance();
    }

    @After
    public void stopServer() throws Exception {
        DralatecClient.stop(server);
    }

    private static List<String> names(List<JSONObject> events) throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject event : events) {
            names.add(event.getString("name"));
        }
        return names;
    }

    private void awaitConnected() throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, before the assertion.
        for (int i = 0; i < 500 && !highway.connected; i++) {
            Thread.sleep(10);
        }
        assertTrue(highway.connected);
    }

    @Test
    public void clientConnectsAndSendsItsEventsInOrder() throws Exception {
        highway.initialize("game-key", "game-secret");
        // The pause lets initialization settle, so the next event is stored before start and must
        // still arrive second, right after hw_init.
        Thread.sleep(200);
        highway.sendEvent("stored_before_start", new JSONObject());
        Thread.sleep(200);
        highway.start();
        awaitConnected();
        assertEquals("uid-1", highway.getDralatecUID());
        highway.sendEvent("level_up", new JSONObject().put("level", 3));

        List<JSONObject> events = server.await("fastlane", 3, 5000);
        // Order matters: the init event, then the event stored before start, then level_up.
        assertEquals(List.of("hw_init", "stored_before_start", "level_up"), names(events));
        JSONObject init = events.get(0);
        assertEquals("uid-1", init.getString("uid"));
        assertTrue(init.getBoolean("cached"));
        assertEquals("game-key", init.getString("gameKey"));
        JSONObject extra = init.getJSONObject("extra");
        assertEquals(DralatecHighway.VERSION, extra.getString("hv"));
        assertTrue(extra.getJSONObject("components").getBoolean("fastlane"));
        assertEquals("com.welletec.fatapp", extra.getString("pn"));
        // An event's JSON payload arrives under extra.
        assertEquals(3, events.get(2).getJSONObject("extra").getInt("level"));
        assertTrue(server.await("imalive", 1, 5000).size() >= 1);
        // Once delivered, the store must drain; polls up to 100 times at 20 ms.
        for (int i = 0; i < 100 && !highway.eventStore.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue(highway.eventStore.isEmpty());
    }

    @Test
    public void initializeAndStartRunOnceAndStartNeedsInitialize() throws Exception {
        // start before initialize must do nothing: no connect request within 200 ms.
        highway.start();
        Thread.sleep(200);
        assertTrue(server.received("connect").isEmpty());
        highway.initialize("game-key", "game-secret");
        highway.initialize("game-key", "game-secret");
        highway.start();
        highway.start();
        awaitConnected();
        // Doubled initialize and start calls must still give one connect request and one fastlane
        // batch.
        assertEquals(1, server.received("connect").size());
        assertEquals(1, server.await("fastlane", 1, 5000).size());
    }

    @Test
    public void metaDataIsSentOnlyWhileConnected() throws Exception {
        // outcome[0] records onSuccess and outcome[1] records onFailure; an array lets the
        // anonymous callback write to them.
        boolean[] outcome = new boolean[2];
        DralatecHighway.SendMetaDataCallback callback = new DralatecHighway.SendMetaDataCallback() {
            public void onSuccess() { outcome[0] = true; }
            public void onFailure() { outcome[1] = true; }
        };
        highway.initialize("game-key", "game-secret");
        // This level-1 call comes before the connection, and the server must see nothing from it;
        // only the level-2 call arrives.
        highway.sendMetaData(new JSONObject().put("level", 1), callback);
        highway.start();
        awaitConnected();
        assertTrue(server.received("metadata").isEmpty());
        highway.sendMetaData(new JSONObject().put("level", 2), callback);
        assertEquals(2, server.await("metadata", 1, 5000).get(0).getJSONObject("metaData").getInt("level"));
        Thread.sleep(100);
        assertTrue(outcome[0]);
        assertFalse(outcome[1]);
        // Status 500 on metadata makes the next send fail, so onFailure sets outcome[1].
        server.statusByPath.put("metadata", 500);
        highway.sendMetaData(new JSONObject(), callback);
        server.await("metadata", 2, 5000);
        Thread.sleep(100);
        assertTrue(outcome[1]);
    }

    @Test
    public void failedConnectIsRetriedAndBackgroundSendsStopDuration() throws Exception {
        // The first connect gets 500; once that status is removed the client's retry succeeds,
        // giving exactly two connect requests.
        server.statusByPath.put("connect", 500);
        highway.initialize("game-key", "game-secret");
        highway.start();
        server.await("connect", 1, 5000);
        server.statusByPath.remove("connect");
        awaitConnectedWithin(5000);
        assertEquals(2, server.received("connect").size());

        BusProvider.getInstance().post(new AppToBackgroundEvent());
        String uid = highway.getDralatecUID();
        assertEquals(uid, server.await("stopduration", 1, 5000).get(0).getString("uid"));
        // After going to the background the imalive count must not grow over 300 ms, which shows
        // the pinging has stopped.
        int pings = server.received("imalive").size();
        Thread.sleep(300);
        assertEquals(pings, server.received("imalive").size());

        // A network-disconnected event must clear connected at once.
        BusProvider.getInstance().post(new HighwayNetworkDisconnectedEvent());
        assertFalse(highway.connected);
    }

    /**
     * Counts live threads whose names start with pool-, the prefix that the default thread factory
     * of Executors gives.
     */
    private static long pingerThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("pool-")).count();
    }

    @Test
    public void eachTripToTheBackgroundEndsThePingersThreads() throws Exception {
        highway.initialize("game-key", "game-secret");
        highway.start();
        long before = pingerThreads();
        for (int i = 1; i <= 3; i++) {
            BusProvider.getInstance().post(new AppToForegroundEvent());
            awaitConnected();
            // Each cycle waits for i imalive requests in all, so every trip to the foreground must
            // ping at least once.
            server.await("imalive", i, 5000);
            BusProvider.getInstance().post(new AppToBackgroundEvent());
        }
        Thread.sleep(200);
        // Three foreground and background round trips must leave no more such threads than there
        // were at the start.
        assertTrue(pingerThreads() <= before);
    }

    private void awaitConnectedWithin(long ms) throws InterruptedException {
        // Waits in 20 ms steps up to ms in all, which leaves room for the retry after a failed
        // connect.
        for (long waited = 0; waited < ms && !highway.connected; waited += 20) {
            Thread.sleep(20);
        }
        assertTrue(highway.connected);
    }

    @Test
    public void unauthorizedAnswerShutsTheClientDownAndClearsItsStore() throws Exception {
        // A 401 on fastlane shuts the client down and empties its eventStore. After that, a new
        // event and a trip to the background must send no stopduration.
        server.statusByPath.put("fastlane", 401);
        highway.initialize("game-key", "game-secret");
        Thread.sleep(200);
        highway.start();
        server.await("fastlane", 1, 5000);
        Thread.sleep(200);
        assertTrue(highway.eventStore.isEmpty());
        server.statusByPath.remove("fastlane");
        highway.sendEvent("after_shutdown", new JSONObject());
        BusProvider.getInstance().post(new AppToBackgroundEvent());
        Thread.sleep(300);
        assertTrue(server.received("stopduration").isEmpty());
    }
}
