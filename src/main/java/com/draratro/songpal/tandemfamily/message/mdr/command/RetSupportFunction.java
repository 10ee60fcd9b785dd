/*
 * Decodes a supported-function reply. Byte 2 is an unsigned count, and each of the following bytes
 * is mapped to a FunctionType and appended to functionTypes in order.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.CommonCapabilityInquiredType;
import com.draratro.songpal.tandemfamily.message.mdr.param.FunctionType;
import com.draratro.songpal.util.ByteDump;

import java.util.ArrayList;
import java.util.List;

public class RetSupportFunction extends Payload {
    private CommonCapabilityInquiredType inquiredType = CommonCapabilityInquiredType.FIXED_VALUE;
    /**
     * parse appends to this list without clearing it, so a second parse on the same instance adds
     * to the earlier entries.
     */
    private List<FunctionType> functionTypes = new ArrayList<FunctionType>();

    public RetSupportFunction() {
        super(Command.CONNECT_RET_SUPPORT_FUNCTION.getCode());
    }

    @Override
    public void parse(byte[] data) {
        this.inquiredType = CommonCapabilityInquiredType.fromByte(data[1]);
        int optionSupportedNum = ByteDump.toUnsignedInt(data[2]);

        for (int i = 0; i < optionSupportedNum; ++i) {
            // Function i sits at byte 3 + i, so a count of 2 reads bytes 3 and 4.
            functionTypes.add(FunctionType.fromByte(data[3 + i]));
        }

    }
}
