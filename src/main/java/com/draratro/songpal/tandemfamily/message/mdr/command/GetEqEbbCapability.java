/*
 * Decodes an EQ/EBB capability request with two fields. Parse reads the inquired type from index 1
 * and the display language from index 2, so a payload shorter than three bytes throws
 * ArrayIndexOutOfBoundsException. The protected constructor passes code 0.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.DisplayLanguage;
import com.draratro.songpal.tandemfamily.message.mdr.param.EqEbbInquiredType;

public class GetEqEbbCapability extends Payload {

    private EqEbbInquiredType inquiredType;
    private DisplayLanguage displayLanguage;

    @Override
    public void parse(byte[] payload) {
        inquiredType = EqEbbInquiredType.fromByte(payload[1]);
        displayLanguage = DisplayLanguage.fromByte(payload[2]);
    }

    protected GetEqEbbCapability() {
        super((byte) 0);
    }
}
