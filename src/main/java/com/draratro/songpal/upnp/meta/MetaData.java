package com.draratro.songpal.upnp.meta;

import com.draratro.songpal.util.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One object (item or container) of a DIDL-Lite document, as a ContentDirectory Browse result or
 * an AVTransport track metadata gives it. Fields are null when the document does not hold them.
 * parse gives EMPTY for a document without any object, so callers can compare with EMPTY.
 */
public class MetaData {

    /**
     * Returned for an empty or unreadable document. Every field is null.
     */
    public static final MetaData EMPTY = new MetaData();

    /**
     * One res element: its URI and protocolInfo attribute.
     */
    public static class ResInfo {
        public final String uri;
        public final String protocolInfo;

        public ResInfo(String uri, String protocolInfo) {
            this.uri = uri;
            this.protocolInfo = protocolInfo;
        }
    }

    public String objectId;
    public String parentId;
    public String title;
    public String upnpClass;
    public String album;
    public String artist;
    public String genre;
    public String albumArtUri;
    public String description;
    /**
     * Length of the first res with a duration, in seconds; null when none is given.
     */
    public Integer duration;
    public String avLiveType;
    public String serviceName;
    /**
     * Text of av:msOpList, the server's operation list for the object: null when the element is
     * absent, "" when it is empty (no operation offered now).
     */
    public String optionData;
    /**
     * Id of the music service the object belongs to (for example "MUSIC_SERVICE_RADIKO", which
     * gets its own row layout and player subtitle). No DIDL-Lite element of this reader carries
     * it, so it stays null unless set.
     */
    public String serviceId;
    /**
     * Text of av:BIVL, the BIVL feed document of the object (read by BivlFeed.parseXml).
     */
    public String bivlFeedXml;
    /**
     * UDN of the server the object was browsed from and its index in the container, set by
     * parseIndexedList only.
     */
    public String udn;
    public int index = -1;

    private List<ResInfo> resInfoList = new ArrayList<>();

    public void setResInfoList(List<ResInfo> resInfoList) {
        this.resInfoList = resInfoList == null ? new ArrayList<ResInfo>() : resInfoList;
    }

    public List<ResInfo> getResInfoList() {
        return Collections.unmodifiableList(resInfoList);
    }

    /**
     * Every res protocolInfo with its URI, in document order: the form ProtocolInfoUtil chooses
     * the URL a renderer plays from.
     */
    public Map<String, String> getResources() {
        Map<String, String> map = new LinkedHashMap<>();
        for (ResInfo res : resInfoList) {
            if (res.uri != null && res.protocolInfo != null) {
                map.put(res.protocolInfo, res.uri);
            }
        }
        return map;
    }

    /**
     * URI of the first res, or null.
     */
    public String getResUri() {
        for (ResInfo res : resInfoList) {
            if (!TextUtils.isEmpty(res.uri)) {
                return res.uri;
            }
        }
        return null;
    }

    /**
     * The stream a renderer plays for this object: the first res URI.
     */
    public String getStreamUri() {
        return getResUri();
    }

    /**
     * A URI chosen for this object ahead of its res elements. No DIDL-Lite field carries one, so
     * this is null and the res URIs are used.
     */
    public String getSpecifiedUri() {
        return null;
    }

    /**
     * URI of the first res whose protocolInfo names an audio content type, or null.
     */
    public String getAudioUri() {
        for (ResInfo res : resInfoList) {
            if (!TextUtils.isEmpty(res.uri) && res.protocolInfo != null
                    && res.protocolInfo.contains(":audio/")) {
                return res.uri;
            }
        }
        return null;
    }

    /**
     * Parses the first item or container of the document, or returns EMPTY.
     */
    public static MetaData parse(String didl) {
        List<MetaData> list = parseList(didl);
        return list.isEmpty() ? EMPTY : list.get(0);
    }

    /**
     * Every item and container of the document, in document order; empty for null or unreadable
     * input.
     */
    public static List<MetaData> parseList(String didl) {
        List<MetaData> result = new ArrayList<>();
        if (TextUtils.isEmpty(didl)) {
            return result;
        }
        XMLTagItem root = XMLParser.parse(didl);
        if (root == XMLTagItem.EMPTY) {
            return result;
        }
        for (XMLTagItem child : root.getChildren()) {
            String name = child.getName();
            if ("item".equals(name) || "container".equals(name)) {
                result.add(fromTag(child));
            }
        }
        return result;
    }

