/*
 * Holds a three-part protocol version for command 21 in category 0, read from payload bytes 3, 4
 * and 5 by setData and written back in the same order by toStream.
 */
package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

public class SetAccProtocolVersion extends DsCommand {
    private final int majorOffset = 3;
    private final int minorOffset = 4;
    private final int patchOffset = 5;
    private int majorVersion = 0;
    private int minorVersion = 0;
    private int patchVersion = 0;

    public SetAccProtocolVersion() {
        super.category = 0;
        super.commandCode = 21;
    }

    @Override
    public void setData(final byte[] data) {
        // Each byte goes through toUnsigned before it is stored; the frame needs at least six
        // bytes or an index throws.
        majorVersion = toUnsigned(data[majorOffset]);
        minorVersion = toUnsigned(data[minorOffset]);
        patchVersion = toUnsigned(data[patchOffset]);
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(normalizeCategory(super.category));
        bytes.write(encodeCommand(super.category, super.commandCode));
        // A payload length of 4 covers the major, minor and patch bytes and the trailing 0 written
        // last.
        bytes.write(4);
        bytes.write(toByte(majorVersion));
        bytes.write(toByte(minorVersion));
        bytes.write(toByte(patchVersion));
        bytes.write(0);
        return bytes;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public int getPatchVersion() {
        return patchVersion;
    }
}
