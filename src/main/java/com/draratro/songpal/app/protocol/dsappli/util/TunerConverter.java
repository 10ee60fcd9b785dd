/*
 * Translates tuner data from the device protocol into the player model. Three pure lookups map key
 * operations, band types and tuner status types onto the model's enums, and applyExtensionName
 * writes one received name into the matching field of a DsappliPlayerModel. The methods are static
 * and share no state beyond the log tag, so they can be called in any order. Each lookup turns any
 * constant it does not list into the model's UNKNOWN value instead of failing.
 */
package com.draratro.songpal.app.protocol.dsappli.util;

import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.model.player.TunerBandType;
import com.draratro.songpal.app.model.player.TunerPlayStatus;
import com.draratro.songpal.app.model.player.protocol.DsappliPlayerModel;
import com.draratro.songpal.dsappli.tandem.command.TunerExtensionName;
import com.draratro.songpal.dsappli.tandem.command.TunerStatus;
import com.draratro.songpal.dsappli.tandem.param.TunerKeyOperation;
import com.draratro.songpal.util.SpLog;

/**
 * Convert Tuner commands/status to Player Model.
 */
public class TunerConverter {
    /**
     * Tag for SpLog output; used only by applyExtensionName when a name type has no matching model
     * field.
     */
    private static final String logTag = TunerConverter.class.getSimpleName();

    /**
     * Convert {@link TunerKeyOperation} to Player Model command, {@link Action}.
     * @param op to be converted.
     * @return equivalent Model.
     */
    public static Action convertKeyOperation(final TunerKeyOperation op) {
        Action action;
        // Switching on a null op throws NullPointerException, so callers must pass a value; e.g.
        // SEEK_P becomes Action.SEEK_FWD and SEEK_M becomes Action.SEEK_BWD.
        switch (op) {
            case SEEK_P:
                action = Action.SEEK_FWD;
                break;
            case SEEK_M:
                action = Action.SEEK_BWD;
                break;
            case BAND_P:
                action = Action.BAND_PLUS;
                break;
            case BAND_M:
                action = Action.BAND_MINUS;
                break;
            case PRESET_P:
                action = Action.PRESET_PLUS;
                break;
            case PRESET_M:
                action = Action.PRESET_MINUS;
                break;
            case AUTO_PRESET:
                action = Action.AUTO_PRESET;
                break;
            // Any other TunerKeyOperation constant maps to Action.UNKNOWN rather than throwing.
            default:
                action = Action.UNKNOWN;
                break;
        }
        return action;
    }

    /**
     * Convert {@link TunerStatus.TunerBandType} to Player Model {@link com.draratro.songpal.app.model.player.TunerBandType}.
     * @param bandType to be converted.
     * @return Equivalent Modle.
     */
    public static TunerBandType convertBandType(final TunerStatus.TunerBandType bandType) {
        TunerBandType type;
        // Same-named constants map one to one, e.g. DAB to TunerBandType.DAB; a null bandType
        // throws NullPointerException at the switch.
        switch (bandType) {
            case AM:
                type = TunerBandType.AM;
                break;
            case FM:
                type = TunerBandType.FM;
                break;
            case MW:
                type = TunerBandType.MW;
                break;
            case LW:
                type = TunerBandType.LW;
                break;
            case SW:
                type = TunerBandType.SW;
                break;
            case DAB:
                type = TunerBandType.DAB;
                break;
            // Any other band constant yields TunerBandType.UNKNOWN, so a non-null argument never
            // produces a null result.
            default:
                type = TunerBandType.UNKNOWN;
                break;
        }
        return type;
    }

