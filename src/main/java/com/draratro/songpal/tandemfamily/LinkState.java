/*
 * Link phases, from TRANSPORT_CLOSED through two waiting states to
 * FIRST_COMMAND_FROM_ACC_RECEIVED.
 */
package com.draratro.songpal.tandemfamily;

public enum LinkState {
    TRANSPORT_CLOSED,
    WAITING_FIRST_COMMAND_FROM_ACC,
    WAITING_ZONE_CHANGE,
    FIRST_COMMAND_FROM_ACC_RECEIVED
}
