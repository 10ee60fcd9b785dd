/*
 * Node of the parsed XML tree, holding a tag name, attributes, a text body, ordered children and a
 * parent link. Lookups that find nothing return the shared empty NULL_TAG, whose body is "" and
 * which has no children. This lets a path such as getChild("a").getChild("b").getBody() give ""
 * instead of failing when a tag is missing.
 */
package com.draratro.scalar.webapi.client;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class XMLTagItem
{
  /**
   * Shared sentinel used for "no such tag". Callers compare against it by reference.
   */
  static final XMLTagItem NULL_TAG = new XMLTagItem();
  private XMLTagItem mParent = null;

  private String mTagName = null;

  private LinkedList mChildList = new LinkedList();

  private Map mAttributeMap = new HashMap();

  /**
   * Starts as "", so a tag without text reads as empty, not null.
   */
  private String mBody = "";

  XMLTagItem()
  {
  }

  String getAttribute(String name, String defaultValue)
  {
    String value = (String)mAttributeMap.get(name);
    if (value != null) {
      defaultValue = value;
    }

    return defaultValue;
  }

  /**
   * Parses the body as a decimal int. An empty body gives defaultValue, and a non-numeric body
   * makes Integer.valueOf throw NumberFormatException.
   */
  int getBody(int defaultValue)
  {
    int body;
    if (!TextUtils.isEmpty(mBody))
      body = Integer.valueOf(mBody).intValue();
    else
      body = defaultValue;
    return body;
  }

  String getBody()
  {
    return mBody;
  }

  /**
   * Returns the first child with this exact name, in document order.
   */
  XMLTagItem getChild(String name)
  {
    Iterator iterator = mChildList.iterator();
    while (iterator.hasNext()) {
      XMLTagItem item = (XMLTagItem)iterator.next();
      if (item.getName().equals(name)) {
        return item;
      }
    }
    return NULL_TAG;
  }

  /**
   * Always returns a new list, which is empty when no child matches.
   */
  List getChildList(String name) {
    ArrayList children = new ArrayList();
    Iterator iterator = mChildList.iterator();
    while (iterator.hasNext()) {
      XMLTagItem item = (XMLTagItem)iterator.next();
      if (item.getName().equals(name)) {
        children.add(item);
      }
    }
    return children;
  }

  String getName() {
    return mTagName;
  }

  XMLTagItem getParent() {
    return mParent;
  }

  void putAttribute(String name, String value) {
    mAttributeMap.put(name, value);
  }

  /**
   * Also sets the back link to this node, which the parser follows when an element closes.
   */
  void putChild(XMLTagItem child) {
    mChildList.add(child);
    child.setParent(this);
  }

  void setBody(String body) {
    mBody = body;
  }

  void setName(String tagName) {
    mTagName = tagName;
  }

  void setParent(XMLTagItem parent) {
    mParent = parent;
  }
}
