/*
 * Turns a result document into a response that holds the next action and, depending on it, a
 * parsed form or feed, plus the object_id and udn values. parseXml replaces newlines with spaces,
 * parses the text into a BivlItem tree, and hands that tree to parse, which reads the child
 * elements. A form is parsed only for FORM and a feed only for FEED. The caller's last action is
 * attached to the form, so a later submit query carries it.
 */
package com.draratro.songpal.upnp.bivl;

public class BivlAvtResponse {
    private NextAction nextAction;
    private BivlForm form;
    private BivlFeed feed;
    private String objectId;
    private String udn;

    public enum NextAction {
        SERVICE_TOP("service_top"),
        MOVE("move"),
        NONE("none"),
        FORM("form"),
        KEEP("keep"),
        FEED("feed"),
        RENDERER("renderer");

        private final String value;

        NextAction(String value) {
            this.value = value;
        }

        /**
         * Matches the exact lower-case value; an unknown value, or null, gives NONE.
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

    protected static BivlAvtResponse parse(BivlItem item, BivlAction lastAction) {
        // Returns null for an empty tree or for a root other than result, so callers must check
        // the result before reading its fields.
        if (BivlItem.EMPTY.equals(item) || !"result".equals(item.getName())) {
            return null;
        }

        BivlAvtResponse response = new BivlAvtResponse();

        response.nextAction = NextAction.fromValue(item.getChild("next_action").getText());
        if (response.nextAction == NextAction.FORM && !BivlItem.EMPTY.equals(item.getChild("form"))) {
            response.form = BivlForm.parseXml(item.getChild("form").getText());
            // Attaching the last action makes BivlForm.buildSubmitQuery use it as the query prefix
            // instead of its default prefix.
            if (response.form != null && lastAction != null) {
                response.form.setLastAction(lastAction);
            }
        }
        if (response.nextAction == NextAction.FEED && !BivlItem.EMPTY.equals(item.getChild("feed"))) {
            // Feed text is unescaped once before parsing. Form text is left to BivlForm.parseXml,
            // which unescapes it only when it starts with "&lt;".
            response.feed = BivlFeed.parseXml(BivlItem.unescapeXml(item.getChild("feed").getText()));
        }
        response.objectId = item.getChild("object_id").getText();
        response.udn = item.getChild("udn").getText();
        return response;
    }

    public static BivlAvtResponse parseXml(String xml, BivlAction lastAction) {
        if (xml != null) {
            xml = xml.replace("\n", " ");
        }
        BivlItem item = BivlXMLParser.parse(xml);
        if (!BivlItem.EMPTY.equals(item)) {
            return parse(item, lastAction);
        }
        return null;
    }

    public BivlFeed getFeed() {
        return feed;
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
