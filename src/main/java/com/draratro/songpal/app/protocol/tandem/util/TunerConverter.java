/*
 * Converts tuner data from the tandem protocol into app model values: status types to
 * TunerPlayStatus, bands to TunerBandType and key operations to Action, each falling back to
 * UNKNOWN. applyExtensionName writes a received extension name into one field of a
 * TandemPlayerModel, chosen by the name's type. convertStereoMode turns the numeric stereo mode
 * into a boolean.
 */
package com.draratro.songpal.app.protocol.tandem.util;

import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.model.player.TunerBandType;
import com.draratro.songpal.app.model.player.TunerPlayStatus;
import com.draratro.songpal.app.model.player.protocol.TandemPlayerModel;
import com.draratro.songpal.tandemfamily.message.tandem.command.TunerExtensionName;
import com.draratro.songpal.tandemfamily.message.tandem.command.TunerStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.TunerKeyOperation;
import com.draratro.songpal.util.SpLog;

public class TunerConverter {

    /**
     * Tag under which unrecognized extension name types are logged.
     */
    private static final String TAG = TunerConverter.class.getSimpleName();

    public static TunerPlayStatus toTunerPlayStatus(TunerStatus.TunerStatusType status) {
        switch (status) {
            case ON_AIR:
                return TunerPlayStatus.ON_AIR;
            case SEEK_P:
                return TunerPlayStatus.SEEK_P;
            case SEEK_M:
                return TunerPlayStatus.SEEK_M;
            case MSEEK:
                return TunerPlayStatus.MANUAL_SEEK;
            case LSEEK_P:
                return TunerPlayStatus.LOCAL_SEEK_P;
            case LSEEK_M:
                return TunerPlayStatus.LOCAL_SEEK_M;
            case BTM:
                return TunerPlayStatus.BTM;
            case PI_SEEK:
                return TunerPlayStatus.PI_SEEK;
            case TP_SEEK:
                return TunerPlayStatus.TP_SEEK;
            case NO_AF:
                return TunerPlayStatus.NO_AF;
            case NO_TP:
                return TunerPlayStatus.NO_TP;
            case NO_PI:
                return TunerPlayStatus.NO_PI;
            case PI_HOLD:
                return TunerPlayStatus.PI_HOLD;
            case TA_INT:
                return TunerPlayStatus.TA_INTERRUPT;
            case ALARM_INT:
                return TunerPlayStatus.ALARM_INTERRUPT;
            case PRESET_MEM:
                return TunerPlayStatus.PRESET_MEMORY;
            case AUTO_PRESET:
                return TunerPlayStatus.AUTO_PRESET;
            case LINKING:
                return TunerPlayStatus.LINKING;
            case RECEIVING:
                return TunerPlayStatus.RECEIVING;
            case INITIAL_SCAN:
                return TunerPlayStatus.INITIAL_SCAN;
            case AUTO_SCAN:
                return TunerPlayStatus.AUTO_SCAN;
            case GENERAL_ERROR:
                return TunerPlayStatus.GENERAL_ERROR;
            // Status types without a case, such as ones added later to the enum, break out and are
            // reported as UNKNOWN.
            default:
                break;
        }
        return TunerPlayStatus.UNKNOWN;
    }

    public static TunerBandType toTunerBandType(TunerStatus.TunerBandType band) {
        switch (band) {
            case FM:
                return TunerBandType.FM;
            case AM:
                return TunerBandType.AM;
            case MW:
                return TunerBandType.MW;
            case LW:
                return TunerBandType.LW;
            case SW:
                return TunerBandType.SW;
            case DAB:
                return TunerBandType.DAB;
            // Bands other than FM, AM, MW, LW, SW and DAB end as UNKNOWN.
            default:
                break;
        }

        return TunerBandType.UNKNOWN;
    }

    public static Action toTunerAction(TunerKeyOperation data) {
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
            // Key operations other than seek, preset and band, in either direction, map to
            // UNKNOWN.
            default:
                break;
        }

        return Action.UNKNOWN;
    }

    public static void applyExtensionName(TandemPlayerModel playerModel, TunerExtensionName extensionName) {
        // When the status is anything but EXIST, an empty string is written instead, so the chosen
        // model field is cleared rather than left holding an older name.
        String name =
                extensionName.getStatus() == TunerExtensionName.TunerExtensionNameStatus.EXIST ?
                        extensionName.getName()
                        : "";
        // Each type writes to exactly one setter of the player model, and the other fields keep
        // their current values; the setter called, not the type name, decides which field receives
        // the name.
        switch(extensionName.getType()) {
            case STATION: // Station
                playerModel.setAlbumName(name);
                break;

            case ALBUM:
                playerModel.setArtistName(name);
                break;

            case ARTIST:
                playerModel.setGenre(name);
                break;

            case SONG: // Song
                playerModel.setCoverArtUrl(name);
                break;

            case ENSEMBLE_LABEL: // Ensemble label
                playerModel.setProducer(name);
                break;

            case COMPONENT_LABEL:
                playerModel.setConductor(name);
                break;

            case SERVICE_LABEL: // Service label
                playerModel.setRemixer(name);
                break;

            case DYNAMIC_LABEL: // Dynamic label
                playerModel.setContentKey(name);
                break;

            default:
                // An unrecognized type is only logged, together with the raw name, and the model
                // is left unchanged.
                SpLog.warn(TAG, "Unrecognized name type: " + extensionName.getType() + ", " + extensionName.getName());
        }
    }

    /**
     * Stereo for any reported mode other than 0.
     */
    public static boolean convertStereoMode(int stereoMode) {
        // For example, 0 gives false, while 1 or 2 gives true.
        return stereoMode != 0;
    }
}
