/*
 * Decodes an extended equalizer info reply. Only the PRESET_EQ type is acted on: bytes from index
 * 2 to the end are copied and handed to EqExtendedInfo. EBB and other types leave extendedInfo as
 * it was, which is null before the first parse.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.EqEbbExtendedInfo;
import com.draratro.songpal.tandemfamily.message.mdr.param.EqEbbInquiredType;
import com.draratro.songpal.tandemfamily.message.mdr.param.EqExtendedInfo;

import java.util.Arrays;

public class RetEqEbbExtendedInfo extends Payload {
    private static final String TAG = RetEqEbbExtendedInfo.class.getSimpleName();

    private EqEbbExtendedInfo extendedInfo;

    public RetEqEbbExtendedInfo() {
        super(Command.EQEBB_RET_EXTENDED_INFO.getCode());
    }

    @Override
    public void parse(byte[] data) {
        EqEbbInquiredType type = EqEbbInquiredType.fromByte(data[1]);
        switch (type) {
            case PRESET_EQ:
                // copyOfRange returns a new array starting at index 2, so EqExtendedInfo reads its
                // own fields from offset 0. A 2-byte input yields an empty array.
                extendedInfo = new EqExtendedInfo(Arrays.copyOfRange(data, 2, data.length));
                break;
            case EBB:
                break;
            default:
                break;
        }
    }
}
