/*
 * Flattens a LastChange XML fragment into a map from each element's tag name to its "val"
 * attribute. Nesting is ignored, so when the same tag name occurs more than once, the value of the
 * last occurrence is kept.
 */
package com.draratro.songpal.upnp.gena;

import com.draratro.songpal.upnp.XmlParserUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DlnaGenaParser {

    public static Map<String, String> parse(final String xml) {
        final Map<String, String> properties = new HashMap<String, String>();
        final XmlPullParser parser = XmlParserUtils.newPullParser();
        try {
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    properties.put(parser.getName(), XmlParserUtils.getAttribute(parser, "val"));
                    // nextTag expects only whitespace before the next tag; other text makes it
                    // throw, and that discards the whole result below.
                    eventType = parser.nextTag();
                } else {
                    eventType = parser.next();
                }
            }
            return properties;
        } catch (final XmlPullParserException e) {
            // handle below
        } catch (final IOException e) {
            // handle below
        }
        // Any parse or read failure throws away the entries gathered so far and yields an empty
        // map, never null.
        return new HashMap<String, String>();
    }

}
