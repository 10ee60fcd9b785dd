package com.draratro.songpal.upnp.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a UPnP/DLNA media renderer on the network (a speaker that cannot be had here): a
 * small HTTP server on loopback that serves its device description and answers AVTransport and
 * RenderingControl SOAP actions from its own transport state (URI, metadata, play state) and
 * volume. It plays no sound. Not part of the app.
 */
public final class MediaRendererStandIn {

    private static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RCS = "urn:schemas-upnp-org:service:RenderingControl:1";

    private final HttpServer server;
    private final String friendlyName;
    private final String udn;
    private String currentUri = "";
    private String currentMetaData = "";
    private String transportState = "NO_MEDIA_PRESENT";
    private int volume = 20;
    private boolean mute;

    public MediaRendererStandIn(String friendlyName, String udn) throws IOException {
        this.friendlyName = friendlyName;
        this.udn = udn;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/dd.xml", this::serveDescription);
        server.createContext("/avt/control", ex -> serveControl(ex, AVT));
        server.createContext("/rcs/control", ex -> serveControl(ex, RCS));
        server.start();
    }

    public String descriptionUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/dd.xml";
    }

    public synchronized String getTransportState() {
        return transportState;
    }

    public void stop() {
        server.stop(0);
    }

    private void serveDescription(HttpExchange ex) throws IOException {
        reply(ex, 200, "<?xml version=\"1.0\"?>"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
                + "<friendlyName>" + friendlyName + "</friendlyName>"
                + "<manufacturer>Stand-in</manufacturer><modelName>Speaker-1</modelName>"
                + "<UDN>" + udn + "</UDN><serviceList>"
                + service(AVT, "AVTransport", "avt") + service(RCS, "RenderingControl", "rcs")
                + "</serviceList></device></root>");
    }

    /**
     * The SCPD and event URLs listed here have no context on this server, so requests to them get
     * the JDK server's 404. A device following the UPnP device architecture serves its service
     * descriptions and accepts event subscriptions.
     */
    private static String service(String type, String id, String path) {
        return "<service><serviceType>" + type + "</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:" + id + "</serviceId>"
                + "<SCPDURL>/" + path + "/scpd.xml</SCPDURL><controlURL>/" + path + "/control</controlURL>"
                + "<eventSubURL>/" + path + "/event</eventSubURL></service>";
    }

    private void serveControl(HttpExchange ex, String serviceType) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String action = action(ex, serviceType);
        if (action == null) {
            return;
        }
        StringBuilder out = new StringBuilder();
        int error = 0;
        synchronized (this) {
            switch (action) {
                case "SetAVTransportURI":
                    currentUri = unescape(arg(body, "CurrentURI"));
                    currentMetaData = unescape(arg(body, "CurrentURIMetaData"));
                    transportState = currentUri.isEmpty() ? "NO_MEDIA_PRESENT" : "STOPPED";
                    break;
                case "Play":
                    if ("NO_MEDIA_PRESENT".equals(transportState)) {
                        error = 701;
                    } else {
                        // No playback happens, so PLAYING lasts until Pause or Stop; a real
                        // renderer moves to STOPPED by itself when the media ends.
                        transportState = "PLAYING";
                    }
                    break;
                case "Pause":
                    if (!"PLAYING".equals(transportState)) {
                        error = 701;
                    } else {
                        transportState = "PAUSED_PLAYBACK";
                    }
                    break;
                case "Stop":
                    if (!"NO_MEDIA_PRESENT".equals(transportState)) {
                        transportState = "STOPPED";
                    }
                    break;
                case "GetTransportInfo":
                    // Status and speed are fixed at OK and 1, whereas a real renderer reports its
                    // actual status and play speed.
                    out.append(el("CurrentTransportState", transportState))
                            .append(el("CurrentTransportStatus", "OK"))
                            .append(el("CurrentSpeed", "1"));
                    break;
                case "GetMediaInfo":
                    // NextURI and its metadata are always empty because SetNextAVTransportURI
                    // isn't handled here and ends in fault 401.
                    out.append(el("NrTracks", currentUri.isEmpty() ? "0" : "1"))
                            .append(el("CurrentURI", currentUri))
                            .append(el("CurrentURIMetaData", currentMetaData))
                            .append(el("NextURI", ""))
                            .append(el("NextURIMetaData", ""));
                    break;
                case "SetVolume":
                    int desired = Integer.parseInt(arg(body, "DesiredVolume").trim());
                    if (desired < 0 || desired > 100) {
                        error = 402;
                    } else {
                        volume = desired;
                    }
                    break;
                case "GetVolume":
                    out.append(el("CurrentVolume", String.valueOf(volume)));
                    break;
                case "SetMute":
                    String m = arg(body, "DesiredMute").trim();
                    mute = "1".equals(m) || "true".equalsIgnoreCase(m);
                    break;
                case "GetMute":
                    out.append(el("CurrentMute", mute ? "1" : "0"));
                    break;
                default:
                    error = 401;
                    break;
            }
        }
        if (error != 0) {
            reply(ex, 500, fault(error, error == 701 ? "Transition not available" : "Invalid Args"));
            return;
        }
        reply(ex, 200, response(serviceType, action, out));
    }

    // The SOAP and HTTP helpers below also serve the other UPnP stand-ins.
    public static String el(String name, String value) {
        return "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    public static String envelope(String body) {
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body
                + "</s:Body></s:Envelope>";
    }

    /**
     * The action of this service type that a SOAP request names; null, the request answered with
     * fault 401, if it names none of this service type.
     */
    public static String action(HttpExchange ex, String serviceType) throws IOException {
        String soapAction = ex.getRequestHeaders().getFirst("SOAPACTION");
        String action = soapAction == null ? "" : soapAction.replace("\"", "");
        if (!action.startsWith(serviceType + "#")) {
            reply(ex, 500, fault(401, "Invalid Action"));
            return null;
        }
        return action.substring(serviceType.length() + 1);
    }

    /** The envelope of an action's response: its out arguments, as elements. */
    public static String response(String serviceType, String action, CharSequence out) {
        return envelope("<u:" + action + "Response xmlns:u=\"" + serviceType + "\">" + out
                + "</u:" + action + "Response>");
    }

    public static String fault(int code, String description) {
        return envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code
                + "</errorCode><errorDescription>" + description + "</errorDescription></UPnPError>"
                + "</detail></s:Fault>");
    }

    public static String arg(String body, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(body);
        if (m.find()) {
            return m.group(1);
        }
        return "";
    }

    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void reply(HttpExchange ex, int status, String xml) throws IOException {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
