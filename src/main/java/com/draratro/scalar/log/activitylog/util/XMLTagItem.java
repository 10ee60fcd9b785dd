/*
 * Node of a parsed XML tree holding a tag name, attributes, text and ordered children. One shared
 * EMPTY_ITEM, returned by empty(), stands for "no node" and is each new node's parent until
 * addChild links it.
 */
package com.draratro.scalar.log.activitylog.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class XMLTagItem {
    private static final XMLTagItem EMPTY_ITEM = new XMLTagItem();
    private static final String TAG = XMLTagItem.class.getSimpleName();
    protected Map<String, String> attributes = new HashMap<>();
    protected LinkedList<XMLTagItem> children = new LinkedList<>();
    protected XMLTagItem parent = empty();
    protected String tagName;
    protected String text = "";

    public static XMLTagItem empty() {
        return EMPTY_ITEM;
    }

    /**
     * Also links the child back to this node, which lets XMLParser step upward on an end tag.
     */
    public void addChild(XMLTagItem child) {
        this.children.add(child);
        child.setParent(this);
    }

    public void putAttribute(String key, String value) {
        this.attributes.put(key, value);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setName(String tagName) {
        this.tagName = tagName;
    }

    public void setParent(XMLTagItem parent) {
        this.parent = parent;
    }

    public XMLTagItem getParent() {
        return this.parent;
    }

    public String getName() {
        return this.tagName;
    }

    /**
     * Returns defaultValue for a missing key and also for a key stored with a null value.
     */
    public String getAttribute(String key, String defaultValue) {
        String value = this.attributes.get(key);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Matches names exactly, case included, among direct children only and in document order. A
     * new list is returned even when nothing matches.
     */
    public List<XMLTagItem> getChildrenByName(String name) {
        List<XMLTagItem> itemList = new ArrayList<>();
        for (XMLTagItem currentItem : this.children) {
            if (currentItem.getName().equals(name)) {
                itemList.add(currentItem);
            }
        }
        return itemList;
    }
}
