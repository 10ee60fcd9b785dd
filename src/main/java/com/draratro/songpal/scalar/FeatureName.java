/*
 * Pairs each feature constant with its string name, which getValue returns, and includes UNDEFINED
 * with the value "Undefined".
 */
package com.draratro.songpal.scalar;

public enum FeatureName {
    BT_SPEAKER_ADD("bluetoothSpeakerAdd"),
    FIESTABLE("fiestableAppSupport"),
    SPOTIFY("spotifyConnect"),
    ALEXA_FOLLOWER("alexaFollower"),
    ALEXA_MASTER("alexaMaster"),
    ALEXA_MRM("alexaMRM"),
    SONY_360RA("360ra"),
    AIR_PLAY("airplay"),
    UNDEFINED("Undefined");

    public String getValue() {
        return value;
    }

    private final String value;

    FeatureName(String value) {
        this.value = value;
    }
}
