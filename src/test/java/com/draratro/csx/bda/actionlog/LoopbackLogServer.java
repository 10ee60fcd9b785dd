/*
 * Plays the action log endpoint on a free loopback port. Each request body is read in full and the
 * current status is appended to answered. Only a 200 answer puts an Upload, holding the
 * X-CSX-APIKEY header and the body, into the uploads queue that next polls with a timeout. The
 * test changes status between flushes from its own thread while the handler runs on the server's
 * thread, hence volatile.
 */
package com.draratro.csx.bda.actionlog;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A small action-log receiver on loopback for the tests: it keeps every POSTed body with its API
 * key header and answers with the status the test sets.
 */
final class LoopbackLogServer implements AutoCloseable {

    /**
     * One accepted upload; apiKey is null when the request had no X-CSX-APIKEY header.
     */
    static final class Upload {
        final String apiKey;
        final String body;

        Upload(String apiKey, String body) {
            this.apiKey = apiKey;
            this.body = body;
        }
    }

    private final HttpServer server;
    final BlockingQueue<Upload> uploads = new LinkedBlockingQueue<>();
    final List<Integer> answered = new CopyOnWriteArrayList<>();
    volatile int status = 200;

    LoopbackLogServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back; backlog 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[4096];
                int n;
                // Reads until read returns 0 or -1, so the whole body is consumed before the
                // answer is sent.
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
            }
            // Status is read once, so the recorded code and the sent code match even if the test
            // changes it meanwhile.
            int code = status;
            answered.add(code);
            if (code == 200) {
                uploads.add(new Upload(exchange.getRequestHeaders().getFirst("X-CSX-APIKEY"),
                        body.toString(StandardCharsets.UTF_8.name())));
            }
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Returns null when nothing arrives within the given seconds; next(0) checks without waiting.
     */
    Upload next(long seconds) throws InterruptedException {
        return uploads.poll(seconds, TimeUnit.SECONDS);
    }

    @Override
    public void close() {
        // stop(0) shuts down without waiting for exchanges in progress.
        server.stop(0);
    }
}
