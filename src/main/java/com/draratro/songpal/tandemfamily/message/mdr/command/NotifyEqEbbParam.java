/*
 * Turns an EQ/EBB parameter notification into a typed parameter object. Parse reads the inquired
 * type at index 1 and passes a copy of every byte from index 2 onward to EqParam or EbbParam. The
 * constructor only registers the EQEBB_NTFY_PARAM code, so eqEbbParam stays null until a PRESET_EQ
 * or EBB payload is parsed.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.EbbParam;
import com.draratro.songpal.tandemfamily.message.mdr.param.EqEbbInquiredType;
import com.draratro.songpal.tandemfamily.message.mdr.param.EqEbbParam;
import com.draratro.songpal.tandemfamily.message.mdr.param.EqParam;

import java.util.Arrays;

public class NotifyEqEbbParam extends Payload {

    private static final String TAG = NotifyEqEbbParam.class.getSimpleName();
    private EqEbbParam eqEbbParam;

    public NotifyEqEbbParam() {
        super(Command.EQEBB_NTFY_PARAM.getCode());
    }

    @Override
    public void parse(byte[] payload) {
        EqEbbInquiredType inquiredType = EqEbbInquiredType.fromByte(payload[1]);

        switch (inquiredType) {

            case PRESET_EQ:
                // A five-byte payload hands over a three-byte copy of indexes 2 to 4, and a
                // two-byte payload hands over an empty array.
                eqEbbParam = new EqParam(Arrays.copyOfRange(payload, 2, payload.length));
                break;
            case EBB:
                eqEbbParam = new EbbParam(Arrays.copyOfRange(payload, 2, payload.length));
                break;
            // Any other inquired type leaves eqEbbParam as it was, either null or the result of an
            // earlier parse.
            default:
                break;
        }
    }
}
