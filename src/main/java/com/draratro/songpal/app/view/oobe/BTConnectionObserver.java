/*
 * Tracks whether a speaker being set up is still missing its Wi-Fi link and reports a per-device
 * boolean to a single Listener. After startObserving registers it on the event bus, a
 * SongPalServicesConnectionEvent supplies the FoundationService and replays the current state of
 * the watched device. Device, TOB protocol and A2DP events then call notifyListener with the
 * deviceId field, which each handler sets first. When a model's network status is still UNKNOWN, a
 * shared DeviceModelObserver is attached and reports later; stopObserving unregisters from the bus
 * and detaches that observer from every model it was added to.
 */
package com.draratro.songpal.app.view.oobe;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.A2dpConnectionChangeEvent;
import com.draratro.songpal.app.eventbus.event.DeviceUpdateEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.eventbus.event.TobProtocolUpdateEvent;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.missions.connection.btaudio.a2dp.A2dpConnectionUtil;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.NetworkStatus;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.util.TobDeviceUtil;
import com.draratro.songpal.app.util.WeakObservable;
import com.draratro.songpal.app.util.WifiUtil;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.ModelInfo;
import com.draratro.songpal.tandemfamily.tandem.Capability;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

public class BTConnectionObserver {
    private static final String logTag = "BTConnectionObserver";

    private FoundationService foundationService;
    private DeviceModelObserver deviceModelObserver;
    /**
     * Every model the observer was attached to, kept once each. The copy-on-write list lets
     * stopObserving iterate while an event handler adds to it.
     */
    private final List<DeviceModel> observedModels = new CopyOnWriteArrayList<>();
    private Listener listener;
    private DeviceId deviceId;
    /**
     * Pairs bus register and unregister, so repeated start or stop calls have no further effect.
     */
    private boolean registered;

    /**
     * At or above this protocol version, the device must also list WIFI_OSUSOWAKE among its
     * network setting types; a null list counts as unsupported. Below it, the model info alone
     * decides, and only the seven network-equipped variants pass.
     */
    private boolean isNetworkCapable(DeviceModel deviceModel) {
        final Capability capability = deviceModel.getDevice().getTandem().getCapability();
        final List<ConnectSystemInfo.SupportedNetworkSettingType> type = deviceModel.getSupportedNetworkSettingTypes();
        if (20624 <= capability.protocolVersion && (type == null || !type.contains(ConnectSystemInfo.SupportedNetworkSettingType.WIFI_OSUSOWAKE))) {
            return false;
        }
        final ModelInfo modelInfo = capability.modelInfo;

        return modelInfo == ModelInfo.BAR_WITH_NETWORK
                || modelInfo == ModelInfo.HTIB_WITH_NETWORK
                || modelInfo == ModelInfo.MICRO_WITH_NETWORK
                || modelInfo == ModelInfo.PSK_WITH_NETWORK
                || modelInfo == ModelInfo.STR_WITH_NETWORK
                || modelInfo == ModelInfo.BULB_SPEAKER_WITH_NETWORK
                || modelInfo == ModelInfo.MINI_WITH_NETWORK;
    }

    /**
     * True only when all three hold: not connected, wireless connection type, and an empty network
     * name. A wired or named-but-disconnected status reports as connected.
     */
    private boolean isWirelessDisconnected(NetworkStatus networkStatus) {

        return (networkStatus.getConnectionStatus() == NetworkStatus.ConnectionStatus.NOT_CONNECTED
                && networkStatus.getConnectionType() == NetworkStatus.ConnectionType.WIRELESS)
                && TextUtils.isEmpty(networkStatus.getNetworkName());
    }

    /**
     * Runs on the worker thread started in onSongPalServicesBound. A connected result is posted to
     * the main looper, so the event handler runs on the main thread as bus events do. Nothing is
     * reported when the address is null or A2DP is not connected.
     */
    private void checkA2dpConnection(BdAddress bdAddress) {
        if (bdAddress != null) {
            String address = bdAddress.formatColon();
            if (A2dpConnectionUtil.isA2dpConnected(address)) {
                new Handler(Looper.getMainLooper()).post(() -> onA2dpConnectionChangeEvent(
                        new A2dpConnectionChangeEvent(A2dpConnectionChangeEvent.State.CONNECTED, address)));
            }
        }
    }

