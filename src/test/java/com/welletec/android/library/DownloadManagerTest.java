/*
 * Exercises DownloadManager's private startDownload and cancelDownload, called by reflection,
 * against a JDK HttpServer bound to a free local port. The server has four paths: a plain body,
 * two archives built per request with zip4j (one plain, one AES-encrypted), and a slow response
 * that stalls partway through. It records each Authorization header and opens a latch once the
 * slow body has begun. Downloads finish on another thread, so awaitReport polls EngineCalls for
 * the first report, and ShadowDownloadManager exposes the data last handed on. Each test gets a
 * cleared engine log and a new server, which @After stops.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import engine.EngineCalls;
import engine.ShadowDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Downloads for the engine, against a local HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * Ten bytes, which is why completion reports carry [10].
     */
    private static final byte[] BODY = "level data".getBytes();
    // MD5 of BODY
    private static final String SUM = "26b00f77288376c4102c69a42e31b2ad";

    private HttpServer server;
    private String base;
    /**
     * Filled by the /level handler on a server thread and read by the test only after a report has
     * arrived.
     */
    private final List<String> authorizations = new ArrayList<>();
    /**
     * Opened once /slow has flushed its first chunk, so the cancel lands in the middle of the
     * transfer.
     */
    private final CountDownLatch slowRequested = new CountDownLatch(1);
    private final DownloadManager manager = new DownloadManager();

    @Before
    public void startServer() throws Exception {
        EngineCalls.calls.clear();
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/level", exchange -> {
            authorizations.add(exchange.getRequestHeaders().getFirst("Authorization"));
            exchange.sendResponseHeaders(200, BODY.length);
            exchange.getResponseBody().write(BODY);
            exchange.close();
        });
        server.createContext("/pack", exchange -> serveArchive(exchange, null));
        server.createContext("/secret", exchange -> serveArchive(exchange, "pw".toCharArray()));
        // A response length of 0 makes the JDK server send a chunked body, so the client cannot
        // know the body is complete after the first write.
        server.createContext("/slow", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            out.write(BODY);
            out.flush();
            slowRequested.countDown();
            // The second write comes 1.5 seconds later; if the client has cancelled, the write
            // fails and the exception is swallowed.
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

    /** An archive of two entries, "a" and "bb", encrypted with AES when a password is given. */
    private static void serveArchive(HttpExchange exchange, char[] password) throws IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // Each entry holds its own name, so the entries are 1 and 2 bytes long, which completion
        // reports as [1, 2]; encryption is switched on only when a password is given.
        try (ZipOutputStream zip = new ZipOutputStream(zipped, password)) {
            for (String name : new String[] {"a", "bb"}) {
                ZipParameters entry = new ZipParameters();
                entry.setFileNameInZip(name);
                entry.setEncryptFiles(password != null);
                entry.setEncryptionMethod(EncryptionMethod.AES);
                zip.putNextEntry(entry);
                zip.write(name.getBytes());
                zip.closeEntry();
            }
        }
        // The archive is built in memory first so that its exact length can go into the response
        // headers.
        exchange.sendResponseHeaders(200, zipped.size());
        exchange.getResponseBody().write(zipped.toByteArray());
        exchange.close();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Returns the id from startDownload; 0 means the download was refused on the spot, as with a
     * malformed URL.
     */
    private int start(String url, String password, String usr, String pwd, String sum) throws Exception {
        Method start = DownloadManager.class.getDeclaredMethod("startDownload",
                String.class, String.class, String.class, String.class, String.class);
        start.setAccessible(true);
        return (Integer) start.invoke(manager, url, password, usr, pwd, sum);
    }

    /**
     * Polls every 10 ms for up to 500 rounds, about five seconds, and then returns the first
     * engine call; if none has arrived, get(0) throws IndexOutOfBoundsException.
     */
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
        // remove gives null, so the finished id is no longer held in downloads.
        assertEquals(null, manager.downloads.remove(id));
    }

    @Test
    public void credentialsAreSentAndTheSumChecked() throws Exception {
        int id = start(base + "/level", null, "ann", "secret", SUM);
        assertEquals("downloadCompleted [" + id + ", [10]]", awaitReport());
        assertArrayEquals(new byte[][] {BODY}, ShadowDownloadManager.lastDataSet);
        // The Basic header expected for the user name and password passed above.
        assertEquals("Basic YW5uOnNlY3JldA==", authorizations.get(0));
        EngineCalls.calls.clear();
        // A checksum that cannot match the body makes the same download fail.
        int wrong = start(base + "/level", null, null, null, "00000000000000000000000000000000");
        assertEquals("downloadFailed [" + wrong + "]", awaitReport());
    }

    @Test
    public void badUrlMissingFileAndRefusedConnectionFail() throws Exception {
        // A string that is not a URL is refused at once with id 0, while a 404 and a stopped
        // server each get an id and report failure later.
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
        // A non-null password, even an empty one, makes the body be read as an archive whose
        // entries are handed on one by one; a body that is not an archive then fails.
        int id = start(base + "/pack", "", null, null, null);
        assertEquals("downloadCompleted [" + id + ", [1, 2]]", awaitReport());
        EngineCalls.calls.clear();
        int notArchive = start(base + "/level", "", null, null, null);
        assertEquals("downloadFailed [" + notArchive + "]", awaitReport());
        EngineCalls.calls.clear();
        // The encrypted archive opens with the matching password and yields the same two entries.
        int encrypted = start(base + "/secret", "pw", null, null, null);
        assertEquals("downloadCompleted [" + encrypted + ", [1, 2]]", awaitReport());
        assertArrayEquals(new byte[][] {"a".getBytes(), "bb".getBytes()}, ShadowDownloadManager.lastDataSet);
    }

    @Test
    public void cancelledDownloadReportsNothing() throws Exception {
        int id = start(base + "/slow", null, null, null, null);
        // Waits until the first chunk is out, so the cancel happens during the transfer.
        assertTrue(slowRequested.await(5, TimeUnit.SECONDS));
        Method cancel = DownloadManager.class.getDeclaredMethod("cancelDownload", int.class);
        cancel.setAccessible(true);
        cancel.invoke(manager, id);
        // Sleeps past the server's 1.5-second stall, so any report that was going to be made would
        // already be logged.
        Thread.sleep(2000);
        assertTrue(EngineCalls.calls.isEmpty());
    }
}
