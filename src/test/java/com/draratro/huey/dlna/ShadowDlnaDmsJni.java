package com.draratro.huey.dlna;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import com.draratro.songpal.upnp.standin.MediaServerStandIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the DLNA media server engine of the native library huey, which cannot be had here.
 * It keeps the server's settings, its run state (0 stopped, 2 running) and its registered clients,
 * reports a changed state through the status callback as the engine does, and blocks the
 * access-check call as the engine does while no client asks for content. While running it answers
 * ContentDirectory Browse on port 65321 of its network interface with the container tree the app
 * writes to container.txt in the document root (titles as set by setFixedContainerName), the
 * container of all music holding the tracks its media handler (the DMS callback) lists when the
 * server starts, and serves a file at http://address:61151/its/path (a query after the path, as the
 * app writes it, is not read). It serves no other media items.
 */
@Implements(DlnaDmsJni.class)
public class ShadowDlnaDmsJni {

    static final int STOPPED = 0;
    static final int RUNNING = 2;

    private static final Object lock = new Object();
    private static int status = STOPPED;
    private static int reportedStatus = STOPPED;
    private static String nwIf;
    private static String friendlyName;
    private static String udn;
    private static String udnFormat;
    private static int regMode;
    private static final List<ClientInfo> clients = new ArrayList<>();
    private static String docRoot;
    private static final Map<String, String> fixedNames = new HashMap<>();
    private static MediaServerStandIn cds;
    private static HttpServer files;
    private static HueyMediaHandler mediaHandler;

    @Resetter
    public static void reset() {
        synchronized (lock) {
            stopCds();
            docRoot = null;
            fixedNames.clear();
            status = STOPPED;
            reportedStatus = STOPPED;
            nwIf = null;
            friendlyName = null;
            udn = null;
            udnFormat = null;
            regMode = 0;
            clients.clear();
            mediaHandler = null;
        }
    }

    @Implementation
    protected int dlnadmsInitialize(String soPath, String root, String udnBaseFormat) {
        synchronized (lock) {
            udnFormat = udnBaseFormat;
            docRoot = root;
            serveIfReady();
            return 0;
        }
    }

    @Implementation
    protected int dlnadmsAddDmsCallback(Object cb) {
        synchronized (lock) {
            mediaHandler = (HueyMediaHandler) cb;
            return 0;
        }
    }

    @Implementation
    protected int dlnadmsAddDmsSearchCallback(Object cb) {
        return 0;
    }

    @Implementation
    protected int dlnadmsRemoveDmsCallback() {
        synchronized (lock) {
            mediaHandler = null;
            return 0;
        }
    }

    @Implementation
    protected int dlnadmsRemoveDmsSearchCallback() {
        return 0;
    }

    @Implementation
    protected int dlnadmsFinalize() {
        synchronized (lock) {
            stopCds();
            status = STOPPED;
            lock.notifyAll();
            return 0;
        }
    }

    @Implementation
    protected String dlnadmsGetNwIf() {
        synchronized (lock) {
            return nwIf;
        }
    }

    @Implementation
    protected int dlnadmsSetNwIf(String value) {
        synchronized (lock) {
            nwIf = value;
            serveIfReady();
            return 0;
        }
    }

    @Implementation
    protected String dlnadmsGetFN() {
        synchronized (lock) {
            return friendlyName;
        }
    }

    @Implementation
    protected int dlnadmsSetFN(String value) {
        synchronized (lock) {
            friendlyName = value;
            return 0;
        }
    }

    @Implementation
    protected String dlnadmsGetUDN() {
        synchronized (lock) {
            if (udn == null && udnFormat != null) {
                return String.format(udnFormat.replace("%-12s", "%s"), "000000000000");
            }
            return udn;
        }
    }

    @Implementation
    protected int dlnadmsSetUDN(String value) {
        synchronized (lock) {
            udn = value;
            return 0;
        }
    }

    @Implementation
    protected int dlnadmsGetStatus() {
        synchronized (lock) {
            return status;
        }
    }

    @Implementation
    protected int dlnadmsStart() {
        synchronized (lock) {
            status = RUNNING;
            serveIfReady();
            return 0;
        }
    }

    @Implementation
    protected int dlnadmsStop() {
        synchronized (lock) {
            stopCds();
            status = STOPPED;
            lock.notifyAll();
            return 0;
        }
    }

    @Implementation
    protected int dlnadmsSetFixedContainerName(String id, String name) {
        synchronized (lock) {
            fixedNames.put(id, name);
            return 0;
        }
    }

    @Implementation
    protected int dlnadmsSetCDSObject(Object value) {
        return 0;
    }

    @Implementation
    protected int dlnadmsSetXAvServerInfo(String a, String b, String c, String d, String e) {
        return 0;
    }

    @Implementation
    protected int dlnadmsSetProperty(String name, String value) {
        return 0;
    }

    @Implementation
    protected void dlnadmsUpdateID() {
    }

    @Implementation
    protected void dlnadmsSetRegMode(int mode) {
        synchronized (lock) {
            regMode = mode;
        }
    }

