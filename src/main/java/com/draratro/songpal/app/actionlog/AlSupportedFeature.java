/*
 * Pairs the single supported-feature constant with the string key that getName returns.
 */
package com.draratro.songpal.app.actionlog;

public enum AlSupportedFeature {
    ALEXA_FOLLOWER("alexaFollower");

    private final String name;

    AlSupportedFeature(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
