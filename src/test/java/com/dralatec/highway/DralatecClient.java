/*
 * Test helper that clears the singletons of the Highway client, its config and Insights by
 * reflection, so each test builds them anew. It then starts a local HighwayServer and points the
 * config at that server's URL. stop halts the keep-alive pinger, invokes the private shutdown,
 * takes Insights off the bus and stops the server. start has to run before stop, which works on
 * the current singleton.
 */
package com.dralatec.highway;

import com.dralatec.BusProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import server.HighwayServer;

/** Gives each test a fresh client, pointed at a fresh local server, and winds it down after. */
public final class DralatecClient {
    private static void reset(Class<?> cls) throws Exception {
        Field instance = cls.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target argument is null.
        instance.set(null, null);
    }

    public static HighwayServer start() throws Exception {
        reset(DralatecHighway.class);
        reset(HighwayConfig.class);
        reset(com.dralatec.insights.DralatecInsights.class);
        HighwayServer server = new HighwayServer();
        HighwayConfig.getInstance().setHighwayUrl(server.url());
        return server;
    }

    public static void stop(HighwayServer server) throws Exception {
        DralatecHighway highway = DralatecHighway.getInstance();
        highway.stopImAliveNagger();
        // shutdown is private, so it is looked up and made accessible before it is invoked on the
        // current instance.
        Method shutdown = DralatecHighway.class.getDeclaredMethod("shutdown");
        shutdown.setAccessible(true);
        shutdown.invoke(highway);
        try {
            BusProvider.getInstance().unregister(com.dralatec.insights.DralatecInsights.getInstance());
        } catch (IllegalArgumentException notRegistered) {
            // it was never registered
        }
        server.stop();
    }

    private DralatecClient() {
    }
}
