// Stand-in for the Dralatec Highway server (a game's server, not rebuilt): a small HTTP server on
// 127.0.0.1 that a run starts. It answers connect with a uid (the previous one, or a new one), its
// type and the data it needs; it accepts events, meta-data, im-alive and stop-duration; it answers
// insights with what a run sets. It keeps every request it was sent, and answers a path with
// another status when a run asks.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HighwayServer {
    public final Map<String, Integer> statusByPath = new ConcurrentHashMap<>();
    public volatile String uidType = "DEVICE";
    public volatile JSONArray neededData = new JSONArray();
    public volatile String insights = "{\"pay\":{\"payRankByGenre\":{}}}";

    private final List<String[]> received = new ArrayList<>();
    private final HttpServer http;
    private int uids;

    public HighwayServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The bodies sent to a path, in order. */
    public synchronized List<JSONObject> received(String path) {
        List<JSONObject> bodies = new ArrayList<>();
        for (String[] request : received) {
            if (request[0].equals(path)) {
                try {
                    bodies.add(new JSONObject(request[1]));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return bodies;
    }

    /** Waits up to timeoutMs for the path to have been sent count requests. */
    public List<JSONObject> await(String path, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (received(path).size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return received(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer = "{}";
        synchronized (this) {
            received.add(new String[] {path, body});
            try {
                if (path.equals("connect")) {
                    JSONObject request = new JSONObject(body);
                    String uid = request.isNull("prevUid") ? "uid-" + (++uids) : request.getString("prevUid");
                    answer = new JSONObject().put("uid", uid).put("uidType", uidType)
                            .put("neededData", neededData).toString();
                } else if (path.equals("insights")) {
                    answer = insights;
                }
            } catch (JSONException e) {
                answer = "{}";
            }
        }
        byte[] data = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(statusByPath.getOrDefault(path, 200), data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
