/*
 * Maps sound and system info data types to the Assortment used in setting item identifiers, one
 * case per supported type. Any other data type throws IllegalArgumentException, which the
 * identifier factory methods pass on to their callers.
 */
package com.draratro.songpal.app.protocol.tandem.util;

import static com.draratro.songpal.app.protocol.tandem.data.TdmSettingItemIdentifier.Assortment.*;

import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItemIdentifier;
import com.draratro.songpal.tandemfamily.message.tandem.param.SoundInfoDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SystemInfoDataType;

public class TandemSettingTypeConverter {

    public static TdmSettingItemIdentifier.Assortment toSoundAssortment(SoundInfoDataType dataType) {

        switch (dataType) {
            case EQUALIZER:
                return SOUND_SOUND_EQ;
            case SOUND_FIELD:
                return SOUND_SOUND_FIELD;
            case SOUND_MODE:
                return SOUND_SOUND_MODE;
            case WHOLE_SOUND_CONTROL:
                return SOUND_WHOLE_SOUND_CONTROL;
            // Only EQUALIZER, SOUND_FIELD, SOUND_MODE and WHOLE_SOUND_CONTROL are mapped, so other
            // sound data types fail here.
            default:
                throw new IllegalArgumentException("dataType is unexpected type !");
        }
    }

    public static TdmSettingItemIdentifier.Assortment toSystemAssortment(SystemInfoDataType dataType) {

        switch (dataType) {
            case SPEAKER_SETUP:
                return SYSTEM_SPEAKER_SETUP;
            case DISPLAY:
                return SYSTEM_DISPLAY;
            case POWER_STATUS:
                return SYSTEM_POWER_STATUS;
            case CLOCK_TIMER:
                return SYSTEM_CLOCK_TIMER;
            case WHOLE_SYSTEM_SETUP_INFO:
                return SYSTEM_WHOLE_SYSTEM_SETUP;
            case ZONE_POWER:
                return SYSTEM_ZONE_POWER;
            case SYSTEM:
                return SYSTEM_SYSTEM;
            case LIGHTING:
                return SYSTEM_LIGHTING;
            case SPEAKER_ACTION_CONTROL:
                return SYSTEM_SPEAKER_ACTION_CONTROL;
            case HARDWARE_KEY_ASSIGNMENT:
                return SYSTEM_HARDWARE_KEY_ASSIGNMENT;
            // Any system data type without a case above, including one added later to the enum,
            // throws here.
            default:
                throw new IllegalArgumentException("dataType is unexpected type !!");
        }
    }
}
