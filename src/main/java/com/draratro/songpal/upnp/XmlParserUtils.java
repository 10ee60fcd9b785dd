package com.draratro.songpal.upnp;

import com.draratro.songpal.util.SpLog;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XmlParserUtils {

    private static final String logTag = XmlParserUtils.class.getSimpleName();

    private static final XmlPullParserFactory factory;
    static {
        XmlPullParserFactory f;
        try {
            f = XmlPullParserFactory.newInstance();
            f.setNamespaceAware(true);
        } catch (XmlPullParserException e) {
            SpLog.logException(logTag, e);
            throw new UnsupportedClassVersionError("Platform does not support XmlPullParser");
        }
        factory = f;
    }

    /**
     * Extracts the value of an attribute under the current tag from XML instance doc such as;
     * <pre>{@code
     * <TagName Name="Value">
     * }</pre>
     */
    public static String getAttribute(XmlPullParser parser, String name) throws XmlPullParserException {
        // Returns null when the parser is not on a start tag or the attribute is absent. The first
        // attribute with that name wins.
        if (parser.getEventType() != XmlPullParser.START_TAG) return null;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (name.equals(parser.getAttributeName(i))) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    /**
     * This always advances the parser one event. For an empty element it returns the default and
     * leaves the parser on the END_TAG.
     */
    public static String getTextOrDefault(XmlPullParser parser, String defaultValue) throws IOException, XmlPullParserException {
        return parser.next() == XmlPullParser.TEXT ? parser.getText() : defaultValue;
    }

    /**
     * A new parser is made on each call, so parsers are never shared between callers.
     */
    public static XmlPullParser newPullParser() {
        try {
            return factory.newPullParser();
        } catch (XmlPullParserException e) {
            SpLog.logException(logTag, e);
            throw new UnsupportedOperationException("XmlPullParser failed to create PullParser");
        }
    }

    public static XmlSerializer newSerializer() {
        try {
            return factory.newSerializer();
        } catch (XmlPullParserException e) {
            SpLog.logException(logTag, e);
            throw new UnsupportedOperationException("XmlPullParser failed to create Serializer");
        }
    }

    public interface TagHandler {
        void handleTag(String tagName, XmlPullParser parser) throws IOException, XmlPullParserException;
    }

    /**
     * Detects and handles all direct child elements under a blocking (start, end) event pair,
     * like {@code <name>val</name>}, {@code <name attr="val"></name>} and {@code <name key="key1"/>},
     * while ignoring all othere child actions such as, TEXT in case of {@code <name>val<name2/></name>}.
     *
     * @return returns {@code true} if the parser stands on the END_TAG of {@code tag}
     * after the method finishes.
     */
    public static boolean parseChildren(XmlPullParser parser, String tag, TagHandler handler) throws IOException, XmlPullParserException {
        // Returns false without moving the parser unless it is on the start tag of tag.
        if (parser.getEventType() != XmlPullParser.START_TAG || !tag.equals(parser.getName())) return false;
        int depth = parser.getDepth();
        while (true) {
            int e = parser.getEventType();
            int d = parser.getDepth();
            String t = parser.getName();
            // Stops at the matching END_TAG at the starting depth, or once depth drops below it.
            // END_DOCUMENT has depth 0, so a truncated document still ends the loop.
            if (d < depth || (d == depth && e == XmlPullParser.END_TAG && tag.equals(t))) {
                break;
            }
            // The handler is called for every START_TAG reached, starting with tag itself. This
            // includes nested tags unless the handler moves the parser past them.
            if (e == XmlPullParser.START_TAG) {
                handler.handleTag(t, parser);
            }
            parser.next();
        }
        // False when the loop ended without reaching the END_TAG of tag, for example at
        // END_DOCUMENT.
        return parser.getEventType() == XmlPullParser.END_TAG && tag.equals(parser.getName());
    }
}
