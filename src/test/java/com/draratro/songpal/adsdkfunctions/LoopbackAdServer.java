/*
 * Answers HTTP requests on a loopback port so tests can script the ad server. The test thread sets
 * the status and body, and the server's handler thread reads them for each /ad-style request.
 * Every request URI is recorded for later checks, and count tallies the recorded paths by prefix.
 */
package com.draratro.songpal.adsdkfunctions;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A small ad server on loopback for the tests: /ad answers with the status and body set by the
 * test, /report counts the reports. Every request URI is kept.
 */
final class LoopbackAdServer implements AutoCloseable {

    private final HttpServer server;
    /**
     * Written by the handler thread while the test thread reads it, hence a copy-on-write list.
     */
    final List<URI> requests = new CopyOnWriteArrayList<>();
    /**
     * Volatile so a value set by the test is seen by the handler thread on the next request.
     */
    volatile int status = 200;
    volatile String body = "{\"ads\":[]}";

    LoopbackAdServer() throws IOException {
        // Port 0 takes any free port; backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI());
            // Any path starting with /report always gets 200 with no body, whatever status and
            // body are set.
            boolean report = exchange.getRequestURI().getPath().startsWith("/report");
            byte[] bytes = (report ? "" : body).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, which also covers an /ad body set
            // to "".
            exchange.sendResponseHeaders(report ? 200 : status, bytes.length == 0 ? -1 : bytes.length);
            // Closing the body stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    long count(String path) {
        // Only the path is compared, so "/report?id=q1" counts under "/report".
        return requests.stream().filter(u -> u.getPath().startsWith(path)).count();
    }

    @Override
    public void close() {
        // Stops at once, without waiting for exchanges in progress.
        server.stop(0);
    }
}
