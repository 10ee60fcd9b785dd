/*
 * Callback surface driven by PluginController. It hands BLE or address-based connections off to
 * the implementer, and reports connect results, per-client and broadcast connection statuses, and
 * Bluetooth pairing outcomes. Every method returns void, so results flow only through these calls.
 */
package com.draratro.songpal.app.controller.plugin;

import com.draratro.songpal.app.model.device.PluginType;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;

public interface PluginCommunicator {

    void connectBle(final PluginType pluginType, final String bdAddress);

    void connectWithAddress(final String clientId, final PluginType pluginType, final BdAddress bdAddress);

    void onConnectResult(final String clientId, final PluginType pluginType, final ConnectResult connectResult);

    void onStatusChanged(final String clientId, final ConnectionStatus connectionStatus);

    void onBroadcastStatus(final String clientId, final ConnectionStatus connectionStatus);

    void onPairedDevice(final String bdAddress, final String friendlyName);

    void onPairingFailed();
}
