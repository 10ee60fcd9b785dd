package com.draratro.scalar.webapi.lib.ddparser;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Device Description Parser for Scalar WebAPI
 * <p>
 * This class parses Device Description for Scalar WebAPI. It expects the Device Description to
 * follow either Scalar WebAPI type A or type B. Although Scalar WebAPI uses UPnP Device
 * Description as the basis, you should note that the parsed result may not necessary be
 * compliant with UPnP specifications.
 *
 * <p>{@link #parse(String)} and {@link #fetch(URL)} are provided to parse Device Description.
 *
 * <p>{@code X_ScalarWebAPI_BaseURL} is used for Type A and
 * {@code X_ScalarWebAPI_ActionList_URL} for Type B.
 * <p>{@link #parse} first tries the preselected type (type B) and falls back to the other type
 * if that parsing fails.
 *
 * <p>{@link #fetch(URL)} uses a connect timeout of 5000 msec and a read timeout of 2000 msec.
 */
public class DescriptionParser {

    /**
     * Shared by all instances; the parsers hold no fields, so concurrent use needs no lock.
     */
    private static final Map<Format, ScalarInfoParser> parsers = Collections.unmodifiableMap(new HashMap<Format, ScalarInfoParser>() {
        {
            put(Format.TYPE_A, new ParserTypeA());
            put(Format.TYPE_B, new ParserTypeB());
        }
    });
    /**
     * Both timeouts are in milliseconds and are passed to HttpClient on each fetch.
     */
    private int connectTimeout = 5000;
    private int readTimeout = 2000;
    /**
     * Tried first by parse; every other Format serves as the fallback.
     */
    private Format format = Format.TYPE_B;
    private final Object lock = new Object();
    private URLConnectionProvider connectionProvider;

    {
        connectionProvider = new DefaultURLConnectionProvider();
    }

    /**
     * Calls to the connection provider are serialised through lock.
     */
    final URLConnection openConnection(URL url) throws IOException {
        synchronized (lock) {
            return connectionProvider.openConnection(url);
        }
    }

    /**
     * Parse the Device Description as a string. It is parsed as the preselected type first.
     * If the result looks invalid, try to parse the argument with the other type.
     *
     * @param description Device Description string.
     * @return Parsed result.
     * @throws UnsupportedDescriptionException when it can not parse the argument as Scalar WebAPI
     * Device Description.
     * @throws XmlFormatException when the argument is not well-formed XML.
     */
    public DescriptionContent parse(String description) throws UnsupportedDescriptionException, XmlFormatException {
        // The XML is parsed once and shared by both attempts, so malformed XML throws
        // XmlFormatException with no fallback, and null throws IllegalArgumentException.
        XmlElement root = XmlParser.parse(description);
        /*
         * Try to parse once, as the preselected type
         */
        try {
            // A failure on this first attempt is dropped silently; only fallback mismatches are
            // logged.
            final ScalarInfoParser parser = parsers.get(format);
            return parser.parse(root, description);
        } catch (final UnsupportedDescriptionException e) {
        }
        /*
         * If failed, try to parse as the opposite type
         */
        for (final Format f : Format.values()) {
            if (f == format) {
                continue;
            }
            try {
                final ScalarInfoParser parser = parsers.get(f);
                return parser.parse(root, description);
            } catch (final UnsupportedDescriptionException e) {
                DpLogger.log("Parser mismatch");
            }
        }
        /*
         * If this fails, not a Scalar WebAPI device.
         */
        throw new UnsupportedDescriptionException("The description format does not follows Web API description.");
    }

    /**
     * Fetch the Device Description from a given URL and parse it as {@link #parse(String)} does.
     *
     * @param url Device Description URL.
     * @return Parsed information of Scalar WebAPI.
     * @throws IllegalArgumentException if url argument is null.
     * @throws UnsupportedDescriptionException when it can not parse the argument string as Scalar WebAPI
     * Device Description.
     * @throws IOException when it can not fetch the argument URL.
     * @throws XmlFormatException when the fetched document is not well-formed XML.
     */
    public final DescriptionContent fetch(URL url) throws UnsupportedDescriptionException,
            XmlFormatException, IOException {
        if (url == null) {
            throw new IllegalArgumentException("Null argument is not allowed.");
        }
        // Connects within connectTimeout and reads within readTimeout; an empty body reaches parse
        // as null.
        return parse(new HttpClient(connectTimeout, connectionProvider)
                .fetch(url, readTimeout));
    }

    /**
     * Plain URL.openConnection; HttpClient accepts the result only if it is an HttpURLConnection.
     */
    private static class DefaultURLConnectionProvider implements URLConnectionProvider {

        @Override
        public URLConnection openConnection(URL url) throws IOException {
            return url.openConnection();
        }
    }
}
