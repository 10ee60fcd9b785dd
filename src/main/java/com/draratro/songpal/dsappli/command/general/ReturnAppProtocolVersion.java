package com.draratro.songpal.dsappli.command.general;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

/**
 * Return app protocol version.
 */
public class ReturnAppProtocolVersion

    extends DsCommand {

    /** Major version. */
    private int majorVersion = 0;

    /** Minor version. */
    private int minorVersion = 0;

    /** Patch version. */
    private int patchVersion = 0;

    /**
     * Constructor.
     */
    public ReturnAppProtocolVersion() {
        category = 0x00;
        commandCode = 0x14;
    }

    @Override
    public void setData(byte[] data) {
        // Incoming data is ignored; versions come only from the setters and default to 0.
        return;
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        stream.write(DsCommand.normalizeCategory(this.category));
        stream.write(encodeCommand(this.category, this.commandCode));

        // Length 4 counts the major, minor and patch bytes plus the trailing zero.
        stream.write(4);
        stream.write(toByte(majorVersion));
        stream.write(toByte(minorVersion));
        stream.write(toByte(patchVersion));
        stream.write(0);

        return stream;
    }

    /**
     * Set major version.
     *
     * @param version Major version.
     */
    public void setMajorVersion(int version) {
        // Any int is accepted here; it passes through toByte only when the frame is built.
        majorVersion = version;
    }

    /**
     * Set minor version.
     *
     * @param version Minor version.
     */
    public void setMinorVersion(int version) {
        minorVersion = version;
    }

    /**
     * Set patch version.
     *
     * @param version Patch version.
     */
    public void setPatchVersion(int version) {
        patchVersion = version;
    }
}
