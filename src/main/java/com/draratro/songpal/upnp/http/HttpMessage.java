package com.draratro.songpal.upnp.http;

import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.Utf8;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Message of HTTP.
 */
public abstract class HttpMessage {
    public static final String TAG = HttpMessage.class.getSimpleName();

    protected static final Locale US_LOCALE = Locale.US;
    /**
     * TreeMap orders names case-sensitively, which is the order toBytes writes. Lookups try the
     * exact name first, then scan ignoring case.
     */
    protected Map<String, String[]> headers = new TreeMap<String, String[]>();
    protected HttpEntity entity = HttpEntity.empty();

    /**
     * Returns a new array one element longer; the passed array is left unchanged.
     */
    private static String[] appendValue(String[] list, String value) {
        if (list == null) {
            return new String[]{value};
        }
        String[] appended = new String[list.length + 1];
        System.arraycopy(list, 0, appended, 0, list.length);
        appended[list.length] = value;
        return appended;
    }

    /**
     * Callback for instance specific parsing.
     */
    protected interface InstanceParseHandler {
        /**
         * Parse first line described by each message format.
         *
         * @param firstLine first line of HTTP message
         * @return HttpMessage instance
         */
        HttpMessage parseFirstLine(String firstLine);
    }

    /**
     * Reads one byte at a time, so nothing beyond the header and a Content-Length body is consumed
     * from the stream.
     */
    protected static HttpMessage parseMessage(InputStream in, InstanceParseHandler handler)
            throws IOException {
        ArgsCheck.notNull(handler);

        final int BUFLEN = 1024;
        byte[] buf = new byte[BUFLEN];
        HttpMessage message = null;
        int idx = 0;
        int lineCount = 0;
        int b = 0;

        readLoop:
        while ((b = in.read()) != -1) {
            switch (b) {
                case '\r':
                    // CR is dropped, so lines may end with either CRLF or a bare LF.
                    break;

                case '\n':
                    // A blank line ends the header section.
                    if (idx == 0) {
                        // end of header
                        break readLoop;
                    } else {
                        String line = Utf8.decode(buf, 0, idx);

                        if (lineCount == 0) {
                            // first line
                            message = handler.parseFirstLine(line);
                            if (message == null) {
                                return null;
                            }
                        } else {
                            // other lines (headers)
                            if (message != null) {
                                // Header lines that cannot be parsed are skipped, because
                                // Header.parse returns null and addHeader ignores null.
                                message.addHeader(Header.parse(line));
                            }
                        }

                        ++lineCount;
                        idx = 0;
                    }
                    break;

                default:
                    buf[idx++] = (byte) b;
                    break;
            }

            // A line reaching 1024 bytes stops header parsing. Headers parsed before it are kept.
            if (idx >= BUFLEN) {
                // line too long, stop reading the header
                break;
            }
        }

        // Null when no first line was accepted before the stream ended or the line limit was hit.
        if (message == null) {
            // invalid end of message
            return null;
        }

        // Read fixed length of content
        Header contentLengthHeader = message.getHeader("Content-Length");
        int contentLength = (contentLengthHeader != null) ? TextUtils.parseInt(contentLengthHeader
                .getValue()) : 0;

        // The body is read only for a non-zero Content-Length without Content-Encoding. Otherwise
        // it stays in the stream and the entity stays empty.
        if (contentLength != 0 && !message.containsHeader("Content-Encoding")) {
            message.setEntity(HttpEntity.readFixed(in, contentLength));
        }

        return message;
    }

    /**
     * Adds a header to the message. The header will be <strong>appended</strong> to the list of any
     * existing headers of the same name.
     */
    public void addHeader(Header header) {
        if (header == null) {
            return;
        }
        String[] values = headers.get(header.name);
        this.headers.put(header.name, appendValue(values, header.value));
    }

