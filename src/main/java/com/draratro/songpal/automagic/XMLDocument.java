/*
 * Builds an XMLNode tree from UTF-8 XML bytes with an XmlPullParser. parseEvents walks every
 * token, and the element handlers move a cursor (current) down into each new element and back up
 * to its parent on close, so each element is attached to the one still open. The first element
 * becomes root. fromBytes hands back the document only when parsing succeeds, so a null result
 * means the bytes could not be parsed.
 */
package com.draratro.songpal.automagic;

import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class XMLDocument {
    private static final String TAG = XMLDocument.class.getSimpleName();
    private XMLNode root;
    private XMLNode current;
    /**
     * Returns null rather than a partly built tree when parseBytes reports failure.
     */
    static XMLDocument fromBytes(final byte[] bytes) {
        XMLDocument doc = new XMLDocument();
        if (doc.parseBytes(bytes)) {
            return doc;
        }
        return null;
    }

    private void startDocument(final XmlPullParser xml) {
        root = null;
        current = null;
    }
    private void resetCurrent(final XmlPullParser xml) {
        current = null;
    }
    private void startElement(final XmlPullParser xml) {
        String name = xml.getName();
        HashMap<String, String> attr = new HashMap<String, String>();
        for (int i = 0; i < xml.getAttributeCount(); i++) {
            attr.put(xml.getAttributeName(i), xml.getAttributeValue(i));
        }
        XMLNode element = new XMLNode(name, attr);
        // Only the first start tag sets root; every later element becomes a descendant through the
        // cursor.
        if (root == null) root = element;
        if (current != null) current.addChild(element);
        current = element;
    }
    private void appendText(final XmlPullParser xml) {
        current.appendText(xml.getText());
    }
    private void appendCData(final XmlPullParser xml) {
        // CDATA goes into the byte content, not the text string, encoded with the platform default
        // charset by getBytes().
        current.appendContent(xml.getText().getBytes());
    }
    private void endElement(final XmlPullParser xml) {
        // Closing a tag moves the cursor back to the parent, so closing root leaves it null.
        current = current.getParent();
    }
    private void parseEvents(final XmlPullParser xml) throws IOException, XmlPullParserException{
        int event = xml.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    startDocument(xml);
                    break;

                case XmlPullParser.START_TAG:
                    startElement(xml);
                    break;

                case XmlPullParser.END_TAG:
                    endElement(xml);
                    break;
                case XmlPullParser.TEXT:
                    appendText(xml);
                    break;

                case XmlPullParser.CDSECT:
                    appendCData(xml);
                    break;
            }
            // nextToken, unlike next, reports CDATA sections as CDSECT events instead of merging
            // them into TEXT, which keeps appendCData reachable.
            event = xml.nextToken();
        }
        resetCurrent(xml);

    }

    public XMLNode getRoot() {
        return root;
    }

    public boolean parseBytes(final byte[] bytes) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xml = factory.newPullParser();
            // The parser is given a Reader over this decoded string, so the input bytes must be
            // UTF-8 whatever encoding the XML declares.
            String xmlString = new String(bytes, "UTF-8");
            // Logs the whole decoded document at debug level.
            SpLog.debug(TAG, xmlString);
            xml.setInput(new StringReader(xmlString));
            parseEvents(xml);
        } catch (IOException | XmlPullParserException e) {
            SpLog.error(TAG, "XMLDocument parse error. ", e);
            return false;
        }
        return true;
    }
}