    /**
     * Sends the current deviceId field, so callers must update it before calling; with no listener
     * the result is dropped.
     */
    private void notifyListener(boolean isDisconnected) {
        if (listener != null) {
            listener.onConnectionStatusChanged(deviceId, isDisconnected);
        }
    }

    /**
     * Checks run in order: Wi-Fi off, then a non-network model, each report "not disconnected"; an
     * UNKNOWN status defers the answer to DeviceModelObserver; any other status is judged by
     * isWirelessDisconnected.
     */
    private void handleDeviceModel(DeviceModel deviceModel) {
        deviceId = deviceModel.getDevice().getId();
        boolean isEnabled = WifiUtil.isWifiEnabled();
        if (!isEnabled) {
            SpLog.debug(logTag, "onDeviceUpdated  Wifi off");
            notifyListener(false);
            return;
        }
        if (!isNetworkCapable(deviceModel)) {
            SpLog.debug(logTag, "onDeviceUpdated  Non network supported model");
            notifyListener(false);
            return;
        }
        NetworkStatus networkStatus = deviceModel.getNetworkStatus();
        if (networkStatus.getConnectionStatus() == NetworkStatus.ConnectionStatus.UNKNOWN) {
            SpLog.debug(logTag, "onDeviceUpdated  NetworkStatus unknown");
            // One observer instance is shared by all models, so stopObserving can detach it
            // everywhere.
            if (deviceModelObserver == null) {
                deviceModelObserver = new DeviceModelObserver();
            }
            deviceModel.addObserver(deviceModelObserver);
            // The contains check keeps a model from being listed twice when it reports UNKNOWN
            // again.
            if (!observedModels.contains(deviceModel)) {
                observedModels.add(deviceModel);
            }
        } else {
            SpLog.debug(logTag, "onDeviceUpdated  NetworkStatus " + networkStatus.getConnectionStatus() + ",type: " + networkStatus.getConnectionType());
            notifyListener(isWirelessDisconnected(networkStatus));
        }
    }


    void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The id is stored even when already registered, so a later call switches the device that
     * onSongPalServicesBound replays.
     */
    public void startObserving(DeviceId deviceId) {
        this.deviceId = deviceId;
        if (!registered) {
            BusProvider.getBus().register(this);
            registered = true;
        }
    }

    public void stopObserving() {
        if (registered) {
            BusProvider.getBus().unregister(this);
            registered = false;
        }
        // The observer is detached from every model it was added to. The reference is dropped in
        // every case.
        if (null != deviceModelObserver) {
            for (DeviceModel observed : observedModels) {
                observed.deleteObserver(deviceModelObserver);
            }
            observedModels.clear();
            // The model for the current deviceId is also detached, covering an observer added to a
            // model missing from the list.
            if (null != foundationService && null != deviceId) {
                WeakObservable deviceModel = foundationService.getDeviceModel(deviceId);
                if (deviceModel != null) {
                    deviceModel.deleteObserver(deviceModelObserver);
                }
            }
            deviceModelObserver = null;
        }
    }

    /**
     * Only CONNECTED events are handled. A device matches when its first BD address equals the
     * address parsed from the event's device name, and it is reported only if SCALAR is active;
     * each match overwrites deviceId and notifies the listener.
     */
    @Subscribe
    public void onA2dpConnectionChangeEvent(A2dpConnectionChangeEvent event) {
        SpLog.debug(logTag, "onA2dpConnectionChangeEvent");
        if (event.getState() == A2dpConnectionChangeEvent.State.CONNECTED) {
            if (foundationService != null && foundationService.getFoundation() != null) {
                for (Device device : foundationService.getFoundation().getDeviceRegistry().getAllDevices()) {
                    BdAddress address = device.getCapability().getFirstBdAddress();
                    BdAddress expectedAddr = BdAddress.parse(event.getDeviceName());
                    if (expectedAddr.equals(address)) {
                        if (device.hasProtocol(Protocol.SCALAR)) {
                            SpLog.debug(logTag, "onA2dpConnectionChangeEvent Scalar is active with the device");
                            deviceId = device.getId();
                            notifyListener(false);
                        }
                    }
                }
            }
        }
    }

