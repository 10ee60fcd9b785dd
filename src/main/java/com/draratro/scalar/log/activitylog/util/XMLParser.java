/*
 * Parses an XML string into a tree of XMLTagItem nodes with Android's pull parser. parse rejects
 * null input and text with no '<'; parseTags then walks the events, keeping the currently open
 * element as state. A start tag becomes the root or a child of state, then becomes the new state,
 * and an end tag moves state back to its parent. Bad input and parser errors return the shared
 * XMLTagItem.empty() sentinel instead of null.
 */
package com.draratro.scalar.log.activitylog.util;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLParser {
    private static final String tag = XMLParser.class.getSimpleName();

    private XMLParser() {
    }

    public static XMLTagItem parse(String xml) {
        if (xml == null) {
            DevLog.error(tag, "xml input is null.");
            return XMLTagItem.empty();
        } else if (xml.indexOf(60) < 0) {
            DevLog.error(tag, "cannnot find start tag.");
            return XMLTagItem.empty();
        } else {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(xml));
                return parseTags(parser);
            } catch (XmlPullParserException e) {
                DevLog.error(tag, "xml parser XmlPullParserException occured! ");
                return XMLTagItem.empty();
            }
        }
    }

    public static XMLTagItem parseTags(XmlPullParser parser) {
        XMLTagItem root = XMLTagItem.empty();
        boolean completed = false;
        try {
            XMLTagItem state = XMLTagItem.empty();
            while (!completed) {
                // Event types: 0 START_DOCUMENT, 1 END_DOCUMENT, 2 START_TAG, 3 END_TAG, 4 TEXT
                switch (parser.next()) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        completed = true;
                        break;
                    case XmlPullParser.START_TAG:
                        XMLTagItem newItem = new XMLTagItem();
                        newItem.setName(parser.getName());
                        // XMLTagItem does not override equals, so this is an identity check
                        // against the sentinel. state is the sentinel before the first start tag
                        // and again after the root closes, because the root's parent stays
                        // empty().
                        if (state.equals(XMLTagItem.empty())) {
                            root = newItem;
                        } else {
                            state.addChild(newItem);
                        }
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            newItem.putAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                        state = newItem;
                        break;
                    case XmlPullParser.END_TAG:
                        state = state.getParent();
                        break;
                    case XmlPullParser.TEXT:
                        // Each TEXT event replaces the open element's text, so only the last chunk
                        // is kept: in "<a>x<b/>y</a>", a keeps "y".
                        state.setText(parser.getText());
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            DevLog.error(tag, "xml parser XmlPullParserException occured! ");
            return XMLTagItem.empty();
        } catch (IOException e) {
            DevLog.error(tag, "xml parser IOException occured! ");
            return XMLTagItem.empty();
        }
        return root;
    }
}
