/*
 * Decodes a VPT capability request: parse reads the inquired type from index 1 and the display
 * language from index 2, needing at least three bytes. The protected constructor passes code 0.
 */
package com.draratro.songpal.tandemfamily.message.mdr.command;

import com.draratro.songpal.tandemfamily.message.mdr.Payload;
import com.draratro.songpal.tandemfamily.message.mdr.param.DisplayLanguage;
import com.draratro.songpal.tandemfamily.message.mdr.param.VptInquiredType;

public class GetVptCapability extends Payload {

    private VptInquiredType inquiredType;
    private DisplayLanguage displayLanguage;

    @Override
    public void parse(byte[] payload) {
        inquiredType = VptInquiredType.fromByte(payload[1]);
        displayLanguage = DisplayLanguage.fromByte(payload[2]);
    }

    protected GetVptCapability() {
        super((byte) 0);
    }
}