    @Implementation
    protected int dlnadmsGetRegMode() {
        synchronized (lock) {
            return regMode;
        }
    }

    @Implementation
    protected int dlnadmsAddClient(ClientInfo info) {
        synchronized (lock) {
            clients.add(info);
            return 0;
        }
    }

    @Implementation
    protected int dlnadmsRemoveClient(ClientInfo info) {
        synchronized (lock) {
            return clients.remove(info) ? 0 : -1;
        }
    }

    @Implementation
    protected int dlnadmsUpdateClient(ClientInfo info) {
        return 0;
    }

    @Implementation
    protected int dlnadmsGetClientCount(int format) {
        synchronized (lock) {
            return clients.size();
        }
    }

    @Implementation
    protected ClientInfo dlnadmsGetClientInfo(int mode, int index) {
        synchronized (lock) {
            return index >= 0 && index < clients.size() ? clients.get(index) : null;
        }
    }

    /**
     * Reports the state to the service's status callback when it has changed since the last report.
     */
    @Implementation
    protected int dlnadmsUpdateDmsStatus(Object context, Object callback) {
        int now;
        synchronized (lock) {
            if (status == reportedStatus) {
                return 0;
            }
            now = status;
            reportedStatus = now;
        }
        ((DmsStatusCallback) callback).updateStatus((Context) context, now);
        return 0;
    }

    /**
     * No client ever asks for content here: waits as the engine does, a little at a time so the
     * service's loop can end.
     */
    @Implementation
    protected int dlnadmsAccessCheckSync(Object context, Object callback) {
        synchronized (lock) {
            try {
                lock.wait(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return 0;
    }

    /**
     * The engine serves once it runs and knows its document root and network interface, whichever
     * of start, initialize and setNwIf comes last.
     */
    private static void serveIfReady() {
        if (status == RUNNING && cds == null) {
            try {
                cds = startCds();
            } catch (IOException e) {
                cds = null;
            }
        }
    }

    /**
     * Serves the containers of container.txt (blocks of "@id=", "@parentID=", "dc:title=" lines
     * between braces) at the interface's IPv4 address, port 65321; none without a document root or
     * an interface address.
     */
    private static MediaServerStandIn startCds() throws IOException {
        InetAddress address = addressOf(nwIf);
        File containers = docRoot == null ? null : new File(docRoot, "container.txt");
        if (address == null || containers == null || !containers.isFile()) {
            return null;
        }
        MediaServerStandIn server = new MediaServerStandIn(friendlyName == null ? "" : friendlyName,
                "Huey DMS", udn != null ? udn : "uuid:dms", new InetSocketAddress(address, 65321),
                "/upnp/control/ContentDirectory");
        Map<String, String> block = new HashMap<>();
        for (String line : Files.readAllLines(containers.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.equals("{")) {
                block.clear();
            } else if (line.equals("}")) {
                String id = block.get("@id");
                String title = fixedNames.containsKey(id) ? fixedNames.get(id) : block.get("dc:title");
                server.addContainer(id, block.get("@parentID"), title);
                if ("musicAllItems".equals(block.get("av:containerClass"))) {
                    addTracks(server, id, address);
                }
            } else if (line.indexOf('=') > 0) {
                block.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
            }
        }
        try {
            files = HttpServer.create(new InetSocketAddress(address, 61151), 0);
        } catch (IOException e) {
            server.stop();
            throw e;
        }
        files.createContext("/", ShadowDlnaDmsJni::serveFile);
        files.start();
        return server;
    }

    /** All tracks, as the media handler lists them in pages of 50 (path: music, all tracks). */
    private static void addTracks(MediaServerStandIn server, String containerId, InetAddress address) {
        int start = 0;
        while (mediaHandler != null) {
            HueyMusicBrowseResult page = mediaHandler.getHueyMusicObjectsPriv(new int[] {2, 0, 5, 0, 0, 0, 0}, start, 50);
            if (page == null || page.getHueyObjects().length == 0) {
                return;
            }
            for (HueyMusicObject track : page.getHueyObjects()) {
                try {
                    String path = new URI(null, null, track.getData(), null).getRawPath();
                    server.addTrack(containerId + "_" + track.getRefId(), containerId, track.getTitle(),
                            track.getArtist(), "http://" + address.getHostAddress() + ":61151" + path, track.getPinfo(0));
                } catch (URISyntaxException e) {
                    // a path that is no URI path is not served
                }
            }
            start += page.getHueyObjects().length;
            if (start >= page.getTotalMatches()) {
                return;
            }
        }
    }

    private static void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static InetAddress addressOf(String name) {
        try {
            NetworkInterface nif = name == null ? null : NetworkInterface.getByName(name);
            if (nif != null) {
                for (InetAddress a : Collections.list(nif.getInetAddresses())) {
                    if (a instanceof Inet4Address) {
                        return a;
                    }
                }
            }
        } catch (SocketException e) {
            return null;
        }
        return null;
    }

    private static void stopCds() {
        if (cds != null) {
            cds.stop();
            cds = null;
            files.stop(0);
            files = null;
        }
    }
}
