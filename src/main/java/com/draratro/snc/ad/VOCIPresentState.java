package com.draratro.snc.ad;

/**
 * Whether the VOCI dialog is on screen, as told to VOCIDialogStateObserver.
 */
public enum VOCIPresentState {
    PRESENTING,
    PRESENTED,
    DISMISSING,
    DISMISSED
}
