package com.draratro.songpal.upnp.http;

import com.draratro.songpal.util.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP response
 */
public class HttpResponse extends HttpMessage {
    private final StatusLine statusLine;

    /**
     * Constructor
     *
     * @param statusLine
     */
    public HttpResponse(StatusLine statusLine) {
        this.statusLine = statusLine;
    }

    /**
     * Constructor
     */
    public HttpResponse(HttpMessage.ProtocolVersion version, int code, String reason) {
        this.statusLine = new StatusLine(version, code, reason);
    }

    /**
     * Parse byte stream to get an HttpResponse.
     *
     * @param in
     * @return HttpResponse instance, or null if not parsable.
     * @throws IOException
     */
    public static HttpResponse parse(InputStream in) throws IOException {
        // The cast holds because this handler only ever creates HttpResponse, or returns null.
        return (HttpResponse) parseMessage(in, new InstanceParseHandler() {
            public HttpMessage parseFirstLine(String line) {
                StatusLine statusLine = StatusLine.parse(line);
                if (statusLine != null) {
                    return new HttpResponse(statusLine);
                }
                return null;
            }
        });
    }

    /**
     * To byte stream
     *
     * @return byte stream
     * @throws IOException
     */
    public byte[] toBytes() throws IOException {
        String statusLine = this.statusLine.toLine();
        return super.toBytes(statusLine);
    }

    /**
     * Represents the status line of a HTTP response.
     */
    public static class StatusLine {

        private final ProtocolVersion version;
        private final int statusCode;
        private final String reason;

        /**
         * "HTTP/1.1 200 OK" gives HTTP, 1, 1, 200 and "OK". The code must be exactly three digits,
         * and the reason must be non-empty, so "HTTP/1.1 200" alone is rejected and parse returns
         * null.
         */
        private static final Pattern STATUS_LINE_PATTERN = Pattern
                .compile("(\\w+)/(\\d)\\.(\\d)\\s(\\d{3})\\s(.+)$");

        /**
         * Constructor
         *
         * @param version
         * @param statusCode
         * @param reason
         */
        public StatusLine(ProtocolVersion version, int statusCode, String reason) {
            this.version = version;
            this.statusCode = statusCode;
            this.reason = reason;
        }

        /**
         * Parse the string represents status line.
         *
         * @param line
         * @return null if the string cannot be parsed as a HTTP status line.
         */
        public static StatusLine parse(String line) {
            Matcher m = STATUS_LINE_PATTERN.matcher(line);

            if (!m.matches()) {
                return null;
            }

            String protocol = m.group(1);
            String major = m.group(2);
            String minor = m.group(3);
            String code = m.group(4);
            String reason = m.group(5);
            return new StatusLine(new ProtocolVersion(protocol, TextUtils.parseInt(major),
                    TextUtils.parseInt(minor)), TextUtils.parseInt(code), reason);
        }

        public String toLine() {
            // The US locale keeps the version and status digits ASCII whatever the default locale
            // is.
            return String.format(US_LOCALE, "%s/%d.%d %d %s", this.version.getProtocol(),
                    this.version.getMajor(), this.version.getMinor(), this.statusCode, this.reason);
        }
    }

}
