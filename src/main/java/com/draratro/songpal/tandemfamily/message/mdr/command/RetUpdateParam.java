/*
 * Decodes an update parameter reply. Five inquired types carry a text value, which readText reads
 * from a length byte and UTF-8 bytes. NO_USE and every other type reset the type to NO_USE and the
 * value to an empty string.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Command;
import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.UpdateInquiredType;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.Utf8;

public class RetUpdateParam extends Payload {
    private UpdateInquiredType inquiredType = null;
    private String value = null;

    public RetUpdateParam() {
        super(Command.UPDT_RET_PARAM.getCode());
    }

    /**
     * The unsigned length is at byte 2 and the text starts at byte 3. The length is clamped to
     * 128, so 200 decodes bytes 3 through 130, and a length of 0 yields an empty string without
     * calling decode.
     */
    private void readText(byte[] data) {
        int length = Math.min(ByteDump.toUnsignedInt(data[2]), 128);
        value = (length > 0)
                ? Utf8.decode(data, 3, length)
                : "";
    }

    @Override
    public void parse(byte[] data) {
        inquiredType = UpdateInquiredType.fromByte(data[1]);
        switch (inquiredType) {
            case CATEGORY_ID:
            case SERVICE_ID:
            case NATION_CODE:
            case LANGUAGE:
            case SERIAL_NUMBER:
                readText(data);
                break;
            case NO_USE:
            default:
                // Normalizes any unhandled type to NO_USE, so after parse a caller sees a non-null
                // type paired with an empty value.
                inquiredType = UpdateInquiredType.NO_USE;
                value = "";
                break;
        }
    }
}
