/*
 * Serves a ContentDirectory over HTTP from an in-memory tree rooted at object "0", kept in
 * insertion order. Browse answers with DIDL-Lite for one object or for a window of its children,
 * and every accepted Browse request adds to a counter.
 */
package com.draratro.songpal.upnp.standin;

import static com.draratro.songpal.upnp.standin.MediaRendererStandIn.arg;
import static com.draratro.songpal.upnp.standin.MediaRendererStandIn.envelope;
import static com.draratro.songpal.upnp.standin.MediaRendererStandIn.escape;
import static com.draratro.songpal.upnp.standin.MediaRendererStandIn.fault;
import static com.draratro.songpal.upnp.standin.MediaRendererStandIn.readAll;
import static com.draratro.songpal.upnp.standin.MediaRendererStandIn.reply;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a UPnP/DLNA media server on the network (a device that cannot be had here): a small
 * HTTP server on loopback that serves its device description and answers ContentDirectory Browse
 * SOAP actions from its own content tree (containers and music items added by the caller). The
 * tests' stand-in of the huey media server engine also serves the phone's own content tree through
 * it. Not part of the app.
 */
public final class MediaServerStandIn {

    /** One object of the content tree. */
    public static final class Entry {
        public final String id;
        public final String parentId;
        public final String title;
        public final String upnpClass;
        public final String artist;
        public final String resUrl;
        public final String protocolInfo;

        Entry(String id, String parentId, String title, String upnpClass, String artist, String resUrl,
                String protocolInfo) {
            this.id = id;
            this.parentId = parentId;
            this.title = title;
            this.upnpClass = upnpClass;
            this.artist = artist;
            this.resUrl = resUrl;
            this.protocolInfo = protocolInfo;
        }
    }

    private final HttpServer server;
    private final String controlPath;
    private final String friendlyName;
    private final String modelName;
    private final String udn;
    private final Map<String, Entry> objects = new LinkedHashMap<>();
    private volatile int browseCount;

    public MediaServerStandIn(String friendlyName, String modelName, String udn) throws IOException {
        this(friendlyName, modelName, udn, new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), "/cds/control");
    }

    /** A server listening at the given address and port, with its ContentDirectory control at controlPath. */
    public MediaServerStandIn(String friendlyName, String modelName, String udn, InetSocketAddress address,
            String controlPath) throws IOException {
        this.friendlyName = friendlyName;
        this.modelName = modelName;
        this.udn = udn;
        this.controlPath = controlPath;
        objects.put("0", new Entry("0", "-1", "root", "object.container", null, null, null));
        server = HttpServer.create(address, 0);
        server.createContext("/dd.xml", this::serveDescription);
        server.createContext(controlPath, this::serveControl);
        server.start();
    }

    public void addContainer(String id, String parentId, String title) {
        objects.put(id, new Entry(id, parentId, title, "object.container.storageFolder", null, null, null));
    }

    public void addTrack(String id, String parentId, String title, String artist) {
        // No context serves /media/, so these default resource URLs get a 404 from this server;
        // the icon advertised at /icon48.png is likewise not served.
        addTrack(id, parentId, title, artist, baseUrl() + "/media/" + id + ".mp3", "http-get:*:audio/mpeg:*");
    }

    /** A music track whose file another server serves at resUrl. */
    public void addTrack(String id, String parentId, String title, String artist, String resUrl, String protocolInfo) {
        objects.put(id, new Entry(id, parentId, title, "object.item.audioItem.musicTrack", artist, resUrl,
                protocolInfo));
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public String descriptionUrl() {
        return baseUrl() + "/dd.xml";
    }

    public int getBrowseCount() {
        return browseCount;
    }

    public void stop() {
        server.stop(0);
    }

    private void serveDescription(HttpExchange ex) throws IOException {
        String xml = "<?xml version=\"1.0\"?>"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType>"
                + "<friendlyName>" + escape(friendlyName) + "</friendlyName>"
                + "<manufacturer>Stand-in</manufacturer>"
                + "<dlna:X_DLNADOC xmlns:dlna=\"urn:schemas-dlna-org:device-1-0\">DMS-1.50</dlna:X_DLNADOC>"
                + "<modelName>" + escape(modelName) + "</modelName>"
                + "<UDN>" + escape(udn) + "</UDN>"
                + "<iconList><icon><mimetype>image/png</mimetype><width>48</width><height>48</height>"
                + "<depth>24</depth><url>/icon48.png</url></icon></iconList>"
                + "<serviceList><service>"
                + "<serviceType>urn:schemas-upnp-org:service:ContentDirectory:1</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:ContentDirectory</serviceId>"
                + "<SCPDURL>/cds/scpd.xml</SCPDURL>"
                + "<controlURL>" + controlPath + "</controlURL>"
                + "<eventSubURL>/cds/event</eventSubURL>"
                + "</service></serviceList>"
                + "</device></root>";
        reply(ex, 200, xml);
    }

    private void serveControl(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String action = ex.getRequestHeaders().getFirst("SOAPACTION");
        // Any SOAPACTION containing #Browse passes, whatever service type it names.
        if (action == null || !action.contains("#Browse")) {
            reply(ex, 500, fault(401, "Invalid Action"));
            return;
        }
        browseCount++;
        // Filter and SortCriteria are ignored, so children come in insertion order with every
        // property, where a ContentDirectory following the spec applies both.
        String objectId = arg(body, "ObjectID");
        String flag = arg(body, "BrowseFlag");
        int start = parseInt(arg(body, "StartingIndex"));
        int count = parseInt(arg(body, "RequestedCount"));
        Entry target = objects.get(objectId);
        if (target == null) {
            reply(ex, 500, fault(701, "No such object"));
            return;
        }
        List<Entry> result = new ArrayList<>();
        int total;
        if ("BrowseMetadata".equals(flag)) {
            result.add(target);
            total = 1;
        } else {
            List<Entry> children = new ArrayList<>();
            for (Entry e : objects.values()) {
                if (e.parentId.equals(objectId)) {
                    children.add(e);
                }
            }
            total = children.size();
            int end = count <= 0 ? total : Math.min(total, start + count);
            for (int i = start; i < end; i++) {
                result.add(children.get(i));
            }
        }
        StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        for (Entry e : result) {
            boolean container = e.upnpClass.startsWith("object.container");
            String tag = container ? "container" : "item";
            didl.append('<').append(tag).append(" id=\"").append(escape(e.id)).append("\" parentID=\"")
                    .append(escape(e.parentId)).append("\" restricted=\"1\">");
            didl.append("<dc:title>").append(escape(e.title)).append("</dc:title>");
            didl.append("<upnp:class>").append(e.upnpClass).append("</upnp:class>");
            if (e.artist != null) {
                didl.append("<upnp:artist>").append(escape(e.artist)).append("</upnp:artist>");
            }
            if (e.resUrl != null) {
                didl.append("<res protocolInfo=\"").append(escape(e.protocolInfo)).append("\">")
                        .append(escape(e.resUrl)).append("</res>");
            }
            didl.append("</").append(tag).append('>');
        }
        didl.append("</DIDL-Lite>");
        // UpdateID stays 1 even after addContainer or addTrack, unlike a real server whose update
        // ids change with its content.
        String xml = envelope("<u:BrowseResponse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\">"
                + "<Result>" + escape(didl.toString()) + "</Result>"
                + "<NumberReturned>" + result.size() + "</NumberReturned>"
                + "<TotalMatches>" + total + "</TotalMatches>"
                + "<UpdateID>1</UpdateID>"
                + "</u:BrowseResponse>");
        reply(ex, 200, xml);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
