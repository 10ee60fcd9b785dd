package com.draratro.songpal.ble.central.param.audio;

/**
 * Group state of an audio device, merged from the versions of its advertising data.
 */
public enum MergedGroupStatus {
    SINGLE,
    BT_MULTICHANNEL,
    PARTY_CONNECT,
    WIRELESS_PARTY_CHAIN,
    UNKNOWN
}
