/*
 * Builds an unregistration notice for command 0x21 in category 0x00 whose two-byte payload is the
 * capability type and a 0. setData ignores incoming data, so the type stays UNKNOWN.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.CapabilityType;

import java.io.ByteArrayOutputStream;

/**
 * 登録解除通知
 */
public class SetUnregistSetupNotify extends DsCommand {
    private final String className;
    private CapabilityType capabilityType;

    public SetUnregistSetupNotify() {
        this.className = "CCommandGeneralSetUnregistSetupNotify";
        this.capabilityType = CapabilityType.UNKNOWN;
        super.category = 0x00;
        super.commandCode = 0x21;
    }

    @Override
    public void setData(final byte[] data) {
        // Do nothing
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(normalizeCategory(super.category));
        bytes.write(encodeCommand(super.category, super.commandCode));
        // Length 2 covers the capability type and the trailing 0; unlike the registration notice,
        // there is no mode byte.
        bytes.write(2);
        bytes.write(capabilityType.getValue());
        bytes.write(0);
        return bytes;
    }
}
