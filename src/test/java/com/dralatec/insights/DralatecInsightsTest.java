/*
 * Tests DralatecInsights against the local HighwayServer. Setup resets the singletons through
 * DralatecClient, initializes the Highway client, and registers a Listener on the Otto bus that
 * records refresh outcomes in order. Teardown unregisters that Listener before stopping. A refresh
 * is triggered by posting HighwayUidChangedEvent. Its result is checked through the listener, the
 * cached JSON in KeyValueStorage, and the Unity bridge.
 */
package com.dralatec.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralatec.BusProvider;
import com.dralatec.data.KeyValueStorage;
import com.dralatec.highway.DralatecClient;
import com.dralatec.highway.DralatecHighway;
import com.dralatec.highway.events.HighwayUidChangedEvent;
import com.dralatec.insights.events.InsightsRefreshFailed;
import com.dralatec.insights.events.InsightsRefreshFinished;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.HighwayServer;

/** Insights and its Unity bridge, against the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DralatecInsightsTest {

    public static class Listener {
        final List<String> events = new ArrayList<>();

        @Subscribe public void finished(InsightsRefreshFinished e) { events.add("finished"); }
        @Subscribe public void failed(InsightsRefreshFailed e) { events.add("failed"); }
    }

    private HighwayServer server;
    private DralatecInsights insights;
    private final Listener listener = new Listener();

    @Before
    public void startServer() throws Exception {
        server = DralatecClient.start();
        DralatecHighway.getInstance().initialize("game-key", "game-secret");
        insights = DralatecInsights.getInstance();
        BusProvider.getInstance().register(listener);
    }

    @After
    public void stopServer() throws Exception {
        BusProvider.getInstance().unregister(listener);
        DralatecClient.stop(server);
    }

    private void refreshAfterUidChange() throws InterruptedException {
        BusProvider.getInstance().post(new HighwayUidChangedEvent("uid-1"));
        // Waits up to 500 polls of 10 ms while refreshing is set; if the flag is not yet set when
        // polling starts, the loop ends at once.
        for (int i = 0; i < 500 && insights.refreshing; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void insightsAreLoadedRefreshedAndServedToUnity() throws Exception {
        // The cache has three genre keys, but only one entry survives: 2 maps to Arcade with rank
        // 5, while x is not a number and 99 yields no entry. initialize reads this cache without
        // asking the server.
        KeyValueStorage.setValue("dralatec.insights.user.cache",
                "{\"pay\":{\"payRankByGenre\":{\"2\":5,\"x\":1,\"99\":3}}}");
        insights.initialize();
        assertEquals(1, insights.getUserPayInsights().PayRankByGenre.size());
        assertEquals(Integer.valueOf(5), insights.getUserPayInsights().PayRankByGenre.get(DralatecGenre.Arcade));
        assertTrue(server.received("insights").isEmpty());

        // The server's next answer; after the refresh it must replace the cache, and the Unity
        // bridge must return it as unchanged text.
        server.insights = "{\"pay\":{\"payRankByGenre\":{\"0\":1}}}";
        refreshAfterUidChange();
        assertEquals(List.of("finished"), listener.events);
        assertEquals("{\"pay\":{\"payRankByGenre\":{\"0\":1}}}",
                com.dralatec.highway.unity.DralatecInsights.getUserInsights());
        assertEquals("{\"pay\":{\"payRankByGenre\":{\"0\":1}}}",
                KeyValueStorage.getValue("dralatec.insights.user.cache"));
    }

    @Test
    public void failedRefreshIsReportedAndForbiddenShutsInsightsDown() throws Exception {
        insights.initialize();
        server.statusByPath.put("insights", 500);
        refreshAfterUidChange();
        // A 500 answer is reported once as failed.
        assertEquals(List.of("failed"), listener.events);

        KeyValueStorage.setValue("dralatec.insights.user.cache", "{\"pay\":{\"payRankByGenre\":{\"1\":2}}}");
        // A 403 shuts Insights down: the cache is overwritten with an empty genre map, and later
        // refreshes send no request.
        server.statusByPath.put("insights", 403);
        refreshAfterUidChange();
        assertEquals("{\"pay\":{\"payRankByGenre\":{}}}",
                KeyValueStorage.getValue("dralatec.insights.user.cache"));
        int requests = server.received("insights").size();
        refreshAfterUidChange();
        assertEquals(requests, server.received("insights").size());
    }
}
