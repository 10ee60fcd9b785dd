package com.draratro.mexi.orb.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draratro.mexi.orb.client.android.OrbAndroidDefaultPolicy;
import com.draratro.mexi.orb.client.system.SystemClient;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.service.system.v1_1.GetPowerStatusCallback;
import com.draratro.scalar.webapi.service.system.v1_1.common.struct.PowerStatus;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * How the client reads a device's reply: which key decides, what counts as a malformed reply,
 * and how HTTP failures reach the callback. A fixed reply body is served on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class OrbClientResponseTest {

    private HttpServer server;
    /** The reply body; "%d" is replaced by the request id. */
    private volatile String reply;
    private volatile int httpCode = 200;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            int id;
            try {
                id = new JSONObject(buf.toString("UTF-8")).getInt("id");
            } catch (Exception e) {
                id = -1;
            }
            byte[] body = String.format(reply, id).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(httpCode, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        OrbGlobalSettings.setPolicy(new OrbAndroidDefaultPolicy());
        // A FoundationService of an earlier test leaves its closed pool here when it is destroyed.
        OrbGlobalSettings.setExecutor(null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static Object await(Object[] result) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (result[0] == null && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertNotNull("no callback", result[0]);
        return result[0];
    }

    /** Connects a system client and asks for the power status; gives the status or the error. */
    private Object powerStatus() {
        SystemClient client = new SystemClient(
                URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/webapi/system"),
                new SessionContext());
        final Object[] connected = new Object[1];
        client.connect(new ConnectionHandler() {
            @Override
            public void onConnected(OrbClient c) {
                connected[0] = c;
            }

            @Override
            public void onDisconnected(OrbClient c) {
            }
        });
        await(connected);
        final Object[] result = new Object[1];
        final String[] message = new String[1];
        client.getPowerStatus(new GetPowerStatusCallback() {
            @Override
            public void onPowerStatus(PowerStatus status) {
                result[0] = status;
            }

            @Override
            public void onError(int code, String msg) {
                message[0] = msg;
                result[0] = code;
            }
        });
        Object r = await(result);
        return r instanceof Integer ? r + ":" + message[0] : r;
    }

    @Test
    public void theFirstKeyPresentDecides() {
        reply = "{\"result\":[{\"status\":\"active\"}],\"id\":%d}";
        assertEquals("active", ((PowerStatus) powerStatus()).status);

        // "error" wins over "result".
        reply = "{\"error\":[40000,\"busy\"],\"result\":[{\"status\":\"active\"}],\"id\":%d}";
        assertEquals("40000:busy", powerStatus());

        // "status" carries a code and message the same way.
        reply = "{\"status\":[7,\"Illegal State\"],\"id\":%d}";
        assertEquals("7:Illegal State", powerStatus());

        // An optional key may be missing; standbyDetail falls back to "".
        reply = "{\"result\":[{\"status\":\"standby\"}],\"id\":%d}";
        PowerStatus p = (PowerStatus) powerStatus();
        assertEquals("standby", p.status);
        assertEquals("", p.standbyDetail);
    }

    @Test
    public void malformedRepliesAreIllegalResponses() {
        String illegal = Status.ILLEGAL_RESPONSE.toInt() + ":" + Status.ILLEGAL_RESPONSE.getMessage();

        // The required "status" key is missing from the struct.
        reply = "{\"result\":[{\"standbyDetail\":\"\"}],\"id\":%d}";
        assertEquals(illegal, powerStatus());

        // A required key of the wrong type.
        reply = "{\"result\":[{\"status\":5}],\"id\":%d}";
        assertEquals(illegal, powerStatus());

        // An error array that is not [code, message].
        reply = "{\"error\":[40000],\"id\":%d}";
        assertEquals(illegal, powerStatus());

        // A reply for another request id.
        reply = "{\"result\":[{\"status\":\"active\"}],\"id\":999999}";
        assertEquals(illegal, powerStatus());

        // A body that is no JSON.
        reply = "<html>%d</html>";
        assertEquals(illegal, powerStatus());

        // A 200 reply with no body.
        reply = "";
        assertEquals(illegal, powerStatus());
    }

    @Test
    public void httpFailuresReachTheCallbackWithTheirCode() {
        reply = "{}";
        httpCode = 503;
        assertEquals("503:", powerStatus());
    }
}
