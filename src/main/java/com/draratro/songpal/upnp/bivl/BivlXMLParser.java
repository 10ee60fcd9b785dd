/*
 * Turns a BIVL XML string into a tree of BivlItem nodes using an XmlPullParser. parse prepares the
 * text and the parser, and parseTokens walks the parser events: each start tag is attached as a
 * child of the currently open item, and each end tag climbs back up through the parent link.
 * Failures are logged and reported as BivlItem.EMPTY, which callers compare against to detect that
 * nothing was parsed.
 */
package com.draratro.songpal.upnp.bivl;

import com.draratro.songpal.upnp.XmlParserUtils;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BivlXMLParser {
    public static final String TAG = BivlXMLParser.class.getSimpleName();

    /**
     * Parses the XML received as string into a tree of {@link BivlItem} instances.
     *
     * @param aXml the xml as string
     * @return the root item, or {@code BivlItem.EMPTY} if parsing fails
     */
    public static BivlItem parse(String aXml) {

        // A null input, or one containing no '<', returns EMPTY without creating a parser; only
        // the second case is logged.
        if(aXml == null){
            return BivlItem.EMPTY;
        }

        if(aXml.indexOf('<') < 0){
            SpLog.error(TAG, "cannnot find start tag.");
            return BivlItem.EMPTY;
        }

        // Newlines become spaces, and a leading "BIVL:" prefix is cut off, so "BIVL:<oplist/>"
        // reaches the parser as "<oplist/>".
        String xml = aXml.replace("\n", " ");
        if (xml.indexOf("BIVL:") == 0)
            xml = xml.substring(5);

        BivlItem rootItem = BivlItem.EMPTY;
        try {
            XmlPullParser parser = XmlParserUtils.newPullParser();
            parser.setInput(new StringReader(xml));

            // IOExceptions are handled inside parseTokens, so only parser setup errors reach the
            // catch below.
            rootItem = parseTokens(parser);

        } catch (XmlPullParserException e) {
            SpLog.error(TAG, "xml parser XmlPullParserException occured! ");
        }

        return rootItem;
    }

    public static BivlItem parseTokens(XmlPullParser parser) {
        int type;
        // prevItem is the innermost open element; while it is still EMPTY, the next start tag
        // becomes the root.
        BivlItem prevItem = BivlItem.EMPTY;
        BivlItem item;
        BivlItem result = BivlItem.EMPTY;
        try {
            while ((type=parser.next()) != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                case XmlPullParser.START_TAG: {
                    item = new BivlItem();
                    item.setName(parser.getName());

                    if (prevItem == BivlItem.EMPTY) {
                        result = item;
                    } else {
                        prevItem.addChild(item);
                    }

                    String attValue;
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        // Attribute values are run through unescapeXml after the parser has read
                        // them.
                        attValue = BivlItem.unescapeXml(parser.getAttributeValue(i));
                        item.setAttribute(parser.getAttributeName(i), attValue);
                    }
                    prevItem = item;
                    break;
                }
                case XmlPullParser.END_TAG:
                    prevItem = prevItem.getParent();
                    break;

                case XmlPullParser.TEXT:
                    // Each TEXT event replaces the item's text, so an element keeps only its last
                    // text segment.
                    prevItem.setText(parser.getText());
                    break;
                }
            }
        } catch (XmlPullParserException e) {
            SpLog.error(TAG, "xml parser XmlPullParserException occured! ");
            // An error in the middle of the stream discards the partly built tree.
            return BivlItem.EMPTY;
        } catch (IOException e) {
            SpLog.error(TAG, "xml parser IOException occured! ");
            return BivlItem.EMPTY;
        }

        return result;
    }
}
