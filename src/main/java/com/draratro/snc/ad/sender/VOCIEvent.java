package com.draratro.snc.ad.sender;

/**
 * Events of the VOCI dialog that are sent to the ad server.
 */
public enum VOCIEvent {
    DIALOG_WILL_APPEAR,
    DIALOG_DID_APPEAR,
    DIALOG_WILL_DISAPPEAR,
    DIALOG_DID_DISAPPEAR,
    ON_DIALOG_COMPLETE,
    ON_OPEN_URL
}
