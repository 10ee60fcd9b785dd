/*
 * Turns a playback-function report into per-action availability flags on a device's player model.
 * updatePlaybackFunction first picks the device that the report's output URI refers to. That is
 * the wrapped device itself, unless it is a zone device with a zone model, in which case it is the
 * matching zone's device. applyFunctions then maps each reported function name to an Action and
 * stores the whole map on the player's scalar model in a single call.
 */
package com.draratro.songpal.app.protocol.scalar;

import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.FunctionInfo;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.PlaybackFunction;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.protocol.scalar.data.Function;
import com.draratro.songpal.app.protocol.scalar.data.PlayerPropertiesConverter;
import com.draratro.songpal.scalar.ApiInfo;
import com.draratro.songpal.scalar.Scalar;

import java.util.HashMap;
import java.util.Map;

public class ActivePlaybackFunctionUpdater {
    private final DeviceModel deviceModel;
    private final ZoneModel zoneModel;
    private final Scalar scalar;
    private static final ApiInfo playbackModeApi
            = new ApiInfo("setPlaybackModeSettings",
            "1.0");

    private static final ApiInfo audioMuteApi
            = new ApiInfo("setAudioMute", "1.1");

    public ActivePlaybackFunctionUpdater(DeviceModel deviceModel, ZoneModel zoneModel) {
        this.deviceModel = deviceModel;
        this.zoneModel = zoneModel;
        this.scalar = deviceModel.getDevice().getScalar();
    }

    public ActivePlaybackFunctionUpdater(DeviceModel deviceModel) {
        this(deviceModel, null);
    }

    /**
     * Compares the zone's URI string with the output text exactly, and skips zones without a
     * scalar zone. Returns null when no zone matches, which makes updatePlaybackFunction drop the
     * report.
     */
    private DeviceModel findTargetDevice(String outputUri) {
        if (!deviceModel.isZoneDevice() || zoneModel == null) {
            return this.deviceModel;
        }

        for (Zone zone : zoneModel.getZones()) {
            if (zone.getScalarZone() == null) {
                continue;
            }
            if (zone.getScalarZone().getUri().toString().equals(outputUri)) {
                return zone.getZoneDeviceModel();
            }

        }
        return null;
    }

    public void updatePlaybackFunction(PlaybackFunction playbackFunction) {
        DeviceModel targetDeviceModel = findTargetDevice(playbackFunction.output);
        if (targetDeviceModel == null) {
            return;
        }

        applyFunctions(targetDeviceModel, playbackFunction);
    }

    public void applyFunctions(DeviceModel targetDeviceModel, PlaybackFunction playbackFunction) {
        final Function.Type fnType = Function.Type.fromUri(playbackFunction.uri);

        final Map<Action, Boolean> availabilities = new HashMap<>();
        for (final FunctionInfo functionInfo : playbackFunction.functions) {
            // The FM, AM and DAB types use the tuner parser for function names, and every other
            // type uses the general parser. If two names parse to the same Action, the later
            // entry's flag replaces the earlier one in the map.
            switch (fnType) {
                case FM:
                case AM:
                case DAB:
                    availabilities.put(PlayerPropertiesConverter.parseTunerAction(functionInfo.function),
                            functionInfo.isAvailable);
                    break;
                default:
                    availabilities.put(PlayerPropertiesConverter.parseAction(functionInfo.function),
                            functionInfo.isAvailable);
                    break;
            }
        }

        // The map is filled completely before it is handed over, so the model receives one full
        // set per report rather than one entry at a time.
        targetDeviceModel.getPlayerModel().getScalarModel().setActionAvailability(availabilities);
    }
}
