package com.draratro.songpal.upnp.bivl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A node of a parsed BIVL XML tree: tag name, attributes, either text or child items, and a link
 * back to the parent.
 */
public class BivlItem {
    /**
     * Returned by lookups and the parser in place of null. Callers test for it with equals, so any
     * item with no name, text, children, attributes or parent also counts as EMPTY.
     */
    public static final BivlItem EMPTY = new BivlItem();

    protected BivlItem parent;
    protected String name;
    protected String text; // only valid for tags without child items, the text content of the tag
    protected List<BivlItem> children = new ArrayList<>();
    protected Map<String, String> attributes = new HashMap<>();

    /**
     * "&" is replaced first so the ampersands added by the later entities are not escaped again;
     * "<" becomes "&lt;", not "&amp;lt;".
     */
    public static String escapeXml(String item) {
        return item.replace("&", "&amp;").replace("\"", "&quot;")
                .replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * "&amp;" is undone last so that "&amp;lt;" yields the literal "&lt;" rather than "<".
     */
    public static String unescapeXml(String item) {
        return item.replace("&gt;", ">").replace("&lt;", "<")
                .replace("&quot;", "\"").replace("&amp;", "&");
    }

    /**
     * Gets an attribute with the specified name.
     *
     * @param aName the name of the attribute
     * @return the attribute value
     */
    public String getAttribute(String aName) {
        return this.attributes.get(aName);
    }

    /**
     * Sets an attribute value giving the attribute name.
     *
     * @param aName  attribute name
     * @param aValue attribute value
     */
    public void setAttribute(String aName, String aValue) {
        this.attributes.put(aName, aValue);
    }

    /**
     * Returns a list of attribute names.
     *
     * @return a list of attribute names
     */
    public String[] getAttributeNames() {
        // The order follows HashMap iteration, not insertion order.
        return this.attributes.keySet().toArray(new String[this.attributes.keySet().size()]);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Two items are equal only when all five fields match, and the parent is compared by its
        // name only.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BivlItem other = (BivlItem) obj;
        if (attributes == null) {
            if (other.attributes != null)
                return false;
        } else if (!attributes.equals(other.attributes))
            return false;
        if (text == null) {
            if (other.text != null)
                return false;
        } else if (!text.equals(other.text))
            return false;
        if (children == null) {
            if (other.children != null)
                return false;
        } else if (!children.equals(other.children))
            return false;
        if (parent == null) {
            if (other.parent != null)
                return false;
        } else if (other.parent == null || !Objects.equals(parent.name, other.parent.name))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    /**
     * Gets the text content of the item.
     *
     * @return the text content
     */
    public String getText() {
        return this.text;
    }

    /**
     * Sets the text content of the item.
     *
     * @param aText the text content
     */
    public void setText(String aText) {
        this.text = aText;
    }

    /**
     * Add a child item.
     *
     * @param aItem the child item to add
     */
    public void addChild(BivlItem aItem) {
        children.add(aItem);
        // The parent link is set after adding. An item added to a second parent points only to the
        // last one but stays in both child lists.
        aItem.setParent(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal items hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((attributes == null) ? 0 : attributes.hashCode());
        result = prime * result + ((text == null) ? 0 : text.hashCode());
        result = prime * result + ((children == null) ? 0 : children.hashCode());
        result = prime * result + ((parent == null) ? 0 : Objects.hashCode(parent.name));
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    /**
     * Gets child items.
     *
     * @return list of child items
     */
    public List<BivlItem> getChildren() {
        // This is the live list. Adding through it does not set the child's parent; use addChild
        // for that.
        return this.children;
    }

    /**
     * Gets child items for the given name.
     *
     * @param aItemName name of the child items to retrieve
     * @return List of child items mathing the given name
     */
    public List<BivlItem> getChildrenByName(String aItemName) {
        List<BivlItem> result = new ArrayList<BivlItem>();

        // aItemName must not be null. Children without a name never match.
        for (BivlItem i : this.children)
            if (aItemName.equals(i.getName()))
                result.add(i);

        return result;
    }

    /**
     * Gets a child item.
     *
     * @param aItemName name of the child items to retrieve
     * @return the first child matching the name or {@code BivlItem.EMPTY} if not found
     */
    public BivlItem getChild(String aItemName) {
        // Only the first match is returned.
        for (BivlItem i : this.children) {
            if (aItemName.equals(i.getName())) {
                return i;
            }
        }

        // Returning EMPTY lets callers chain getChild(...).getText(), which then gives null.
        return BivlItem.EMPTY;
    }

    /**
     * Gets the parent item.
     *
     * @return the parent item
     */
    public BivlItem getParent() {
        return parent;
    }

    /**
     * Sets the parent of this item.
     *
     * @param aParent parent item
     */
    public void setParent(BivlItem aParent) {
        parent = aParent;
    }

    /**
     * Gets the name of this item.
     *
     * @return name of this item
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of this item.
     *
     * @param aName name of this item
     */
    public void setName(String aName) {
        name = aName;
    }

    /**
     * Writes out this object as XML document.
     *
     * @return the xml document as string
     */
    public String toXml() {
        // EMPTY and nameless items are written as a single space rather than a tag, so a missing
        // child adds only a blank to its parent's output.
        if (EMPTY.equals(this))
            return " ";
        if (this.name == null || this.name.length() == 0)
            return " ";

        StringBuffer sb = new StringBuffer();

        String escapedValue = "";
        sb.append("<" + this.name);
        for (Map.Entry<String, String> e : this.attributes.entrySet()) {
            // A null attribute value is written as an empty value, e.g. key="".
            if (e.getValue() == null) {
                escapedValue = "";
            } else {
                escapedValue = escapeXml(e.getValue());
            }
            sb.append(" " + e.getKey() + "=\"" + escapedValue + "\"");
        }
        sb.append(">");

        // Children take precedence over text. Text is written only when there are no children.
        if (this.children.size() > 0) {
            for (BivlItem i : this.children) {
                sb.append(i.toXml());
            }
        } else if (this.text != null) {
            sb.append(escapeXml(this.text));
        }
        sb.append("</" + this.name + ">");

        return sb.toString();
    }
}
