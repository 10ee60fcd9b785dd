/*
 * Turns an XML string into an XmlElement tree by walking an XmlPull parser's event stream once.
 * Start tags create a child of the open element and descend, text replaces that element's text,
 * and end tags climb to the parent; other events are skipped. Parser and I/O errors are rethrown
 * as XmlFormatException, and null input is rejected.
 */
package com.draratro.scalar.webapi.lib.ddparser;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

final class XmlParser {

    static XmlElement parse(String src) throws XmlFormatException {
        if (src == null) {
            throw new IllegalArgumentException("Null argument is not allowed.");
        }
        try {
            // A new factory and parser per call means no state is shared between calls.
            final XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(src));
            return buildTree(parser);
        } catch (XmlPullParserException e) {
            throw new XmlFormatException(e.getMessage());
        } catch (IOException e) {
            throw new XmlFormatException(e.getMessage());
        }
    }

    /**
     *
     * @param parser Parser positioned at the start of the XML description
     * @return The first element of the document.
     * @throws XmlFormatException when text or an end tag appears before any tag, or the document is empty
     * @throws IOException
     * @throws XmlPullParserException
     */
    private static XmlElement buildTree(XmlPullParser parser) throws XmlFormatException, IOException, XmlPullParserException {
        XmlElement current = null;
        XmlElement root = null;
        /*
         * DOM building state machine
         */
        for (int eventType = parser.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    final XmlElement newElement = new XmlElement(parser.getName());
                    // A null current means no element is open, so the new element becomes root;
                    // otherwise it nests under the open one.
                    if (current == null) {
                        root = newElement;
                    } else {
                        current.addChild(newElement);
                    }
                    current = newElement;
                    break;
                case XmlPullParser.TEXT:
                    if (current == null) {
                        throw new XmlFormatException("Text before tag");
                    }
                    // Text replaces rather than appends: for an element x holding text a, then an
                    // empty child y, then text c, x ends with text c because the later event
                    // overwrites the first.
                    current.setText(parser.getText());
                    break;
                case XmlPullParser.END_TAG:
                    if (current == null) {
                        throw new XmlFormatException("End before tag");
                    }
                    // Closing the root sets current back to null through its null parent link.
                    current = current.getParent();
                    break;
                default:
                    // ignore other event types
                    break;
            }
        }
        /*
         * Validate DOM
         */
        if (root == null) {
            throw new XmlFormatException("Empty document");
        }
        return root;
    }
}
