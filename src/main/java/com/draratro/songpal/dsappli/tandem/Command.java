/*
 * Maps each one-byte command code to an enum constant and to the Payload subclass that models its
 * body. fromCode scans the constants in declaration order and returns the first one whose code
 * matches, falling back to UNKNOWN with a debug log. Payload classes such as TunerStatus call
 * getCode in their constructors to fill Payload.commandCode, and their serializeBody methods write
 * that code as the first body byte.
 */
package com.draratro.songpal.dsappli.tandem;

import com.draratro.songpal.dsappli.tandem.command.TunerExtensionName;
import com.draratro.songpal.dsappli.tandem.command.TunerKeyEvent;
import com.draratro.songpal.dsappli.tandem.command.TunerKeyInfo;
import com.draratro.songpal.dsappli.tandem.command.TunerName;
import com.draratro.songpal.dsappli.tandem.command.TunerPlayModeInfo;
import com.draratro.songpal.dsappli.tandem.command.TunerRadioDnsInfo;
import com.draratro.songpal.dsappli.tandem.command.TunerSetPlayMode;
import com.draratro.songpal.dsappli.tandem.command.TunerStatus;
import com.draratro.songpal.util.SpLog;

public enum Command {

    TUNER_STATUS        ((byte) 0x40, TunerStatus.class),
    TUNER_NAME          ((byte) 0x41, TunerName.class),
    TUNER_KEY_EVENT     ((byte) 0x42, TunerKeyEvent.class),
    TUNER_KEY_INFO      ((byte) 0x43, TunerKeyInfo.class),
    TUNER_EXTENSION_NAME((byte) 0x44, TunerExtensionName.class),
    TUNER_PLAY_MODE_INFO((byte) 0x45, TunerPlayModeInfo.class),
    TUNER_SET_PLAY_MODE ((byte) 0x46, TunerSetPlayMode.class),
    TUNER_RADIODNS_INFO ((byte) 0x47, TunerRadioDnsInfo.class),

    /**
     * (byte) 0xff is -1, so fromCode((byte) -1) matches UNKNOWN directly and does not log.
     */
    UNKNOWN             ((byte) 0xff, UnknownCommand.class);

    private static final String TAG = Command.class.getSimpleName();
    final byte code;

    final Class<? extends Payload> payloadClass;

    Command(byte code, Class<? extends Payload> payloadClass) {
        this.code = code;
        this.payloadClass = payloadClass;
    }

    public static Command fromCode(byte code) {
        for (Command dt : Command.values()) {
            if (dt.code == code) {
                return dt;
            }
        }

        // Reached only when no constant matches, for example 0x48. The code is logged as a signed
        // byte, so 0x80 appears as -128.
        SpLog.debug(TAG, "Unknown command byte code: " + code);
        return UNKNOWN;
    }

    public byte getCode() {
        return code;
    }

    public Class<? extends Payload> getPayloadClass() {
        return payloadClass;
    }
}
