/*
 * Models an HTTP request as a request line plus the headers and entity kept by HttpMessage. parse
 * hands HttpMessage.parseMessage a handler that turns the first line into an HttpRequest, or
 * returns null to abandon the stream. toBytes renders the request line and lets the base class
 * append the headers, Content-Length and body.
 */
package com.draratro.songpal.upnp.http;

import com.draratro.songpal.util.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP request
 */
public class HttpRequest extends HttpMessage {
    /**
     * Matches a method token, a URI that may itself contain spaces, and protocol/major.minor with
     * single digits. "SUBSCRIBE /evt HTTP/1.1" gives SUBSCRIBE, /evt, HTTP, 1 and 1, while
     * "HTTP/1.10" does not match.
     */
    private static final Pattern REQUEST_LINE_PATTERN = Pattern
            .compile("(\\S+)\\s(.*)\\s(\\w+)/(\\d)\\.(\\d)$");
    private final RequestLine requestLine;

    /**
     * Constructor
     *
     * @param requestLine
     */
    public HttpRequest(RequestLine requestLine) {
        this.requestLine = requestLine;
    }

    /**
     * Constructor
     */
    public HttpRequest(String method, String uriStr) {
        // Always HTTP/1.1. The caller decides whether uriStr is a path or, as in
        // SubscribeStatusManager, an absolute URL.
        this.requestLine = new RequestLine(method, uriStr, ProtocolVersion.HTTP_1_1);
    }

    /**
     * Parse byte stream to get an HttpRequest.
     *
     * @param in
     * @return HttpRequest instance, or null if not parsable.
     * @throws IOException
     */
    public static HttpRequest parse(InputStream in) throws IOException {
        // The handler only ever creates HttpRequest, so the cast holds. A non-matching first line
        // makes parse return null.
        return (HttpRequest) parseMessage(in, new InstanceParseHandler() {
            public HttpMessage parseFirstLine(String line) {
                RequestLine requestLine = RequestLine.parse(line);
                if (requestLine != null) {
                    return new HttpRequest(requestLine);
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
        String requestLine = this.requestLine.toLine();
        return super.toBytes(requestLine);
    }

    /**
     * Request line
     */
    public static class RequestLine {
        public final String method;
        public final String uri;
        public final ProtocolVersion version;

        public RequestLine(String method, String uri, ProtocolVersion version) {
            this.method = method;
            this.uri = uri;
            this.version = version;
        }

        /**
         * Parse line to get an RequestLine.
         *
         * @param line
         * @return parsed RequestLine instance, or null if not parsable.
         */
        public static RequestLine parse(String line) {
            Matcher m = REQUEST_LINE_PATTERN.matcher(line);

            if (!m.matches()) {
                return null;
            }
            String method = m.group(1);
            String uri = m.group(2);

            String protocol = m.group(3);
            String major = m.group(4);
            String minor = m.group(5);

            return new RequestLine(method, uri, new ProtocolVersion(protocol, TextUtils.parseInt(major),
                    TextUtils.parseInt(minor)));
        }

        public String toLine() {
            return String.format(US_LOCALE, "%s %s %s/%d.%d", this.method, this.uri,
                    this.version.getProtocol(), this.version.getMajor(), this.version.getMinor());
        }
    }
}
