/*
 * Immutable wrapper around an action string; BivlForm puts it before submit queries, and
 * BivlFeedItem builds one for feed clicks.
 */
package com.draratro.songpal.upnp.bivl;

public class BivlAction {
    public final String actionString;

    protected BivlAction(String actionString) {
        this.actionString = actionString;
    }

    public static BivlAction create(String actionString) {
        return new BivlAction(actionString);
    }

    public String getActionString() {
        return actionString;
    }
}
