package com.draratro.huey.dlna.util;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomUtil {

	/**
	 * Retrieve list of text value(s) associated with the specified tag(s).
	 *
	 * Text value(s) are taken directly from the character node(s) associated with the node contained by the specified tag(s).
	 *
	 * @param doc		XML document containing the specified tag(s).
	 * @param tagName	Tag name of the tag to retrieve.
	 * @return			Array of text values associated with specified tag or <code>null</code> when no tag found or an argument is <code>null</code>.
	 */
	public static String[] getNodeValuesByTagName ( Document doc, String tagName ) {
		// A null argument gives null, the same as when no tag matches.
		if (doc == null || tagName == null) return null;

		// Retrieve list of nodes.
		NodeList nodeList = doc.getElementsByTagName( tagName );

		int length = nodeList.getLength();
		// Returns null rather than an empty array when nothing matches, so callers must check for
		// null.
		if (length == 0) return null;

		// Retrieve text list.
		String[] textList = new String[length];
		for (int i = 0; i < length; i ++) {
			// Each entry is the concatenated text of all descendants of the matched element.
			textList[i] = getTextValue( nodeList.item(i) );
		}

		return textList;
	}

	/**
	 * Retrieve text associated with a node.
	 *
	 * Text is taken directly from the character node(s) contained by the node.
	 *
	 * @param node		Node containing the text.
	 * @return			String of text value of node or <code>null</code> if node is <code>null</code> or the node type isn't that of an element, text or CDATA section.
	 */
	public static String getTextValue ( Node node ) {
		String text = null;
		if (node == null) return text;

		NodeList childNodes;
		Node childNode;

		switch (node.getNodeType()) {
		  case Node.ELEMENT_NODE:
			  StringBuffer textBuf = new StringBuffer();
			  childNodes = node.getChildNodes();
			  for (int i = 0; i < childNodes.getLength(); i ++) {
				  childNode = childNodes.item(i);
				  // Recursion flattens nested elements, so <a>x<b>y</b>z</a> yields "xyz".
				  String childText = getTextValue(childNode);
				  if (childText != null) textBuf.append( childText );
			  }
			  text = textBuf.toString();
			  break;

		  case Node.TEXT_NODE:
		  case Node.CDATA_SECTION_NODE:
			  text = node.getNodeValue();
			  break;

		  // Node types other than element, text and CDATA section give null.
		  default:
			  break;
		}

		return text;
	}

}
