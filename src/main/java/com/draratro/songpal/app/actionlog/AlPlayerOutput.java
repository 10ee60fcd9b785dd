/*
 * Reports where local playback is heard, as a log value, by combining the player's configured
 * output with a live check for a connected A2DP device. requestOutput starts the check, and its
 * callback passes both inputs through resolveOutput before handing the result to
 * PlayerOutputListener.
 */
package com.draratro.songpal.app.actionlog;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.addapps.A2dpUtil;
import com.draratro.songpal.localplayer.playbackservice.Const;

/**
 * Output of the player.
 */
public enum AlPlayerOutput {
    THIS_MOBILE_SPEAKER("thisMobileSpeaker"),
    USB_DAC("usbDac"),
    BLUETOOTH_DEVICE("bluetoothDevice"),
    UNKNOWN("unknown");

    private final String logName;

    AlPlayerOutput(String logName) {
        this.logName = logName;
    }

    String getLogName() {
        return logName;
    }

    /**
     * Get converted output description asynchronously.
     */
    public static void requestOutput(final Const.Output output, final PlayerOutputListener listener) {
        // Nothing is returned; listener gets the result each time the A2DP check calls onConfirmedConnectedDeviceExistence.
        // The check runs even when output is USBDAC or null.
        A2dpUtil.A2dpCheckListener a2dpCheckListener = new A2dpUtil.A2dpCheckListener() {
            @Override
            public void onConfirmedConnectedDeviceExistence(boolean isConnected) {
                listener.onOutput(resolveOutput(output, isConnected));
            }
        };
        A2dpUtil.checkConnectedDeviceExistence(SongPal.getInstance(), a2dpCheckListener);
    }

    /**
     * A null output gives UNKNOWN before the switch, which would otherwise throw. USBDAC gives
     * USB_DAC whatever a2dp is. Any other output gives BLUETOOTH_DEVICE when a2dp is true and
     * THIS_MOBILE_SPEAKER otherwise.
     */
    private static AlPlayerOutput resolveOutput(Const.Output output, boolean a2dp) {
        if (output == null) {
            return UNKNOWN;
        }
        switch (output) {
            case USBDAC:
                return USB_DAC;
            default:
                if (a2dp) {
                    return BLUETOOTH_DEVICE;
                } else {
                    return THIS_MOBILE_SPEAKER;
                }
        }
    }

    /**
     * Receives the resolved output from inside the A2DP check callback.
     */
    public interface PlayerOutputListener {
        void onOutput(AlPlayerOutput output);
    }
}
