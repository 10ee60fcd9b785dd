/*
 * Turns an XML string into a tree of XMLTagItem nodes using a pull parser from XmlParserUtils.
 * Both entry points reject null input, or input with no '<', before parsing. parse explicitly
 * turns namespace processing off, while parseWithoutNamespaces keeps the new parser's setting.
 * Both hand the parser to buildTree, which walks its events. Every failure is logged and yields
 * the shared XMLTagItem.EMPTY instead of null or an exception.
 */
package com.draratro.songpal.upnp.meta;

import com.draratro.songpal.upnp.XmlParserUtils;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLParser {
    private static final String TAG = XMLParser.class.getSimpleName();

    /**
     * Parse XML string and return XMLTagItem
     *
     * @param input input XML string
     * @return XMLTagItem of the top-level tag
     */
    public static XMLTagItem parse(String input) {
        if (input == null) {
            SpLog.error(TAG, "xml input is null.");
            return XMLTagItem.EMPTY;
        }

        if (input.indexOf('<') < 0) {
            SpLog.error(TAG, "Could not find start tag." + input);
            return XMLTagItem.EMPTY;
        }

        try {
            XmlPullParser xpp = XmlParserUtils.newPullParser();
            // With namespace processing off, getName returns raw names such as "dc:title", and
            // xmlns declarations come through as ordinary attributes.
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xpp.setInput(new StringReader(input));
            return buildTree(xpp);
        } catch (XmlPullParserException e) {
            SpLog.error(TAG, "xml parser XmlPullParserException occured! ");
            return XMLTagItem.EMPTY;
        }
    }

    /**
     * Parse XML string that contains no namespace, and return XMLTagItem
     *
     * @param input input XML string that contains no namespace
     * @return XMLTagItem of the top-level tag
     */
    public static XMLTagItem parseWithoutNamespaces(String input) {
        if (input == null) {
            SpLog.error(TAG, "xml input is null.");
            return XMLTagItem.EMPTY;
        }

        if (input.indexOf('<') < 0) {
            SpLog.error(TAG, "cannnot find start tag.");
            return XMLTagItem.EMPTY;
        }

        try {
            XmlPullParser xpp = XmlParserUtils.newPullParser();
            xpp.setInput(new StringReader(input));
            return buildTree(xpp);
        } catch (XmlPullParserException e) {
            SpLog.error(TAG, "xml parser XmlPullParserException occured! ");
            return XMLTagItem.EMPTY;
        }
    }

    /**
     * Build a tree of XMLTagItem from the parser's events.
     *
     * @param xpp parser with input set
     * @return XMLTagItem of the top-level tag, or XMLTagItem.EMPTY on error
     */
    public static XMLTagItem buildTree(XmlPullParser xpp) {
        // currentNode equal to EMPTY means no element is open. The first START_TAG then becomes
        // the root, and later ones are added as children of the open node.
        XMLTagItem currentNode = XMLTagItem.EMPTY;
        XMLTagItem rootNode = currentNode;

        String text = null;
        int event = -1;

        try {
            while ((event = xpp.next()) != XmlPullParser.END_DOCUMENT) {
                XMLTagItem constructingNode;
                switch (event) {
                    case XmlPullParser.START_TAG:
                        constructingNode = new XMLTagItem();
                        constructingNode.setName(xpp.getName());

                        if (currentNode == XMLTagItem.EMPTY) {
                            rootNode = constructingNode;
                        } else {
                            currentNode.addChild(constructingNode);
                        }

                        //read attribute to associate with this node.
                        int attrNum = xpp.getAttributeCount();
                        for (int i = 0; i < attrNum; i++) {
                            constructingNode.setAttribute(xpp.getAttributeName(i), xpp.getAttributeValue(i));
                        }
                        // Descends so the text and children that follow attach to this node.
                        currentNode = constructingNode;
                        break;

                    case XmlPullParser.TEXT:
                        constructingNode = currentNode;
                        text = xpp.getText();
                        // setText replaces. When text is split by child elements, only the last
                        // run is kept, and whitespace between child tags counts as text too.
                        constructingNode.setText(text);
                        break;
                    case XmlPullParser.END_TAG:
                        // A node never given a parent has EMPTY as parent, so closing the root
                        // returns currentNode to EMPTY.
                        currentNode = currentNode.getParent();
                        break;
                }
            }
            return rootNode;
        } catch (XmlPullParserException e) {
            SpLog.error(TAG, "xml parser XmlPullParserException occured! ");
            return XMLTagItem.EMPTY;
        } catch (IOException e) {
            SpLog.error(XMLParser.class.getSimpleName(), "xml parser IOException occured! ");
            return XMLTagItem.EMPTY;
        }
    }

}
