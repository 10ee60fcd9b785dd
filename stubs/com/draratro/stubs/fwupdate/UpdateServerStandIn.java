package com.draratro.stubs.fwupdate;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN (not the real thing): the firmware update server, which cannot be had here. A small
 * HTTP server on loopback that serves, for any category and service, the information file the
 * app's update check reads ({server}/{categoryId}/{serviceId}/info.xml: a header with the SHA-1
 * digest of the body, the body in base64, not encrypted) naming one firmware binary, and that
 * binary itself at {server}/fw/{fileName}. The app is pointed at it by the setting (system
 * property) "songpal.fwupdate.server": {@link #start()} sets it, {@link #stop()} clears it.
 */
public final class UpdateServerStandIn {

    public static final String SERVER_SETTING = "songpal.fwupdate.server";

    private final String modelName;
    private final String version;
    private final String fileName;
    private final byte[] firmware;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /**
     * A server offering this firmware (its version and the client version the app is told) for the
     * model, under this file name.
     */
    public UpdateServerStandIn(String modelName, String version, String fileName, byte[] firmware) {
        this.modelName = modelName;
        this.version = version;
        this.fileName = fileName;
        this.firmware = firmware.clone();
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            byte[] body;
            int code = 200;
            if (path.endsWith("/info.xml")) {
                body = informationFile().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/fw/" + fileName)) {
                body = firmware;
            } else {
                code = 404;
                body = new byte[0];
            }
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty(SERVER_SETTING, getBaseUrl());
    }

    public void stop() {
        System.clearProperty(SERVER_SETTING);
        if (server != null) {
            server.stop(0);
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The paths asked for, in order. */
    public List<String> getRequests() {
        return requests;
    }

    private String informationFile() {
        String body = "<UpdateInformation ModelName=\"" + modelName + "\" UpdateType=\"normal\""
                + " UpdateDate=\"2026-12-01\">"
                + "<Binary Url=\"" + getBaseUrl() + "/fw/" + fileName + "\" Size=\"" + firmware.length
                + "\" Version=\"" + version + "\" ClientVersion=\"" + version + "\" DigestType=\"MD5\" Digest=\""
                + hex("MD5", firmware) + "\"/></UpdateInformation>";
        byte[] plain = body.getBytes(StandardCharsets.UTF_8);
        return "<InformationFile><Header Encrypted=\"false\" DigestType=\"SHA1\" Digest=\"" + hex("SHA-1", plain)
                + "\"/><Body><![CDATA[" + Base64.getEncoder().encodeToString(plain) + "]]></Body></InformationFile>";
    }

    private static String hex(String algorithm, byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
