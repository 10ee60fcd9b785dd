/*
 * Turns XML from an app resource, a string, or an XmlPullParser into a tree of XMLTagItem objects.
 * The resource and string overloads both hand their parser to the pull-parser overload, which
 * walks the events once. Any failure gives the shared NULL_TAG instead of a partial tree, so
 * callers can keep chaining lookups without null checks.
 */
package com.draratro.scalar.webapi.client;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class XMLParser
{
  private static final String TAG = XMLParser.class.getSimpleName();

  private XMLParser()
  {
  }

  static XMLTagItem parseXML(Resources resources, int resId)
  {
    // The parser is closed in finally, even if parsing throws an unchecked exception.
    XmlResourceParser parser = resources.getXml(resId);
    try {
      return parseXML(parser);
    } finally {
      parser.close();
    }
  }

  /**
   * Both empty input and input without the searched-for character are logged and return NULL_TAG,
   * without creating a parser.
   */
  static XMLTagItem parseXML(String xml)
  {
    if (TextUtils.isEmpty(xml)) {
      ScalarLogger.e(TAG, "xml input is null.");
      return XMLTagItem.NULL_TAG;
    }if (xml.indexOf(60) < 0) {
      ScalarLogger.e(TAG, "cannnot find start tag.");
      return XMLTagItem.NULL_TAG;
    }
    try {
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(new StringReader(xml));

      return parseXML(parser);
    } catch (XmlPullParserException e) {
      ScalarLogger.e(TAG, "xml parser XmlPullParserException occured! ");
    }
    return XMLTagItem.NULL_TAG;
  }

  // Builds a tag tree from the parser events and returns its root.
  static XMLTagItem parseXML(XmlPullParser parser)
  {
    XMLTagItem root = XMLTagItem.NULL_TAG;
    XMLTagItem current = XMLTagItem.NULL_TAG;
    try
    {
      while (true) {
        // Attributes are copied right after the element opens, while the parser still sits on its
        // start tag.
        int eventType = parser.next();
        switch (eventType) {
        case XmlPullParser.START_TAG:
          XMLTagItem item = new XMLTagItem();
          item.setName(parser.getName());
          // The first element becomes the root. Every later element is attached to the element
          // still open, so nesting follows the document.
          if (current == XMLTagItem.NULL_TAG) {
            root = item;
          }
          else {
            current.putChild(item);
          }

          for (int i = 0; i < parser.getAttributeCount(); i++) {
            item.putAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
          }
          current = item;

          break;
        case XmlPullParser.END_TAG:
          current = current.getParent();
          break;
        case XmlPullParser.TEXT:
          // Each text event replaces the open element's body, so only the last text run inside an
          // element is kept.
          current.setBody(parser.getText());
          break;
        case XmlPullParser.END_DOCUMENT:
          return root;
        default:
          break;
        }
      }
    } catch (XmlPullParserException e) {
      ScalarLogger.e(TAG, "xml parser XmlPullParserException occured! ");
    } catch (IOException e) {
      ScalarLogger.e(TAG, "xml parser IOException occured! ");
    }
    return XMLTagItem.NULL_TAG;
  }
}
