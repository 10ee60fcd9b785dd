/*
 * Decodes a noise-cancelling / ambient-sound parameter reply. The type byte at index 1 chooses
 * NcParam or NcAsmParam, each built from a copy of bytes 2 onward and stored under the shared
 * NcAsmParamBase type. NO_USE and other types leave param as it was.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.NcAsmInquiredType;
import com.draratro.songpal.tandemfamily.message.mdr.param.NcAsmParam;
import com.draratro.songpal.tandemfamily.message.mdr.param.NcAsmParamBase;
import com.draratro.songpal.tandemfamily.message.mdr.param.NcParam;

import java.util.Arrays;

public class RetNcAsmParam extends Payload {
    /**
     * Null until a NOISE_CANCELLING or NOISE_CANCELLING_AND_AMBIENT_SOUND_MODE reply has been
     * parsed.
     */
    private NcAsmParamBase param;

    public RetNcAsmParam() {
        super(Command.NCASM_RET_PARAM.getCode());
    }

    @Override
    public void parse(byte[] data) {
        NcAsmInquiredType inquiredType = NcAsmInquiredType.fromByte(data[1]);
        switch (inquiredType) {
            case NOISE_CANCELLING:
                // The copy shifts the offsets so that the param class reads its first field at
                // index 0.
                param = new NcParam(Arrays.copyOfRange(data, 2, data.length));
                break;
            case NOISE_CANCELLING_AND_AMBIENT_SOUND_MODE:
                param = new NcAsmParam(Arrays.copyOfRange(data, 2, data.length));
                break;
            case NO_USE:
                break;
            default:
                break;
        }
    }
}
