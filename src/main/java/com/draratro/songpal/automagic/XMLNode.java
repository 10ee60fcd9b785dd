/*
 * A mutable element node in the tree built by XMLDocument, holding a name, an attribute map, a
 * parent link, accumulated text, accumulated CDATA bytes and ordered children. addChild sets the
 * parent link that XMLDocument follows back up on each end tag. The lookup methods match child
 * names exactly and case-sensitively, in insertion order.
 */
package com.draratro.songpal.automagic;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class XMLNode {
    private String name;
    private HashMap<String, String> attributes;
    private XMLNode parent = null;
    private String text = "";
    private byte[] content;
    private List<XMLNode> children;

    public XMLNode(String name, HashMap<String, String> attributes) {
        this.content = new byte[0];
        this.children = new ArrayList<>();
        this.name = name;
        this.attributes = attributes;
    }

    public void appendText(String s) {
        text += s;
    }

    public void addChild(XMLNode child) {
        if (children == null) children = new ArrayList<>();
        child.parent = this;
        children.add(child);
    }
    /**
     * Each call copies the existing content plus the new data into a fresh array, so several CDATA
     * sections in one element are concatenated in order.
     */
    public void appendContent(byte[] data) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(content, 0, content.length);
        stream.write(data, 0, data.length);
        content = stream.toByteArray();
    }

    /**
     * Only the upper bound is checked, so a negative index throws from the list.
     */
    public XMLNode getChildAt(int index) {
        if (index < children.size()) return children.get(index);
        return null;
    }
    /**
     * nth is zero-based among children with this name. For example, with children A, B, A,
     * getNthChild("A", 1) skips the first A (found becomes 1), ignores B, and returns the third
     * child.
     */
    public XMLNode getNthChild(String name, int nth) {
        int found = 0;
        for (XMLNode child : children) {
            if (child.name.equals(name)) {
                if (found == nth) {
                    return child;
                } else {
                    found += 1;
                }
            }
        }
        return null;
    }
    public List<XMLNode> getChildren(String name) {
        List<XMLNode> newChildren = new ArrayList<>();
        for (XMLNode node: children) {
            if (node.name.equals(name)) {
                newChildren.add(node);
            }
        }
        return newChildren;
    }

    public XMLNode findChild(String name) {
        for (XMLNode child : children) {
            if (child.name.equals(name)) return child;
        }
        return null;
    }

    /**
     * Returns the map passed to the constructor itself, so changes through it affect this node.
     */
    public HashMap<String, String> getAttributes() {
        return attributes;
    }

    public byte[] getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public XMLNode getParent() {
        return parent;
    }

    public String getText() {
        return text;
    }

    public int countChildren(String name) {
        int cnt = 0;
        for (XMLNode node : children) {
            if (node.name.equals(name)) {
                cnt += 1;
            }
        }
        return cnt;
    }
}
