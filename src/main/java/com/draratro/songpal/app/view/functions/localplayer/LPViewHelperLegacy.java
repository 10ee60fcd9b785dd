/*
 * Answers local-player view questions for a device described by a DeviceModel. When that device is
 * a zone device and FoundationService has a current zone for it, the BT-audio, playback-support
 * and DLNA-callback checks use the zone's device model. Logging, local playback and DLNA support
 * use the given model, and the BT connect call takes the given model together with the active
 * zone.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.MultipleEventLogHandler;
import com.draratro.songpal.app.controller.localplayer.LPBTAudioConnector;
import com.draratro.songpal.app.controller.player.DlnaPlayerActionCallback;
import com.draratro.songpal.app.controller.player.DlnaPlayerController;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.device.external.LastBtSelected;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.Transport;

public class LPViewHelperLegacy implements LPViewHelper {
    private final DeviceModel deviceModel;
    private final FoundationService foundationService;

    public LPViewHelperLegacy(@NonNull DeviceModel deviceModel, @NonNull FoundationService foundationService) {
        this.deviceModel = deviceModel;
        this.foundationService = foundationService;
    }

    /**
     * Yields null for non-zone devices, when no ZoneModel is registered for the id, or when it has
     * no current zone.
     */
    @Nullable
    private Zone getActiveZone() {
        DeviceId deviceId = deviceModel.getDevice().getId();
        Zone zone = null;
        if (deviceModel.isZoneDevice()) {
            ZoneModel zoneModel = foundationService.getZoneModel(deviceId);
            if (zoneModel != null) {
                zone = zoneModel.getCurrentZone();
            }
        }
        return zone;
    }

    /**
     * Falls back to the given model when there is no active zone or the zone has no device model,
     * so the result is never null.
     */
    @NonNull
    private DeviceModel getActiveDeviceModel() {
        Zone zone = getActiveZone();
        if (zone != null && zone.getZoneDeviceModel() != null) {
            return zone.getZoneDeviceModel();
        }
        return deviceModel;
    }

    @Override
    public void logScreen(@NonNull LoggableScreen loggableScreen) {
        MultipleEventLogHandler.logScreen(loggableScreen, deviceModel.getDevice());
    }

    @Override
    public boolean isLocalPlaybackAvailable() {
        return deviceModel.isMobileDevice();
    }

    @Override
    public boolean isBtAudioLocalPlayer() {
        DeviceModel audioDeviceModel = getActiveDeviceModel();

        // True only when the active model's current function is BT audio and its last BT selection
        // was the local player; either alone gives false.
        return audioDeviceModel.getPlayerModel().getFunctionSource().getType() == FunctionSource.Type.BT_AUDIO
                && audioDeviceModel.getLastBtSelected() == LastBtSelected.LOCAL_PLAYER;
    }

    @Override
    public boolean isDlnaSupported() {
        return deviceModel.hasModelFeature(DeviceModel.ModelFeature.DLNA_DMR);
    }

    @Override
    public void connectBtAudio() {
        // BLE support is taken from whether the device has a tandem over the BLE transport.
        boolean supportsBle = deviceModel.getDevice().getTandem(Transport.BLE) != null;
        LPBTAudioConnector.connectBtAudio(deviceModel, getActiveZone(), supportsBle);
    }

    @Override
    public boolean isPlaybackSupported() {
        return getActiveDeviceModel().getDevice().isPlaybackSupported();
    }

    @Override
    public void registerCallback(@NonNull DlnaPlayerActionCallback callback) {
        // Does nothing if the active model has no DLNA player controller; otherwise starts list
        // playback reporting to the callback.
        DeviceModel deviceModel = getActiveDeviceModel();
        DlnaPlayerController dlnaPlayerController = deviceModel.getControllers().getDlnaPlayerController();
        if (dlnaPlayerController == null) {
            return;
        }
        dlnaPlayerController.startListPlayback(callback);
    }
}
