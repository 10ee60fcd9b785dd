package com.draratro.songpal.upnp.bivl;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an operation to be displayed on the remote client
 * with all necessary details to be able to execute it.
 */
public class BivlOperation {
    private String displayString;
    private String action;
    private final List<BivlParameter> parameters = new ArrayList<>();

    /**
     * Returns null for EMPTY or for a tag other than "operation". A missing action or
     * displayString child leaves that field null, because getChild yields EMPTY, whose text is
     * null.
     */
    protected static BivlOperation fromItem(BivlItem aItem) {
        if (BivlItem.EMPTY.equals(aItem) || !"operation".equals(aItem.getName()))
            return null;
        BivlOperation result = new BivlOperation();

        result.action = aItem.getChild("action").getText();
        result.displayString = aItem.getChild("displayString").getText();

        BivlItem parameterList = aItem.getChild("parameterList");
        // A missing parameterList yields EMPTY with no children, so the list stays empty. Children
        // not named "parameter" are skipped.
        for (BivlItem i : parameterList.getChildrenByName("parameter")) {
            result.parameters.add(BivlParameter.fromItem(i));
        }

        return result;
    }

    /**
     * Gets the {@linkplain BivlAction} which specifies the action
     * to be executed when the operation is selected by the user.
     *
     * @return the action of this operation
     */
    public BivlAction getAction() {
        // Creates a new BivlAction on each call. Returns null when no action was parsed.
        return this.action != null ? new BivlAction(this.action) : null;
    }

    /**
     * Gets the display string to present the operation to the user.
     *
     * @return display string of this operation
     */
    public String getDisplayString() {
        return this.displayString;
    }

    /**
     * Gets the list of parameters.
     * The list may be empty but not {@code null}.
     *
     * @return list of parameters
     */
    public List<BivlParameter> getParameters() {
        return this.parameters;
    }

    /**
     * Null fields and an empty parameter list are left out rather than written as empty tags, so
     * fromItem reads them back as null and empty.
     */
    protected BivlItem toItem() {
        BivlItem result = new BivlItem();

        result.setName("operation");

        BivlItem t;

        if (displayString != null) {
            t = new BivlItem();
            t.setName("displayString");
            t.setText(displayString);
            result.addChild(t);
        }
        if (action != null) {
            t = new BivlItem();
            t.setName("action");
            t.setText(action);
            result.addChild(t);
        }
        if (parameters.size() > 0) {
            BivlItem l = new BivlItem();
            l.setName("parameterList");

            for (BivlParameter p : parameters) {
                l.addChild(p.toItem());
            }
            result.addChild(l);
        }
        return result;
    }
}