    /**
     * Tells if the message has a header of the given name or not.
     *
     * @param name
     * @return
     */
    public boolean containsHeader(String name) {
        if (this.headers.containsKey(name)) {
            return true;
        }

        for (String key : this.headers.keySet()) {
            if (name.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Serializes the message with the given first line, the headers and the content.
     *
     * @param firstLine first line of HTTP message
     * @return byte stream
     * @throws IOException
     */
    protected byte[] toBytes(String firstLine) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(firstLine);
        sb.append("\r\n");
        for (Header header : getHeaders()) {
            sb.append(String.format("%s: %s", header.getName(), header.getValue()));
            sb.append("\r\n");
        }

        // Content-Length is added from the entity only when absent. A provided value is sent
        // unchanged, and a mismatch is only logged.
        Header contentLengthHeader = getHeader("Content-Length");
        if (contentLengthHeader == null) {
            sb.append(String.format("%s: %s", "Content-Length", String.valueOf(entity.length())));
            sb.append("\r\n");
        } else {
            int provided = TextUtils.parseInt(contentLengthHeader.getValue());
            if (entity.length() != provided) {
                SpLog.warn(TAG, "Provided Content-Length not matches. provided:" + provided
                        + ", actual:" + entity.length());
            }
        }
        sb.append("\r\n");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Header text is encoded with the platform default charset.
        out.write(sb.toString().getBytes(Charset.defaultCharset()));
        out.write(entity.content);
        return out.toByteArray();
    }

    /**
     * Returns all the headers of the HTTP message.
     *
     * @return
     */
    public List<Header> getHeaders() {
        // One Header per value, so a repeated header yields several entries, in name order.
        ArrayList<Header> headers = new ArrayList<>();
        for (Map.Entry<String, String[]> header : this.headers.entrySet()) {
            String[] values = header.getValue();
            if (values != null) {
                for (String value : values) {
                    headers.add(new Header(header.getKey(), value));
                }
            }
        }
        return headers;
    }

    /**
     * Returns the HttpEntity.
     *
     * @return
     */
    public HttpEntity getEntity() {
        return this.entity;
    }

    /**
     * Returns a Header object for the given name.
     *
     * @param name
     * @return
     */
    public Header getHeader(String name) {
        String[] values = this.headers.get(name);
        if (values == null) {
            for (String key : this.headers.keySet()) {
                if (name.equalsIgnoreCase(key)) {
                    values = this.headers.get(key);
                }
            }
        }

        // The returned Header carries the requested name spelling, not the stored one, and only
        // the first value.
        if (values != null && values.length > 0) {
            return new Header(name, values[0]);
        }
        return null;
    }

    /**
     * Returns the value of the given header name. If the message has multiple values for the header,
     * the first value will be returned.
     *
     * @param name
     */
    public String getHeaderValue(String name) {
        String[] values = this.headers.get(name);
        if (values == null) {
            for (String key : this.headers.keySet()) {
                if (name.equalsIgnoreCase(key)) {
                    values = this.headers.get(key);
                }
            }
        }

        if (values != null && values.length > 0) {
            return values[0];
        }
        return null;
    }

    /**
     * Sets the given entity to the HTTP message.
     *
     * @param entity
     */
    public void setEntity(HttpEntity entity) {
        this.entity = entity;
    }

    /**
     * Set the value to the header key. If the key already exists, it will be overwritten.
     *
     * @param key
     * @param value
     */
    public void setHeader(String key, String value) {
        // Replaces all existing values, unlike addHeader, which appends.
        this.headers.put(key, new String[]{value});
    }

    /**
     * Represents the pair of a HTTP header key and value.
     */
    public static class Header {
        /**
         * The name is everything before the first colon, and one optional whitespace may follow
         * the colon. The value must start with a non-space, so an empty value fails. For example,
         * "TIMEOUT: Second-300" gives "TIMEOUT" and "Second-300".
         */
        private static final Pattern HEADER_PATTERN = Pattern.compile("([^:]+):\\s?(\\S.*)");
        private final String name;
        private final String value;

        /**
         * Constructor
         *
         * @param name
         * @param value
         */
        public Header(String name, String value) {
            this.name = name;
            this.value = value;
        }

        /**
         * Parse the string as HTTP header.
         *
         * @param header
         * @return null if the string cannot be parsed as HTTP header.
         */
        public static Header parse(String header) {
            ArgsCheck.notNull(header);

            Matcher m = HEADER_PATTERN.matcher(header);
            if (!m.matches()) {
                return null;
            }
            return new Header(m.group(1), m.group(2));
        }

        public String getName() {
            return this.name;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Represents a HTTP entity, including its content.
     */
    public static class HttpEntity {

        /**
         * The binary content of the entity.
         */
        public final byte[] content;

        private HttpEntity(byte[] content) {
            this.content = content;
        }

        /**
         * Reads from the InputStream and create new HttpEntity
         *
         * @param in
         */
        public static HttpEntity read(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int count = 0;

            // Reads until end of stream; a zero-length read also stops the loop.
            while ((count = in.read(buf)) > 0) {
                out.write(buf, 0, count);
            }
            return new HttpEntity(out.toByteArray());
        }

        /**
         * Reads from the InputStream and create new HttpEntity, with fixed length
         *
         * @param in
         * @param contentLength Length of content
         */
        public static HttpEntity readFixed(InputStream in, int contentLength) throws IOException {
            ArgsCheck.checkNonNegative(contentLength);

            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(contentLength, 1024));
            byte[] buf = new byte[1024];
            int count = 0;
            int curCount = 0;
            // Stops after contentLength bytes or at end of stream, whichever comes first. A short
            // stream yields a shorter entity without error.
            while (count < contentLength
                    && (curCount = in.read(buf, 0, Math.min(buf.length, contentLength - count))) > 0) {
                out.write(buf, 0, curCount);
                count += curCount;
            }

            return new HttpEntity(out.toByteArray());
        }

        /**
         * Returns an empty HttpEntity.
         *
         * @return
         */
        public static HttpEntity empty() {
            return new HttpEntity(new byte[0]);
        }

        /**
         * Open a new InputStream for the content.
         *
         * @return
         */
        public InputStream openStream() {
            return new ByteArrayInputStream(content);
        }

        /**
         * Returns the length of the content in bytes.
         *
         * @return
         */
        public int length() {
            return content.length;
        }
    }

    public static class ProtocolVersion {
        private final String protocol;
        private final int major;
        private final int minor;
        public static final ProtocolVersion HTTP_1_1 = new ProtocolVersion("HTTP", 1, 1);

        public ProtocolVersion(String protocol, int major, int minor) {
            this.protocol = protocol;
            this.major = major;
            this.minor = minor;
        }

        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }

        public String getProtocol() {
            return protocol;
        }

    }
}
