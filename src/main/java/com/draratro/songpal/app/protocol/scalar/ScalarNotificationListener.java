/*
 * Subscribes to push notifications from the Scalar web API clients (app control, audio, AV content
 * and system) and turns each one into updates on the device model, its zones, a settings tree and
 * the event bus. Each register method takes one client from the Scalar instance, returns false
 * when that client is absent, and otherwise installs anonymous handlers. The handlers share
 * mutable state: the optional zone model and tree updater supplied through setters, the two
 * updater objects that setZoneModel replaces, and the last seen wireless surround state. Handlers
 * read these fields when a notification arrives, so setters called after registration still take
 * effect.
 */
package com.draratro.songpal.app.protocol.scalar;

import com.draratro.mexi.orb.client.appcontrol.AppcontrolClient;
import com.draratro.mexi.orb.client.audio.AudioClient;
import com.draratro.mexi.orb.client.avcontent.AvcontentClient;
import com.draratro.mexi.orb.client.system.SystemClient;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.EulaStatusListHandler;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.common.struct.EulaNotifyStatus;
import com.draratro.scalar.webapi.service.audio.v1_0.VolumeInformationHandler;
import com.draratro.scalar.webapi.service.audio.v1_0.WirelessSurroundInfoHandler;
import com.draratro.scalar.webapi.service.audio.v1_0.common.struct.VolumeInfoNotification;
import com.draratro.scalar.webapi.service.audio.v1_0.common.struct.WirelessSurroundInfo;
import com.draratro.scalar.webapi.service.avcontent.v1_0.AvailablePlaybackFunctionHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_0.ExternalTerminalStatusHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_0.GetAvailablePlaybackFunctionCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.PlayingContentInfoHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ExternalTerminalStatus;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.Output;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.PlaybackFunction;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.PlayingContentInfoNotification;
import com.draratro.scalar.webapi.service.system.v1_0.AlexaRegistrationStatusHandler;
import com.draratro.scalar.webapi.service.system.v1_0.PowerStatusHandler;
import com.draratro.scalar.webapi.service.system.v1_0.SWUpdateHandler;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.AlexaInfoNotification;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.MessageToDisplayNotification;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.PowerStatusNotification;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SWUpdateInfo;
import com.draratro.scalar.webapi.service.system.v1_1.SettingsUpdateHandler;
import com.draratro.scalar.webapi.service.system.v1_1.StorageStatusHandler;
import com.draratro.scalar.webapi.service.system.v1_1.common.struct.SettingsUpdate;
import com.draratro.scalar.webapi.service.system.v1_1.common.struct.StorageStatus;
import com.draratro.songpal.app.controller.alexa.AlexaStatus;
import com.draratro.songpal.app.controller.devicepopupmessage.DevicePopupMessageController;
import com.draratro.songpal.app.controller.devicesetting.ScalarTreeUpdater;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DeviceFunctionInactivatedEvent;
import com.draratro.songpal.app.missions.scalar.v2.RefreshPlayMode;
import com.draratro.songpal.app.missions.scalar.v2.RefreshScalarInfo;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.protocol.scalar.data.Function;
import com.draratro.songpal.app.protocol.scalar.data.PowerStatus;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ScalarNotificationListener {
    private static final String TAG = "ScalarNotificationListener";

    private final Scalar scalar;
    private final DeviceModel device;

    /**
     * Starts bound to the device alone and is replaced by a zone-aware instance in setZoneModel;
     * the handler null-checks it before use.
     */
    private ActivePlaybackFunctionUpdater activePlaybackUpdater;
    private PlayingContentUpdater playingContentUpdater;
    private ScalarTreeUpdater treeUpdater;
    /**
     * Stays null until setZoneModel is called, and null selects the single-device path in the
     * volume, terminal status, play-mode and zone lookup code.
     */
    private ZoneModel zoneModel;
    /**
     * Starts as UNKNOWN so that the first valid surround notification only records a baseline and
     * never triggers a refresh.
     */
    private WirelessSurroundState surroundState;

    public ScalarNotificationListener(Scalar scalar,
                                      DeviceModel deviceModel) {
        this.scalar = scalar;
        this.device = deviceModel;

        activePlaybackUpdater = new ActivePlaybackFunctionUpdater(device);
        playingContentUpdater = new PlayingContentUpdater(deviceModel);
        surroundState = WirelessSurroundState.UNKNOWN;
    }

    /**
     * Returns whichever instance is current; after setZoneModel this is a new zone-based object,
     * so a caller that kept the earlier reference keeps the device-based one.
     */
    public PlayingContentUpdater getPlayingContentUpdater() {
        return playingContentUpdater;
    }

    /**
     * Only the "soundCalibrationFinished" id shows the calibration popup; any other id is ignored.
     */
    private void handleSoundCalibrationFinished(String messageId) {
        DevicePopupMessageController popupController =
                device.getControllers().getDevicePopupMessageController();

        switch (messageId) {
            case "soundCalibrationFinished":
                popupController.notifySoundCalibrationFinished();
                break;
            default:
                break;
        }
    }

    /**
     * Returns false when the device has no AppControl API. EULA notifications reach the tree
     * updater only if one has been set by the time they arrive; otherwise they are dropped.
     */
    public boolean registerEulaListener() {
        AppcontrolClient client = scalar.getAppControlClient();
        if (client == null) {
            SpLog.info(TAG, "No AppControl API");
            return false;
        }

        client.setEulaStatusListener(new EulaStatusListHandler() {
            @Override
            public void onEulaNotifyStatus(EulaNotifyStatus eulaInfo) {
                SpLog.info(TAG, "EulaStatus - Received Notification");
                if (treeUpdater != null) {
                    treeUpdater.updateEulaStatus(eulaInfo);
                }
            }
        });

        return true;
    }

    // Resolves the device model of the zone with the given URI; without zone support the device itself is used.
    private DeviceModel findZoneDevice(String targetZoneUri) {
        // Zone lookup happens only when the device supports zones and a zone model is set; the URI
        // is matched by string equality and a miss returns null. A zone device with no zone model
        // yet falls back to the device itself.
        if (device.isZoneDevice() && zoneModel != null) {
            for (Zone zone : zoneModel.getZones()) {
                if (zone.getScalarZone() != null
                        && zone.getScalarZone().getUri().toString().equals(targetZoneUri)) {
                    return zone.getZoneDeviceModel();
                }
            }
            return null;
        }
        return device;
    }

    /**
     * Returns false when there is no Audio API; otherwise it subscribes to volume and wireless
     * surround changes.
     */
    public boolean registerAudioListeners() {
        AudioClient client = scalar.getAudioClient();
        if (client == null) {
            SpLog.warn(TAG, "No Audio API");
            return false;
        }

        client.subscribeVolumeInformation(new VolumeInformationHandler() {
            @Override
            public void onVolumeInfoChanged(VolumeInfoNotification notification) {
                SpLog.info(TAG, "VolumeInfo");
                // The zone model is checked per notification, and a fresh updater is built each
                // time, so a zone model set after registration is picked up.
                VolumeUpdater updater = (zoneModel != null)
                        ? new VolumeUpdater(zoneModel)
                        : new VolumeUpdater(device);
                updater.applyNotification(notification);
            }
        });

        client.subscribeWirelessSurroundInfo(new WirelessSurroundInfoHandler() {
            @Override
            public void onWirelessSurroundInfoChanged(WirelessSurroundInfo wirelessSurroundInfo) {
                SpLog.debug(TAG, "WirelessSurroundInfo: " + wirelessSurroundInfo.mode
                        + ", " + wirelessSurroundInfo.status);
                // UNKNOWN returns before surroundState is assigned, so an unrecognised mode or
                // status leaves the previous baseline in place.
                WirelessSurroundState state = parseSurroundInfo(wirelessSurroundInfo);
                if (state == WirelessSurroundState.UNKNOWN) {
                    return;
                }

                // A transition first posts an inactivation event for the device, then re-reads the
                // device info asynchronously.
                if (isSurroundTransition(state)) {
                    BusProvider.getBus().post(
                            new DeviceFunctionInactivatedEvent(device.getDevice().getId()));

                    final Future<Boolean> refreshFuture =
                            new RefreshScalarInfo(scalar, device, zoneModel, false).refreshAsync();
                    // The future is awaited on a separate thread so the notification callback is
                    // not blocked for up to 30 seconds; the outcome is only logged.
                    ThreadProvider.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Boolean success = refreshFuture.get(
                                        30000L, TimeUnit.MILLISECONDS);
                                SpLog.debug(TAG, "Scalar Info refresh success: " + success);
                            } catch (TimeoutException | InterruptedException | ExecutionException e) {
                                SpLog.warn(TAG, "Failed refresh scalar initialize info after surround state change");
                            }
                        }
                    });
                }
                // Assigned after the transition check, so that isSurroundTransition compares
                // against the previous state rather than the new one.
                surroundState = state;
            }
        });

        return true;
    }

    /**
     * Maps the mode and status pair of a surround notification; UNKNOWN marks both the initial
     * state and input that cannot be parsed.
     */
    private enum WirelessSurroundState {
        ON_ACTIVE,
        ON_INACTIVE,
        OFF,
        UNKNOWN,
    }

    /**
     * Only messages of type "confirmation" are passed on, keyed by their message id.
     */
    private void onMessageToDisplay(MessageToDisplayNotification info) {
        switch (info.type) {
            case "confirmation":
                handleSoundCalibrationFinished(info.messageId);
                break;
            default:
                break;
        }
    }

    /**
     * Example: mode "on" with status "active" gives ON_ACTIVE, mode "on" with status "inactive"
     * gives ON_INACTIVE, and mode "off" gives OFF whatever the status. Mode "on" with any other
     * status falls through to UNKNOWN. Because equals is called on the literals, a null mode or
     * status also yields UNKNOWN.
     */
    private static WirelessSurroundState parseSurroundInfo(WirelessSurroundInfo surroundInfo) {
        if ("on".equals(surroundInfo.mode)) {
            if ("active".equals(surroundInfo.status)) {
                return WirelessSurroundState.ON_ACTIVE;
            } else if ("inactive".equals(surroundInfo.status)) {
                return WirelessSurroundState.ON_INACTIVE;
            }
        } else if ("off".equals(surroundInfo.mode)) {
            return WirelessSurroundState.OFF;
        }
        return WirelessSurroundState.UNKNOWN;
    }

    /**
     * Example: ON_INACTIVE then ON_ACTIVE returns true, and ON_ACTIVE then OFF returns true.
     * ON_ACTIVE then ON_INACTIVE returns false, a repeat of the same state returns false, and any
     * change from the UNKNOWN baseline returns false.
     */
    private boolean isSurroundTransition(WirelessSurroundState newState) {
        if (surroundState == WirelessSurroundState.UNKNOWN) {
            return false;
        }
        return surroundState != newState
                && (newState == WirelessSurroundState.ON_ACTIVE
                || newState == WirelessSurroundState.OFF);
    }

    /**
     * Returns false when there is no AvContent API; otherwise it subscribes to playback function,
     * external terminal and playing content notifications.
     */
    public boolean registerAvContentListeners() {
        AvcontentClient client =scalar.getAvContentClient();
        if (client == null) {
            SpLog.warn(TAG, "No AvContent API");
            return false;
        }

        client.notifyAvailablePlaybackFunction(new AvailablePlaybackFunctionHandler() {
            @Override
            public void onPlaybackFunction(PlaybackFunction playbackFunction) {
                SpLog.info(TAG, "PlaybackFunction");
                if (activePlaybackUpdater != null) {
                    activePlaybackUpdater.updatePlaybackFunction(playbackFunction);
                }
            }
        });

        client.notifyExternalTerminalStatus(new ExternalTerminalStatusHandler() {
            @Override
            public void onExternalTerminalStatus(ExternalTerminalStatus terminalStatus) {
                SpLog.info(TAG, "ExternalTerminalStatus");
                // Tracing findZoneDevice case by case, the function loop further down is reached
                // only when the device is not a zone device, a zone model is set, and no zone URI
                // matches. With no zone model the handler returns immediately. For a zone device,
                // an unmatched URI yields null from findZoneDevice.
                if (findZoneDevice(terminalStatus.uri) == null || zoneModel == null) {
                    return;
                }

                for (Zone zone : zoneModel.getZones()) {
                    com.draratro.songpal.app.protocol.scalar.data.Zone scalarZone = zone.getScalarZone();
                    if (scalarZone != null && scalarZone.getUri().toString().equals(terminalStatus.uri)) {
                        // The terminal's active flag is parsed with the alternate wire-name
                        // mapping, and its label becomes the zone label.
                        scalarZone.setPowerStatus(PowerStatus.fromAltWireName(terminalStatus.active));
                        scalarZone.setLabel(terminalStatus.label);
                        // The zone's own device observers receive its power manager first; then
                        // the zone model's observers receive the aggregate power state.
                        zone.getZoneDeviceModel().setChanged();
                        zone.getZoneDeviceModel().notifyObservers(zone.getZoneDeviceModel().getPowerManager());

                        SpLog.debug(TAG, "sent zone power notify: " + terminalStatus.uri + ", " + zone.getZoneDeviceModel().getPowerManager().getPowerState());

                        zoneModel.setChanged();
                        zoneModel.notifyObservers(zoneModel.getPowerState());
                        return;
                    }
                }

                // When no zone matches, the URI is compared against the device's input functions,
                // and a match stores the terminal label as that function's source id.
                for (Function function : device.getFunctions().getScalarFunctions()) {
                    if (function.getUri().toString().equals(terminalStatus.uri)) {
                        function.setSourceId(terminalStatus.label);
                        device.setChanged();
                        device.notifyObservers(device.getFunctions());
                        return;
                    }
                }
            }
        });

        client.notifyPlayingContentInfo(new PlayingContentInfoHandler() {
            @Override
            public void onPlayingContentInfo(PlayingContentInfoNotification notification) {
                SpLog.info(TAG, "PlayingContentInfo");
                // The zone's playback functions are reloaded only when the updater reports that it
                // handled the notification.
                if (playingContentUpdater != null
                        && playingContentUpdater.handleNotification(notification)) {
                    updateForZone(notification.output);
                }
            }
        });

        return true;
    }

    /**
     * Without a zone model the device itself is the target. Otherwise the zone whose URI equals
     * the output is chosen; the loop does not break, so the last match wins. If no zone matches,
     * only a warning is logged.
     */
    private void updateForZone(String targetOutput) {
        DeviceModel target = null;

        if (zoneModel == null) {
            target = device;
        } else {
            for (Zone zone : zoneModel.getZones()) {
                com.draratro.songpal.app.protocol.scalar.data.Zone scalarZone = zone.getScalarZone();
                if (scalarZone != null && TextUtils.equals(targetOutput, scalarZone.getUri().toString())) {
                    target = zone.getZoneDeviceModel();
                }
            }
        }

        if (target == null) {
            SpLog.warn(TAG, "No target zone found");
            return;
        }
        loadActivePlaybackFunctions(target, targetOutput);
    }

    private void loadActivePlaybackFunctions(final DeviceModel target,
                                             final String output) {
        // Uses the target device's own Scalar instance rather than this listener's, and treats a
        // missing instance or client as already disposed.
        Scalar scalarApi = target.getDevice().getScalar();
        if (scalarApi == null || scalarApi.getAvContentClient() == null) {
            SpLog.warn(TAG, "Already disposed.");
            return;
        }

        Output requestOutput = new Output();
        requestOutput.output = output;
        scalarApi.getAvContentClient().getAvailablePlaybackFunction(requestOutput, new GetAvailablePlaybackFunctionCallback() {
            @Override
            public void onError(int code, String message) {
                SpLog.warn(TAG, "Failed to load active playback functions: " + code);
            }

            @Override
            public void onAvailablePlaybackFunction(PlaybackFunction[] playbackFunctions) {
                if (playbackFunctions == null) {
                    // A null array is routed through onError with the illegal-response code, which
                    // only logs it.
                    onError(Status.ILLEGAL_RESPONSE.toInt(), "fallback");
                } else {
                    // A fresh updater is bound to the target device, so the result lands on that
                    // zone and not on the listener's shared updater.
                    ActivePlaybackFunctionUpdater updater = new ActivePlaybackFunctionUpdater(target);
                    for (PlaybackFunction data : playbackFunctions) {
                        // Entries are applied when both the requested output and the entry output
                        // are empty, or when they are equal. Example: a request for "" applies an
                        // entry with output "", and a request for output X applies only entries
                        // whose output is X.
                        if (TextUtils.isEmpty(requestOutput.output) && TextUtils.isEmpty(data.output)) {
                            updater.applyFunctions(target, data);
                        } else if (TextUtils.equals(data.output, requestOutput.output)) {
                            updater.applyFunctions(target, data);
                        }
                    }
                }
            }
        }, 5000);
    }

    /**
     * Returns false when there is no System API; otherwise it installs the Alexa, message, power,
     * settings, storage and software-update handlers.
     */
    public boolean registerSystemListeners() {
        SystemClient client = scalar.getSystemClient();
        if (client == null) {
            SpLog.warn(TAG, "No System API");
            return false;
        }

        client.registerAlexaRegistrationStatusHandler(new AlexaRegistrationStatusHandler() {
            @Override
            public void onAlexaInfoNotification(AlexaInfoNotification info) {
                SpLog.info(TAG, String.format("AlexaInfoNotification : status[%s]", info.status));
                // The status is parsed and stored on the device and announced to its observers,
                // then mirrored into the tree updater if one is set.
                device.setAlexaRegistrationStatus(AlexaStatus.fromName(info.status));
                device.setChanged();
                device.notifyObservers(device.getAlexaRegistrationStatus());
                if (treeUpdater != null) {
                    treeUpdater.updateAlexaStatus(device.getAlexaRegistrationStatus());
                }
            }
        });

        client.registerMessageToDisplayHandler(info -> onMessageToDisplay(info));

        client.registerPowerStatusHandler(new PowerStatusHandler() {
            @Override
            public void onPowerStatus(PowerStatusNotification info) {
                SpLog.info(TAG, "PowerStatusNotification");
                // Power status is applied to the main device only; zone power arrives through the
                // external terminal handler.
                device.getPowerManager().setPowerStatus(PowerStatus.fromWireName(info.status));
                device.setChanged();
                device.notifyObservers(device.getPowerManager());
            }
        });

        client.registerSettingsUpdateHandler(new SettingsUpdateHandler() {
            @Override
            public void onSettingsUpdate(SettingsUpdate settingsUpdate) {
                SpLog.info(TAG, "SettingsUpdate");

                // A null update or title id returns before the tree updater is touched, since the
                // switch below needs a non-null title.
                if (settingsUpdate == null || settingsUpdate.titleTextId == null) {
                    SpLog.verbose(TAG, "Null SettingsUpdate or titleTextID");
                    return;
                }

                if (treeUpdater != null) {
                    treeUpdater.updatePassiveSetting(settingsUpdate);
                }

                // Any of the three playback-mode ids triggers a refresh of all play-mode types;
                // other titles only reach the tree updater.
                switch (settingsUpdate.titleTextId) {
                    case "playbackMode-shuffleType":
                    case "playbackMode-repeatType":
                    case "playbackMode-playType":
                        new RefreshPlayMode(scalar, device, zoneModel)
                                .refresh(RefreshPlayMode.Target.ALL_TYPE);
                        break;
                    default:
                        break;
                }
            }
        });

        client.registerStorageStatusHandler(new StorageStatusHandler() {
            @Override
            public void onStorageStatus(StorageStatus info) {
                // The v1.1 storage status is only logged; the v1.2 handler below forwards its
                // status to the playing content updater.
                SpLog.info(TAG, "StorageStatus");
            }
        });

        client.registerSWUpdateHandler(new SWUpdateHandler() {
            @Override
            public void onSWUpdate(SWUpdateInfo info) {
                SpLog.info(TAG, "SWUpdateInfo");
                if (treeUpdater != null) {
                    // The "system-update" setting is true only when isUpdatable is exactly "true";
                    // null or any other text gives false.
                    treeUpdater.updateBooleanSetting(
                            "system-update",
                            "true".equals(info.isUpdatable));
                }
                // The firmware update info on the device is refreshed from the same notification
                // and announced to observers, whether or not a tree updater is set.
                device.getFwUpdateInfo().updateFromSwInfo(info);
                device.setChanged();
                device.notifyObservers(device.getFwUpdateInfo());
            }
        });

        client.registerStorageStatusHandlerV12(new com.draratro.scalar.webapi.service.system.v1_2.StorageStatusHandler() {
            @Override
            public void onStorageStatus(com.draratro.scalar.webapi.service.system.v1_2.common.struct.StorageStatus storageStatus) {
                // A null status, or the absence of an updater, drops the notification.
                if (playingContentUpdater != null && storageStatus != null) {
                    playingContentUpdater.updateStorageStatus(storageStatus);
                }
            }
        });

        return true;
    }

    /**
     * Can be called before or after registration, since handlers read the field when a
     * notification arrives; passing null stops tree updates.
     */
    public void setTreeUpdater(ScalarTreeUpdater updater) {
        treeUpdater = updater;
    }

    /**
     * Both updaters are rebuilt around the zone model and the previous instances are discarded,
     * which changes what getPlayingContentUpdater returns.
     */
    public void setZoneModel(ZoneModel zoneModel) {
        this.zoneModel = zoneModel;
        this.activePlaybackUpdater = new ActivePlaybackFunctionUpdater(device, this.zoneModel);
        this.playingContentUpdater = new PlayingContentUpdater(this.zoneModel);
    }
}
