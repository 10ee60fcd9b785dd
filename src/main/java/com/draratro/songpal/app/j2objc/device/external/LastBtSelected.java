/*
 * Lists the two values that ExternalInfo can record as the last one selected.
 */
package com.draratro.songpal.app.j2objc.device.external;

public enum LastBtSelected {

    LOCAL_PLAYER,

    ADD_APPS
}
