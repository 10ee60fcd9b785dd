/*
 * Turns a noise cancelling parameter notification into a typed object. Parse reads the inquired
 * type at index 1 and hands a copy of bytes 2 to the end to NcParam or NcAsmParam, both stored in
 * the NcAsmParamBase field. The constructor only sets the NCASM_NTFY_PARAM code.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.NcAsmInquiredType;
import com.draratro.songpal.tandemfamily.message.mdr.param.NcAsmParam;
import com.draratro.songpal.tandemfamily.message.mdr.param.NcAsmParamBase;
import com.draratro.songpal.tandemfamily.message.mdr.param.NcParam;

import java.util.Arrays;

public class NotifyNcAsmParam extends Payload {

    private NcAsmParamBase ncAsmParam;

    public NotifyNcAsmParam() {
        super(Command.NCASM_NTFY_PARAM.getCode());
    }

    @Override
    public void parse(byte[] payload) {
        NcAsmInquiredType inquiredType = NcAsmInquiredType.fromByte(payload[1]);

        // Only the two listed types build an object; for any other the field keeps its null or
        // earlier value.
        switch (inquiredType) {
            case NOISE_CANCELLING:
                ncAsmParam = new NcParam(Arrays.copyOfRange(payload, 2, payload.length));
                break;
            case NOISE_CANCELLING_AND_AMBIENT_SOUND_MODE:
                ncAsmParam = new NcAsmParam(Arrays.copyOfRange(payload, 2, payload.length));
                break;
            default:
                break;
        }
    }
}
