/*
 * Receives foundation broadcasts about devices, media servers and speaker groups, and keeps the
 * app's models in step with the foundation's registries. onReceive sends each action to a handler
 * method. Device updates build or reuse a DeviceModel or DeviceEntry and start the Scalar, Tandem,
 * MC and UPnP sessions. Device inactivation strips the lost protocols or drops everything kept for
 * the id. The device, entry, zone and group collections come from the builder, so other holders of
 * the same objects see every change made here. Group refreshes run through the handler, compare
 * the registry's groups against the models kept here, and then post an event on the bus.
 */
package com.draratro.songpal.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.controller.plugin.ConnectionStatus;
import com.draratro.songpal.app.controller.plugin.PluginController;
import com.draratro.songpal.app.device.DeviceSpecAndroid;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.BleDeviceDetectedEvent;
import com.draratro.songpal.app.eventbus.event.BtMcGroupUpdatedEvent;
import com.draratro.songpal.app.eventbus.event.DeviceFunctionInactivatedEvent;
import com.draratro.songpal.app.eventbus.event.DeviceIdInvalidatedEvent;
import com.draratro.songpal.app.eventbus.event.DeviceUpdateEvent;
import com.draratro.songpal.app.eventbus.event.DmsUpdateEvent;
import com.draratro.songpal.app.eventbus.event.LostControlEvent;
import com.draratro.songpal.app.eventbus.event.McAliveGroupUpdatedEvent;
import com.draratro.songpal.app.eventbus.event.McMemorizedGroupUpdatedEvent;
import com.draratro.songpal.app.eventbus.event.MrGroupUpdatedEvent;
import com.draratro.songpal.app.eventbus.event.MrRecognizedGroupUpdatedEvent;
import com.draratro.songpal.app.eventbus.event.TobDeviceUpdateEvent;
import com.draratro.songpal.app.eventbus.event.ZoneDeviceUpdatedEvent;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.missions.scalar.v2.RefreshScalarInfo;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.ProductCategory;
import com.draratro.songpal.app.model.group.BtMcGroupModel;
import com.draratro.songpal.app.model.group.McGroupModel;
import com.draratro.songpal.app.model.group.MrGroupModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.app.protocol.scalar.ScalarDeviceCapability;
import com.draratro.songpal.app.protocol.scalar.ScalarInitializer;
import com.draratro.songpal.app.protocol.scalar.data.Language;
import com.draratro.songpal.app.protocol.tandem.util.SessionUtil;
import com.draratro.songpal.app.protocol.upnp.ContentQueueManager;
import com.draratro.songpal.app.protocol.upnp.UpnpInitializer;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.app.util.DmsUtil;
import com.draratro.songpal.app.util.NotificationUtil;
import com.draratro.songpal.app.view.oobe.AddDeviceActivity;
import com.draratro.songpal.app.view.overview.DeviceAndGroupActivity;
import com.draratro.songpal.ble.central.param.audio.MergedGroupStatus;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.DmsRegistry;
import com.draratro.songpal.foundation.DmsUpdateParam;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.SerializableDms;
import com.draratro.songpal.foundation.group.BtMcGroup;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.IdSyntaxException;
import com.draratro.songpal.foundation.j2objc.device.MacAddress;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.foundation.j2objc.spble.AdvertisingPacketType;
import com.draratro.songpal.foundation.j2objc.spble.BleCapability;
import com.draratro.songpal.foundation.tandem.IpSessionFactory;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.upnp.Dms;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * All state lives in the injected collections and the plugin controller. Each model it builds is
 * stored there, keyed by DeviceId, except MR group models, which sit in a set and are matched by
 * master id.
 */
public class FoundationBroadcastReceiver extends BroadcastReceiver {
    private static final String logTag = FoundationBroadcastReceiver.class.getSimpleName();

    /**
     * Runs dashboard launches and group refreshes. Posting through it keeps these steps in order
     * on the handler's thread.
     */
    private final Handler handler;
    /**
     * One DeviceModel per id, for devices that do not take the MC/TOB path. Entries are created in
     * onDeviceUpdated and are released before removal when the id is invalidated or the device is
     * gone.
     */
    private final Map<DeviceId, DeviceModel> deviceModels;
    /**
     * One DeviceEntry per id, for devices detected over MC_BT or MC_BLE or whose BLE capability
     * marks them TOB. Each entry is disposed before it is removed.
     */
    private final Map<DeviceId, DeviceEntry> deviceEntries;
    /**
     * Zone models per device id. This class only reads and removes them; the zone callback hands
     * new ones to the service instead.
     */
    private final Map<DeviceId, ZoneModel> zoneModels;
    /**
     * MR group models, matched to registry groups by master id in refreshMrGroups.
     */
    private final Set<MrGroupModel> mrGroupModels;
    /**
     * MC group models keyed by the group's device id, rebuilt by refreshMcGroups and
     * updateMcGroupModel.
     */
    private final Map<DeviceId, McGroupModel> mcGroupModels;
    /**
     * BT MC group models; this class only removes them, when a device is gone.
     */
    private final Map<DeviceId, BtMcGroupModel> btMcGroupModels;
    private final Foundation foundation;
    private final FoundationService service;
    /**
     * Receives disconnect notices and resets. It is not final because setPluginController replaces
     * it, and handleDeviceIdInvalidated sets it to null after a reset.
     */
    private PluginController pluginController;

    /**
     * Copies references from the builder, so the collections are the very objects the builder was
     * given or created, not copies.
     */
    public FoundationBroadcastReceiver(FoundationBroadcastReceiverBuilder builder) {
        this.foundation = builder.foundation;
        this.service = builder.service;
        this.handler = builder.handler;
        this.deviceModels = builder.deviceModels;
        this.deviceEntries = builder.deviceEntries;
        this.zoneModels = builder.zoneModels;
        this.mrGroupModels = builder.mrGroupModels;
        this.mcGroupModels = builder.mcGroupModels;
        this.btMcGroupModels = builder.btMcGroupModels;
        this.pluginController = builder.pluginController;
    }

    /**
     * Starts the MC session once: only when the device exposes an Mc and the entry has no state
     * yet, so repeated updates for a connected entry do nothing. After connecting, it schedules
     * the service's delayed check and closes other sessions for this device id.
     */
    private void initMcSession(DeviceEntry deviceEntry, Device device, Protocol protocol) {
        Mc mc = device.getMc();

        if (mc != null && (deviceEntry.getState() == null)) {
            service.onMcConnected(deviceEntry, mc, protocol);
            service.onDelayedCheck();

            SessionUtil.disconnectOtherSessions(service, device.getId());
        }
    }

