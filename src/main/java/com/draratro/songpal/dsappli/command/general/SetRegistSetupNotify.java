/*
 * Builds a three-byte registration notice for command 0x21 in category 0x00: a mode byte, a
 * capability type and a trailing 0. setData ignores incoming data, so the fields keep their
 * constructor values.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.CapabilityType;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * 登録通知
 */
public class SetRegistSetupNotify extends DsCommand {
    private final String className = this.getClass().getSimpleName();
    private CapabilityType capabilityType;
    private int mode;

    public SetRegistSetupNotify() {
        this.capabilityType = CapabilityType.UNKNOWN;
        this.mode = 0xFF;
        super.category = 0x00;
        super.commandCode = 0x21;
    }

    /**
     * Modes 0 and 1 map to the same byte; any other mode is logged and yields -1. The default mode
     * 0xFF takes this path, and ByteArrayOutputStream keeps the low eight bits of -1, so 0xFF is
     * written.
     */
    private byte mapCategory0(final int mode) {
        switch (mode) {
            case 0:
                return 0x00;
            case 1:
                return 0x01;
            default:
                SpLog.debug(className, "unknown mode");
                break;
        }
        return -1;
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
        bytes.write(3);
        bytes.write(mapCategory0(mode));
        bytes.write(capabilityType.getValue());
        bytes.write(0);
        return bytes;
    }
}
