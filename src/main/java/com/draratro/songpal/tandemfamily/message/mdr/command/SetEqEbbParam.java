/*
 * Parses a set request for equalizer/EBB parameters. For the EBB type, bytes 2 onward are copied
 * into a new EbbParam. PRESET_EQ and other types leave param as it was, which is null before the
 * first parse. The protected constructor passes 0 as the command code.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.EbbParam;
import com.draratro.songpal.tandemfamily.message.mdr.param.EqEbbInquiredType;
import com.draratro.songpal.tandemfamily.message.mdr.param.EqEbbParam;

import java.util.Arrays;

public class SetEqEbbParam extends Payload {
    private EqEbbParam param;

    @Override
    public void parse(byte[] data) {
        EqEbbInquiredType type = EqEbbInquiredType.fromByte(data[1]);
        switch (type) {
            case PRESET_EQ:
                break;
            case EBB:
                param = new EbbParam(Arrays.copyOfRange(data, 2, data.length));
                break;
            default:
                break;
        }
    }

    protected SetEqEbbParam() {
        super((byte) 0);
    }
}
