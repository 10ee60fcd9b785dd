package jp.co.draratro.support_sdk.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN (not the real thing): the customer-support solutions server of the support SDK, which
 * cannot be had here, on this machine (the SDK's PRODUCTION server points at
 * https://127.0.0.1:18082). The SDK talks to it only over HTTPS: the stand-in makes its own
 * certificate for 127.0.0.1 when it starts (with the JDK's keytool) and offers a trust store
 * holding it, which the phone (the test) trusts as it would a server's CA.
 * <ul>
 * <li>POST /api/v1/browseSolutions takes the SDK's JSON request (partnerInfo with a partnerId,
 * appInfo with the app's name, and the environment and product set) and answers the address of the
 * solutions page made for it ({"url": ...}); a request without a partner or app answers 400 with
 * {"error": ...}. Every request is kept.</li>
 * </ul>
 */
public final class SolutionsServerStandIn {

    public static final int PORT = 18082;
    public static final String BASE_URL = "https://127.0.0.1:" + PORT;
    private static final char[] PASSWORD = "standin".toCharArray();

    private final List<JSONObject> requests = new ArrayList<>();
    private HttpsServer server;
    private File folder;
    private File trustStore;

    public void start() throws IOException, GeneralSecurityException, InterruptedException {
        folder = Files.createTempDirectory("solutions-standin").toFile();
        File keyStore = new File(folder, "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool could not make the server's certificate");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD);
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, PASSWORD);
        trusted.setCertificateEntry("solutions", keys.getCertificate("server"));
        trustStore = new File(folder, "trust.p12");
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, PASSWORD);
        }

        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/v1/browseSolutions", this::handleBrowseSolutions);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (folder != null) {
            for (File f : folder.listFiles()) {
                f.delete();
            }
            folder.delete();
            folder = null;
        }
    }

    /** The trust store (PKCS12) that holds the stand-in's certificate. */
    public File getTrustStore() {
        return trustStore;
    }

    public String getTrustStorePassword() {
        return new String(PASSWORD);
    }

    /** The browse requests received so far, in the order they came. */
    public synchronized List<JSONObject> getRequests() {
        return new ArrayList<>(requests);
    }

    private void handleBrowseSolutions(HttpExchange exchange) throws IOException {
        String body = read(exchange);
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "{\"error\":\"POST only\"}");
            return;
        }
        int number;
        String app;
        try {
            JSONObject request = new JSONObject(body);
            String partner = request.getJSONObject("partnerInfo").optString("partnerId");
            app = request.getJSONObject("appInfo").optString("name");
            if (partner.isEmpty() || app.isEmpty()) {
                answer(exchange, 400, "{\"error\":\"partner and app are required\"}");
                return;
            }
            synchronized (this) {
                requests.add(request);
                number = requests.size();
            }
        } catch (JSONException e) {
            answer(exchange, 400, "{\"error\":\"not a browse request\"}");
            return;
        }
        try {
            answer(exchange, 200, new JSONObject().put("url", BASE_URL + "/solutions/" + number + "?app=" + URLEncoder.encode(app, StandardCharsets.UTF_8)).toString());
        } catch (JSONException e) {
            answer(exchange, 500, null);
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
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
