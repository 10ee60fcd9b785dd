package com.draratro.scalar.webapi.lib.devicefinder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds and parses SSDP messages as HTTP-style text with CRLF line ends.
 */
final class MessageProcessor {
    private static final String searchHeader;
    private static final String logTag = "MessageProcessor";

    static {
        // Fixed M-SEARCH lines; HOST is the standard SSDP multicast address and port.
        StringBuilder sb = new StringBuilder();
        sb.append("M-SEARCH * HTTP/1.1\r\n")
                .append(String.format("HOST: %s:%d\r\n", "239.255.255.250", 1900))
                .append("MAN: \"ssdp:discover\"\r\n");
        searchHeader = sb.toString();
    }

    /**
     * Builds M-SEARCH message.
     *
     * @param mx MX value
     * @param st search target
     * @return Encoded M-SEARCH message
     * @throws UnsupportedEncodingException if UTF-8 is not supported.
     */
    static byte[] buildSearchRequest(int mx, String st)
            throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // The empty line at the end closes the header block. Example: mx 2 and st ssdp:all add
        // "MX: 2" and "ST: ssdp:all".
        sb.append(searchHeader)
                .append("MX: ")
                .append(mx)
                .append("\r\n")
                .append("ST: ")
                .append(st)
                .append("\r\n")
                .append("\r\n");
        DFLogger.logVerbose("message: " + sb.toString());
        return sb.toString().getBytes("UTF-8");
    }

    /**
     * Returns a header value.
     *
     * @param headers Parsed header-value map
     * @param headerName header name
     * @return Value of the header
     */
    static String getHeader(Map<String, List<String>> headers, String headerName) {
        // Names match without regard to case. Only the first value is returned, and null when the
        // header is absent.
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(headerName)) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    /**
     * Parse TTL value of CACHE-CONTROL field from header.
     *
     * @param value Value of CACHE-CONTROL field
     * @return TTL in seconds. Specified value is invalid, then -1.
     */
    static int parseMaxAge(String value) {
        if (value == null) {
            return -1;
        }
        // Only a value starting with max-age= is accepted, in any case. Example: "max-age=1800"
        // gives 1800, while "max-age = 1800" or "max-age=1800, private" give -1.
        if (!value.toLowerCase(Locale.US).startsWith("max-age=")) {
            return -1;
        }
        try {
            // 8 is the length of "max-age=".
            return Integer.parseInt(value.substring(8));
        } catch (NumberFormatException e) {
            DFLogger.logError("Number format exception: " + value);
            return -1;
        }
    }

    /**
     * Parse UUID value of USN field from header.
     *
     * @param value Value of USN field
     * @return UUID
     */
    static String parseUuid(String value) {
        if (value == null) {
            return null;
        }
        if (!value.toLowerCase(Locale.US).startsWith("uuid:")) {
            return null;
        }
        // Keeps the text before the first "::", prefix included. Example:
        // "uuid:abc::upnp:rootdevice" gives "uuid:abc"; a USN without "::" is returned whole.
        String[] uuids = value.split("::");
        if (uuids == null || uuids.length == 0) {
            return null;
        } else {
            return uuids[0];
        }
    }

    /**
     * Parse headers from UPnP message packet.
     *
     * @param msg UPnP message packet
     * @return a map of lower-cased header names to their values.
     */
    static Map<String, List<String>> parseHeaders(String msg) {
        if (msg == null) {
            return null;
        }
        // The status line is skipped and only lines up to the first blank line are read; without a
        // CRLF CRLF terminator the map is empty. Names are lower-cased, repeated headers collect
        // every value, and each value is trimmed.
        Map<String, List<String>> headers = new HashMap<String, List<String>>();
        int statusEnd = msg.indexOf("\r\n");
        int headerEnd = msg.indexOf("\r\n\r\n");
        if (statusEnd < 0 || headerEnd < 0 || headerEnd < statusEnd + 2) {
            return headers;
        }

        String[] lines = msg.substring(statusEnd + 2, headerEnd).split("\r\n");
        String headerName = null;
        StringBuilder value = new StringBuilder();
        for (String currentLine : lines) {
            if (headerName != null) {
                // A line starting with space or tab continues the previous header and is joined
                // with CRLF.
                if (currentLine.startsWith(" ") || currentLine.startsWith("\t")) {
                    value.append("\r\n");
                    value.append(currentLine);
                    continue;
                }

                addHeader(headerName, value.toString(), headers);
                value.setLength(0);
                headerName = null;
            }

            // A continuation line with no header before it is dropped.
            if (currentLine.startsWith(" ") || currentLine.startsWith("\t")) {
                continue;
            }
            int sepPos = currentLine.indexOf(":");
            // Lines without a colon, or starting with one, are skipped.
            if (sepPos <= 0) {
                DFLogger.logDebug(logTag, "Ignore invalid line - " + currentLine);
                continue;
            }

            headerName = currentLine.substring(0, sepPos).toLowerCase(Locale.US);
            value.append(currentLine.substring(sepPos + 1));
        }

        if (headerName != null) {
            addHeader(headerName, value.toString(), headers);
        }
        return headers;
    }

    private static void addHeader(String headerName, String value, Map<String, List<String>> headers) {
        List<String> values = headers.get(headerName);
        if (values == null) {
            values = new ArrayList<String>();
            headers.put(headerName, values);
        }
        values.add(value.trim());
    }

}
