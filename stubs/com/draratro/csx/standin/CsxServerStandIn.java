package com.draratro.csx.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN (not the real thing): the servers of the action-log library, which cannot be had here,
 * on this machine (the app's settings in res/values/strings_actionlog.xml point at
 * 127.0.0.1:18081). One small HTTP server that keeps its own state:
 * <ul>
 * <li>the remote configuration of the opting manager: GET /config/&lt;entity&gt;/OptingManagerConfig
 * gives the metadata ({"url": file, "digest": SHA-256 of the file}), GET /config/&lt;entity&gt;/&lt;file&gt;
 * the configuration itself (active, base service id, the agreement API's endpoint on this server,
 * timeout, retry count);</li>
 * <li>the agreement API: POST .../v1/&lt;service&gt;/&lt;user hash&gt;/&lt;agreement id&gt;/ak_agreements
 * registers (or replaces) the user's agreement, GET answers the stored one, PATCH changes its
 * attributes and ids; an unknown agreement answers 404;</li>
 * <li>the action-log receiver: POST /actionlog takes a batch (a JSON array of logs) and keeps each
 * log.</li>
 * </ul>
 * The agreement API and the log receiver answer 401 to a request without the API key the service
 * issued (given when the stand-in is made).
 */
public final class CsxServerStandIn {

    public static final int PORT = 18081;

    private static final String API_KEY_HEADER = "X-CSX-APIKEY";
    private static final String CONFIG_FILE = "optingmanager-1.json";
    private static final String BASE_SERVICE_ID = "songpal";

    private final String issuedApiKey;
    private final Map<String, JSONObject> agreements = new HashMap<>();
    private final List<JSONObject> logs = new ArrayList<>();
    private final List<String> configRequests = new ArrayList<>();

    private HttpServer server;

    /**
     * @param issuedApiKey the API key the service issued: the agreement API and the log receiver
     *                     answer 401 to a request that does not carry it.
     */
    public CsxServerStandIn(String issuedApiKey) {
        this.issuedApiKey = issuedApiKey;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/config/", this::handleConfig);
        server.createContext("/optin/", this::handleAgreement);
        server.createContext("/actionlog", this::handleLogs);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The logs received so far, in the order they came. */
    public synchronized List<JSONObject> getLogs() {
        return new ArrayList<>(logs);
    }

    /** The paths of the remote-configuration requests received so far, in the order they came. */
    public synchronized List<String> getConfigRequests() {
        return new ArrayList<>(configRequests);
    }

    /**
     * An agreement registered under the id (any one, whatever the user), or null: its
     * "agreement" ({"is_agreed", "requested_at"}), "attributes" and "ids".
     */
    public synchronized JSONObject getAgreement(String agreementId) {
        return getAgreement(agreementId, null);
    }

    /** As {@link #getAgreement(String)}, but only the one whose ids name the client (any if null). */
    public synchronized JSONObject getAgreement(String agreementId, String clientId) {
        for (Map.Entry<String, JSONObject> e : agreements.entrySet()) {
            JSONObject ids = e.getValue().optJSONObject("ids");
            if (e.getKey().endsWith("/" + agreementId)
                    && (clientId == null || ids != null && clientId.equals(ids.optString("ClientId")))) {
                return e.getValue();
            }
        }
        return null;
    }

    private String configJson() {
        return "{\"opting_manager_active\":true"
                + ",\"base_service_id\":\"" + BASE_SERVICE_ID + "\""
                + ",\"endpoint\":\"http://127.0.0.1:" + PORT + "/optin\""
                + ",\"timeout\":30,\"retry_count\":0}";
    }

    private void handleConfig(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        // "", "config", entity, resource
        if (parts.length != 4 || !"GET".equals(exchange.getRequestMethod())) {
            answer(exchange, 404, null);
            return;
        }
        synchronized (this) {
            configRequests.add(exchange.getRequestURI().getPath());
        }
        byte[] config = configJson().getBytes(StandardCharsets.UTF_8);
        if (parts[3].startsWith("OptingManagerConfig")) {
            answer(exchange, 200, "{\"url\":\"" + CONFIG_FILE + "\",\"digest\":\"" + sha256(config) + "\"}");
        } else if (parts[3].equals(CONFIG_FILE)) {
            answer(exchange, 200, new String(config, StandardCharsets.UTF_8));
        } else {
            answer(exchange, 404, null);
        }
    }

    private void handleAgreement(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange);
        // /optin/v1/<service>/<user hash>/<agreement id>/ak_agreements
        String[] parts = path.split("/");
        if (parts.length != 7 || !"v1".equals(parts[2]) || !parts[3].startsWith(BASE_SERVICE_ID)
                || !parts[6].equals("ak_agreements")) {
            answer(exchange, 404, null);
            return;
        }
        if (!issuedApiKey.equals(exchange.getRequestHeaders().getFirst(API_KEY_HEADER))) {
            answer(exchange, 401, null);
            return;
        }
        String key = parts[3] + "/" + parts[4] + "/" + parts[5];
        try {
            synchronized (this) {
                JSONObject stored = agreements.get(key);
                switch (exchange.getRequestMethod()) {
                    case "POST": {
                        JSONObject request = new JSONObject(body);
                        JSONObject agreement = request.getJSONObject("agreement");
                        agreement.getBoolean("is_agreed");
                        agreement.getLong("requested_at");
                        request.getJSONObject("ids");
                        agreements.put(key, request);
                        answer(exchange, 200, null);
                        return;
                    }
                    case "PATCH": {
                        if (stored == null) {
                            answer(exchange, 404, null);
                            return;
                        }
                        JSONObject request = new JSONObject(body);
                        stored.put("attributes", request.optJSONObject("attributes"));
                        stored.put("ids", request.getJSONObject("ids"));
                        answer(exchange, 200, null);
                        return;
                    }
                    case "GET":
                        if (stored == null) {
                            answer(exchange, 404, null);
                        } else {
                            answer(exchange, 200, stored.toString());
                        }
                        return;
                    default:
                        answer(exchange, 405, null);
                }
            }
        } catch (JSONException e) {
            answer(exchange, 400, null);
        }
    }

    private void handleLogs(HttpExchange exchange) throws IOException {
        String body = read(exchange);
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, null);
            return;
        }
        if (!issuedApiKey.equals(exchange.getRequestHeaders().getFirst(API_KEY_HEADER))) {
            answer(exchange, 401, null);
            return;
        }
        try {
            JSONArray batch = new JSONArray(body);
            List<JSONObject> received = new ArrayList<>();
            for (int i = 0; i < batch.length(); i++) {
                received.add(batch.getJSONObject(i));
            }
            synchronized (this) {
                logs.addAll(received);
            }
            answer(exchange, 200, null);
        } catch (JSONException e) {
            answer(exchange, 400, null);
        }
    }

    private static String read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
        } else {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static String sha256(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
