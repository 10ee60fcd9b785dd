package com.draratro.stubs.activitylog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN (not the real thing): the activity log's servers, which cannot be had here. A small
 * HTTP server on loopback that serves the log configuration (GET /config-android.xml: the upload
 * target, whether uploads are enabled, the event ids that must not be sent) and takes the uploads
 * (GET /log?query), keeping each received query in order.
 * <p>
 * The client reads its configuration from the URL in the setting "activitylog.config.url"
 * (system property); {@link #getConfigUrl()} gives the value to set.
 */
public final class LogServerStandIn {

    public static final String CONFIG_URL_SETTING = "activitylog.config.url";

    private final HttpServer server;
    private final List<String> uploads = new ArrayList<>();
    private volatile int maxUploads = 10;
    private volatile String deniedEventIds = "";

    private LogServerStandIn(HttpServer server) {
        this.server = server;
    }

    public static LogServerStandIn start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        LogServerStandIn standIn = new LogServerStandIn(server);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    public String getConfigUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/config-android.xml";
    }

    /** 0 turns uploads off for every client. */
    public void setMaxUploads(int max) {
        maxUploads = max;
    }

    /** Comma-separated event ids the client must not send. */
    public void setDeniedEventIds(String ids) {
        deniedEventIds = ids;
    }

    /** The decoded queries received so far. */
    public synchronized List<String> getUploads() {
        return new ArrayList<>(uploads);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int code = 200;
        if (path.endsWith("/config-android.xml")) {
            body = ("<?xml version=\"1.0\"?><settings><config target=\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/log\" max_ipl=\"" + maxUploads
                    + "\" eid=\"" + deniedEventIds + "\"/></settings>").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/log")) {
            String query = exchange.getRequestURI().getRawQuery();
            synchronized (this) {
                uploads.add(query == null ? "" : decode(query));
            }
            body = new byte[0];
        } else {
            code = 404;
            body = new byte[0];
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
