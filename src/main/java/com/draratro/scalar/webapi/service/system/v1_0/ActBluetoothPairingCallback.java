/*
 * Callback contract, extending CallbackHandler, whose single method receives one
 * BluetoothDevicePairingInfo, which holds an address and a friendly name.
 */
package com.draratro.scalar.webapi.service.system.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.BluetoothDevicePairingInfo;

public interface ActBluetoothPairingCallback extends CallbackHandler {
    void receiveBluetoothPairingInfo(BluetoothDevicePairingInfo bluetoothDevicePairingInfo);
}
