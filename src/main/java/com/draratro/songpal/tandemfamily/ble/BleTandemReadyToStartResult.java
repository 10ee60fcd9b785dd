/*
 * Outcomes of writing the ready-to-start initial communication in a BLE tandem session.
 */
package com.draratro.songpal.tandemfamily.ble;

public enum BleTandemReadyToStartResult {
    SUCCESS,
    FAIL_UNKNOWN,
    FAIL_WRITE_READY_TO_START_INITIAL_COMMUNICATION,
    TIMEOUT_WRITE_READY_TO_START_INITIAL_COMMUNICATION,
    INTERRUPT_WRITE_READY_TO_START_INITIAL_COMMUNICATION
}
