package com.welletec.android.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import engine.EngineCalls;
import engine.ShadowDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: downloads for the engine, against a local HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private static final byte[] BODY = "level data".getBytes();
    // MD5 of BODY
    private static final String SUM = "0f6f2e3e0f3e3bd3b5a2a8b8d3ab2b93";

    private HttpServer server;
    private String base;
    private final List<String> authorizations = new ArrayList<>();
    private final CountDownLatch slowRequested = new CountDownLatch(1);
    private final DownloadManager manager = new DownloadManager();

    @Before
    public void startServer() throws Exception {
        EngineCalls.calls.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/level", exchange -> {
            authorizations.add(exchange.getRequestHeaders().getFirst("Authorization"));
            exchange.sendResponseHeaders(200, BODY.length);
            exchange.getResponseBody().write(BODY);
            exchange.close();
        });
        server.createContext("/pack", exchange -> {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
                for (String name : new String[] {"a", "bb"}) {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(name.getBytes());
                }
            }
            exchange.sendResponseHeaders(200, zipped.size());
            exchange.getResponseBody().write(zipped.toByteArray());
            exchange.close();
        });
        server.createContext("/slow", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            out.write(BODY);
            out.flush();
            slowRequested.countDown();
            try {
                Thread.sleep(1500);
                out.write(BODY);
            } catch (Exception ignored) {
                // the client went away
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private int start(String url, String password, String usr, String pwd, String sum) throws Exception {
        Method start = DownloadManager.class.getDeclaredMethod("startDownload",
                String.class, String.class, String.class, String.class, String.class);
        start.setAccessible(true);
        return (Integer) start.invoke(manager, url, password, usr, pwd, sum);
    }

    private String awaitReport() throws InterruptedException {
        for (int i = 0; i < 500 && EngineCalls.calls.isEmpty(); i++) {
            Thread.sleep(10);
        }
        return EngineCalls.calls.get(0);
    }

    @Test
    public void downloadCompletesWithItsBytes() throws Exception {
        int id = start(base + "/level", null, null, null, null);
        assertTrue(id != 0);
        assertEquals("downloadCompleted [" + id + ", [10]]", awaitReport());
        assertArrayEquals(new byte[][] {BODY}, ShadowDownloadManager.lastDataSet);
        assertEquals(null, manager.downloads.remove(id));
    }

    @Test
    public void credentialsAreSentAndTheSumChecked() throws Exception {
        int id = start(base + "/level", null, "ann", "secret", "0" + SUM.substring(1));
        awaitReport();
        assertEquals("Basic YW5uOnNlY3JldA==", authorizations.get(0));
        EngineCalls.calls.clear();
        int wrong = start(base + "/level", null, null, null, "00000000000000000000000000000000");
        assertEquals("downloadFailed [" + wrong + "]", awaitReport());
        assertTrue(id != wrong);
    }

    @Test
    public void badUrlMissingFileAndRefusedConnectionFail() throws Exception {
        assertEquals(0, start("no url", null, null, null, null));
        int missing = start(base + "/missing", null, null, null, null);
        assertEquals("downloadFailed [" + missing + "]", awaitReport());
        EngineCalls.calls.clear();
        server.stop(0);
        int refused = start(base + "/level", null, null, null, null);
        assertEquals("downloadFailed [" + refused + "]", awaitReport());
    }

    @Test
    public void archiveWithPasswordIsHandedOnPerEntry() throws Exception {
        int id = start(base + "/pack", "", null, null, null);
        assertEquals("downloadCompleted [" + id + ", [1, 2]]", awaitReport());
        EngineCalls.calls.clear();
        int notArchive = start(base + "/level", "", null, null, null);
        assertEquals("downloadFailed [" + notArchive + "]", awaitReport());
    }

    @Test
    public void cancelledDownloadReportsNothing() throws Exception {
        int id = start(base + "/slow", null, null, null, null);
        assertTrue(slowRequested.await(5, TimeUnit.SECONDS));
        Method cancel = DownloadManager.class.getDeclaredMethod("cancelDownload", int.class);
        cancel.setAccessible(true);
        cancel.invoke(manager, id);
        Thread.sleep(2000);
        assertTrue(EngineCalls.calls.isEmpty());
    }
}
