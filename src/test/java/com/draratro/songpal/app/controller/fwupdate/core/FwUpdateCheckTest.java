/*
 * Runs the firmware update check against a loopback HTTP server named through a system property,
 * with a device that answers synchronously. Each request the server receives is recorded. Every
 * request is answered with an information file whose header carries the digest set by the test and
 * whose body is `BODY` in Base64. The device feeds its replies straight back into the same core,
 * first the protocol version and then the update parameters. The core builds the request path and
 * query from those parameters. A matching digest yields an update result and stored update
 * information. A differing digest ends in the error callback with no information kept.
 */
package com.draratro.songpal.app.controller.fwupdate.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.common.command.ConnectGetProtocolInfo;
import com.draratro.songpal.tandemfamily.message.common.command.ConnectRetProtocolInfo;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtGetParam;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtRetParam;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The update check asks the device for its protocol version and update parameters, then fetches
 * the information file from the update server (a loopback one here, named by the setting) and
 * accepts its body only when the body's digest matches the header.
 */
@RunWith(RobolectricTestRunner.class)
public class FwUpdateCheckTest {

    /**
     * The callback's version comes from `ClientVersion` (2.0), while `fwVersion` comes from
     * `Version` (1.10). The first test checks both, which tells them apart.
     */
    private static final String BODY = "<UpdateInformation ModelName=\"SPK-1\" UpdateType=\"normal\""
            + " UpdateDate=\"2026-12-01\">"
            + "<Binary Url=\"http://127.0.0.1:1/fw/main.bin\" Size=\"2048\" Version=\"1.10\""
            + " ClientVersion=\"2.0\" DigestType=\"MD5\" Digest=\"00112233445566778899aabbccddeeff\"/>"
            + "</UpdateInformation>";

    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, hence a concurrent list.
     * For the same reason the digest is volatile: it is set by the test and read by the handler.
     */
    private final List<URI> requests = new CopyOnWriteArrayList<>();
    private volatile String digest;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes any free port, and a backlog of 0 lets the system choose its default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The root context answers every path, so whatever path the core builds is recorded and
        // answered.
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI());
            // The first test passes with the SHA-1 of `BODY`'s own text, not of its Base64 form,
            // so the digest is checked against the decoded body.
            String file = "<InformationFile><Header Encrypted=\"false\" DigestType=\"SHA1\" Digest=\""
                    + digest + "\"/><Body><![CDATA["
                    + Base64.encodeToString(BODY.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)
                    + "]]></Body></InformationFile>";
            byte[] bytes = file.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The core reads this property to find the server. Clearing it after each test keeps it
        // from affecting other tests.
        System.setProperty("songpal.fwupdate.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        System.clearProperty("songpal.fwupdate.server");
        server.stop(0);
    }

    /** The device: protocol version 0x0100 and its update parameters. */
    private static FwUpdateCore coreWithDevice() {
        // A one-element array lets the lambda refer to the core it is passed to. The core is
        // assigned after construction, and each reply is delivered inside the send call itself.
        final FwUpdateCore[] core = new FwUpdateCore[1];
        core[0] = new FwUpdateCore(payload -> {
            if (payload instanceof ConnectGetProtocolInfo) {
                ConnectRetProtocolInfo ret = new ConnectRetProtocolInfo();
                // Laid out as command code, type byte 0x00, then the version high byte first:
                // 0x01, 0x00 gives 0x0100.
                ret.decodePayload(new byte[]{ret.getCommandCode(), 0x00, 0x01, 0x00});
                core[0].onReceived(ret);
            } else if (payload instanceof UpdtGetParam) {
                UpdtRetParam ret = new UpdtRetParam();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                os.write(ret.getCommandCode());
                os.write(0x00);
                os.write(6);
                // Type 0x01 "1.00" shows up as `fwVersion=1.00` in the query. Types 0x02 "CAT1"
                // and 0x03 "SVC1" form the path /CAT1/SVC1/info.xml.
                param(os, 0x01, "1.00");
                param(os, 0x02, "CAT1");
                param(os, 0x03, "SVC1");
                param(os, 0x04, "JP");
                param(os, 0x05, "ja");
                param(os, 0x06, "12345");
                ret.decodePayload(os.toByteArray());
                core[0].onReceived(ret);
            }
            // True reports each payload as sent; payloads of any other type get no reply.
            return true;
        }, null);
        return core[0];
    }

    /**
     * Writes type, then a one-byte length, then the ASCII bytes. For ASCII, string length equals
     * byte count, and `write` keeps only the low 8 bits of the length.
     */
    private static void param(ByteArrayOutputStream os, int type, String value) {
        os.write(type);
        os.write(value.length());
        os.write(value.getBytes(StandardCharsets.US_ASCII), 0, value.length());
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // `b & 0xff` maps each byte to 0..255, so every byte gives exactly two digits; for
            // example, -1 gives "ff".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * Either callback releases the latch. `hasUpdate` stays null only when `onCheckError` was the
     * one called. The fields are volatile because the core calls back on another thread.
     */
    private static final class Answer implements FwUpdateCallbacks.CheckFwUpdateCallback {
        final CountDownLatch done = new CountDownLatch(1);
        volatile Boolean hasUpdate;
        volatile String version;

        @Override
        public void onCheckResult(boolean hasUpdateData, String updateVersion) {
            hasUpdate = hasUpdateData;
            version = updateVersion;
            done.countDown();
        }

        @Override
        public void onCheckError() {
            done.countDown();
        }
    }

    @Test
    public void anUpdateOnTheServerIsReported() throws Exception {
        // An uppercase hex digest is accepted.
        digest = sha1(BODY).toUpperCase();
        FwUpdateCore core = coreWithDevice();
        Answer answer = new Answer();

        core.checkFwUpdateAvailability(answer, data -> null, "SPK-1", 4096);

        // The check runs asynchronously, so its answer is awaited for up to 20 s.
        assertTrue(answer.done.await(20, TimeUnit.SECONDS));
        assertEquals(Boolean.TRUE, answer.hasUpdate);
        assertEquals("2.0", answer.version);
        assertEquals(FwUpdateState.UPDATE_AVAILABLE_NOT_READY, core.getState());
        assertEquals("1.10", core.getUpdateInformation().fwVersion);
        assertEquals("2026-12-01", core.getUpdateInformation().updateDate);
        assertEquals("/CAT1/SVC1/info.xml", requests.get(0).getPath());
        assertTrue(requests.get(0).getQuery().contains("fwVersion=1.00"));
    }

    @Test
    public void aBodyWhoseDigestDiffersIsRefused() throws Exception {
        // The SHA-1 of `BODY` plus a space, which differs from the digest of the body actually
        // served.
        digest = sha1(BODY + " ");
        FwUpdateCore core = coreWithDevice();
        Answer answer = new Answer();

        core.checkFwUpdateAvailability(answer, data -> null, "SPK-1", 4096);

        assertTrue(answer.done.await(20, TimeUnit.SECONDS));
        // A null `hasUpdate` shows the latch was released by `onCheckError`, not by a result.
        assertEquals(null, answer.hasUpdate);
        assertEquals(FwUpdateState.UPDATE_UNAVAILABLE, core.getState());
        // A refused body leaves no update information in the core.
        assertEquals(null, core.getUpdateInformation());
    }
}
