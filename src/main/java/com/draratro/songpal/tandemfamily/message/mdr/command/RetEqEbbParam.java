/*
 * Decodes an equalizer/EBB parameter reply. The type byte at index 1 selects EqParam or EbbParam,
 * and either one is built from a copy of bytes 2 onward, so both param classes parse from offset
 * 0. Other types leave param as it was.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.EbbParam;
import com.draratro.songpal.tandemfamily.message.mdr.param.EqEbbInquiredType;
import com.draratro.songpal.tandemfamily.message.mdr.param.EqEbbParam;
import com.draratro.songpal.tandemfamily.message.mdr.param.EqParam;

import java.util.Arrays;

public class RetEqEbbParam extends Payload {
    private static final String TAG = RetEqEbbParam.class.getSimpleName();

    /**
     * Null until a PRESET_EQ or EBB reply has been parsed.
     */
    private EqEbbParam param;

    public RetEqEbbParam() {
        super(Command.EQEBB_RET_PARAM.getCode());
    }

    @Override
    public void parse(byte[] data) {
        EqEbbInquiredType type = EqEbbInquiredType.fromByte(data[1]);
        switch (type) {
            case PRESET_EQ:
                // The copy drops the two leading bytes. With exactly 2 input bytes, the param
                // class receives an empty array.
                param = new EqParam(Arrays.copyOfRange(data, 2, data.length));
                break;
            case EBB:
                param = new EbbParam(Arrays.copyOfRange(data, 2, data.length));
                break;
            default:
                break;
        }
    }
}
