/*
 * Parses a result document the same way as the AVT response, but with a larger set of next actions
 * and no feed; only a FORM response gets a form. parseXml replaces newlines with spaces, parses
 * the text into a BivlItem tree and hands it to parse, which returns null unless the root is named
 * result.
 */
package com.draratro.songpal.upnp.bivl;

public class BivlCdsResponse {
    public enum NextAction {
        SERVICE_TOP("service_top"),
        JUMP("jump"),
        MOVE("move"),
        RELOAD("reload"),
        REFRESH("refresh"),
        META_DATA("metadata"),
        NEXT_ITEM("next_item"),
        NONE("none"),
        FORM("form"),
        RENDERER("renderer");

        private final String value;

        NextAction(String value) {
            this.value = value;
        }

        /**
         * Exact match on the lower-case value, so metadata maps to META_DATA; anything else,
         * including null, gives NONE.
         */
        private static NextAction fromValue(String text) {
            for (NextAction type : NextAction.values()) {
                if (type.value.equals(text)) {
                    return type;
                }
            }
            return NONE;
        }
    }

    private NextAction nextAction;
    private BivlForm form;
    private String objectId;
    private String udn;

    protected static BivlCdsResponse parse(BivlItem item, BivlAction lastAction) {
        if (BivlItem.EMPTY.equals(item) || !"result".equals(item.getName())) {
            return null;
        }

        BivlCdsResponse response = new BivlCdsResponse();

        response.nextAction = NextAction.fromValue(item.getChild("next_action").getText());
        // The form child must also be present. When it is, the given last action replaces any
        // last_action the form text carried, so the submit query starts with it.
        if (response.nextAction == NextAction.FORM && !BivlItem.EMPTY.equals(item.getChild("form"))) {
            response.form = BivlForm.parseXml(item.getChild("form").getText());
            if (response.form != null && lastAction != null) {
                response.form.setLastAction(lastAction);
            }
        }
        response.objectId = item.getChild("object_id").getText();
        response.udn = item.getChild("udn").getText();
        return response;
    }

    public static BivlCdsResponse parseXml(String xml, BivlAction lastAction) {
        if (xml != null) {
            xml = xml.replace("\n", " ");
        }
        BivlItem item = BivlXMLParser.parse(xml);
        if (!BivlItem.EMPTY.equals(item)) {
            return parse(item, lastAction);
        }
        return null;
    }

    public BivlForm getForm() {
        return form;
    }

    public NextAction getNextAction() {
        return nextAction;
    }

    public String getObjectId() {
        return objectId;
    }
}
