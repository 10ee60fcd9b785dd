/*
 * Carries one capability type for command 30 in category 0, taken from byte 3 by setData and
 * written by toStream as a two-byte payload: the type followed by a 0.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.CapabilityType;

import java.io.ByteArrayOutputStream;

public class SetCancelSetup extends DsCommand {
    private final String className = this.getClass().getSimpleName();
    private final int typeOffset = 3;
    private CapabilityType capabilityType;

    public SetCancelSetup() {
        this.capabilityType = CapabilityType.UNKNOWN;
        super.category = 0;
        super.commandCode = 30;
    }

    @Override
    public void setData(final byte[] data) {
        capabilityType = CapabilityType.fromValue(data[typeOffset]);
    }

    @Override
    public ByteArrayOutputStream toStream() {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // this.category and super.category name the same inherited field, so the header is built
        // the same way as in the other commands.
        bytes.write(normalizeCategory(this.category));
        bytes.write(encodeCommand(this.category, this.commandCode));
        bytes.write(2);
        bytes.write(capabilityType.getValue());
        bytes.write(0);
        return bytes;
    }
}
