/*
 * A mutable node of a parsed XML tree holding a tag name, attributes, text, an ordered list of
 * children and a link to its parent. The shared EMPTY node serves as a "none" result. It is the
 * default parent, what getChild returns when nothing matches, and what XMLParser returns on
 * failure.
 */
package com.draratro.songpal.upnp.meta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class XMLTagItem {
    /**
     * EMPTY's own parent is null, because the field initializer reads EMPTY while it is still
     * being constructed, and its name is null.
     */
    public static final XMLTagItem EMPTY = new XMLTagItem();

    /**
     *    - tag name
     *         - children
     *         - attributes
     *         - text
     */
    protected String name;
    protected XMLTagItem parent = XMLTagItem.EMPTY;
    protected LinkedList<XMLTagItem> children;
    protected Map<String, String> attributes;
    protected String text;


    public XMLTagItem() {
        children = new LinkedList<XMLTagItem>();
        attributes = new HashMap<String, String>();
        text = "";
    }

    /**
     * get attribute value of key. if not exist, return default value.
     */
    public String getAttribute(String key, String defaultValue) {
        String attribute = attributes.get(key);
        if (attribute == null) {
            attribute = defaultValue;
        }
        return attribute;
    }

    public String getText() {
        return text;
    }

    public XMLTagItem getChild(String name) {
        for (XMLTagItem child : children) {
            // Matching is exact and case-sensitive, and the first child in insertion order wins.
            if (child.getName().equals(name)) {
                return child;
            }
        }
        return XMLTagItem.EMPTY;
    }

    public List<XMLTagItem> getChildren() {
        // Returns the internal list itself, so changes through it alter this node.
        return children;
    }

    /**
     * get direct children of element with the given name.
     * @param name tag name
     * @return matching children
     */
    public List<XMLTagItem> getChildrenNamed(String name) {
        List<XMLTagItem> children = new ArrayList<XMLTagItem>();
        for (XMLTagItem child : this.children) {
            if (child.getName().equals(name)) {
                children.add(child);
            }
        }
        return children;
    }

    public String getName() {
        return name;
    }

    public XMLTagItem getParent() {
        return parent;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void addChild(XMLTagItem child) {
        // Only addChild keeps both links in step, since setParent alone does not add the node to
        // the parent's list.
        children.add(child);
        child.setParent(this);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(XMLTagItem parent) {
        this.parent = parent;
    }

}
