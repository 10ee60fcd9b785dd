/*
 * Carries one capability type that starts as UNKNOWN and can be set two ways: setCapability for an
 * outgoing frame, or setData, which decodes byte 3 of a received frame. Whichever ran last wins,
 * and toStream writes payload length 2, the capability value and a zero byte.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.CapabilityType;

import java.io.ByteArrayOutputStream;

/**
 * Start setup.
 */
public class RequireStartSetup

    extends DsCommand {

    private final String tag = "CCommandGeneralRequestStartSetup";

    /** Unused constant. */
    private final int FIXED_VALUE = 3;

    /** Information of applicable capabilities. */
    private CapabilityType capability;

    /**
     * Constructor.
     */
    public RequireStartSetup() {
        capability = CapabilityType.UNKNOWN;
        category = 0x00;
        commandCode = 0x1a;
    }

    /**
     * Set the capability type.
     *
     * @param capability Capability type.
     */
    public void setCapability(CapabilityType capability) {
        this.capability = capability;
    }

    @Override
    public void setData(byte[] data) {
        // Index 3 is the first payload byte, following the category, command and length bytes in
        // the order toStream writes them.
        capability = CapabilityType.fromValue(data[3]);
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        stream.write(DsCommand.normalizeCategory(this.category));
        stream.write(encodeCommand(this.category, this.commandCode));

        stream.write(2);
        stream.write(capability.getValue());
        stream.write(0);
        return stream;
    }
}
