/*
 * Runs the opting manager against one loopback HttpServer that plays both the remote config host
 * under /config/ and the agreement API under /api/. publishConfig stores a config file with a
 * metadata entry naming it and giving its SHA-256 digest. createManager points the download
 * settings at that base. Each test registers an agreement and waits on a blocking queue for the
 * callback result. A new server and port come with every test through Before and After, while the
 * manager client stays initialized for the whole process.
 */
package com.draratro.csx.bda.optingmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draratro.csx.CsxTestContext;
import com.draratro.csx.bda.actionlog.auth.CSXApiKeyAuthenticator;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The opting job: the manager fetches its remote config (endpoint, base service id, timeout)
 * from the config server, then registers the user's opt-in and opt-out with the agreement API
 * there. Both servers are one small server on loopback that the settings point at.
 */
@RunWith(RobolectricTestRunner.class)
public class OptingManagerOptInTest {

    /**
     * The app id is the config directory; the second test uses its own id, so it reads its own
     * published files.
     */
    private static final String APP_ID = "songpal-test";
    /**
     * Used both as the config's unique id and as the ClientId matching value, which the opt-in
     * body returns under ids.
     */
    private static final String UNIQUE_ID = "client-1";

    private HttpServer server;
    /**
     * Published bodies keyed by full request path; the test writes them while handler threads read
     * them.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Each agreement request as method, path, API key, User-Agent and body, in the index order the
     * assertions read.
     */
    private final List<String[]> agreementRequests = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // An unpublished path answers 404; a published one is sent with its exact length and
        // no-cache.
        server.createContext("/config/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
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
        // The agreement API keeps each request and answers 200, as the service does on success.
        server.createContext("/api/", exchange -> {
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                // Reads until read returns 0 or -1, so the request body is complete before it is
                // recorded.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    received.write(buffer, 0, n);
                }
            }
            agreementRequests.add(new String[]{exchange.getRequestMethod(),
                    exchange.getRequestURI().getPath(),
                    exchange.getRequestHeaders().getFirst("X-CSX-APIKEY"),
                    exchange.getRequestHeaders().getFirst("User-Agent"),
                    received.toString("UTF-8")});
            // A length of -1 sends 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The content goes to om-1.json, and the OptingManagerConfig metadata names that file relative
     * to the app directory. It also gives the digest as lowercase hex, two characters per byte, so
     * 32 SHA-256 bytes give 64 characters.
     */
    private void publishConfig(String appId, String content) throws Exception {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        files.put("/config/" + appId + "/om-1.json", bytes);
        files.put("/config/" + appId + "/OptingManagerConfig",
                ("{\"url\":\"om-1.json\",\"digest\":\"" + hex + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The client is one per process and may be initialized once.
     */
    private static SDPOptingManager createManager(String appId, String configBase) throws IOException {
        // A second initialize in the process throws IllegalStateException; catching it lets either
        // test run first.
        try {
            SDPOptingManagerClient.getInstance().initialize(CsxTestContext.get(), "");
        } catch (IllegalStateException alreadyInitialized) {
            // an earlier test of this class initialized it
        }
        SDPMatchingInfo matchingInfo = new SDPMatchingInfo();
        matchingInfo.putString("ClientId", UNIQUE_ID);
        // Both the config and certificate URLs point at the loopback config base; config downloads
        // retry 3 times with no delay between them.
        SDPOptingManagerConfig config = new SDPOptingManagerConfig(UNIQUE_ID, matchingInfo, appId,
                new CSXApiKeyAuthenticator("test-key"),
                new SDPOptingManagerConfig.RemoteConfigDownloadSettings()
                        .setConfigBaseUrl(configBase)
                        .setConfigCertificateUrl(configBase)
                        .setRetryCount(3).setRetryDelay(0).setTimeout(600));
        return SDPOptingManagerClient.getInstance().createManager(config);
    }

    @Test
    public void optInAndOptOutAreRegisteredAtTheEndpointTheRemoteConfigNames() throws Exception {
        // The remote config is active, names svc as base service id and points the endpoint at
        // this server's /api; the asserted request path is built from these.
        publishConfig(APP_ID, "{\"opting_manager_active\":true,\"base_service_id\":\"svc\",\"endpoint\":\""
                + base() + "/api\",\"timeout\":10,\"retry_count\":0}");
        SDPOptingManager manager = createManager(APP_ID, base() + "/config");

        BlockingQueue<SDPAgreementCallbackResult> results = new ArrayBlockingQueue<>(2);
        // The callback adds its result to the queue; poll returns null after 30 seconds, which
        // then fails the assertEquals.
        manager.registerOptIn("analytics", 1521108472353L, null, results::add);
        assertEquals(SDPAgreementCallbackResult.SUCCESS, results.poll(30, TimeUnit.SECONDS));
        manager.registerOptOut("analytics", 1521108480000L, null, results::add);
        assertEquals(SDPAgreementCallbackResult.SUCCESS, results.poll(30, TimeUnit.SECONDS));

        // Exactly two requests arrived: one per registration, with no repeats.
        assertEquals(2, agreementRequests.size());
        String[] optIn = agreementRequests.get(0);
        assertEquals("POST", optIn[0]);
        // svc comes from base_service_id and analytics from the registerOptIn argument; the middle
        // segment is 64 lowercase hex characters.
        assertTrue(optIn[1], optIn[1].matches("/api/v1/svc/[0-9a-f]{64}/analytics/ak_agreements"));
        assertEquals("test-key", optIn[2]);
        assertTrue(optIn[3], optIn[3].startsWith("OptingManager/"));
        JSONObject optInBody = new JSONObject(optIn[4]);
        assertEquals(true, optInBody.getJSONObject("agreement").getBoolean("is_agreed"));
        // requested_at carries the timestamp passed to registerOptIn unchanged.
        assertEquals(1521108472353L, optInBody.getJSONObject("agreement").getLong("requested_at"));
        assertEquals(UNIQUE_ID, optInBody.getJSONObject("ids").getString("ClientId"));
        JSONObject optOutBody = new JSONObject(agreementRequests.get(1)[4]);
        // The opt-out body differs from the opt-in by is_agreed being false.
        assertEquals(false, optOutBody.getJSONObject("agreement").getBoolean("is_agreed"));
    }

    @Test
    public void anInactiveRemoteConfigRestrictsTheRequestAndNothingIsSent() throws Exception {
        // Same remote config except that opting_manager_active is false.
        publishConfig("songpal-off", "{\"opting_manager_active\":false,\"base_service_id\":\"svc\",\"endpoint\":\""
                + base() + "/api\",\"timeout\":10,\"retry_count\":0}");
        SDPOptingManager manager = createManager("songpal-off", base() + "/config");

        BlockingQueue<SDPAgreementCallbackResult> results = new ArrayBlockingQueue<>(1);
        manager.registerOptIn("analytics", 1521108472353L, null, results::add);
        assertEquals(SDPAgreementCallbackResult.RESTRICTED, results.poll(30, TimeUnit.SECONDS));
        // The refusal happens before any request reaches /api.
        assertEquals(0, agreementRequests.size());
    }
}
