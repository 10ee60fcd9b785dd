/*
 * Exercises device registration against a loopback HTTPS server whose self-signed key is generated
 * with keytool for each test. Its socket factory and hostname verifier are installed as
 * process-wide HttpsURLConnection defaults and restored in tearDown. The server records every
 * request into seen and answers with the current status, while the token registry wired into the
 * container hands out the current token, so a test steers both by assigning those fields. Results
 * reach the listener, which queues them for next to take one at a time; tests then check paths,
 * headers, the recomputed signature and what lands in shared preferences.
 */
package com.draratro.prc.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.draratro.prc.sdk.common.DIContainer;
import com.draratro.prc.sdk.common.DIContainerKt;
import com.draratro.prc.sdk.common.Platform;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The device registers its push token with the PRC push server (a small HTTPS server on loopback
 * here, named by the host setting), signed with the A string's secret.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PushDeviceRegisterTest {

    /** One request as the push server saw it. */
    private static final class Seen {
        /**
         * These fields are filled on the server's handler thread before the object is added to
         * seen.
         */
        String method;
        String uri;
        String date;
        String signature;
        String version;
        String body;
    }

    private HttpsServer server;
    /**
     * Copy-on-write so the server thread can append while the test thread reads the size and
     * elements.
     */
    private final List<Seen> seen = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the server thread reads it for each response while a test changes it
     * between calls.
     */
    private volatile int status = 200;
    /**
     * Read by the registry lambda each time the register asks for a token; null makes the registry
     * hand over no token.
     */
    private volatile String token = "token-1";
    private SSLSocketFactory oldFactory;
    private HostnameVerifier oldVerifier;
    private Context context;
    private final BlockingQueue<PushDeviceRegisterResult> results = new LinkedBlockingQueue<>();
    /**
     * Every completion result is added to results, so each register or unregister call is expected
     * to produce one queue entry.
     */
    private final PushDeviceRegister.OnCompleteListener listener = results::add;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        File dir = Files.createTempDirectory("prc").toFile();
        File keystore = new File(dir, "prc.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "prc", "-keyalg", "RSA", "-keysize", "2048", "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", "changeit", "-keypass", "changeit",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2")
                .redirectErrorStream(true).start();
        // Draining the merged output keeps keytool from stalling on a full pipe before waitFor;
        // exit code 0 means the keystore was written.
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        // Trusting the same keystore that supplies the server key makes the client accept exactly
        // this self-signed certificate.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        // Port 0 lets the system choose a free port, which host reads back; a backlog of 0 leaves
        // the system default.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // One handler serves every path and reads the whole request body before replying.
        server.createContext("/", exchange -> {
            Seen s = new Seen();
            s.method = exchange.getRequestMethod();
            s.uri = exchange.getRequestURI().toString();
            s.date = exchange.getRequestHeaders().getFirst("X-PRC-DATE");
            s.signature = exchange.getRequestHeaders().getFirst("X-PRC-SIGNATURE");
            s.version = exchange.getRequestHeaders().getFirst("X-PRC-VERSION");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            s.body = body.toString(StandardCharsets.UTF_8.name());
            seen.add(s);
            // A length of -1 sends the status and headers with no response body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();

        // Saving the JVM-wide defaults lets tearDown put them back so later tests don't inherit
        // this trust setup.
        oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        oldVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        // Only the literal loopback address passes hostname verification.
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> "127.0.0.1".equals(host));
    }

    @After
    public void tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(oldVerifier);
        server.stop(0);
    }

    /** The A string: "key&secret", gzipped, in lowercase hex. */
    private static String aString(String plain) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (OutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(plain.getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes.toByteArray()) {
            // Formatting a byte with %02x renders negative values as unsigned, so each byte is
            // always two lowercase digits, for example -1 becomes ff.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private PushDeviceRegister newRegister(String host) throws Exception {
        // The first argument and the key from the A string both appear in the request path
        // asserted below, with GCM as the platform segment.
        PushNotificationConfig config = new PushNotificationConfig("MUSICCENTER",
                new PushAString(aString("appkey-1&secret-1")), host, Platform.GCM, null);
        DIContainer di = new DIContainer();
        // The registry passes the current value of token to the handler on every call, so changing
        // the field changes the token the register sees next.
        DIContainerKt.register(di, TokenListenerRegistry.class, null,
                c -> (TokenListenerRegistry) handler -> handler.invoke(token));
        // A real connection builder, HMAC signer and HTTP sender are wired in, so requests
        // actually reach the loopback server.
        DIContainerKt.register(di, PushMessageBuilder.class, null,
                c -> new PushUrlConnectionBuilder(new HmacSignatureBuilder()));
        DIContainerKt.register(di, RequestSender.class, null, c -> new HttpRequestSender());
        PushDeviceRegister register = new PushDeviceRegister(context, config, di);
        // These attributes travel in the request body; the JSONException that put declares is
        // wrapped because the callback cannot throw checked exceptions.
        register.setAttributeCallback(() -> {
            try {
                return new JSONObject().put("country", "JP").put("push_opt_in", true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return register;
    }

    /**
     * Host and bound port with no scheme, the form the config is given here.
     */
    private String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Waits at most ten seconds and fails with "no result" rather than returning null.
     */
    private PushDeviceRegisterResult next() throws InterruptedException {
        PushDeviceRegisterResult result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no result", result);
        return result;
    }

    /**
     * Opened directly under the register's preference name to read the raw stored values.
     */
    private SharedPreferences storage() {
        return context.getSharedPreferences("PRC_PREFERENCE_V2", Context.MODE_PRIVATE);
    }

    /**
     * Recomputes the expected signature: the Base64 SHA-256 digest of the body is appended to
     * method, URI and date header with no separators, and that string is HMAC-SHA256 signed with
     * the secret from the A string and Base64-encoded, for example over "POST" +
     * "/register/nprc/MUSICCENTER/GCM?appid=appkey-1" + date + digest.
     */
    private static String sign(Seen s) throws Exception {
        String digest = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(s.body.getBytes(StandardCharsets.UTF_8)));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("secret-1".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(
                mac.doFinal((s.method + s.uri + s.date + digest).getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void deviceRegistersSignedTokenOnceAndAgainWhenTokenChanges() throws Exception {
        PushDeviceRegister register = newRegister(host());
        register.register(listener);
        assertEquals(PushDeviceRegisterResult.SUCCESS, next());

        // The first registration sends exactly one request.
        assertEquals(1, seen.size());
        Seen s = seen.get(0);
        assertEquals("POST", s.method);
        assertEquals("/register/nprc/MUSICCENTER/GCM?appid=appkey-1", s.uri);
        assertEquals("2.1.4", s.version);
        // The date must be in HTTP-date form ending in GMT; it is also part of the signed string
        // checked next.
        assertTrue(s.date, s.date.matches("\\w{3}, \\d{2} \\w{3} \\d{4} \\d{2}:\\d{2}:\\d{2} GMT"));
        assertEquals(sign(s), s.signature);
        JSONObject body = new JSONObject(s.body);
        assertEquals("token-1", body.getString("device_token"));
        assertEquals("JP", body.getJSONObject("attributes").getString("country"));
        // A successful registration stores the sent token under registration_id.
        assertEquals("token-1", storage().getString("registration_id", ""));

        // same token and attributes within 7 days: nothing is sent
        register.register(listener);
        assertEquals(PushDeviceRegisterResult.SUCCESS, next());
        assertEquals(1, seen.size());

        // a new token unregisters the old one, then registers the new one
        token = "token-2";
        // The register now sees a token that differs from the stored one.
        register.register(listener);
        assertEquals(PushDeviceRegisterResult.SUCCESS, next());
        // Two more requests arrive, an unregister for the old token followed by a register for the
        // new one.
        assertEquals(3, seen.size());
        assertEquals("/unregister/nprc/MUSICCENTER/GCM?appid=appkey-1", seen.get(1).uri);
        assertEquals("token-1", new JSONObject(seen.get(1).body).getString("device_token"));
        // Unlike register requests, the unregister request carries no version header.
        assertNull(seen.get(1).version);
        assertEquals("token-2", new JSONObject(seen.get(2).body).getString("device_token"));

        register.unregister(listener);
        assertEquals(PushDeviceRegisterResult.SUCCESS, next());
        // The default "x" separates a removed key from one set to an empty string; both read back
        // empty, so they are kept but blank.
        assertEquals("", storage().getString("registration_id", "x"));
        assertEquals("", storage().getString("last_access_date_to_prc", "x"));
    }

    @Test
    public void failuresAreReportedAndStoreNothing() throws Exception {
        PushDeviceRegister register = newRegister(host());
        // Before any successful registration, updating attributes or token reports
        // NOT_REGISTERED_ERROR, while unregister reports ILLEGAL_STATE_ERROR.
        register.updateAttributes(listener);
        assertEquals(PushDeviceRegisterResult.NOT_REGISTERED_ERROR, next());
        register.updateToken(listener);
        assertEquals(PushDeviceRegisterResult.NOT_REGISTERED_ERROR, next());
        register.unregister(listener);
        assertEquals(PushDeviceRegisterResult.ILLEGAL_STATE_ERROR, next());

        // With no token from the registry the register reports GET_REGISTRATION_TOKEN_ERROR.
        token = null;
        register.register(listener);
        assertEquals(PushDeviceRegisterResult.GET_REGISTRATION_TOKEN_ERROR, next());

        token = "token-1";
        // A 500 reply maps to SERVER_ERROR and leaves no registration id stored.
        status = 500;
        register.register(listener);
        assertEquals(PushDeviceRegisterResult.SERVER_ERROR, next());
        assertEquals("", storage().getString("registration_id", ""));

        // With the server stopped the connection fails and NETWORK_ERROR is reported.
        server.stop(0);
        register.register(listener);
        assertEquals(PushDeviceRegisterResult.NETWORK_ERROR, next());
        // Every call above yielded exactly one result, and nothing extra is left in the queue.
        assertTrue(results.isEmpty());
    }

    @Test
    public void aStringMustBeLowercaseHexOfKeyAndSecret() throws Exception {
        // A valid A string splits at the ampersand into the key and the secret.
        PushAString a = new PushAString(aString("appkey-1&secret-1"));
        assertEquals("appkey-1", a.getKey().getKey());
        assertEquals("secret-1", a.getPayload().getSecret());

        // Uppercase hex is rejected even though it encodes the same bytes.
        assertThrows(IllegalArgumentException.class, () -> new PushAString(aString("appkey-1&secret-1").toUpperCase()));
        // Text with no ampersand, with two ampersands, or with an empty key is rejected.
        assertThrows(IllegalArgumentException.class, () -> new PushAString(aString("only-one-part")));
        assertThrows(IllegalArgumentException.class, () -> new PushAString(aString("a&b&c")));
        assertThrows(IllegalArgumentException.class, () -> new PushAString(aString("&secret-1")));
        // Hex that is not produced by aString is rejected too.
        assertThrows(IllegalArgumentException.class, () -> new PushAString("0f0f"));
        // An empty first argument makes the config reject itself even with a valid A string.
        assertThrows(IllegalArgumentException.class, () -> new PushNotificationConfig("",
                new PushAString(aString("k&s")), host(), Platform.GCM, null));
    }
}
