package com.draratro.songpal.ble.central;

/**
 * Listener of LocalName in Advertisement
 */
public interface BleLocalNameListener {
    /**
     * Called with the device address and the LocalName it now advertises.
     */
    void onLocalNameChanged(String address, String localName);
}
