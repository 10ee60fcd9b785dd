package com.draratro.songpal.upnp.bivl;

/**
 * Represents a parameterizing input to be requested from the user with its specifics.
 */
public class BivlParameter {
    private String displayString;
    private String action;

    /**
     * Same contract as BivlOperation.fromItem: null unless the item is a "parameter"; missing
     * children give null fields.
     */
    protected static BivlParameter fromItem(BivlItem aItem) {
        if (BivlItem.EMPTY.equals(aItem) || !"parameter".equals(aItem.getName()))
            return null;

        BivlParameter result = new BivlParameter();

        result.displayString = aItem.getChild("displayString").getText();
        result.action = aItem.getChild("action").getText();

        return result;
    }

    /**
     * Gets the {@linkplain BivlAction} which specifies the action
     * to be executed when the operation is selected by the user.
     */
    public BivlAction getAction() {
        return this.action != null ? new BivlAction(this.action) : null;
    }

    /**
     * Gets the display string to present the operation
     * to the user.
     */
    public String getDisplayString() {
        return this.displayString;
    }

    /**
     * Unlike BivlOperation.toItem, both children are always written. A null value is emitted as an
     * empty tag such as <action></action>.
     */
    protected BivlItem toItem() {
        BivlItem result = new BivlItem();

        result.setName("parameter");

        BivlItem t;

        t = new BivlItem();
        t.setName("displayString");
        t.setText(displayString);
        result.addChild(t);

        t = new BivlItem();
        t.setName("action");
        t.setText(action);
        result.addChild(t);

        return result;
    }
}
