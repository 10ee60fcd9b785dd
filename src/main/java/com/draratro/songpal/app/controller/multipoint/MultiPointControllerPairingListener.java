package com.draratro.songpal.app.controller.multipoint;

/**
 * Receives pairing events from {@link MultiPointController}.
 */
public interface MultiPointControllerPairingListener {

    void onPairingResult(boolean success);

    void onPairingSucceeded(String deviceName);

    /**
     * Called for both busy and error results, with no device name.
     */
    void onPairingFailed();
}
