/*
 * Parses a set request for noise-cancelling / ambient-sound parameters, using the same dispatch as
 * the reply class. The type byte at index 1 selects NcParam or NcAsmParam, built from a copy of
 * bytes 2 onward. NO_USE and other types leave param as it was.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.NcAsmInquiredType;
import com.draratro.songpal.tandemfamily.message.mdr.param.NcAsmParam;
import com.draratro.songpal.tandemfamily.message.mdr.param.NcAsmParamBase;
import com.draratro.songpal.tandemfamily.message.mdr.param.NcParam;

import java.util.Arrays;

public class SetNcAsmParam extends Payload {
    private NcAsmParamBase param;

    @Override
    public void parse(byte[] data) {
        NcAsmInquiredType inquiredType = NcAsmInquiredType.fromByte(data[1]);
        switch (inquiredType) {
            case NOISE_CANCELLING:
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

    /**
     * Protected, so only this package and subclasses can create instances. It passes 0 to Payload
     * rather than a Command constant.
     */
    protected SetNcAsmParam() {
        super((byte) 0);
    }
}
