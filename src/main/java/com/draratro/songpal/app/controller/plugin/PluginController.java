/*
 * Routes plugin connection requests for one device to whichever transport it has. Over Tandem, it
 * hands the connection off by BLE or by Bluetooth address, or sends an app plugin info payload.
 * Over Scalar, it either starts an A2DP connection or makes a Scalar Bluetooth connect request.
 * Outcomes, connection statuses and Scalar pairing results are reported back through the
 * PluginCommunicator, which may be null; each call to it is guarded. A set of client ids,
 * maintained through addClient and removeClient, is what notifyAllStatus broadcasts to. reset
 * nulls the device, plugin type and communicator, and clears the clients.
 */
package com.draratro.songpal.app.controller.plugin;

import com.draratro.mexi.webapi.EmptyCallback;
import com.draratro.scalar.webapi.service.system.v1_0.ActBluetoothPairingCallback;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.BluetoothDevicePairingInfo;
import com.draratro.scalar.webapi.service.system.v1_1.common.struct.BluetoothDeviceInfo;
import com.draratro.scalar.webapi.service.system.v1_1.common.struct.BluetoothInfoData;
import com.draratro.songpal.app.missions.connection.btaudio.a2dp.A2dpConnectionUtil;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.PluginType;
import com.draratro.songpal.app.util.DeviceConnectionUtil;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppPluginInfo;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.AddressChecker;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PluginController {

    private static final String TAG = PluginController.class.getSimpleName();

    /**
     * Not final: reset sets it to null, after which getDeviceId returns null.
     */
    private DeviceId deviceId;
    /**
     * A HashSet, so adding the same client id twice keeps a single entry; read by notifyAllStatus
     * and copied by getClientIds.
     */
    private final Set<String> clientIds = new HashSet<>();
    private Device device;
    private PluginType pluginType;
    /**
     * May be null from the constructor and is nulled by reset. Background callbacks read this
     * field when they run, so a reset before then suppresses their report.
     */
    private PluginCommunicator communicator;

    public PluginController(final DeviceId deviceId,
                            final Device device, final PluginType pluginType, final PluginCommunicator communicator) {
        this.deviceId = deviceId;
        this.device = device;
        this.pluginType = pluginType;
        this.communicator = communicator;
    }

    private ConnectResult startAppPlugin(final Tandem tandem) {

        final AppPluginInfo pluginInfo = new AppPluginInfo();

        // Only DJ, EV and QUINCY map to a plugin id; any other type returns NOT_SUPPORTED before
        // anything is queued. A null pluginType, as left by reset, makes the switch throw
        // NullPointerException.
        switch (pluginType) {
            case DJ:
                pluginInfo.setPluginId(AppPluginInfo.AppPluginId.DJ);
                break;
            case EV:
                pluginInfo.setPluginId(AppPluginInfo.AppPluginId.EV);
                break;
            case QUINCY:
                pluginInfo.setPluginId(AppPluginInfo.AppPluginId.QUINCY);
                break;
            default:
                return ConnectResult.NOT_SUPPORTED;
        }

        // The send is queued on a NORMAL-priority worker, so the SUCCESS below means the payload
        // was queued, not delivered; send errors are only logged.
        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {

            @Override
            public void run() {
                try {
                    tandem.sendPayload(pluginInfo);
                } catch (InterruptedException | IOException e) {
                    SpLog.logException(TAG, e);
                }
            }
        });

        return ConnectResult.SUCCESS;
    }

    private ConnectResult connectBluetoothViaScalar(final Scalar scalar) {

        // Only DJ can go through Scalar; any other type is logged and reported as NOT_SUPPORTED
        // without making a request.
        if (pluginType != PluginType.DJ) {
            SpLog.warn(TAG, "This Plugin app is not supported via Scalar: " + pluginType);
            return ConnectResult.NOT_SUPPORTED;
        }

        final BluetoothDeviceInfo bluetoothDeviceInfo = new BluetoothDeviceInfo();

        final BluetoothInfoData appNameBluetoothInfoData = new com.draratro.scalar.webapi.service.system.v1_1.common.struct.BluetoothInfoData();
        appNameBluetoothInfoData.target = "appName";
        appNameBluetoothInfoData.value = "Fiestable";

        // The request carries an empty address, the SPP profile and a single data entry naming the
        // app.
        bluetoothDeviceInfo.bdAddr = "";
        bluetoothDeviceInfo.profile = "SPP";
        bluetoothDeviceInfo.data = new com.draratro.scalar.webapi.service.system.v1_1.common.struct.BluetoothInfoData[1];
        bluetoothDeviceInfo.data[0] = appNameBluetoothInfoData;

        scalar.getSystemClient().connectBluetoothDevice(bluetoothDeviceInfo, new EmptyCallback() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(final int code, final String message) {
                SpLog.warn(TAG, "connectBluetoothDevice failed: " + code);

                if (communicator != null) {
                    // Reported under DJ's package name, not the client id given to connect.
                    final String clientId = PluginType.DJ.getPackageName();
                    communicator.onConnectResult(clientId, PluginType.DJ, ConnectResult.FAILED);
                }
            }
        });

        // Returns SUCCESS as soon as the request is issued. A later error arrives separately
        // through onError as FAILED, so a client can see SUCCESS and then FAILED.
        return ConnectResult.SUCCESS;
    }

    public void startBluetoothPairing() {
        final Scalar scalar = device.getScalar();

        // A missing Scalar or system client fails pairing immediately, on the caller's thread,
        // without making any request.
        if (scalar == null || scalar.getSystemClient() == null) {
            if (communicator != null) {
                communicator.onPairingFailed();
            }
            return;
        }

        scalar.getSystemClient().startBluetoothPairing(new ActBluetoothPairingCallback() {

            @Override
            public void receiveBluetoothPairingInfo(final BluetoothDevicePairingInfo bluetoothDevicePairingInfo) {

                // Both the address and the friendly name must be non-empty before the address
                // format is checked. Each failure ends in onPairingFailed, and onPairedDevice is
                // not called.
                if (TextUtils.isEmpty(bluetoothDevicePairingInfo.bdAddr) ||
                        TextUtils.isEmpty(bluetoothDevicePairingInfo.friendlyName)) {
                    SpLog.error(TAG, "Error: Bd-Address or BT Friendly Name which obtained via actBluetoothPairing on Scalar was empty");
                    if (communicator != null) {
                        communicator.onPairingFailed();
                    }
                    return;
                }

                // Only an address that passes AddressChecker.isValid is forwarded; the rejected
                // value is included in the log.
                if (!AddressChecker.isValid(bluetoothDevicePairingInfo.bdAddr)) {
                    SpLog.error(TAG, "Error: Bd-Address format which obtained via actBluetoothPairing on Scalar was invalid (actual: " + bluetoothDevicePairingInfo.bdAddr + ")");
                    if (communicator != null) {
                        communicator.onPairingFailed();
                    }
                    return;
                }

                if (communicator != null) {
                    communicator.onPairedDevice(bluetoothDevicePairingInfo.bdAddr, bluetoothDevicePairingInfo.friendlyName);
                }
            }

            @Override
            public void onError(final int code, final String message) {
                // Any error from the pairing request maps to the same onPairingFailed as the
                // validation failures; the code and message are not passed on.
                SpLog.warn(TAG, "Error: Failed to change audio device into BT pairing mode");
                if (communicator != null) {
                    communicator.onPairingFailed();
                }
            }
        });
    }

    public void reset() {
        // connect and updateConnectionStatus dereference device without a null check, so they
        // require a controller that has not been reset.
        this.deviceId = null;
        this.device = null;
        this.pluginType = null;
        this.communicator = null;

        this.clientIds.clear();
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }

    public List<String> getClientIds() {
        // Returns a copy, so callers can change the list without affecting the registered set; the
        // order follows HashSet iteration.
        return new ArrayList<>(clientIds);
    }

    public PluginType getPluginType() {
        return pluginType;
    }

    public void connect(final String clientId, final PluginType pluginType) {
        ConnectResult connectResult;

        // A request for a type other than the one this controller was built with is refused as
        // FAILED, reported under the requested type, and no transport is touched.
        if (this.pluginType != pluginType) {
            if (communicator != null) {
                communicator.onConnectResult(clientId, pluginType, ConnectResult.FAILED);
            }
            return;
        }

        // Tandem is preferred over Scalar; when both are null, nothing happens and no result is
        // reported.
        final Tandem tandem = device.getTandem();
        final Scalar scalar = device.getScalar();

        // Both addresses may be null; the BLE branch and the address branch below check the one
        // they use.
        final BdAddress btAddress = device.getCapability().getFirstBdAddress();
        final BdAddress bleAddress = device.getCapability().getFirstSecondaryBdAddress();

        if (tandem != null) {
            // A BLE transport with a known secondary address is handed off with the
            // colon-formatted BLE address; no connect result is reported here.
            if (tandem.getTransport() == Transport.BLE && (bleAddress != null)) {
                // In case the device is connected via BLE

                if (communicator != null) {
                    this.communicator.connectBle(pluginType, bleAddress.formatColon());
                }

            } else if (btAddress != null && DeviceConnectionUtil.isFiestableDirection(btAddress)) {
                if (communicator != null) {
                    this.communicator.connectWithAddress(clientId, pluginType, btAddress);
                }

            } else {
                // Fallback: send the app plugin info payload over Tandem and report its result,
                // for example NOT_SUPPORTED for a type outside DJ, EV and QUINCY.
                connectResult = startAppPlugin(tandem);

                if (communicator != null) {
                    communicator.onConnectResult(clientId, pluginType, connectResult);
                }
            }
        } else if (scalar != null) {
            // With Scalar, an already-connected Bluetooth link is handed off directly with the
            // primary address.
            if (scalar.getSystemInfo().isBtConnected()) {
                // In case the Bluetooth of scalar was already connected

                if (this.communicator != null) {
                    this.communicator.connectWithAddress(clientId, pluginType, btAddress);
                }
            } else {
                // In case the Bluetooth of scalar is not "yet" connected
                ThreadProvider.execute(ThreadProvider.Priority.NORMAL,
                        new Runnable() {
                            @Override
                            public void run() {
                                ConnectResult connectResult;

                                // If a primary address exists and A2DP is not connected to it, an
                                // A2DP connection is started and SUCCESS is reported right away.
                                // With no address, or with an existing A2DP link, the Scalar
                                // connect request is used instead.
                                if (btAddress != null && !A2dpConnectionUtil.isA2dpConnected(btAddress.formatColon())) {
                                    A2dpConnectionUtil.connectInBackground(btAddress, false, null);
                                    connectResult = ConnectResult.SUCCESS;
                                } else {
                                    connectResult = connectBluetoothViaScalar(scalar);
                                }

                                // This result callback runs on the worker thread, not on the
                                // caller's thread.
                                if (communicator != null) {
                                    communicator.onConnectResult(clientId, pluginType, connectResult);
                                }
                            }
                        });
            }
        }
    }

    public void notifyAllStatus(final ConnectionStatus connectionStatus) {
        // Every registered client gets the same status; with no clients or no communicator,
        // nothing is sent.
        for (final String clientId : clientIds) {
            if (communicator != null) {
                communicator.onBroadcastStatus(clientId, connectionStatus);
            }
        }
    }

    public void updateConnectionStatus(final DeviceModel deviceModel, final String clientId) {
        ConnectionStatus connectionStatus;

        // The status depends on which transport object exists, with Tandem checked first.
        final Tandem tandem = device.getTandem();
        final Scalar scalar = device.getScalar();

        if (tandem != null) {
            // With Tandem present, either the BT or the BLE Tandem protocol being connected gives
            // CONNECTED; otherwise the result is CONNECTING, never DISCONNECTED.
            if (deviceModel.isProtocolConnected(Protocol.TANDEM_BT) || deviceModel.isProtocolConnected(Protocol.TANDEM_BLE)) {
                connectionStatus = ConnectionStatus.CONNECTED;
            } else {
                connectionStatus = ConnectionStatus.CONNECTING;
            }
        } else if (scalar != null) {
            // A present Scalar counts as CONNECTED without any further check.
            connectionStatus = ConnectionStatus.CONNECTED;
        } else {
            connectionStatus = ConnectionStatus.DISCONNECTED;
        }

        if (communicator != null) {
            communicator.onStatusChanged(clientId, connectionStatus);
        }
    }

    public void addClient(final String clientId) {
        // Duplicate ids are absorbed by the set.
        clientIds.add(clientId);
    }

    public void removeClient(final String clientId) {
        // Removing an id that was never added does nothing.
        clientIds.remove(clientId);
    }
}
