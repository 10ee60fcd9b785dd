/*
 * Lists features, each with the camelCase label that getLabel returns; VOLUME, for instance, is
 * logged as "audioVolume".
 */
package com.draratro.songpal.app.actionlog;

public enum AlFeature {
    FUNC_SOURCES("functionSources"),
    SETTINGS("settings"),
    VOLUME("audioVolume"),
    DJ_CONNECT_COMPANION_DEVICE_BT_PAIR("djConnectCompanionDeviceBtPair"),
    DJ_CONNECT_MANUAL_BT_PAIR("djConnectManualBtPair");

    private final String label;

    AlFeature(final String label) {
        this.label = label;
    }

    String getLabel() {
        return label;
    }
}
