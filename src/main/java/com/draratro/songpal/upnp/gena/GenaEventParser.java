/*
 * Reads a GENA notification body as UTF-8 and collects each property element's child into a
 * GenaEvent. The main loop walks the whole document. At each "property" start tag, parseProperty
 * consumes that element's children through XmlParserUtils.parseChildren, taking the child's tag
 * name as the property name and its text as the value.
 */
package com.draratro.songpal.upnp.gena;

import com.draratro.songpal.upnp.XmlParserUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class GenaEventParser {

    /* package */ static GenaEvent parse(final InputStream source) throws IOException, XmlPullParserException {
        final GenaEvent event = new GenaEvent();
        final XmlPullParser parser = XmlParserUtils.newPullParser();
        parser.setInput(source, "UTF-8");
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                switch (parser.getName()) {
                case "property":
                    final String[] property = parseProperty(parser);
                    if (property != null) {
                        event.putValue(property[0], property[1]);
                    }
                    break;
                default:
                    // ignored
                }
            }
            // Advances after every event, including after parseProperty has already consumed the
            // property element's children.
            parser.next();
        }
        return event;
    }

    private static String[] parseProperty(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Filled in by the handler; when a property has several children, only the last one is
        // kept.
        final String[] parts = new String[2];
        if (XmlParserUtils.parseChildren(parser, "property", new XmlParserUtils.TagHandler() {
            @Override
            public void handleTag(final String name, final XmlPullParser parser) throws IOException, XmlPullParserException {
                switch (name) {
                case "property":
                    // The enclosing property tag is skipped so it is never stored as a value name.
                    break;
                default:
                    parts[0] = name;
                    parts[1] = XmlParserUtils.getTextOrDefault(parser, "");
                }
            }
        })) {
            return parts;
        }
        // A false result from parseChildren gives null, which the caller skips.
        return null;
    }

}
