/*
 * The three link transports a connection may use: SPP, IP and BLE.
 */
package com.draratro.songpal.tandemfamily;

public enum Transport {
    SPP,
    IP,
    BLE
}
