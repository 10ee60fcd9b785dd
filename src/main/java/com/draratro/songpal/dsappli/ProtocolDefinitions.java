/*
 * Holds three two-byte prefix constants that share the leading byte 0x3d and differ only in the
 * second byte.
 */
package com.draratro.songpal.dsappli;

public final class ProtocolDefinitions {
    
    public static final byte[] prefixDot   = new byte[] {0x3d,0x2e};
    public static final byte[] prefixComma = new byte[] {0x3d,0x2c};
    public static final byte[] prefixDash  = new byte[] {0x3d,0x2d};
    
}
