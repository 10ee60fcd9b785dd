/*
 * Carries one capability type that starts as UNKNOWN. setData replaces it by decoding byte 3 of a
 * received frame with CapabilityType.fromValue, and toStream writes payload length 2, the
 * capability value and a zero byte.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.CapabilityType;

import java.io.ByteArrayOutputStream;

/**
 * Notify ready to setup.
 */
public class NotifySetupReady

    extends DsCommand {

    private final String tag = this.getClass().getSimpleName();

    /** Unused constant. */
    private final int FIXED_VALUE = 3;

    /** Capability type. */
    private CapabilityType capability;

    /**
     * Constructor.
     */
    public NotifySetupReady() {
        capability = CapabilityType.UNKNOWN;
        category = 0x00;
        commandCode = 0x21;
    }

    @Override
    public void setData(byte[] data) {
        capability = CapabilityType.fromValue(data[3]);
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        stream.write(DsCommand.normalizeCategory(this.category));
        stream.write(encodeCommand(this.category, this.commandCode));

        // There is no setter, so an instance that never received setData serializes the UNKNOWN
        // value.
        stream.write(2);
        stream.write(capability.getValue());
        stream.write(0);
        return stream;
    }

}
