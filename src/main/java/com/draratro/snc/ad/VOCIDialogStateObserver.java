/*
 * Listener that receives a VOCIPresentState through onPresentStateChanged.
 */
package com.draratro.snc.ad;

public interface VOCIDialogStateObserver {
    void onPresentStateChanged(VOCIPresentState state);
}