    /**
     * Brings up each protocol that the device exposes and the model has not connected yet, in a
     * fixed order: Scalar, SPP Tandem, BLE Tandem, IP Tandem, then UPnP. On repeat calls, the
     * isProtocolConnected checks skip Scalar and the BT/BLE Tandem steps that are already
     * connected.
     */
    private void initializeDeviceModel(final DeviceModel deviceModel) {
        final Device device = deviceModel.getDevice();
        final DeviceId id = device.getId();

        Scalar scalar = device.getScalar();
        if (scalar != null && !deviceModel.isProtocolConnected(Protocol.SCALAR)) {
            // The zone callback stores the zone with the service, rebuilds this id's MC group
            // model, initializes UPnP against the zone, then posts ZoneDeviceUpdatedEvent.
            // findDeviceModel reads zones through service.getZoneModel, so the zone is stored
            // before updateMcGroupModel runs.
            ScalarInitializer.startScalarConnection(deviceModel, Language.fromLocale(Locale.getDefault()), new ScalarInitializer.ZoneHandler() {
                @Override
                public void onZoneReady(ZoneModel zoneModel) {
                    service.putZoneModel(id, zoneModel);
                    updateMcGroupModel(id);
                    UpnpInitializer.initialize(deviceModel, zoneModel, true);
                    BusProvider.getBus().post(new ZoneDeviceUpdatedEvent(deviceModel, zoneModel));
                }

                @Override
                public ZoneModel findZone(DeviceModel targetDeviceModel) {
                    // Zone lookups for the initializer go to the service's getOrCreateZoneModel.
                    return service.getOrCreateZoneModel(targetDeviceModel);
                }
            });
        }

        // SPP Tandem is connected here only when it is the device's only Tandem transport. With IP
        // or BLE also present this step is skipped; for example, SPP plus IP falls to the IP
        // branch below.
        Tandem tandemBt = device.getTandem(Transport.SPP);
        if (tandemBt != null &&
                device.getTandem(Transport.IP) == null &&
                device.getTandem(Transport.BLE) == null &&
                !deviceModel.isProtocolConnected(Protocol.TANDEM_BT)) {
            service.onTandemConnected(deviceModel, Transport.SPP);
            service.onDelayedCheck();

        }

        // The same rule for BLE: it is used only when neither an IP nor an SPP Tandem is present.
        Tandem tandemBle = device.getTandem(Transport.BLE);
        if (tandemBle != null &&
                device.getTandem(Transport.IP) == null &&
                device.getTandem(Transport.SPP) == null &&
                !deviceModel.isProtocolConnected(Protocol.TANDEM_BLE)) {
            service.onTandemConnected(deviceModel, Transport.BLE);
            service.onDelayedCheck();
        }

        // An IP Tandem always marks the model FY14_PAS. It is connected only when a BT or BLE
        // Tandem protocol is already connected on the model; otherwise only the category changes.
        Tandem tandemIp = device.getTandem(Transport.IP);
        if (tandemIp != null) {
            deviceModel.setProductCategory(ProductCategory.FY14_PAS);
            if (deviceModel.isProtocolConnected(Protocol.TANDEM_BT) ||
                    deviceModel.isProtocolConnected(Protocol.TANDEM_BLE)) {
                // connectTandemIp returns at once if the Tandem is already connected, and
                // otherwise connects on a worker thread.
                connectTandemIp(deviceModel, device.getTandem(Transport.IP));
            }
        }

        // Any BT or BLE Tandem closes other sessions for this id. A car audio model may also
        // launch the UI; the launch is posted to the handler so the activity start runs on the
        // handler's thread.
        if ((device.getTandem(Transport.SPP) != null) || (device.getTandem(Transport.BLE) != null)) {
            SessionUtil.disconnectOtherSessions(service, device.getId());
            if (deviceModel.isCarAudio() && shouldLaunchSongPal()) {
                SpLog.debug(logTag, "Launch SongPal app for car audio");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SongPal app = (SongPal) SongPal.getContext();
                        // The context from SongPal.getContext() is cast to SongPal, so it must be
                        // the application instance.
                        launchDeviceDashboard(app, id);
                    }
                });
            }
        }

        // UPnP is initialized here without a zone; the zone-aware initialization happens in
        // onZoneReady.
        if (device.getUpnp() != null) {
            UpnpInitializer.initialize(deviceModel, null, false);
        }
    }

    private void connectTandemIp(final DeviceModel deviceModel, final Tandem tandem) {
        if (tandem.isConnected()) {
            return;
        }
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                // Permission is checked inside the worker, at connect time. Without
                // BLUETOOTH_CONNECT the connect is skipped and only logged.
                if (!PermissionUtil.isBluetoothConnectGranted()) {
                    SpLog.debug(logTag, "connectTandemIpAsync Runnable BLUETOOTH_CONNECT not granted");
                    return;
                }
                try {
                    // onTandemConnected runs only after a successful connect. An IOException only
                    // produces a log entry and leaves the model unchanged.
                    IpSessionFactory.connect(tandem);
                    service.onTandemConnected(deviceModel, Transport.IP);
                } catch (IOException e) {
                    SpLog.warn(logTag, e);
                }
            }
        });
    }

    /**
     * Adds CAR_AUDIO as a foreground owner when the SPP Tandem's model info reports car audio;
     * devices without an SPP Tandem are ignored. startAutoLaunchIfIdle removes that owner once no
     * Tandem or MC device remains.
     */
    private static void startCarAudioService( final Device device) {
        Tandem tandem = device.getTandem(Transport.SPP);
        if (tandem != null) {
            if (tandem.getCapability().modelInfo.isCarAudio()) {
                ((SongPal) SongPal.getContext()).addForegroundOwner(SongPal.FgServiceOwner.CAR_AUDIO);
            }
        }
    }

    /**
     * Checks in this order: OOBE state, pending requests, then the auto-launch setting. The first
     * true case wins, and only the log message differs between them.
     */
    private static boolean shouldLaunchSongPal() {
        SongPal app = (SongPal) SongPal.getContext();

        if (app.getAppState() == SongPal.AppState.OOBE) {
            SpLog.debug(logTag, "should launch SongPal app, OOBE process");
            return true;
        }

        if (app.hasPendingRequests()) {
            SpLog.debug(logTag, "should launch SongPal app, running foreground");
            return true;
        } else if (AppSettingsPreference.isAutoLaunchEnabled()) {
            SpLog.debug(logTag, "should launch SongPal app, auto launch settings");
            return true;
        }

        return false;
    }

    /**
     * During OOBE, it opens the add-device screen with TANDEM_CONNECTED and the id, and nothing
     * else happens. Otherwise it opens the dashboard, unless start is restricted and the model is
     * a special device.
     */
    private void launchDeviceDashboard(SongPal app, DeviceId id) {
        if (app.getAppState() == SongPal.AppState.OOBE) {
            app.startActivity(AddDeviceActivity.createLaunchIntent(
                    app,
                    AddDeviceActivity.LaunchReason.TANDEM_CONNECTED,
                    id));
            return;
        }

        SongPal songPal = (SongPal) SongPal.getContext();
        DeviceModel deviceModel = service.getDeviceModel(id);
        SpLog.warn(logTag, "inRestricted : " + songPal.isStartRestricted() + "  Special : " + deviceModel.isSpecialDevice());

        if (songPal.isStartRestricted() && deviceModel.isSpecialDevice()) {
            // Do nothing
        } else {
            Intent intent = new Intent(app, DeviceAndGroupActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application
            // context, not from an activity. CLEAR_TOP brings an existing DeviceAndGroupActivity
            // forward instead of stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.draratro.songpal.internal.intent.extra.launch_mode",
                    "com.draratro.songpal.internal.intent.extra.launch_mode.dashboard");
            intent.putExtra("com.draratro.songpal.internal.intent.extra.device_id_uuid", id.getUuid());
            app.startActivity(intent);
        }
    }

    /**
     * Replaces this id's MC group model with a fresh one, but only when both a device model (zone
     * device first, see findDeviceModel) and a registry group exist. Otherwise the map is left as
     * it is.
     */
    private void updateMcGroupModel(DeviceId id) {
        DeviceModel deviceModel = findDeviceModel(id);
        McGroup updatedGroup = foundation.getMcGroupRegistry().getGroup(id);
        if (deviceModel != null && updatedGroup != null) {
            McGroupModel mcGroupModel = new McGroupModel(updatedGroup, deviceModel);
            mcGroupModels.put(id, mcGroupModel);
        }
    }

    /**
     * The IP protocols minus UPnP. isRelevantChange's first test passes only if both sets hold one
     * of these.
     */
    private static final Set<Protocol> supportedProtocols = Collections.unmodifiableSet(new HashSet<Protocol>() {{
        addAll(Protocol.ipProtocols);
        remove(Protocol.UPNP);
    }});

    /**
     * True when both sets share a protocol with supportedProtocols, or when the first set holds a
     * Tandem/MC protocol and the second holds no IP protocol. Example: lost = {a Tandem protocol}
     * and connected = {}: the first test fails because an empty set is disjoint from everything,
     * and the second returns true. Two empty sets give false.
     */
    private boolean isRelevantChange(Set<Protocol> protocolsNow, Set<Protocol> protocolsLater) {
        if (!Collections.disjoint(protocolsNow, supportedProtocols) && !Collections.disjoint(protocolsLater, supportedProtocols)) {
            return true;
        }

        // Reached only when the first test fails. A Tandem/MC protocol in the first set counts
        // only if the second set has no IP protocol.
        if (!Collections.disjoint(protocolsNow, Protocol.tandemOrMcProtocols)) {
            return Collections.disjoint(protocolsLater, Protocol.ipProtocols);
        }

        return false;
    }

    /**
     * True if any protocol is IP or Tandem/MC. UPnP counts here, because nothing removes it from
     * ipProtocols in this test. An empty set gives false.
     */
    private boolean hasSupportedProtocol(Set<Protocol> protocols) {

        for (Protocol p : protocols) {
            if (Protocol.ipProtocols.contains(p) || Protocol.tandemOrMcProtocols.contains(p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits devices into two tracks. MC over BT or BLE, or any device whose BLE capability marks
     * it TOB, gets a DeviceEntry and a TobDeviceUpdateEvent. Everything else gets a DeviceModel
     * and a DeviceUpdateEvent. Models and entries are reused by id and created only on first
     * sight.
     */
    private void onDeviceUpdated(Device device, Protocol detectedProtocol) {


        SpLog.debug(logTag, "onDeviceUpdated " + device.getCapability().getModelName() + ", protocol: " + detectedProtocol);

        DeviceId id = device.getId();

        BleCapability bleCapability = device.getCapability().getBleCapability();

        // The TOB test ignores the detected protocol, so a TOB device takes this track even for
        // SCALAR or SP_BLE updates.
        if ((detectedProtocol == Protocol.MC_BT) || ((detectedProtocol == Protocol.MC_BLE) || ((bleCapability != null) && bleCapability.isTobDevice()))) {

            DeviceEntry entry = null;
            if (deviceEntries.containsKey(id)) {
                entry = deviceEntries.get(id);
            }

            if (entry == null) {
                entry = new DeviceEntry(new DeviceSpecAndroid(device));
                deviceEntries.put(id, entry);
            }

            // SP_BLE and UNKNOWN can reach here only through the TOB test, because the MC
            // protocols go to initMcSession; neither of them starts a session.
            if (detectedProtocol == Protocol.SP_BLE) {
                SpLog.debug(logTag, "Notified as BLE protocol detected, no need to initialize device with protocol");
            } else if (detectedProtocol == Protocol.UNKNOWN) {
                SpLog.warn(logTag, "Notified as UNKNOWN protocol detected, no need to initialize device with protocol");
            } else {
                initMcSession(entry, device, detectedProtocol);
            }
            BusProvider.getBus().post(new TobDeviceUpdateEvent(entry));


            return;
        }

        DeviceModel deviceModel = null;
        if (deviceModels.containsKey(id)) {
            deviceModel = deviceModels.get(id);
        }

        if (deviceModel == null) {
            // A new model gets the service set on its controllers before it is stored.
            deviceModel = new DeviceModel(device);
            deviceModel.getControllers().setFoundationService(service);

            deviceModels.put(id, deviceModel);
        }

        // An SP_BLE detection stores and announces the model but starts no sessions.
        if (detectedProtocol == Protocol.SP_BLE) {
            SpLog.debug(logTag, "Notified as BLE protocol detected, no need to initialize device with protocol");
        } else {
            initializeDeviceModel(deviceModel);
        }

        // For a SCALAR update of a recognized device with UPnP, the UPnP name is saved when it
        // differs from the stored one, ignoring case. A null name is never saved.
        if (detectedProtocol == Protocol.SCALAR) {
            if (device.getUpnp() != null && foundation.getDeviceRegistry().isRecognized(id)) {
                String savedName = service.getStoredName(id);
                String newName = device.getUpnp().getDeviceName();
                if (newName != null && !newName.equalsIgnoreCase(savedName)) {
                    service.saveDeviceName(id, newName);
                }
            }
        }


        BusProvider.getBus().post(new DeviceUpdateEvent(deviceModel));
    }

    /**
     * Schedules the service's delayed check only when the set holds a Tandem or MC protocol; any
     * other set does nothing.
     */
    private void refreshSessionsIfSupported(Set<Protocol> protocols) {
        if (!Collections.disjoint(protocols, Protocol.tandemOrMcProtocols)) {
            service.onDelayedCheck();
        }
    }

    /**
     * Finds the stored media server for the capability's first UPnP UUID. If that server's MAC
     * list differs from the capability's MACs, compared as strings, it writes the new set. Nothing
     * happens without a UPnP UUID or a stored server.
     */
    private void syncDmsMacAddresses(Capability capability) {
        DmsRegistry dmsRegistry = foundation.getDmsRegistry();
        UpnpUuid upnpUuid = capability.getFirstUpnpUuid();
        if (upnpUuid != null) {

            SerializableDms serializableDms = dmsRegistry.findSerializableDms(upnpUuid);

            if (serializableDms != null) {
                Set<String> oldMacAddresses = serializableDms.getMacAddresses();
                Set<String> newMacAddresses = new HashSet<>();
                for (MacAddress address : capability.getMacAddresses()) {
                    newMacAddresses.add(address.toString());
                }

                // Set equality ignores order, so the same addresses in a different order cause no
                // update.
                if (!oldMacAddresses.equals(newMacAddresses)) {

                    DmsUpdateParam param = new DmsUpdateParam(false)
                            .setMacAddresses(newMacAddresses);

                    try {
                        // The stored UUID string is parsed again here. If it does not parse, the
                        // IdSyntaxException is logged and the update is skipped.
                        dmsRegistry.updateDms(new UpnpUuid(serializableDms.getUuid()), param);
                    } catch (IdSyntaxException e) {
                        SpLog.warn(logTag, e);
                    }
                }
            }
        }
    }

    /**
     * Returns as soon as any registered device still has an SPP or BLE Tandem or an Mc. With none
     * left, it drops the CAR_AUDIO foreground owner and, on Android Q and later, cancels the
     * AUTO_LAUNCH_EV notification.
     */
    private void startAutoLaunchIfIdle() {
        for (Device device : foundation.getDeviceRegistry().getAllDevices()) {
            if (device.getTandem(Transport.SPP) != null || device.getTandem(Transport.BLE) != null
                    || device.getMc() != null) {
                return;
            }
        }
        ((SongPal) service.getApplication()).removeForegroundOwner(SongPal.FgServiceOwner.CAR_AUDIO);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            NotificationUtil.cancelNotification(service.getApplicationContext(), NotificationUtil.NotificationId.AUTO_LAUNCH_EV);
        }
    }

    /**
     * Replaces the controller used for disconnect notices and resets; handleDeviceIdInvalidated
     * may set it back to null.
     */
    public void setPluginController(PluginController pluginController) {
        this.pluginController = pluginController;
    }

    /**
     * Dispatches on the action string; a null action and any action not listed are ignored. Group
     * handlers post their work to the handler, while the others run on the thread that calls
     * onReceive.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        SpLog.debug(logTag, intent.getAction());

        if (intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {

            case "com.draratro.songpal.foundation.DeviceRegistry.ACTION_BLE_DEVICE_DETECTED":
                handleBleDeviceDetected(intent);
                return;
            case "com.draratro.songpal.foundation.DmsRegistry.HISTORICAL_DMS_UPDATED":
                handleHistoricalDmsUpdated();
                return;
            case "com.draratro.songpal.foundation.MrGroupRegistry.GROUP_UPDATED":
                handleGroupUpdated();
                return;
            case "com.draratro.songpal.foundation.McGroupRegistry.MC_ALIVE_GROUP_UPDATED":
                handleMcAliveGroupUpdated();
                return;
            case "com.draratro.songpal.foundation.MrGroupRegistry.MR_RECOGNIZED_GROUP_UPDATED":
                handleMrRecognizedGroupUpdated();
                return;
            case "com.draratro.songpal.foundation.MrGroupRegistry.MR_MASTER_UPDATED":
                handleMrMasterUpdated(intent);
                return;

            case "com.draratro.songpal.foundation.DeviceRegistry.DEVICE_FUNCTION_INACTIVATED":
                handleDeviceFunctionInactivated(intent);
                return;
            case "com.draratro.songpal.foundation.DeviceRegistry.DEVICE_ID_INVALIDATED":
                handleDeviceIdInvalidated(intent);
                return;
            case "com.draratro.songpal.foundation.DeviceRegistry.DEVICE_DETECTED_UNSUPPORTED":
                handleDeviceDetectedUnsupported(intent);
                return;
            case "com.draratro.songpal.foundation.BtMcGroupRegistry.BT_MC_ALIVE_GROUP_UPDATED":
                handleBtMcAliveGroupUpdated();
                return;
            case "com.draratro.songpal.foundation.McGroupRegistry.MC_MEMORIZED_GROUP_UPDATED":
                handleMcMemorizedGroupUpdated();
                return;
            case "com.draratro.songpal.foundation.DmsRegistry.DMS_UPDATED":
                handleDmsUpdated();
                return;
            case "com.draratro.songpal.foundation.DeviceRegistry.DEVICE_UPDATED":
                handleDeviceUpdated(intent);
                return;
            default:
        }
    }

    /**
     * A hash of 0 means absent, because 0 is also the default when the extra is missing, so
     * nothing is posted. Runtime exceptions from posting are swallowed so the broadcast still
     * completes.
     */
    void handleBleDeviceDetected(Intent intent) {
        SpLog.debug(logTag, "handleBleDeviceDetected: " + intent);

        int bleHashcode = intent.getIntExtra("com.draratro.songpal.foundation.DeviceRegistry.EXTRA_DEVICE_BLE_HASH", 0);
        if (bleHashcode != 0) {
            AdvertisingPacketType type = (AdvertisingPacketType) intent.getSerializableExtra("com.draratro.songpal.foundation.DeviceRegistry.EXTRA_ADVERTISING_PACKET_TYPE");
            try {
                BusProvider.getBus().post(new BleDeviceDetectedEvent(bleHashcode, type));
            } catch (RuntimeException ignored) {
            }

        }
    }

    /**
     * Drops the per-device state for the old id: it releases the model, disposes the entry and
     * removes the zone. Only when a replacement sub UUID is present does it post
     * DeviceIdInvalidatedEvent with the old and new ids, and reset and clear a plugin controller
     * that targets the old id. Group models are left untouched.
     */
    void handleDeviceIdInvalidated(Intent intent) {
        SpLog.debug(logTag, "handleDeviceInvalidated: " + intent);
        Object rawId = intent.getSerializableExtra("com.draratro.songpal.foundation.DeviceRegistry.EXTRA_DEVICE_ID_UUID");
        if (rawId instanceof UUID) {
            DeviceId removedDeviceId = DeviceId.of((UUID) rawId);

            DeviceModel deviceModel = deviceModels.remove(removedDeviceId);
            if (deviceModel != null) {
                deviceModel.releaseResources();
            }

            DeviceEntry entry = deviceEntries.remove(removedDeviceId);
            if (entry != null) {
                entry.dispose();
            }

            zoneModels.remove(removedDeviceId);

            Object rawSubId = intent.getSerializableExtra("com.draratro.songpal.foundation.DeviceRegistry.EXTRA_DEVICE_ID_SUB_UUID");
            if (rawSubId instanceof UUID) {
                DeviceId addedDeviceId = DeviceId.of((UUID) rawSubId);

                BusProvider.getBus().post(new DeviceIdInvalidatedEvent(removedDeviceId, addedDeviceId));

                if (pluginController != null) {
                    DeviceId targetDeviceId = pluginController.getDeviceId();
                    if (removedDeviceId.equals(targetDeviceId)) {
                        pluginController.reset();
                        pluginController = null;
                    }
                }
            }
        }
    }

    /**
     * Handles the loss of a protocol in two cases. If the registry no longer has the device,
     * everything kept for the id is released and LostControlEvent follows. Otherwise the lost set
     * is the capability's protocols minus those still present; it is taken off the model and zone,
     * and a relevant change tears the device down and removes it from the registry.
     */
    void handleDeviceFunctionInactivated(Intent intent) {
        SpLog.debug(logTag, "handleDeviceFunctionInactivated: " + intent);
        Object rawId = intent.getSerializableExtra("com.draratro.songpal.foundation.DeviceRegistry.EXTRA_DEVICE_ID_UUID");
        if (!(rawId instanceof UUID)) {
            return;
        }

        DeviceId deviceId = DeviceId.of((UUID) rawId);
        Device device = foundation.getDeviceRegistry().getDevice(deviceId);

        if (pluginController != null) {
            DeviceId targetDeviceId = pluginController.getDeviceId();
            if (deviceId.equals(targetDeviceId)) {
                // The plugin is told DISCONNECTED when the device is gone or has no protocol
                // attached (the foundation keeps no connecting state).
                if (device == null) {
                    pluginController.notifyAllStatus(ConnectionStatus.DISCONNECTED);
                } else if (!device.hasProtocols()) {
                    pluginController.notifyAllStatus(ConnectionStatus.DISCONNECTED);
                }
            }
        }

        String protocolWireName = intent.getStringExtra("com.draratro.songpal.foundation.DeviceRegistry.LOST_PROTOCOL");
        // The protocol named by this extra triggered the event. It decides the session refresh,
        // the browser closing and the UPnP queue notice below.
        Protocol protocol = Protocol.fromWireName(protocolWireName);
        SpLog.debug(logTag, " handleDeviceFunctionInactivated DeviceId:" + deviceId + ", protocol:" + protocol);
        boolean needsLostControl = false;
        if (device == null) {

            // Because the device is gone, delayed checks are scheduled from the model's and the
            // entry's own capability protocols before those are released.
            DeviceModel deviceModel = deviceModels.get(deviceId);
            if (deviceModel != null) {
                refreshSessionsIfSupported(deviceModel.getDevice().getCapability().getProtocols());
                deviceModel.releaseResources();
            }
            deviceModels.remove(deviceId);

            DeviceEntry entry = deviceEntries.get(deviceId);
            if (entry != null) {
                refreshSessionsIfSupported(entry.getSpec().getCapability().getProtocols());
                entry.dispose();
            }
            deviceEntries.remove(deviceId);
            zoneModels.remove(deviceId);

            btMcGroupModels.remove(deviceId);
            mcGroupModels.remove(deviceId);

            needsLostControl = true;
        } else {
            Set<Protocol> allLostProtocols = device.getCapability().getProtocols();
            Set<Protocol> stillRemainingProtocols = device.getProtocols();

            // Example: a capability of {A, B, C} with {C} still present leaves lost = {A, B}.
            allLostProtocols.removeAll(stillRemainingProtocols);

            DeviceModel deviceModel = deviceModels.get(deviceId);
            if (deviceModel != null) {

                // Computed before any protocol is removed, against the model's connected protocols
                // at that moment.
                needsLostControl = isRelevantChange(allLostProtocols, deviceModel.getConnectedProtocols());

                for (Protocol p : allLostProtocols) {
                    if (!needsLostControl && stillRemainingProtocols.contains(p)) {
                        continue;
                    }

                    deviceModel.removeProtocol(p);
                }
                // Browser closing and the session refresh happen only when the triggering protocol
                // is IP or Tandem/MC. A loss reported for any other protocol only removes
                // protocols from the model.
                if (Protocol.ipProtocols.contains(protocol) || Protocol.tandemOrMcProtocols.contains(protocol)) {
                    if (hasSupportedProtocol(allLostProtocols)) {
                        // uninitialize controllers when supported protocol is removed
                        deviceModel.getControllers().closeBrowsers();
                    }
                    refreshSessionsIfSupported(allLostProtocols);
                }
            }


            ZoneModel zoneModel = zoneModels.get(deviceId);
            if (zoneModel != null) {
                for (Protocol p : allLostProtocols) {
                    if (needsLostControl || !stillRemainingProtocols.contains(p)) {
                        zoneModel.removeProtocol(p);
                    }
                    // For each lost protocol, every zone's device model has that protocol removed
                    // and its browsers closed, provided the lost set holds any IP or Tandem/MC
                    // protocol.
                    for (Zone zone : zoneModel.getZones()) {
                        if (hasSupportedProtocol(allLostProtocols)) {
                            zone.getZoneDeviceModel().removeProtocol(p);
                            zone.getZoneDeviceModel().getControllers().closeBrowsers();
                        }
                    }
                }
            }


            // An entry gets only the delayed session check; its protocols are not edited here.
            DeviceEntry deviceEntry = deviceEntries.get(deviceId);
            if (deviceEntry != null) {
                if (Protocol.ipProtocols.contains(protocol) || Protocol.tandemOrMcProtocols.contains(protocol)) {
                    refreshSessionsIfSupported(allLostProtocols);
                }
            }

        }
        // Posted on every inactivation, always before any LostControlEvent.
        BusProvider.getBus().post(new DeviceFunctionInactivatedEvent(deviceId));

        // If the device is still registered, a relevant change releases and removes its model,
        // entry, zone and MC group, and removes the device from the registry. The next detection
        // then builds new ones in onDeviceUpdated. When the device was already gone, this cleanup
        // happened above.
        if (needsLostControl) {
            BusProvider.getBus().post(new LostControlEvent(deviceId));
            if (device != null) {
                DeviceModel deviceModel = deviceModels.get(deviceId);
                if (deviceModel != null) {
                    deviceModel.releaseResources();
                }
                deviceModels.remove(deviceId);

                DeviceEntry deviceEntry = deviceEntries.get(deviceId);
                if (deviceEntry != null) {
                    deviceEntry.dispose();
                }
                deviceEntries.remove(deviceId);
                zoneModels.remove(deviceId);
                mcGroupModels.remove(deviceId);
                foundation.getDeviceRegistry().removeDevice(deviceId, false);
            }
        }


        // A UPnP loss tells the content queue that the device is offline.
        if (protocol == Protocol.UPNP) {
            ContentQueueManager.getInstance().onDeviceStatus(deviceId, false);
        }

        // Runs after every inactivation, so the car audio foreground owner is dropped once the
        // last Tandem or MC device is gone.
        startAutoLaunchIfIdle();
    }

    /**
     * Looks up the device named by the UUID extra, logs discovery events, then passes it to
     * onDeviceUpdated and checks for car audio. A missing UUID or an unregistered device ends the
     * call early.
     */
    void handleDeviceUpdated(Intent intent) {
        SpLog.debug(logTag, "handleDeviceUpdated: " + intent);
        Object rawId = intent.getSerializableExtra("com.draratro.songpal.foundation.DeviceRegistry.EXTRA_DEVICE_ID_UUID");
        if (!(rawId instanceof UUID)) {
            return;
        }

        DeviceId deviceId = DeviceId.of((UUID) rawId);
        Device device = foundation.getDeviceRegistry().getDevice(deviceId);

        Protocol protocol = Protocol.fromWireName(intent.getStringExtra("com.draratro.songpal.foundation.DeviceRegistry.NEW_PROTOCOL"));

        if (device == null) {
            SpLog.warn(logTag, "Discovered device null???");
            return;
        }

        // Media renderer discovery is logged and the MAC addresses synced for a UPnP device seen
        // for the first time, or for any device whose new protocol is UPnP.
        if (!deviceModels.containsKey(deviceId) && !deviceEntries.containsKey(deviceId) && device.getUpnp() != null) {

            LoggerWrapper.logMediaRendererDiscovered(device);
            syncDmsMacAddresses(device.getCapability());

        } else if (protocol == Protocol.UPNP) {

            LoggerWrapper.logMediaRendererDiscovered(device);
            syncDmsMacAddresses(device.getCapability());

        }

        // Party logging uses the live BLE advertising status when there is one. Only with no BLE
        // device does it fall back to the capability's stored status, and then only if that
        // capability is active.
        if (device.getBleDevice() != null && device.getBleDevice().getAdPacketDynamicInfo().getGroupStatus() == MergedGroupStatus.WIRELESS_PARTY_CHAIN) {
            LoggerWrapper.logDiscoveredBtbc(device);

        } else if (device.getBleDevice() != null && device.getBleDevice().getAdPacketDynamicInfo().getGroupStatus() == MergedGroupStatus.PARTY_CONNECT) {
            LoggerWrapper.logDiscoveredPartyConnect(device);

        } else if (device.getBleDevice() == null) {
            if (device.getCapability().getBleCapability() != null) {
                if (device.getCapability().getBleCapability().getGroupStatus().equals(MergedGroupStatus.WIRELESS_PARTY_CHAIN) &&
                        device.getCapability().getBleCapability().getActive()) {
                    LoggerWrapper.logDiscoveredBtbc(device);

                } else if (device.getCapability().getBleCapability().getGroupStatus().equals(MergedGroupStatus.PARTY_CONNECT) &&
                        device.getCapability().getBleCapability().getActive()) {
                    LoggerWrapper.logDiscoveredPartyConnect(device);
                }
            }
        }

        // A first-time device whose BLE capability reports SINGLE is logged as a peripheral. These
        // checks run before onDeviceUpdated because it stores the model or entry, after which
        // every device would look already seen.
        if (!deviceModels.containsKey(deviceId) && !deviceEntries.containsKey(deviceId)) {
            if (device.getCapability().getBleCapability() != null) {
                if (device.getCapability().getBleCapability().getGroupStatus().equals(MergedGroupStatus.SINGLE)) {
                    LoggerWrapper.logAudioBlePeripheralDiscovered(device);
                }
            }
        }

        onDeviceUpdated(device, protocol);

        startCarAudioService(device);
    }

    /**
     * Fetches the current media server list once and passes that same list to DmsUtil, the bus
     * event and the log.
     */
    void handleDmsUpdated() {
        SpLog.debug(logTag, "handleDmsUpdated");
        List<Dms> dmsList = service.getDmsList();
        DmsUtil.setDmsList(dmsList);

        BusProvider.getBus().post(new DmsUpdateEvent(dmsList));
        LoggerWrapper.logMediaServerListUpdated(dmsList);
    }

    /**
     * Only refreshes the stored legacy list; no event is posted.
     */
    void handleHistoricalDmsUpdated() {
        SpLog.debug(logTag, "handleHistoricalDmsUpdated");
        DmsUtil.setSerializableDmsList(service.getSerializableDmsListLegacy());
    }

    /**
     * Refreshes the MR group models and posts MrGroupUpdatedEvent on the handler's thread, in that
     * order, so subscribers see the models already updated.
     */
    void handleGroupUpdated() {
        SpLog.debug(logTag, "handleGroupUpdated");
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshMrGroups();
                Collection<Device> devices = foundation.getDeviceRegistry().getAllDevices();
                Collection<MrGroup> mrGroups = foundation.getMrGroupRegistry().getObservedGroups();

                BusProvider.getBus().post(new MrGroupUpdatedEvent(devices, mrGroups));
            }
        });
    }

    /**
     * Posts the full recognized group list, not only the observed groups, and changes no model.
     */
    void handleMrRecognizedGroupUpdated() {
        SpLog.debug(logTag, "handleMrRecognizedGroupUpdated");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Collection<MrGroup> mrGroups = foundation.getMrGroupRegistry().getGroups();

                BusProvider.getBus().post(new MrRecognizedGroupUpdatedEvent(mrGroups));
            }
        });
    }

    /**
     * Refreshes Scalar info for the master named by the UUID extra, passing whether it is in a
     * group. It stops if the id is missing, no model is kept for it, it has no Scalar, or the
     * Scalar lacks the required version. The zone model may be null.
     */
    void handleMrMasterUpdated(Intent intent) {
        SpLog.debug(logTag, "handleMrMasterUpdated: " + intent);
        Object rawId = intent.getSerializableExtra("com.draratro.songpal.foundation.DeviceRegistry.EXTRA_DEVICE_ID_UUID");
        if (!(rawId instanceof UUID)) {
            return;
        }

        DeviceId masterId = DeviceId.of((UUID) rawId);

        boolean isInGroup = intent.getBooleanExtra("com.draratro.songpal.foundation.MrGroupRegistry.EXTRA_IS_IN_GROUP", false);

        DeviceModel deviceModel = deviceModels.get(masterId);
        if (deviceModel == null) {
            return;
        }

        ZoneModel zoneModel = zoneModels.get(masterId);

        Scalar scalar = deviceModel.getDevice().getScalar();
        if (scalar == null) {
            return;
        }

        if (ScalarDeviceCapability.hasRequiredVersion(scalar)) {
            final Future<Boolean> isSuccessFuture = new RefreshScalarInfo(scalar, deviceModel, zoneModel, isInGroup).refreshAsync();
            // The result is awaited on a worker thread for up to 45000 ms, so the receiver returns
            // at once. Timeout, interruption and failure are only logged.
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Boolean isSuccess = isSuccessFuture.get(45000L, TimeUnit.MILLISECONDS);
                        SpLog.info(logTag, "Scalar Info refresh success: " + isSuccess);
                    } catch (TimeoutException | InterruptedException | ExecutionException e) {
                        SpLog.warn(logTag, "Failed refresh scalar initialize info");
                    }
                }
            });
        }
    }

    /**
     * Prefers the first zone's device model when the service holds a non-empty zone model for the
     * id. Otherwise it returns the service's model, or null if there is none.
     */
    private DeviceModel findDeviceModel(DeviceId deviceId) {
        // Zoneable かつ zone が存在する場合はそこから取ってくる
        ZoneModel zoneModel = service.getZoneModel(deviceId);
        if (zoneModel != null && !zoneModel.getZones().isEmpty()) {
            Zone zone = zoneModel.getZones().get(0);
            return zone.getZoneDeviceModel();
        }

        // Zoneable でない場合
        DeviceModel deviceModel = service.getDeviceModel(deviceId);
        if (deviceModel != null && !deviceModel.isZoneDevice()) {
            return deviceModel;
        }

        // Zoneable かつ Zone 情報が無い <parent> の場合
        SpLog.verbose(logTag, "DeviceModel is zoneable, may be <parent>");
        return deviceModel;
    }

    /**
     * Resolves each slave id through findDeviceModel. Slaves with no model are left out, so the
     * set can be smaller than slaveIds, or empty.
     */
    private Set<DeviceModel> collectSlaveModels(MrGroup group) {
        final Set<DeviceModel> slaveDeviceModels = new HashSet<>();
        for (DeviceId slaveId : group.slaveIds) {
            DeviceModel deviceModel = findDeviceModel(slaveId);

            if (deviceModel != null) {
                slaveDeviceModels.add(deviceModel);
            } else {
                SpLog.warn(logTag, "Slave not discovered");
            }
        }
        return slaveDeviceModels;
    }

    /**
     * Compares the registry's alive MC groups against mcGroupModels by device id. Example: with
     * models for A and B and alive groups B and C, A is cleared and removed, B is updated in
     * place, and C gets a new model.
     */
    private void refreshMcGroups() {
        Set<McGroup> updates = foundation.getMcGroupRegistry().getAliveGroups();
        Set<McGroup> intersection = new HashSet<>();

        // First remove
        for (Iterator<Map.Entry<DeviceId, McGroupModel>> it = mcGroupModels.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<DeviceId, McGroupModel> existing = it.next();
            McGroup foundGroup = null;
            // Every alive group is scanned, so if two shared a device id, the last one becomes
            // foundGroup.
            for (McGroup updatedGroup : updates) {
                if (updatedGroup.getDeviceId().equals(existing.getKey())) {
                    intersection.add(updatedGroup);
                    foundGroup = updatedGroup;
                }
            }

            if (foundGroup != null) {
                // Update
                existing.getValue().updateGroup(foundGroup);
                LoggerWrapper.logWifiMultiChannelRegroup(foundGroup, foundation);
            } else {
                // Remove
                existing.getValue().clearGroup();
                it.remove();
            }
        }

        // Then add
        Set<McGroup> addition = new HashSet<>(updates);
        addition.removeAll(intersection);
        for (McGroup updatedGroup : addition) {
            // The model is built with whatever findDeviceModel returns for the group's id.
            DeviceModel deviceModel = findDeviceModel(updatedGroup.getDeviceId());
            McGroupModel mcGroupModel = new McGroupModel(updatedGroup, deviceModel);
            mcGroupModels.put(updatedGroup.getDeviceId(), mcGroupModel);
            LoggerWrapper.logMcGroupDiscovered(updatedGroup);
        }
    }

    /**
     * The same comparison as refreshMcGroups, keyed on master id. A matched group is updated only
     * when its master model is found; otherwise the old model stays as it is. New groups without a
     * master model are skipped and get no model until a later refresh.
     */
    private void refreshMrGroups() {
        Collection<MrGroup> updates = foundation.getMrGroupRegistry().getObservedGroups();
        Set<MrGroup> intersection = new HashSet<>();

        // First remove
        for (Iterator<MrGroupModel> it = mrGroupModels.iterator(); it.hasNext(); ) {
            MrGroupModel existing = it.next();
            MrGroup foundGroup = null;
            for (MrGroup updatedGroup : updates) {
                if (updatedGroup.masterId.equals(existing.getMasterId())) {
                    intersection.add(updatedGroup);
                    foundGroup = updatedGroup;
                }
            }

            if (foundGroup != null) {
                // Update
                if (findDeviceModel(foundGroup.masterId) != null) {
                    existing.update(foundGroup, collectSlaveModels(foundGroup));
                    LoggerWrapper.logMrGroupChanged(existing.getGroup(), foundation);
                }
            } else {
                // Remove
                existing.dissolve();
                it.remove();
            }
        }

        // Then add
        Set<MrGroup> addition = new HashSet<>(updates);
        addition.removeAll(intersection);
        for (MrGroup updatedGroup : addition) {
            DeviceModel masterDeviceModel = findDeviceModel(updatedGroup.masterId);
            if (masterDeviceModel == null) {
                continue;
            }

            MrGroupModel model = new MrGroupModel(updatedGroup, masterDeviceModel, collectSlaveModels(updatedGroup));
            mrGroupModels.add(model);
            LoggerWrapper.logMrGroupDiscovered(updatedGroup);
        }
    }

    /**
     * MC group models are refreshed before the event is posted, both on the handler's thread.
     */
    void handleMcAliveGroupUpdated() {
        SpLog.debug(logTag, "handleMcAliveGroupUpdated");
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshMcGroups();

                Collection<Device> devices = foundation.getDeviceRegistry().getAllDevices();

                Set<McGroup> mcGroups = foundation.getMcGroupRegistry().getAliveGroups();

                BusProvider.getBus().post(new McAliveGroupUpdatedEvent(devices, mcGroups));

            }
        });
    }

    /**
     * Posts the memorized groups together with all devices; no model is changed.
     */
    void handleMcMemorizedGroupUpdated() {
        SpLog.debug(logTag, "handleMcMemorizedGroupUpdated");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Collection<Device> devices = foundation.getDeviceRegistry().getAllDevices();

                List<McGroup> mcGroups = foundation.getMcGroupRegistry().getMemorizedGroups();

                BusProvider.getBus().post(new McMemorizedGroupUpdatedEvent(devices, mcGroups));

            }
        });
    }

    /**
     * Logs each alive BT MC group and posts them; btMcGroupModels is not updated here.
     */
    void handleBtMcAliveGroupUpdated() {
        SpLog.debug(logTag, "handleBtMcAliveGroupUpdated");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Collection<BtMcGroup> btMcGroups = foundation.getBtMcGroupRegistry().getAliveGroups();

                for (BtMcGroup btMcGroup : btMcGroups) {
                    LoggerWrapper.logSpeakerGroupDiscovered(btMcGroup);
                }

                BusProvider.getBus().post(new BtMcGroupUpdatedEvent(btMcGroups));

            }
        });
    }

    /**
     * An empty or missing protocol extra ends with a warning and no toast. Otherwise one of two
     * short toasts is shown, chosen by the version flag.
     */
    void handleDeviceDetectedUnsupported(Intent intent) {
        SpLog.debug(logTag, "handleDeviceDetectedUnsupported: " + intent);

        boolean versionLowerOrHigher = intent.getBooleanExtra("com.draratro.songpal.foundation.DeviceRegistry.EXTRA_VERSION_LOWER_OR_HIGHER", false);

        String protocolString = intent.getStringExtra("com.draratro.songpal.foundation.DeviceRegistry.EXTRA_DETECTED_PROTOCOL");

        if (TextUtils.isEmpty(protocolString)) {
            SpLog.warn(logTag, "received UNSUPPORTED, but unknown protocol...");
            return;
        }

        if (versionLowerOrHigher) {
            Toast.makeText(SongPal.getContext(), R.string.s4, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(SongPal.getContext(), R.string.I4, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Collects the required foundation, service and handler, plus optional shared collections.
     * Unset collections default to new ones: ConcurrentHashMap for devices, entries and zones, and
     * plain HashSet or HashMap for groups.
     */
    public static class FoundationBroadcastReceiverBuilder {

        private final Foundation foundation;
        private final FoundationService service;
        private final Handler handler;
        private PluginController pluginController;
        private Map<DeviceId, DeviceModel> deviceModels = new ConcurrentHashMap<>();
        private Map<DeviceId, DeviceEntry> deviceEntries = new ConcurrentHashMap<>();
        private Map<DeviceId, ZoneModel> zoneModels = new ConcurrentHashMap<>();
        private Set<MrGroupModel> mrGroupModels = new HashSet<>();
        private Map<DeviceId, McGroupModel> mcGroupModels = new HashMap<>();
        private Map<DeviceId, BtMcGroupModel> btMcGroupModels = new HashMap<>();

        /**
         * Package-private, so only code in this package can create builders.
         */
        FoundationBroadcastReceiverBuilder(FoundationService service, Foundation foundation, Handler handler) {
            this.foundation = foundation;
            this.service = service;
            this.handler = handler;
        }

        /**
         * Each build gives a receiver that uses the builder's current collections, so two
         * receivers built from one builder share them.
         */
        public FoundationBroadcastReceiver build() {
            return new FoundationBroadcastReceiver(this);
        }

        FoundationBroadcastReceiverBuilder setDeviceEntries(Map<DeviceId, DeviceEntry> deviceEntries) {
            this.deviceEntries = deviceEntries;
            return this;
        }

        FoundationBroadcastReceiverBuilder setDeviceModels(Map<DeviceId, DeviceModel> deviceModels) {
            this.deviceModels = deviceModels;
            return this;
        }

        FoundationBroadcastReceiverBuilder setMcGroupModels(Map<DeviceId, McGroupModel> mcGroupModels) {
            this.mcGroupModels = mcGroupModels;
            return this;
        }

        FoundationBroadcastReceiverBuilder setMrGroupModels(Set<MrGroupModel> mrGroupModels) {
            this.mrGroupModels = mrGroupModels;
            return this;
        }

        FoundationBroadcastReceiverBuilder setZoneModels(Map<DeviceId, ZoneModel> zoneModels) {
            this.zoneModels = zoneModels;
            return this;
        }

        FoundationBroadcastReceiverBuilder setPluginController(PluginController pluginController) {
            this.pluginController = pluginController;
            return this;
        }

        FoundationBroadcastReceiverBuilder setBtMcGroupModels(Map<DeviceId, BtMcGroupModel> btMcGroupModels) {
            this.btMcGroupModels = btMcGroupModels;
            return this;
        }
    }


}
