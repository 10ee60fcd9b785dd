/*
 * Converts SXM key operations and status types from the tandem protocol into the app's player
 * Action and SxmPlayStatus values, and clamps the reported signal strength. Unmapped inputs fall
 * back to Action.UNKNOWN or SxmPlayStatus.ERROR rather than throwing.
 */
package com.draratro.songpal.app.protocol.tandem.util;

import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.model.player.SxmPlayStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.SxmStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.SxmKeyOperation;

public class SxmConverter {

    public static Action toSxmAction(SxmKeyOperation data) {
        switch (data) {
            case SEEK_M:
                return Action.SEEK_BWD;
            case SEEK_P:
                return Action.SEEK_FWD;
            case PRESET_M:
                return Action.PRESET_MINUS;
            case PRESET_P:
                return Action.PRESET_PLUS;
            case BAND_M:
                return Action.BAND_MINUS;
            case BAND_P:
                return Action.BAND_PLUS;
            // AUTO_PRESET has its own Action here, unlike TunerConverter.toTunerAction, which
            // returns UNKNOWN for any key outside seek, preset and band.
            case AUTO_PRESET:
                return Action.AUTO_PRESET;
            default:
                return Action.UNKNOWN;
        }
    }

    public static SxmPlayStatus toSxmPlayStatus(SxmStatus.SxmStatusType type) {
        switch (type) {
            case RECEIVING:
                return SxmPlayStatus.RECEIVING;
            case PRESET_MEM:
                return SxmPlayStatus.PRESET_MEMORY;
            case CHANNEL_0:
                return SxmPlayStatus.RECEIVING_CHANNEL_0;
        }

        // Any status type without a case above leaves the switch and ends here as ERROR.
        return SxmPlayStatus.ERROR;
    }

    /**
     * The strength as the device reports it, never below 0.
     */
    public static int convertSignalStrength(int signalStrength) {
        // For example, -5 becomes 0 and 37 stays 37.
        return Math.max(signalStrength, 0);
    }
}
