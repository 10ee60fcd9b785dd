/*
 * Two-byte sequences led by 0x3d, named for the start, end and escape bytes; each second byte is
 * that byte minus 0x10, e.g. 0x3e becomes 0x2e.
 */
package com.draratro.songpal.tandemfamily.message;

/**
 * Constants definitions
 *
 */
public final class ProtocolDefinitions {

    public static final byte[] escapedStart = new byte[] { 0x3d, 0x2e };
    public static final byte[] escapedEnd = new byte[] { 0x3d, 0x2c };
    public static final byte[] escapedEscape = new byte[] { 0x3d, 0x2d };
}