    /**
     * As parseList, with each object's server UDN and its index counted from startingIndex.
     */
    public static List<MetaData> parseIndexedList(String didl, String udn, int startingIndex) {
        List<MetaData> list = parseList(didl);
        for (int i = 0; i < list.size(); i++) {
            list.get(i).udn = udn;
            list.get(i).index = startingIndex + i;
        }
        return list;
    }

    private static MetaData fromTag(XMLTagItem tag) {
        MetaData m = new MetaData();
        m.objectId = tag.getAttribute("id", null);
        m.parentId = tag.getAttribute("parentID", null);
        for (XMLTagItem child : tag.getChildren()) {
            String text = child.getText();
            switch (child.getName()) {
                case "dc:title":
                    m.title = text;
                    break;
                case "upnp:class":
                    m.upnpClass = text;
                    break;
                case "upnp:album":
                    m.album = text;
                    break;
                case "upnp:artist":
                    if (m.artist == null) m.artist = text;
                    break;
                case "dc:creator":
                    if (m.artist == null) m.artist = text;
                    break;
                case "upnp:genre":
                    if (m.genre == null) m.genre = text;
                    break;
                case "upnp:albumArtURI":
                    if (m.albumArtUri == null) m.albumArtUri = text;
                    break;
                case "dc:description":
                    m.description = text;
                    break;
                case "upnp:serviceProvider":
                    m.serviceName = text;
                    break;
                case "av:liveType":
                    m.avLiveType = text;
                    break;
                case "av:msOpList":
                    m.optionData = text == null ? "" : text;
                    break;
                case "av:BIVL":
                    m.bivlFeedXml = text;
                    break;
                case "res":
                    m.resInfoList.add(new ResInfo(text, child.getAttribute("protocolInfo", null)));
                    String d = child.getAttribute("duration", null);
                    if (m.duration == null && d != null && parseTime(d) >= 0) {
                        m.duration = (int) (parseTime(d) / 1000);
                    }
                    break;
                default:
                    break;
            }
        }
        return m;
    }

    /**
     * Parses "H+:MM:SS" with an optional fraction ("0:03:25.500") into milliseconds; -1 when the
     * text is null or not such a time (for example "NOT_IMPLEMENTED").
     */
    public static long parseTime(String time) {
        if (time == null) {
            return -1;
        }
        String[] parts = time.trim().split(":");
        if (parts.length != 3) {
            return -1;
        }
        try {
            long hours = Long.parseLong(parts[0]);
            long minutes = Long.parseLong(parts[1]);
            double seconds = Double.parseDouble(parts[2]);
            if (hours < 0 || minutes < 0 || minutes > 59 || seconds < 0 || seconds >= 60) {
                return -1;
            }
            return hours * 3600000L + minutes * 60000L + Math.round(seconds * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Milliseconds as "H:MM:SS" (a seek target): 65000 gives "0:01:05".
     */
    public static String formatTime(int millis) {
        int total = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", total / 3600, (total / 60) % 60, total % 60);
    }

    /**
     * Milliseconds as a res duration "H:MM:SS.mmm": 125999 gives "0:02:05.999".
     */
    public static String formatDuration(int millis) {
        int ms = Math.max(0, millis);
        return String.format(Locale.US, "%d:%02d:%02d.%03d", ms / 3600000, (ms / 60000) % 60,
                (ms / 1000) % 60, ms % 1000);
    }

    /**
     * DIDL-Lite of this object as one item, for SetAVTransportURI; null when it cannot be built.
     */
    public String toMetaDataString() {
        Map<String, String> props = new LinkedHashMap<>();
        put(props, "@id", objectId);
        put(props, "@parentID", parentId);
        put(props, "@restricted", "1");
        put(props, "dc:title", title);
        put(props, "upnp:class", upnpClass);
        put(props, "upnp:album", album);
        put(props, "upnp:artist", artist);
        put(props, "upnp:genre", genre);
        put(props, "upnp:albumArtURI", albumArtUri);
        String uri = getResUri();
        if (uri != null) {
            put(props, "res", uri);
            for (ResInfo res : resInfoList) {
                if (uri.equals(res.uri)) {
                    put(props, "res@protocolInfo", res.protocolInfo);
                    break;
                }
            }
            if (duration != null) {
                put(props, "res@duration", formatDuration(duration * 1000));
            }
        }
        return new MetaGenerator(props).buildDidlXml(null);
    }

    private static void put(Map<String, String> props, String key, String value) {
        if (value != null) {
            props.put(key, value);
        }
    }
}
