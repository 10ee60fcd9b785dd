/*
 * Callbacks run on whatever thread calls MultiPointController's handle methods, and error results
 * arrive as onConnected or onDisconnected followed by onErrorOccurred.
 */
package com.draratro.songpal.app.controller.multipoint;

/**
 * Receives connection, disconnection and source switch events from {@link MultiPointController}.
 */
public interface MultiPointControllerSettingListener {

    /**
     * The flag is true only when the reported Bluetooth mode result is SUCCESS.
     */
    void onInquiryScanModeChanged(boolean success);

    void onErrorOccurred(String message, String deviceName);

    /**
     * The message can be an empty string when no text matches the result.
     */
    void onSourceSwitchError(String message);

    void onConnecting(String deviceName);

    void onConnected(String deviceName);

    void onDisconnecting(String deviceName);

    void onDisconnected(String deviceName);
}
