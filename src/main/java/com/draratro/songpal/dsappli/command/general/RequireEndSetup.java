/*
 * Sends one capability type that starts as UNKNOWN and is replaced by setCapability. toStream
 * writes payload length 2, the capability value byte and a trailing zero after the category and
 * command bytes. setData ignores input, so the value comes only from setCapability.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.CapabilityType;

import java.io.ByteArrayOutputStream;

/**
 * Request end of setup.
 */
public class RequireEndSetup

    extends DsCommand {

    private final String tag = "CCommandGeneralRequestEndSetup";

    /** Capability type. */
    private CapabilityType capability;


    /**
     * Constructor.
     */
    public RequireEndSetup() {
        capability = CapabilityType.UNKNOWN;
        category = 0x00;
        commandCode = 0x1c;
    }

    /**
     * Set the capability type.
     *
     * @param capability New capability type.
     */
    public void setCapability(CapabilityType capability) {
        // Passing null makes toStream throw NullPointerException when it reads
        // capability.getValue().
        this.capability = capability;
    }

    @Override
    public void setData(byte[] data) {
        return;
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
