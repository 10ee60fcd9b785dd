/*
 * Names the equalizer preset in player-setting log entries; getWireValue gives camelCase strings,
 * for example "easyListening" for EASY_LISTENING and "userDefined1" for USER_DEFINED1.
 */
package com.draratro.songpal.app.j2objc.actionlog.param;

public enum AlPlayerSettingEqValue {
    OFF("off"),
    ROCK("rock"),
    POP("pop"),
    JAZZ("jazz"),
    UNIQUE("unique"),
    SOUL("soul"),
    EASY_LISTENING("easyListening"),
    BASS_BOOST("bassBoost"),
    TREBLE_BOOST("trebleBoost"),
    CUSTOM("custom"),
    USER_DEFINED1("userDefined1"),
    USER_DEFINED2("userDefined2");

    private final String wireValue;

    AlPlayerSettingEqValue(final String wireValue) {

        this.wireValue = wireValue;
    }

    public String getWireValue() {
        return wireValue;
    }
}
