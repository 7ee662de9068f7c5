/*
 * Stand-in for Mixpanel's event-collecting server, for the tests and the example run: an HTTP
 * server on 127.0.0.1 that takes the Mixpanel SDK's posts to /track (form field "data": URL-encoded
 * Base64 of a JSON array of events), keeps each event for its caller to read, and answers every
 * request with 200 "1".
 */
package mixpanel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class MixpanelServer {

    /** The port that the example manifest's endpoints name. */
    public static final int PORT = 18089;

    private final HttpServer server;
    private final List<JSONObject> events = new ArrayList<>();

    public MixpanelServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        // Only /track bodies are kept, and every request is answered with "1" whatever it holds,
        // unlike Mixpanel, which answers "0" when it rejects data; posts to other endpoints are
        // acknowledged and then dropped.
        if (exchange.getRequestURI().getPath().equals("/track")) {
            for (String field : body.split("&")) {
                if (field.startsWith("data=")) {
                    keep(new String(Base64.getDecoder().decode(URLDecoder.decode(field.substring(5), "UTF-8")),
                            StandardCharsets.UTF_8));
                }
            }
        }
        byte[] answer = "1".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private synchronized void keep(String json) throws IOException {
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                events.add(array.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        notifyAll();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Every event received so far, in the order received. */
    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(events);
    }

    /** The events received so far under this name. */
    public synchronized List<JSONObject> getEvents(String name) {
        List<JSONObject> named = new ArrayList<>();
        for (JSONObject event : events) {
            if (name.equals(event.optString("event"))) {
                named.add(event);
            }
        }
        return named;
    }

    /** Waits up to 20 seconds for count events of this name, then returns those received. */
    public synchronized List<JSONObject> awaitEvents(String name, int count) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L;
        while (getEvents(name).size() < count && System.nanoTime() < end) {
            wait(100);
        }
        return getEvents(name);
    }

    public void stop() {
        server.stop(0);
    }
}
