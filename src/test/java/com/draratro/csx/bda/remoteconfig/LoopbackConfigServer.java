/*
 * Serves remote config resources from loopback for the remoteconfig tests. publish stores a
 * content file under /config/<entity>/ together with a metadata file that names it and gives its
 * SHA-256 hex digest. The handler records every request path and answers from the map, or 404 for
 * a path that was not published. count lets a test check how often paths ending a given way were
 * fetched.
 */
package com.draratro.csx.bda.remoteconfig;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A small remote-config server on loopback for the tests. It publishes a config file under a
 * resource's metadata list ({"url": file, "digest": SHA-256 of the file}) and counts the requests
 * by path; a path that was not published answers 404.
 */
final class LoopbackConfigServer implements AutoCloseable {

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Every requested path in arrival order, 404s included; appended on handler threads and read
     * by the test.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();

    LoopbackConfigServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            byte[] body = files.get(path);
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().add("Cache-Control", "no-cache");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /**
     * No trailing slash; publish places its files beneath this path.
     */
    URL base() throws IOException {
        return new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/config");
    }

    /**
     * The metadata url is the bare file name, relative to the entity directory; the digest is 64
     * lowercase hex characters.
     */
    void publish(String entity, String resource, String fileName, String content) throws Exception {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        files.put("/config/" + entity + "/" + fileName, bytes);
        files.put("/config/" + entity + "/" + resource,
                ("{\"url\":\"" + fileName + "\",\"digest\":\"" + hex + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Matches by suffix, so a pathEnd shared by two published paths counts the requests for both.
     */
    long count(String pathEnd) {
        return requests.stream().filter(p -> p.endsWith(pathEnd)).count();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
