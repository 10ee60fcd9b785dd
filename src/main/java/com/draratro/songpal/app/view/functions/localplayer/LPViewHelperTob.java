/*
 * Answers the same local-player view questions for a device known only as a DeviceEntry, reading
 * its live state. Local playback and DLNA are never offered and the DLNA callback is not used. The
 * BT-audio check and the connect call both work through the entry's source-change state.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import androidx.annotation.NonNull;

import com.draratro.songpal.app.actionlog.MultipleEventLogHandler;
import com.draratro.songpal.app.controller.player.DlnaPlayerActionCallback;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.j2objc.device.external.LastBtSelected;
import com.draratro.songpal.app.j2objc.information.SrcChangeInformation;
import com.draratro.songpal.app.j2objc.information.param.sourcechange.SrcFuncType;
import com.draratro.songpal.app.j2objc.tandem.InformationHolder;
import com.draratro.songpal.app.j2objc.tandem.features.sourcechange.SrcChangeStateSender;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.protocol.tob.data.TobFunction;
import com.draratro.songpal.app.util.TobDeviceUtil;
import com.draratro.songpal.util.SpLog;

public class LPViewHelperTob implements LPViewHelper {
    private static final String TAG = "LPViewHelperTob";
    private final DeviceEntry deviceEntry;

    public LPViewHelperTob(@NonNull DeviceEntry deviceEntry) {
        this.deviceEntry = deviceEntry;
    }

    @Override
    public void logScreen(@NonNull LoggableScreen loggableScreen) {
        MultipleEventLogHandler.logScreen(loggableScreen, TobDeviceUtil.getDevice(deviceEntry));
    }

    @Override
    public boolean isLocalPlaybackAvailable() {
        return false;
    }

    @Override
    public boolean isBtAudioLocalPlayer() {
        // Returns false when the state is missing or source change is unsupported, which shows up
        // as IllegalStateException.
        if (deviceEntry.getState() == null) {
            SpLog.warn(TAG, "DeviceState is null");
            return false;
        }
        InformationHolder ih;
        try {
            ih = deviceEntry.getState().getSrcChangeInformation();
        } catch (IllegalStateException e) {
            SpLog.warn(TAG, "SrcChange is not supported !!!");
            return false;
        }
        // The information is cast to SrcChangeInformation and its function type mapped through
        // TobFunction; the last BT selection must also be the local player.
        return TobFunction.of(((SrcChangeInformation) ih.getInformation()).getFuncType()).getType() == FunctionSource.Type.BT_AUDIO
                && deviceEntry.getExternalInfo().getLastBtSelected() == LastBtSelected.LOCAL_PLAYER;
    }

    @Override
    public boolean isDlnaSupported() {
        return false;
    }

    @Override
    public void connectBtAudio() {
        // Without a state no source change is sent.
        if (deviceEntry.getState() == null) {
            return;
        }
        // Sends a source change to the first supported type in the order classic, BLE single
        // stream, BLE multi stream; if none is supported it only logs a warning.
        SrcChangeStateSender ss = deviceEntry.getState().getSrcChangeStateSender();
        // BT Audio Classic Function
        if (ss.getSupportedSrcTypes().contains(SrcFuncType.BT_AUDIO_CLASSIC)) {
            ss.sendSrcChange(SrcFuncType.BT_AUDIO_CLASSIC);
            // BT Audio BLE Single stream Function
        } else if (ss.getSupportedSrcTypes().contains(SrcFuncType.BT_AUDIO_BLE_SINGLE_STREAM)) {
            ss.sendSrcChange(SrcFuncType.BT_AUDIO_BLE_SINGLE_STREAM);
            // BT Audio BLE Multi stream Function
        } else if (ss.getSupportedSrcTypes().contains(SrcFuncType.BT_AUDIO_BLE_MULTI_STREAM)) {
            ss.sendSrcChange(SrcFuncType.BT_AUDIO_BLE_MULTI_STREAM);
        } else {
            SpLog.warn(TAG, "Does not support BT_AUDIO_CLASSIC or BT_AUDIO_BLE");
        }
    }

    @Override
    public boolean isPlaybackSupported() {
        // Resolves the device for the entry on each call and asks it directly.
        return TobDeviceUtil.getDevice(deviceEntry).isPlaybackSupported();
    }

    /**
     * No callback is kept or called for these devices.
     */
    @Override
    public void registerCallback(@NonNull DlnaPlayerActionCallback callback) {
    }
}
