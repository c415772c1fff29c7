/*
 * Runs an HTTP server on loopback at a free port, points HttpPoster.endpointUrl at it and queues
 * each request body, so a test can take reports in arrival order with next() or nextWithin().
 * expectedSign recomputes the sign the report server expects, for comparison with a report's own
 * sign. close() stops the server; endpointUrl keeps pointing at its address.
 */
package com.telrorix.tssg;

import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A report server on loopback for the tests: HttpPoster is pointed at it and it keeps each JSON body. */
class ReportCatcher implements AutoCloseable {
    private final HttpServer server;
    private final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();

    ReportCatcher() throws IOException {
        // Port 0 lets the system pick a free port, read back below for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Length 2 matches the two bytes of "ok".
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("ok".getBytes(StandardCharsets.UTF_8));
            }
            // The body is queued only after the reply is written, so the poster has its answer by
            // the time the test sees the report.
            bodies.add(body);
        });
        server.start();
        HttpPoster.endpointUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/sendpacket.php";
    }

    JSONObject next() throws InterruptedException, JSONException {
        // Waits up to five seconds, then fails the test if nothing came.
        String body = bodies.poll(5, TimeUnit.SECONDS);
        assertNotNull("no report arrived", body);
        return new JSONObject(body);
    }

    String nextWithin(long millis) throws InterruptedException {
        // Returns null when nothing arrives in time, which lets a test show that no report was
        // sent.
        return bodies.poll(millis, TimeUnit.MILLISECONDS);
    }

    /** The sign the report server expects: MD5 over the fields in their fixed order. */
    static String expectedSign(JSONObject report) throws Exception {
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"gameid", "spanid", "eid", "openid", "rid", "opt", "value", "msg", "app_key", "site"}) {
            // Joins the fields in this fixed order without a leading &, as
            // "gameid=55&spanid=...&site=..."; a missing key throws.
            text.append(text.length() == 0 ? "" : "&").append(key).append('=').append(report.getString(key));
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        // %032x pads to 32 hex digits, keeping the leading zeros that a per-byte %02x would also
        // give.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
