package com.draratro.songpal.ble.client;

/**
 * Event handling interface for connection.
 */
public interface ConnectEventListener {
    /**
     * Handles connection state change.
     *
     * @param state The new state.
     */
    void onConnectStateChanged(ConnectState state);

    /**
     * Handles connection status.
     *
     * @param resultOk Whether the connection is correctly established or not.
     * @param code Error code if {@code resultOk} is {@code false}.
     */
    void onConnectionStatus(boolean resultOk, int code);

    /**
     * Handles connection change.
     *
     * @param connected Whether connected or not.
     */
    void onConnectionChanged(boolean connected);

    /**
     * Handles characteristic written message.
     *
     * @param resultOk Whether the writing of characteristics correctly happened or not.
     * @param uuid The UUID of the characteristic.
     * @param data The sent data.
     */
    void onCharacteristicWritten(boolean resultOk, CharacteristicUuid uuid, byte[] data);

    /**
     * Handles characteristic notified message.
     *
     * @param resultOk Whether the notified of characteristics correctly happened or not.
     * @param uuid The UUID of the characteristic.
     * @param data The notified data.
     */
    void onCharacteristicNotified(boolean resultOk, CharacteristicUuid uuid, byte[] data);

    /**
     * Handles characteristic received message.
     *
     * @param uuid The UUID of the characteristic.
     * @param data The received data.
     */
    void onCharacteristicReceived(CharacteristicUuid uuid, byte[] data);
}
