package com.draratro.songpal.app.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the server of the license agreement and privacy policy contents, on this machine
 * (the app's agreement URLs point at 127.0.0.1:18080, see strings_start.xml). It serves what
 * EulaPpConfLoader and the welcome screens read: the configuration with the current versions, the
 * region lists, and a plain page for every EULA / privacy policy text.
 */
public final class AgreementServerStandIn {

    public static final int PORT = 18080;

    private final int eulaVersion;
    private final int ppVersion;
    private final int usageVersion;

    private HttpServer server;

    /**
     * @param eulaVersion version of the EULA the server offers (a higher one asks for re-acceptance).
     */
    public AgreementServerStandIn(int eulaVersion, int ppVersion, int usageVersion) {
        this.eulaVersion = eulaVersion;
        this.ppVersion = ppVersion;
        this.usageVersion = usageVersion;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/agreements/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final String body;
        final String type;
        if (path.endsWith("/config.json")) {
            type = "application/json";
            body = "{\"urgent_reacceptance_date\":{\"eula\":" + eulaVersion + "},"
                    + "\"privacy_policy_latest_contents\":{\"path\":\"v" + ppVersion + "\","
                    + "\"pp_without_usage_version\":" + ppVersion + ","
                    + "\"usage_product_improvement_version\":" + usageVersion + ","
                    + "\"product_improvement_agreement_id\":\"StandIn\"},"
                    + "\"privacy_policy_full_content_force_display_version\":" + ppVersion + "}";
        } else if (path.endsWith("_regions.json")) {
            type = "application/json";
            body = "[{\"region\":\"ww\",\"countries\":[]}]";
        } else if (path.endsWith(".html")) {
            type = "text/html; charset=utf-8";
            body = "<html><body><h1>Agreement text</h1><p>" + path + "</p></body></html>";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(200, -1);
        } else {
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
