package com.draratro.songpal.upnp.bivl;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an ordered list of operations.
 */
public class BivlOperationList {
    /**
     * Built by parsing at class load, so it depends on the parser and fromItem accepting an empty
     * oplist.
     */
    public static final BivlOperationList EMPTY = parse("<oplist></oplist>");

    private final List<BivlOperation> operations = new ArrayList<>();

    /**
     * Creates an UPnP-BIVL operation list instance from the given item.
     *
     * @param aItem the parsed UPnP-BIVL operation list item
     * @return operation list instance, or {@code null} if the item is not an operation list
     */
    protected static BivlOperationList fromItem(BivlItem aItem) {
        if (BivlItem.EMPTY.equals(aItem) || !"oplist".equals(aItem.getName()))
            return null;
        BivlOperationList result = new BivlOperationList();

        // Every child is converted, including ones not named "operation"; for those fromItem
        // returns null and they are skipped.
        for (BivlItem c : aItem.getChildren()) {
            BivlOperation op = BivlOperation.fromItem(c);
            if (op != null) result.operations.add(op);
        }

        return result;
    }

    /**
     * Creates an UPnP-BIVL operation list instances based on the essage passed as an UPnP-BIVL
     * xml string.
     *
     * @param aBivlXml the UPnP-BIVL operation list as xml string
     * @return operation list instance
     */
    public static BivlOperationList parse(String aBivlXml) {
        // Newlines are removed here before the parser would turn them into spaces, so text split
        // across lines is joined without a space.
        if (aBivlXml != null) aBivlXml = aBivlXml.replace("\n", "");
        BivlItem i = BivlXMLParser.parse(aBivlXml);
        // Returns null both when parsing fails and when the root tag is not "oplist".
        return !BivlItem.EMPTY.equals(i) ? fromItem(i) : null;
    }

    /**
     * Returns all operations of this list.
     * The list may be empty but not null.
     *
     * @return all operations
     */
    public List<BivlOperation> getOperations() {
        return this.operations;
    }

    protected BivlItem toItem() {
        BivlItem result = new BivlItem();

        result.setName("oplist");

        for (BivlOperation o : this.operations) {
            result.addChild(o.toItem());
        }
        return result;
    }

    /**
     * Writes this operation list instance as a string representing the
     * UPnP-BIVL operation-list message.
     */
    public String toXml() {
        return toItem().toXml();
    }
}
