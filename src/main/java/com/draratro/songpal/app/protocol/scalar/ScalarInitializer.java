/*
 * Connects a device over the Scalar web API and fills its models with the device's current state.
 * Start-up either only reads power status, for a home theater system on interface version 1.0.0,
 * or registers notification listeners and runs a power-status connect step. That step's callbacks
 * lead to single-device or zone initialization. Both paths wait up to 10 seconds for function
 * sources, add the SCALAR protocol, notify observers, then request playing content and volume. A
 * setup flag on the device model stops a second full setup until a connect failure clears it.
 */
package com.draratro.songpal.app.protocol.scalar;

import com.draratro.scalar.webapi.service.audio.v1_1.GetVolumeInformationCallback;
import com.draratro.scalar.webapi.service.audio.v1_1.common.struct.VolumeInformation;
import com.draratro.scalar.webapi.service.avcontent.v1_2.GetPlayingContentInfoCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.Output;
import com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.PlayingContentInfo;
import com.draratro.scalar.webapi.service.system.v1_1.GetPowerStatusCallback;
import com.draratro.scalar.webapi.service.system.v1_2.GetStorageListCallback;
import com.draratro.scalar.webapi.service.system.v1_2.common.struct.StorageInformation;
import com.draratro.scalar.webapi.service.system.v1_2.common.struct.StorageUri;
import com.draratro.songpal.app.controller.funcselection.ZoneDashboardPanelLoader;
import com.draratro.songpal.app.missions.scalar.v2.CollectFunctionSources;
import com.draratro.songpal.app.missions.scalar.v2.ConnectToGetPowerStatus;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.ProductCategory;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.protocol.scalar.data.Function;
import com.draratro.songpal.app.protocol.scalar.data.Language;
import com.draratro.songpal.app.protocol.scalar.data.PowerStatus;
import com.draratro.songpal.app.protocol.scalar.data.ProductType;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ScalarInitializer {
    /**
     * Class simple name, used as the SpLog tag by every error and info log in the asynchronous
     * callbacks below.
     */
    private static final String logTag = ScalarInitializer.class.getSimpleName();

    static String getLogTag() {
        return logTag;
    }

    /**
     * Supplied by the caller of startScalarConnection: findZone answers the connect step's
     * createZoneModel request, and onZoneReady is called before zone initialization begins.
     */
    public interface ZoneHandler {
        ZoneModel findZone(DeviceModel deviceModel);

        void onZoneReady(ZoneModel zoneModel);
    }

    /**
     * Pools the scalar functions of every zone's device model into one list, so a single collect
     * call sees the sources of all zones together.
     */
    private static void initZoneScalar(Scalar scalar, ZoneModel zoneModel) {
        List<Function> zoneFunctionSources = new ArrayList<>();
        // Collect Functions from devices in zone
        for (final Zone zone : zoneModel.getZones()) {
            zoneFunctionSources.addAll(zone.getZoneDeviceModel().getFunctions().getScalarFunctions());
        }

        // Collect FunctionList
        Future<List<Function>> future =
                new CollectFunctionSources(scalar, zoneFunctionSources).collect();
        // Blocks for at most 10000 ms; on timeout, interruption or failure the future is cancelled
        // and the zone functions are not updated, yet the steps below still run, so the protocol
        // is added even without a function list.
        try {
            List<Function> functionList =
                    future.get(10000L, TimeUnit.MILLISECONDS);
            FunctionSourceUpdater.updateZoneFunctions(zoneModel, functionList);
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            future.cancel(true);
        }

        // Finish to connect
        for (final Zone zone : zoneModel.getZones()) {
            // Only zones backed by a scalar zone get the protocol and an observer notification;
            // the parent device model gets both after the loop in every case.
            if (zone.getScalarZone() != null) {
                zone.getZoneDeviceModel().addProtocol(Protocol.SCALAR);
                zone.getZoneDeviceModel().setChanged();
                zone.getZoneDeviceModel().notifyObservers();
            }
        }
        zoneModel.getDeviceModel().addProtocol(Protocol.SCALAR);
        zoneModel.getDeviceModel().setChanged();
        zoneModel.getDeviceModel().notifyObservers();

        // REQUEST CURRENT STATUS
        PlayingContentUpdater playingContentUpdater = new PlayingContentUpdater(zoneModel);
        // Status requests are sent only after observers have been told about the protocol; each is
        // asynchronous with a 5000 ms timeout, and its reply is applied to the zone model through
        // the updater.
        requestPlayingContent(scalar, playingContentUpdater);
        VolumeUpdater volumeStatusUpdater = new VolumeUpdater(zoneModel);
        requestVolumeInformation(scalar, volumeStatusUpdater);
    }

    /**
     * Single-device counterpart of initZoneScalar: the collect step receives only this model's
     * scalar functions, and the same 10-second wait, protocol notification and status requests
     * follow.
     */
    private static void initDeviceScalar(Scalar scalar, DeviceModel deviceModel) {
        // Collect FunctionList
        Future<List<Function>> future =
                new CollectFunctionSources(scalar, deviceModel.getFunctions().getScalarFunctions()).collect();
        try {
            List<Function> functionList =
                    future.get(10000L, TimeUnit.MILLISECONDS);
            FunctionSourceUpdater.updateDeviceFunctions(deviceModel, functionList);
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            future.cancel(true);
        }

        // Finish to connect
        deviceModel.addProtocol(Protocol.SCALAR);
        deviceModel.setChanged();
        deviceModel.notifyObservers();

        // REQUEST CURRENT STATUS
        PlayingContentUpdater playingContentUpdater = new PlayingContentUpdater(deviceModel);
        requestPlayingContent(scalar, playingContentUpdater);
        VolumeUpdater volumeStatusUpdater = new VolumeUpdater(deviceModel);
        requestVolumeInformation(scalar, volumeStatusUpdater);
    }

    /**
     * Entry point: reads the product category and interface version from the device's Scalar, then
     * either takes the power-only path or performs full setup, passing the language to the connect
     * step.
     */
    public static void startScalarConnection(final DeviceModel deviceModel,
                                             Language language, final ZoneHandler handler) {
        Device device = deviceModel.getDevice();
        final Scalar scalar = device.getScalar();

        ProductType productType = ProductType.fromTypeName(scalar.getInterfaceInformation().productCategory);
        // For example, a category that maps to HOME_THEATER_SYSTEM with interfaceVersion "1.0.0"
        // takes this branch; it sets no setup flag and registers no listeners, so every call
        // repeats the power query.
        if (productType == ProductType.HOME_THEATER_SYSTEM
                && "1.0.0".equals(scalar.getInterfaceInformation().interfaceVersion)) {
            // Detect FY14 BDV.
            deviceModel.setProductCategory(ProductCategory.FY14_BDV);

            // If FY14 BDV, don't perform anything other than power management.
            scalar.getSystemClient().getPowerStatus(new GetPowerStatusCallback() {
                @Override
                public void onError(int errorCode, String message) {
                    // Any error while reading power status is recorded as power OFF.
                    deviceModel.getPowerManager().setPowerStatus(PowerStatus.OFF);
                }

                @Override
                public void onPowerStatus(com.draratro.scalar.webapi.service.system.v1_1.common.struct.PowerStatus data) {
                    deviceModel.getPowerManager().setPowerStatus(PowerStatus.fromWireName(data.status));
                }
            });
            return;
        }

        // AVOID DOUBLE SETUP
        if (deviceModel.getSetupFlag()) {
            return;
        }
        // Set before anything asynchronous starts, so a repeated call during connection returns at
        // the check above.
        deviceModel.setSetupFlag(true);

        // SETUP NOTIFICATIONS
        final ScalarNotificationListener listener = new ScalarNotificationListener(scalar, deviceModel);
        // All four listener groups are registered, and the listener is stored on the device model,
        // before the connect step executes.
        listener.registerSystemListeners();
        listener.registerAvContentListeners();
        listener.registerAudioListeners();
        listener.registerEulaListener();
        deviceModel.getNotificationListeners().setScalarListener(listener);

        // CONNECT
        new ConnectToGetPowerStatus(deviceModel, device.getScalar(), new ConnectToGetPowerStatus.Callback() {
            // Clearing the flag lets a later call to startScalarConnection attempt the whole setup
            // again.
            @Override
            public void onFailure(Exception e) {
                // Power Status が取得出来なかったので、End
                deviceModel.setSetupFlag(false);
                SpLog.info(getLogTag(), "onFailure obtaining power status", e);
            }

            @Override
            public void onMainDeviceReady(DeviceModel scalarMainDeviceModel) {
                initDeviceScalar(scalar, scalarMainDeviceModel);
            }

            @Override
            public ZoneModel createZoneModel(DeviceModel scalarMainDeviceModel) {
                return handler.findZone(scalarMainDeviceModel);
            }

            @Override
            public void onZoneReady(ZoneModel zoneModel) {
                // Marks the device as a zone device, hands the zone model to the shared listener
                // and gives each scalar-backed zone its own dashboard panel loader.
                deviceModel.setZoneDevice(true);
                listener.setZoneModel(zoneModel);
                for (final Zone zone : zoneModel.getZones()) {
                    if (zone.getScalarZone() != null) {
                        zone.getZoneDeviceModel().getControllers().setPanelLoader(new ZoneDashboardPanelLoader(zoneModel, zone));
                    }
                }

                // Register the notification listener on the first primary zone only
                for (final Zone zone : zoneModel.getZones()) {
                    // Only the first zone whose scalar zone reports isZone1 receives the shared
                    // listener; the break keeps it to at most one zone.
                    if (zone.getScalarZone() != null && zone.getScalarZone().isZone1()) {
                        zone.getZoneDeviceModel().getNotificationListeners().setScalarListener(listener);
                        break;
                    }
                }
                // The handler is told about the zone model before functions are collected, so it
                // sees the zones before their function lists are updated.
                handler.onZoneReady(zoneModel);
                initZoneScalar(scalar, zoneModel);
            }
        }).execute(language);
    }

    /**
     * Sends an empty StorageUri with a 5000 ms timeout; a null or empty result is ignored, so the
     * updater keeps whatever storage information it already had.
     */
    public static void requestStorageList(final Scalar scalar, final PlayingContentUpdater updater) {
        StorageUri in = new StorageUri();
        scalar.getSystemClient().getStorageListWithTimeout(in, new GetStorageListCallback() {
            @Override
            public void onError(int code, String message) {
                SpLog.error(getLogTag(), "Failed to getStorageList: " + code + message);
            }

            @Override
            public void onStorageList(StorageInformation[] storageInformations) {
                if (storageInformations != null && storageInformations.length > 0) {
                    updater.updateStorageInformation(storageInformations);
                }
            }
        }, 5_000);
    }

    /**
     * Sends an empty avcontent Output; a storage list is requested only after non-empty playing
     * content arrives, so both results go to the same updater in that order.
     */
    private static void requestPlayingContent(final Scalar scalar, final PlayingContentUpdater updater) {
        Output in = new Output();
        scalar.getAvContentClient().getPlayingContentInfo(in, new GetPlayingContentInfoCallback() {
            @Override
            public void onPlayingContentInfoReceived(PlayingContentInfo[] playingContentInfoList) {
                if (playingContentInfoList != null && playingContentInfoList.length > 0) {
                    updater.updatePlayingContent(playingContentInfoList);
                    requestStorageList(scalar, updater);
                }
            }

            @Override
            public void onError(int code, String message) {
                SpLog.error(getLogTag(), "Failed to getPlayingContentInfo: " + code + message);
            }
        }, 5_000);
    }

    /**
     * Uses the audio service's own Output type, not the avcontent one above; a null or empty
     * volume array is ignored and errors are only logged.
     */
    private static void requestVolumeInformation(Scalar scalar, final VolumeUpdater updater) {
        com.draratro.scalar.webapi.service.audio.v1_1.common.struct.Output in =
                new com.draratro.scalar.webapi.service.audio.v1_1.common.struct.Output();
        scalar.getAudioClient().getVolumeInformation(in, new GetVolumeInformationCallback() {
            @Override
            public void onError(int code, String message) {
                SpLog.error(getLogTag(), "Failed to getVolumeInformation: " + code + message);
            }

            @Override
            public void onVolumeInformation(VolumeInformation[] informations) {
                if (informations != null && informations.length > 0) {
                    updater.applyVolumeInformation(informations);
                }
            }
        }, 5_000);
    }
}
