package com.draratro.songpal.app.view.functions.localplayer;

import androidx.annotation.NonNull;

import com.draratro.songpal.app.controller.player.DlnaPlayerActionCallback;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;

/**
 * What the local player screens ask of the device they play on: the device held as a DeviceModel
 * (LPViewHelperLegacy) or as a DeviceEntry (LPViewHelperTob).
 */
public interface LPViewHelper {

    void logScreen(@NonNull LoggableScreen loggableScreen);

    boolean isLocalPlaybackAvailable();

    boolean isBtAudioLocalPlayer();

    boolean isDlnaSupported();

    void connectBtAudio();

    boolean isPlaybackSupported();

    void registerCallback(@NonNull DlnaPlayerActionCallback callback);
}