    /**
     * Convert {@link TunerStatus.TunerStatusType} to Player Model {@link com.draratro.songpal.app.model.player.TunerPlayStatus}.
     * @param statusType to be converted.
     * @return Equivalent Model.
     */
    public static TunerPlayStatus convertStatusType(final TunerStatus.TunerStatusType statusType) {
        TunerPlayStatus status;
        // Most names carry over, but six are renamed on the way: LSEEK_P and LSEEK_M become
        // LOCAL_SEEK_P and LOCAL_SEEK_M, MSEEK becomes MANUAL_SEEK, TA_INT becomes TA_INTERRUPT,
        // ALARM_INT becomes ALARM_INTERRUPT and PRESET_MEM becomes PRESET_MEMORY; search by the
        // model name when tracing a status back.
        switch (statusType) {
            case ON_AIR:
                status = TunerPlayStatus.ON_AIR;
                break;
            case SEEK_P:
                status = TunerPlayStatus.SEEK_P;
                break;
            case SEEK_M:
                status = TunerPlayStatus.SEEK_M;
                break;
            case LSEEK_P:
                status = TunerPlayStatus.LOCAL_SEEK_P;
                break;
            case LSEEK_M:
                status = TunerPlayStatus.LOCAL_SEEK_M;
                break;
            case MSEEK:
                status = TunerPlayStatus.MANUAL_SEEK;
                break;
            case BTM:
                status = TunerPlayStatus.BTM;
                break;
            case PI_SEEK:
                status = TunerPlayStatus.PI_SEEK;
                break;
            case TP_SEEK:
                status = TunerPlayStatus.TP_SEEK;
                break;
            case NO_AF:
                status = TunerPlayStatus.NO_AF;
                break;
            case NO_TP:
                status = TunerPlayStatus.NO_TP;
                break;
            case NO_PI:
                status = TunerPlayStatus.NO_PI;
                break;
            case PI_HOLD:
                status = TunerPlayStatus.PI_HOLD;
                break;
            case AUTO_PRESET:
                status = TunerPlayStatus.AUTO_PRESET;
                break;
            case TA_INT:
                status = TunerPlayStatus.TA_INTERRUPT;
                break;
            case ALARM_INT:
                status = TunerPlayStatus.ALARM_INTERRUPT;
                break;
            case PRESET_MEM:
                status = TunerPlayStatus.PRESET_MEMORY;
                break;
            case LINKING:
                status = TunerPlayStatus.LINKING;
                break;
            case RECEIVING:
                status = TunerPlayStatus.RECEIVING;
                break;
            case INITIAL_SCAN:
                status = TunerPlayStatus.INITIAL_SCAN;
                break;
            case AUTO_SCAN:
                status = TunerPlayStatus.AUTO_SCAN;
                break;
            case GENERAL_ERROR:
                status = TunerPlayStatus.GENERAL_ERROR;
                break;
            // Any status constant not listed above falls back to TunerPlayStatus.UNKNOWN.
            default:
                status = TunerPlayStatus.UNKNOWN;
                break;
        }
        return status;
    }

    /**
     * Apply name info to Player Model.
     * @param model to be updated by converted info.
     * @param name to be converted.
     */
    public static void applyExtensionName(final DsappliPlayerModel model, final TunerExtensionName name) {
        // Only a name whose status is EXIST passes its text through; any other status yields an
        // empty string, so the model field is overwritten with "" rather than keeping the text
        // from an earlier name of the same type.
        String displayName;
        if (name.getStatus() == TunerExtensionName.TunerExtensionNameStatus.EXIST) {
            displayName = name.getText();
        } else {
            displayName = "";
        }

        // The name type picks exactly one setter; e.g. a SERVICE_LABEL with status EXIST and text
        // "News" results in model.setServiceLabel("News"), while the same type with another status
        // calls setServiceLabel("").
        switch (name.getType()) {
            case ARTIST:
                model.setArtist(displayName);
                break;
            case SONG:
                model.setSong(displayName);
                break;
            case STATION:
                model.setStation(displayName);
                break;
            case ALBUM:
                model.setAlbum(displayName);
                break;
            case ENSEMBLE_LABEL:
                model.setEnsembleLabel(displayName);
                break;
            case COMPONENT_LABEL:
                model.setComponentLabel(displayName);
                break;
            case SERVICE_LABEL:
                model.setServiceLabel(displayName);
                break;
            case DYNAMIC_LABEL:
                model.setDynamicLabel(displayName);
                break;
            // Unmatched types leave the model untouched and are only logged; the log shows the raw
            // text even when the status is not EXIST.
            default:
                SpLog.debug(logTag, "Unrecognized name type: " + name.getType() + ", " + name.getText());
                break;
        }

    }
}