    @Subscribe
    public void onDeviceUpdated(DeviceUpdateEvent event) {
        SpLog.debug(logTag, "onDeviceUpdated");
        // Events arriving before the service is bound are ignored; onSongPalServicesBound replays
        // the state once it is available.
        if (foundationService == null) {
            SpLog.debug(logTag, "onDeviceUpdated service null");
            return;
        }
        DeviceModel deviceModel = event.getDeviceModel();
        Device device = deviceModel.getDevice();
        // For a zone device, the current zone's device model is checked instead of the member that
        // raised the event.
        if (deviceModel.isZoneDevice()) {
            // get from zone
            ZoneModel zoneModel = foundationService.getZoneModel(device.getId());
            if (zoneModel == null || zoneModel.getCurrentZone() == null) {
                SpLog.debug(logTag, "onDeviceUpdated ZoneModel or TargetZone is null");
                return;
            }
            deviceModel = zoneModel.getCurrentZone().getZoneDeviceModel();
            if (deviceModel == null) {
                SpLog.debug(logTag, "onDeviceUpdated deviceModel[Zone] is null");
                return;
            }
            device = deviceModel.getDevice();
        }

        // Only devices with an SPP or BLE tandem connection are checked; isNetworkCapable reads
        // the capability through the tandem.
        if (device.getTandem(Transport.SPP) == null && device.getTandem(Transport.BLE) == null) {
            SpLog.debug(logTag, "onDeviceUpdated deviceModel.getTandemApi()[SPP] & [BLE] is null");
            return;
        }
        handleDeviceModel(deviceModel);
    }

    /**
     * Stores the service, then replays the watched device's state. A full DeviceModel takes
     * priority over a bare DeviceEntry, which is replayed as a successful MC_BT protocol update.
     * With neither, no A2DP check is started.
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        foundationService = event.getFoundationService();

        if (foundationService != null && deviceId != null) {
            final DeviceModel model = foundationService.getDeviceModel(deviceId);
            final DeviceEntry deviceEntry = foundationService.getDeviceEntry(deviceId);
            BdAddress bdAddress;
            if (model != null) {
                onDeviceUpdated(new DeviceUpdateEvent(model));
                bdAddress = model.getDevice().getCapability().getFirstBdAddress();
            } else if (deviceEntry != null) {
                onTobProtocolUpdated(new TobProtocolUpdateEvent(deviceEntry, TobProtocolUpdateEvent.Result.SUCCESS, Protocol.MC_BT));
                bdAddress = deviceEntry.getSpec().getCapability().getFirstBdAddress();
            } else {
                return;
            }
            // Check the A2DP connection off the calling thread
            Thread thread = new Thread(() -> BTConnectionObserver.this.checkA2dpConnection(bdAddress));

            thread.setName("OoBE_Completion_check");
            thread.start();
        }
    }

    @Subscribe
    public void onTobProtocolUpdated(TobProtocolUpdateEvent event) {
        SpLog.debug(logTag, "onTobProtocolUpdated");
        if (foundationService == null) {
            SpLog.debug(logTag, "onTobProtocolUpdated service null");
            return;
        }
        // Requires a device state and an MC instance; when both exist the device is reported as
        // not disconnected without any network check.
        DeviceEntry deviceEntry = event.getDeviceEntry();
        if (deviceEntry.getState() == null) {
            SpLog.debug(logTag, "onTobProtocolUpdated DeviceState is null");
            return;
        }
        Device device = TobDeviceUtil.getDevice(deviceEntry);
        if (device.getMc() == null) {
            SpLog.debug(logTag, "onTobProtocolUpdated Mc instance is null");
            return;
        }
        deviceId = device.getId();
        notifyListener(false);
    }

    /**
     * isDisconnected is true only when the device reports a wireless, not-connected status with no
     * network name.
     */
    public interface Listener {
        void onConnectionStatusChanged(DeviceId deviceId, boolean isDisconnected);
    }

    /**
     * Casts the observable to DeviceModel, so it must only be added to DeviceModel instances. Only
     * NetworkStatus notifications are handled, and the status is read back from the model rather
     * than from the argument.
     */
    private class DeviceModelObserver implements Observer {
        @Override
        public void update(Observable observable, Object arg) {
            SpLog.debug(logTag, "DeviceModelObserver  updated");
            DeviceModel model = (DeviceModel) observable;
            if (arg instanceof NetworkStatus) {
                notifyListener(isWirelessDisconnected(model.getNetworkStatus()));
            }
        }
    }
}
