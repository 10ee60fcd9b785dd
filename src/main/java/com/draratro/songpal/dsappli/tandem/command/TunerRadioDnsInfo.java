/*
 * Radio DNS info payload that holds no fields of its own, only the command code passed to Payload.
 */
package com.draratro.songpal.dsappli.tandem.command;

import com.draratro.songpal.dsappli.tandem.Payload;

import java.io.ByteArrayOutputStream;

public class TunerRadioDnsInfo extends Payload {

    // Not implemented: serializes to null and ignores parsed data
    public TunerRadioDnsInfo() {
        // 71 is 0x47, the same code as Command.TUNER_RADIODNS_INFO.
        this((byte) 71);
    }

    public TunerRadioDnsInfo(byte typeCode) {
        super(typeCode);
    }


    @Override
    protected ByteArrayOutputStream serializeBody() {
        return null;
    }

    @Override
    public void parse(byte[] bytes) {

    }
}
