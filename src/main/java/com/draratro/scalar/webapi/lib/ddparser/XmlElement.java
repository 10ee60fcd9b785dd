/*
 * Mutable node of the small tree XmlParser builds: a tag name, the latest text, ordered children
 * and a link to the parent. Lookups compare names exactly, prefix included, and scan children in
 * document order.
 */
package com.draratro.scalar.webapi.lib.ddparser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class XmlElement {

    private final String name;
    private String text;
    private final List<XmlElement> children;
    private XmlElement parent;

    XmlElement(String name) {
        // Starts empty so an element without text content yields an empty string.
        this.text = "";
        this.children = new LinkedList<XmlElement>();
        this.parent = null;
        this.name = name;
    }

    /**
     * Setting the parent link here is what lets XmlParser climb back on each end tag.
     */
    void addChild(XmlElement e) {
        children.add(e);
        e.setParent(this);
    }

    boolean hasChild(String childName) {
        for (XmlElement e : children) {
            if (e.getName().equals(childName)) {
                return true;
            }
        }
        return false;
    }

    List<XmlElement> getChildren(String childName) {
        List<XmlElement> out = new ArrayList<XmlElement>();
        for (XmlElement e : children) {
            if (e.getName().equals(childName)) {
                out.add(e);
            }
        }
        return out;
    }

    /**
     * Returns the first match; unlike hasChild and getChildren, absence throws NotFoundException,
     * which the parsers use to reject a description.
     */
    XmlElement getChild(String name) throws NotFoundException {
        for (XmlElement e : children) {
            if (e.getName().equals(name)) {
                return e;
            }
        }
        throw new NotFoundException(name + " is missing");
    }

    XmlElement getParent() {
        return parent;
    }

    String getName() {
        return name;
    }

    String getText() {
        return this.text;
    }

    void setParent(XmlElement parent) {
        this.parent = parent;
    }

    void setText(String text) {
        this.text = text;
    }
}
