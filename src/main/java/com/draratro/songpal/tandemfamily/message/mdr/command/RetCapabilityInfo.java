/*
 * Decodes the reply to a capability info request. Parse reads the inquired type, a capability
 * count and a description length from indexes 1 to 3, then decodes up to 128 of the following
 * bytes through Utf8.decode. The constructor presets a zero count and an empty description.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.CommonCapabilityInquiredType;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.Utf8;

import java.io.ByteArrayOutputStream;

public class RetCapabilityInfo extends Payload {

    private CommonCapabilityInquiredType inquiredType;
    private int    capabilityCount;
    private String description;

    public RetCapabilityInfo() {
        super(Command.CONNECT_RET_CAPABILITY_INFO.getCode());
        inquiredType = CommonCapabilityInquiredType.FIXED_VALUE;
        capabilityCount = 0;
        description = "";
    }

    @Override
    public void parse(byte[] payload) {
        inquiredType = CommonCapabilityInquiredType.fromByte(payload[1]);
        capabilityCount = ByteDump.toUnsignedInt(payload[2]);
        int descLength = ByteDump.toUnsignedInt(payload[3]);

        // A zero length skips decoding and clears any description left by an earlier parse.
        if (descLength <= 0) {
            description = "";
        } else {
            final int MAX_DESC_LENGTH = 128;
            try {
                // Longer descriptions are cut off: a length byte of 200 reads only indexes 4 to
                // 131.
                int readLength = descLength <= MAX_DESC_LENGTH ? descLength : MAX_DESC_LENGTH;
                ByteArrayOutputStream nameStream = new ByteArrayOutputStream();
                nameStream.write(payload, 4, readLength);
                description = Utf8.decode(nameStream.toByteArray());
            } catch (NullPointerException | IndexOutOfBoundsException e) {
                description = "";
            }
        }
    }
}
